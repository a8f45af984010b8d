/*
 * A ListView adapter for emotion options, each row showing a description and an image. The row at
 * the select index shows an animated GIF from a resource instead of its own picture. Rows reuse
 * convertView, with a ViewHolder kept in the view's tag, so child lookups happen only when a row
 * is first inflated. setSelect stores the index and refreshes the list.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.QingXuBean;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.List;

public class DuoQingxAdapter extends BaseAdapter {
    private List<QingXuBean> list;
    private Context context;

    public DuoQingxAdapter(Context context, List<QingXuBean> list) {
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
        // The position doubles as the row id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A null convertView means there is no row to reuse. The row is inflated and its children
        // are cached in a holder set as the tag. Otherwise the tag already holds the holder from
        // that earlier inflation.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context,
                    R.layout.item_duoqx_lay, null);
            holder.tvName = (TextView) view
                    .findViewById(R.id.tv_duoqingxu_name);
            holder.ivHead = (ImageView) view
                    .findViewById(R.id.iv_qingxu_duo);
            holder.bgLay = (LinearLayout) view.findViewById(R.id.qingxu_lay);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        QingXuBean bean = list.get(position);
        holder.tvName.setText(bean.getQingxu_desc());

        ImageUtil.loadVoiceImg(context, bean.getQingxu_pic(), holder.ivHead);

        // the selected item shows the animated gif
        if (select == position) {
            ImageUtil.loadImgGif(context, Integer.valueOf(R.mipmap.tan_moren), holder.ivHead);
        } else {
            // Unselected rows load their own picture again, so a reused view that last showed the
            // GIF switches back to its image.
            ImageUtil.loadVoiceImg(context, bean.getQingxu_pic(), holder.ivHead);
        }


        return view;
    }

    /**
     * The start value 999 matches no row in a list of fewer than 1000 items, so nothing starts
     * selected.
     */
    private int select = 999;

    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
    }

    static class ViewHolder {

        private TextView tvName;
        private ImageView ivHead;
        private LinearLayout bgLay;
    }
}
