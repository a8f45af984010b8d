/*
 * Supplies a list view with one row per QingXuBean, showing its description and a picture. Rows
 * are inflated once and then reused through a ViewHolder kept in the view's tag. The one row whose
 * position equals the value given to setSelect shows a fixed GIF resource instead of the bean's
 * own picture. setSelect only stores the position, so the list must be refreshed before the change
 * appears.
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
import com.talrafen.doudi.bean.QingXuBean;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.List;

public class QingxuAdapter extends BaseAdapter {

    private List<QingXuBean> list;
    private Context context;
    /**
     * Position of the GIF row. While the list has fewer than 1000 rows, the starting value of 999
     * matches no row until setSelect is called.
     */
    private int select = 999;

    public QingxuAdapter(Context context, List<QingXuBean> list){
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
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // children are looked up once and cached in the tag. Otherwise the cached holder is
        // reused.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_qingxu_lay,null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_qingxu_name);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_qingxu_image);
            holder.bgLay = (RelativeLayout) convertView.findViewById(R.id.iv_bg_lay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QingXuBean bean = list.get(position);

        holder.tvName.setText(bean.getQingxu_desc());
        // Only the selected position gets the GIF. Every other row, including a recycled view that
        // last showed the GIF, has its picture loaded again.
        if (select == position) { //gif
            ImageUtil.loadImgGif(context, R.mipmap.tan_moren,holder.ivHead);
        } else {
            ImageUtil.loadcacheImg(context, bean.getQingxu_pic(),  holder.ivHead);
        }


        return convertView;
    }

    public void setSelect(int position) {
        select = position;
    }

    static class ViewHolder {
        private ImageView ivHead;
        private TextView tvName;
        private RelativeLayout bgLay;
    }
}
