/*
 * Reads a whole file into memory as bytes, 1024 at a time, closing the stream whether or not the
 * reading succeeds.
 */
package com.example.howl.ddwuyoudriver.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtils {

    //读取图片文件为字节数组
    public static byte[] image2byte(String path) throws IOException {
        // Opened outside the try, so a missing file throws FileNotFoundException with nothing to
        // close.
        FileInputStream input = new FileInputStream(path);
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
            return output.toByteArray();
        } finally {
            input.close();
        }
    }
}
