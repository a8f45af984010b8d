/*
 * Shows a cancelable one-button notice from dialog_bgwarn_lay. The button closes the dialog and
 * then calls the OnClick registered with setOnClick. showConfrim builds and shows a new dialog
 * only when AppUtil.isDismiss(activity) returns true, and dismiss closes the one built last.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogWarnFile {
    private Activity activity;
    private Dialog dialog;
    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public OnClick clickListener;

    public interface OnClick {
        public void onClick();
    }

    public DialogWarnFile(Activity activity) {
        this.activity = activity;
    }


    public void showConfrim() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_bgwarn_lay, null);
            TextView tvPositive = (TextView) view.findViewById(R.id.cancel_button_tv);
            dialog.setCancelable(true);
            tvPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed first, so the callback runs after dismissal; setOnClick
                    // must have been called before the tap.
                    dismiss();
                    clickListener.onClick();

                }
            });
            dialog.setContentView(view);

            dialog.show();


        }
    }

    /**
     * Does nothing until showConfrim has built a dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
