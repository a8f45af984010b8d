/*
 * Shows a set of type tabs and highlights the one at the select index with white text and a filled
 * background. Other tabs get grey text and an outlined background. A tap reports the tab's
 * position through OnItemClick, and the owner moves the highlight with setSelect followed by a
 * refresh. A bind that carries a payload updates only the tab name and keeps the colors and click
 * handler from the last full bind.
 */
package com.talrafen.doudi.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.BgTableBean;

import java.util.List;

public class BgTableAdapter extends RecyclerView.Adapter<BgTableAdapter.ViewHolder> {
    public List<BgTableBean> mTableList;
    public Activity mContext;

    public void setOnItemClick(OnItemClick onItemClick) {
        this.clickListener = onItemClick;
    }

    public OnItemClick clickListener;
    private int select = 0;

    public BgTableAdapter(Activity context, List<BgTableBean> list) {
        this.mContext = context;
        this.mTableList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bgtable_layout, parent, false);
        // Inflating against the parent gives the view layout params, which are then forced to full
        // width, overriding the width set in the item layout.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List payloads) {
        // An empty payload list means a full rebind. Any payload at all updates only the name, and
        // its contents are not inspected, so a payload notify never restyles the selection.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {

            holder.nameTv.setText(mTableList.get(position).getType_name());

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private RelativeLayout itemLay;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.sy_choose_name);
            itemLay = (RelativeLayout) itemView.findViewById(R.id.voice_items_lay);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        viewHolder.nameTv.setText(mTableList.get(i).getType_name());
        // The position is stored as the view's tag and read back when tapped. The reported index
        // is therefore the one from this holder's last full bind.
        viewHolder.itemView.setTag(i);
        viewHolder.itemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs setOnItemClick to have been called before any tap, because the listener is
                // used without a check.
                clickListener.onItemClick((int) viewHolder.itemView.getTag());
            }
        });
        // select starts at 0, so the first tab is highlighted until setSelect changes it.
        if (select == i) {
            viewHolder.nameTv.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.itemLay.setBackgroundResource(R.drawable.lay_oragen2e_solid30);
        } else {
            viewHolder.nameTv.setTextColor(Color.parseColor("#BEBEBE"));
            viewHolder.itemLay.setBackgroundResource(R.drawable.lay_type_strock30);
        }
    }


    @Override
    public int getItemCount() {
        return mTableList.size();
    }

    /**
     * Does not notify the adapter. The caller must refresh for the highlight to move.
     */
    public void setSelect(int positon) {
        select = positon;
    }

    public interface OnItemClick {
        void onItemClick(int positon);
    }
}
