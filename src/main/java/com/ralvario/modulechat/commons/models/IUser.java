package com.ralvario.modulechat.commons.models;

/**
 * Interface for user model.
 */
public interface IUser {

    String getId();

    String getName();

    String getAvatar();
}
