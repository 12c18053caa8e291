/*
 * Settings screen that shows the app version and the current cache size, and clears the cache on
 * tap. If reading the cache size throws, the label keeps its previous text. A clear request runs
 * on the main thread half a second after the loading dialog appears, then refreshes the size label
 * and dismisses the dialog.
 */
package com.example.howl.ddwuyoudriver.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.base.BaseActivity;
import com.example.howl.ddwuyoudriver.utils.AppUtils;
import com.example.howl.ddwuyoudriver.utils.ClearCacheUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.tv_clear)
    TextView tvClear;
    @ViewInject(R.id.rv_clear)
    TextView rvClear;
    @ViewInject(R.id.tv_version)
    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        tvVersion.setText("v" + AppUtils.getVerName(mContext));
        try {
            tvClear.setText(ClearCacheUtil.getTotalCacheSize(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        title.setText("设置");
    }

    @Event(R.id.rv_clear)
    private void clear(View view) {
        showLoadingDialog("清除……");
        // The 500 ms delay lets the loading dialog show before the clearing work, which runs on
        // the main thread inside this Runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ClearCacheUtil.clearAllCache(mContext);
                try {
                    tvClear.setText(ClearCacheUtil.getTotalCacheSize(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoadingDialog();
            }
        }, 500);

    }
}
