/*
 * Shows a confirm dialog telling the user that storage permission is off; its settings button
 * calls the OnClick listener given to setOnClick, and its cancel button is passed no action.
 */
package com.talrafen.doudi.utils.permission;

import android.app.Activity;

import com.talrafen.doudi.utils.dialogutil.ConfirmDialog;

public class DialogSetConfirm extends ConfirmDialog {

    public DialogSetConfirm(Activity activity) {
        super(activity);
    }

    public interface OnClick {
        void onToSet();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showWarn(int type) {
        show("存储权限已关闭，请到系统设置中开启后再使用", "去设置", () -> clickListener.onToSet(), "取消", null, true);
    }
}
