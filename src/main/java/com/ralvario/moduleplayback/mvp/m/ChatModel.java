/*
 * Read-only holder for one chat event: its type code, replay second and a DataBean with source,
 * sender name, content and timestamp.
 */
package com.ralvario.moduleplayback.mvp.m;

/**
 * One chat event of chat.json: 385 text, 386 image (content holds mediumUrl).
 */
public class ChatModel {

    private int type;
    private int second;
    private DataBean data;

    public int getType() {
        return type;
    }

    public int getSecond() {
        return second;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String sourceId;
        private String operatorUserName;
        /**
         * Typed Object because its shape depends on type, so callers must check or cast it before
         * use.
         */
        private Object content;
        private long timestamp;

        public String getSourceId() {
            return sourceId;
        }

        public String getOperatorUserName() {
            return operatorUserName;
        }

        public Object getContent() {
            return content;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
