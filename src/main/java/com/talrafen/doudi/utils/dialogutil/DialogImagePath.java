package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogImagePath {
    private final Activity activity;
    private Dialog dialog;

    public DialogImagePath(Activity activity) {
        this.activity = activity;
    }

    public void showWarn() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_confirm_lay, null);
            ((TextView) view.findViewById(R.id.warn_tv)).setText("图片已保存到相册");
            TextView sure = view.findViewById(R.id.scan_button_tv);
            sure.setText("知道了");
            sure.setOnClickListener(v -> {
                dismiss();
            });
            TextView cancel = view.findViewById(R.id.cancel_button_tv);
            cancel.setVisibility(View.GONE);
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
