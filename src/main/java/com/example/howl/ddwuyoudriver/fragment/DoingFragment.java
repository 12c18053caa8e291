/*
 * Fragment listing the current driver's orders requested with status "1", with paging and refresh.
 * What it shows depends on the driver status read from MyApp: status 2 loads the list, while other
 * statuses hide the refresh view and, for 1, 3 or 4, set a background. getOrderList posts the
 * driver's mobile, the status and pageIndex. On success it either shows an empty-state view or
 * replaces or extends datas and notifies the adapter. Pull-to-refresh and load-more send new
 * requests directly, while the empty and offline views' button and two EventBus events call
 * autoRefresh.
 */
package com.example.howl.ddwuyoudriver.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.example.howl.ddwuyoudriver.MyApp;
import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.adapter.OrderAdapter;
import com.example.howl.ddwuyoudriver.base.BaseFragment;
import com.example.howl.ddwuyoudriver.bean.Orderbean;
import com.example.howl.ddwuyoudriver.config.EventBusEnum;
import com.example.howl.ddwuyoudriver.network.HttpUtil;
import com.example.howl.ddwuyoudriver.network.URL_M;
import com.example.howl.ddwuyoudriver.view.PullToRefreshAndPushToLoadView;
import com.example.howl.ddwuyoudriver.view.fssoft.statuslib.CustomStateOptions;
import com.example.howl.ddwuyoudriver.view.fssoft.statuslib.StatusLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * xUtils annotations supply the layout and inject the views below by ID.
 */
@ContentView(R.layout.fragment_doing)
public class DoingFragment extends BaseFragment {

    @ViewInject(R.id.refresh)
    PullToRefreshAndPushToLoadView refresh;
    @ViewInject(R.id.rv)
    RecyclerView rv;
    @ViewInject(R.id.status_layout)
    StatusLayout statusLayout;
    @ViewInject(R.id.main_view) LinearLayout main_view;
    /**
     * Rows handed to OrderAdapter; onSuccess changes this list in place and then calls
     * notifyDataSetChanged.
     */
    private List<Orderbean.DataListBean> datas = new ArrayList<>();
    private OrderAdapter orderAdapter;
    /**
     * 1-based page to request next; onRefresh resets it, onLoadMore increments it before the
     * request, and onSuccess steps it back when it passes objectotalPage.
     */
    private int pageIndex = 1;
    /**
     * Page count from the latest successful response; 0 before any.
     */
    private int objectotalPage;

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
        initRecyclerView();
    }

    @Override
    public void initView() {
        refresh.finishRefreshing();
        refresh.finishLoading();
        refresh.setOnRefreshAndLoadMoreListener(new PullToRefreshAndPushToLoadView.PullToRefreshAndPushToLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes onSuccess clear datas and fill it with the response instead of
                // appending.
                pageIndex = 1;
                getOrderList();
            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                getOrderList();

            }
        });

        // For example, status 4 sets bg_comfirming, hides refresh and sends no request; a status
        // other than 1 through 4 only hides refresh.
        if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 2) {
            getOrderList();
        } else {
            if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 1 ||
                    MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 3) {
                main_view.setBackgroundResource(R.mipmap.bg_no_comfirm);
            }
            if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 4) {
                main_view.setBackgroundResource(R.mipmap.bg_comfirming);
            }
            refresh.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Repeats the status check each time the fragment becomes visible, so with status 2 the
        // list is reloaded from page 1.
        if (isVisible) {
            if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 2) {
                pageIndex = 1;
                getOrderList();
            } else {
                if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 1 ||
                        MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 3) {
                    main_view.setBackgroundResource(R.mipmap.bg_no_comfirm);
                }
                if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 4) {
                    main_view.setBackgroundResource(R.mipmap.bg_comfirming);
                }
                // Within this fragment, only the non-empty success branch of getOrderList makes
                // refresh visible again.
                refresh.setVisibility(View.GONE);
            }
        }
    }

    private View initRecyclerView() {
        // Tells RecyclerView that item changes do not alter its own size, so it can skip
        // re-measuring.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        orderAdapter = new OrderAdapter(datas, 2, mContext, getActivity());
        rv.setAdapter(orderAdapter);
        return rv;
    }

    private void getOrderList() {
        Map<String, String> param = new HashMap<>();
        // Reads the current user from MyApp on every call, so a changed mobile number is picked up
        // on the next request.
        param.put("senderDriverMobile", MyApp.getInstance().getCurrentUser().getBizAppDriver().getMobile());
        param.put("status", "1");//运送中
        param.put("pageIndex", pageIndex + "");
        HttpUtil.getInstance().post(mContext, URL_M.orderList, param, true, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                // Malformed JSON makes fromJson throw JsonSyntaxException, which this callback
                // does not catch.
                Orderbean orderbean = new Gson().fromJson(result, Orderbean.class);
                if (orderbean.getCode() == 200) {
                    // Stored before the empty check, so it updates even when the page is empty.
                    objectotalPage = orderbean.getObjectotalPage();
                    // An empty first page shows the empty-state view. Its button runs listener.
                    if (orderbean.getDataList().size() == 0 && pageIndex == 1) {
                        statusLayout.showCustom(new CustomStateOptions()
                                .image(R.drawable.ic_no_list)
                                .message("您还没有相关的送货单，点击刷新")
                                .buttonClickListener(listener));
                    }else{
                        // An empty later page lands here too: with pageIndex 2 and objectotalPage
                        // 3 it appends nothing and just notifies.
                        refresh.setVisibility(View.VISIBLE);
                        statusLayout.showContent();
                        // Page 1 replaces the list. Later pages are appended only while pageIndex
                        // <= objectotalPage. For example, with objectotalPage 3, page 4 shows the
                        // toast, appends nothing and steps pageIndex back to 3.
                        if (pageIndex == 1) {
                            datas.clear();
                            datas.addAll(orderbean.getDataList());
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            if (objectotalPage >= pageIndex) {
                                datas.addAll(orderbean.getDataList());
                                orderAdapter.notifyDataSetChanged();
                            } else {
                                showToast("没有更多数据了~~~");
                                pageIndex--;
                            }
                        }
                    }
                } else {
                    // pageIndex keeps the value it was sent with, so a load-more answered this way
                    // is not stepped back.
                    showToast(orderbean.getMessage());
                }

            }

            @Override
            public void onFailed(Throwable ex) {
                // The offline view reuses listener as its retry action.
                statusLayout.showOffline(listener);
            }

            @Override
            public void onFinish() {
                // Stops both the refresh and load-more indicators whichever callback ran before.
                refresh.finishRefreshing();
                refresh.finishLoading();
            }
        });

    }

    /**
     * Instance field, so it is set during construction and is non-null when the status views
     * receive it.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refresh.autoRefresh();
        }
    };
    @Subscribe
    public void onEventMainThread(EventBusEnum eventBusEnum) {
        if (eventBusEnum.equals(EventBusEnum.SHDFCTZ)) {
            refresh.autoRefresh();
        }
        if (eventBusEnum.equals(EventBusEnum.SHDQSTZ)) {
            refresh.autoRefresh();
        }
    }
}
