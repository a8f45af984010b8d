/*
 * Shows a cancelable confirm/cancel dialog. The cancel text only dismisses it, while the confirm
 * text calls OnClick.onClick and then dismisses. setOnClick must run before the user confirms,
 * because the confirm handler calls clickListener without a check.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogVideoSuf {
    private Dialog dialog;
    private Activity activity;

    public interface OnClick{
        void onClick();
    }
    public OnClick clickListener;
    public void setOnClick(OnClick click){
        this.clickListener=click;
    }

    public DialogVideoSuf(Activity activity){
        this.activity=activity;
    }


    public void showWarn() {
        // Each call that passes this check makes a new Dialog and overwrites the field, so
        // dismiss() acts only on the newest one.
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View blackUserView = View.inflate(activity, R.layout.dialog_videosuf_lay, null);
            TextView tv_sure = blackUserView.findViewById(R.id.scan_button_tv);
            TextView tv_cancle = blackUserView.findViewById(R.id.cancel_button_tv);
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback runs before dismiss, so the dialog is still showing while it
                    // runs.
                    clickListener.onClick();
                    dismiss();
                }
            });
            dialog.setCancelable(true);
            dialog.setContentView(blackUserView);
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
