package com.talrafen.doudi.utils.baseutil;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimUtil {

    /** Shakes the view left and right for the given milliseconds. */
    public static void setLeftRight(View view, int duration) {
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(3));
        shake.setDuration(duration);
        view.startAnimation(shake);
    }
}
