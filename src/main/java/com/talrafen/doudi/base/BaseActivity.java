package com.talrafen.doudi.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talrafen.doudi.utils.baseutil.AppManager;

/**
 * Base of the app's screens: keeps each one in AppManager's stack while it lives.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.get().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.get().removeActivity(this);
    }
}
