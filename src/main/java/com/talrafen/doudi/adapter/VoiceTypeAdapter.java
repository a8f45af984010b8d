/*
 * Binds VoiceBean rows: avatar, name, description, a qingxu count label, a play or pause icon
 * driven by setVoicePlay, and a favourite icon from is_shoucang. comeFrom is fixed at construction
 * and decides whether the use button appears. Taps on play, favourite, use and the whole row go to
 * OnItemClick with the adapter position at tap time, which can be -1 during removal. clickListener
 * must be set before any tap.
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
import com.talrafen.doudi.bean.VoiceBean;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.List;

/**
 * A voice list row: avatar, name, description and emotion count, with play, favourite, use and
 * details. comeFrom 2 is a picker that returns the voice, so its rows offer "use".
 */
public class VoiceTypeAdapter extends RecyclerView.Adapter<VoiceTypeAdapter.ViewHolder> {
    private final Activity mContext;
    private final List<VoiceBean> data;
    /**
     * Fixed for the adapter's life; only the value 2 shows the use button.
     */
    private final int comeFrom;
    /**
     * 9999 keeps every row on the play icon until setVoicePlay names a row, as long as the list is
     * shorter than 10000 rows.
     */
    private int selectvoice = 9999;
    private int isPlay;
    private OnItemClick clickListener;

    public interface OnItemClick {
        void onPlayClick(int position);

        void onSaveClick(int position);

        void onUseClick(int position);

        void onClickDetails(int position);
    }

    public VoiceTypeAdapter(Activity context, List<VoiceBean> data, int comeFrom) {
        this.mContext = context;
        this.data = data;
        this.comeFrom = comeFrom;
    }

    public void setOnItemClick(OnItemClick listener) {
        clickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voicetype_lay, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VoiceBean bean = data.get(position);
        ImageUtil.loadVoiceImg(mContext, bean.getImg_dubber(), holder.ivHead);
        holder.nameTv.setText(bean.getName_dubber());
        holder.descTv.setText(bean.getDesc_dubber());
        // A count of 0 or below hides the label, but the text is still set; for example, a count
        // of 3 becomes the digit 3 followed by the fixed suffix.
        holder.qingxuTv.setVisibility(bean.getQingxu_count() > 0 ? View.VISIBLE : View.GONE);
        holder.qingxuTv.setText(bean.getQingxu_count() + "种情绪");
        // Pause appears only on the row equal to selectvoice, and only when isPlay is 1; paused
        // (2) and stopped (0) both show play.
        holder.ivPlay.setImageResource(selectvoice == position && isPlay == 1 ? R.mipmap.ic_zhubonew_pause : R.mipmap.ic_zhubonew_play);
        // Only an is_shoucang of 1 counts as favourited; any other value shows the normal icon.
        holder.ivSave.setImageResource(bean.getIs_shoucang() == 1 ? R.mipmap.ic_save_select : R.mipmap.ic_save_normal);
        holder.useTv.setVisibility(comeFrom == 2 ? View.VISIBLE : View.GONE);
        holder.ivPlay.setOnClickListener(v -> clickListener.onPlayClick(holder.getAdapterPosition()));
        holder.ivSave.setOnClickListener(v -> clickListener.onSaveClick(holder.getAdapterPosition()));
        holder.useTv.setOnClickListener(v -> clickListener.onUseClick(holder.getAdapterPosition()));
        // A tap on the whole row opens details, while the play, favourite and use views each have
        // their own listeners.
        holder.itemLay.setOnClickListener(v -> clickListener.onClickDetails(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /** Which row is playing: isPlay 1 playing, 2 paused, 0 stopped. Call notifyDataSetChanged after. */
    public void setVoicePlay(int selectvoice, int isPlay) {
        this.selectvoice = selectvoice;
        this.isPlay = isPlay;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout itemLay;
        final ImageView ivHead;
        final ImageView ivPlay;
        final ImageView ivSave;
        final TextView nameTv;
        final TextView descTv;
        final TextView qingxuTv;
        final TextView useTv;

        ViewHolder(View view) {
            super(view);
            itemLay = view.findViewById(R.id.item_lay);
            ivHead = view.findViewById(R.id.item_person_image);
            ivPlay = view.findViewById(R.id.item_play_image);
            ivSave = view.findViewById(R.id.item_save_image);
            nameTv = view.findViewById(R.id.person_name_tv);
            descTv = view.findViewById(R.id.voice_desc_tv);
            qingxuTv = view.findViewById(R.id.item_qingxu_tv);
            useTv = view.findViewById(R.id.item_use_tv);
        }
    }
}
