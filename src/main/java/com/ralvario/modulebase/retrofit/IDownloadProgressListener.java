/*
 * Download callbacks keyed by roomNo: start, progress in bytes against a total with a current
 * index, completion with the playback bean and item list, and failure.
 */
package com.ralvario.modulebase.retrofit;

import com.ralvario.modulebase.db.bean.OfflinePlaybackBean;

import java.util.List;

/**
 * Progress of a recorded lesson's download, file by file.
 */
public interface IDownloadProgressListener<T> {

    void onStart();

    void onProgress(long progress, int current, long countFileSize, String roomNo);

    void onFinish(String roomNo, String downloadUrl, OfflinePlaybackBean bean, int current, List<T> downloadUrlBeans, int size);

    void onFailure(String roomNo);
}
