package com.talrafen.doudi.utils.adutil;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/** Starts the ad SDK once and hands out its manager. */
public class TTAdManagerHolder {

    public static void start(Context context) {
        TTAdSdk.init(context.getApplicationContext());
    }

    public static TTAdManager get() {
        TTAdSdk.init(com.talrafen.doudi.base.MyApp.getContext());
        return TTAdSdk.getAdManager();
    }
}
