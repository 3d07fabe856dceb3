package com.ralvario.moduleroom.mvp.m;

/**
 * A chat message on the wire (385 text, 386 image, and the 417 history items).
 *
 * @param <T> String for text, a map {mediumUrl, normalUrl, slideUrl, ...} for an image
 */
public class ChatModel<T> {

    private int messageType;
    private String sourceId;
    private String operatorUserName;
    private T content;
    private long timestamp;

    public int getMessageType() {
        return messageType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getOperatorUserName() {
        return operatorUserName;
    }

    public T getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
