/*
 * Notice that files were saved to the Music and DCIM folders; the main button calls the listener
 * after closing, the other only closes.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;

public class DialogFilePath extends ConfirmDialog {

    public DialogFilePath(Activity activity) {
        super(activity);
    }

    public interface OnClick {
        void onClick();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showWarn() {
        // Back also dismisses it, with no callback.
        show("文件已保存到手机的 Music 和 DCIM 文件夹", "查看电脑导出", () -> clickListener.onClick(), "知道了", null, true);
    }
}
