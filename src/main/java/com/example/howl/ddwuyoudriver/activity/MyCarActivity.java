/*
 * Shows the logged-in driver's truck details, including plate, brand, type, length and load, read
 * from the current user in MyApp. initData fills the fields and initView sets the page title.
 */
package com.example.howl.ddwuyoudriver.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.MyApp;
import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_car)
public class MyCarActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.tv_car_number)
    TextView tvCarNumber;
    @ViewInject(R.id.tv_car_type)
    TextView tvCarType;
    @ViewInject(R.id.tv_leixing)
    TextView tvLeixing;
    @ViewInject(R.id.tv_car_length)
    TextView tvCarLength;
    @ViewInject(R.id.tv_car_weight)
    TextView tvCarWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        setData();
    }

    @Override
    public void initView() {
        title.setText("查看车辆信息");
    }

    private void setData() {
        // Needs a current user whose truck data is present, since each field reads it without
        // checks.
        tvCarNumber.setText(MyApp.getInstance().getCurrentUser().getBizAppTruck().getTruckPlate());
        tvCarType.setText(MyApp.getInstance().getCurrentUser().getBizAppTruck().getTruckBrand());
        tvLeixing.setText(MyApp.getInstance().getCurrentUser().getBizAppTruck().getTruckType());
        tvCarLength.setText(MyApp.getInstance().getCurrentUser().getBizAppTruck().getTruckLength());
        // Appending "" turns the load value into text before it is displayed.
        tvCarWeight.setText(MyApp.getInstance().getCurrentUser().getBizAppTruck().getTruckLoad() + "");
    }


}
