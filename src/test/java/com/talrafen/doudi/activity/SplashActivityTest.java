/*
 * Robolectric tests of SplashActivity's first-launch flow against a backend started for each test.
 * The success test accepts the first prompt and cancels the second. It then waits for the splash
 * container to get a child, checks that the backend recorded exactly one more activation, lets
 * four seconds pass, and expects LoginActivity next with the agreement flag cached. The refusal
 * test cancels both prompts and expects the screen to finish without starting anything.
 */
package com.talrafen.doudi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talrafen.doudi.support.Screens;
import com.talrafen.doudi.support.Server;
import com.talrafen.doudi.utils.baseutil.SharePManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Server.start();
    }

    @Test
    public void consentThenActivationThenAdThenLogin() throws Exception {
        // Counted before the screen opens so the check below demands exactly one new activation,
        // whatever the store already held.
        int activations = backend.store.activations.size();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Screens.confirm and Screens.cancel return the text of the prompt they answered; the
        // first prompt must mention the privacy policy.
        assertTrue(Screens.confirm().contains("隐私政策"));
        assertTrue(Screens.cancel().contains("电话"));
        android.widget.FrameLayout ad = splash.findViewById(com.talrafen.doudi.R.id.splash_container);
        Server.await(() -> ad.getChildCount() > 0);
        assertEquals(activations + 1, backend.store.activations.size());
        Screens.wait(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SharePManager.getIS_READ_XIEYI());
    }

    @Test
    public void refusingConsentTwiceExits() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.cancel();
        // Cancelling the first prompt leads to a second one, whose text must contain the given
        // word; cancelling that too must finish the screen.
        assertTrue(Screens.cancel().contains("退出"));
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
