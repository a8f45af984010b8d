/*
 * Shows one editable DuoTxtBean per row: avatar and name, the qingxu_name or a fixed fallback
 * label, and an EditText holding py_text. Each bind swaps the row's TextWatcher, so a recycled
 * EditText only reports edits for the row it now shows. Every tap goes to one OnItemClick listener
 * with the row's position at tap time. refreshDelData replaces the list reference, and later edits
 * are written into that new list.
 */
package com.talrafen.doudi.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.DuoTxtBean;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.util.List;

/**
 * The paragraphs of a multi-speaker script: each row has its voice, emotion, settings, the text
 * (edited in place or in the editor screen) and delete. Text edits go to the listener first,
 * then into the paragraph.
 */
public class DuoTxtAdapter extends RecyclerView.Adapter<DuoTxtAdapter.ViewHolder> {
    private final Activity mContext;
    /**
     * Not final: refreshDelData replaces it, and the watchers read this field when text changes,
     * so edits land in whichever list is current.
     */
    private List<DuoTxtBean> data;
    private final EditAbleListAdapterListener editListener;
    /**
     * Must be set through setOnItemClick before any row is tapped, since every click lambda calls
     * it without a null check.
     */
    private OnItemClick clickListener;

    public interface OnItemClick {
        void onSetClick(int position);

        void onQingxuClick(int position);

        void onDeleteClick(int position);

        void onEditClick(int position);

        void onZhuboClick(int position);
    }

    public interface EditAbleListAdapterListener {
        void onEditTextChanged(int position, String text);
    }

    public DuoTxtAdapter(Activity context, List<DuoTxtBean> data, EditAbleListAdapterListener editListener) {
        this.mContext = context;
        this.data = data;
        this.editListener = editListener;
    }

    public void setOnItemClick(OnItemClick listener) {
        clickListener = listener;
    }

    /** Shows the list as it now stands, after paragraphs were removed or replaced. */
    public void refreshDelData(List<DuoTxtBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_duotxt_lay, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DuoTxtBean bean = data.get(position);
        ImageUtil.loadVoiceImg(mContext, bean.getImg_dubber(), holder.ivHead);
        holder.nameTv.setText(bean.getName_dubber());
        // Null and empty names both fall back to the fixed label. This matters because DuoTxtBean
        // defaults qingxu_name to an empty string.
        holder.qingxuTv.setText(bean.getQingxu_name() == null || bean.getQingxu_name().isEmpty() ? "默认情绪" : bean.getQingxu_name());
        // Detach the old watcher before setText; otherwise setText would fire it and send this
        // row's unchanged text to editListener as if the user had typed it.
        holder.txtEt.removeTextChangedListener(holder.watcher);
        holder.txtEt.setText(bean.getPy_text());
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Read the position when the edit happens, not the bound position, because rows
                // shift after deletes; the range check skips NO_POSITION (-1) and any index past
                // the end of a list that has since shrunk.
                int at = holder.getAdapterPosition();
                if (at >= 0 && at < data.size()) {
                    // The listener runs before the bean is updated, so inside it data.get(at)
                    // still holds the previous text while the argument holds the new one.
                    editListener.onEditTextChanged(at, s.toString());
                    data.get(at).setPy_text(s.toString());
                }
            }
        };
        holder.txtEt.addTextChangedListener(holder.watcher);
        // getAdapterPosition can return -1 while a row is being removed, and these handlers pass
        // it on unchecked, so OnItemClick implementations must handle it.
        holder.ivHead.setOnClickListener(v -> clickListener.onZhuboClick(holder.getAdapterPosition()));
        holder.nameTv.setOnClickListener(v -> clickListener.onZhuboClick(holder.getAdapterPosition()));
        holder.qingxuTv.setOnClickListener(v -> clickListener.onQingxuClick(holder.getAdapterPosition()));
        holder.setTv.setOnClickListener(v -> clickListener.onSetClick(holder.getAdapterPosition()));
        holder.editTv.setOnClickListener(v -> clickListener.onEditClick(holder.getAdapterPosition()));
        holder.deleteTv.setOnClickListener(v -> clickListener.onDeleteClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivHead;
        final TextView nameTv;
        final TextView qingxuTv;
        final TextView setTv;
        final TextView editTv;
        final TextView deleteTv;
        final EditText txtEt;
        /**
         * The watcher now attached to txtEt, kept so the next bind can remove it; null until the
         * first bind.
         */
        TextWatcher watcher;

        ViewHolder(View view) {
            super(view);
            ivHead = view.findViewById(R.id.duo_head_iv);
            nameTv = view.findViewById(R.id.duo_name_tv);
            qingxuTv = view.findViewById(R.id.duo_qingxu_tv);
            setTv = view.findViewById(R.id.duo_set_tv);
            editTv = view.findViewById(R.id.duo_edit_tv);
            deleteTv = view.findViewById(R.id.duo_delete_tv);
            txtEt = view.findViewById(R.id.duo_txt_et);
        }
    }
}
