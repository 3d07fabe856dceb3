package com.ralvario.moduleplayback.mvp.v;

/**
 * Result of downloading a room's slides.
 */
public interface IDownloadPicListener {

    void onFinish(String presId, String roomNo, Long beginTime);

    void onFailure(String roomNo);
}
