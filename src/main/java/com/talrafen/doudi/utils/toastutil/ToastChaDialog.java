/*
 * Reuses the confirm layout with both buttons hidden, so only the message shows. A main-thread
 * timer closes the dialog, and the listener is called from the dialog's own dismiss callback, so
 * it fires on any dismissal, including the timer's.
 */
package com.talrafen.doudi.utils.toastutil;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

/** A toast-like message that closes itself after the given seconds, then tells its listener. */
public class ToastChaDialog {
    private final Activity activity;
    /**
     * Set through onDismiss and may stay null, which the dismiss callback checks before calling
     * it.
     */
    private OnDismiss dismissListener;

    public interface OnDismiss {
        void onDismiss();
    }

    public ToastChaDialog(Activity activity) {
        this.activity = activity;
    }

    public void onDismiss(OnDismiss listener) {
        this.dismissListener = listener;
    }

    public void showWarn(String message, int seconds) {
        // AppUtil.isDismiss is checked before showing and again before the timed dismiss; when it
        // is false, nothing is shown or nothing is dismissed.
        if (AppUtil.isDismiss(activity)) {
            Dialog dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_confirm_lay, null);
            ((TextView) view.findViewById(R.id.warn_tv)).setText(message);
            view.findViewById(R.id.scan_button_tv).setVisibility(View.GONE);
            view.findViewById(R.id.cancel_button_tv).setVisibility(View.GONE);
            dialog.setContentView(view);
            dialog.setOnDismissListener(d -> {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            });
            dialog.show();
            // The delay is seconds times 1000 as a long, so 3 becomes 3000 ms and a large value
            // does not overflow int.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (AppUtil.isDismiss(activity)) {
                    dialog.dismiss();
                }
            }, seconds * 1000L);
        }
    }
}
