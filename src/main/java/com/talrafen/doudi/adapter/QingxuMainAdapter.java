/*
 * Feeds a RecyclerView with QingXuBean items, each shown as a name and an image, each as wide as
 * its content. The item at the selected position plays a fixed GIF and the rest show the bean's
 * picture. Tapping an item's click area passes its bound position to the registered OnItemClick.
 * After setSelect, a notify call with any non-empty payload swaps only the images and leaves names
 * and listeners as they were bound.
 */
package com.talrafen.doudi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.QingXuBean;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.List;

public class QingxuMainAdapter extends RecyclerView.Adapter<QingxuMainAdapter.ViewHolder> {

    public Activity mContext;
    public List<QingXuBean> mTableList;

    public OnItemClick clickListener;

    public void setOnItemClick(OnItemClick clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnItemClick {
        void onItemClick(int index);
    }

    /**
     * Index of the item that plays the GIF. It starts at 0, so the first item is highlighted
     * before setSelect is ever called.
     */
    private int select = 0;

    public   QingxuMainAdapter(Activity mContext, List<QingXuBean> tableList) {
        this.mContext = mContext;
        this.mTableList = tableList;
    }

    @Override
    public QingxuMainAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qingxumain_lay, parent, false);
        ViewGroup.LayoutParams layoutParams =  view.getLayoutParams();
        // Width is forced to WRAP_CONTENT whatever the layout file declares, so each item is only
        // as wide as its content.
        layoutParams.width = RecyclerView.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
        QingxuMainAdapter.ViewHolder viewHolder = new QingxuMainAdapter.ViewHolder(view);

        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemClickLay;
        private TextView nameTv;
        private ImageView ivHead;
        RelativeLayout itemLay;

        public  ViewHolder(View view) {
            super(view);
            itemClickLay = (LinearLayout) view.findViewById(R.id.iv_clickbg_lay);
            nameTv = (TextView) view.findViewById(R.id.tv_qingxumain_name);
            itemLay = (RelativeLayout) view.findViewById(R.id.iv_mainbg_lay);
            ivHead = (ImageView) view.findViewById(R.id.iv_qingxuall_image);

        }
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i, List payloads) {
        // An empty payload list means a full rebind. Any payload, whatever it contains, only
        // refreshes the image for the current selection.
        if(payloads.isEmpty()){
            onBindViewHolder(viewHolder, i);
        }else{
            if (select == i) { //gif
                ImageUtil.loadImgGif(mContext, R.mipmap.tan_moren, viewHolder.ivHead);
            } else {
                // Partial rebinds load non-selected pictures through ImageUtil, while the full
                // bind below calls Glide directly.
                ImageUtil.loadVoiceImg(mContext, mTableList.get(i).getQingxu_pic(), viewHolder.ivHead);
            }
        }
    }

    @Override
    public void onBindViewHolder(QingxuMainAdapter.ViewHolder holder, int i) {
        holder.nameTv.setText(mTableList.get(i).getQingxu_desc());
        // The position is kept in the item view's tag for other code. The listener below reports
        // the captured i instead.
        holder.itemView.setTag(i);
        holder.itemClickLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports i as captured when this holder was last fully bound, not the holder's
                // current adapter position.
                clickListener.onItemClick(i);
            }
        });

        if (select == i) { //gif
            Glide.with(mContext).asGif().load(R.mipmap.tan_moren).into(holder.ivHead);
        } else {
            Glide.with(mContext).asDrawable().load(mTableList.get(i).getQingxu_pic()).into(holder.ivHead);
        }
    }

    @Override
    public int getItemCount() {
        return mTableList.size();
    }


    public void setSelect(int position) {
        select = position;
    }

    @Override
    public long getItemId(int position){
        // Ids are the positions themselves, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }
}
