/*
 * Offers an app update in a dialog and, when the user confirms, downloads the APK and opens the
 * system installer on it. Both public methods go through showDialog and differ only in whether the
 * dialog can be closed. Control then runs showDialog → downloadApk → installApk. Each download
 * makes a new progressDialog, which the HttpUtil listener callbacks update and dismiss.
 */
package com.example.howl.ddwuyoudriver.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.example.howl.ddwuyoudriver.callback.COCallBack;
import com.example.howl.ddwuyoudriver.network.HttpUtil;
import com.example.howl.ddwuyoudriver.view.DialogUtils;

import java.io.File;

//版本更新：提示、下载、安装
public class UpdateManger {
    /**
     * Must equal the authority of the app's FileProvider for the content Uri built on Android 7
     * and later.
     */
    private static final String AUTHORITY = "com.example.howl.ddwuyoudriver.fileprovider";
    /**
     * A fixed name, so every download writes to one and the same path.
     */
    private static final String APK_NAME = "update.apk";
    private final Context mContext;
    private ProgressDialog progressDialog;

    public UpdateManger(Context context) {
        this.mContext = context;
    }

    //强制更新，不显示关闭按钮
    public void showUpdataDialog(String appLink, String title, String desc) {
        showDialog(appLink, title, desc, false);
    }

    //可选更新，显示关闭按钮
    public void checkUpdateInfo(String appLink, String title, String desc) {
        showDialog(appLink, title, desc, true);
    }

    private void showDialog(final String appLink, String title, String desc, boolean canClose) {
        DialogUtils.showUpDataDialog(mContext, title, desc, canClose, new COCallBack() {
            @Override
            public void cancel() {
                // 用户关闭，不更新
            }

            @Override
            public void ok() {
                downloadApk(appLink);
            }
        });
    }

    private void downloadApk(String appLink) {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The total size is never read, so the bar stays indeterminate. The null formats hide the
        // number and percent labels, and the message alone shows progress.
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);
        // Back and outside taps cannot close the dialog; only onFinish dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("已下载 0KB");
        progressDialog.show();

        // Returns null when external storage is unavailable, in which case the app's internal
        // cache directory is used.
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = mContext.getCacheDir();
        }
        File apk = new File(dir, APK_NAME);
        // 删除上次下载的安装包，避免被续传
        apk.delete();
        HttpUtil.getInstance().downLoadFile(appLink, apk.getAbsolutePath(), new HttpUtil.NetDownLoadFileListener() {
            @Override
            public void onSuccess(File result) {
                installApk(result);
            }

            @Override
            public void onLoading(long current, boolean isDownloading) {
                // current is in bytes, and the integer division truncates: 1,536,000 bytes shows
                // "已下载 1500KB". isDownloading is not read.
                progressDialog.setMessage("已下载 " + current / 1024 + "KB");
            }

            @Override
            public void onSuccess(String result) {
                // Turns the path into a File and calls the File overload, so either success
                // callback ends in installApk.
                onSuccess(new File(result));
            }

            @Override
            public void onFailed(Throwable ex) {
                // ToastUtil posts to the main thread when this callback runs on another thread.
                ToastUtil.show(mContext, "下载失败");
            }

            @Override
            public void onFinish() {
                // Dismissing here, not in the success or failure callbacks, closes the dialog on
                // whichever outcome the listener reports.
                progressDialog.dismiss();
            }
        });
    }

    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required when starting an activity from a Context that is not an Activity, which
        // mContext may be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7 on, a file Uri passed to the installer throws FileUriExposedException. A
        // content Uri with a read grant is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(mContext, AUTHORITY, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }
}
