/*
 * Carries one row of the offline playback table between the DAO and its callers. The times stay
 * boxed so that a NULL column comes through as null, while size is kept as a primitive. After
 * construction, only the size and the download status can change.
 */
package com.ralvario.modulebase.db.bean;

/**
 * One downloaded (or downloading) playback, a row of the offline playback table.
 * isDownload: 0 new, 1 done, 2 downloading, 3 failed.
 */
public class OfflinePlaybackBean {

    private String type;
    /**
     * Null when the start_time column is NULL; endTime works the same way.
     */
    private Long startTime;
    private Long endTime;
    private String teacherName;
    private String courseName;
    private String className;
    private String sessionName;
    private String imageTeacher;
    /**
     * Set to 0 when the constructor receives null.
     */
    private long size;
    private String teacherId;
    private String teacherTag;
    /**
     * The key the DAO uses to update and delete rows; all rows with the same roomNo change
     * together.
     */
    private String roomNo;
    /**
     * Status code, one of the values listed above.
     */
    private int isDownload;

    /**
     * The arguments follow the order in which the DAO reads the columns, not the table's column
     * order.
     */
    public OfflinePlaybackBean(String type, Long startTime, Long endTime, String teacherName, String courseName,
                               String className, String sessionName, String imageTeacher, Long size,
                               String teacherId, String teacherTag, String roomNo, int isDownload) {
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.teacherName = teacherName;
        this.courseName = courseName;
        this.className = className;
        this.sessionName = sessionName;
        this.imageTeacher = imageTeacher;
        // Unboxing a null Long would throw, so null is mapped to 0 first.
        this.size = size == null ? 0 : size;
        this.teacherId = teacherId;
        this.teacherTag = teacherTag;
        this.roomNo = roomNo;
        this.isDownload = isDownload;
    }

    public String getType() {
        return type;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getClassName() {
        return className;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getImageTeacher() {
        return imageTeacher;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeacherTag() {
        return teacherTag;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }
}
