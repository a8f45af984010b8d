/*
 * Stand-in for the Pangle (CSJ) ad SDK, which is not served: a plain placeholder ad that the
 * app shows and closes. Only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
