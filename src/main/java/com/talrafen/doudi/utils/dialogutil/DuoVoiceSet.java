/*
 * Shows three sliders and, when confirm is tapped, reports their positions through OnClick; cancel
 * or the back key only closes the dialog. Each showVoiceSet that passes AppUtil.isDismiss builds a
 * new dialog and resets the sliders, so nothing carries over between showings.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

/**
 * One paragraph's volume, speed and pitch, each 0 to 100 with 50 as normal, handed back as
 * text when confirmed.
 */
public class DuoVoiceSet {
    private final Activity activity;
    private Dialog dialog;
    private OnClick clickListener;

    public interface OnClick {
        void onConfirm(String volume, String speed, String pitch);
    }

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public DuoVoiceSet(Activity activity) {
        this.activity = activity;
    }

    public void showVoiceSet() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_duo_voiceset_lay, null);
            SeekBar volume = view.findViewById(R.id.yinliang_seekbar);
            SeekBar speed = view.findViewById(R.id.yusu_seekbar);
            SeekBar pitch = view.findViewById(R.id.yudiao_seekbar);
            // Every slider starts at 50 of 100 on each showing, so an untouched dialog confirms
            // "50", "50" and "50".
            for (SeekBar bar : new SeekBar[]{volume, speed, pitch}) {
                bar.setMax(100);
                bar.setProgress(50);
            }
            // The dialog closes before the listener runs. The field is read at tap time, so
            // setOnClick may come after showVoiceSet but must come before the tap.
            view.findViewById(R.id.scan_button_tv).setOnClickListener(v -> {
                dismiss();
                clickListener.onConfirm(String.valueOf(volume.getProgress()), String.valueOf(speed.getProgress()),
                        String.valueOf(pitch.getProgress()));
            });
            view.findViewById(R.id.cancel_button_tv).setOnClickListener(v -> dismiss());
            dialog.setCancelable(true);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
