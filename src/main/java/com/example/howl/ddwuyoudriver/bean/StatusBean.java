package com.example.howl.ddwuyoudriver.bean;

/**
 * Reply of getStatus: data is the driver's verification status.
 */
public class StatusBean {
    private int code;
    private int data;

    public int getCode() {
        return code;
    }

    public int getData() {
        return data;
    }
}
