/*
 * Starts the application: it stores itself in a static for global access, sets up SharePManager
 * with a fixed name, and registers lifecycle callbacks. For each created activity, a global layout
 * listener compares the decor view's visible frame with the root height. It posts a
 * KeyboardVisibleEvent on EventBus only when the shown state flips.
 */
package com.talrafen.doudi.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.talrafen.doudi.listener.KeyboardVisibleEvent;
import com.talrafen.doudi.utils.baseutil.SharePManager;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: sets up the preferences every screen reads, hands out the app context, and
 * posts a KeyboardVisibleEvent whenever the soft keyboard of a screen shows or hides.
 */
public class MyApp extends Application {
    /**
     * Set in onCreate; before that, getMyApp returns null and getContext throws.
     */
    private static MyApp myApp;

    @Override
    public void onCreate() {
        super.onCreate();
        myApp = this;
        // Application.onCreate runs before any activity's onCreate, so no screen can read
        // preferences before this call.
        SharePManager.init(this, "doudi_cache");
        registerActivityLifecycleCallbacks(new KeyboardWatcher());
    }

    public static MyApp getMyApp() {
        return myApp;
    }

    public static Context getContext() {
        return myApp.getApplicationContext();
    }

    /** The keyboard counts as shown when it covers more than a quarter of the screen. */
    private static class KeyboardWatcher implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            View root = activity.getWindow().getDecorView();
            // A one-element array lets the lambda change the flag; each activity gets its own,
            // starting at false.
            boolean[] shown = {false};
            root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                // For example, a height of 2400 and a visible bottom of 1500 leave 900, which is
                // above 600, so the keyboard counts as shown; a height of 0 before layout counts
                // as hidden.
                boolean now = height > 0 && height - visible.bottom > height / 4;
                // Posting only on a change keeps repeated layout passes from sending duplicate
                // events.
                if (now != shown[0]) {
                    shown[0] = now;
                    EventBus.getDefault().post(new KeyboardVisibleEvent(now));
                }
            });
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
