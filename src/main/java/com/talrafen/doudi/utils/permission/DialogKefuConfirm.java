/*
 * Shows a fixed warning through ConfirmDialog: continuing without storage permission means no
 * pictures in customer service chat. 去开启 calls onToUse and 取消 calls onToCancle.
 */
package com.talrafen.doudi.utils.permission;

import android.app.Activity;

import com.talrafen.doudi.utils.dialogutil.ConfirmDialog;

public class DialogKefuConfirm extends ConfirmDialog {

    public DialogKefuConfirm(Activity activity) {
        super(activity);
    }

    public interface OnClick {
        void onToUse();

        void onToCancle();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showWarn() {
        // Unlike the permission prompts, this passes true as the last ConfirmDialog argument; the
        // listener is read at tap time.
        show("未开启存储权限将无法在客服中发送图片，是否继续开启？", "去开启", () -> clickListener.onToUse(), "取消", () -> clickListener.onToCancle(), true);
    }
}
