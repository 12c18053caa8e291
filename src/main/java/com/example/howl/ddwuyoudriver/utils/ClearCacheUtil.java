/*
 * Measures and empties the app's internal cache directory and, when external storage is mounted,
 * its external cache directory as well. Sizes come from a recursive walk that sums file lengths in
 * bytes, then get formatted in a single unit with one decimal. Clearing deletes everything inside
 * the directories but keeps the directories themselves.
 */
package com.example.howl.ddwuyoudriver.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

//缓存大小与清除
public class ClearCacheUtil {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can still return null here; getFolderSize counts that as 0.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    //删除目录下的全部内容，保留目录本身
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children go first because File.delete fails on a directory that still has
                // entries.
                deleteContents(file);
            }
            file.delete();
        }
    }

    private static long getFolderSize(File file) throws Exception {
        long size = 0;
        if (file == null) {
            return 0;
        }
        // listFiles gives null for an unreadable path, which counts as 0 bytes.
        File[] files = file.listFiles();
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                size += getFolderSize(f);
            } else {
                size += f.length();
            }
        }
        return size;
    }

    //格式化大小，如 0K、12.5KB、1.2MB
    private static String getFormatSize(double size) {
        // Each step divides by 1024: 1536 bytes gives 1.5 KB, so "1.5KB"; anything under 1024
        // bytes is "0K".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return scale(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return scale(megaByte) + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return scale(gigaByte) + "GB";
        }
        return scale(teraBytes) + "TB";
    }

    private static String scale(double value) {
        // Building from Double.toString rounds the printed decimal, so 0.15 becomes "0.2" instead
        // of the "0.1" its exact binary value would give.
        return new BigDecimal(Double.toString(value)).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
