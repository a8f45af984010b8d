package com.talrafen.doudi.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Small helpers to act on the screens as a user does. */
public final class Screens {

    /** The dialog on top, once one shows. */
    public static Dialog dialog() throws InterruptedException {
        Server.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the confirm button of the app's confirm dialog on top. */
    public static String confirm() throws InterruptedException {
        return tap(dialog().findViewById(R.id.scan_button_tv));
    }

    /** Taps the cancel button of the app's confirm dialog on top. */
    public static String cancel() throws InterruptedException {
        return tap(dialog().findViewById(R.id.cancel_button_tv));
    }

    private static String tap(View button) {
        String message = ((TextView) button.getRootView().findViewById(R.id.warn_tv)).getText().toString();
        ShadowDialog.reset();
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    public static void wait(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private Screens() {
    }
}
