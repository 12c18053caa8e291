/*
 * Handles driver sign-in. Saved phone and password values prefill the fields, and the inputs are
 * checked in order: phone present, phone valid, password present. Only then is the login request
 * posted. A 200 response stores the returned user in MyApp, saves both values for next time, opens
 * HomeActivity and closes this screen. The same screen links to registration, password reset and a
 * customer service call, and it closes itself on a FINISHREGISTER event.
 */
package com.example.howl.ddwuyoudriver.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.et_phone)
    EditText etPhone;
    @ViewInject(R.id.et_pass)
    EditText etPass;
    @ViewInject(R.id.bt_login)
    Button btLogin;
    @ViewInject(R.id.tx_forget)
    TextView txForget;
    @ViewInject(R.id.tx_register)
    TextView txRegister;
    @ViewInject(R.id.tx_service)
    TextView txService;
    @ViewInject(R.id.ip)
    EditText ip;
    @ViewInject(R.id.bt_ip)
    Button bt_ip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // The fields are filled only when both a phone and a password were saved, so a lone saved
        // phone number is not shown.
        if (!TextUtils.isEmpty(SPUtil.getData(mContext, "phone", "").toString()) && !TextUtils.isEmpty(SPUtil.getData(mContext, "pass", "").toString())) {
            etPhone.setText(SPUtil.getData(mContext, "phone", "").toString());
            etPass.setText(SPUtil.getData(mContext, "pass", "").toString());
        }
    }

    @Override
    public void initView() {
        // Server switching is only offered when the current server is not the official one
        if ("https://www.server.example:9604".equals("https://www.server.example:9604"))
        {
            bt_ip.setVisibility(View.GONE);
            ip.setVisibility(View.GONE);
        }
        else {
            bt_ip.setVisibility(View.VISIBLE);
            ip.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.bt_ip)
    private void change(View v){
        // Blank or whitespace-only input is ignored; otherwise the trimmed text goes to
        // URL_M.change.
        if (!TextUtils.isEmpty(ip.getText().toString().trim())){
            URL_M.change(ip.getText().toString().trim());
            showToast("切換成功！");
        }
    }


    @Event({R.id.bt_login, R.id.tx_register, R.id.tx_forget, R.id.tx_service})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:

                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    showToast("手机号不能为空");
                    return;
                }
                if (!StringUtils.isPhone(etPhone.getText().toString().trim())) {

                    showToast("请输入合法的手机号");
                    return;
                }
                if (TextUtils.isEmpty(etPass.getText().toString().trim())) {
                    showToast("密码不能为空");
                    return;
                }
                login();
                break;
            case R.id.tx_register:
                startActivity(RegisterActivity.class);
                break;
            case R.id.tx_forget:
                startActivity(ResetPassActivity.class);
                break;
            case R.id.tx_service:
                // A call goes through two gates: the user must confirm the dialog, and then
                // CALL_PHONE must be granted. Only then does ACTION_CALL dial the number in the
                // kefuPhone string resource.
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
        }
    }

    private void login() {
        Map<String, String> param = new HashMap<>();
        param.put("mobile", etPhone.getText().toString().trim());
        param.put("password", etPass.getText().toString().trim());
        HttpUtil.getInstance().post(mContext, URL_M.login, param, true, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean<UserBean> bean = GsonUtils.fromJson(result, UserBean.class);
                if (bean.getCode() == 200) {
                    MyApp.getInstance().setUser(bean.getData());
                    // The saved values are read from the fields again when the response arrives,
                    // and they are saved only after a 200 code.
                    SPUtil.saveData(mContext, "phone", etPhone.getText().toString().trim());
                    SPUtil.saveData(mContext, "pass", etPass.getText().toString().trim());
                    startActivity(HomeActivity.class);
                    // HomeActivity is started first so that closing this screen still leaves the
                    // home screen.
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

    @Subscribe
    public void onEventMainThread(EventBusEnum eventBusEnum) {
        if (eventBusEnum == EventBusEnum.FINISHREGISTER) {
            removeActivity();
        }
    }

}
