/*
 * Stand-in for the ByteDance conversion (install attribution) SDK, which is not served and
 * reports to an ad network: it only records that it was started.
 */
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;

public class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();
    private boolean started;

    public void init(Context context, Activity activity) {
        started = true;
    }

}
