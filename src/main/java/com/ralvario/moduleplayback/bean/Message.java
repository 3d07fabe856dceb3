/*
 * Adapts a replayed chat entry to the chat library's message and image interfaces so
 * MessagesListAdapter can show it. Its replay second is kept apart from createdAt, and the image
 * is optional state set after construction.
 */
package com.ralvario.moduleplayback.bean;

import com.ralvario.modulechat.commons.models.IMessage;
import com.ralvario.modulechat.commons.models.MessageContentType;

import java.util.Date;

/**
 * A replayed chat message, shown at its class second: text, or an image when {@link #setImage}
 * was called.
 */
public class Message implements IMessage, MessageContentType.Image {

    private String id;
    private String text;
    private Date createdAt;
    private User user;
    private Image image;
    private int second;

    public Message(String id, User user, String text, int second) {
        // createdAt becomes the moment this object is built, not the class time; the replay
        // position lives only in second.
        this(id, user, text, new Date(), second);
    }

    public Message(String id, User user, String text, Date createdAt, int second) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
        this.second = second;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public User getUser() {
        return this.user;
    }

    @Override
    public String getImageUrl() {
        // Null until setImage is given a non-null Image.
        return image == null ? null : image.url;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public int getSecond() {
        return second;
    }

    public static class Image {

        /**
         * Private yet read by getImageUrl, since an outer class can access the private fields of
         * its nested class.
         */
        private String url;

        public Image(String url) {
            this.url = url;
        }
    }
}
