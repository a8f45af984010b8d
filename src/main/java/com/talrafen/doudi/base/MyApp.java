package com.talrafen.doudi.base;

import android.app.Application;
import android.content.Context;

import com.talrafen.doudi.utils.baseutil.SharePManager;

/**
 * The application: sets up the preferences every screen reads and hands out the app context.
 */
public class MyApp extends Application {
    private static MyApp myApp;

    @Override
    public void onCreate() {
        super.onCreate();
        myApp = this;
        SharePManager.init(this, "doudi_cache");
    }

    public static MyApp getMyApp() {
        return myApp;
    }

    public static Context getContext() {
        return myApp.getApplicationContext();
    }
}
