/*
 * Lets the driver draw an electronic signature, save it as a JPEG and upload it as the account
 * signature. The Save button runs save() only through the storage-permission callback. save()
 * renders and writes the image on a worker thread, then posts a message to mHandler, which
 * initData() created with this activity as its callback. handleMessage() runs on the main thread,
 * dismisses the saving dialog, and on success passes the path kept in savedFile to upSign(). On a
 * 200 response, upSign() records a non-empty sign on the current user and closes the screen.
 */
package com.example.howl.ddwuyoudriver.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.howl.ddwuyoudriver.MyApp;
import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.base.BaseActivity;
import com.example.howl.ddwuyoudriver.base.BaseBean;
import com.example.howl.ddwuyoudriver.network.GsonUtils;
import com.example.howl.ddwuyoudriver.network.HttpUtil;
import com.example.howl.ddwuyoudriver.network.URL_M;
import com.example.howl.ddwuyoudriver.utils.SaveImage;
import com.example.howl.ddwuyoudriver.utils.TAkePhotos;
import com.example.howl.ddwuyoudriver.view.PaletteView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set_sign)
public class SetSignActivity extends BaseActivity implements PaletteView.Callback, Handler.Callback {
    @ViewInject(R.id.palette)
    PaletteView palette;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.tv_right)
    TextView tvRight;
    @ViewInject(R.id.bt_subject)
    Button btSubject;
    @ViewInject(R.id.image)
    ImageView image;
    /**
     * Path returned by saveImage(). It is written on the save worker thread and read by
     * handleMessage() after MSG_SAVE_SUCCESS arrives, so it must be assigned before that message
     * is sent.
     */
    private String savedFile;

    private Handler mHandler;

    private static final int MSG_SAVE_SUCCESS = 0x01;
    private static final int MSG_SAVE_FAILED = 0x02;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Drops queued save results so handleMessage() does not show a toast or start an upload for a
     * screen that has been destroyed. It relies on initData() having created mHandler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(MSG_SAVE_FAILED);
        mHandler.removeMessages(MSG_SAVE_SUCCESS);
    }

    @Override
    public void initData() {
        mHandler = new Handler(this);
    }

    /**
     * Sizes the drawing area to the screen width minus 64 px, with a 7:3 width-to-height ratio;
     * for example, a 1080 px screen gives 1016 × 435, because 3048 / 7 is truncated by integer
     * division.
     */
    @Override
    public void initView() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int widthP = width - 64;
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) palette.getLayoutParams();
        linearParams.width = widthP;
        linearParams.height = widthP * 3 / 7;
        palette.setLayoutParams(linearParams);

        title.setText("设置电子签名");
        tvRight.setText("清除");
        tvRight.setVisibility(View.VISIBLE);
        palette.setCallback(this);
        palette.setPenColor(R.color.main_blue);
    }


    /**
     * Both results dismiss the "saving" dialog first, so upSign() can open its own "uploading"
     * dialog. Returning true marks the message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SAVE_FAILED:
                dismissLoadingDialog();
                Toast.makeText(SetSignActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                break;
            case MSG_SAVE_SUCCESS:
                dismissLoadingDialog();
                upSign(savedFile);
                break;
        }
        return true;
    }

    @Override
    public void onUndoRedoStatusChanged() {

    }

    @Event({R.id.lin_right, R.id.bt_subject})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_subject:
                // save() is started only from the callback of perssionCheckAndDo for the two
                // storage permissions; the cancel path does nothing.
                perssionCheckAndDo(new BaseActivity.MyCallBack() {
                    @Override
                    public void callback() {
                        save();
                    }

                    @Override
                    public void cancel() {
                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                break;
            case R.id.lin_right:
                palette.clear();
                break;
        }
    }

    /**
     * The bitmap build, file write and media scan run off the main thread. Only the result message
     * reaches the UI, through mHandler.
     */
    private void save() {
        showLoadingDialog("保存中……");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bm = palette.buildBitmap();
                savedFile = saveImage(bm, 100);
                if (savedFile != null) {
                    scanFile(mContext, savedFile);
                    mHandler.obtainMessage(MSG_SAVE_SUCCESS).sendToTarget();
                } else {
                    mHandler.obtainMessage(MSG_SAVE_FAILED).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Broadcasts a media-scanner request for the new file so gallery apps can index it.
     */
    private static void scanFile(Context context, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

    /**
     * Returns null when there is no SD card, when bmp is null, or when writing throws; otherwise
     * it returns whatever SaveImage.compressed gives for the written file. The name comes from the
     * current time down to the second, so two saves within the same second target the same file.
     */
    private String saveImage(Bitmap bmp, int quality) {
        String image = null;
        File file = null;
        if (TAkePhotos.hasSdcard()) {
            //文件名以时间命名
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String filename = timeStampFormat.format(new Date());
            //获取SD卡路径
            file = new File(Environment.getExternalStorageDirectory(), filename + ".jpg");
            // Below Android N nothing is registered here. From N onward, a MediaStore row is
            // inserted that points at the absolute file path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Uri.fromFile(file);
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }

        }
        if (bmp != null && file != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // The bitmap is written at the given quality, 100 from save(), and flushed before
                // compressed() reads the file back.
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.flush();
                image = SaveImage.compressed(file.getAbsolutePath());

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return image;
    }

    /**
     * An empty or null path does nothing, so no dialog is shown. onFinish() dismisses the upload
     * dialog whether the request succeeds or fails.
     */
    private void upSign(String url) {
        if (!TextUtils.isEmpty(url)) {
            showLoadingDialog("上传中……");
            HttpUtil.getInstance().upImageWithToken(URL_M.uploadSign, url, new HttpUtil.NetResponseListener() {
                @Override
                public void onSuccess(String result) {
                    BaseBean baseBean = GsonUtils.fromJson(result, BaseBean.class);
                    if (baseBean.getCode() == 200) {
                        palette.clear();
                        // Stores a fixed non-empty string as the user's sign, so SignActivity's
                        // TextUtils.isEmpty check shows the signed layout on its next resume.
                        MyApp.getInstance().getCurrentUser().getBizAppDriver().setUserSign("sssssssssssss");
                        Glide.with(mContext).load(url).into(image);
                        removeActivity();
                    } else {
                        showToast(baseBean.getMessage());
                    }
                }

                @Override
                public void onFailed(Throwable ex) {

                }

                @Override
                public void onFinish() {
                    dismissLoadingDialog();
                }
            });

        }
    }
}
