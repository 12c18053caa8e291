/*
 * getRealFilePath maps a file or MediaStore content Uri to a filesystem path. compressed shrinks a
 * picture so its longer side is at most 1280 pixels and writes it as a JPEG next to the original.
 */
package com.example.howl.ddwuyoudriver.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//图片路径与压缩
public class SaveImage {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    //Uri 转文件路径
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        // Null when the query finds no row, the column is absent, or the scheme is neither file
        // nor content.
        return data;
    }

    //压缩图片：长边不超过 1280，质量 80，保存在原图旁边，返回新路径
    public static String compressed(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only decode reads the size without allocating pixels; a file that cannot be
        // decoded leaves no positive size, so null is returned.
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The power-of-two sample size doubles while half the side is still at least 1280: for
        // 4000 px, 2000 qualifies and 1000 does not, so the size is 2.
        while (longer / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // An exact scale follows: a 2000 px decode is scaled by 0.64 to 1280, while a 2560 px
        // source decodes at 1280 and is left alone.
        if (side > MAX_SIDE) {
            float scale = (float) MAX_SIDE / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        File source = new File(path);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // "photo.png" gives "photo_compressed.jpg" in the same folder, replacing any earlier file
        // of that name.
        File out = new File(source.getParentFile(), name + "_compressed.jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            fos.flush();
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after the return value is computed, so the bitmap is freed on success and on
            // failure.
            bitmap.recycle();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
