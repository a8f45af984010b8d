/*
 * Shows points history entries, each with a description, a creation time and a transaction
 * description from JifenLogBean. The payload-aware onBindViewHolder does a full bind only when no
 * payload is given, and partial updates leave rows as they are. The click interface and listener
 * field are held, but no view in this adapter invokes them.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.JifenLogBean;

import java.util.List;

public class JifenLogAdapter extends RecyclerView.Adapter<JifenLogAdapter.ViewHolder> {

    public OnItemClick clickListener;

    private List<JifenLogBean> list;

    private Context context;

    public JifenLogAdapter(Context context , List<JifenLogBean> list) {
        this.list=list;
        this.context = context;
    }

    public void setOnItemClick(OnItemClick clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_jifenlog_menu, parent, false); //为ViewHolder加载布局文件
        // Forces each row to WRAP_CONTENT width, whatever the layout file declares.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i, List payloads) {

        // A notify call with a payload binds nothing, so a payload update keeps the row's old
        // text.
        if(payloads.isEmpty()){
            onBindViewHolder(viewHolder,i);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,  int position) {
        JifenLogBean bean=list.get(position);
        holder.tv_type.setText(bean.getJifen_desc());
        holder.tv_date.setText(bean.getCreate_time());
        holder.tv_jifen.setText(bean.getType_trans_desc());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so ids follow positions, not entries; inserting at the top
        // shifts the id of every later entry.
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_jifen,tv_type;
        private TextView tv_date;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_date=itemView.findViewById(R.id.date_sale_tv);

            tv_jifen=itemView.findViewById(R.id.sale_jifen_tv);
            tv_type=itemView.findViewById(R.id.sale_type_tv);
        }
    }

    public interface OnItemClick {
        void onItemClick(int position);
    }


}
