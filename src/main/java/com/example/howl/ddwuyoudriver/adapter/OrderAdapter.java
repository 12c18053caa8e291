/*
 * Lists delivery orders in a RecyclerView, and the screen's type sets what each row shows: 1 hides
 * both the QR pickup button and the receive time, 2 shows the QR button, and 3 shows the receive
 * time. Each bind copies type onto the bean, then fills in the order number, the pickup time, and
 * the goods names and weights from the bean's Materiel list. The phone icon asks for CALL_PHONE
 * through RxPermissions on the held Activity, then calls the sender or the receiver. The QR button
 * posts to the server and shows the returned QR string. A tap on the row opens OrderDetailActivity
 * with the bean.
 */
package com.example.howl.ddwuyoudriver.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.MyApp;
import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.activity.OrderDetailActivity;
import com.example.howl.ddwuyoudriver.base.BaseBean;
import com.example.howl.ddwuyoudriver.bean.Materiel;
import com.example.howl.ddwuyoudriver.bean.Orderbean;
import com.example.howl.ddwuyoudriver.bean.QrBean;
import com.example.howl.ddwuyoudriver.callback.PhoneCallBack;
import com.example.howl.ddwuyoudriver.network.GsonUtils;
import com.example.howl.ddwuyoudriver.network.HttpUtil;
import com.example.howl.ddwuyoudriver.network.URL_M;
import com.example.howl.ddwuyoudriver.utils.StringUtils;
import com.example.howl.ddwuyoudriver.utils.ToastUtil;
import com.example.howl.ddwuyoudriver.view.DialogUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {

    private List<Orderbean.DataListBean> datas;
    /**
     * Set once in the constructor and shared by every row. Only 1, 2 and 3 change the visibility
     * of the pickup button and the receive time.
     */
    private int type;
    private Context mContext;
    private Activity activity;

    public OrderAdapter(List<Orderbean.DataListBean> datas, int type, Context mContext, Activity activity) {
        this.datas = datas;
        this.type = type;
        this.mContext = mContext;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Orderbean.DataListBean bean = datas.get(position);
        // The type is stored on the bean so that the serialized bean sent to OrderDetailActivity
        // carries the list type.
        bean.setType(type);
        // Every branch sets both views explicitly, because a recycled holder keeps the visibility
        // it had for the earlier order.
        if (type == 1) {
            holder.tvDelivery.setVisibility(View.GONE);
            holder.tvDownTime.setVisibility(View.GONE);
        } else if (type == 2) {
            holder.tvDelivery.setVisibility(View.VISIBLE);
            holder.tvDownTime.setVisibility(View.GONE);
        } else if (type == 3) {
            holder.tvDelivery.setVisibility(View.GONE);
            holder.tvDownTime.setVisibility(View.VISIBLE);
            holder.tvDownTime.setText("收货时间："+bean.getReceiverCompleteTime());
        }
        holder.tvOrderNum.setText("订单号：" + bean.getDeliverSno());
        // The label is reset first so that a recycled row shows no stale time when both fields are
        // empty. Later assignments win. For type 1 with a wishSenderDate of 10:00 and a
        // senderQrTime of 11:30, the row shows 11:30.
        holder.tvTakeTime.setText("提货时间：");
        if (type == 1) {
            if (!TextUtils.isEmpty(bean.getWishSenderDate())) {
                holder.tvTakeTime.setText("提货时间：" + bean.getWishSenderDate());
            }
            if (!TextUtils.isEmpty(bean.getSenderQrTime())) {
                holder.tvTakeTime.setText("提货时间：" + bean.getSenderQrTime());
            }
        } else {
            if (!TextUtils.isEmpty(bean.getSenderDate())) {
                holder.tvTakeTime.setText("提货时间：" + bean.getSenderDate());
            }
            if (!TextUtils.isEmpty(bean.getSenderQrTime())) {
                holder.tvTakeTime.setText("提货时间：" + bean.getSenderQrTime());
            }
        }
        //获取货物名称
        holder.tvName.setText("货物名称：");
        // This label is reset for the same reason. Without materiels, the row shows only the bare
        // labels.
        holder.tvInfo.setText("体积/重量：");
        // Names and weights are built in Materiel order, so the i-th name lines up with the i-th
        // weight in the joined strings.
        if (bean.getMaterielList() != null && bean.getMaterielList().size() > 0) {
            List<String> list = new ArrayList<>();
            for (Materiel materiel : bean.getMaterielList()) {
                list.add(materiel.getName());
            }
            holder.tvName.setText("货物名称：" + StringUtils.listToString(list));
            //获取体积重量
            list.clear();
            for (Materiel materiel : bean.getMaterielList()) {
                String unitName;
                // An empty or missing unit becomes an empty suffix, so "null" is never appended.
                if (TextUtils.isEmpty(materiel.getUnitName())) {
                    unitName = "";
                } else {
                    unitName = materiel.getUnitName();
                }
                // Received orders (type 3) show the received weight, and the other types show the
                // sent weight. A null weight prints as zero, so a null weight with unit "kg" gives
                // "0kg".
                if (type == 3) {
                    if (materiel.getReceiveWeight() == null) {
                        list.add("0" + unitName);
                    } else {
                        list.add(materiel.getReceiveWeight() + unitName);
                    }
                } else {
                    if (materiel.getSendWeight() == null) {
                        list.add("0" + unitName);
                    } else {
                        list.add(materiel.getSendWeight() + unitName);
                    }
                }
            }
            holder.tvInfo.setText("体积/重量：" + StringUtils.listToString(list));
        }
        holder.imPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog gets both numbers. phone1 calls the sender and phone2 calls the
                // receiver.
                DialogUtils.showPhone(mContext, bean.getSenderMobile(), bean.getReceiverMobile(), new PhoneCallBack() {
                    @Override
                    public void phone1() {
                        // RxPermissions is built on the Activity, not on mContext, because it
                        // needs an Activity to ask for runtime permissions.
                        RxPermissions rxPermissions = new RxPermissions(activity);
                        rxPermissions
                                .request(Manifest.permission.CALL_PHONE)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        // The call starts only when permission is granted. A
                                        // denial ends silently.
                                        if (aBoolean) {
                                            // ACTION_CALL dials at once without the dialer
                                            // confirmation, which is why CALL_PHONE must be
                                            // granted first.
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bean.getSenderMobile()));
                                            mContext.startActivity(intent);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void phone2() {
                        RxPermissions rxPermissions = new RxPermissions(activity);
                        rxPermissions
                                .request(Manifest.permission.CALL_PHONE)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        if (aBoolean) {
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bean.getReceiverMobile()));
                                            mContext.startActivity(intent);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });
        //二维码取货
        holder.tvDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qrToString(bean.getDeliverSno());
            }
        });
        //点击跳转详情
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The whole bean, including the type set above, goes to the detail screen through
                // the Bundle.
                bundle.putSerializable("DataListBean", bean);
                mContext.startActivity(new Intent(mContext, OrderDetailActivity.class).putExtras(bundle));
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderNum;
        TextView tvTakeTime;
        TextView tvDownTime;
        TextView tvName;
        TextView tvInfo;
        TextView tvDelivery;
        ImageView imPhone;

        public MyViewHolder(View view) {
            super(view);
            tvOrderNum = view.findViewById(R.id.tv_order_num);
            tvTakeTime = view.findViewById(R.id.tv_take_time);
            tvDownTime = view.findViewById(R.id.tv_down_time);
            tvName = view.findViewById(R.id.tv_name);
            tvInfo = view.findViewById(R.id.tv_info);
            tvDelivery = view.findViewById(R.id.tv_delivery);
            imPhone = view.findViewById(R.id.im_phone);
        }
    }

    /**
     * @desc 二维码取货
     */
    private void qrToString(String orderSno) {
        // The request needs the current driver's mobile and the order number, plus the truck
        // plate. When the user has no truck info, only a "not certified" toast is shown and
        // nothing is sent. On a reply, the body is parsed as a BaseBean of QrBean. Only code 200
        // opens the QR dialog, while any other code and any network failure are ignored.
        Map<String, String> param = new HashMap<>();
        param.put("driverTel", MyApp.getInstance().getCurrentUser().getBizAppDriver().getMobile());
        param.put("orderSno", orderSno);
        if (MyApp.getInstance().getCurrentUser().getBizAppTruck() == null) {
            ToastUtil.show(mContext, "您未认证！");
        } else {
            param.put("truckPlate", MyApp.getInstance().getCurrentUser().getBizAppTruck().getTruckPlate());
        HttpUtil.getInstance().post(mContext, URL_M.qrToString, param, false, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                BaseBean<QrBean> qrBean = GsonUtils.fromJson(result, QrBean.class);
                // Non-200 replies show nothing to the user.
                if (qrBean.getCode() == 200) {
                    DialogUtils.showQrCode(mContext, qrBean.getData().getQrString());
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
}
