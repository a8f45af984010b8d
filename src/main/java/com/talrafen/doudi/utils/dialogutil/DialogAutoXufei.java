package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogAutoXufei {
    private final Activity activity;
    private Dialog dialog;

    public DialogAutoXufei(Activity activity) {
        this.activity = activity;
    }

    public interface OnClick {
        void toPay();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showWarn() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_confirm_lay, null);
            ((TextView) view.findViewById(R.id.warn_tv)).setText("该套餐为连续包月，到期自动续费，可随时取消");
            TextView sure = view.findViewById(R.id.scan_button_tv);
            sure.setText("同意并支付");
            sure.setOnClickListener(v -> {
                dismiss();
                clickListener.toPay();
            });
            TextView cancel = view.findViewById(R.id.cancel_button_tv);
            cancel.setText("取消");
            cancel.setOnClickListener(v -> {
                dismiss();
            });
            dialog.setCancelable(true);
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
