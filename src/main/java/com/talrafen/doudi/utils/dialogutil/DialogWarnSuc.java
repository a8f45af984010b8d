/*
 * Shows a caller-supplied message in a cancelable dialog from dialog_warnsuc_lay. Its button only
 * forwards the tap to the OnClick set through setOnClick and leaves the dialog open. Closing
 * therefore happens through dismiss() or the back key. showWarn builds a new dialog when
 * AppUtil.isDismiss(activity) returns true.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogWarnSuc {
    private Activity activity;
    private Dialog dialog;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public OnClick clickListener;

    public interface OnClick {
        public void onClick();
    }

    public DialogWarnSuc(Activity activity) {
        this.activity = activity;
    }

    public void showWarn(String info) {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_warnsuc_lay, null);
            TextView warn=view.findViewById(R.id.warn_tv);
            warn.setText(info);
            TextView tvPositive = (TextView) view.findViewById(R.id.cancel_button_tv);

            tvPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No dismiss here: the receiver decides whether to close the dialog by calling
                    // dismiss().
                    clickListener.onClick();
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
