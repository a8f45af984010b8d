/*
 * Feeds a grid with twelve text cells built in code. Each position indexes KEYS, so positions 0 to
 * 8 are the digits 1 to 9, 9 is clear, 10 is 0 and 11 is delete.
 */
package com.talrafen.doudi.utils.password;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The password keypad: 1 to 9, then clear, 0 and delete. */
public class InputPwdNumberAdapter extends BaseAdapter {
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "清空", "0", "删除"};
    private final Activity activity;

    public InputPwdNumberAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return KEYS.length;
    }

    @Override
    public Object getItem(int position) {
        return KEYS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is restyled in full, so it keeps nothing from its last key. Text
        // size 20 is in sp and the padding of 12 is in pixels.
        TextView key = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        key.setText(KEYS[position]);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(20);
        key.setTextColor(Color.parseColor("#333333"));
        key.setPadding(0, 12, 0, 12);
        return key;
    }
}
