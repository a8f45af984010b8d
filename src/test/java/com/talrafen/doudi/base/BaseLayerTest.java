/*
 * Checks the shared base layer using two empty BaseActivity subclasses. It covers AppManager
 * finishing screens by class, SharePManager clearing the cached user, and DialogWarnSuc declining
 * to show on a finished screen.
 */
package com.talrafen.doudi.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talrafen.doudi.utils.baseutil.AppManager;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.dialogutil.DialogWarnSuc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

    /**
     * Empty subclasses give AppManager two distinct classes to tell apart, while each keeps the
     * BaseActivity behaviour.
     */
    public static class ScreenA extends BaseActivity {
    }

    public static class ScreenB extends BaseActivity {
    }

    @Test
    public void finishAppointClosesOnlyThatScreen() {
        ActivityController<ScreenA> a = Robolectric.buildActivity(ScreenA.class).setup();
        ActivityController<ScreenB> b = Robolectric.buildActivity(ScreenB.class).setup();
        // finishAppoint must finish only screens of the given class. finishAllExcept then finishes
        // every other tracked screen, here ScreenB.
        AppManager.get().finishAppoint(ScreenA.class);
        assertTrue(a.get().isFinishing());
        assertFalse(b.get().isFinishing());
        AppManager.get().finishAllExcept(ScreenA.class);
        assertTrue(b.get().isFinishing());
    }

    @Test
    public void logoutClearsTheCachedUser() {
        SharePManager.setCachedUserid("u1");
        SharePManager.setCachedVip(1);
        // After clearCache the cached user id and VIP flag must read back as their defaults rather
        // than the values just set.
        SharePManager.clearCache();
        assertEquals("", SharePManager.getCachedUserid());
        assertEquals(0, SharePManager.getCachedVip());
    }

    @Test
    public void dialogsShowOnlyOnALiveScreen() {
        Activity live = Robolectric.buildActivity(ScreenA.class).setup().get();
        new DialogWarnSuc(live).showWarn("ok");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Resets the dialog shadow so the earlier dialog cannot satisfy the null check. A dialog
        // for a finished screen must not be shown at all.
        ShadowDialog.reset();
        Activity gone = Robolectric.buildActivity(ScreenB.class).setup().get();
        gone.finish();
        new DialogWarnSuc(gone).showWarn("late");
        assertNull(ShadowDialog.getLatestDialog());
    }
}
