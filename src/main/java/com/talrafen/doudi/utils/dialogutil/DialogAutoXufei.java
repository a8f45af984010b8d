/*
 * Warns that the plan renews monthly until cancelled; the pay button calls toPay after closing,
 * and cancel only closes.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;

public class DialogAutoXufei extends ConfirmDialog {

    public DialogAutoXufei(Activity activity) {
        super(activity);
    }

    public interface OnClick {
        void toPay();
    }

    private OnClick clickListener;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public void showWarn() {
        // toPay runs without a null check, so set the listener first.
        show("该套餐为连续包月，到期自动续费，可随时取消", "同意并支付", () -> clickListener.toPay(), "取消", null, true);
    }
}
