/*
 * Registration screen for a driver's phone number. The user requests an SMS verification code, and
 * a 60-second countdown then blocks repeat requests. The user then submits the phone number, code,
 * password and an optional invitation code. On success it stores the returned user in MyApp, posts
 * FINISHREGISTER on EventBus, opens ConfirmPerActivity with "isGister" set, saves the phone and
 * password with SPUtil and closes itself. The same click handler also toggles password visibility,
 * offers a customer-service call and opens the privacy and goods agreements in WebActivity. The
 * isSend flag is shared between the click handler and the TimeCount timer.
 */
package com.example.howl.ddwuyoudriver.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.MyApp;
import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.base.BaseActivity;
import com.example.howl.ddwuyoudriver.base.BaseBean;
import com.example.howl.ddwuyoudriver.bean.UserBean;
import com.example.howl.ddwuyoudriver.callback.COCallBack;
import com.example.howl.ddwuyoudriver.config.EventBusEnum;
import com.example.howl.ddwuyoudriver.network.GsonUtils;
import com.example.howl.ddwuyoudriver.network.HttpUtil;
import com.example.howl.ddwuyoudriver.network.URL_M;
import com.example.howl.ddwuyoudriver.utils.SPUtil;
import com.example.howl.ddwuyoudriver.utils.StringUtils;
import com.example.howl.ddwuyoudriver.view.DialogUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.et_phone)
    EditText etPhone;
    @ViewInject(R.id.tv_get)
    TextView tvGet;
    @ViewInject(R.id.et_auto_code)
    EditText etAutoCode;
    @ViewInject(R.id.et_inv_code)
    EditText etInvCode;
    @ViewInject(R.id.et_pass)
    EditText etPass;
    @ViewInject(R.id.bt_register)
    Button btRegister;
    @ViewInject(R.id.tx_service)
    TextView txService;
    @ViewInject(R.id.im_show)
    ImageView imShow;
    @ViewInject(R.id.tv_agree_y)
    TextView tvAgreeY;
    @ViewInject(R.id.tv_agree_h)
    TextView tvAgreeH;

    /**
     * Runs 60,000 ms in 1,000 ms ticks. It is started only after a code request succeeds, and
     * cancelled in onDestroy.
     */
    private TimeCount time = new TimeCount(60000, 1000);
    /**
     * True while the countdown runs. onTick sets it and onFinish clears it, and the code button
     * checks it before calling createCode.
     */
    private boolean isSend = false;
    /**
     * Tracks whether the password is currently shown in plain text. While false, the next eye tap
     * reveals it.
     */
    private boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        title.setText("注册");
    }

    @Override
    public void initView() {

    }

    @Event({R.id.bt_register, R.id.tx_service, R.id.tv_get,R.id.im_show,R.id.tv_agree_y,R.id.tv_agree_h})
    private void onClick(View view) {
        // For the register button, the checks run in order and only the first failing one shows
        // its toast. register() is called only when every check passes.
        switch (view.getId()) {
            case R.id.bt_register:
                if (!StringUtils.isPhone(etPhone.getText().toString().trim())) {
                    showToast("请输入合法的手机号");
                } else if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    showToast("手机号不能为空");
                } else if (TextUtils.isEmpty(etAutoCode.getText().toString().trim())) {
                    showToast("验证码不能为空");
                } else if (TextUtils.isEmpty(etPass.getText().toString().trim())) {
                    showToast("密码不能为空");
                } else if (!StringUtils.isPassword(etPass.getText().toString().trim())) {
                    showToast("密码必须是6到12位");
                } else {
                    //注册
                    register();
                }

                break;

            case R.id.im_show:
                // Each tap flips isShow and swaps both the transformation method and the eye icon,
                // so the two always match.
                if (isShow) {
                    isShow = false;
                    etPass.setTransformationMethod(PasswordTransformationMethod.getInstance()); //隐藏密码
                    imShow.setImageResource(R.mipmap.ic_eye_miss);
                } else {
                    isShow = true;
                    etPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //显示密码
                    imShow.setImageResource(R.mipmap.ic_eye_show);
                }

                break;
            case R.id.tx_service:
                // After the user confirms, perssionCheckAndDo asks for CALL_PHONE. Only its
                // callback dials the number in the kefuPhone string resource, directly through
                // ACTION_CALL.
                DialogUtils.showCommomDialog(mContext, "是否拨打客服电话", new COCallBack() {
                    @Override
                    public void ok() {
                        perssionCheckAndDo(new MyCallBack() {
                            @Override
                            public void callback() {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.kefuPhone)));
                                startActivity(intent);
                            }

                            @Override
                            public void cancel() {

                            }
                        }, Manifest.permission.CALL_PHONE);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;

            case R.id.tv_get:
                if (!StringUtils.isPhone(etPhone.getText().toString().trim())) {
                    showToast("请输入合法的手机号");
                } else if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    showToast("手机号不能为空");
                } else if (!isSend) {
                    createCode();

                }
                break;

            case R.id.tv_agree_y:
                // WebActivity receives the page title and address through the "title" and "url"
                // bundle keys.
                Bundle bundle2 = new Bundle();
                bundle2.putString("title","隐私协议");
                bundle2.putString("url","http://www.docs-host.example:82/privacypolicy.html");
                startActivity(WebActivity.class,bundle2);
                break;

            case R.id.tv_agree_h:
                Bundle bundle = new Bundle();
                bundle.putString("title","货物协议");
                bundle.putString("url","http://www.docs-host.example:82/serviceagreement.html");
                startActivity(WebActivity.class,bundle);
                break;

        }

    }


    /**
     * Every value is trimmed. invitationCode is added only when the field is non-empty, so an
     * empty code is never sent as a blank parameter.
     */
    private void register() {

        Map<String, String> param = new HashMap<>();
        param.put("mobile", etPhone.getText().toString().trim());
        param.put("password", etPass.getText().toString().trim());
        param.put("verifyCode", etAutoCode.getText().toString().trim());
        if (!TextUtils.isEmpty(etInvCode.getText().toString().trim())) {
            param.put("invitationCode", etInvCode.getText().toString().trim());
        }

        HttpUtil.getInstance().post(mContext, URL_M.register, param, true, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                // GsonUtils parses the result into BaseBean<UserBean>. A code of 200 means
                // success, and any other code shows the server's message.
                BaseBean<UserBean> bean = GsonUtils.fromJson(result, UserBean.class);
                if (bean.getCode() == 200) {
                    //注册成功

                    MyApp.getInstance().setUser(bean.getData());
                    // The order matters. The user is stored and the event is posted before the
                    // next screen starts, and the credentials are saved before removeActivity
                    // closes this screen.
                    EventBus.getDefault().post(EventBusEnum.FINISHREGISTER);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isGister", true);

                    startActivity(ConfirmPerActivity.class, bundle);

                    // The phone and password are read from the fields again when the response
                    // arrives, not captured when the request was sent.
                    SPUtil.saveData(mContext, "phone", etPhone.getText().toString().trim());
                    SPUtil.saveData(mContext, "pass", etPass.getText().toString().trim());

                    removeActivity();
                    showToast("注册成功！");
                } else {
                    showToast(bean.getMessage());
                }
            }

            @Override
            public void onFailed(Throwable ex) {

            }

            @Override
            public void onFinish() {

            }
        });


    }

    /**
     * Posts the phone under "phoneNumbers" together with a fixed "registered" value. On code 200
     * it starts the countdown and greys the button.
     */
    private void createCode() {
        Map<String, String> param = new HashMap<>();
        param.put("phoneNumbers", etPhone.getText().toString().trim());
        param.put("registered", "haahhah");
        HttpUtil.getInstance().post(mContext, URL_M.createCode, param, true, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                // The raw BaseBean is parsed with plain Gson because only the code and message are
                // read.
                BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                if (baseBean.getCode() == 200) {
                    // CountDownTimer calls onTick right after start, so the label switches to the
                    // countdown at once.
                    time.start();
                    tvGet.setTextColor(getResources().getColor(R.color.main_gray));
                } else {
                    showToast(baseBean.getMessage());
                }

            }

            @Override
            public void onFailed(Throwable ex) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later onTick and onFinish calls from touching views after the activity
        // is destroyed.
        time.cancel();
    }

    /**
     * An inner, non-static class, so each tick can update tvGet and isSend on the enclosing
     * activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // Restores the label and blue colour and clears isSend, so the next tap can request a
            // new code.
            tvGet.setText("获取验证码");
            isSend = false;
            tvGet.setTextColor(getResources().getColor(R.color.main_blue));

        }

        @Override
        public void onTick(long millisUntilFinished) {
            isSend = true;
            tvGet.setTextColor(getResources().getColor(R.color.main_gray));
            // Integer division truncates, so 42,700 ms left shows "已发送（42s)" and the last tick
            // shows at most "1s".
            tvGet.setText("已发送（" + millisUntilFinished / 1000 + "s)");
        }
    }
}
