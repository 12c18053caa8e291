/*
 * Shows the driver's profile (name, mobile and certification status) and opens other screens from
 * the menu rows. initUserData draws these from MyApp's current user. onResume calls getStatus,
 * which fetches the status, writes it into that user and redraws, and an UDPATA event also
 * triggers a redraw. The xUtils-bound click handler gates the certification screen and car details
 * on status, places a call after a confirm dialog and the CALL_PHONE permission, and posts
 * FINISHALL on logout.
 */
package com.example.howl.ddwuyoudriver.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.MyApp;
import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.activity.ConfirmPerActivity;
import com.example.howl.ddwuyoudriver.activity.MyCarActivity;
import com.example.howl.ddwuyoudriver.activity.SettingActivity;
import com.example.howl.ddwuyoudriver.activity.SignActivity;
import com.example.howl.ddwuyoudriver.activity.WebActivity;
import com.example.howl.ddwuyoudriver.base.BaseFragment;
import com.example.howl.ddwuyoudriver.bean.StatusBean;
import com.example.howl.ddwuyoudriver.callback.COCallBack;
import com.example.howl.ddwuyoudriver.config.EventBusEnum;
import com.example.howl.ddwuyoudriver.network.HttpUtil;
import com.example.howl.ddwuyoudriver.network.URL_M;
import com.example.howl.ddwuyoudriver.view.DialogUtils;
import com.example.howl.ddwuyoudriver.view.RoundImageView;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人中心
 *
 */
@ContentView(R.layout.fragment_personal)
public class PersonalFragment extends BaseFragment {
    @ViewInject(R.id.im_head)
    RoundImageView imHead;
    @ViewInject(R.id.tv_name)
    TextView tvName;
    @ViewInject(R.id.tv_number)
    TextView tvNumber;
    @ViewInject(R.id.tv_confirm)
    TextView tvConfirm;
    @ViewInject(R.id.im_rz)
    ImageView imRz;
    @ViewInject(R.id.im_right)
    ImageView imRight;
    @ViewInject(R.id.rv_head)
    RelativeLayout rvHead;
    @ViewInject(R.id.lin_car)
    LinearLayout linCar;
    @ViewInject(R.id.lin_sign)
    LinearLayout linSign;
    @ViewInject(R.id.lin_set)
    LinearLayout linSet;
    @ViewInject(R.id.lin_about)
    LinearLayout linAbout;
    @ViewInject(R.id.lin_server)
    LinearLayout linServer;
    @ViewInject(R.id.bt_login_out)
    Button btLoginOut;
    public PersonalFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

    }

    @Override
    public void initData() {
        initUserData();
    }

    @Override
    public void initView() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The status is fetched again on every resume, so a change made on another screen shows
        // when the user returns.
        getStatus();
    }

    //加载用户数据
    private void initUserData() {
        // With no current user nothing is drawn, and an empty name or mobile leaves that view's
        // previous text.
        if (MyApp.getInstance().getCurrentUser() != null) {
            if (!TextUtils.isEmpty(MyApp.getInstance().getCurrentUser().getBizAppDriver().getDriverName())) {
                tvName.setText(MyApp.getInstance().getCurrentUser().getBizAppDriver().getDriverName());
            }

            if (!TextUtils.isEmpty(MyApp.getInstance().getCurrentUser().getBizAppDriver().getMobile())) {
                tvNumber.setText(MyApp.getInstance().getCurrentUser().getBizAppDriver().getMobile());
            }

            // Statuses 1 to 4 map to not certified, certified, failed and in progress. imRight is
            // shown only for 1 and 3, the same statuses for which a tap on rv_head opens
            // ConfirmPerActivity. Any other value leaves the views unchanged.
            if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 1) {
                tvConfirm.setText("未认证");
                imRz.setImageResource(R.mipmap.ic_wrz);
                imRight.setVisibility(View.VISIBLE);
            } else if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 2) {
                tvConfirm.setText("已认证");
                imRz.setImageResource(R.mipmap.ic_yrz);
                imRight.setVisibility(View.GONE);
            } else if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 3) {
                tvConfirm.setText("认证失敗");
                imRz.setImageResource(R.mipmap.ic_rzsb);
                imRight.setVisibility(View.VISIBLE);
            } else if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 4) {
                tvConfirm.setText("认证中");
                imRz.setImageResource(R.mipmap.ic_rzz);
                imRight.setVisibility(View.GONE);
            }


        }

    }

    /**
     * xUtils routes clicks from each listed id to this private method.
     */
    @Event({R.id.bt_login_out, R.id.lin_about, R.id.lin_car, R.id.lin_server, R.id.lin_set, R.id.lin_sign, R.id.rv_head})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rv_head://认证或详情
                // Opens certification with isGister false when there is no user or the status is 1
                // or 3. For status 2 or 4 the tap does nothing.
                if (MyApp.getInstance().getCurrentUser() == null || MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 1 || MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isGister", false);
                    startActivity(ConfirmPerActivity.class, bundle);
                }

                break;
            case R.id.lin_car://车辆详情
                // Car details open only for status 2; every other status gets the "certify first"
                // toast.
                if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 2) {
                    startActivity(MyCarActivity.class);
                } else {
                    showToast("请先认证！");
                }

                break;
            case R.id.lin_sign://个人签到
                startActivity(SignActivity.class);
                break;
            case R.id.lin_set://系统设置
                startActivity(SettingActivity.class);
                break;
            case R.id.lin_about://关于我们
                // WebActivity reads the page title and address from the "title" and "url" keys.
                Bundle bundle = new Bundle();
                bundle.putString("title", "关于我们");
                bundle.putString("url", "http://www.company.example:82/about.html");
                startActivity(WebActivity.class, bundle);
                break;
            case R.id.lin_server://联系客服
                // The call runs only after the dialog's ok; cancel does nothing.
                DialogUtils.showCommomDialog(mContext, "是否拨打客服电话", new COCallBack() {
                    @Override
                    public void ok() {
                        RxPermissions rxPermissions = new RxPermissions(getActivity());
                        rxPermissions.request(Manifest.permission.CALL_PHONE).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // If the permission is denied nothing happens. ACTION_CALL dials
                                // at once instead of opening the dialer, which is why CALL_PHONE
                                // is requested first.
                                if (aBoolean) {
                                    //用intent启动拨打电话
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.kefuPhone)));
                                    startActivity(intent);
                                }
                            }
                        });

                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;
            case R.id.bt_login_out://退出登录
                // Logout only posts FINISHALL; this method clears no user data itself.
                EventBus.getDefault().post(EventBusEnum.FINISHALL);
                break;
        }
    }

    /**
     * 获取用户认证状态
     */
    private void getStatus() {
        // The request is sent with an empty parameter map.
        Map<String, String> param = new HashMap<>();
        HttpUtil.getInstance().post(mContext, URL_M.getStatus, param, true, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                StatusBean bean = new Gson().fromJson(result, StatusBean.class);
                // Only code 200 applies a status. Other codes and failures leave the status shown
                // before.
                if (bean.getCode() == 200) {
                    // The status is written into the shared current user, so DoneFragment's checks
                    // pick it up on its next visibility change.
                    MyApp.getInstance().getCurrentUser().getBizAppDriver().setStatus(bean.getData());
                    initUserData();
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
     * Delivered on the main thread, so initUserData may update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uuData(EventBusEnum messageEvent) {
        if (messageEvent == EventBusEnum.UDPATA) {

            initUserData();
        }
    }
}
