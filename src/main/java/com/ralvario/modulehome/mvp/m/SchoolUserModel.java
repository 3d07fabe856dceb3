package com.ralvario.modulehome.mvp.m;

/**
 * A user inside one school: the id in that school, a role entry or the user's info.
 */
public class SchoolUserModel {

    private String userId;
    private String role;
    private String userRoleId;
    private String userName;
    private String nickName;
    private String avatarUrl;
    private long createTime;

    public String getUserId() {
        return userId;
    }

    public String getRole() {
        return role;
    }

    public String getUserRoleId() {
        return userRoleId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public long getCreateTime() {
        return createTime;
    }
}
