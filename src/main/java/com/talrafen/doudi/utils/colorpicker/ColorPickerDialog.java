/*
 * Shows an AlertDialog with three SeekBars over a shared HSV array seeded from the initial colour.
 * Each slider move updates one component and reports the new colour through onColorChange. The
 * buttons report either the current colour as confirmed or a cancel.
 */
package com.talrafen.doudi.utils.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/** Picks a colour with hue, saturation and brightness sliders; every change is reported. */
public class ColorPickerDialog {
    private final Context context;
    private final OnColorPickerListener listener;
    /**
     * Hue runs from 0 to 360, while saturation and value run from 0 to 1, as Color.colorToHSV
     * fills them.
     */
    private final float[] hsv = new float[3];

    public ColorPickerDialog(Context context, int initColor, OnColorPickerListener listener) {
        this.context = context;
        this.listener = listener;
        Color.colorToHSV(initColor, hsv);
    }

    public void show() {
        LinearLayout sliders = new LinearLayout(context);
        sliders.setOrientation(LinearLayout.VERTICAL);
        int[] max = {360, 100, 100};
        for (int i = 0; i < 3; i++) {
            final int part = i;
            SeekBar bar = new SeekBar(context);
            bar.setMax(max[i]);
            // Hue maps straight to progress, while saturation and value are scaled by 100, so 0.5
            // shows as 50.
            bar.setProgress((int) (part == 0 ? hsv[0] : hsv[part] * 100));
            // The listener is attached after setProgress, so the initial position reports no
            // change.
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This reverses the scaling: progress 75 on the second bar sets saturation to
                    // 0.75.
                    hsv[part] = part == 0 ? progress : progress / 100f;
                    listener.onColorChange(ColorPickerDialog.this, Color.HSVToColor(hsv));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            sliders.addView(bar);
        }
        new AlertDialog.Builder(context)
                .setTitle("选择颜色")
                .setView(sliders)
                .setPositiveButton("确定", (d, w) -> listener.onColorConfirm(this, Color.HSVToColor(hsv)))
                .setNegativeButton("取消", (d, w) -> listener.onColorCancel(this))
                .show();
    }
}
