/*
 * Shows ImageFolder entries in a ListView, one row per folder with its cover, name and item count.
 * Tapping a row's other_lay area reports the position through onAllClick of the listener set with
 * setOnItemClick.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.ImageFolder;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频文件夹列表适配器
 */
public class VideoFolderListAdapter extends BaseAdapter {
    private Context mContext;
    public OnItemClick clickListener;

    public void setOnItemClick(OnItemClick clickListener) {
        this.clickListener = clickListener;
    }

    public VideoFolderListAdapter(Context context, List<ImageFolder> mlist) {
        // The field initializer for appList runs before this body, so the list passed in replaces
        // the empty default; a null list here would make getCount fail.
        this.appList = mlist;
        this.mContext = context;
    }

    public interface OnItemClick {
        void onItemClick(int position);

        void onAllClick(int position);
    }

    private List<ImageFolder> appList = new ArrayList<ImageFolder>();

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // 获得ViewHolder对象
            holder = new ViewHolder();
            // Inflated without a parent, so the layout root's own layout attributes are not
            // applied to the row.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_folder_video, null);
            // 得到控件
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_folder);
            holder.textName = (TextView) convertView.findViewById(R.id.tv_folder_name);
            holder.textCount = (TextView) convertView.findViewById(R.id.tv_size);
            holder.lay = (LinearLayout) convertView.findViewById(R.id.other_lay);
            // 为了方便重用，我们将ViewHolder放在convertView的一个叫做tag属性里面。
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //得到图片文件夹实例
        ImageFolder infos = appList.get(position);
        // For a folder holding 3 images, the count reads "3个"; a null folder at this position
        // skips all binding, including the click listener.
        if (infos != null) {
            //设置文件夹名称
            holder.textName.setText(infos.getName());
            //设置文件夹里面图片的个数
            holder.textCount.setText(infos.getImages().size() + "个");

            //加载图片封面（视频）
            ImageUtil.loadImg(mContext, infos.getAlbumPath(), holder.ivIcon);
            // Only onAllClick is triggered from this row, and clickListener must be set before a
            // tap because it is called directly.
            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onAllClick(position);
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        LinearLayout lay;
        ImageView ivIcon;
        TextView textName;
        TextView textCount;
    }

}
