/*
 * Renders text tabs from a list of strings in a RecyclerView, drawing the tab at index select in
 * white at 18sp and the other tabs in grey at 14sp. A tap reports the tab's index through
 * OnItemClick. setSelect only stores the index, so the caller must notify the adapter for the
 * styling to move.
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

import java.util.List;

/**
 * 标签适配器
 */
public class VideoTableAdapter extends RecyclerView.Adapter<VideoTableAdapter.ViewHolder> {
    public Activity mContext;
    public List<String> mTableList;
    public OnItemClick clickListener;
    /**
     * Starts at 0, so the first tab is styled as selected before setSelect is ever called.
     */
    private int select = 0;

    public void setOnItemClick(OnItemClick clickListener) {
        this.clickListener = clickListener;
    }

    public VideoTableAdapter(Activity activity, List<String> tableList) {
        this.mContext = activity;
        this.mTableList = tableList;
    }


    @Override
    public VideoTableAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voicetable_layout, parent, false);
        // 宽度随内容自适应
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Width is forced to WRAP_CONTENT after inflation, so each tab is as wide as its text
        // whatever the item layout declares.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
        return new VideoTableAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List payloads) {
        // A non-empty payload refreshes only the text and keeps the current listener, tag and
        // styling; an empty payload runs the full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);//重写onBindViewHolder，判断payloads是否为空
        } else {
            holder.nameTv.setText(mTableList.get(position));
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.nameTv.setText(mTableList.get(position));
        // The position is stored on the item view and read back on click, so the index reported is
        // the one from the latest full bind.
        viewHolder.itemView.setTag(position);
        viewHolder.itemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick((Integer) viewHolder.itemView.getTag());
            }
        });
        if (select == position) {
            viewHolder.nameTv.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.nameTv.setTextSize(18f);
        } else {
            viewHolder.nameTv.setTextColor(Color.parseColor("#B2B2B2"));
            viewHolder.nameTv.setTextSize(14f);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private RelativeLayout itemLay;

        public ViewHolder(View view) {
            super(view);
            nameTv = (TextView) view.findViewById(R.id.sy_choose_name);
            itemLay = (RelativeLayout) view.findViewById(R.id.voice_items_lay);
        }
    }

    public interface OnItemClick {
        void onItemClick(int position);
    }


    @Override
    public int getItemCount() {
        return mTableList.size();
    }

    public void setSelect(int select) {
        this.select = select;
    }
}
