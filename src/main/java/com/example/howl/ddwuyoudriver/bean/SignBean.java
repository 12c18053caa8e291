/*
 * Holds a single value, the path of a signature image.
 */
package com.example.howl.ddwuyoudriver.bean;

public class SignBean {
    private String signPath;

    public String getSignPath() {
        return signPath;
    }
}
