package com.example.howl.ddwuyoudriver.bean;

/**
 * Reply of an uploaded picture: data is its address on the server.
 */
public class ImageBean {
    private int code;
    private String message;
    private Object data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
