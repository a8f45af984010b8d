/*
 * Lists VideoLog entries with their text, a thumbnail or a progress/failure overlay, and a choose
 * mark. A mode value set through setSelect switches the list between two modes. In normal mode a
 * row tap goes to onItemClick. In choose mode (value 1 or 9) the mark is shown and row taps go to
 * onChoseClick. Every handler reads the position from the item view's tag, which each bind
 * overwrites, so a click reports the row the holder currently shows.
 */
package com.talrafen.doudi.txttovideo;

import android.content.Context;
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
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.List;

public class VideoZuopinAdapter extends RecyclerView.Adapter<VideoZuopinAdapter.ViewHolder> {

    private List<VideoLog> list;
    public OnItemClick clickListener;
    /**
     * A mode, not a row index: 1 or 9 enables choose mode, while the default 999 and any other
     * value mean normal mode.
     */
    private int select = 999;
    /**
     * Only the item currently being bound. It is overwritten on every bind and not read by the
     * click handlers.
     */
    private VideoLog data;
    private Context context;

    public void setOnItemClick(OnItemClick listener) {
        clickListener = listener;
    }

    public interface OnItemClick {
        void onItemClick(int position);
        void onChoseClick(int position);
    }

    public VideoZuopinAdapter(Context context, List<VideoLog> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videozuopin_lay, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lp);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        data = list.get(position);

        // The mark image follows the entry's own select flag, while its visibility follows the
        // adapter mode, so chosen flags are kept when choose mode is turned off and on again.
        if (data.getSelect() == 1) {
            viewHolder.ivChose.setImageResource(R.mipmap.zuopin_chose);
        } else {
            viewHolder.ivChose.setImageResource(R.mipmap.zuopin_unchose);
        }if (select == 1 || select == 9) {
            viewHolder.ivChose.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivChose.setVisibility(View.GONE);
        }
        viewHolder.itemView.setTag(position);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (select == 1 || select == 9) {
                    clickListener.onChoseClick((int) viewHolder.itemView.getTag());
                } else {
                    clickListener.onItemClick((int) viewHolder.itemView.getTag());
                }
            }
        });
        // The mark always reports a choose click. It can only be tapped in choose mode, since it
        // is GONE otherwise.
        viewHolder.ivChose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onChoseClick((int) viewHolder.itemView.getTag());
            }
        });
        viewHolder.ciTv.setText(data.getPy_text());
        // State 2 hides the overlay and loads img_url. States 1 and 3 show the overlay with an
        // in-progress or failure icon and text. Any other state shows the overlay with whatever
        // icon and text the holder last had.
        if (data.getPy_state() == 2) {
            viewHolder.stateLay.setVisibility(View.GONE);
            ImageUtil.loadImg(context,data.getImg_url(), viewHolder.ivMenu);
        } else {
            viewHolder.stateLay.setVisibility(View.VISIBLE);
            if (data.getPy_state() == 1) {
                viewHolder.ivState.setImageResource(R.mipmap.hecheng_zhong);
                viewHolder.tvState.setText("视频生成中");
            } else if (data.getPy_state() == 3) {
                viewHolder.ivState.setImageResource(R.mipmap.hecheng_error);
                viewHolder.tvState.setText("视频生成失败");
            }
            // Entries that are not finished get a gray background drawable on the thumbnail
            // instead of a loaded image.
            viewHolder.ivMenu.setBackgroundResource(R.drawable.lay_grayc9_solid8);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // 这里用来处理 item的复用机制
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing on recycle stops a Glide request or image for an earlier entry from showing in
        // the holder once it is reused for another row.
        if (holder.ivMenu != null) { // 确保 ImageView 存在
            Glide.with(context).clear(holder.ivMenu); // 清除 Glide 的加载操作
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivMenu;
        LinearLayout stateLay;
        ImageView ivState;
        TextView tvState;
        RelativeLayout rootView;
        TextView ciTv;
        ImageView ivChose;

        public ViewHolder(View itemView) {
            super(itemView);
            ivMenu = (ImageView) itemView.findViewById(R.id.iv_menu_item);
            stateLay = (LinearLayout) itemView.findViewById(R.id.zuopin_state_lay);
            ivState = (ImageView) itemView.findViewById(R.id.iv_state_item);
            tvState = (TextView) itemView.findViewById(R.id.tv_state_item);
            rootView = (RelativeLayout) itemView.findViewById(R.id.root_view);
            ciTv = (TextView) itemView.findViewById(R.id.all_ci_tv);
            ivChose = (ImageView) itemView.findViewById(R.id.iv_chose_img);
        }
    }

    /**
     * Changes the mode and rebinds every row, so mark visibility and tap routing update at once.
     */
    public void setSelect(int positon) {
        select = positon;
        notifyDataSetChanged();
    }

}
