/*
 * Lists AudioBean entries in a list view as text buttons showing each bean's display name. The row
 * at the selected position is drawn on a different background. Rows are created once and reused
 * through a ViewHolder stored in the view tag. setSelect only records the position, so the owning
 * list must be refreshed to redraw.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.AudioBean;

import java.util.List;

public class ShowFormatAdapter extends BaseAdapter {

    private List<AudioBean> list;
    private Context context;
    /**
     * While there are fewer than 1000 rows, 999 leaves every row unhighlighted until setSelect is
     * called.
     */
    private int select = 999;
    public ShowFormatAdapter(Context context, List<AudioBean> list){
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
            convertView = View.inflate(context,R.layout.item_audioformat_menu,null);
            holder.tvShow = (TextView) convertView.findViewById(R.id.tv_show_setmenu);
            holder.bgLay = (LinearLayout) convertView.findViewById(R.id.voice_set_lay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The background is set in both branches, so a reused row drops the highlight it had at
        // its previous position.
        if (select == position) {
            holder.tvShow.setBackgroundResource(R.drawable.lay_blue6_bj);
        } else {
            holder.tvShow.setBackgroundResource(R.drawable.lay_black2a2_solid6);
        }
        AudioBean bean = list.get(position);
        holder.tvShow.setText(bean.getShowName());

        return convertView;
    }

    public void setSelect(int position) {
        select = position;
    }

    static class ViewHolder {
        private TextView tvShow;
        private LinearLayout bgLay;
    }
}
