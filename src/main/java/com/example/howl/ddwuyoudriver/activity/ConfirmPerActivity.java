/*
 * Handles the first step of driver verification: photos of the ID card and the vehicle licence,
 * plus the driver's name and ID number, which are handed on to ConfirmCarActivity. Tapping either
 * image requests camera and storage permissions and, if the camera is usable, opens TAkePhotos
 * with that image's request code. onActivityResult turns the result into a file path, and upImage
 * uploads it. The upload callback stores the returned address and messages handler, which loads
 * the picture with Glide or shows a failure toast. Next proceeds only after both uploads succeed
 * and the text validates.
 */
package com.example.howl.ddwuyoudriver.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.base.BaseActivity;
import com.example.howl.ddwuyoudriver.bean.ComfirmBean;
import com.example.howl.ddwuyoudriver.bean.ImageBean;
import com.example.howl.ddwuyoudriver.config.EventBusEnum;
import com.example.howl.ddwuyoudriver.network.HttpUtil;
import com.example.howl.ddwuyoudriver.utils.CommonUtil;
import com.example.howl.ddwuyoudriver.utils.IdcardValidator;
import com.example.howl.ddwuyoudriver.utils.LogUtil;
import com.example.howl.ddwuyoudriver.utils.SaveImage;
import com.example.howl.ddwuyoudriver.utils.SoftHideKeyBoardUtil;
import com.example.howl.ddwuyoudriver.utils.TAkePhotos;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_confirm_per)
public class ConfirmPerActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.tv_right)
    TextView tvRight;
    @ViewInject(R.id.im_identity_card)
    ImageView imIdentityCard;
    @ViewInject(R.id.im_driving_card)
    ImageView imDrivingCard;
    @ViewInject(R.id.ev_name)
    EditText evName;
    @ViewInject(R.id.ev_card_number)
    EditText evCardNumber;
    @ViewInject(R.id.bt_next)
    Button btNext;
    /**
     * These request codes are matched in onActivityResult. The ID-card pair leads to upload tag 1
     * and the licence pair to tag 2.
     */
    public static final int TAKE_POTOR_SFZ = 900; //身份证 拍照
    public static final int PICK_PHOTO_SFZ = 901;//身份证 二级页面
    public static final int TAKE_POTOR_XSZ = 902;//行驶证 拍照
    public static final int PICK_PHOTO_XSZ = 903;//行驶证 二级页面
    /**
     * The camera output location is assigned only through setUri. onActivityResult reads it when a
     * camera result carries no data URI.
     */
    private Uri sCurrentUri;
    /**
     * Whether this flow started from registration. It is passed on inside ComfirmBean, where it
     * decides where skip and submit navigate.
     */
    private boolean isGister;
    /**
     * These hold the image addresses returned by the server and are set only after an upload
     * returns code 200. While either one is empty, Next shows a toast instead of proceeding.
     */
    private String idCardPic;
    private String driverLicPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // getExtras() must not be null here, so the caller has to start this screen with an extras
        // bundle. A missing isGister key reads as false.
        isGister = getIntent().getExtras().getBoolean("isGister");
    }

    @Override
    public void initView() {
        title.setText("司机身份认证");
        tvRight.setText("跳过");
        tvRight.setVisibility(View.VISIBLE);
        hideSoftInput();
        SoftHideKeyBoardUtil.assistActivity(this);
    }

    @Event({R.id.tv_right, R.id.bt_next, R.id.im_driving_card, R.id.im_identity_card})
    private void onClick(View v) {
        switch (v.getId()) {
            // Skipping here always goes to HomeActivity, whatever the value of isGister.
            case R.id.tv_right:
                startActivity(HomeActivity.class);
                removeActivity();
                break;
            case R.id.bt_next:
                // The checks run in order and stop at the first failure. Both images must have
                // uploaded before the name and ID number are checked.
                if (TextUtils.isEmpty(idCardPic)) {
                    showToast("请添加身份证图片");
                } else if (TextUtils.isEmpty(driverLicPic)) {
                    showToast("请添加行驶证图片");
                } else if (TextUtils.isEmpty(evName.getText().toString().trim())) {
                    showToast("请输入姓名");
                } else if (TextUtils.isEmpty(evCardNumber.getText().toString().trim())) {
                    showToast("请输入身份证号");
                } else if (!IdcardValidator.isValidatedAllIdcard(evCardNumber.getText().toString().trim())) {
                    showToast("请输入合法的身份证号");
                } else {
                    // The name and ID number are stored trimmed, matching the values that were
                    // just validated.
                    ComfirmBean comfirmBean = new ComfirmBean.builder()
                            .idCardPic(idCardPic)
                            .driverLicPic(driverLicPic)
                            .driverName(evName.getText().toString().trim())
                            .idCard(evCardNumber.getText().toString().trim())
                            .build();
                    comfirmBean.setIsGister(isGister);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("comfirmBean", comfirmBean);
                    // This screen stays open underneath; it is closed later by the FINISHCOMFIRM
                    // event.
                    startActivity(ConfirmCarActivity.class, bundle);
                }
                break;
            case R.id.im_identity_card:
                perssionCheckAndDo(new MyCallBack() {
                    @Override
                    public void callback() {
                        // The photo dialog opens only when the camera check passes; otherwise the
                        // tap has no visible effect.
                        if (CommonUtil.isCameraCanUse()) {
                            new TAkePhotos(oContext).showlistviewdialog(TAKE_POTOR_SFZ);
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.im_driving_card:
                perssionCheckAndDo(new MyCallBack() {
                    @Override
                    public void callback() {
                        if (CommonUtil.isCameraCanUse()) {
                            new TAkePhotos(oContext).showlistviewdialog(TAKE_POTOR_XSZ);
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
        }
    }

    public void setUri(Uri uri) {
        sCurrentUri = uri;
    }

    /**
     * Upload callbacks only send messages, and the Glide loads and toasts run in handleMessage on
     * the main thread's Looper, because the field is initialised while the activity is
     * constructed. A message with what 1 updates the ID card image, 2 the licence image and 3
     * shows the failure toast.
     */
    Handler handler = new Handler(new Handler.Callback() {
        int position;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Glide.with(oContext)
                            .load(msg.obj.toString())
                            .into(imIdentityCard);
                    break;
                case 2:
                    Glide.with(oContext)
                            .load(msg.obj.toString())
                            .into(imDrivingCard);
                    break;
                case 3:
                    showToast("上传失败，请重试！");
                    break;
            }

            return true;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so any image that was already uploaded stays in place.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case TAKE_POTOR_SFZ:
                // When the camera result has no data URI, the photo is read from sCurrentUri. If a
                // data URI is present, nothing is uploaded for this case.
                if (CommonUtil.hasSdcard()) {
                    // 拍照图片保存在 sCurrentUri
                    if (data == null || data.getData() == null) {
                        String afterpath = SaveImage.getRealFilePath(mContext, sCurrentUri);
                        upImage(1, afterpath);
                    }
                } else
                    showToast("未找到存储卡，无法存储照片！");
                break;
            case PICK_PHOTO_SFZ:
                // A gallery pick supplies its URI in the result data, and that URI is resolved to
                // a file path before the upload.
                Uri uri = data.getData();
                if (uri != null) {
                    String afterpath = SaveImage.getRealFilePath(mContext, uri);
                    LogUtil.e("身份证图片路径", afterpath);
                    upImage(1, afterpath);
                }
                break;
            case TAKE_POTOR_XSZ:
                if (CommonUtil.hasSdcard()) {
                    // 拍照图片保存在 sCurrentUri
                    if (data == null || data.getData() == null) {
                        String afterpath = SaveImage.getRealFilePath(mContext, sCurrentUri);
                        upImage(2, afterpath);
                    }
                } else
                    showToast("未找到存储卡，无法存储照片！");
                break;
            case PICK_PHOTO_XSZ:
                Uri uri1 = data.getData();
                if (uri1 != null) {
                    String afterpath = SaveImage.getRealFilePath(mContext, uri1);
                    upImage(2, afterpath);
                }
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(EventBusEnum eventBusEnum) {
        switch (eventBusEnum) {
            case FINISHCOMFIRM:
                removeActivity();
                break;
        }
    }

    //tag 1：身份证 2：行驶证
    private void upImage(final int tag, String filePath) {
        // An empty path skips the upload without any message. The loading dialog shown here is
        // dismissed in onFinish. On code 200 the returned data string is stored and also sent as
        // the Glide source, so tag 2 sets driverLicPic and sends what 2 to update imDrivingCard.
        // Other codes show the server message, and a network failure sends what 3.
        if (!TextUtils.isEmpty(filePath)) {
            showLoadingDialog("上传中……");
            HttpUtil.getInstance().upImage(mContext, filePath, new HttpUtil.NetResponseListener() {
                @Override
                public void onSuccess(String result) {
                    ImageBean imageBean = new Gson().fromJson(result, ImageBean.class);
                    if (imageBean.getCode() == 200) {
                        if (tag == 1) {
                            idCardPic = imageBean.getData().toString();
                            Message message = new Message();
                            message.what = 1;
                            message.obj = imageBean.getData().toString();
                            handler.sendMessage(message);
                        } else {
                            driverLicPic = imageBean.getData().toString();
                            Message message = new Message();
                            message.what = 2;
                            message.obj = imageBean.getData().toString();
                            handler.sendMessage(message);
                        }
                    } else {
                        showToast(imageBean.getMessage());
                    }
                }

                @Override
                public void onFailed(Throwable ex) {
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                }

                @Override
                public void onFinish() {
                    dismissLoadingDialog();
                }
            });
        }
    }


}
