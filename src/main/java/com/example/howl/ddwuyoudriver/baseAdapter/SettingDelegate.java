/*
 * Maps a layout ID to a view holder: R.layout.item_order yields an OrderViewHolder around the view
 * from getItemView, and any other ID returns null.
 */
package com.example.howl.ddwuyoudriver.baseAdapter;

import android.content.Context;
import android.view.ViewGroup;

import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.holder.OrderViewHolder;

//这里是继承这个BaseDelegate的时候用到的 只有相对应的ViewType时才是 能获得哪个ViewHolder
public class SettingDelegate extends BaseDelegate {


    public static final int ORDER_TYPE = 0;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType, Context mContect) {
        BaseViewHolder holder = null;
        // viewType here carries BaseAdapter's layoutId, which is why the cases are layout
        // resources.
        switch (viewType) {
            case R.layout.item_order:
                holder = new OrderViewHolder(parent, getItemView(parent, viewType), mContect);
                break;
        }
        return holder;
    }
}
