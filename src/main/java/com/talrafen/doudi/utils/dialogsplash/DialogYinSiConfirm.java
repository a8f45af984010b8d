/*
 * Privacy agreement prompt that back cannot close; agreeing calls onToMain, exiting calls onExit,
 * each after the dialog closes.
 */
package com.talrafen.doudi.utils.dialogsplash;

import android.app.Activity;

import com.talrafen.doudi.utils.dialogutil.ConfirmDialog;

public class DialogYinSiConfirm extends ConfirmDialog {

    public DialogYinSiConfirm(Activity activity) {
        super(activity);
    }

    public interface OnClick {
        void onToMain();

        void onExit();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showWarn() {
        // Both buttons call the listener without a null check, so setOnClick must come first.
        show("您需要同意《用户协议》和《隐私政策》才能继续使用，不同意将退出应用。", "同意并继续", () -> clickListener.onToMain(), "退出应用", () -> clickListener.onExit(), false);
    }
}
