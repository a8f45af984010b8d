/*
 * Fills a menu list with one text row per VoiceSetBean, reusing row views through a ViewHolder
 * stored in each row's tag.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.VoiceSetBean;

import java.util.List;

/**
 * 配音设置菜单
 */

public class VoiceSetAdapter extends BaseAdapter {

    private List<VoiceSetBean> list;
    private Context context;

    public VoiceSetAdapter(Context context, List<VoiceSetBean> list) {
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
     * A null convertView means no recycled row is available, so the layout is inflated and its
     * views looked up once; otherwise the holder is read back from the tag. Only the text is set
     * from the bean at this position, and no listeners are attached.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_voiceset_menu, null);
            vh.tvShow = convertView.findViewById(R.id.tv_show_setmenu);
            vh.bgLay = convertView.findViewById(R.id.voice_set_lay);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        VoiceSetBean stBean = list.get(position);
        vh.tvShow.setText(stBean.getJinage());
        return convertView;
    }






    static class ViewHolder {
        private LinearLayout bgLay;
        private TextView tvShow;
    }
}
