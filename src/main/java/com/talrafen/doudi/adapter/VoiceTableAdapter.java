/*
 * Draws category chips from VoiceAllBean entries using each entry's type name. The chip at the
 * selected index gets a white label and a filled background, and the others get a grey label and
 * an outlined background. Taps go to OnItemClick with the row position; the selection changes only
 * when the caller passes a new index to setSelect and refreshes the list.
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
import com.talrafen.doudi.bean.VoiceAllBean;

import java.util.List;

/**
 * 视频展示  配音分类二级联动
 */

public class VoiceTableAdapter extends  RecyclerView.Adapter<VoiceTableAdapter.ViewHolder>{
    /**
     * Defaults to 0, so the first category is highlighted before any selection is made.
     */
    private int select = 0;


    /**
     * Must be set before a chip is tapped, since the click handler calls it without a null check.
     */
    public OnItemClick clickListener;
    public void setOnItemClick(OnItemClick clickListener){
        this.clickListener=clickListener;
    }

    public Activity mContext;
    public List<VoiceAllBean> mTableList;


    //自定义接口，用于回调按钮点击事件到Activity
    public interface OnItemClick {
        void onItemClick(int position);

    }

    public VoiceTableAdapter(Activity mContext , List<VoiceAllBean> mTableList ){
        this.mContext =mContext;
        this.mTableList = mTableList;
    }
    /**
     *  创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voicetable_layout
                , parent, false);
        // The params come from inflating against the parent; the width is then forced to fill the
        // row.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lp);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder ;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // With a payload, only the name is rewritten, and the highlight and listener stay as
            // last bound.
            holder.nameTv.setText(mTableList.get(position).getType_name());
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        viewHolder.nameTv.setText(mTableList.get(position).getType_name());
        // The click handler reads this tag, so it reports the position from the latest bind of
        // this holder even after recycling.
        viewHolder.itemView.setTag(position);
        viewHolder.itemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick((int)viewHolder.itemView.getTag());
            }
        });
        // Example: with select set to 2, the chip at position 2 gets the filled background and
        // every other position gets the outline style. Both branches set both properties, so
        // recycling leaves no stale highlight.
        if (select==position){
            viewHolder.nameTv.setTextColor(Color.parseColor("#FFFFFF"));
            viewHolder.itemLay.setBackgroundResource(R.drawable.lay_oragen2e_solid30);
        }else{
            viewHolder.nameTv.setTextColor(Color.parseColor("#BEBEBE"));
            viewHolder.itemLay.setBackgroundResource(R.drawable.lay_type_strock30);
        }

    }




    @Override
    public int getItemCount() {
        return mTableList.size();
    }

    /**
     * Only stores the index without notifying the adapter, so the caller must trigger a rebind.
     */
    public void setSelect(int select){
        this.select = select;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView nameTv;
        private RelativeLayout itemLay;
        public ViewHolder(View view){
            super(view);
            nameTv = (TextView) view.findViewById(R.id.sy_choose_name);
            itemLay = (RelativeLayout) view.findViewById(R.id.voice_items_lay);
        }
    }
}
