/*
 * Warns that deletion cannot be undone; the delete button calls toDelete after closing, and cancel
 * only closes.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;

public class DialogDeleteWarn extends ConfirmDialog {

    public DialogDeleteWarn(Activity activity) {
        super(activity);
    }

    public interface OnClick {
        void toDelete();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showInfo() {
        // toDelete runs without a null check, so set the listener first.
        show("删除后无法恢复，确定删除吗？", "删除", () -> clickListener.toDelete(), "取消", null, true);
    }
}
