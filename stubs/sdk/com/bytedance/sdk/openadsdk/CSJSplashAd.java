/*
 * Stand-in for the Pangle (CSJ) ad SDK, which is not served: a plain placeholder ad that the
 * app shows and closes. Only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A full-screen placeholder with a skip button; it closes itself after three seconds. */
public class CSJSplashAd {
    public static final int SKIP_ID = 0x7f5a0001;
    private final FrameLayout view;
    private SplashAdListener listener;
    private boolean closed;

    CSJSplashAd(Context context) {
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.parseColor("#37474F"));
        TextView label = new TextView(context);
        label.setText("广告");
        label.setTextColor(Color.WHITE);
        label.setTextSize(32);
        view.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView skip = new TextView(context);
        skip.setId(SKIP_ID);
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        skip.setPadding(24, 12, 24, 12);
        skip.setBackgroundColor(Color.parseColor("#78909C"));
        skip.setOnClickListener(v -> close(1));
        view.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        new Handler(Looper.getMainLooper()).postDelayed(() -> close(2), 3000);
    }

    private void close(int type) {
        if (!closed && listener != null) {
            closed = true;
            listener.onSplashAdClose(this, type);
        }
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
        // Reports the show at once in this stub, while the real SDK calls onSplashAdShow when the
        // splash view is displayed; this stub also never calls onSplashAdClick.
        listener.onSplashAdShow(this);
    }

    public MediationManager getMediationManager() {
        return new MediationManager();
    }

    public static class MediationManager {
        /**
         * Empty in this stub, so nothing is released.
         */
        public void destroy() {
        }
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
