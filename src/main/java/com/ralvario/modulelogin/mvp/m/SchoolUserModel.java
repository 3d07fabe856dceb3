/*
 * Jackson target shared by the school-user id lookup, the role list and the info replies, with
 * setters so code can also build or edit one. Fields absent from a reply keep their defaults, null
 * or 0 for createTime, and unknown keys are skipped.
 */
package com.ralvario.modulelogin.mvp.m;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user inside a school: the roles and info replies, and the "schoolUser" JSON handed to home.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SchoolUserModel {
    private String userId;
    private String schoolId;
    private String role;
    private String userRoleId;
    private String userName;
    private String nickName;
    private String avatarUrl;
    /**
     * Has a getter but no setter, so Java code can read this value but not change it.
     */
    private long createTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getUserRoleId() {
        return userRoleId;
    }

    public void setUserRoleId(String userRoleId) {
        this.userRoleId = userRoleId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getCreateTime() {
        return createTime;
    }
}
