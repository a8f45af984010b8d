/*
 * Asks before clearing all text; the clear button calls the listener after closing, and cancel
 * only closes.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;

public class DialogCleanTxt extends ConfirmDialog {

    public DialogCleanTxt(Activity activity) {
        super(activity);
    }

    public interface OnClick {
        void onClick();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showConfrim() {
        // The back key also dismisses it and calls nothing.
        show("确定清空全部文本吗？", "清空", () -> clickListener.onClick(), "取消", null, true);
    }
}
