package com.ralvario.modulechat.commons.models;

/**
 * Marks messages with content other than text.
 */
public interface MessageContentType extends IMessage {

    /**
     * A message that carries an image: shown as an image when getImageUrl() is not null.
     */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
