/*
 * Asks for storage permission for the online customer service through ConfirmDialog; 同意 calls
 * onAgree and 拒绝 calls onClose.
 */
package com.talrafen.doudi.utils.permission;

import android.app.Activity;

import com.talrafen.doudi.utils.dialogutil.ConfirmDialog;

public class DialogKefuPermisiion extends ConfirmDialog {

    public DialogKefuPermisiion(Activity activity) {
        super(activity);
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
        // The listener is read when a button is tapped, so setOnClick must be called before any
        // tap.
        show("使用在线客服需要存储权限，用于发送图片和文件", "同意", () -> clickListener.onAgree(), "拒绝", () -> clickListener.onClose(), false);
    }
}
