/*
 * Renders VideoType entries in a RecyclerView as text tabs, each as wide as its label. The tab at
 * the selected position gets the highlighted background and white 16sp text; the others get the
 * normal background and grey 12sp text. Clicking a tab passes its position, read back from the
 * item view's tag, to the registered OnItemClick. setSelect only stores the index, so the caller
 * must notify the adapter to restyle the tabs.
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
import com.talrafen.doudi.bean.VideoType;

import java.util.List;

public class RemenTableAdapter extends RecyclerView.Adapter<RemenTableAdapter.ViewHolder> {

    public Activity mContext;
    public List<VideoType> mTableList;

    public OnItemClick clickListener;

    public void setOnItemClick(OnItemClick clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnItemClick {
        void onItemClick(int index);
    }

    /**
     * While there are fewer than 10000 entries, 9999 leaves every tab unhighlighted until
     * setSelect is called.
     */
    private int select = 9999;

    public RemenTableAdapter(Activity mContext, List<VideoType> tableList) {
        this.mContext = mContext;
        this.mTableList = tableList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rementable_layout, parent, false);
        ViewGroup.LayoutParams layoutParams =  view.getLayoutParams();
        layoutParams.width = RecyclerView.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTv;
        private RelativeLayout itemLay;

        public  ViewHolder(View view) {
            super(view);
            nameTv = (TextView) view.findViewById(R.id.remen_choose_name);
            itemLay = (RelativeLayout) view.findViewById(R.id.remen_items_lay);
            }
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i, List payloads) {
        // A non-empty payload only resets the label text, so the highlight styling and the click
        // listener stay as last bound.
        if(payloads.isEmpty()){
            onBindViewHolder(viewHolder, i);
        }else{
            viewHolder.nameTv.setText(mTableList.get(i).getType_name());
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.nameTv.setText(mTableList.get(i).getType_name());
        // The click handler reads this tag when tapped, so it reports the position from the
        // holder's most recent full bind.
        viewHolder.itemView.setTag(i);

        viewHolder.itemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick((int) viewHolder.itemView.getTag());
            }
        });
        // Both branches set background, colour and size, so a recycled holder never keeps the
        // styling of the tab it showed before. For example, after setSelect(2) and a refresh, only
        // position 2 has white 16sp text.
        if (select == i) {
            viewHolder.itemLay.setBackgroundResource(R.drawable.remen_item_line);
            viewHolder.nameTv.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.nameTv.setTextSize(16);
        } else {
            viewHolder.itemLay.setBackgroundResource(R.drawable.remen_item_normal);
            viewHolder.nameTv.setTextColor(Color.parseColor("#BEBEBE"));
            viewHolder.nameTv.setTextSize(12);
        }
    }

    @Override
    public int getItemCount() {
        return mTableList.size();
    }


    public void setSelect(int position) {
        select = position;
    }
}
