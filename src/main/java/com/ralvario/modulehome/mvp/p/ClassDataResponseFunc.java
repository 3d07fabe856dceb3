/*
 * Adapts ClassDataPresender.saveDownloadedFile to RxJava's Func1, so it can be used as a map step
 * on a stream of ResponseBody values. The constructor stores every saveDownloadedFile argument
 * except the body. call appends the emitted ResponseBody as the last argument and returns whatever
 * saveDownloadedFile returns.
 */
package com.ralvario.modulehome.mvp.p;

import com.ralvario.modulebase.db.bean.OfflinePlaybackBean;
import com.ralvario.modulebase.retrofit.IDownloadProgressListener;

import java.util.List;

import okhttp3.ResponseBody;

import rx.functions.Func1;

/**
 * The constructor order differs from ClassDataDownloadRunnable (name comes first and countFileSize
 * last), so arguments cannot be copied between the two by position.
 */
public final class ClassDataResponseFunc implements Func1 {
    private final ClassDataPresender presender;
    private final String name;
    private final String url;
    private final String localPath;
    private final IDownloadProgressListener listener;
    private final String roomNo;
    private final OfflinePlaybackBean bean;
    private final int current;
    private final List downloadUrlBeans;
    private final int index;
    private final long countFileSize;

    public ClassDataResponseFunc(ClassDataPresender presender, String name, String url, String localPath,
            IDownloadProgressListener listener, String roomNo, OfflinePlaybackBean bean, int current, List downloadUrlBeans,
            int index, long countFileSize) {
        this.presender = presender;
        this.name = name;
        this.url = url;
        this.localPath = localPath;
        this.listener = listener;
        this.roomNo = roomNo;
        this.bean = bean;
        this.current = current;
        this.downloadUrlBeans = downloadUrlBeans;
        this.index = index;
        this.countFileSize = countFileSize;
    }

    @Override
    public final Object call(Object obj) {
        return this.presender.saveDownloadedFile(this.name, this.url, this.localPath, this.listener, this.roomNo, this.bean,
                this.current, this.downloadUrlBeans, this.index, this.countFileSize, (ResponseBody) obj);
    }
}
