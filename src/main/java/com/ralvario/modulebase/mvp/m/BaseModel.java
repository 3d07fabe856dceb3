package com.ralvario.modulebase.mvp.m;

/**
 * JSON envelope of the server's replies; "SUCCESS" in returncode means ok.
 */
public class BaseModel<T> {

    private String returncode;
    private String message;
    private T data;

    public String getReturncode() {
        return returncode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseModel{returncode='" + returncode + "', message='" + message + "', data=" + data + "}";
    }
}
