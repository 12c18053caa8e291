/*
 * Lets the user choose between the camera and the gallery, then starts the matching picker through
 * the host activity's startActivityForResult, so results arrive in that activity's
 * onActivityResult. The camera path names a timestamped JPEG file, hands its file Uri to the
 * activity through a reflective setUri(Uri) call and only then starts the camera. The activity
 * therefore needs a public setUri(Uri) to find the photo afterwards.
 */
package com.example.howl.ddwuyoudriver.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//拍照或从相册选择图片
public class TAkePhotos {
    /**
     * Must equal the authority of the app's FileProvider, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.example.howl.ddwuyoudriver.fileprovider";
    private final Activity activity;

    public TAkePhotos(Activity activity) {
        this.activity = activity;
    }

    //拍照结果回到 requestCode，相册结果回到 requestCode + 1
    public void showlistviewdialog(final int requestCode) {
        String[] items = {"拍照", "从相册选择"};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped item's index in items: 0 is the camera, and any
                        // other index is the gallery.
                        if (which == 0) {
                            takePhoto(requestCode);
                        } else {
                            pickPhoto(requestCode + 1);
                        }
                    }
                })
                .show();
    }

    private void takePhoto(int requestCode) {
        // Returns null when external storage is unavailable, in which case the shared storage root
        // is used.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory();
        }
        dir.mkdirs();
        // Names are unique only to the second, so a second photo taken within the same second
        // reuses the same file.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File file = new File(dir, "IMG_" + name + ".jpg");
        // 界面在 onActivityResult 里通过 setUri 保存的地址读取照片
        try {
            // getMethod finds only public methods, inherited ones included. When the activity has
            // none, the exception is printed and the camera still starts, but the activity never
            // learns the path.
            activity.getClass().getMethod("setUri", Uri.class).invoke(activity, Uri.fromFile(file));
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android 7 on, handing a file Uri to another app throws FileUriExposedException. A
        // FileProvider content Uri with a write grant is passed instead, and it points at the same
        // file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, AUTHORITY, file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private void pickPhoto(int requestCode) {
        // The gallery's own result Intent carries the chosen image's Uri, so no file is prepared
        // here.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean hasSdcard() {
        return CommonUtil.hasSdcard();
    }
}
