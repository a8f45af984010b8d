/*
 * Shows a two-button ConfirmDialog built from a caller's type and point; 同意 calls onAgree and 拒绝
 * calls onClose.
 */
package com.talrafen.doudi.utils.permission;

import android.app.Activity;

import com.talrafen.doudi.utils.dialogutil.ConfirmDialog;

public class DialogAllPermisiion extends ConfirmDialog {

    public DialogAllPermisiion(Activity activity) {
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

    public void showPermissionDialog(String type, String point) {
        // type "A" and point "B" give "A：B". The lambdas read clickListener at tap time, so
        // setOnClick must come before a tap.
        show(type + "：" + point, "同意", () -> clickListener.onAgree(), "拒绝", () -> clickListener.onClose(), false);
    }
}
