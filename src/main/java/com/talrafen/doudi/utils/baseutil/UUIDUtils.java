/*
 * Reads device identifiers: brand and model from Build, and the ANDROID_ID secure setting.
 */
package com.talrafen.doudi.utils.baseutil;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class UUIDUtils {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getAndroidId(Context context) {
        // The value comes from Settings.Secure through the context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
