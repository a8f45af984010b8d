package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

/**
 * The app's plain question dialog: a message with a confirm and a cancel button, each closing the
 * dialog before its action. The app's yes/no dialogs are made from it.
 */
public abstract class ConfirmDialog {
    protected final Activity activity;
    private Dialog dialog;

    protected ConfirmDialog(Activity activity) {
        this.activity = activity;
    }

    /** Shows the message; a null cancel label leaves only the confirm button. */
    protected void show(CharSequence message, String sure, Runnable onSure, String cancel, Runnable onCancel, boolean cancelable) {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_confirm_lay, null);
            ((TextView) view.findViewById(R.id.warn_tv)).setText(message);
            TextView sureTv = view.findViewById(R.id.scan_button_tv);
            sureTv.setText(sure);
            sureTv.setOnClickListener(v -> {
                dismiss();
                if (onSure != null) {
                    onSure.run();
                }
            });
            TextView cancelTv = view.findViewById(R.id.cancel_button_tv);
            if (cancel == null) {
                cancelTv.setVisibility(View.GONE);
            } else {
                cancelTv.setText(cancel);
                cancelTv.setOnClickListener(v -> {
                    dismiss();
                    if (onCancel != null) {
                        onCancel.run();
                    }
                });
            }
            dialog.setCancelable(cancelable);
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
