/*
 * Shows a cancelable two-button prompt built from dialog_longvoicesuf_lay over the given activity.
 * showWarn builds a fresh Dialog on each call, but only when AppUtil.isDismiss(activity) returns
 * true. The cancel text just closes it. The scan text first calls the OnClick registered through
 * setOnClick and then closes it. dismiss acts on whichever dialog was built last.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

/**
 * 改变声音的提示
 */

public class DialogVoiceSuf {
    private Activity activity;
    private Dialog dialog;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public OnClick clickListener;

    public interface OnClick {
        void onClick();
    }

    public DialogVoiceSuf(Activity activity) {
        this.activity = activity;
    }
    public void showWarn() {
        if (AppUtil.isDismiss(activity)) {
            // Each call replaces the stored dialog, so dismiss afterwards closes only this newest
            // one.
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_longvoicesuf_lay, null);
            TextView scanTv = (TextView) view.findViewById(R.id.scan_button_tv);
            TextView cancelTv = (TextView) view.findViewById(R.id.cancel_button_tv);
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            scanTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the dialog closes, and setOnClick must have been
                    // called before the user taps this text.
                    clickListener.onClick();
                    dismiss();
                }
            });
            dialog.setCancelable(true);
            dialog.setContentView(view);
            dialog.show();
        }
    }


    /**
     * Does nothing until showWarn has built a dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
