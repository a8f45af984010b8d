/*
 * Exposes the device manufacturer as reported by Build.MANUFACTURER, returned without any change.
 */
package com.talrafen.doudi.utils.screenutil;

import android.os.Build;

/**
 * <p>描述：设备相关工具类</p>
 */
public class DeviceUtils {
    /**
     * 获取设备厂商，如Xiaomi
     *
     * @return 设备厂商
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

}
