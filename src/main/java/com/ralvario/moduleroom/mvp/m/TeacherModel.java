package com.ralvario.moduleroom.mvp.m;

import java.util.List;

/**
 * The teacher card: data of the teacher info reply.
 */
public class TeacherModel {

    private String teacherName;
    private String avatarUrl;
    private List<String> tags;

    public String getTeacherName() {
        return teacherName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public List<String> getTags() {
        return tags;
    }
}
