/*
 * Shows a cancelable message dialog from dialog_zishuwarn_lay with cancel and buy buttons. It
 * echoes the caller's type value back through whichever OnClick method matches the button. Both
 * buttons close the dialog before calling the listener, and a back-key cancel calls neither
 * method.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogZishuWarn {
    private Activity activity;
    private Dialog dialog;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public OnClick clickListener;

    public interface OnClick {
        /**
         * type is not interpreted here; it is the value given to showWarn, returned unchanged so
         * one listener can tell several prompts apart.
         */
        void onConfirm(int type);

        void onCancle(int type);
    }

    public DialogZishuWarn(Activity activity) {
        this.activity = activity;
    }


    /**
     * Both anonymous listeners capture this call's type, so each button reports the value this
     * dialog was opened with.
     */
    public void showWarn(int type, String info) {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_zishuwarn_lay, null);
            TextView warn=view.findViewById(R.id.warn_tv);
            warn.setText(info);
            TextView cancleTv = (TextView) view.findViewById(R.id.cancel_button_tv);
            TextView confrimTv=view.findViewById(R.id.buy_button_tv);
            cancleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    clickListener.onCancle(type);
                }
            });
            confrimTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    clickListener.onConfirm(type);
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
