package com.talrafen.doudi.base;

import android.content.Context;

/**
 * Stand-in for the OAID (MSA) helper: the device identifier service can't be had here, so it
 * reports an empty OAID at once, as the SDK does on a device that has none.
 */
public class DemoHelper {
    private final AppIdsUpdater updater;

    public DemoHelper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    public void getDeviceIds(Context context, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID) {
        if (updater != null) {
            updater.onIdsValid("");
        }
    }

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }
}
