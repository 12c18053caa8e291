/*
 * Visibility reaches visibleChanged from two sources: view creation while the hint is already
 * true, and later setUserVisibleHint calls. visibleChanged fires onFragmentFirstVisible once per
 * instance and onFragmentVisibleChange on every change. Subclasses only override those two hooks
 * plus initData and initView.
 */
package com.example.howl.ddwuyoudriver.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.howl.ddwuyoudriver.config.EventBusEnum;
import com.example.howl.ddwuyoudriver.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

/**
 * Fragment counterpart of BaseActivity: xUtils injection, EventBus, then initData and initView.
 * In a ViewPager the user-visible hint drives onFragmentFirstVisible and onFragmentVisibleChange.
 */
public abstract class BaseFragment extends Fragment {
    public Context mContext;
    /**
     * Non-null only between onViewCreated and onDestroyView; it serves as the "view exists" test
     * for hint changes.
     */
    private View rootView;
    /**
     * Never reset, so a fragment whose view is destroyed and rebuilt gets no second first-visible
     * call.
     */
    private boolean isFirstVisible = true;
    private boolean isFragmentVisible;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so events stop once the view is gone.
        EventBus.getDefault().register(this);
        initData();
        initView();
        // Assigned after initData and initView, so hints arriving during setup are ignored; the
        // check below then reports the current hint once.
        rootView = view;
        if (getUserVisibleHint()) {
            visibleChanged(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        rootView = null;
        // Cleared with the view, so that after a rebuild a hint of true again counts as a change.
        isFragmentVisible = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints arriving before the view exists, or repeating the current state, are dropped.
        if (rootView != null && isVisibleToUser != isFragmentVisible) {
            visibleChanged(isVisibleToUser);
        }
    }

    private void visibleChanged(boolean isVisible) {
        isFragmentVisible = isVisible;
        if (isVisible && isFirstVisible) {
            isFirstVisible = false;
            onFragmentFirstVisible();
        }
        onFragmentVisibleChange(isVisible);
    }

    /**
     * 第一次对用户可见
     */
    protected void onFragmentFirstVisible() {
    }

    /**
     * 对用户可见或不可见
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBusData(EventBusEnum messageEvent) {

    }

    public abstract void initData();

    public abstract void initView();

    public void showToast(String msg) {
        ToastUtil.show(mContext, msg);
    }

    public void startActivity(Class<?> clz) {
        startActivity(clz, null);
    }

    public void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(mContext, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
