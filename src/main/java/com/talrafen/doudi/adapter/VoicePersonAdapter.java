/*
 * Shows a list of VoiceBean names as wrap-width items in a RecyclerView, highlights the item whose
 * position equals the select field, and reports taps to an OnItemClick listener by position. Full
 * binds set the name, the position tag and the background, while payload binds refresh only the
 * name. setSelect itself triggers no redraw, so callers must notify the adapter after it.
 */
package com.talrafen.doudi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.VoiceBean;

import java.util.List;

public class VoicePersonAdapter extends RecyclerView.Adapter<VoicePersonAdapter.ViewHolder> {

    public Activity mContext;
    public List<VoiceBean> mCityList;
    public OnItemClick clickListener;

    public interface OnItemClick {
        void onItemClick(int position);
    }

    public void setOnItemClick(OnItemClick itemClick) {
        clickListener = itemClick;
    }

    public VoicePersonAdapter(Activity mContext, List<VoiceBean> mCityList) {
        this.mContext = mContext;
        this.mCityList = mCityList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_layout, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The width in the layout file is replaced after inflation, so each item is only as wide
        // as its content.
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List payloads) {
        // An empty payload list means a full rebind; a non-empty one only refreshes the name and
        // keeps the tag, listener and background.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        holder.nameTv.setText(mCityList.get(position).getName());
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        VoiceBean voiceBean = mCityList.get(position);
        viewHolder.nameTv.setText(voiceBean.getName());
        viewHolder.itemView.setTag(position);
        viewHolder.itemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read back from the tag set at bind time, so the reported index
                // is the one from the latest bind.
                clickListener.onItemClick((int) viewHolder.itemView.getTag());
            }
        });
        if (select == position) {
            viewHolder.nameTv.setBackgroundResource(R.drawable.lay_green6_solid);
        } else {
            viewHolder.nameTv.setBackgroundResource(R.drawable.circule_gray6_solid);
        }
    }

    @Override
    public int getItemCount() {
        return mCityList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private RelativeLayout itemLay;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.sy_choose_name);
            itemLay = itemView.findViewById(R.id.voice_items_lay);
        }
    }

    /**
     * Starts at 0, so the first item is highlighted until setSelect is called.
     */
    private int select = 0;

    public void setSelect(int select) {
        this.select = select;
    }
}
