/*
 * Shows one image tile per ParseVideoBean, loading the bean's resource URL through ImageUtil and
 * marking the tile by the bean's own select flag. Row views are recycled through a ViewHolder kept
 * in the view's tag, so inflation and view lookups happen once per row view.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.ParseVideoBean;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.List;

/**
 * 视频配音图片
 */

public class VideoImgAdapter extends BaseAdapter {

    private List<ParseVideoBean> list;
    private Context context;

    public VideoImgAdapter(Context context, List<ParseVideoBean> list) {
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
     * Starts at 999 and only changes through setSelect.
     */
    private int select = 999;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A null convertView means no recycled row is available, so a new layout is inflated and
        // its holder stored as the tag; otherwise the stored holder is reused.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_videoimg_lay, null);
            vh.ivImage = convertView.findViewById(R.id.iv_image_video);
            vh.ivSelect = convertView.findViewById(R.id.iv_image_select);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ParseVideoBean stBean = list.get(position);
        ImageUtil.loadVoiceImg(context,stBean.getResource_url(),vh.ivImage);
        // Both branches set a background, so a recycled tile never keeps the previous tile's
        // highlight.
        if (stBean.isSelect()){
            vh.ivSelect.setBackgroundResource(R.drawable.lay_oragen2e_solid30);
        }else{
            vh.ivSelect.setBackgroundResource(R.drawable.lay_grayb2_solid30);
        }
        return convertView;
    }

    /**
     * Stores the index and calls notifyDataSetChanged so every visible row is rebound.
     */
    public void setSelect(int select){
        this.select = select;
        notifyDataSetChanged();
    }


    



    static class ViewHolder {
        private ImageView  ivImage,ivSelect;

    }
}
