/*
 * Debug logging under one fixed tag; a null message is logged as "null".
 */
package com.talrafen.doudi.utils.baseutil;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "doudi";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
