/*
 * Packages the arguments of one ClassDataPresender.downloadPic call as a Runnable, so that
 * anything that accepts a Runnable can make the call later. The constructor only stores the values
 * in final fields. run passes them back unchanged, in the order the constructor received them.
 */
package com.ralvario.modulehome.mvp.p;

import com.ralvario.modulebase.db.bean.OfflinePlaybackBean;
import com.ralvario.modulebase.retrofit.IDownloadProgressListener;

import java.util.List;

public final class ClassDataDownloadRunnable implements Runnable {
    private final ClassDataPresender presender;
    private final String url;
    private final String roomNo;
    private final String localPath;
    private final int current;
    private final long countFileSize;
    private final String name;
    private final IDownloadProgressListener listener;
    private final OfflinePlaybackBean bean;
    /**
     * This is the caller's list reference, not a copy, so changes the caller makes before run
     * executes are seen by downloadPic.
     */
    private final List downloadUrlBeans;
    private final int index;

    public ClassDataDownloadRunnable(ClassDataPresender presender, String url, String roomNo, String localPath, int current,
            long countFileSize, String name, IDownloadProgressListener listener, OfflinePlaybackBean bean, List downloadUrlBeans,
            int index) {
        this.presender = presender;
        this.url = url;
        this.roomNo = roomNo;
        this.localPath = localPath;
        this.current = current;
        this.countFileSize = countFileSize;
        this.name = name;
        this.listener = listener;
        this.bean = bean;
        this.downloadUrlBeans = downloadUrlBeans;
        this.index = index;
    }

    @Override
    public final void run() {
        // If downloadPic's parameter list changes, this call and the constructor must change with
        // it, because the fields are matched to it by position.
        this.presender.downloadPic(this.url, this.roomNo, this.localPath, this.current, this.countFileSize, this.name,
                this.listener, this.bean, this.downloadUrlBeans, this.index);
    }
}
