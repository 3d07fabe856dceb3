/*
 * Holds one chat message for the chat list: an id, the sender, text, a creation time and an
 * optional image. The image's URL is exposed through the image content interface. getImageUrl
 * returns null until setImage is given an Image, so a message built only through the constructors
 * carries no image URL.
 */
package com.ralvario.moduleroom.bean;

import com.ralvario.modulechat.commons.models.IMessage;
import com.ralvario.modulechat.commons.models.MessageContentType;

import java.util.Date;

/**
 * A chat message of the classroom: text, or an image when {@link #setImage} was called.
 */
public class Message implements IMessage, MessageContentType.Image {

    private String id;
    private String text;
    private Date createdAt;
    private User user;
    private Image image;

    public Message(String id, User user, String text) {
        // Delegates with new Date(), so the time is when this object is built, not a time taken
        // from the server.
        this(id, user, text, new Date());
    }

    public Message(String id, User user, String text, Date createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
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
        // The enclosing class may read the nested class's private url directly. Null when no image
        // is set, and also when the Image holds a null URL.
        return image == null ? null : image.url;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public static class Image {

        private String url;

        public Image(String url) {
            this.url = url;
        }
    }
}
