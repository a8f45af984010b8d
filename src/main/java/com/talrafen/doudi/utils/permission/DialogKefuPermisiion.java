package com.talrafen.doudi.utils.permission;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogKefuPermisiion {
    private final Activity activity;
    private Dialog dialog;

    public DialogKefuPermisiion(Activity activity) {
        this.activity = activity;
    }

    public interface OnClick {
        void onAgree();

        void onClose();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showPermissionDialog() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_confirm_lay, null);
            ((TextView) view.findViewById(R.id.warn_tv)).setText("使用在线客服需要存储权限，用于发送图片和文件");
            TextView sure = view.findViewById(R.id.scan_button_tv);
            sure.setText("同意");
            sure.setOnClickListener(v -> {
                dismiss();
                clickListener.onAgree();
            });
            TextView cancel = view.findViewById(R.id.cancel_button_tv);
            cancel.setText("拒绝");
            cancel.setOnClickListener(v -> {
                dismiss();
                clickListener.onClose();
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
