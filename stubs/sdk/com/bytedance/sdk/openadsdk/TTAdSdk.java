/*
 * Stand-in for the Pangle (CSJ) ad SDK, which is not served: a plain placeholder ad that the
 * app shows and closes. Only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager manager;

    public static void init(Context context) {
        if (manager == null) {
            manager = new TTAdManager();
        }
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
