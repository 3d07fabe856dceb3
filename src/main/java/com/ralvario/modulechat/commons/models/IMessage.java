package com.ralvario.modulechat.commons.models;

import java.util.Date;

/**
 * Interface for message model.
 */
public interface IMessage {

    /**
     * Returns the message's id.
     *
     * @return the message id
     */
    String getId();

    /**
     * Returns the message text
     *
     * @return the message text
     */
    String getText();

    /**
     * Returns the {@link IUser} who sent the message.
     *
     * @return the message user
     */
    IUser getUser();

    /**
     * Returns the message creation date
     *
     * @return the message creation date
     */
    Date getCreatedAt();
}
