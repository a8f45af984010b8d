/*
 * Displays LogBean records in a RecyclerView, each showing its text, the dubber name after a fixed
 * prefix, the creation time and the dubber's image loaded through ImageUtil. When a listener is
 * registered before binding, tapping a row's root layout reports the row's current layout position
 * to onEnLargeClik. Rows bound before the listener was set get no click handler until they are
 * bound again.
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

public class SingleVolumeAdapter extends RecyclerView.Adapter<SingleVolumeAdapter.ViewHolder> {
    private Context mContext;
    private List<LogBean> mList ;
    /**
     * Holds the bean of the most recently bound row. It is overwritten on every bind and read only
     * inside onBindViewHolder.
     */
    private LogBean data;
    private OnItemClikListener mOnItemClikListener;

    public void setItemClikListener(OnItemClikListener OnItemClikListener) {
        this.mOnItemClikListener = OnItemClikListener;
    }

    public SingleVolumeAdapter(Context mContext, List<LogBean> list) {
        this.mContext = mContext;
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //载入创建一个ViewHolder的View
        View  view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_single, parent, false);
        //指定ViewHolder
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    /**
     * @param holder   子项ViewHolder  用来缓存子项中的View和数据 便于获取
     * @param position 子项下标
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        //用data来接收每个子项
        data = mList.get(position);

        holder.tv_content.setText(data.getPy_text());
        holder.tv_name.setText("主播：" + data.getName_dubber());
        holder.tv_time.setText(data.getCreate_time());

        //设置显示图片
        ImageUtil.loadVoiceImg(mContext, data.getImg_dubber(), holder.ivHead);

        // A handler is attached only if a listener is registered at bind time. Without one, the
        // row has no click handler from this bind.
        if (null != mOnItemClikListener) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override//点击 监听
                public void onClick(View v) {
                    // The layout position is read at click time rather than taken from the
                    // bind-time argument, so the index matches where the row sits when tapped.
                    int pos = holder.getLayoutPosition();
                    mOnItemClikListener.onEnLargeClik(pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_content,tv_name,tv_time;
        RelativeLayout rootView;//根布局
        ImageView  ivHead;


        public ViewHolder(View view) {//ViewHolder 的 构造方法
            super(view);

            tv_content = view.findViewById(R.id.tv_peiyin_content);
            tv_name = (TextView) view.findViewById(R.id.tv_peiyin_name);
            tv_time =  view.findViewById(R.id.tv_peiyin_time);

            rootView = view.findViewById(R.id.root_view);

            ivHead = (ImageView) view.findViewById(R.id.iv_head_show);
        }
    }


    public interface OnItemClikListener {
        void onEnLargeClik(int pos);
    }
}
