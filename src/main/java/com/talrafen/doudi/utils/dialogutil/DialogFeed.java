/*
 * Shows a cancelable dialog with a text field; send passes the trimmed text to the listener, and
 * cancel only closes the dialog.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;
import com.talrafen.doudi.utils.baseutil.ToastHelper;

/** Report or feedback: the user writes what is wrong and sends it. */
public class DialogFeed {
    private final Activity activity;
    private Dialog dialog;
    private OnClick clickListener;

    public interface OnClick {
        void onClick(String content);
    }

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public DialogFeed(Activity activity) {
        this.activity = activity;
    }

    public void showWarn() {
        // Nothing is shown once the activity is finishing or destroyed.
        if (AppUtil.isDismiss(activity)) {
            // Each call builds a new Dialog and overwrites the field, so dismiss() closes only the
            // latest one.
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_feed_lay, null);
            EditText content = view.findViewById(R.id.feed_et);
            TextView sure = view.findViewById(R.id.scan_button_tv);
            sure.setOnClickListener(v -> {
                // Trimming first makes whitespace-only input count as empty, which shows a centred
                // toast instead of calling back.
                String text = content.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastHelper.showCenterToast("请输入举报内容");
                } else {
                    // The dialog stays open after sending, so the listener's side must call
                    // dismiss() to close it.
                    clickListener.onClick(text);
                }
            });
            view.findViewById(R.id.cancel_button_tv).setOnClickListener(v -> dismiss());
            dialog.setCancelable(true);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    /**
     * Does nothing if showWarn has never created a dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
