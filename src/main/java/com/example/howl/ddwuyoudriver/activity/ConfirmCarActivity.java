/*
 * Collects the vehicle part of driver verification and submits it together with the identity data
 * carried in from the previous screen. initData reads the ComfirmBean extra and starts three
 * independent requests that fill the brand, type and length lists. Any of the three selector rows
 * opens the same three-column dialog over those lists, and setDialogData writes the choice into
 * both the labels and the truck key fields. The plate prefix is picked from a region list fetched
 * on each tap. Submission validates the fields in order, posts everything, stores the returned
 * user, then closes this screen and posts FINISHCOMFIRM.
 */
package com.example.howl.ddwuyoudriver.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.MyApp;
import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.base.BaseActivity;
import com.example.howl.ddwuyoudriver.base.BaseBean;
import com.example.howl.ddwuyoudriver.bean.CarInfBean;
import com.example.howl.ddwuyoudriver.bean.ComfirmBean;
import com.example.howl.ddwuyoudriver.bean.UserBean;
import com.example.howl.ddwuyoudriver.callback.ComCallBack;
import com.example.howl.ddwuyoudriver.config.EventBusEnum;
import com.example.howl.ddwuyoudriver.listener.EditChangedListener;
import com.example.howl.ddwuyoudriver.network.GsonUtils;
import com.example.howl.ddwuyoudriver.network.HttpUtil;
import com.example.howl.ddwuyoudriver.network.URL_M;
import com.example.howl.ddwuyoudriver.utils.StringUtils;
import com.example.howl.ddwuyoudriver.view.DialogUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_confirm_car)
public class ConfirmCarActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.tv_right)
    TextView tvRight;
    @ViewInject(R.id.bt_commit)
    Button btCommit;
    @ViewInject(R.id.tv_car)
    TextView tvCar;
    @ViewInject(R.id.ev_car_number)
    EditText evCarNumber;
    @ViewInject(R.id.tv_brand)
    TextView tvBrand;
    @ViewInject(R.id.lin_brand)
    LinearLayout linBrand;
    @ViewInject(R.id.lin_car_length)
    LinearLayout linCarLength;
    @ViewInject(R.id.tv_car_type)
    TextView tvCarType;
    @ViewInject(R.id.lin_car_type)
    LinearLayout linCarType;
    @ViewInject(R.id.tv_car_length)
    TextView tvCarLength;
    @ViewInject(R.id.ev_car_weight)
    EditText evCarWeight;

    /**
     * These lists are shared by every selector dialog. They start empty and are replaced only when
     * the matching request returns code 200, so a dialog opened before then receives empty lists.
     */
    List<CarInfBean.DataListBean> mList1 = new ArrayList<>();//车辆品牌
    List<CarInfBean.DataListBean> mList2 = new ArrayList<>();//车辆类型
    List<CarInfBean.DataListBean> mList3 = new ArrayList<>();//车辆长度
    /**
     * Identity fields and the isGister flag from ConfirmPerActivity. Both skip and submit read it,
     * so it is expected in the intent extras under the key "comfirmBean".
     */
    private ComfirmBean comfirmBean;

    /**
     * These hold the selected option keys as strings, not the display labels. A null or empty
     * value means nothing is chosen, which blocks submission.
     */
    private String truckBrand;
    private String truckType;
    private String truckLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // The key must match the one ConfirmPerActivity uses when it puts the bean into the
        // bundle.
        comfirmBean = (ComfirmBean) getIntent().getSerializableExtra("comfirmBean");
        //请求数据
        listTruckBrand();
        listTruckLength();
        listTruckType();
    }

    @Override
    public void initView() {
        title.setText("司机车辆认证");
        tvRight.setText("跳过");
        tvRight.setVisibility(View.VISIBLE);

        evCarNumber.addTextChangedListener(new EditChangedListener(evCarNumber));
    }

    /**
     * A single handler serves every listed view; xUtils routes clicks on these ids to this method.
     */
    @Event({R.id.bt_commit, R.id.lin_brand, R.id.lin_car_length, R.id.lin_car_type, R.id.tv_car, R.id.tv_right})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_commit:
                // The checks run in order and stop at the first failure, so at most one toast
                // shows. The plate checked by StringUtils.isCarnumberNO is the tvCar label
                // followed by the trimmed typed text, for example a chosen region label plus
                // "A12345" as one string.
                if (TextUtils.isEmpty(evCarNumber.getText().toString().trim())) {
                    showToast("请输入车牌号");
                } else if (tvCar.getText().toString().equals("请选择归属地")) {
                    showToast("请输入车牌号");
                } else if (!StringUtils.isCarnumberNO(tvCar.getText().toString()+evCarNumber.getText().toString().trim())) {
                    showToast("请输入正确的车牌号");
                } else if (TextUtils.isEmpty(truckBrand) || TextUtils.isEmpty(truckType) || TextUtils.isEmpty(truckLength)) {
                    showToast("请完善车辆信息");
                } else if (TextUtils.isEmpty(evCarWeight.getText().toString().trim())) {
                    showToast("请输入载重");
                } else {
                    driverTruckVerify();
                }
                break;
            case R.id.lin_brand:
                // All three rows open the identical dialog with all three lists, so tapping any
                // row lets the user set brand, type and length at once.
                DialogUtils.showCarInfDialog(mContext, mList1, mList2, mList3, new DialogUtils.CarInfoCallBack() {
                    @Override
                    public void selectInfo(CarInfBean.DataListBean mDataBean1, CarInfBean.DataListBean mDataBean2, CarInfBean.DataListBean mDataBean3) {
                        setDialogData(mDataBean1, mDataBean2, mDataBean3);
                    }
                });
                break;
            case R.id.lin_car_length:
                DialogUtils.showCarInfDialog(mContext, mList1, mList2, mList3, new DialogUtils.CarInfoCallBack() {
                    @Override
                    public void selectInfo(CarInfBean.DataListBean mDataBean1, CarInfBean.DataListBean mDataBean2, CarInfBean.DataListBean mDataBean3) {
                        setDialogData(mDataBean1, mDataBean2, mDataBean3);
                    }
                });
                break;
            case R.id.lin_car_type:
                DialogUtils.showCarInfDialog(mContext, mList1, mList2, mList3, new DialogUtils.CarInfoCallBack() {
                    @Override
                    public void selectInfo(CarInfBean.DataListBean mDataBean1, CarInfBean.DataListBean mDataBean2, CarInfBean.DataListBean mDataBean3) {
                        setDialogData(mDataBean1, mDataBean2, mDataBean3);
                    }
                });
                break;
            case R.id.tv_car:
                // The region list is requested again on every tap rather than cached.
                provinceList();
                break;
            case R.id.tv_right:
                // In the registration flow, skipping goes on to HomeActivity; otherwise the screen
                // only closes. In both cases FINISHCOMFIRM is posted so the identity screen closes
                // as well.
                if (comfirmBean.getIsGister()) {
                    startActivity(HomeActivity.class);
                }
                removeActivity();
                EventBus.getDefault().post(EventBusEnum.FINISHCOMFIRM);
                break;
        }
    }

    /**
     * Each column is handled on its own. A non-null option sets the label and stores its key as a
     * string, so a key of 3 becomes "3". A null option clears both the label and the key, which
     * makes the completeness check at submit fail.
     */
    private void setDialogData(CarInfBean.DataListBean mDataBean1, CarInfBean.DataListBean mDataBean2, CarInfBean.DataListBean mDataBean3) {
        if (mDataBean1 != null) {
            tvBrand.setText(mDataBean1.getLabel());
            truckBrand = mDataBean1.getKey() + "";
        } else {
            tvBrand.setText("");
            truckBrand = "";
        }
        if (mDataBean2 != null) {
            tvCarType.setText(mDataBean2.getLabel());
            truckType = mDataBean2.getKey() + "";

        } else {
            tvCarType.setText("");
            truckType = "";
        }
        if (mDataBean3 != null) {
            tvCarLength.setText(mDataBean3.getLabel());
            truckLength = mDataBean3.getKey() + "";
        } else {
            tvCarLength.setText("");
            truckLength = "";
        }
    }

    //查询品牌列表
    private void listTruckBrand() {
        Map<String, String> param = new HashMap<>();
        HttpUtil.getInstance().post(mContext, URL_M.listTruckBrand, param, false, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                CarInfBean carInfBean = new Gson().fromJson(result, CarInfBean.class);
                // Any code other than 200 leaves the existing list unchanged, and failures change
                // nothing, so the brand column can stay empty.
                if (carInfBean.getCode() == 200) {
                    mList1.clear();
                    mList1.addAll(carInfBean.getDataList());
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

    //查询长度列表
    private void listTruckLength() {
        Map<String, String> param = new HashMap<>();
        HttpUtil.getInstance().post(mContext, URL_M.listTruckLength, param, false, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                CarInfBean carInfBean = new Gson().fromJson(result, CarInfBean.class);
                if (carInfBean.getCode() == 200) {
                    // Lengths go into mList3, which is passed as the dialog's third column and
                    // therefore feeds truckLength.
                    mList3.clear();
                    mList3.addAll(carInfBean.getDataList());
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

    //获取货车类型列表数据
    private void listTruckType() {
        Map<String, String> param = new HashMap<>();
        HttpUtil.getInstance().post(mContext, URL_M.listTruckType, param, false, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                CarInfBean carInfBean = new Gson().fromJson(result, CarInfBean.class);
                if (carInfBean.getCode() == 200) {
                    // Types go into mList2, the dialog's second column, which feeds truckType.
                    mList2.clear();
                    mList2.addAll(carInfBean.getDataList());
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

    //司机认证 提交的全部信息
    private void driverTruckVerify() {
        // Identity fields come from comfirmBean and vehicle fields from this screen. The mobile
        // number comes from the current user, so MyApp must already hold a logged-in user with a
        // driver record.
        Map<String, String> param = new HashMap<>();
        param.put("mobile", MyApp.getInstance().getCurrentUser().getBizAppDriver().getMobile());
        param.put("driverName", comfirmBean.getDriverName());
        param.put("idCard", comfirmBean.getIdCard());
        param.put("idCardPic", comfirmBean.getIdCardPic());
        param.put("driverLicPic", comfirmBean.getDriverLicPic());
        // The plate is built the same way as in validation, so the value submitted is the one that
        // passed isCarnumberNO.
        param.put("truckPlate", tvCar.getText().toString() + evCarNumber.getText().toString().trim());
        param.put("truckBrand", truckBrand);
        param.put("truckType", truckType);
        // The load is sent as raw trimmed text; before submission the only check is that it is not
        // empty.
        param.put("truckLoad", evCarWeight.getText().toString().trim());
        param.put("truckLength", truckLength);
        HttpUtil.getInstance().post(mContext, URL_M.DriverTruckVerify, param, true, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                // GsonUtils parses the response into BaseBean<UserBean>. On code 200 the returned
                // user replaces the app's current user before any navigation happens.
                BaseBean<UserBean> bean = GsonUtils.fromJson(result, UserBean.class);
                if (bean.getCode() == 200) {
                    MyApp.getInstance().setUser(bean.getData());
                    // The registration flow continues to HomeActivity; otherwise UDPATA is posted
                    // to subscribers so they can refresh with the new user data.
                    if (comfirmBean.getIsGister()) {
                        startActivity(HomeActivity.class);
                    } else {
                        EventBus.getDefault().post(EventBusEnum.UDPATA);
                    }
                    // Closing this screen and posting FINISHCOMFIRM also removes
                    // ConfirmPerActivity, which subscribes to that event, so neither verification
                    // step is left open.
                    removeActivity();
                    EventBus.getDefault().post(EventBusEnum.FINISHCOMFIRM);
                    showToast("提交成功，等待审核！");
                } else {
                    showToast(bean.getMessage());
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
     * Fills the form from the current user's stored truck and disables every input. The labels get
     * the stored names, while the key fields get the stored ids, so a later submit would send ids
     * rather than names.
     */
    private void setData() {
        evCarNumber.setText(MyApp.getInstance().getCurrentUser().getBizAppTruck().getTruckPlate());
        tvBrand.setText(MyApp.getInstance().getCurrentUser().getBizAppTruck().getTruckBrand());
        tvCarType.setText(MyApp.getInstance().getCurrentUser().getBizAppTruck().getTruckType());
        tvCarLength.setText(MyApp.getInstance().getCurrentUser().getBizAppTruck().getTruckLength());
        evCarWeight.setText(MyApp.getInstance().getCurrentUser().getBizAppTruck().getTruckLoad()+"");

        // The ids are converted with + "" so they have the same string form that setDialogData
        // produces.
        truckBrand = MyApp.getInstance().getCurrentUser().getBizAppTruck().getTruckBrandId()+"";
        truckType = MyApp.getInstance().getCurrentUser().getBizAppTruck().getTruckTypeId()+"";
        truckLength = MyApp.getInstance().getCurrentUser().getBizAppTruck().getTruckLengthId()+"";

        evCarNumber.setEnabled(false);
        linBrand.setEnabled(false);
        linCarType.setEnabled(false);
        linCarLength.setEnabled(false);
        evCarWeight.setEnabled(false);
    }

    //获取车牌归属地列表
    private void provinceList() {
        Map<String, String> param = new HashMap<>();
        HttpUtil.getInstance().post(mContext, URL_M.provinceList, param, true, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(String result) {
                CarInfBean carInfBean = new Gson().fromJson(result, CarInfBean.class);
                if (carInfBean.getCode() == 200) {
                    // The region list feeds the first column and an empty list the second. Only
                    // the chosen label is written to tvCar, and validation and submit later use it
                    // as the plate prefix.
                    DialogUtils.showCarNumDialog(mContext, carInfBean.getDataList(), new ArrayList<>(), new ComCallBack() {
                        @Override
                        public void callBack(CarInfBean.DataListBean data) {
                            tvCar.setText(data.getLabel());
                        }
                    });
                } else {
                    showToast(carInfBean.getMessage());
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
