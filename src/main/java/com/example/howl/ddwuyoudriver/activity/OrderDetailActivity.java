/*
 * Shows one order's details, taken from the launching intent as a serialized
 * Orderbean.DataListBean stored under the "DataListBean" extra. initData reads that object into a
 * field and passes it to setData, which fills the text views. initView titles the screen and shows
 * a phone icon in the title bar. Tapping the icon opens a dialog with the sender's and receiver's
 * numbers. Picking one requests CALL_PHONE through RxPermissions and places the call only when the
 * permission is granted. The click handler reads the field that initData stores.
 */
package com.example.howl.ddwuyoudriver.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.base.BaseActivity;
import com.example.howl.ddwuyoudriver.bean.Materiel;
import com.example.howl.ddwuyoudriver.bean.Orderbean;
import com.example.howl.ddwuyoudriver.callback.PhoneCallBack;
import com.example.howl.ddwuyoudriver.network.HttpUtil;
import com.example.howl.ddwuyoudriver.network.URL_M;
import com.example.howl.ddwuyoudriver.utils.StringUtils;
import com.example.howl.ddwuyoudriver.view.DialogUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_detail)
public class OrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.tv_send)
    TextView tvSend;
    @ViewInject(R.id.tv_get)
    TextView tvGet;
    @ViewInject(R.id.tv_gettime)
    TextView tvGettime;
    @ViewInject(R.id.tv_number)
    TextView tvNumber;

    @ViewInject(R.id.tv_name)
    TextView tvName;

    @ViewInject(R.id.tv_info)
    TextView tvInfo;
    @ViewInject(R.id.tv_car_type)
    TextView tvCarType;
    @ViewInject(R.id.tv_car_length)
    TextView tvCarLength;
    @ViewInject(R.id.tv_remark)
    TextView tvRemark;

    @ViewInject(R.id.im_right)
    ImageView imRight;
    /**
     * Set once in initData. The phone dialog and its callbacks read the sender and receiver mobile
     * numbers from here.
     */
    Orderbean.DataListBean dataListBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // The launching intent must carry extras holding this key, because getExtras() returns
        // null when an intent has no extras at all.
        dataListBean = (Orderbean.DataListBean) getIntent().getExtras().getSerializable("DataListBean");
        setData(dataListBean);
    }

    @Override
    public void initView() {
        title.setText("订单详情");
        imRight.setVisibility(View.VISIBLE);
        imRight.setImageResource(R.mipmap.ic_phone_title);
    }

    @Event({R.id.im_right})
    private void onPhoneClick(View view) {
        // phone1 dials the sender number and phone2 dials the receiver number. cancel does
        // nothing.
        DialogUtils.showPhone(mContext, dataListBean.getSenderMobile(), dataListBean.getReceiverMobile(), new PhoneCallBack() {
            @Override
            public void phone1() {
                // Permission is requested on every tap. If it is denied, nothing happens and no
                // message is shown.
                RxPermissions rxPermissions = new RxPermissions(oContext);
                rxPermissions
                        .request(Manifest.permission.CALL_PHONE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    // ACTION_CALL dials at once without opening the dialer first,
                                    // which is why the granted CALL_PHONE permission is checked
                                    // before this point.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+dataListBean.getSenderMobile()));
                                    mContext.startActivity(intent);
                                }
                            }
                        });

            }

            @Override
            public void phone2() {
                RxPermissions rxPermissions = new RxPermissions(oContext);
                rxPermissions
                        .request(Manifest.permission.CALL_PHONE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+dataListBean.getReceiverMobile()));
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


    /**
     * The parameter shadows the field of the same name. Views are filled only from the object
     * passed in.
     */
    private void setData(Orderbean.DataListBean dataListBean) {

        tvSend.setText(dataListBean.getSenderCompany());
        tvGet.setText(dataListBean.getReceiverCompany());
        tvNumber.setText(dataListBean.getDeliverSno());


        // The pickup time depends on the type. Type 1 uses the wished sender date, and any other
        // type uses the sender date. In both cases a non-empty SenderQrTime, checked later,
        // overwrites it. For example, type 1 with a wish date "A" and a QR time "B" ends up
        // showing "B". If every candidate is empty, the view keeps its layout text.
        if (dataListBean.getType() == 1 && !TextUtils.isEmpty(dataListBean.getWishSenderDate())) {
            tvGettime.setText(dataListBean.getWishSenderDate());
        }
        if (dataListBean.getType() == 1 && !TextUtils.isEmpty(dataListBean.getSenderQrTime())) {
            tvGettime.setText(dataListBean.getSenderQrTime());
        }
        if (dataListBean.getType() != 1 && !TextUtils.isEmpty(dataListBean.getSenderDate())) {
            tvGettime.setText(dataListBean.getSenderDate());
        }
        if (dataListBean.getType() != 1 && !TextUtils.isEmpty(dataListBean.getSenderQrTime())) {
            tvGettime.setText(dataListBean.getSenderQrTime());
        }

        // Material lines are filled only when the list is non-null and non-empty. Otherwise tvName
        // and tvInfo keep their layout text.
        if (dataListBean.getMaterielList()!= null && dataListBean.getMaterielList().size()>0){
            List<String> name = new ArrayList<>();
            for (Materiel materiel : dataListBean.getMaterielList()){
                name.add(materiel.getName());
            }

            tvName.setText(StringUtils.listToString(name));



            // The same list is reused for the quantity strings, so it must be emptied first or the
            // names would be joined into tvInfo too.
            name.clear();


            for (Materiel materiel : dataListBean.getMaterielList()){
                String unitName = "";
                // A null unit also becomes "" here, because TextUtils.isEmpty treats null as
                // empty. This keeps "null" out of the concatenation below.
                if (TextUtils.isEmpty(materiel.getUnitName())) {
                    unitName = "";
                }else {
                    unitName = materiel.getUnitName();
                }

                // Type 3 shows the received weight, and every other type shows the sent weight. A
                // null weight is shown as "0". For example, a send weight of 12.5 with unit "kg"
                // gives "12.5kg", and a null weight with no unit gives "0".
                if (dataListBean.getType() !=3 ){
                    if (materiel.getSendWeight() == null) {
                        name.add("0"+ unitName);
                    }else {
                        name.add(materiel.getSendWeight() + unitName);
                    }
                }else {

                    if (materiel.getReceiveWeight() == null) {
                        name.add("0"+ unitName);
                    }else {
                        name.add(materiel.getReceiveWeight() + unitName);
                    }
                }




            }

            tvInfo.setText(StringUtils.listToString(name));
        }



        // The vehicle and remark fields are set on every call, whether or not materials exist.
        tvCarType.setText(dataListBean.getSenderCarType());
        tvCarLength.setText(dataListBean.getSenderCarLength());
        tvRemark.setText(dataListBean.getContent());

    }

    /**
     * Posts the "deliverSno" string extra from the intent as the only form parameter to the
     * order-detail endpoint. The response callbacks take no action.
     */
    private void orderDetail() {

        Map<String, String> param = new HashMap<>();
        param.put("deliverSno", getIntent().getStringExtra("deliverSno"));
        HttpUtil.getInstance().post(mContext, URL_M.orderDetail, param, false, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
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
