package com.example.howl.ddwuyoudriver.bean;

/**
 * Data of the reset-password reply: the account whose password was changed.
 */
public class LoginBean {
    private String mobile;
}
