/*
 * Shows dubbing history records. Each row joins the texts of its segments into one string and
 * shows the segment count, the creation time and up to four speaker avatars. A mode value set
 * through setSelect switches every row between a delete button and a selection checkbox. The
 * checkbox image follows each record's select flag. Taps on the row, the details area, delete and
 * the checkbox go to OnItemClikListener with the holder's layout position. These handlers are
 * attached only if a listener was set before binding.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.DuoTxtBean;
import com.talrafen.doudi.bean.DuoVoiceLog;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.List;

public class DuoLogAdapter extends RecyclerView.Adapter<DuoLogAdapter.ViewHolder> {
    private List<DuoVoiceLog> mList;
    /**
     * Holds only the record from the latest bind and is overwritten each time.
     */
    private DuoVoiceLog data;
    private OnItemClikListener mOnItemClikListener;

    public void setItemClikListener(OnItemClikListener onItemClikListener) {
        this.mOnItemClikListener = onItemClikListener;
    }

    private Context mContext;

    public DuoLogAdapter(Context context, List<DuoVoiceLog> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * 多选
     **/
    private int choseType = 9999;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_duolog_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        data = mList.get(position);
        StringBuilder builder = new StringBuilder();
        // Segment texts are joined with no separator, so segments "ab" and "cd" give "abcd". The
        // cast requires every element of getPeiyin_info to be a DuoTxtBean.
        for (int i = 0; i < data.getPeiyin_info().size(); i++) {
            builder.append(((DuoTxtBean) data.getPeiyin_info().get(i)).getPy_text());
        }
        String text = builder.toString();

        holder.tvDuan.setText("段落：" + data.getPeiyin_info().size());
        holder.tv_content.setText(text);
        holder.tv_time.setText(data.getCreate_time());
        // Element 0 is read unconditionally, so each record needs at least one segment, or this
        // line throws IndexOutOfBoundsException.
        ImageUtil.loadVoiceImg(mContext, ((DuoTxtBean) data.getPeiyin_info().get(0)).getImg_dubber(), holder.ivHead01);

        // Only one of the checkbox and the delete button is visible in a given mode.
        if (choseType == 12345) {
            holder.ivChose.setVisibility(View.VISIBLE);
            holder.ivDelete.setVisibility(View.GONE);
        } else {
            holder.ivChose.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.VISIBLE);
        }
        // A select flag of exactly 1 shows the yellow image. Any other value shows grey.
        if (data.getSelect() == 1) {
            holder.ivChose.setImageResource(R.mipmap.ic_choose_yel);
        } else {
            holder.ivChose.setImageResource(R.mipmap.ic_choose_grey);
        }
        // The nested size checks show avatars 2 to 4 one at a time and explicitly hide the rest.
        // This matters because a reused holder may still show avatars from a longer record. For
        // example, with 3 segments heads 2 and 3 are visible and head 4 is gone. With 1 segment,
        // heads 2 to 4 are all gone.
        if (data.getPeiyin_info().size() > 1) {
            holder.ivHead02.setVisibility(View.VISIBLE);
            ImageUtil.loadVoiceImg(mContext, ((DuoTxtBean) data.getPeiyin_info().get(1)).getImg_dubber(), holder.ivHead02);
            if (data.getPeiyin_info().size() > 2) {
                holder.ivHead03.setVisibility(View.VISIBLE);
                ImageUtil.loadVoiceImg(mContext, ((DuoTxtBean) data.getPeiyin_info().get(2)).getImg_dubber(), holder.ivHead03);
                if (data.getPeiyin_info().size() > 3) {
                    holder.ivHead04.setVisibility(View.VISIBLE);
                    ImageUtil.loadVoiceImg(mContext, ((DuoTxtBean) data.getPeiyin_info().get(3)).getImg_dubber(), holder.ivHead04);
                } else {
                    holder.ivHead04.setVisibility(View.GONE);
                }
            } else {
                holder.ivHead03.setVisibility(View.GONE);
                holder.ivHead04.setVisibility(View.GONE);
            }
        } else {
            holder.ivHead02.setVisibility(View.GONE);
            holder.ivHead03.setVisibility(View.GONE);
            holder.ivHead04.setVisibility(View.GONE);
        }

        // The listener must be set before rows are bound. Rows bound earlier get no click handlers
        // until they are bound again.
        if (mOnItemClikListener != null) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens rather than captured at bind time,
                    // so it reflects where the holder sits in the layout now.
                    int adapterPosition = holder.getLayoutPosition();
                    mOnItemClikListener.onDetailsClik(holder.itemView, adapterPosition);
                }
            });
            holder.detailsLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = holder.getLayoutPosition();
                    mOnItemClikListener.onDetailsClik(holder.itemView, adapterPosition);
                }
            });
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = holder.getLayoutPosition();
                    mOnItemClikListener.onDeleteClik(holder.itemView, adapterPosition);
                }
            });
            holder.ivChose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = holder.getLayoutPosition();
                    mOnItemClikListener.onSelClik(adapterPosition);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Redraws every row so the new mode applies to the whole list at once.
     */
    public void setSelect(int type) {
        choseType = type;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        android.widget.TextView tvDuan;
        TextView tv_content, tv_time;
        LinearLayout rootView;
        ImageView ivHead01, ivHead02, ivHead03, ivHead04;
        LinearLayout detailsLay;
        ImageView ivDelete;
        ImageView ivChose;

        public ViewHolder(View itemView) {
            super(itemView);

            tvDuan = (android.widget.TextView) itemView.findViewById(R.id.duo_logduan_count_tv);
            tv_content = (TextView) itemView.findViewById(R.id.duo_txtcontent_tv);
            tv_time = (TextView) itemView.findViewById(R.id.duo_voicelog_time_tv);
            rootView = (LinearLayout) itemView.findViewById(R.id.root_view);
            ivHead01 = (ImageView) itemView.findViewById(R.id.duo_logvoice_head1);
            ivHead02 = (ImageView) itemView.findViewById(R.id.duo_logvoice_head2);
            ivHead03 = (ImageView) itemView.findViewById(R.id.duo_logvoice_head3);
            ivHead04 = (ImageView) itemView.findViewById(R.id.duo_logvoice_head4);
            detailsLay = (LinearLayout) itemView.findViewById(R.id.duo_txtdetails_lay);
            ivDelete = (ImageView) itemView.findViewById(R.id.duo_delete_iv);
            ivChose = (ImageView) itemView.findViewById(R.id.duo_chose_iv);


        }
    }


    public interface OnItemClikListener {
        void onDetailsClik(View view, int position);

        void onDeleteClik(View view, int position);

        void onSelClik(int position);
    }
}
