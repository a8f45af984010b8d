/*
 * Fills a RecyclerView with VideoBean entries, showing a dubber avatar, a rounded cover image, the
 * video name, the description and the dubber name. Tapping a row reports its adapter position
 * through the OnItemClick set with setOnItemClick.
 */
package com.talrafen.doudi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.VideoBean;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class MyVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<VideoBean> data = new ArrayList<>();
    private Activity mContext;
    public OnItemClick clickListener;
    /**
     * Holds the item bound most recently; it is overwritten on every onBindViewHolder call and is
     * not tied to any particular row.
     */
    VideoBean bean;

    public void setOnItemClick(OnItemClick clickListener) {
        this.clickListener = clickListener;
    }

    public MyVideoAdapter(Activity activity, List<VideoBean> mlist) {
        this.data = mlist;
        this.mContext = activity;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videolist_lay, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bean = data.get(position);
        RecyclerViewHolder recyclerHolder = (RecyclerViewHolder) holder;
        // Marks the holder as not recyclable, so RecyclerView keeps this row's views rather than
        // reusing them for another position.
        recyclerHolder.setIsRecyclable(false);

        ImageUtil.loadVoiceImg(mContext,bean.getImg_dubber(),recyclerHolder.ivHead);
        ImageUtil.loadRoundImg(mContext,bean.getUrl_cover(),recyclerHolder.ivVideo,6);
        recyclerHolder.videonameTv.setText(bean.getVideo_name());
        recyclerHolder.videodescTv.setText(bean.getVideo_desc());
        recyclerHolder.voiceNameTv.setText(bean.getName_dubber());
        // The click callback captures the position from this bind and calls clickListener
        // directly, so setOnItemClick must be called before rows can be tapped.
        recyclerHolder.itemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(position);
            }
        });

    }

    public interface OnItemClick {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Looks up the row's views once, when the holder is created, so binding only has to set their
     * content.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView videonameTv,videodescTv,voiceNameTv;
        ImageView ivVideo,ivHead;
        LinearLayout itemLay;

        RecyclerViewHolder(View view) {
            super(view);
            itemLay = (LinearLayout) view.findViewById(R.id.item_lay);
            videonameTv = (TextView) view.findViewById(R.id.video_name_tv);
            videodescTv = (TextView) view.findViewById(R.id.video_desc_tv);
            voiceNameTv = (TextView) view.findViewById(R.id.voice_person_tv);
            ivHead = (ImageView) view.findViewById(R.id.voice_person_image);
            ivVideo = (ImageView) view.findViewById(R.id.video_scale_iv);
        }
    }
}
