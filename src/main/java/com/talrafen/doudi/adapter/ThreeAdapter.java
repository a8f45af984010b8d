/*
 * Binds LogBean records to a RecyclerView, showing text, dubber name, time and image, with per-row
 * controls that depend on the record's state. State-1 records show only a state label. State-2
 * records show either a delete icon or, in choose mode, a choose icon whose yellow or grey image
 * follows the bean's select flag. Row, details, delete and choose taps are forwarded with the
 * holder's current layout position to the registered listener. setSelect switches the mode and
 * redraws every row.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.LogBean;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.List;

public class ThreeAdapter extends RecyclerView.Adapter<ThreeAdapter.ViewHolder> {
    private Context mContext;
    private List<LogBean> mList ;
    private LogBean data;
    private OnItemClikListener mOnItemClikListener;
    /**
     * Mode flag set through setSelect. Only 12345 switches state-2 rows from the delete icon to
     * the choose icon; the starting value of 9999 keeps delete showing.
     */
    private int choseType = 9999;
    public void setItemClikListener(OnItemClikListener OnItemClikListener) {
        this.mOnItemClikListener = OnItemClikListener;
    }

    public ThreeAdapter(Context mContext, List<LogBean> list) {
        this.mContext = mContext;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //载入创建一个ViewHolder的View
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_three,parent,false);
        //指定ViewHolder
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }



    /**
     * @param holder 子项ViewHolder  用来缓存子项中的View和数据 便于获取
     * @param position 子项下标
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        //用LogBean来接收每个子项

        data = mList.get(position);

        // States other than 1 and 2 leave these three views' visibility as the recycled holder
        // last had it.
        if (data.getPy_state() == 1) {
            holder.ivDelete.setVisibility(View.GONE);
            holder.ivChose.setVisibility(View.GONE);
            holder.tv_state.setVisibility(View.VISIBLE);
        } else if (data.getPy_state() == 2) {
            holder.tv_state.setVisibility(View.GONE);
            // For example, after setSelect(12345) a state-2 row shows ivChose and hides ivDelete.
            // After any other value it shows ivDelete and hides ivChose.
            if (choseType == 12345) {
                holder.ivChose.setVisibility(View.VISIBLE);
                holder.ivDelete.setVisibility(View.GONE);
            } else {
                holder.ivChose.setVisibility(View.GONE);
                holder.ivDelete.setVisibility(View.VISIBLE);
            }
        }


        // The choose image is set for every row, even where the icon is hidden, so it already
        // matches the bean when choose mode reveals it.
        if (data.getSelect() == 1) {
            holder.ivChose.setImageResource(R.mipmap.ic_choose_yel);
        } else {
            holder.ivChose.setImageResource(R.mipmap.ic_choose_grey);
        }

        holder.tv_content.setText(data.getPy_text());
        holder.tv_name.setText("主播：" + data.getName_dubber());
        holder.tv_time.setText(data.getCreate_time());

        //设置显示图片
        ImageUtil.loadVoiceImg(mContext, data.getImg_dubber(), holder.ivHead);

        // All four handlers are attached only when a listener is registered at bind time.
        if (null != mOnItemClikListener) {
            // The row itself and the details icon both call onDetailsClik with the item view and
            // position.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override//点击 监听
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClikListener.onDetailsClik(holder.itemView, pos);
                }
            });

            holder.ivDetails.setOnClickListener(new View.OnClickListener() {
                @Override//点击 监听
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClikListener.onDetailsClik(holder.itemView, pos);
                }
            });

            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override//点击 监听
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClikListener.onDeleteClik(holder.itemView, pos);
                }
            });

            holder.ivChose.setOnClickListener(new View.OnClickListener() {
                @Override//点击 监听
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    // Only the position is reported. This adapter does not change the bean's
                    // select flag, so the listener must update it and refresh the row to change
                    // the icon.
                    mOnItemClikListener.onSelClik(pos);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_content,tv_name,tv_state,tv_time;
        RelativeLayout rootView;//根布局
        ImageView ivDelete,ivChose,ivHead,ivDetails;

        public ViewHolder(View view){//ViewHolder 的 构造方法
            super(view);

            tv_content = view.findViewById(R.id.tv_peiyin_content);
            tv_name =  view.findViewById(R.id.tv_peiyin_name);
            tv_state =  view.findViewById(R.id.tv_log_state);

            tv_time =  view.findViewById(R.id.tv_peiyin_time);

            rootView = view.findViewById(R.id.root_view);
            ivDelete = (ImageView) view.findViewById(R.id.delete_iv);
            ivChose = (ImageView) view.findViewById(R.id.chose_iv);

            ivHead = (ImageView) view.findViewById(R.id.iv_head_show);
            ivDetails = (ImageView) view.findViewById(R.id.details_iv);

        }
    }



    public interface OnItemClikListener {
        void onDetailsClik(View view, int pos);
        void onSelClik(int pos);
        void onDeleteClik(View view, int pos);//点击
    }

    public void setSelect(int position) {
        // Redraws all rows, because every state-2 row's visible icon depends on the mode.
        choseType = position;
        notifyDataSetChanged();
    }
}
