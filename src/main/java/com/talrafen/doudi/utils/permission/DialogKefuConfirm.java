package com.talrafen.doudi.utils.permission;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogKefuConfirm {
    private final Activity activity;
    private Dialog dialog;

    public DialogKefuConfirm(Activity activity) {
        this.activity = activity;
    }

    public interface OnClick {
        void onToUse();

        void onToCancle();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showWarn() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_confirm_lay, null);
            ((TextView) view.findViewById(R.id.warn_tv)).setText("未开启存储权限将无法在客服中发送图片，是否继续开启？");
            TextView sure = view.findViewById(R.id.scan_button_tv);
            sure.setText("去开启");
            sure.setOnClickListener(v -> {
                dismiss();
                clickListener.onToUse();
            });
            TextView cancel = view.findViewById(R.id.cancel_button_tv);
            cancel.setText("取消");
            cancel.setOnClickListener(v -> {
                dismiss();
                clickListener.onToCancle();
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
