package com.example.howl.ddwuyoudriver.base;

/**
 * Every server reply: code 200 on success, otherwise message says why.
 */
public class BaseBean<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
