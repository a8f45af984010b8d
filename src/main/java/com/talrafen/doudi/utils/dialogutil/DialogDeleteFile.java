/*
 * Asks before deleting a dubbing record; the delete button calls the listener after closing, and
 * cancel only closes.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;

public class DialogDeleteFile extends ConfirmDialog {

    public DialogDeleteFile(Activity activity) {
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
        // Cancelling, by button or back key, calls nothing.
        show("确定删除这条配音记录吗？", "删除", () -> clickListener.onClick(), "取消", null, true);
    }
}
