/*
 * Data for one class session: room number and password, recording state, group, start and end
 * times, and the teacher, course, session and class names. Everything is read-only except
 * downloadSize, which the client sets for display.
 */
package com.ralvario.modulehome.mvp.m;

/**
 * One class session of the current or the history list.
 */
public class SessionModel {

    private String roomNo;
    private String password;
    /**
     * Nested objects; as reference fields they stay null unless filled, so read their values
     * behind a null check.
     */
    private RecordingStatusBean recordingStatus;
    private SessionGroupBean sessionGroup;
    /**
     * Start and end times are primitive longs, so an unset value reads as 0 rather than null.
     */
    private long startTime;
    private long endTime;
    private String teacherName;
    private String teacherAvatar;
    private String teacherId;
    private String courseName;
    private String sessionName;
    private String className;
    // row label of the download state, kept on the client only
    private transient String downloadSize;

    public String getRoomNo() {
        return roomNo;
    }

    public String getPassword() {
        return password;
    }

    public RecordingStatusBean getRecordingStatus() {
        return recordingStatus;
    }

    public SessionGroupBean getSessionGroup() {
        return sessionGroup;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherAvatar() {
        return teacherAvatar;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getClassName() {
        return className;
    }

    public String getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(String downloadSize) {
        this.downloadSize = downloadSize;
    }

    /**
     * 1 replay ready, 2 replay being made.
     */
    public static class RecordingStatusBean {
        private int value;

        public int getValue() {
            return value;
        }
    }

    /**
     * Wraps only the group name.
     */
    public static class SessionGroupBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
