package com.ralvario.modulehome.bean;

/**
 * A file to download: its remote URL and the local file name it is saved under.
 */
public class DownloadUrlBean {

    private String url;
    private String name;

    public DownloadUrlBean(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
