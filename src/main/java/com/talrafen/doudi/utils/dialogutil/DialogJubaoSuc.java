/*
 * Confirms the feedback was received; its only button calls onClose after the dialog closes.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;

public class DialogJubaoSuc extends ConfirmDialog {

    public DialogJubaoSuc(Activity activity) {
        super(activity);
    }

    public interface OnClick {
        void onClose();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showWarn() {
        // Closing with back calls nothing, so onClose follows only the button.
        show("反馈成功，我们会尽快处理", "知道了", () -> clickListener.onClose(), null, null, true);
    }
}
