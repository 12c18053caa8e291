/*
 * Static wrappers that pass tag and message straight to android.util.Log at error, debug and info
 * level.
 */
package com.example.howl.ddwuyoudriver.utils;

import android.util.Log;

//日志
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
