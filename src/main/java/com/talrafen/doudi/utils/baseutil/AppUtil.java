package com.talrafen.doudi.utils.baseutil;

import android.app.Activity;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;

public class AppUtil {

    /** True while the activity can still show a dialog: it is neither finishing nor destroyed. */
    public static boolean isDismiss(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        ImmersionBar.with(activity).statusBarColor(colorRes).init();
    }

    /** Dark status-bar text when dark is true, light otherwise. */
    public static void setBarTextColor(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
