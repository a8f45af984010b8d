/*
 * Notice that audio was saved to the Music folder; the main button calls the listener after
 * closing, the other only closes.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;

public class DialogAudioPath extends ConfirmDialog {

    public DialogAudioPath(Activity activity) {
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
        show("音频已保存到手机的 Music 文件夹", "查看电脑导出", () -> clickListener.onClick(), "知道了", null, true);
    }
}
