/*
 * Resets a password using an SMS verification code. The code button requests a code and starts a
 * 60-second countdown that blocks further requests. It does not check the phone field first. The
 * reset button checks the phone, the code, both password fields, that they match and the password
 * format, then posts mobile, password and verifyCode. On code 200 it shows a toast and closes. A
 * customer-service call is offered behind a confirm dialog and a CALL_PHONE permission check. The
 * isSend flag is shared between the click handler and the TimeCount timer.
 */
package com.example.howl.ddwuyoudriver.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.base.BaseActivity;
import com.example.howl.ddwuyoudriver.base.BaseBean;
import com.example.howl.ddwuyoudriver.bean.LoginBean;
import com.example.howl.ddwuyoudriver.callback.COCallBack;
import com.example.howl.ddwuyoudriver.network.GsonUtils;
import com.example.howl.ddwuyoudriver.network.HttpUtil;
import com.example.howl.ddwuyoudriver.network.URL_M;
import com.example.howl.ddwuyoudriver.utils.StringUtils;
import com.example.howl.ddwuyoudriver.view.DialogUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_reset_pass)
public class ResetPassActivity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.et_phone)
    EditText etPhone;
    @ViewInject(R.id.tv_get)
    TextView tvGet;
    @ViewInject(R.id.et_auto_code)
    EditText etAutoCode;
    @ViewInject(R.id.et_pass)
    EditText etPass;
    @ViewInject(R.id.et_pass_again)
    EditText etPassAgain;
    @ViewInject(R.id.bt_reset)
    Button btReset;
    @ViewInject(R.id.tx_service)
    TextView txService;
    /**
     * 60,000 ms total with 1,000 ms ticks. It is started only after a successful code request.
     */
    private TimeCount time = new TimeCount(60000, 1000);
    /**
     * True while the countdown runs. onTick sets it and onFinish clears it.
     */
    private boolean isSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        title.setText("重置密码");
    }

    @Override
    public void initView() {

    }


    @Event({R.id.bt_reset, R.id.tv_get,R.id.tx_service})
    private void onClick(View view) {

        // For the reset button, only the first failing check shows its toast. The match check
        // comes before the format check, so two different short passwords report the mismatch.
        switch (view.getId()) {
            case R.id.bt_reset:
                if (!StringUtils.isPhone(etPhone.getText().toString().trim())) {
                    showToast("请输入合法的手机号");
                } else if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    showToast("手机号不能为空");
                } else if (TextUtils.isEmpty(etAutoCode.getText().toString().trim())) {
                    showToast("验证码不能为空");
                } else if (TextUtils.isEmpty(etPass.getText().toString().trim())) {
                    showToast("密码不能为空");
                } else if (TextUtils.isEmpty(etPassAgain.getText().toString().trim())) {
                    showToast("请确认密码");
                } else if (!etPass.getText().toString().trim().equals(etPassAgain.getText().toString().trim())) {
                    showToast("两次密码不一致！");
                } else if (!StringUtils.isPassword(etPass.getText().toString().trim())) {
                    showToast("密码必须是6到12位");
                } else {
                    //重置密码
                    resetPwd();
                }
                break;

            case R.id.tv_get:

                // The only guard is isSend. Whatever is in the phone field, including nothing, is
                // sent.
                if (!isSend) {
                    //发送验证码
                    createCode();
                }
                break;
            case R.id.tx_service:
                DialogUtils.showCommomDialog(mContext, "是否拨打客服电话", new COCallBack() {
                    @Override
                    public void ok() {
                        // perssionCheckAndDo runs the callback only after CALL_PHONE is granted.
                        // The call then goes straight through ACTION_CALL.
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
        }

    }

    /**
     * Only etPass is sent. etPassAgain serves just the matching check in onClick.
     */
    private void resetPwd() {

        Map<String, String> param = new HashMap<>();
        param.put("mobile", etPhone.getText().toString().trim());
        param.put("password", etPass.getText().toString().trim());
        param.put("verifyCode", etAutoCode.getText().toString().trim());

        HttpUtil.getInstance().post(mContext, URL_M.resetPwd, param, true, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {

                // The response is parsed as BaseBean<LoginBean>, but only its code and message are
                // read.
                BaseBean<LoginBean> bean = GsonUtils.fromJson(result, LoginBean.class);

                if (bean.getCode() == 200) {
                    //修改成功
                    showToast("修改成功！");
                    // On code 200, the screen closes after the success toast.
                    removeActivity();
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
     * Unlike registration, no "registered" parameter is sent, only "phoneNumbers".
     */
    private void createCode() {
        Map<String, String> param = new HashMap<>();
        param.put("phoneNumbers", etPhone.getText().toString().trim());
        HttpUtil.getInstance().post(mContext, URL_M.createCode, param, true, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                if (baseBean.getCode() == 200) {
                    // Because start triggers an immediate onTick, isSend becomes true right away
                    // and repeat taps are ignored.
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
        // Cancelling stops timer callbacks from updating views after the activity is destroyed.
        time.cancel();
    }

    /**
     * An inner class, so ticks can reach tvGet and isSend directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            tvGet.setText("获取验证码");
            // Clearing the flag is what re-enables the code button after 60 seconds.
            isSend = false;
            tvGet.setTextColor(getResources().getColor(R.color.main_blue));

        }

        @Override
        public void onTick(long millisUntilFinished) {
            isSend = true;
            tvGet.setTextColor(getResources().getColor(R.color.main_gray));
            // For example, 15,300 ms left shows "已发送（15s)", because the division truncates.
            tvGet.setText("已发送（" + millisUntilFinished / 1000 + "s)");
        }
    }
}
