/*
 * Reads this app's own package info to report its versionCode and versionName, falling back to 0
 * and an empty string if the lookup fails.
 */
package com.example.howl.ddwuyoudriver.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

//版本信息
public class AppUtils {

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        // Flags 0 asks only for the basic PackageInfo, which already carries both version fields.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    //版本号
    public static int getVerCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    //版本名
    public static String getVerName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
