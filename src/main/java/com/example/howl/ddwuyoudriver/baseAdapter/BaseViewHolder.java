/*
 * Abstract row holder for BaseAdapter. Its constructor calls findViews once, onBindViewHolder
 * fills the views for each item, and enable decides whether the adapter attaches click handlers.
 */
package com.example.howl.ddwuyoudriver.baseAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

// RecyclerView的BaseViewHolder的封装
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(ViewGroup parent, View itemView, Context mContext) {
        super(itemView);
        // Runs inside the base constructor, before subclass field initializers, so a subclass
        // field with an explicit initializer overwrites what findViews assigned to it.
        findViews();
    }

    /**
     * find all views here
     */
    public abstract void findViews();

    /**
     * @param data     当前ViewHolder对应的数据
     * @param position 当前数据处于ArrayList的位置
     */
    public abstract void onBindViewHolder(T data, int position);

    /**
     * 是否可以点击
     */
    public boolean enable() {
        return true; //  默认一个BaseViewHolder是可以点击的
    }
}
