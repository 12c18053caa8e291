/*
 * Binds a list row whose delivery text view opens a QR-code dialog when clicked. The String data
 * and position are not used, and each bind replaces the click listener, so a recycled row keeps
 * only one.
 */
package com.example.howl.ddwuyoudriver.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.baseAdapter.BaseViewHolder;
import com.example.howl.ddwuyoudriver.view.DialogUtils;

public class OrderViewHolder extends BaseViewHolder<String> {

    private TextView tv_delivery;
    private Context mContext;

    public OrderViewHolder(ViewGroup parent, View view, Context mContext) {
        super(parent, view, mContext);
        this.mContext = mContext;
    }

    @Override
    public void findViews() {
        tv_delivery = itemView.findViewById(R.id.tv_delivery);
    }

    @Override
    public void onBindViewHolder(String data, int position) {
        // The dialog always gets the same fixed image URL, whichever row is bound.
        tv_delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showQrCode(mContext,"https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1513660437066&di=f3b05842fac4b4331851e8a8deab824c&imgtype=0&src=http%3A%2F%2Fwww.eccn.com%2Fevents%2F2017%2Fosram%2Fimages%2Fweixin.gif");
            }
        });
    }

    @Override
    public boolean enable() {
        return true;
    }

}
