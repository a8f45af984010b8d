/*
 * Binds PeiYLogDb records to ListView rows showing name, creation time and text, each row with a
 * delete button and a play button. Button taps are forwarded by position to the onClick callback
 * set with setClick. setVoicePlay records which row is playing and in what state, so getView can
 * pick the play or pause icon.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.db.PeiYLogDb;

import java.util.List;

public class MyPeiYinAdapter extends BaseAdapter {

    private List<PeiYLogDb> list;
    private Context context;
    /**
     * 9999 matches no list position, so no row shows the pause icon until setVoicePlay is called.
     */
    private int selectvoice = 9999;
    private int isPlay;
    public void setClick(onClick click) {
        this.click = click;
    }

    private onClick click;

    public MyPeiYinAdapter(Context context, List<PeiYLogDb> list) {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then reused; the ViewHolder stored as the tag keeps the
        // looked-up views, so later calls skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_peiyin_menu, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_peiyin_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_peiyin_time);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_peiyin_content);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.delete_iv);
            holder.ivPlay = (ImageView) convertView.findViewById(R.id.play_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the selected row can show the pause icon, and only when isPlay is 1; isPlay 0 or 2
        // and every other row get the play icon, which also resets an icon left on a reused view.
        if (selectvoice == position){
            if (isPlay ==1){
                holder.ivPlay.setImageResource(R.mipmap.ic_voice_pause);
            }else if (isPlay ==2 || isPlay == 0){
                holder.ivPlay.setImageResource(R.mipmap.ic_voice_play);
            }
        }else {
            holder.ivPlay.setImageResource(R.mipmap.ic_voice_play);
        }
        // Listeners are replaced on every bind so that they carry this row's position; click must
        // be set through setClick before the user taps, since it is called without a check.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.delete(position);
            }
        });
        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.play(position);
            }
        });
        PeiYLogDb db = list.get(position);
        holder.tvName.setText(db.voice_name);
        holder.tvTime.setText(db.create_time);
        holder.tvContent.setText(db.word);
        return convertView;
    }

    /**
     * Only stores the values; the caller must call notifyDataSetChanged for visible rows to redraw
     * their icons.
     */
    public void setVoicePlay(int selectvoice,int isPlay) {
        this.selectvoice = selectvoice;
        this.isPlay = isPlay;
    }

    static class ViewHolder {
        private TextView tvName;
        private TextView tvTime;
        private TextView tvContent;
        private ImageView ivDelete;
        private ImageView ivPlay;
    }

    public interface onClick{
        void delete(int position);
        void play(int position);
    }
}
