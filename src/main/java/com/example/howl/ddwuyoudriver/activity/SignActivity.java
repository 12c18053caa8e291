/*
 * Shows the driver's electronic signature or a prompt to create one, and opens SetSignActivity
 * from either state. setStatus() runs on every onResume(), so the view is re-checked after
 * returning from SetSignActivity. When the current user's sign field is empty, only the no-sign
 * layout is shown. Otherwise the change layout is shown and getSign() fetches the signature path,
 * which Glide loads into imSign with a loading placeholder.
 */
package com.example.howl.ddwuyoudriver.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.howl.ddwuyoudriver.MyApp;
import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.base.BaseActivity;
import com.example.howl.ddwuyoudriver.base.BaseBean;
import com.example.howl.ddwuyoudriver.bean.SignBean;
import com.example.howl.ddwuyoudriver.network.GsonUtils;
import com.example.howl.ddwuyoudriver.network.HttpUtil;
import com.example.howl.ddwuyoudriver.network.URL_M;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sign)
public class SignActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.im_sign)
    ImageView imSign;
    @ViewInject(R.id.tv_change_sign)
    TextView tvChangeSign;
    @ViewInject(R.id.lin_change)
    LinearLayout linChange;
    @ViewInject(R.id.lin_no_sign)
    LinearLayout linNoSign;
    @ViewInject(R.id.im_no_sign)
    ImageView imNoSign;
    @ViewInject(R.id.tv_set_sign)
    TextView tvSetSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        title.setText("电子签名");
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatus();
    }

    /**
     * Both the change link and the set link open the same SetSignActivity.
     */
    @Event({R.id.tv_change_sign, R.id.tv_set_sign})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_change_sign:
            case R.id.tv_set_sign:
                startActivity(SetSignActivity.class);
                break;
        }
    }

    //显示状态
    private void setStatus() {
        if (TextUtils.isEmpty(MyApp.getInstance().getCurrentUser().getBizAppDriver().getUserSign())) {
            linNoSign.setVisibility(View.VISIBLE);
            linChange.setVisibility(View.GONE);
        } else {
            linNoSign.setVisibility(View.GONE);
            linChange.setVisibility(View.VISIBLE);
            getSign();
        }
    }

    //获取签名图片路径
    private void getSign() {
        Map<String, String> param = new HashMap<>();
        HttpUtil.getInstance().post(mContext, URL_M.getSign, param, true, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean<SignBean> signBean = GsonUtils.fromJson(result, SignBean.class);
                if (signBean.getCode() == 200) {
                    Glide.with(mContext).load(signBean.getData().getSignPath())
                            .placeholder(getResources().getDrawable(R.mipmap.ic_image_loading)).into(imSign);

                } else {
                    showToast(signBean.getMessage());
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
}
