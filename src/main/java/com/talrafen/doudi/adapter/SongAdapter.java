/*
 * Lists SongBean entries in a list view with path, name, size in kilobytes, a play/pause icon and
 * a choose icon. The row at the selected position shows the pause icon while the recorded play
 * status is 1; every other row shows play. Play and choose taps are forwarded with the row
 * position to the OnItemClick listener, which must be set before rows are drawn. The choose icon
 * follows each bean's isChoose flag, and the caller refreshes the list after changing beans or
 * calling setSelect.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.SongBean;

import java.util.List;

public class SongAdapter extends BaseAdapter {

    private List<SongBean> list;
    private Context context;
    private int select = 999;
    private int choose = 9999;
    /**
     * Play state of the selected row. Only the value 1 switches its icon to pause.
     */
    private int playStatus = 0;

    public SongAdapter(Context context, List<SongBean> list){
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount(){
        return list.size();
    }

    @Override
    public Object getItem(int position){
        return list.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context,R.layout.item_song_menu,null);
            holder.tvPath = (TextView) convertView.findViewById(R.id.tv_song_path);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_song_name);
            holder.tvSize = (TextView) convertView.findViewById(R.id.tv_song_size);
            holder.ivPlay = (ImageView) convertView.findViewById(R.id.play_song_iv);
            holder.ivChoose = (ImageView) convertView.findViewById(R.id.choose_iv);
            holder.choosLay = (RelativeLayout) convertView.findViewById(R.id.choose_lay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every row resets its icon, so only the selected row can show pause. For example,
        // setSelect(3, 1) makes row 3 show pause and all others play, while setSelect(3, 0) shows
        // play on every row.
        if (select == position) {
            if (playStatus == 1) {//播放中的
                holder.ivPlay.setImageResource(R.mipmap.ic_zhubo_pause);
            } else {
                holder.ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
            }
        } else {
            holder.ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
        }

        // Listeners are replaced on each getView call, so a reused row reports its new position
        // rather than the one it first displayed.
        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onPlayClick(position);
            }
        });
        holder.choosLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onChooseClick(position);
            }
        });

        SongBean bean = list.get(position);

        holder.tvPath.setText(bean.path);
        holder.tvName.setText(bean.song);
        // Size is divided by 1000 with integer division, so 2,500,000 shows as 2500kb and any size
        // from 1 to 999 shows 0kb. Zero or negative sizes take the else branch and also show 0kb.
        if(bean.size > 0){
            long size = bean.size/1000;
            holder.tvSize.setText("大小：" + size+ "kb");
        } else {
            holder.tvSize.setText("大小：0kb");
        }
        if (choose == position) {
            if (bean.isChoose) {
                holder.ivChoose.setImageResource(R.mipmap.ic_choose_blue);
            } else {
                holder.ivChoose.setImageResource(R.mipmap.ic_choose_grey);
            }
        } else {
            if (bean.isChoose) {
                holder.ivChoose.setImageResource(R.mipmap.ic_choose_blue);
            } else {
                holder.ivChoose.setImageResource(R.mipmap.ic_choose_grey);
            }
        }

        return convertView;
    }
    public OnItemClick clickListener;

    public void setOnItemClick(OnItemClick clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnItemClick {
        void onPlayClick(int index);
        void onChooseClick(int index);
    }

    public void setChoose(int position) {
        choose = position;
    }

    /**
     * Records the current row and its play state together. Both take effect on the next redraw.
     */
    public void setSelect(int position, int play) {
        select = position;
        playStatus = play;
    }

    static class ViewHolder {
        private TextView tvName;
        private TextView tvPath;
        private TextView tvSize;
        private ImageView ivPlay;
        private ImageView ivChoose;
        private RelativeLayout choosLay;
    }
}
