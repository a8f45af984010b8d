/*
 * Displays a caller-supplied message in a cancelable dialog from dialog_warninfo_lay, whose single
 * button only closes it. It takes no callback. showWarn builds a new dialog on each call when
 * AppUtil.isDismiss(activity) returns true, and dismiss closes the most recently built one.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogWarnInfo {
    private Activity activity;
    private Dialog dialog;


    public DialogWarnInfo(Activity activity) {
        this.activity = activity;
    }


    public void showWarn(String info) {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_warninfo_lay, null);
            TextView warn = (TextView) view.findViewById(R.id.warn_tv);
            // The message is shown exactly as passed; a null or empty string leaves the text area
            // blank.
            warn.setText(info);
            TextView tvPositive = (TextView) view.findViewById(R.id.cancel_button_tv);
            dialog.setCancelable(true);
            tvPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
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
