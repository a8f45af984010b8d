/*
 * Provides a BaseAdapter for ListView-style widgets that shows PayBean plans with their price,
 * days and description. The row at index select is drawn in the selected style. getView reuses
 * convertView and keeps its child views in a ViewHolder stored as the view's tag. setSelect only
 * stores the index, and notifyDataSetChanged must follow for the change to show.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.PayBean;

import java.util.List;

public class PayGuiGeAdapter extends BaseAdapter {
    private List<PayBean> dataList;

    private Context context;

    /**
     * The initial 999 matches no row index of a list with fewer than 1000 entries, so no row
     * starts selected.
     */
    private int select = 999;

    public PayGuiGeAdapter(Context context, List<PayBean> list) {
        this.dataList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        View view = null;
        // Inflates and looks up the child views only for a new row. A reused convertView already
        // carries its holder in the tag, which saves repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_paybean_menu, null);
            holder.tvShiji = (TextView) view.findViewById(R.id.shiji_jiage);
            holder.tvShuoM =  view.findViewById(R.id.shuoming_jiage);
            holder.bgLay = (LinearLayout)view. findViewById(R.id.middle);
            holder.tvDesc = (TextView) view.findViewById(R.id.desc_tv);
            holder.tvDay = (TextView) view.findViewById(R.id.shiji_days);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        PayBean bean = dataList.get(i);
        holder.tvShiji.setText(bean.getZhekou_money());
        holder.tvDay.setText(bean.getDays()+"天");
        holder.tvDesc.setText(bean.getDesc());
        // Both branches set the background and every colour, because a reused convertView may come
        // from a previously selected row.
        if (select == i) {
            holder.bgLay.setBackgroundResource(R.mipmap.ic_vipguig_slt);
            holder.tvDesc.setTextColor(Color.parseColor("#6C441F"));
            holder.tvDay.setTextColor(Color.parseColor("#444444"));
            holder.tvShiji.setTextColor(Color.parseColor("#9E120F"));
            holder.tvShuoM.setTextColor(Color.parseColor("#9E120F"));
        } else {
            holder.bgLay.setBackgroundResource(R.mipmap.ic_vipguig_def);
            holder.tvDesc.setTextColor(Color.parseColor("#B68150"));
            holder.tvDay.setTextColor(Color.parseColor("#696969"));
            holder.tvShiji.setTextColor(Color.parseColor("#A4674E"));
            holder.tvShuoM.setTextColor(Color.parseColor("#A4674E"));
        }

        return view;
    }

    /**
     * Does not redraw by itself, so the list keeps the old highlight until the adapter is
     * notified.
     */
    public void setSelect(int select) {
        this.select = select;
    }

    static class ViewHolder {
        private LinearLayout bgLay;
        private TextView tvShiji, tvDay, tvDesc, tvShuoM;


    }
}
