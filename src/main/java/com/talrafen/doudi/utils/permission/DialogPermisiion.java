/*
 * Asks for the device information (phone) permission through ConfirmDialog; 同意 calls onAgree and
 * 拒绝 calls onClose.
 */
package com.talrafen.doudi.utils.permission;

import android.app.Activity;

import com.talrafen.doudi.utils.dialogutil.ConfirmDialog;

public class DialogPermisiion extends ConfirmDialog {

    public DialogPermisiion(Activity activity) {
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
        // Passes false as the last ConfirmDialog argument; the listener is read at tap time, so
        // set it first.
        show("为了保障账号安全和识别设备，需要获取设备信息（电话）权限", "同意", () -> clickListener.onAgree(), "拒绝", () -> clickListener.onClose(), false);
    }
}
