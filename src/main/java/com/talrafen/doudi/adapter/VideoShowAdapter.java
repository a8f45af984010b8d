/*
 * Binds VideoBean entries into RecyclerView cards that show a category label, the dubber name, a
 * cover image and the dubber avatar, and reports card taps through OnItemClick. A full bind sets
 * every field. A bind with a non-empty payload rewrites only the dubber name, so a caller can
 * refresh that text with notifyItemChanged(position, payload) without reloading the images.
 */
package com.talrafen.doudi.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.VideoBean;
import com.talrafen.doudi.utils.imageutil.ImageUtil;
import com.talrafen.doudi.view.RoundTextView;

import java.util.List;

/**
 * 视频展示
 */

public class VideoShowAdapter extends  RecyclerView.Adapter<VideoShowAdapter.ViewHolder>{



    /**
     * Must be set before any card is tapped, because the click handler calls it without a null
     * check.
     */
    public OnItemClick clickListener;
    public void setOnItemClick(OnItemClick clickListener){
        this.clickListener=clickListener;
    }


    public Activity mContext;
    public List<VideoBean> mData;


    //自定义接口，用于回调按钮点击事件到Activity
    public interface OnItemClick {
        void onItemClick(int position);

        void onUseClick(int position);
    }

    public VideoShowAdapter(Activity mContext , List<VideoBean> mData ){
        this.mContext =mContext;
        this.mData = mData;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView zhuboTv;
        RoundTextView fenleiTv;
        private ImageView ivThumb,ivZhubo;
        private RelativeLayout itemLay;

        public ViewHolder(View view){
            super(view);
            zhuboTv = (TextView) view.findViewById(R.id.video_zhubo_tv);
            fenleiTv = (RoundTextView) view.findViewById(R.id.video_fenlei_tv);
            ivThumb = (ImageView) view.findViewById(R.id.video_thumb_iv);
            ivZhubo = (ImageView) view.findViewById(R.id.zhubo_iv);
            itemLay = (RelativeLayout) view.findViewById(R.id.item_lay);
        }
    }

    /**
     *  创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_layout
                , parent, false);
        // The layout params exist because inflate is given the parent with attachToRoot false; the
        // width is then forced to fill the row.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lp);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder ;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List payloads) {
        // An empty payload list means a full rebind, so it delegates to the two-argument overload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.zhuboTv.setText(mData.get(position).getName_dubber());
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // The click handler reads this tag, so it reports the position from the latest bind even
        // after the holder is recycled to another row.
        viewHolder.itemView.setTag(position);
        VideoBean videoBean = mData.get(position);
        viewHolder.fenleiTv.setText(videoBean.getPeiyin_type_name());
        viewHolder.zhuboTv.setText(videoBean.getName_dubber());
        // Color.parseColor throws IllegalArgumentException if the bean's color string is not a
        // recognized color such as "#RRGGBB".
        viewHolder.fenleiTv.setBackgroungColor(Color.parseColor(videoBean.getBtn_peiyin_type_color()));
        ImageUtil.loadImgNoCorner(mContext,videoBean.getUrl_cover(),viewHolder.ivThumb);
        ImageUtil.loadVoiceImg(mContext,videoBean.getImg_dubber(),viewHolder.ivZhubo);
        // Each bind replaces the previous listener on this holder's layout.
        viewHolder.itemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick((int)viewHolder.itemView.getTag());
            }
        });


    }



    @Override
    public int getItemCount() {
        return mData.size();
    }

}
