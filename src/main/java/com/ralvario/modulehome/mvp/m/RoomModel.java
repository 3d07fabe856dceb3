/*
 * Data holder with getters only. The top-level code, message and nested join data form one group,
 * and the school, teacher, start time and room form the other. A single instance can fill just one
 * group and leave the other null or zero.
 */
package com.ralvario.modulehome.mvp.m;

/**
 * Two replies in one class: the room found by password (schoolId, teacher, start time, room) as
 * the data of a BaseModel, and the whole join reply (returncode, message, data).
 */
public class RoomModel {

    private String returncode;
    private String message;
    private DataBean data;

    private String schoolId;
    private String teacherId;
    private String teacherName;
    private long startTime;
    private RoomBean room;

    public String getReturncode() {
        return returncode;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    /**
     * Boxes the primitive field, so it never returns null; an unset start time reads as 0.
     */
    public Long getStartTime() {
        return startTime;
    }

    public RoomBean getRoom() {
        return room;
    }

    public static class RoomBean {
        private String password;
        private String roomNo;

        public String getPassword() {
            return password;
        }

        public String getRoomNo() {
            return roomNo;
        }
    }

    /**
     * Nested join data made only of String fields, with no setters.
     */
    public static class DataBean {
        private String roomId;
        private String roleCode;
        private String token;
        private String roomType;

        public String getRoomId() {
            return roomId;
        }

        public String getRoleCode() {
            return roleCode;
        }

        public String getToken() {
            return token;
        }

        public String getRoomType() {
            return roomType;
        }
    }
}
