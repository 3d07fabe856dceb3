/*
 * Jackson target for the replies of the verify-code, register and password calls, with a status
 * message plus user id and token; unknown keys are ignored at both levels and all fields are
 * read-only to Java code.
 */
package com.ralvario.modulelogin.mvp.m;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the SSO calls: message.key 1 means OK.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseModel {
    private MessageBean message;
    private String userId;
    private String token;

    public MessageBean getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MessageBean {
        private int key;
        private String value;

        public int getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
