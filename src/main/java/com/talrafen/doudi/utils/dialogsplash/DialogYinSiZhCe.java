/*
 * First privacy agreement prompt that back cannot close; agreeing calls onToMain, declining calls
 * onShowNext, each after closing.
 */
package com.talrafen.doudi.utils.dialogsplash;

import android.app.Activity;

import com.talrafen.doudi.utils.dialogutil.ConfirmDialog;

public class DialogYinSiZhCe extends ConfirmDialog {

    public DialogYinSiZhCe(Activity activity) {
        super(activity);
    }

    public interface OnClick {
        void onToMain();

        void onShowNext();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showWarn() {
        // Both actions use clickListener unguarded, so set it before showing.
        show("欢迎使用！请阅读并同意《用户协议》和《隐私政策》，我们将按照协议收集和使用您的信息。", "同意", () -> clickListener.onToMain(), "不同意", () -> clickListener.onShowNext(), false);
    }
}
