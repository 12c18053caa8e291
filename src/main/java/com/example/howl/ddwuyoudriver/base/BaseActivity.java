/*
 * Base for the app's screens. onCreate sets the window features, registers the activity with
 * EventBus and ActivityManager, and applies the status bar and orientation. It then injects views
 * through xUtils and calls the subclass's initData and then initView, so both hooks run after
 * injection. It also provides helpers: keyboard hiding when a touch lands outside the focused
 * EditText, activity launching by class, and a loading dialog. Its runtime-permission helper keeps
 * the callback and settles it in onRequestPermissionsResult under request code 555.
 */
package com.example.howl.ddwuyoudriver.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.example.howl.ddwuyoudriver.config.EventBusEnum;
import com.example.howl.ddwuyoudriver.listener.PermissionsResultListener;
import com.example.howl.ddwuyoudriver.utils.ActivityManager;
import com.example.howl.ddwuyoudriver.utils.ToastUtil;
import com.example.howl.ddwuyoudriver.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    public Context mContext;
    public BaseActivity oContext;
    /**
     * These three flags are read only in onCreate. Their setters have an effect only if called
     * before this class's onCreate runs.
     */
    private boolean mAllowFullScreen = false;
    private boolean isSetStatusBar = true;
    private boolean isAllowScreenRoate = true;
    private List<Activity> mList;
    private PermissionsResultListener mListener;
    private int mRequestCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, which is why this
        // comes ahead of the injection step.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 默认隐藏软键盘
        //监听事件
        EventBus.getDefault().register(this);
        mContext = this;
        oContext = this;
        ActivityManager.getInstance().add(oContext);
        if (mAllowFullScreen) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        if (isSetStatusBar) {
            steepStatusBar();
        }

        // The true default gives portrait, while setScreenRoate(false) gives landscape.
        if (!isAllowScreenRoate) {
            // 横屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // 竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //注入
        x.view().inject(this);
        //防止重复点击
        fastClick();
        // The list belongs to this instance, and only addActivity fills it, so it holds at most
        // this activity.
        mList = new ArrayList<>();
        addActivity();
        // initData runs before initView, so views that depend on data fields can read them already
        // set.
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * @desc eventbus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusData(EventBusEnum messageEvent) {

    }

    public abstract void initData();

    public abstract void initView();

    /**
     * @param msg
     * @desc 自定义提示
     */
    public void showToast(String msg) {
        ToastUtil.show(mContext, msg);
    }

    /**
     * @desc 隐藏键盘
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The keyboard check runs only on ACTION_DOWN, followed by normal dispatch. Other actions
        // go to the window first and fall back to onTouchEvent when nothing handles them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in the window. The comparisons are strict, so with left 100 and width 200, a touch at x 100
     * or x 300 counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * @desc 显示键盘
     */
    public void showInputMethod() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(getCurrentFocus(), 0);
        }
    }

    private boolean fastClick() {
        long last = 0;
        if (System.currentTimeMillis() - last <= 1000) {
            return false;
        }
        last = System.currentTimeMillis();
        return true;
    }

    public void startActivity(Class<?> clz) {
        startActivity(clz, null);
    }

    /**
     * With a null bundle, the intent is sent without extras.
     */
    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void setAllowFullScreen(boolean allowFullScreen) {
        this.mAllowFullScreen = allowFullScreen;
    }

    /**
     * 使状态栏透明
     */
    private void steepStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    public void setSteepStatusBar(boolean isSetStatusBar) {
        this.isSetStatusBar = isSetStatusBar;
    }

    public void setScreenRoate(boolean isAllowScreenRoate) {
        this.isAllowScreenRoate = isAllowScreenRoate;
    }

    public void addActivity() {
        // The contains check stops a second call from adding a duplicate entry.
        if (!mList.contains(oContext)) {
            mList.add(oContext);
        }

    }

    /**
     * The activity is finished only if it is in the list, but ActivityManager's removeCurrent is
     * called either way.
     */
    public void removeActivity() {
        if (mList.contains(oContext)) {
            mList.remove(oContext);
            oContext.finish();
        }
        ActivityManager.getInstance().removeCurrent();
    }

    public void removeALLActivity() {
        for (Activity activity : mList) {

            activity.finish();
        }
    }

    public void showLoadingDialog(String message) {
        LoadingDialog.showLoadingDialog(mContext,message);
    }

    public void dismissLoadingDialog(){
        LoadingDialog.dismiss();
    }

    /**
     * Below Android M, permissions are granted at install, so the callback runs at once. Otherwise
     * only the permissions not yet granted are requested. With CAMERA already granted and
     * CALL_PHONE not, only CALL_PHONE is asked for. When none are missing, the callback runs
     * immediately.
     */
    public void perssionCheckAndDo(MyCallBack callback, String... perssions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> perssionNeedLists = new ArrayList<>();
            for (String perssion : perssions) {
                if (!isPerssion(perssion)) {
                    perssionNeedLists.add(perssion);
                }
            }
            if (perssionNeedLists.size() == 0) {
                callback.callback();
            } else {
                String[] strs = new String[perssionNeedLists.size()];
                for (int i = 0; i < perssionNeedLists.size(); i++) {
                    strs[i] = perssionNeedLists.get(i);
                }
                getPerssion(strs, 555, callback);
            }
        } else {
            callback.callback();
        }

    }

    public interface MyCallBack {
        void callback();

        void cancel();
    }

    /**
     * Only one pending callback is held. A second request made before the first result arrives
     * replaces it.
     */
    MyCallBack persionCallbacks;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 555:
                MyCallBack callback = persionCallbacks;
                // callback runs only when every result is granted. Any denial calls cancel and
                // shows a toast asking the user to enable the permission in settings.
                if (isAll0(grantResults)) {

                    if (callback != null) {
                        callback.callback();
                    }
                } else {
                    if (callback != null) {
                        callback.cancel();
                    }
                    ToastUtil.show(this, "缺少相应的权限,请到设置-权限管理中开启相应的权限！");
                }
                break;
        }
    }

    private boolean isPerssion(String persion) {
        return ContextCompat.checkSelfPermission(this, persion) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getPerssion(String[] persion, int requestCode, MyCallBack callback) {
        // requestPermissions returns at once, and the result comes later in
        // onRequestPermissionsResult. Storing the callback right after is therefore enough.
        requestPermissions(persion, requestCode);
        persionCallbacks = callback;
    }

    /**
     * An empty array returns true.
     */
    private boolean isAll0(int[] result) {
        // Stops at the first result that is not granted.
        for (int r : result) {
            if (r != PackageManager.PERMISSION_GRANTED) {

                return false;
            }
        }
        return true;
    }
}
