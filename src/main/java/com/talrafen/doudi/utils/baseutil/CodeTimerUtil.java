/*
 * Counts down on a TextView, showing the seconds left with clicks blocked, then restores a retry
 * label and clicks at the end.
 */
package com.talrafen.doudi.utils.baseutil;

import android.os.CountDownTimer;
import android.widget.TextView;

/** The SMS-code countdown on the "get code" button: disabled while it runs. */
public class CodeTimerUtil extends CountDownTimer {
    private final TextView textView;

    public CodeTimerUtil(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        // Integer division floors, so 59999 ms left shows as 59.
        textView.setText(millisUntilFinished / 1000 + "s后重新获取");
    }

    @Override
    public void onFinish() {
        textView.setText("重新获取");
        textView.setClickable(true);
    }
}
