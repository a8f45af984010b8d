/*
 * Shows VideoBean cards and can wrap them with one optional header view and one optional footer
 * view. Adapter positions are mapped so the header sits at 0, the footer at the last position, and
 * data rows sit in between, shifted down by one when a header exists. When the RecyclerView uses a
 * GridLayoutManager, a span lookup makes the header and footer fill a whole row. The RecyclerView
 * is captured on attach, so a header or footer added before or after attaching still gets the span
 * lookup.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.VideoBean;
import com.talrafen.doudi.utils.imageutil.ImageUtil;
import com.talrafen.doudi.view.RoundTextView;

import java.util.List;

/**
 * 视频展示
 */

public class VideoShowNewAdapter extends  RecyclerView.Adapter<VideoShowNewAdapter.MyHolder>{

    /**
     * Set by onAttachedToRecyclerView and null until then, in which case ifGridLayoutManager does
     * nothing.
     */
    private RecyclerView mRecyclerView;
    /**
     * View-type codes returned by getItemViewType and read back in onCreateViewHolder.
     */
    private int TYPE_NORMAL = 1000;
    private int TYPE_HEADER = 1001;
    private int TYPE_FOOTER = 1002;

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

    public VideoShowNewAdapter(Activity mContext , List<VideoBean> mData ){
        this.mContext =mContext;
        this.mData = mData;
    }

    /**
     *  创建ViewHolder
     */
    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view ;
        // Header and footer holders wrap the one stored view instance rather than inflating a new
        // view.
        if (viewType==TYPE_FOOTER){
            return new MyHolder(VIEW_FOOTER);
        }else if(viewType==TYPE_HEADER){
            return new MyHolder(VIEW_HEADER);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_layout
                , parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lp);

        return  new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int off) {
        // Header and footer views are supplied already built, so nothing is bound for them.
        if(isHeaderView(off) || isFooterView(off)){
            return;
        }
        // Converts the adapter position to a data index; with a header, adapter position 1 becomes
        // data index 0.
        if(haveHeaderView()){
            off = off-1;
        }
        VideoBean videoBean = mData.get(off);
        // The views are looked up on every bind because MyHolder keeps only the item view.
        TextView zhuboTv = (TextView) holder.itemView.findViewById(R.id.video_zhubo_tv);
        RoundTextView fenleiTv = (RoundTextView) holder.itemView.findViewById(R.id.video_fenlei_tv);
        ImageView ivThumb = (ImageView) holder.itemView.findViewById(R.id.video_thumb_iv);
        ImageView ivZhubo = (ImageView) holder.itemView.findViewById(R.id.zhubo_iv);
        RelativeLayout itemLay = (RelativeLayout) holder.itemView.findViewById(R.id.item_lay);
        fenleiTv.setText(videoBean.getPeiyin_type_name());
        zhuboTv.setText(videoBean.getName_dubber());
        fenleiTv.setBackgroungColor(Color.parseColor(videoBean.getBtn_peiyin_type_color()));
        ImageUtil.loadImgNoCorner(mContext,videoBean.getUrl_cover(),ivThumb);
        ImageUtil.loadVoiceImg(mContext,videoBean.getImg_dubber(),ivZhubo);
        // The click reports the data index, not the adapter position, as it was when the row was
        // bound.
        final int finalI = off;
        itemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(finalI);
            }
        });


    }



    @Override
    public int getItemCount() {
        // Example: 3 data items with both a header and a footer give 5 positions: 0 is the header,
        // 1 to 3 are data indexes 0 to 2, and 4 is the footer. A null list counts as zero data
        // rows.
        int off = mData==null?0:mData.size();
        if(haveFooterView()){
            off = off+1;
        }
        if(haveHeaderView()){
            off=off+1;
        }
        return off;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderView(position)){
            return TYPE_HEADER;
        }
        if (isFooterView(position)){
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        try{
            // Keeps the first RecyclerView this adapter is attached to; later attachments leave
            // the field unchanged.
            if(this.mRecyclerView==null && mRecyclerView!=recyclerView){
                mRecyclerView = recyclerView;
            }
            ifGridLayoutManager();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * RecyclerView 添加头部和底部
     */
    private View VIEW_HEADER;
    private View VIEW_FOOTER;

    public static class MyHolder extends  RecyclerView.ViewHolder{
        public MyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inflates with a null parent, so the root view gets no layout params from a container.
     */
    private View getLayout(int id) {
        return LayoutInflater.from(mContext).inflate(id, null);
    }

    /**
     * Only one header is allowed, and a second call throws. The header becomes position 0, and the
     * insert notification shifts every existing row down by one.
     */
    public void addHeaderView(View view) {
        if (haveHeaderView()) {
            throw new IllegalStateException("hearview has already exists!");
        } else {
            //避免出现宽度自适应
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            VIEW_HEADER = view;
            ifGridLayoutManager();
            notifyItemInserted(0);
        }
    }

    public void addFooterView(View view) {
        if (haveFooterView()) {
            throw new IllegalStateException("footerView has already exists!");
        } else {
            //避免出现宽度自适应
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            VIEW_FOOTER = view;
            ifGridLayoutManager();
            // The footer field is set first, so getItemCount already includes the footer and the
            // insert is reported at the new last position.
            notifyItemInserted(getItemCount() - 1);
        }
    }
    private void ifGridLayoutManager(){
            if(mRecyclerView==null) {
                return;
            }
            final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                gridLayoutManager.getSpanSizeLookup();
                // Replaces whatever span lookup the grid had. With a span count of 3, the header
                // and footer return 3 and fill a row, while each data card returns 1.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return (isHeaderView(position) || isFooterView(position)) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
            }
    }
    private boolean haveHeaderView() {
        return VIEW_HEADER != null;
    }
    public boolean haveFooterView() {
        return VIEW_FOOTER != null;
    }

    private boolean isHeaderView(int position) {
        return haveHeaderView() && position==0;
    }
    /**
     * Depends on getItemCount, so the footer position moves as data rows are added or removed.
     */
    private boolean isFooterView(int offset){
        return haveFooterView() && offset==getItemCount()-1;
    }
}
