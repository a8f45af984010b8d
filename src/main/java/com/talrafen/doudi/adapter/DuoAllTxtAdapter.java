/*
 * Shows dubbing text entries. Each row has a speaker image loaded through ImageUtil, and its text
 * sits on a background that alternates between two colors by position. Each row is bound only from
 * its position in the list passed to the constructor. setSelect stores an index and redraws the
 * whole list.
 */
package com.talrafen.doudi.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.DuoTxtBean;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class DuoAllTxtAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DuoTxtBean> data = new ArrayList<>();
    /**
     * Holds the item from the latest bind and is overwritten each time.
     */
    DuoTxtBean bean;
    private int select = 9999;

    private Activity mContext;

    public DuoAllTxtAdapter(Activity context, List<DuoTxtBean> list) {
        this.data = list;
        this.mContext = context;
    }


    public void setOnItemClick(OnItemClick onItemClick) {
        this.clickListener = onItemClick;
    }

    public OnItemClick clickListener;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_txtall_lay, parent, false);
        return new DuoAllTxtAdapter.RecyclerViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bean = data.get(position);
        // The cast holds because onCreateViewHolder only ever creates RecyclerViewHolder.
        RecyclerViewHolder recyclerViewHolder = (DuoAllTxtAdapter.RecyclerViewHolder) holder;
        // A holder marked not recyclable is not reused for other positions, so scrolling creates
        // new holders instead of rebinding old ones.
        recyclerViewHolder.setIsRecyclable(false);
        ImageUtil.loadVoiceImg(mContext, bean.getImg_dubber(), recyclerViewHolder.ivHead);
        recyclerViewHolder.tvTxt.setText(bean.getPy_text());
        // alternating row backgrounds
        if (position % 2 == 0) {
            recyclerViewHolder.tvTxt.setBackgroundColor(Color.parseColor("#283B55"));
        } else {
            recyclerViewHolder.tvTxt.setBackgroundColor(Color.parseColor("#255762"));
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnItemClick {
        void onPlayClick(int pos);

        void onUseClick(int pos);

        void onMoreClick(int pos);
    }

    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvTxt;

        ImageView ivHead;

        RecyclerViewHolder(View view) {
            super(view);
            tvTxt = (TextView) view.findViewById(R.id.duo_item_txt);
            ivHead = (ImageView) view.findViewById(R.id.item_voice_image);
        }
    }

    /**
     * Redraws every row as soon as the value is stored.
     */
    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
    }
}
