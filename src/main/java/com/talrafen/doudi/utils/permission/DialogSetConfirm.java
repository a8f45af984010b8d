package com.talrafen.doudi.utils.permission;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogSetConfirm {
    private final Activity activity;
    private Dialog dialog;

    public DialogSetConfirm(Activity activity) {
        this.activity = activity;
    }

    public interface OnClick {
        void onToSet();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showWarn(int type) {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_confirm_lay, null);
            ((TextView) view.findViewById(R.id.warn_tv)).setText("存储权限已关闭，请到系统设置中开启后再使用");
            TextView sure = view.findViewById(R.id.scan_button_tv);
            sure.setText("去设置");
            sure.setOnClickListener(v -> {
                dismiss();
                clickListener.onToSet();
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
