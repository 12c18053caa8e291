/*
 * Application singleton: onCreate publishes the instance and initialises xUtils, and the logged-in
 * UserBean lives here in memory for the whole process.
 */
package com.example.howl.ddwuyoudriver;

import android.app.Application;

import com.example.howl.ddwuyoudriver.bean.UserBean;

import org.xutils.x;

public class MyApp extends Application {
    private static MyApp instance;
    //  当前登录的用户，退出登录时为null
    private UserBean user;

    /**
     * Returns null until onCreate has run.
     */
    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
    }

    public UserBean getCurrentUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }
}
