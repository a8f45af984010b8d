/*
 * Shows a cancelable notice dialog whose single cancel button closes it; the back key also closes
 * it. showWarn builds a new Dialog on each run, and dismiss acts on the most recent one.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogVideoPath {
    private Activity activity;
    public DialogVideoPath.OnClick clickListener;
    private Dialog dialog;
    public void setOnClick(DialogVideoPath.OnClick clickListener){
        this.clickListener = clickListener;
    }
    public DialogVideoPath(Activity activity) {
        this.activity = activity;
    }

    /**
     * Nothing is built unless AppUtil.isDismiss(activity) returns true.
     */
    public void showWarn() {
        if (AppUtil.isDismiss(activity)) {
            this.dialog = new Dialog(this.activity, R.style.Dialog);
            View view = View.inflate(this.activity, R.layout.dialog_video_lay, null);
            TextView cancel_button_tv = view.findViewById(R.id.cancel_button_tv);

            cancel_button_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            //设置dialog可以取消，如果设置了false，按手机返回键也不起作用
            this.dialog.setCancelable(true);

            this.dialog.setContentView(view);
            this.dialog.show();
        }
    }

    /**
     * The null check lets dismiss be called before showWarn without effect.
     */
    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }


    public interface OnClick {
        void onClick();
    }
}
