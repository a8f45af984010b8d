package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogAudioPath {
    private final Activity activity;
    private Dialog dialog;

    public DialogAudioPath(Activity activity) {
        this.activity = activity;
    }

    public interface OnClick {
        void onClick();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showWarn() {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_confirm_lay, null);
            ((TextView) view.findViewById(R.id.warn_tv)).setText("音频已保存到手机的 Music 文件夹");
            TextView sure = view.findViewById(R.id.scan_button_tv);
            sure.setText("查看电脑导出");
            sure.setOnClickListener(v -> {
                dismiss();
                clickListener.onClick();
            });
            TextView cancel = view.findViewById(R.id.cancel_button_tv);
            cancel.setText("知道了");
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
