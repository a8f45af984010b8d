/*
 * Shows short toasts with the application context, either at the default position or centred.
 */
package com.talrafen.doudi.utils.baseutil;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.talrafen.doudi.base.MyApp;

/** Toasts from any thread: each one is posted to the main thread. */
public class ToastHelper {
    public static void showToast(String msg) {
        // Posting through a main-looper Handler lets worker threads call this, because the toast
        // is created and shown on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT).show());
    }

    public static void showCenterToast(String msg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast = Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }
}
