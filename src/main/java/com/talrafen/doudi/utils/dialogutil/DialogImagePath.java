/*
 * Cancelable saved-to-gallery notice with one button that only closes it.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;

public class DialogImagePath extends ConfirmDialog {

    public DialogImagePath(Activity activity) {
        super(activity);
    }

    public void showWarn() {
        show("图片已保存到相册", "知道了", null, null, null, true);
    }
}
