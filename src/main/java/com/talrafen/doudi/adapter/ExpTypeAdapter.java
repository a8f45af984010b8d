/*
 * Binds ExpBean rows with avatar, name and dubber_listen text, and marks at most one row as
 * playing through the selectvoice and isPlay pair. Play and use taps go to OnItemClick with the
 * row's current adapter position, which is -1 while a row is being removed.
 */
package com.talrafen.doudi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.ExpBean;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.List;

/** A sample-script row: the voice, its sample text, play and "use". */
public class ExpTypeAdapter extends RecyclerView.Adapter<ExpTypeAdapter.ViewHolder> {
    private final Activity mContext;
    private final List<ExpBean> data;
    /**
     * Starts at 9999 so that, in any list shorter than 10000 rows, no row shows the pause icon
     * before setVoicePlay is called.
     */
    private int selectvoice = 9999;
    /**
     * Defaults to 0; the bind treats every value other than 1 as not playing.
     */
    private int isPlay;
    private OnItemClick clickListener;

    public interface OnItemClick {
        void onPlayClick(int position);

        void onClickUse(int position);
    }

    public ExpTypeAdapter(Activity context, List<ExpBean> data, int comeFrom) {
        this.mContext = context;
        this.data = data;
    }

    public void setOnItemClick(OnItemClick listener) {
        clickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exptype_lay, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ExpBean bean = data.get(position);
        ImageUtil.loadVoiceImg(mContext, bean.getImg_dubber(), holder.ivHead);
        holder.nameTv.setText(bean.getName_dubber());
        holder.txtTv.setText(bean.getDubber_listen());
        // Pause shows only when both checks hold; for example setVoicePlay(3, 2) leaves row 3 and
        // every other row on the play icon.
        holder.ivPlay.setImageResource(selectvoice == position && isPlay == 1 ? R.mipmap.ic_voice_pause : R.mipmap.ic_voice_play);
        // clickListener must be set through setOnItemClick first, because these lambdas call it
        // without a null check.
        holder.ivPlay.setOnClickListener(v -> clickListener.onPlayClick(holder.getAdapterPosition()));
        holder.useTv.setOnClickListener(v -> clickListener.onClickUse(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /** Which row is playing: isPlay 1 playing, 2 paused. Call notifyDataSetChanged after. */
    public void setVoicePlay(int selectvoice, int isPlay) {
        this.selectvoice = selectvoice;
        this.isPlay = isPlay;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivHead;
        final ImageView ivPlay;
        final TextView nameTv;
        final TextView txtTv;
        final TextView useTv;

        ViewHolder(View view) {
            super(view);
            ivHead = view.findViewById(R.id.exp_head_iv);
            ivPlay = view.findViewById(R.id.exp_play_iv);
            nameTv = view.findViewById(R.id.exp_name_tv);
            txtTv = view.findViewById(R.id.exp_txt_tv);
            useTv = view.findViewById(R.id.exp_use_tv);
        }
    }
}
