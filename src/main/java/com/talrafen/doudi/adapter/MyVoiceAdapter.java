/*
 * Fills a RecyclerView with dubber voices from VoiceBean: avatar, name, description, a play
 * control and a details icon. Two independent row indexes drive the look: select gives one row the
 * highlighted background, and selectvoice together with isPlay decides whether that row's play
 * icon is hidden, shows pause or shows play. Taps on the play area, the row and the details icon
 * go to the three OnItemClick callbacks with the bound position. setVoicePlay and setSelect only
 * store values, so the caller must refresh the adapter afterwards.
 */
package com.talrafen.doudi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.VoiceBean;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class MyVoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<VoiceBean> data = new ArrayList<>();
    private Activity mContext;
    /**
     * 9999 matches no position, so initially no row is highlighted; selectvoice below uses the
     * same value, so no play icon is shown either.
     */
    private int select = 9999;
    /**
     * When comeFrom is 2 the details icon is hidden; any other value shows it.
     */
    public int comeFrom;
    public OnItemClick clickListener;
    VoiceBean bean;
    private int selectvoice = 9999;
    private int isPlay;

    public void setOnItemClick(OnItemClick clickListener) {
        this.clickListener = clickListener;
    }

    public MyVoiceAdapter(Activity activity, List<VoiceBean> mlist, int comeFrom) {
        this.data = mlist;
        this.mContext = activity;
        this.comeFrom = comeFrom;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voicelist_lay, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bean = data.get(position);
        RecyclerViewHolder recyclerHolder = (RecyclerViewHolder) holder;
        // With recycling disabled each holder stays with its row, yet every visibility and
        // background is still set explicitly below.
        recyclerHolder.setIsRecyclable(false);

        ImageUtil.loadVoiceImg(mContext,bean.getImg_dubber(),recyclerHolder.ivHead);
        recyclerHolder.nameTv.setText(bean.getName_dubber());
        recyclerHolder.descTv.setText(bean.getDesc_dubber());

        if (comeFrom == 2) {
            recyclerHolder.ivDetails.setVisibility(View.GONE);
        } else {
            recyclerHolder.ivDetails.setVisibility(View.VISIBLE);
        }
        //点击播放事件
        recyclerHolder.playLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onPlayClick(position);
            }
        });
        // For example, after setVoicePlay(3, 1) row 3 shows the pause icon; setVoicePlay(3, 2)
        // switches it to the play icon; setVoicePlay(3, 0) hides it, as on every row other than 3.
        if (selectvoice == position) {
            if (isPlay == 0) {
                recyclerHolder.ivPlay.setVisibility(View.INVISIBLE);
            } else if (isPlay == 1) {
                recyclerHolder.ivPlay.setVisibility(View.VISIBLE);
                recyclerHolder.ivPlay.setImageResource(R.mipmap.ic_voice_pause);
            } else if (isPlay == 2) {
                recyclerHolder.ivPlay.setVisibility(View.VISIBLE);
                recyclerHolder.ivPlay.setImageResource(R.mipmap.ic_voice_play);
            }
        } else {
            recyclerHolder.ivPlay.setVisibility(View.INVISIBLE);
        }

        // The background choice is separate from the play state, so one row can be highlighted
        // while another row plays.
        if (select == position) {
            recyclerHolder.itemLay.setBackgroundResource(R.drawable.choose_blue10_bj);
        } else {
            recyclerHolder.itemLay.setBackgroundResource(R.drawable.lay_black333_solid10);
        }
        recyclerHolder.itemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(position);
            }
        });

        // All three handlers call clickListener without a null check, so setOnItemClick must come
        // before any tap.
        recyclerHolder.ivDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClickDetails(position);
            }
        });

    }

    public interface OnItemClick {
        void onPlayClick(int position);
        void onItemClick(int position);
        void onClickDetails(int position);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setVoicePlay(int selectvoice, int isPlay) {
        this.selectvoice = selectvoice;
        this.isPlay = isPlay;
    }

    public void setSelect(int select) {
        this.select = select;
    }


    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv, descTv;
        ImageView ivHead, ivDetails, ivPlay;
        LinearLayout itemLay;
        RelativeLayout playLay;

        RecyclerViewHolder(View view) {
            super(view);
            ivPlay = (ImageView) view.findViewById(R.id.item_play_image);
            itemLay = (LinearLayout) view.findViewById(R.id.item_lay);
            nameTv = (TextView) view.findViewById(R.id.person_name_tv);
            descTv = (TextView) view.findViewById(R.id.voice_desc_tv);
            ivHead = (ImageView) view.findViewById(R.id.item_person_image);
            ivDetails = (ImageView) view.findViewById(R.id.voice_details_iv);
            playLay = (RelativeLayout) view.findViewById(R.id.item_play_lay);
        }
    }
}
