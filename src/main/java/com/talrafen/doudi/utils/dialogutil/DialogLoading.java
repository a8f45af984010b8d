/*
 * Shows and hides a modal spinner for one activity. showLoading builds a fresh dialog from
 * dialog_loading_lay and stores it in the field that dismiss later closes.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

/** The "loading" spinner shown while a request runs. */
public class DialogLoading {
    private final Activity activity;
    private Dialog dialog;

    public DialogLoading(Activity activity) {
        this.activity = activity;
    }

    /**
     * Nothing is shown unless AppUtil.isDismiss(activity) returns true. The back key can cancel
     * the dialog, but a touch outside it cannot.
     */
    public void showLoading() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            dialog.setContentView(View.inflate(activity, R.layout.dialog_loading_lay, null));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing() && AppUtil.isDismiss(activity)) {
            dialog.dismiss();
        }
    }
}
