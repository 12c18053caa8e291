/*
 * Splash screen that waits two seconds, then either opens the login screen or logs in again with
 * stored credentials. initView() records the first-launch flag and schedules the check. If the
 * stored phone or password is empty, LoginActivity opens directly. Otherwise login() posts both
 * values. A 200 response stores the user in MyApp and opens HomeActivity; any other code or a
 * failure opens LoginActivity. Each path finishes with removeActivity().
 */
package com.example.howl.ddwuyoudriver.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.howl.ddwuyoudriver.MyApp;
import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.base.BaseActivity;
import com.example.howl.ddwuyoudriver.base.BaseBean;
import com.example.howl.ddwuyoudriver.bean.UserBean;
import com.example.howl.ddwuyoudriver.network.GsonUtils;
import com.example.howl.ddwuyoudriver.network.HttpUtil;
import com.example.howl.ddwuyoudriver.network.URL_M;
import com.example.howl.ddwuyoudriver.utils.SPUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {


    private static final long SPLASH_DELAY_MILLIS = 2000;
    @ViewInject(R.id.im_main)
    ImageView imMain;
    boolean mFirst;

    /**
     * The credentials come from SPUtil under "phone" and "pass", with "" as the default.
     * initView() already checked that neither is empty before calling this.
     */
    private void login() {
        Map<String, String> param = new HashMap<>();
        param.put("mobile", SPUtil.getData(mContext, "phone", "").toString());
        param.put("password", SPUtil.getData(mContext, "pass", "").toString());

        HttpUtil.getInstance().post(mContext, URL_M.login, param, true, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean<UserBean> bean = GsonUtils.fromJson(result, UserBean.class);
                if (bean.getCode() == 200) {

                    MyApp.getInstance().setUser(bean.getData());
                    startActivity(HomeActivity.class);
                    removeActivity();
                } else {
                    showToast(bean.getMessage());
                    startActivity(LoginActivity.class);
                    removeActivity();
                }
            }

            @Override
            public void onFailed(Throwable ex) {
                startActivity(LoginActivity.class);
                removeActivity();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        Glide.with(mContext).load(R.drawable.ic_launcher_background).into(imMain);
    }

    @Override
    public void initView() {
        mFirst = isFirstEnter();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Either key being empty sends the user to LoginActivity without a network call.
                if (TextUtils.isEmpty(SPUtil.getData(mContext, "phone", "").toString()) || TextUtils.isEmpty(SPUtil.getData(mContext, "pass", "").toString())) {
                    startActivity(LoginActivity.class);
                    removeActivity();
                } else {
                    login();
                }

            }
        }, SPLASH_DELAY_MILLIS);
    }

    /**
     * Reads "isfirst" with a default of true, then immediately writes false, so only the first
     * call after a fresh install returns true.
     */
    private boolean isFirstEnter() {
        mFirst = (boolean) SPUtil.getData(mContext, "isfirst", true);
        SPUtil.saveData(mContext, "isfirst", false);
        return mFirst;
    }
}
