/*
 * Device checks: whether external storage is mounted, and whether the default camera can actually
 * be opened.
 */
package com.example.howl.ddwuyoudriver.utils;

import android.hardware.Camera;
import android.os.Environment;

public class CommonUtil {

    //是否有 SD 卡
    public static boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    //摄像头能否打开（权限被拒时 open 会抛异常或返回 null）
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            return false;
        }
        if (camera == null) {
            return false;
        }
        // Released at once so the camera is free to be opened again.
        camera.release();
        return true;
    }
}
