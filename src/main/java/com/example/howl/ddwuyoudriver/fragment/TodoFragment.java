/*
 * Shows a paged list of orders for the current driver, or a status background in place of the list
 * when the driver's status is not 2. The load-or-background decision is made from the logged-in
 * user's status when the view is set up and again each time the fragment becomes visible.
 * Pull-to-refresh resets pageIndex to 1 and load-more raises it. getOrderList sends that page
 * number, then replaces or extends datas, the list given to OrderAdapter. Retry buttons on the
 * empty and offline states, and several EventBus events, all trigger an automatic refresh of the
 * same view.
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

@ContentView(R.layout.fragment_todo)
public class TodoFragment extends BaseFragment {
    /**
     * Rows shown by the adapter. Page 1 clears and refills it and later pages extend it, each time
     * followed by notifyDataSetChanged.
     */
    private List<Orderbean.DataListBean> datas = new ArrayList<>();
    private OrderAdapter orderAdapter;
    /**
     * 1-based page number sent with each request. Refresh sets it to 1, load-more raises it, and a
     * page past objectotalPage lowers it back.
     */
    private int pageIndex = 1;
    @ViewInject(R.id.status_layout)
    StatusLayout statusLayout;
    @ViewInject(R.id.rv)
    RecyclerView rv;
    @ViewInject(R.id.refresh)
    PullToRefreshAndPushToLoadView refresh;
    @ViewInject(R.id.main_view)
    LinearLayout main_view;
    /**
     * Total page count from the latest successful response, used to reject load-more past the end.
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
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isVisible) {
            if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 2) {
                pageIndex = 1;
                getOrderList();
            } else {
                // For other statuses the list is hidden; status 1 or 3 gets one background image
                // and 4 another, and any other value leaves the background as it was.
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
                pageIndex = 1;
                getOrderList();
            }

            @Override
            public void onLoadMore() {
                // No upper bound is checked here; the response handler compares pageIndex with
                // objectotalPage and steps it back when it is past the end.
                pageIndex++;
                getOrderList();
            }
        });

        if (MyApp.getInstance().getCurrentUser().getBizAppDriver().getStatus() == 2) {
            pageIndex = 1;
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

    /**
     * Must have run before any response is handled, because onSuccess calls notifyDataSetChanged
     * on orderAdapter.
     */
    private View initRecyclerView() {

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        orderAdapter = new OrderAdapter(datas, 1, mContext, getActivity());
        rv.setAdapter(orderAdapter);
        return rv;
    }

    private void getOrderList() {
        Map<String, String> param = new HashMap<>();
        param.put("senderDriverMobile", MyApp.getInstance().getCurrentUser().getBizAppDriver().getMobile());
        // The status filter is fixed, so for one driver only pageIndex differs between requests.
        param.put("status", "0");
        param.put("pageIndex", pageIndex + "");
        HttpUtil.getInstance().post(mContext, URL_M.orderList, param, true, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                Orderbean orderbean = new Gson().fromJson(result, Orderbean.class);
                // Any other code only shows the server's message; datas, objectotalPage and the
                // state views are left as they were, and pageIndex keeps its current value.
                if (orderbean.getCode() == 200) {
                    objectotalPage = orderbean.getObjectotalPage();
                    // An empty first page shows the empty-state view, and leaves datas unchanged.
                    if (orderbean.getDataList().size() == 0 && pageIndex == 1) {
                        statusLayout.showCustom(new CustomStateOptions()
                                .image(R.drawable.ic_no_list)
                                .message("您还没有相关的送货单，点击刷新")
                                .buttonClickListener(listener));
                    } else {
                        // An empty page after the first also lands here and appends nothing when
                        // within the total; the list is made visible in case a status check had
                        // hidden it.
                        refresh.setVisibility(View.VISIBLE);
                        statusLayout.showContent();
                        if (pageIndex == 1) {
                            datas.clear();
                            datas.addAll(orderbean.getDataList());
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            // Only pages within the reported total are appended. For example, with
                            // objectotalPage 3 and pageIndex 4 nothing is added, the toast is
                            // shown and pageIndex goes back to 3.
                            if (objectotalPage >= pageIndex) {
                                datas.addAll(orderbean.getDataList());
                                orderAdapter.notifyDataSetChanged();
                            } else {
                                showToast("没有更多数据了~~~");
                                pageIndex--;
                            }
                        }
                    }

                } else showToast(orderbean.getMessage());
            }

            @Override
            public void onFailed(Throwable ex) {
                // A network failure swaps in the offline state, whose retry button uses listener;
                // pageIndex is not rolled back.
                statusLayout.showOffline(listener);
            }

            @Override
            public void onFinish() {
                // Ends both indicators, whichever of refresh or load-more started this request.
                refresh.finishRefreshing();
                refresh.finishLoading();
            }
        });
    }

    /**
     * Shared retry action for the empty-state and offline views; it asks the refresh view to start
     * its own refresh.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refresh.autoRefresh();
        }
    };

    //收到刷新或推送通知事件时自动刷新列表
    @Subscribe
    public void onEventMainThread(EventBusEnum eventBusEnum) {
        // Five event values each start the same refresh; any other value is ignored.
        if (eventBusEnum == EventBusEnum.Refresh) {
            refresh.autoRefresh();
        }
        if (eventBusEnum == EventBusEnum.ZDCGTZ) {
            refresh.autoRefresh();
        }
        if (eventBusEnum == EventBusEnum.SHDFCTZ) {
            refresh.autoRefresh();
        }
        if (eventBusEnum == EventBusEnum.CLBDTZ) {
            refresh.autoRefresh();
        }
        if (eventBusEnum == EventBusEnum.CLJBTZ) {
            refresh.autoRefresh();
        }
    }
}
