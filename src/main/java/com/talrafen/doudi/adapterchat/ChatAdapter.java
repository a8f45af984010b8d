/*
 * Renders ChatBean messages in a ListView, aligning rows by come_from and showing the dubbing
 * button on AI rows. setStr stores a partial answer and a state flag, then redraws. getView shows
 * that text in place of the last AI row while state is 0. Row 0 also gets one tappable TextView
 * per NeizhiExpBean, whose prompt goes to OnInItemClickListener.
 */
package com.talrafen.doudi.adapterchat;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.beanchat.ChatBean;
import com.talrafen.doudi.beanchat.NeizhiExpBean;

import java.util.List;

/**
 * The chat: the user's questions on the right, the AI's answers on the left with a "去配音"
 * button. The greeting row lists the built-in example questions. While an answer streams in
 * (setStr with state 0), the last row shows the text typed so far.
 */
public class ChatAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<ChatBean> list;
    private final List<NeizhiExpBean> examples;
    /**
     * Empty until setStr is first called, which keeps the live-text check false.
     */
    private String streaming = "";
    private int state = 1;
    private OnItemClick clickListener;
    private OnInItemClickListener inItemClickListener;

    public interface OnItemClick {
        void toPeiyin(int position);
    }

    public interface OnInItemClickListener {
        void onExcuteCheck(String tx);
    }

    public ChatAdapter(Activity activity, List<ChatBean> list, List<NeizhiExpBean> examples) {
        this.activity = activity;
        this.list = list;
        this.examples = examples;
    }

    public void setOnItemClick(OnItemClick listener) {
        clickListener = listener;
    }

    public void setOnInItemClickListener(OnInItemClickListener listener) {
        inItemClickListener = listener;
    }

    /** state 0: the last answer is streaming and shows str so far; 1: answers show in full. */
    public void setStr(String str, int state) {
        this.streaming = str;
        this.state = state;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call instead of reusing convertView, so the example
        // layout always starts empty before the loop below adds to it.
        View view = View.inflate(activity, R.layout.item_chat_lay, null);
        ChatBean bean = list.get(position);
        // Only come_from 1 counts as the AI; every other value is laid out on the right as the
        // user's.
        boolean fromAi = bean.getCome_from() == 1;
        LinearLayout row = view.findViewById(R.id.chat_row_lay);
        row.setGravity(fromAi ? Gravity.START : Gravity.END);
        TextView content = view.findViewById(R.id.chat_content_tv);
        // Live only for the last row, only if it is from the AI, in state 0, with non-empty text.
        // For example, setStr with partial text and 0 shows that text; an empty string falls back
        // to the stored comments.
        boolean live = state == 0 && position == list.size() - 1 && fromAi && !streaming.isEmpty();
        content.setText(live ? streaming : bean.getComments());
        TextView toPeiyin = view.findViewById(R.id.chat_peiyin_tv);
        // Hidden on row 0 and while the row is still streaming.
        toPeiyin.setVisibility(fromAi && position > 0 && !live ? View.VISIBLE : View.GONE);
        // Capturing position works here because the view is rebuilt on each getView call;
        // clickListener must be set before a tap.
        toPeiyin.setOnClickListener(v -> clickListener.toPeiyin(position));
        LinearLayout exampleLay = view.findViewById(R.id.chat_example_lay);
        if (position == 0 && examples != null) {
            for (NeizhiExpBean example : examples) {
                TextView item = new TextView(activity);
                item.setText(example.getPrompt());
                item.setPadding(0, 12, 0, 12);
                item.setOnClickListener(v -> inItemClickListener.onExcuteCheck(example.getPrompt()));
                exampleLay.addView(item);
            }
        }
        return view;
    }
}
