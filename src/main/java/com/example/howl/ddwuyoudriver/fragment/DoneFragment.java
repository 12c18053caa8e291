/*
 * Shows the driver's delivered orders (queried with status "2") in a paged RecyclerView with
 * pull-to-refresh and push-to-load, or hides the list and shows a background image when the
 * driver's status is not 2. initRecyclerView binds an OrderAdapter to the shared datas list.
 * initView wires the refresh listener and does the first load, and onFragmentVisibleChange repeats
 * the status check and reloads page 1 each time the page becomes visible. getOrderList posts the
 * driver's mobile and pageIndex, then replaces datas for page 1, appends for later pages, or steps
 * pageIndex back once the reported page count is passed. The empty and offline states, and the
 * SHDQSTZ event, all restart loading through refresh.autoRefresh.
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
 * 送达确认界面
 *
 */
@ContentView(R.layout.fragment_done)
public class DoneFragment extends BaseFragment {
    @ViewInject(R.id.main_view)
    LinearLayout main_view;
    @ViewInject(R.id.status_layout)
    StatusLayout statusLayout;
    @ViewInject(R.id.refresh)
    PullToRefreshAndPushToLoadView refresh;

    /**
     * Passed to OrderAdapter when it is built and afterwards only changed in place with clear and
     * addAll, never reassigned, so the adapter and this fragment share one list.
     */
    private List<Orderbean.DataListBean> datas = new ArrayList<>();
    @ViewInject(R.id.rv)
    RecyclerView rv;
    private OrderAdapter orderAdapter;

    /**
     * 1-based page number: reset to 1 on refresh and on each visible reload, raised on load-more,
     * and lowered again when the server reports fewer pages.
     */
    private int pageIndex = 1;

    /**
     * Page count from the latest successful response, compared with pageIndex to decide whether a
     * later page is appended.
     */
    private int objectotalPage;


    public DoneFragment() {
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
        initRecyclerView();
    }

    @Override
    public void initView() {
        // Both indicators are stopped before the listener is attached, so the view starts idle.
        refresh.finishRefreshing();
        refresh.finishLoading();
        refresh.setOnRefreshAndLoadMoreListener(new PullToRefreshAndPushToLoadView.PullToRefreshAndPushToLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Starting again from page 1 makes the response replace datas instead of being
                // appended to it.
                pageIndex = 1;
                getOrderList();
            }

            @Override
            public void onLoadMore() {
                // Requests the next page; if this passes the server's page count, the success
                // handler steps pageIndex back.
                pageIndex++;
                getOrderList();
            }
        });
        // Only status 2 loads the list. Status 1 or 3 and status 4 each set their own background
        // with the list hidden, and any other value hides the list and leaves the background as it
        // is.
        if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 2) {
            getOrderList();

        } else {
            refresh.setVisibility(View.GONE);
            if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 1 || MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 3) {
                main_view.setBackgroundResource(R.mipmap.bg_no_comfirm);
            }
            if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 4) {
                main_view.setBackgroundResource(R.mipmap.bg_comfirming);
            }
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // This runs on every visibility change, so a status updated elsewhere takes effect on the
        // next visit. The list is reloaded from page 1.
        if (isVisible) {
            if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 2) {
                pageIndex = 1;
                getOrderList();

            } else {
                // Once hidden here, the refresh view becomes visible again only after a
                // successful, non-empty load.
                refresh.setVisibility(View.GONE);
                if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 1 || MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 3) {
                    main_view.setBackgroundResource(R.mipmap.bg_no_comfirm);
                }
                if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 4) {
                    main_view.setBackgroundResource(R.mipmap.bg_comfirming);
                }
            }
        }
    }

    //初始化recycleview
    private View initRecyclerView() {
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is given datas itself, so rows change only through later edits to datas
        // followed by notifyDataSetChanged.
        orderAdapter = new OrderAdapter(datas, 3, mContext, getActivity());

        rv.setAdapter(orderAdapter);

        // The returned view is ignored by initData.
        return rv;
    }

    /**
     * 获取已送达订单列表
     */
    private void getOrderList() {
        Map<String, String> param = new HashMap<>();
        // The driver is identified by the mobile number of the current user. The status filter is
        // always "2" and the page is sent as a string.
        param.put("senderDriverMobile", MyApp.getInstance().getCurrentUser().getBizAppDriver().getMobile());
        param.put("status", "2");
        param.put("pageIndex", pageIndex + "");
        HttpUtil.getInstance().post(mContext, URL_M.orderList, param, true, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                Orderbean orderbean = new Gson().fromJson(result, Orderbean.class);
                if (orderbean.getCode() == 200) {
                    // Stored before the range check below, so that check uses this response's
                    // total.
                    objectotalPage = orderbean.getObjectotalPage();
                    // An empty first page shows the empty state. The existing datas are left
                    // untouched.
                    if (orderbean.getDataList().size() == 0 && pageIndex == 1) {
                        statusLayout.showCustom(new CustomStateOptions()
                                .image(R.drawable.ic_no_list)
                                .message("您还没有相关的送货单，点击刷新")
                                .buttonClickListener(
                                        listener)
                        );

                    } else {
                        refresh.setVisibility(View.VISIBLE);
                        // Switches the status layout back from any empty or offline state shown
                        // earlier.
                        statusLayout.showContent();
                        // With objectotalPage 3, page 2 or 3 is appended. Page 4 only shows the
                        // no-more-data toast, leaves datas unchanged and steps pageIndex back.
                        if (pageIndex == 1) {
                            // Clearing first makes a refresh replace the rows rather than
                            // duplicate them.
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
                    // A non-200 code only shows the server's message; datas and pageIndex stay as
                    // they were.
                    showToast(orderbean.getMessage());
                }

            }

            @Override
            public void onFailed(Throwable ex) {
                // The offline state gets the same retry listener as the empty state.
                statusLayout.showOffline(listener);
            }

            @Override
            public void onFinish() {
                // Both indicators are stopped in onFinish rather than in onSuccess or onFailed, so
                // they are stopped whichever branch ran.
                refresh.finishRefreshing();
                refresh.finishLoading();
            }
        });

    }

    /**
     * Shared by the empty-state button and the offline state. It restarts loading through the
     * refresh view.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refresh.autoRefresh();
        }
    };

    @Subscribe
    public void onEventMainThread(EventBusEnum eventBusEnum) {
        // Other EventBusEnum values are ignored.
        if (eventBusEnum == EventBusEnum.SHDQSTZ) {
            refresh.autoRefresh();
        }
    }
}
