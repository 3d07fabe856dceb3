package com.ralvario.moduleplayback.mvp.m;

import java.util.List;

/**
 * One video.json entry (a camera clip); videoUrl is set by the client, not read from the file.
 */
public class VideoModel {

    private String userId;
    private int second;
    private List<String> fileName;
    private String videoUrl;

    public String getUserId() {
        return userId;
    }

    public int getSecond() {
        return second;
    }

    public List<String> getFileName() {
        return fileName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        return "VideoModel{userId=" + userId + ", second=" + second + ", fileName=" + fileName + ", videoUrl=" + videoUrl + "}";
    }
}
