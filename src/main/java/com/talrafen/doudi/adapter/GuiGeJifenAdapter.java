/*
 * Shows a list of PayBean price options for points, each with its discounted price in yuan and its
 * points count. onBindViewHolder fills each row, shows a badge on recommended entries, and draws
 * the row whose position equals select in the highlighted style. setSelect changes that index and
 * rebinds every row. Taps on an item's middle area go to the OnItemClick listener with the item's
 * position.
 */
package com.talrafen.doudi.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.PayBean;

import java.util.List;

public class GuiGeJifenAdapter extends RecyclerView.Adapter<GuiGeJifenAdapter.ViewHolder> {
    /**
     * Called directly from each item's click handler, so it must be set with setOnItemClick before
     * the list can be tapped.
     */
    public OnItemClick clickListener;


    public Activity mContext;
    public List<PayBean> mTableList;
    /**
     * Starts at 999, which matches no position in a list shorter than 1000 entries, so nothing is
     * highlighted until setSelect is called.
     */
    private int select = 999;

    public void setOnItemClick(OnItemClick clickListener) {
        this.clickListener = clickListener;
    }

    public GuiGeJifenAdapter(Activity mContext, List<PayBean> mTableList) {
        this.mContext = mContext;
        this.mTableList = mTableList;
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_jifenguige_menu, parent, false); //为ViewHolder加载布局文件
        // Replaces the root layout's width with WRAP_CONTENT so each item is only as wide as its
        // content; the params are non-null because inflate was given the parent.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.pieceTv.setText("￥" + mTableList.get(position).getZhekou_money() + "元");
        viewHolder.chongTv.setText(mTableList.get(position).getJifen_count()+"积分");
        // The tag is refreshed on every bind, so a recycled holder reports the position it shows
        // now rather than the one it first bound.
        viewHolder.itemView.setTag(position);
        viewHolder.middleLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick((Integer) viewHolder.itemView.getTag());
            }
        });
        // INVISIBLE rather than GONE keeps the badge's space, so recommended and plain rows keep
        // the same size.
        if (mTableList.get(position).getIs_tuijian() == 1) {

            viewHolder.tuijianTv.setVisibility(View.VISIBLE);
        } else {

            viewHolder.tuijianTv.setVisibility(View.INVISIBLE);
        }

        // Both branches set every colour and background because a recycled holder may still carry
        // another row's highlight.
        if (select == position) {
            viewHolder.chongTv.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.pieceTv.setTextColor(Color.parseColor("#6b4401"));
            viewHolder.middleLay.setBackgroundResource(R.mipmap.ic_jifenguig_sel);
            viewHolder.botLay.setBackgroundResource(R.mipmap.ic_vip_botsel);
        } else {
            viewHolder.chongTv.setTextColor(Color.parseColor("#848290"));
            viewHolder.pieceTv.setTextColor(Color.parseColor("#656565"));
            viewHolder.middleLay.setBackgroundResource(R.mipmap.ic_jifenguig_def);
            viewHolder.botLay.setBackgroundResource(R.mipmap.ic_vip_botdef);
        }

    }

    @Override
    public int getItemCount() {
        return mTableList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView chongTv, pieceTv,tuijianTv;
        LinearLayout middleLay;
        RelativeLayout botLay;

        public ViewHolder(View itemView) {
            super(itemView);

             tuijianTv=itemView.findViewById(R.id.tv_jifentuijian_lv);
             middleLay=itemView.findViewById(R.id.middle_lay);
            chongTv = itemView.findViewById(R.id.jifen_chong_tv);
            pieceTv = itemView.findViewById(R.id.jifen_jiage_tv);
            botLay=itemView.findViewById(R.id.bot_piece_lay);

        }
    }

    public interface OnItemClick {
        void onItemClick(int position);
    }

    /**
     * notifyDataSetChanged rebinds all rows, clearing the old highlight. For example, setSelect(2)
     * on four items draws row 2 as selected and rows 0, 1 and 3 in the default style.
     */
    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
    }


}
