/*
 * Lists a dubber's sample texts, each row with a play button and a use button whose taps go to the
 * onClick callback with the row's position. The row chosen with setVoicePlay shows a pause icon
 * when the playback state is 1; rows other than the chosen one always show the play icon.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.ShiTingBean;

import java.util.List;

/**
 * 主播试听列表
 */

public class VoiceDetailsAdapter extends BaseAdapter {

    private List<ShiTingBean> list;
    private Context context;
    /**
     * Playback state for the selected row: 1 shows pause, and 0 or 2 show play. Any other value
     * leaves the selected row's icon as the recycled view had it.
     */
    private int isPlay;

    private onClick click;
    /**
     * Must be set before either button is tapped, because both handlers call it without a null
     * check.
     */
    public void setClick(onClick click){
        this.click = click;
    }
    public interface onClick{
        void useVoice(int position);
        void playVoice(int position);
    }
    public VoiceDetailsAdapter(Context context, List<ShiTingBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Starts at 9999, so no row below that position counts as selected until setVoicePlay is
     * called.
     */
    private int selectvoice = 9999;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_peiyin_menu, null);
            vh.tvContent = convertView.findViewById(R.id.tv_peiyin_content);
            vh.tvUse = convertView.findViewById(R.id.to_use_tv);
            vh.ivPlay = convertView.findViewById(R.id.play_iv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (selectvoice == position){
            if (isPlay==1){
                vh.ivPlay.setImageResource(R.mipmap.ic_zhubo_pause);
            }else if(isPlay==2||isPlay==0){
                vh.ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
            }
        }else{
            vh.ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
        }

        // The listeners are rebuilt on each getView call with the final position, so a recycled
        // row reports the position it now shows.
        vh.tvUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click.useVoice(position);
            }
        });
        vh.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click.playVoice(position);
            }
        });
        ShiTingBean stBean = list.get(position);
        vh.tvContent.setText(stBean.getDubber_listen());
        return convertView;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list before the icons
     * change.
     */
    public void setVoicePlay(int selectvoice,int isPlay){
        this.selectvoice = selectvoice;
        this.isPlay = isPlay;
    }



    static class ViewHolder {
        private ImageView  ivPlay;
        private TextView tvContent,tvUse;
    }
}
