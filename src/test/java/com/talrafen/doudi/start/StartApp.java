/*
 * Drives the app from the splash screen for up to twelve steps against the in-process backend and
 * saves a PNG of each distinct state. Each step lets the main looper run and saves the screen with
 * any dialog that is showing. It then reacts in one of five ways: a started intent with no
 * component is answered as the permission prompt; one with a component has its activity built; a
 * showing dialog is tapped as the next entry of taps says; a finishing screen ends the run;
 * otherwise it waits a second. draw lays out views that have no size, views counts the tree, and
 * save writes a file only when the screen, dialog and view count differ from the last save.
 */
package com.talrafen.doudi.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.SplashActivity;
import com.talrafen.doudi.support.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start command (see the README): the backend stand-in in-process, then the launcher
 * activity as Android starts it, and each activity the running screen starts. The person's
 * taps on the consent and permission dialogs come from -Dstart.taps (default: agree, refuse).
 * Each screen is saved as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final File dir = new File("target/screens");
    /**
     * Counts saved files only and gives each file name its numbered prefix, so skipped repeats
     * leave no gaps.
     */
    private int shots;
    /**
     * The state of the last saved shot; a new state equal to it means nothing changed, and no file
     * is written.
     */
    private String last = "";

    @Test
    public void start() throws Exception {
        Server.start();
        dir.mkdirs();
        // The default gives ["agree", "refuse"]: the first dialog is agreed to and the second
        // refused.
        String[] taps = System.getProperty("start.taps", "agree,refuse").split(",");
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int tap = 0;
        // The cap of twelve ends the run even when no screen ever finishes.
        for (int step = 0; step < 12 && screen != null; step++) {
            // The condition holds at once, so this only runs what is already queued on the main
            // looper.
            Server.await(() -> true);
            // Moves the app's clock half a second so that delayed posts, such as the splash timer,
            // run before the shot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog dialog = ShadowDialog.getLatestDialog();
            save(screen, dialog != null && dialog.isShowing() ? dialog : null);
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A started intent without a component is taken to be the permission request.
            if (next != null && next.getComponent() == null) {
                // The prompt gets the answer already given to the app's own dialog, taps[tap - 1];
                // after one "agree", tap is 1 and taps[0] grants. Math.max keeps the index at 0
                // when no dialog has been tapped yet.
                answerPermissionPrompt(screen, next, "agree".equals(taps[Math.max(0, tap - 1)]));
            } else if (next != null) {
                // The new activity is built from the started intent so that its extras reach it;
                // the old screen is left as it is.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            } else if (dialog != null && dialog.isShowing() && tap < taps.length) {
                // Cleared first, so the next getLatestDialog reports only a dialog opened by this
                // click.
                ShadowDialog.reset();
                dialog.findViewById("agree".equals(taps[tap++]) ? R.id.scan_button_tv : R.id.cancel_button_tv).performClick();
            } else if (screen.isFinishing()) {
                screen = null;
            } else {
                // Nothing changed in this step, so give the app's delayed work another second.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
    }

    /** The system's permission prompt, answered as the person answered the app's own explanation. */
    private static void answerPermissionPrompt(Activity screen, Intent prompt, boolean grant) {
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Every requested permission gets the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting on the application as well keeps later permission checks in line with the
            // reply.
            shadowOf(screen.getApplication()).grantPermissions(names);
        }
        // The reply carries the names and their results under the same extra keys as the request.
        shadowOf(screen).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    private void save(Activity screen, Dialog dialog) throws Exception {
        View view = screen.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero size, so a view that is not yet laid out still gets a
        // 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(view, canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Dims the activity as a dialog's backdrop would before the dialog is drawn over it.
            canvas.drawColor(0x66000000);
            // Centres the dialog; a 480-wide bitmap with a 400-wide dialog shifts it by 40.
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            draw(top, canvas);
        }
        // Two shots count as the same state only when the activity, the dialog and the number of
        // views all match.
        String state = screen + " " + dialog + " " + views(view);
        if (state.equals(last)) {
            return;
        }
        last = state;
        // For example "03-MainActivity-dialog.png"; shots is raised only here, after the repeat
        // check.
        String name = String.format("%02d-%s%s.png", ++shots, screen.getClass().getSimpleName(), dialog == null ? "" : "-dialog");
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(dir, name));
    }

    /** How many views the tree holds: a view added at any depth (the splash ad) is a new state. */
    private static int views(View view) {
        // The view itself counts, so a leaf gives 1 and a group adds the count of each child.
        int count = 1;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += views(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    private static void draw(View view, Canvas canvas) {
        // AT_MOST caps the size at 480x854 and lets content be smaller.
        int w = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST);
        int h = View.MeasureSpec.makeMeasureSpec(854, View.MeasureSpec.AT_MOST);
        // Only a view with no width yet is measured and laid out; a view that already has a size
        // keeps it.
        if (view.getWidth() == 0) {
            view.measure(w, h);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        view.draw(canvas);
    }
}
