/*
 * Two static helpers on an activity: one treats the device as having on-screen navigation keys
 * when it has neither a permanent menu key nor a hardware back key, and the other hides the
 * navigation bar in sticky immersive mode.
 */
package com.talrafen.doudi.utils.screenutil;

import android.app.Activity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ScreenTools {

    /** True when the device shows on-screen navigation keys. */
    public static boolean hasNavBar(Activity activity) {
        return !ViewConfiguration.get(activity).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public static void hideBottomUIMenu(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
