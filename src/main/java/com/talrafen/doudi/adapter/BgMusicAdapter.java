/*
 * Lists background music entries, each showing its source, title and time, with a play button and
 * a use button. The owner records one playing position and its state through setVoicePlay and then
 * refreshes. onBindViewHolder reads those two fields to choose between the play and pause icons.
 * Taps on either button are passed by position to the ClikListener given to setClikListener.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.BgMusicBean;
import com.talrafen.doudi.utils.baseutil.LogUtil;

import java.util.List;

public class BgMusicAdapter extends RecyclerView.Adapter<BgMusicAdapter.ViewHolder> {
    private List<BgMusicBean> mList;
    /**
     * Holds only the item from the most recent bind and is overwritten on every bind, so it does
     * not identify any row outside onBindViewHolder.
     */
    private BgMusicBean data;
    private ClikListener mOnItemClikListener;
    /**
     * The start value 9999 matches no row in a shorter list, so every row shows the play icon
     * until setVoicePlay is called.
     */
    private int selectvoice = 9999;
    private int isPlay = 0;//播放状态，1 播放中
    public void setClikListener(ClikListener onClikListener) {
        this.mOnItemClikListener = onClikListener;
    }


    private Context mContext;
    private int select = 9999;

    public BgMusicAdapter(Context context, List<BgMusicBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_bg, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        data = mList.get(position);
        holder.tv_from.setText("来源：" + data.getBgm_from());
        holder.tv_name.setText(data.getBgm_title());
        holder.tv_time.setText("时间：" + data.getBgm_time());
        // Only the row equal to selectvoice can show pause, and only while isPlay is 1. States 0
        // and 2 fall back to the play icon, the same as other rows. For example, after
        // setVoicePlay(3, 1) and a refresh, row 3 shows pause and every other row shows play.
        if (selectvoice == position) {
            if (isPlay == 0) {
                holder.ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
            } else if (isPlay == 1) {
                holder.ivPlay.setImageResource(R.mipmap.ic_zhubo_pause);//播放中显示暂停图标
            } else if (isPlay == 2) {
                holder.ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
            }
        } else {
            holder.ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
        }
        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All rows are redrawn before the listener runs. The listener gets the position
                // captured when this row was last bound.
                notifyDataSetChanged();
                mOnItemClikListener.onPlayClick(position);
            }
        });
        holder.tvUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClikListener.onUseClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Only stores the state and does not notify the adapter. The caller must refresh afterwards
     * for the icons to change.
     */
    public void setVoicePlay(int pos, int type) {
        LogUtil.log("位置" + pos);
        selectvoice = pos;
        isPlay = type;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_from, tv_name, tv_time, tvUse;
        ImageView ivPlay;
        RelativeLayout rootView;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_from = (TextView) itemView.findViewById(R.id.tv_bg_from);
            tv_name = (TextView) itemView.findViewById(R.id.tv_bg_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_bg_time);
            tvUse = (TextView) itemView.findViewById(R.id.bg_use_tv);
            rootView = itemView.findViewById(R.id.root_view);
            ivPlay = itemView.findViewById(R.id.bg_play_iv);
        }
    }

    public interface ClikListener {
        void onPlayClick(int pos);

        void onUseClick(int pos);
    }
}
