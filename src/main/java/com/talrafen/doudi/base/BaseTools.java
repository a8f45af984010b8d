package com.talrafen.doudi.base;

import android.content.Context;
import android.os.Build;

public class BaseTools {

    /** True on a device made by Huawei (or its Honor brand). */
    public static boolean isHuaWei(Context context) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        return "huawei".equalsIgnoreCase(maker) || "honor".equalsIgnoreCase(maker);
    }
}
