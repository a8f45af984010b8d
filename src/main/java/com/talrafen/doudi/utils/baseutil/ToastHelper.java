package com.talrafen.doudi.utils.baseutil;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.talrafen.doudi.base.MyApp;

/** Toasts from any thread: each one is posted to the main thread. */
public class ToastHelper {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void showToast(String msg) {
        HANDLER.post(() -> Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT).show());
    }

    public static void showCenterToast(String msg) {
        HANDLER.post(() -> {
            Toast toast = Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }
}
