/*
 * Runs the driver's main screen, with an order tab, a personal tab and a scan button. initData
 * builds the two fragments and starts a version check. initView attaches both fragments to one
 * container and registers the user's mobile number as the JPush alias. That registration goes
 * through mHandler and mAliasCallback, which retry every 60 seconds while the result is 6002. A
 * scanned QR code returns through onActivityResult, is posted to the server as a pickup, and on
 * success an EventBus Refresh event is broadcast.
 */
package com.example.howl.ddwuyoudriver.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.howl.ddwuyoudriver.MyApp;
import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.base.BaseActivity;
import com.example.howl.ddwuyoudriver.base.BaseBean;
import com.example.howl.ddwuyoudriver.base.BaseFragment;
import com.example.howl.ddwuyoudriver.bean.VersionBean;
import com.example.howl.ddwuyoudriver.config.Config;
import com.example.howl.ddwuyoudriver.config.EventBusEnum;
import com.example.howl.ddwuyoudriver.fragment.OrderFragment;
import com.example.howl.ddwuyoudriver.fragment.PersonalFragment;
import com.example.howl.ddwuyoudriver.network.GsonUtils;
import com.example.howl.ddwuyoudriver.network.HttpUtil;
import com.example.howl.ddwuyoudriver.network.URL_M;
import com.example.howl.ddwuyoudriver.utils.AppUtils;
import com.example.howl.ddwuyoudriver.utils.CommonUtil;
import com.example.howl.ddwuyoudriver.utils.UpdateManger;
import com.example.howl.ddwuyoudriver.zxing.activity.CaptureActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_home)
public class HomeActivity extends BaseActivity {
    @ViewInject(R.id.lin_order)
    LinearLayout linOrder;
    @ViewInject(R.id.lin_personal)
    LinearLayout linPersonal;
    @ViewInject(R.id.lin_scan)
    LinearLayout linScan;
    @ViewInject(R.id.im_order)
    ImageView imOrder;
    @ViewInject(R.id.tv_order)
    TextView tvOrder;
    @ViewInject(R.id.im_personal)
    ImageView imPersonal;
    @ViewInject(R.id.tv_personal)
    TextView tvPersonal;
    //两次退出时间差
    private long LASTTIME = 0L;
    /**
     * Passed to startActivityForResult, though onActivityResult matches only on the result code.
     */
    private int REQUEST_CODE = 1;

