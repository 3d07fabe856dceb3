package com.ralvario.modulehome.mvp.p;

import com.ralvario.modulebase.db.bean.OfflinePlaybackBean;
import com.ralvario.modulebase.retrofit.IDownloadProgressListener;

import java.util.List;

/**
 * Defers a call on the presender until run() is invoked. Field order mirrors both the constructor
 * and the target method's parameters; reordering one without the others silently swaps same-typed
 * String or int arguments.
 */
public final class ClassDataDownloadRunnable implements Runnable {
    private final ClassDataPresender f$0;
    private final String f$1;
    private final String f$2;
    private final String f$3;
    private final int f$4;
    private final long f$5;
    private final String f$6;
    private final IDownloadProgressListener f$7;
    private final OfflinePlaybackBean f$8;
    private final List f$9;
    private final int f$10;

    public ClassDataDownloadRunnable(ClassDataPresender presender, String str1, String str2, String str3, int num1,
            long time, String fileMd5, IDownloadProgressListener listener, OfflinePlaybackBean bean, List list,
            int num2) {
        this.f$0 = presender;
        this.f$1 = str1;
        this.f$2 = str2;
        this.f$3 = str3;
        this.f$4 = num1;
        this.f$5 = time;
        this.f$6 = fileMd5;
        this.f$7 = listener;
        this.f$8 = bean;
        this.f$9 = list;
        this.f$10 = num2;
    }

    @Override
    public final void run() {
        this.f$0.downloadPic(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6,
                this.f$7, this.f$8, this.f$9, this.f$10);
    }
}
