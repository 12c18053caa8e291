/*
 * Shows a list of CarInfBean.DataListBean entries in a RecyclerView, with one TextView per row
 * that holds the entry's label. A row is blue when its bean reports isCheck() and black otherwise.
 * A tap on a row goes to the OnItemClieck listener along with the bean and its position. The
 * adapter never changes isCheck itself, so the caller must update the beans and refresh the
 * adapter before any colour changes.
 */
package com.example.howl.ddwuyoudriver.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.bean.CarInfBean;

import java.util.List;

public class CarNumAdapter extends RecyclerView.Adapter<CarNumAdapter.MyViewHolder> {

    /**
     * The caller's list is stored as given. Items the caller adds or removes appear after a notify
     * call on this adapter.
     */
    private List<CarInfBean.DataListBean> datas;
    private Context mContext;
    private OnItemClieck onItemClieck;

    public CarNumAdapter(Context mContext, List<CarInfBean.DataListBean> datas) {
        this.datas = datas;
        this.mContext = mContext;
    }

    /**
     * Set this before the user can tap a row, because the click handler calls the listener
     * directly.
     */
    public void setOnItemClieck(OnItemClieck onItemClieck) {
        this.onItemClieck = onItemClieck;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_car_num, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final CarInfBean.DataListBean bean = datas.get(position);
        holder.tvContect.setText(bean.getLabel());
        // Color is reapplied on every bind. A recycled row therefore never keeps the blue of an
        // earlier selected item.
        holder.tvContect.setTextColor(ContextCompat.getColor(mContext, bean.isCheck() ? R.color.main_blue : R.color.main_black));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed here is the one captured when this row was bound.
                onItemClieck.itemClieck(bean, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvContect;

        public MyViewHolder(View view) {
            super(view);
            tvContect = view.findViewById(R.id.tv_contect);
        }
    }

    public interface OnItemClieck {
        void itemClieck(CarInfBean.DataListBean bean, int position);
    }
}