    @ViewInject(R.id.fl_home)
    FrameLayout flHome;
    private List<BaseFragment> mFragmentList;
    BaseFragment mOrderFragment;
    BaseFragment mPersonalFragment;
    private int mPosition;
    /**
     * True while the order tab is showing. Each tab click tests it, so clicking the tab that is
     * already showing does nothing.
     */
    private boolean clieck = true;
    private static final int MSG_SET_ALIAS = 1001;
    private String TAG = "HomeActivity";
    /**
     * This Handler is built with no Looper argument, so it binds to the thread that constructs the
     * activity. Both the first alias request and every timed retry pass through it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "设置激光推送的别名-mHandler" + 1);
                    // The alias comes from msg.obj and tags are passed as null, so the outcome for
                    // this alias is reported to mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
            }
        }
    };
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success" + "极光推送别名设置成功";
                    Log.i(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s." + "极光推送别名设置失败，60秒后重试";
                    Log.i(TAG, logs);
                    // On a 6002 timeout the same alias is queued again after 60,000 ms. Repeated
                    // timeouts therefore keep retrying once a minute until another code comes
                    // back.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);

                    break;
                // Any code other than 0 or 6002 is only logged and is not retried.
                default:
                    logs = "极光推送设置失败，" + "Failed with errorCode = " + code;//失败
                    Log.e(TAG, logs);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks for coarse and fine location at startup. Both callbacks are empty, so nothing here
        // depends on whether the permission is granted.
        perssionCheckAndDo(new MyCallBack() {
            @Override
            public void callback() {

            }

            @Override
            public void cancel() {

            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

    }

    @Override
    public void initData() {
        // The list order fixes the indices used by switchFragment: 0 is the order fragment and 1
        // is the personal fragment. These fields must exist before initView runs.
        mFragmentList = new ArrayList<>();
        mOrderFragment = new OrderFragment();
        mPersonalFragment = new PersonalFragment();
        mFragmentList.add(mOrderFragment);
        mFragmentList.add(mPersonalFragment);
        getAppVersion();

    }

    @Override
    public void initView() {
        //动态添加页面
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_home, mOrderFragment)
                .add(R.id.fl_home, mPersonalFragment)
                .hide(mOrderFragment)
                .hide(mPersonalFragment)
                .show(mOrderFragment).commit();

        // Needs a logged-in user with driver data; the mobile number becomes the push alias.
        setAlias(MyApp.getInstance().getCurrentUser().getBizAppDriver().getMobile());
    }

    @Event({R.id.lin_order, R.id.lin_personal, R.id.lin_scan,})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_order:
                if (!clieck) {
                    clieck = true;
                    switchFragment(0);
                    tvOrder.setTextColor(getResources().getColor(R.color.main_blue));
                    imOrder.setImageResource(R.mipmap.ic_order_t);
                    tvPersonal.setTextColor(getResources().getColor(R.color.main_gray));
                    imPersonal.setImageResource(R.mipmap.ic_person_f);
                }

                break;
            case R.id.lin_personal:
                if (clieck) {
                    clieck = false;
                    switchFragment(1);
                    tvPersonal.setTextColor(getResources().getColor(R.color.main_blue));
                    imPersonal.setImageResource(R.mipmap.ic_person_t);
                    tvOrder.setTextColor(getResources().getColor(R.color.main_gray));
                    imOrder.setImageResource(R.mipmap.ic_order_f);
                }
                break;
            case R.id.lin_scan:
                // Scanning requires a driver status of exactly 2 and a non-empty signature, then
                // the camera permission. CaptureActivity is started only if CommonUtil also
                // reports the camera as usable.
                if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() != 2) {
                    showToast("请先认证！");
                    return;
                }
                if (TextUtils.isEmpty(MyApp.getInstance().getCurrentUser().getBizAppDriver().getUserSign())) {
                    showToast("请先设置签名！");
                    return;
                }

                perssionCheckAndDo(new MyCallBack() {
                    @Override
                    public void callback() {
                        if (CommonUtil.isCameraCanUse()) {
                            Intent intent = new Intent(mContext, CaptureActivity.class);
                            startActivityForResult(intent, REQUEST_CODE);
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                }, Manifest.permission.CAMERA);

                break;
        }
    }


    public void switchFragment(int postion) {
        mPosition = postion;
        // Finds the other tab's index. With two fragments, position 1 gives (1+1)%2 = 0 and
        // position 0 gives 1, so this only works for exactly two entries.
        int next = (mPosition + 1) % 2;
        getSupportFragmentManager().beginTransaction().show(mFragmentList.get(postion)).hide(mFragmentList.get(next)).commit();
        // Showing a fragment through a transaction does not run its onResume, so it is called
        // directly to let the newly shown tab refresh.
        mFragmentList.get(postion).onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the QR result code is handled. With that code, data and its extras are read without
        // null checks.
        if (resultCode == Config.RESULT_CODE_QR_SCAN) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString(Config.INTENT_EXTRA_KEY_QR_SCAN);
            orderBelongDriver(scanResult);
        }
    }

    @Override
    public void onBackPressed() {

        // Back press timing, for example: a first press at 5000 ms shows the toast and stores
        // 5000. A press at 5600 ms is 600 ms later, under 1000, so all activities close. A press
        // at 6200 ms is 1200 ms later, so the toast shows again and 6200 becomes the new time.
        if (LASTTIME <= 0) {
            showToast(getString(R.string.exit_app));
            LASTTIME = System.currentTimeMillis();
        } else {
            long nowtime = System.currentTimeMillis();
            if (nowtime - LASTTIME < 1000) {
                removeALLActivity();
            } else {
                showToast(getString(R.string.exit_app));
                LASTTIME = System.currentTimeMillis();
            }
        }


    }

    @Subscribe
    public void onEventMainThread(EventBusEnum eventBusEnum) {
        // FINISHALL clears the stored user and opens LoginActivity before closing every activity,
        // so login is left as the screen the user sees.
        if (eventBusEnum == EventBusEnum.FINISHALL) {
            MyApp.getInstance().setUser(null);
            startActivity(LoginActivity.class);
            removeALLActivity();
        }
    }

    private void orderBelongDriver(String qrString) {
        Map<String, String> param = new HashMap<>();
        // Sends the driver's mobile number, the raw scanned text and the truck plate. This needs
        // both driver and truck data on the current user.
        param.put("driverTel", MyApp.getInstance().getCurrentUser().getBizAppDriver().getMobile());
        param.put("qrString", qrString);
        param.put("truckPlate", MyApp.getInstance().getCurrentUser().getBizAppTruck().getTruckPlate());
        HttpUtil.getInstance().post(mContext, URL_M.orderBelongDriver, param, true, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean baseBean = new Gson().fromJson(result, BaseBean.class);
                if (baseBean.getCode() == 200) {
                    showToast("提货成功");
                    // Other screens subscribed to EventBus receive Refresh after a successful
                    // pickup. Network failures are ignored.
                    EventBus.getDefault().post(EventBusEnum.Refresh);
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


    private void setAlias(String phoneNum) {//设置别名
        // Only queues the first attempt; the JPush call itself happens in mHandler.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, phoneNum));
        Log.d(TAG, "设置Jpush推送的别名alias=" + phoneNum);
    }

    //判断版本是否更新
    private void getAppVersion() {
        Map<String, String> param = new HashMap<>();
        param.put("appType", "APP_DRIVER");
        HttpUtil.getInstance().post(mContext, URL_M.getAppVersion, param, true, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                final BaseBean<VersionBean> bean = GsonUtils.fromJson(result, VersionBean.class);
                if (bean.getCode() == 200) {
                    // A 200 response leads to a request for storage permission, and only after
                    // that is the server's version code compared with the installed one. For
                    // example, server 12 against installed 11 prompts an update, while 11 against
                    // 11 does nothing. isMustUpdate chooses between showUpdataDialog and
                    // checkUpdateInfo.
                    perssionCheckAndDo(new MyCallBack() {
                        @Override
                        public void callback() {
                            if (bean.getData().getAppVersionCode() > AppUtils.getVerCode(mContext)) {
                                UpdateManger updateManger = new UpdateManger(mContext);
                                if (bean.getData().isMustUpdate()) {
                                    updateManger.showUpdataDialog(bean.getData().getAppLink(), bean.getData().getTitle(), bean.getData().getAppDesc());
                                } else {
                                    updateManger.checkUpdateInfo(bean.getData().getAppLink(), bean.getData().getTitle(), bean.getData().getAppDesc());
                                }
                            }

                        }

                        @Override
                        public void cancel() {

                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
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
