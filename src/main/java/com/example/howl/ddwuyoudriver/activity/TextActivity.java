/*
 * Test screen for QR scanning, photo capture or picking, and a sample GET request. initData()
 * fires httpTest(), which logs the success, error and finish callbacks. The scan button requests
 * phone-state and camera permissions through RxPermissions and opens CaptureActivity only if both
 * are granted and the camera is usable. onActivityResult() toasts the scanned text when the result
 * code equals Config.RESULT_CODE_QR_SCAN. For RESULT_OK it resolves a photo path from sCurrentUri
 * (set through setUri) for TAKE_POTOR, or from the returned Uri for PICK_PHOTO, and toasts it.
 */
package com.example.howl.ddwuyoudriver.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.base.BaseActivity;
import com.example.howl.ddwuyoudriver.config.Config;
import com.example.howl.ddwuyoudriver.network.HttpUtil;
import com.example.howl.ddwuyoudriver.utils.CommonUtil;
import com.example.howl.ddwuyoudriver.utils.LogUtil;
import com.example.howl.ddwuyoudriver.utils.SaveImage;
import com.example.howl.ddwuyoudriver.utils.TAkePhotos;
import com.example.howl.ddwuyoudriver.zxing.activity.CaptureActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_text)
public class TextActivity extends BaseActivity {

    private long LASTTIME = 0L;
    /**
     * Request code passed to CaptureActivity. onActivityResult() identifies scan results by
     * resultCode, not by this value.
     */
    private int REQUEST_CODE = 1;
    @ViewInject(R.id.zx)
    Button zx;
    public static final int TAKE_POTOR = 90;
    private Uri sCurrentUri;
    @ViewInject(R.id.pz)
    Button pz;
    public static final int PICK_PHOTO = 91;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        httpTest();
    }

    @Event(R.id.zx)
    private void login(View v) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The scan screen opens only when permission is granted and
                        // CommonUtil.isCameraCanUse() is true. Either failure shows the same
                        // no-camera toast.
                        if (aBoolean && CommonUtil.isCameraCanUse()) {
                            //跳转到扫码界面
                            Intent intent = new Intent(mContext, CaptureActivity.class);
                            startActivityForResult(intent, REQUEST_CODE);
                        } else {
                            showToast("无摄像头权限");
                        }
                    }
                });
    }


    @Event(R.id.pz)
    private void pz(View view) {
        new TAkePhotos(this).showlistviewdialog(TAKE_POTOR);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matched on resultCode alone, so a scan result is recognised whatever request code
        // started it.
        if (resultCode == Config.RESULT_CODE_QR_SCAN) {
            String url_qr_pay = data.getExtras().getString(Config.INTENT_EXTRA_KEY_QR_SCAN);
            showToast(url_qr_pay);
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A camera capture is read from sCurrentUri only when the returned Intent or its
                // data is null. If a Uri is returned, nothing is shown.
                case TAKE_POTOR:

                    if (CommonUtil.hasSdcard()) {
                        Log.e("拍照相片路径", "" + sCurrentUri);
                        if (data == null || data.getData() == null) {
                            String afterpath = SaveImage.getRealFilePath(mContext, sCurrentUri);
                            showToast(afterpath);
                        }
                    } else {
                        showToast("未找到存储卡，无法存储照片！");
                    }
                    break;
                case PICK_PHOTO:
                    Uri uri = data.getData();
                    if (uri != null) {
                        String afterpath = SaveImage.getRealFilePath(mContext, uri);
                        showToast(afterpath);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Supplies the Uri that the TAKE_POTOR branch of onActivityResult() reads. It must be set
     * before the camera result arrives.
     */
    public void setUri(Uri uri) {
        this.sCurrentUri = uri;
    }

    /**
     * Sends a GET with two fixed parameters and only logs the outcome; no UI is changed.
     */
    private void httpTest() {
        Map<String, String> param = new HashMap<>();
        param.put("cityname", "1");
        param.put("key", "123");

        HttpUtil.getInstance().get(mContext, "http://v.juhe.cn/weather/index", param, true, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                LogUtil.e("SUCCESS", result);
            }

            @Override
            public void onFailed(Throwable ex) {
                LogUtil.e("ERROR", ex.toString());
            }

            @Override
            public void onFinish() {
                LogUtil.e("onFinish", "onFinish");

            }
        });
    }

}
