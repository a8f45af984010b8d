package com.talrafen.doudi.utils.baseutil;

public class IsAvailable {
    private static final long MIN_DELAY = 1000;
    private static long lastClickTime;

    /** False for a second tap within a second of the last accepted one. */
    public static boolean isNotFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_DELAY) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
