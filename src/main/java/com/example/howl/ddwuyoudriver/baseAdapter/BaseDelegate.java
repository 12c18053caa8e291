/*
 * Subclasses build a BaseViewHolder per view type; the helper inflates the layout.
 */
package com.example.howl.ddwuyoudriver.baseAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// 根据ViewType（这里是布局ID）创建对应的ViewHolder
public abstract class BaseDelegate {

    public abstract BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType, Context mContext);

    /**
     * attachToRoot is false, yet parent still supplies the layout params.
     */
    public View getItemView(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }
}
