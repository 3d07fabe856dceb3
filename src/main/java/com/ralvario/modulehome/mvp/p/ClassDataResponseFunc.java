package com.ralvario.modulehome.mvp.p;

import com.ralvario.modulebase.db.bean.OfflinePlaybackBean;
import com.ralvario.modulebase.retrofit.IDownloadProgressListener;

import java.util.List;

import okhttp3.ResponseBody;

import rx.functions.Func1;

/**
 * Turns a ResponseBody emission into a call on the presender, carrying ten captured values. They
 * are passed in the order the constructor receives them, so constructor, fields and target
 * signature must change together.
 */
public final class ClassDataResponseFunc implements Func1 {
    private final ClassDataPresender f$0;
    private final String f$1;
    private final String f$2;
    private final String f$3;
    private final IDownloadProgressListener f$4;
    private final String f$5;
    private final OfflinePlaybackBean f$6;
    private final int f$7;
    private final List f$8;
    private final int f$9;
    private final long f$10;

    public ClassDataResponseFunc(ClassDataPresender presender, String str1, String str2, String str3,
            IDownloadProgressListener listener, String str4, OfflinePlaybackBean bean, int num1, List list,
            int num2, long time) {
        this.f$0 = presender;
        this.f$1 = str1;
        this.f$2 = str2;
        this.f$3 = str3;
        this.f$4 = listener;
        this.f$5 = str4;
        this.f$6 = bean;
        this.f$7 = num1;
        this.f$8 = list;
        this.f$9 = num2;
        this.f$10 = time;
    }

    @Override
    public final Object call(Object obj) {
        // The input is cast to ResponseBody; any other emission type fails here with a
        // ClassCastException.
        return this.f$0.saveDownloadedFile(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6,
                this.f$7, this.f$8, this.f$9, this.f$10, (ResponseBody) obj);
    }
}
