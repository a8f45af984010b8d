package com.talrafen.doudi.utils.dialogsplash;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogYinSiConfirm {
    private final Activity activity;
    private Dialog dialog;

    public DialogYinSiConfirm(Activity activity) {
        this.activity = activity;
    }

    public interface OnClick {
        void onToMain();

        void onExit();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showWarn() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_confirm_lay, null);
            ((TextView) view.findViewById(R.id.warn_tv)).setText("您需要同意《用户协议》和《隐私政策》才能继续使用，不同意将退出应用。");
            TextView sure = view.findViewById(R.id.scan_button_tv);
            sure.setText("同意并继续");
            sure.setOnClickListener(v -> {
                dismiss();
                clickListener.onToMain();
            });
            TextView cancel = view.findViewById(R.id.cancel_button_tv);
            cancel.setText("退出应用");
            cancel.setOnClickListener(v -> {
                dismiss();
                clickListener.onExit();
            });
            dialog.setCancelable(false);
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
