/*
 * Turns a list of picker items into grid cells. Each new cell inflates item_select_car_info once
 * and caches its TextView in a ViewHolder stored as the view's tag. Every bind then sets the label
 * and a colour from the item's check flag. The adapter reads the caller's list directly, so
 * toggling an item's check and refreshing the grid is enough to recolour its cell.
 */
package com.example.howl.ddwuyoudriver.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.bean.CarInfBean;

import java.util.List;

/**
 * Cells of the brand, type and length grids in the car-info dialog: the label, main_blue when
 * checked, main_black otherwise.
 */
public class SelectCarInfoAdapter extends BaseAdapter {
    private Context mContext;
    private List<CarInfBean.DataListBean> datas;

    public SelectCarInfoAdapter(Context mContext, List<CarInfBean.DataListBean> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public CarInfBean.DataListBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled cell is available, so one is inflated and its
        // holder attached as the tag; otherwise the stored holder is reused and findViewById is
        // skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_car_info, parent, false);
            holder = new ViewHolder();
            holder.tvContect = convertView.findViewById(R.id.tv_contect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarInfBean.DataListBean bean = datas.get(position);
        holder.tvContect.setText(bean.getLabel());
        // Recycled cells are recoloured both ways.
        holder.tvContect.setTextColor(ContextCompat.getColor(mContext,
                bean.isCheck() ? R.color.main_blue : R.color.main_black));
        return convertView;
    }

    private static class ViewHolder {
        TextView tvContect;
    }
}
