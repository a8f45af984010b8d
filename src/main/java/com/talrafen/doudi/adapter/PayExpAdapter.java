/*
 * Shows VIP PayBean plans in a RecyclerView, each with its discounted price, its number of days
 * and a description. A warning icon appears when is_sign is 1, and the row at index select is
 * drawn with the selected background and colours. A tap on a row's background reports its bound
 * position to OnItemClick. setSelect only stores the index, so the caller must refresh the adapter
 * for the new highlight to appear.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.PayBean;

import java.util.List;

public class PayExpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public OnItemClick clickListener;
    private List<PayBean> list;
    /**
     * The initial 999 matches no row of a list shorter than 1000 entries, so all rows start in the
     * default style.
     */
    private int select = 999;
    private Context context;

    public PayExpAdapter(Context context , List<PayBean> list) {
        this.list=list;
        this.context = context;
    }

    public void setOnItemClick(OnItemClick clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_paybean_menu, parent, false); //为ViewHolder加载布局文件
        return new RecyclerViewHolder(view);
    }
    /**
     * Reassigned on every bind, so it holds only the last bound bean.
     */
    PayBean bean;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,  int position) {
        bean=list.get(position);
        RecyclerViewHolder viewHolder= (RecyclerViewHolder) holder;
        // Marks the holder as not recyclable, so RecyclerView creates new holders instead of
        // reusing this one while it is flagged.
        viewHolder.setIsRecyclable(false);
        viewHolder.tvShiji.setText(bean.getZhekou_money());
        viewHolder.tvDay.setText(bean.getDays()+"天");
        viewHolder.tvDesc.setText(bean.getDesc());
        if (bean.getIs_sign() == 1) {
            viewHolder.ivWarn.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the icon's space entirely, unlike INVISIBLE.
            viewHolder.ivWarn.setVisibility(View.GONE);
        }
        if (select == position) {
            viewHolder.bgLay.setBackgroundResource(R.mipmap.ic_vipguig_slt);
            viewHolder.tvDesc.setTextColor(Color.parseColor("#6C441F"));
            viewHolder.tvDay.setTextColor(Color.parseColor("#444444"));
            viewHolder.tvShiji.setTextColor(Color.parseColor("#9E120F"));
            viewHolder.tvShuoM.setTextColor(Color.parseColor("#9E120F"));
        } else {
            viewHolder.bgLay.setBackgroundResource(R.mipmap.ic_vipguig_def);
            viewHolder.tvDesc.setTextColor(Color.parseColor("#B68150"));
            viewHolder.tvDay.setTextColor(Color.parseColor("#696969"));
            viewHolder.tvShiji.setTextColor(Color.parseColor("#A4674E"));
            viewHolder.tvShuoM.setTextColor(Color.parseColor("#A4674E"));
        }
        viewHolder.bgLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time, so the listener must be set before
                // taps and the value can be stale if the list changes without a rebind.
                clickListener.onClickUse(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout bgLay;
        private TextView tvShiji, tvDay, tvDesc, tvShuoM;
        ImageView ivWarn;
        RecyclerViewHolder(View view) {
            super(view);
            bgLay = (LinearLayout) view.findViewById(R.id.middle);
            ivWarn = (ImageView)view. findViewById(R.id.ali_warn_iv);
            tvShiji = (TextView)view. findViewById(R.id.shiji_jiage);
            tvDesc = (TextView) view.findViewById(R.id.desc_tv);
            tvDay = (TextView)view. findViewById(R.id.shiji_days);
            tvShuoM =view.findViewById(R.id.shuoming_jiage);
        }
    }
    public interface OnItemClick {
        void onClickUse(int position);
    }

    /**
     * Triggers no redraw; call notifyDataSetChanged or a similar method afterwards to show the
     * change.
     */
    public void setSelect(int select) {
        this.select = select;
    }


}
