package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogDeleteWarn {
    private final Activity activity;
    private Dialog dialog;

    public DialogDeleteWarn(Activity activity) {
        this.activity = activity;
    }

    public interface OnClick {
        void toDelete();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showInfo() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_confirm_lay, null);
            ((TextView) view.findViewById(R.id.warn_tv)).setText("删除后无法恢复，确定删除吗？");
            TextView sure = view.findViewById(R.id.scan_button_tv);
            sure.setText("删除");
            sure.setOnClickListener(v -> {
                dismiss();
                clickListener.toDelete();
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
