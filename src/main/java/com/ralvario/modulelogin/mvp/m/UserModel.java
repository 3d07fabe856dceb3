/*
 * Read-only Jackson target for the login reply's data, giving the user and school ids; unknown
 * keys are skipped.
 */
package com.ralvario.modulelogin.mvp.m;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The data of the login reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserModel {
    private String userId;
    private String schoolId;

    public String getUserId() {
        return userId;
    }

    public String getSchoolId() {
        return schoolId;
    }
}
