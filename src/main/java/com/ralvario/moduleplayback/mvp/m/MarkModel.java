package com.ralvario.moduleplayback.mvp.m;

/**
 * One of the user's marks (mark_{userId}.json): the class second, its note and the slide shown.
 */
public class MarkModel {

    private int second;
    private DataBean data;

    public int getSecond() {
        return second;
    }

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MarkModel{second=" + second + ", markMessage=" + (data == null ? null : data.markMessage) + "}";
    }

    public static class DataBean {

        private String markMessage;
        private String presentationUrl;

        public String getMarkMessage() {
            return markMessage;
        }

        public String getPresentationUrl() {
            return presentationUrl;
        }
    }
}
