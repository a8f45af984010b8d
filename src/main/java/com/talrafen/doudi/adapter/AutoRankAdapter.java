/*
 * Shows notification entries as a list that loops without end. getItemCount reports a huge count
 * whenever data exists, and onBindViewHolder folds each position back into the real list, so the
 * entries repeat in order. Each row shows the phone field in a colored font, followed by the pay
 * content, rendered through Html.fromHtml.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.AutoNotifyBean;

import java.util.List;

public class AutoRankAdapter extends RecyclerView.Adapter<AutoRankAdapter.BaseViewHolder> {
    private final Context mContext;
    private final List<AutoNotifyBean> mData;

    public AutoRankAdapter(Context mContext, List<AutoNotifyBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.auto_rank_item, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The modulo maps a virtual position onto the real list. For example, with 3 items,
        // position 7 shows item 7 % 3 = 1. Because getItemCount returns 0 for an empty list, the
        // modulo is never reached with a zero size while that count is current.
        AutoNotifyBean autoNotifyBean = mData.get(position % mData.size());
        // Only the phone value sits inside the font tag, so only it gets the color. The pay
        // content follows after a space in the default text color.
        String nickInfo = "<font color='#ff8484'>" + autoNotifyBean.getUser_phone() + "</font> "+autoNotifyBean.getPay_content();
        holder.contentInfo.setText(Html.fromHtml("用户 " + nickInfo));
    }

    @Override
    public int getItemCount() {
        // endless scrolling over the items; nothing to show when empty
        return mData.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {
        TextView contentInfo;
        LinearLayout itemLay;

        public BaseViewHolder(View itemView) {
            super(itemView);
            // The item layout must contain both ids, or these fields stay null.
            contentInfo = itemView.findViewById(R.id.wechat_nick_info);
            itemLay = itemView.findViewById(R.id.item_lay);
        }
    }
}
