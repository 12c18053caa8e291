/*
 * Generic RecyclerView adapter over a list of items of type T. Holder creation goes to the
 * delegate, a SettingDelegate, with layoutId passed where a view type would go, so every row is
 * built from that one layout. Binding gives each item and its position to the holder. It then
 * attaches click and long-click handlers that report the item at the row's current layout position
 * to the listener.
 */
package com.example.howl.ddwuyoudriver.baseAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

//  这个类是基类的Adapter
public class BaseAdapter<T>  extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * 数据list
     */
    public List<T> dataList;

    /**
     * 类型的委托类
     */
    public BaseDelegate delegate = new SettingDelegate();

    /**
     * Context对象，这个Context一般是最上层的上下文对象，也就是Activity的上下文对象
     */
    public Context mContext;
    /**
     * Sent to the delegate as its view type, so it picks which holder class is built.
     */
    public int layoutId;   //  布局ID
    /**
     * May be null; onBindViewHolder then attaches no click handlers.
     */
    public onItemClickListener listener;

    public interface onItemClickListener<T> {
        void onClick(View v, T data);

        boolean onLongClick(View v, T data);
    }

    public BaseAdapter(Context mContext, List<T> dataList, int layoutId, onItemClickListener listener) {
        checkData(dataList);
        this.mContext = mContext;
        this.layoutId = layoutId;
        this.listener = listener;
    }

    public BaseAdapter(Context mContext, List<T> dataList, int layoutId) {
        this(mContext, dataList, layoutId, null);
    }

    private void checkData(List<T> dataList) {
        // A null list becomes Collections.emptyList(), so getItemCount returns 0; that list is
        // immutable, so adding to dataList then throws UnsupportedOperationException.
        this.dataList = null == dataList ? Collections.<T>emptyList() : dataList;
    }

    /**
     * Takes effect for rows bound after the call.
     */
    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegate.onCreateViewHolder(parent, layoutId, mContext);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        holder.onBindViewHolder(dataList.get(position), position);
        if (null != listener && holder.enable()) { // 当listener不为空且点击可操作才会设置监听
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read when clicked, at the row's position in the current layout.
                    listener.onClick(v, dataList.get(holder.getLayoutPosition()));
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true marks the long press as handled.
                    return listener.onLongClick(v, dataList.get(holder.getLayoutPosition()));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

}
