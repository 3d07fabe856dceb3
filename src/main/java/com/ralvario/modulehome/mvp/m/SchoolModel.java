/*
 * One school as data: its id, display name and profile, each a String exposed only through a
 * getter.
 */
package com.ralvario.modulehome.mvp.m;

/**
 * One school of the school list.
 */
public class SchoolModel {

    private String schoolId;
    private String schoolName;
    private String profile;

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getProfile() {
        return profile;
    }
}
