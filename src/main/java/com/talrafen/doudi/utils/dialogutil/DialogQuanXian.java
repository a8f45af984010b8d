/*
 * Shows a cancelable two-button confirmation dialog for the given activity and reports which
 * button was tapped through OnClick. Both button handlers call the listener directly, so
 * setOnClick must be called before either button is tapped. Each tap closes the dialog first and
 * then calls cancle or onClick.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogQuanXian {
    private Activity activity;
    public  DialogQuanXian.OnClick clickListener;
    private Dialog dialog;
    public void setOnClick(DialogQuanXian.OnClick clickListener){
        this.clickListener = clickListener;
    }
    public DialogQuanXian(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the dialog only when AppUtil.isDismiss(activity) returns true. Each call creates a
     * new Dialog and overwrites the field, so dismiss acts on the latest one only.
     */
    public void showConfrim() {
        if (AppUtil.isDismiss(activity)) {
            this.dialog = new Dialog(this.activity, R.style.Dialog);
            View view = View.inflate(this.activity, R.layout.dialog_quanxian_lay, null);
            TextView cancelBtuTv = view.findViewById(R.id.cancel_button_tv);
            TextView confirmTv = view.findViewById(R.id.confirm_button_tv);


            cancelBtuTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    clickListener.cancle();
                }
            });
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    clickListener.onClick();
                }
            });

            //设置dialog可以取消，如果设置了false，按手机返回键也不起作用
            this.dialog.setCancelable(true);
            this.dialog.setContentView(view);
            this.dialog.show();
        }
    }

    /**
     * The null check lets dismiss be called before any showConfrim without effect.
     */
    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }


    public interface OnClick {
        void onClick();
        void cancle();
    }
}
