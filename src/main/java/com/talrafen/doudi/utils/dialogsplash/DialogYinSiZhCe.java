package com.talrafen.doudi.utils.dialogsplash;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogYinSiZhCe {
    private final Activity activity;
    private Dialog dialog;

    public DialogYinSiZhCe(Activity activity) {
        this.activity = activity;
    }

    public interface OnClick {
        void onToMain();

        void onShowNext();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showWarn() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_confirm_lay, null);
            ((TextView) view.findViewById(R.id.warn_tv)).setText("欢迎使用！请阅读并同意《用户协议》和《隐私政策》，我们将按照协议收集和使用您的信息。");
            TextView sure = view.findViewById(R.id.scan_button_tv);
            sure.setText("同意");
            sure.setOnClickListener(v -> {
                dismiss();
                clickListener.onToMain();
            });
            TextView cancel = view.findViewById(R.id.cancel_button_tv);
            cancel.setText("不同意");
            cancel.setOnClickListener(v -> {
                dismiss();
                clickListener.onShowNext();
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
