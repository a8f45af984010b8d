/*
 * Shows the video aspect-ratio choices of a VideoBiliBean as tappable items, each with a label and
 * an icon whose art depends on whether the item is selected. The adapter reads and rewrites the
 * same BiliBean list the bean holds. On each bind, changeImg swaps the item's imgPath to its
 * selected or normal drawable before Glide loads it. Taps only report the bound position and the
 * whole bean to the listener. Selection changes only through setSelect, which stores the index and
 * rebinds every row, and the selected row's bind writes that index back into the bean.
 */
package com.talrafen.doudi.txttovideo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrafen.doudi.R;

import java.util.List;

public class VideoBiliAdapter extends RecyclerView.Adapter<VideoBiliAdapter.ViewHolder> {

    /**
     * Same list object as allData's BiliBean list when the bean has one, so imgPath changes made
     * by changeImg show up here. If the bean's list was unset, this is a detached empty list and
     * the adapter shows no rows.
     */
    public List<VideoBiliBean.BiliBean> mTableList;
    public OnItemClick clickListener;
    public VideoBiliBean allData;
    public Activity mContext;
    /**
     * Selected row. 999 matches no position in any list shorter than 1000 items, so nothing is
     * highlighted until setSelect is called.
     */
    int index = 999;

    public interface OnItemClick {
        void onItemClick(int position, VideoBiliBean zjList);
    }


    public void setOnItemClick(OnItemClick listener) {
        clickListener = listener;
    }

    public VideoBiliAdapter(Activity context, VideoBiliBean listData) {
        mContext = context;
        allData = listData;
        mTableList = listData.getBiliBean();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videobili_lay, parent, false);
        // Width is forced to WRAP_CONTENT whatever the item layout declares, so each item is only
        // as wide as its content.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(lp);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        // Selection state is applied during binding, so the bean's selectIndex only changes when
        // the selected row is actually bound. For example, setSelect(2) refreshes all rows, and
        // binding row 2 sets selectIndex to 2.
        if (index==position){
            allData.setSelectIndex(position);
            changeImg(1,position);
            holder.itemClickLay.setBackgroundResource(R.mipmap.bili_sel_bg);
        }else {
            changeImg(0,position);
            holder.itemClickLay.setBackgroundResource(R.mipmap.bili_normal_bg);

        }
        // changeImg above must run first, because it rewrites this item's imgPath, which the Glide
        // call below reads.
        holder.nameTv.setText(mTableList.get(position).getBili());
        Glide.with(mContext).asDrawable().load(mTableList.get(position).getImgPath()).into(holder.ivHead);

        holder.itemClickLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time. setOnItemClick must have been called
                // before any tap, since the listener is used without a null check.
                clickListener.onItemClick(position,allData);
            }
        });

    }


    /**
     * Sets the item's imgPath from its ratio label: type 1 picks the selected drawable and any
     * other type the normal one. For example, an item labelled "16:9" gets video_scale169_select
     * when type is 1. A label outside the five listed, including the "" that getBili returns for a
     * missing label, leaves imgPath as it was.
     */
    private void changeImg(int type, int imgIndex) {
        if (type == 1) {
            if ("1:1".equals(allData.getBiliBean().get(imgIndex).getBili())) {
                allData.getBiliBean().get(imgIndex).setImgPath(R.mipmap.video_scale11_select);
            } else if ("3:4".equals(allData.getBiliBean().get(imgIndex).getBili())) {
                allData.getBiliBean().get(imgIndex).setImgPath(R.mipmap.video_scale34_select);
            } else if ("4:3".equals(allData.getBiliBean().get(imgIndex).getBili())) {
                allData.getBiliBean().get(imgIndex).setImgPath(R.mipmap.video_scale43_select);
            } else if ("16:9".equals(allData.getBiliBean().get(imgIndex).getBili())) {
                allData.getBiliBean().get(imgIndex).setImgPath(R.mipmap.video_scale169_select);
            } else if ("9:16".equals(allData.getBiliBean().get(imgIndex).getBili())) {
                allData.getBiliBean().get(imgIndex).setImgPath(R.mipmap.video_scale916_select);
            }

        } else {
            if ("1:1".equals(allData.getBiliBean().get(imgIndex).getBili())) {
                allData.getBiliBean().get(imgIndex).setImgPath(R.mipmap.video_scale11_normal);
            } else if ("3:4".equals(allData.getBiliBean().get(imgIndex).getBili())) {
                allData.getBiliBean().get(imgIndex).setImgPath(R.mipmap.video_scale34_normal);
            } else if ("4:3".equals(allData.getBiliBean().get(imgIndex).getBili())) {
                allData.getBiliBean().get(imgIndex).setImgPath(R.mipmap.video_scale43_normal);
            } else if ("16:9".equals(allData.getBiliBean().get(imgIndex).getBili())) {
                allData.getBiliBean().get(imgIndex).setImgPath(R.mipmap.video_scale169_normal);
            } else if ("9:16".equals(allData.getBiliBean().get(imgIndex).getBili())) {
                allData.getBiliBean().get(imgIndex).setImgPath(R.mipmap.video_scale916_normal);
            }

        }

    }

    @Override
    public int getItemCount() {
        return mTableList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemClickLay;
        private ImageView ivHead;
        private TextView nameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            itemClickLay = (LinearLayout) itemView.findViewById(R.id.iv_clickbg_lay);
            nameTv = (TextView) itemView.findViewById(R.id.tv_bili_name);
            ivHead = (ImageView) itemView.findViewById(R.id.iv_bili_image);
        }


    }

    /**
     * Stores the new selected row and rebinds all rows, so the previously selected row reverts to
     * normal art and the new one gets selected art.
     */
    public void setSelect(int position) {
        index = position;
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

}
