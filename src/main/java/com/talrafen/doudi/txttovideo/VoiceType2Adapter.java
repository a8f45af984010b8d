/*
 * Lists VoiceBean voices, each with a head image, name, description, an optional count label and a
 * play button. The play-button art comes from the pair set by setVoicePlay: only the row equal to
 * selectvoice can show the pause icon, and only when isPlay is 1. setVoicePlay does not refresh
 * the list, so the caller must notify the adapter afterwards for the new icon to appear. Both
 * click callbacks report the position captured at bind time.
 */
package com.talrafen.doudi.txttovideo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.VoiceBean;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class VoiceType2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<VoiceBean> data = new ArrayList<VoiceBean>();

	private int select = 9999;
	/**
	 * 9999 matches no row until setVoicePlay is called.
	 */
	private int selectvoice = 9999;
	/**
	 * 1 means playing and shows the pause icon. 0 and 2 show the play icon.
	 */
	private int isPlay;
	public OnItemClick clickListener;
	private Activity mContext;
	VoiceBean bean;
	public int comeFrom;

	public interface OnItemClick {
		void onPlayClick(int position);
		void onClickDetails(int position);
	}

	public VoiceType2Adapter(Activity context, List<VoiceBean> data,int comeFrom) {
			this.data = data;
			mContext = context;
		this.comeFrom = comeFrom;
	}

	public void setOnItemClick(OnItemClick listener) {
		clickListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
													  int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.item_voicetype2_lay, viewGroup, false);


		return new RecyclerViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
			final int position) {
		bean = data.get(position);
		RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;

		// A holder marked non-recyclable is not handed to another position for reuse.
		viewHolder.setIsRecyclable(false);
		ImageUtil.loadcacheImg(mContext,bean.getImg_dubber(),viewHolder.ivHead);
		viewHolder.nameTv.setText(bean.getName_dubber());
		viewHolder.descTv.setText(bean.getDesc_dubber());
		// The count label is shown only for a positive count: for example, 3 gives "3种情绪". Zero or
		// a negative count hides the label.
		if (bean.getQingxu_count()>0){
			viewHolder.tvQingxCount.setVisibility(View.VISIBLE);
			viewHolder.tvQingxCount.setText(bean.getQingxu_count() +"种情绪");
		}else {
			viewHolder.tvQingxCount.setVisibility(View.GONE);
		}


			// setOnItemClick must be called before any tap, since both listeners are used without
			// a null check.
			viewHolder.ivPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickListener.onPlayClick(position);
				}
			});
		// On the selected row, isPlay 1 shows pause and 0 or 2 shows play. Any other value leaves
		// the icon as the holder last set it. Every other row always shows a visible play icon.
		if (selectvoice == position) {
			if (isPlay ==0){
				viewHolder.ivPlay.setVisibility(View.VISIBLE);
				viewHolder.ivPlay.setImageResource(R.mipmap.ic_zhubonew_play);
			}else if (isPlay ==1){
				viewHolder.ivPlay.setVisibility(View.VISIBLE);
				viewHolder.ivPlay.setImageResource(R.mipmap.ic_zhubonew_pause);
			}else if (isPlay ==2){
				viewHolder.ivPlay.setVisibility(View.VISIBLE);
				viewHolder.ivPlay.setImageResource(R.mipmap.ic_zhubonew_play);
			}

		} else {
				viewHolder.ivPlay.setVisibility(View.VISIBLE);
			viewHolder.ivPlay.setImageResource(R.mipmap.ic_zhubonew_play);
		}
		viewHolder.itemLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					clickListener.onClickDetails(position);
				}
		});

	}


	@Override
	public int getItemCount() {
		return data.size();
	}

	public void setVoicePlay(int selectvoice, int isPlay) {
		this.selectvoice = selectvoice;
		this.isPlay = isPlay;
	}

	public void setSelect(int poi) {
		select = poi;
	}

	private class RecyclerViewHolder extends RecyclerView.ViewHolder {
		ImageView ivHead;
		ImageView ivPlay;
		RelativeLayout itemLay;
		TextView nameTv;
		TextView descTv;
		TextView tvQingxCount;

		RecyclerViewHolder(@NonNull View itemView) {
			super(itemView);
			ivPlay = (ImageView) itemView.findViewById(R.id.item_play_image2);
			itemLay = (RelativeLayout) itemView.findViewById(R.id.left_lay2);
			nameTv = itemView.findViewById(R.id.person_name_tv2);
			descTv = itemView.findViewById(R.id.voice_desc_tv2);
			ivHead = itemView.findViewById(R.id.item_person_image2);
			tvQingxCount  = itemView.findViewById(R.id.item_qingxu_tv2);
		}
	}

}
