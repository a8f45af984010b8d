/*
 * Lists TanVoiceBean rows and keeps one selected index. The selected row gets the highlighted
 * background and an expanded strip of TextViews built from its qignxu_shiting_list, while other
 * rows hide that strip. Play, more and use taps go to OnItemClick by adapter position, and a tap
 * on a qingxu entry passes that QingXuBean itself to OnInItemClickListener.
 */
package com.talrafen.doudi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.QingXuBean;
import com.talrafen.doudi.bean.TanVoiceBean;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.List;

/**
 * The home pop-up's recommended voices: each row plays, uses or shows more; the selected row
 * also lists its emotions, and tapping one plays it.
 */
public class VoiceTanAdapter extends RecyclerView.Adapter<VoiceTanAdapter.ViewHolder> {
    private final Activity mContext;
    private final List<TanVoiceBean> data;
    /**
     * Starts at 0, so the first row shows as selected and expanded until setSelect is called.
     */
    private int select;
    private OnItemClick clickListener;
    /**
     * Needed once a selected row has qingxu entries, because their tap lambdas call it without a
     * null check.
     */
    private OnInItemClickListener inItemClickListener;

    public interface OnItemClick {
        void onPlayClick(int position);

        void onMoreClick(int position);

        void onUseClick(int position);
    }

    public interface OnInItemClickListener {
        void onExcuteCheck(QingXuBean qingXuBean);
    }

    public VoiceTanAdapter(Activity context, List<TanVoiceBean> data) {
        this.mContext = context;
        this.data = data;
    }

    public void setOnItemClick(OnItemClick listener) {
        clickListener = listener;
    }

    public void setOnItemClickListener(OnInItemClickListener listener) {
        inItemClickListener = listener;
    }

    /** Highlights the row and shows its emotions. */
    public void setSelect(int select) {
        this.select = select;
        // A full refresh is used because both the previously selected row and the new one must
        // redraw.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voicetan_lay, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TanVoiceBean bean = data.get(position);
        ImageUtil.loadVoiceImg(mContext, bean.getImg_dubber(), holder.ivHead);
        holder.nameTv.setText(bean.getName_dubber());
        holder.descTv.setText(bean.getDesc_dubber());
        holder.itemView.setBackgroundResource(select == position ? R.drawable.choose_blue10_bj : R.drawable.lay_black333_solid10);
        // Clear the strip first: the holder is recycled, and chips from its earlier binds would
        // otherwise pile up.
        holder.qingxuLay.removeAllViews();
        holder.qingxuLay.setVisibility(select == position ? View.VISIBLE : View.GONE);
        // A null list leaves the selected row with a visible but empty strip.
        if (select == position && bean.getQignxu_shiting_list() != null) {
            for (QingXuBean qingXu : bean.getQignxu_shiting_list()) {
                TextView chip = new TextView(mContext);
                chip.setText(qingXu.getQingxu_name());
                // These padding values are raw pixels, so chip spacing changes with screen
                // density.
                chip.setPadding(16, 8, 16, 8);
                // The lambda captures the QingXuBean, not an index, so the callback gets the right
                // entry even if positions change before the tap.
                chip.setOnClickListener(v -> inItemClickListener.onExcuteCheck(qingXu));
                holder.qingxuLay.addView(chip);
            }
        }
        // Handlers receive getAdapterPosition at tap time, which is -1 while the row is being
        // removed.
        holder.ivPlay.setOnClickListener(v -> clickListener.onPlayClick(holder.getAdapterPosition()));
        holder.moreTv.setOnClickListener(v -> clickListener.onMoreClick(holder.getAdapterPosition()));
        holder.useTv.setOnClickListener(v -> clickListener.onUseClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivHead;
        final ImageView ivPlay;
        final TextView nameTv;
        final TextView descTv;
        final TextView moreTv;
        final TextView useTv;
        final LinearLayout qingxuLay;

        ViewHolder(View view) {
            super(view);
            ivHead = view.findViewById(R.id.tan_head_iv);
            ivPlay = view.findViewById(R.id.tan_play_iv);
            nameTv = view.findViewById(R.id.tan_name_tv);
            descTv = view.findViewById(R.id.tan_desc_tv);
            moreTv = view.findViewById(R.id.tan_more_tv);
            useTv = view.findViewById(R.id.tan_use_tv);
            qingxuLay = view.findViewById(R.id.tan_qingxu_lay);
        }
    }
}
