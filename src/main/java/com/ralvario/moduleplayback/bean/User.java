package com.ralvario.moduleplayback.bean;

import com.ralvario.modulechat.commons.models.IUser;

/**
 * The sender of a replayed chat message. Replay shows no presence, so online is not kept.
 */
public class User implements IUser {

    private String id;
    private String name;
    private String avatar;

    public User(String id, String name, String avatar, boolean online) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }
}
