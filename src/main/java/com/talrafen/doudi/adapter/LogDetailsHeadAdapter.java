/*
 * Shows a list of DuoTxtBean entries, each with a name and a head image loaded through ImageUtil.
 * Each bind reads the bean at the given position into the shared data field and fills the holder
 * from it.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.DuoTxtBean;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.List;

public class LogDetailsHeadAdapter extends RecyclerView.Adapter<LogDetailsHeadAdapter.ViewHolder> {
    private List<DuoTxtBean> mList;
    private Context mContext;
    /**
     * Overwritten on every bind, so it only ever holds the most recently bound bean.
     */
    private DuoTxtBean data;

    public LogDetailsHeadAdapter( Context mContext,List<DuoTxtBean> mList) {
        this.mContext=mContext;
        this.mList=mList;
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_loghead_lay, parent, false); //为ViewHolder加载布局文件
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
      data=mList.get(position);
      // Concatenating with an empty string turns the value into text, so a null name is shown as
      // "null".
      holder.tv_name.setText(""+data.getName_dubber());
      ImageUtil.loadVoiceImg(mContext,data.getImg_dubber(),holder.ivHead);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
         TextView tv_name;
         ImageView ivHead;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name=itemView.findViewById(R.id.duo_txtname_tv);
            ivHead=itemView.findViewById(R.id.duo_logvoice_head);

        }
    }


}
