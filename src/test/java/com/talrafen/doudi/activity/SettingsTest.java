/*
 * Robolectric tests that drive the settings screens against the backend returned by Server.start,
 * with a freshly logged-in user from setUp. Most tests reach SetActivity through settingsFromMine,
 * which clicks the settings row on MyActivity and builds SetActivity from the intent that click
 * started, so the navigation is checked every time. Each test then clicks through dialogs or child
 * screens and checks both the values cached in SharePManager and the backend's store. Tests also
 * set store values directly to shape a case and put shared ones such as latestVersion back in
 * finally blocks.
 */
package com.talrafen.doudi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.mainpage.MyActivity;
import com.talrafen.doudi.support.Screens;
import com.talrafen.doudi.support.Server;
import com.talrafen.doudi.utils.baseutil.SharePManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Created in setUp for every test; tests read its store to check what the app did and set
     * values in it, such as latestVersion, before a screen asks.
     */
    private Backend backend;
    /**
     * The account logged in by setUp under a fresh phone number; tests change its fields, such as
     * phone or is_member, to set up a case.
     */
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        backend = Server.start();
        user = Server.login(Server.freshPhone());
    }

    /**
     * Asserts the started intent targets SetActivity and builds the screen from that same intent,
     * so any extras it carries reach the new screen.
     */
    private SetActivity settingsFromMine() {
        MyActivity mine = Robolectric.buildActivity(MyActivity.class).setup().get();
        mine.findViewById(R.id.my_set_lay).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SetActivity.class, next).setup().get();
    }

    @Test
    public void logoutClearsTheUser() throws Exception {
        SetActivity settings = settingsFromMine();
        settings.findViewById(R.id.exit_login).performClick();
        // The confirmation is a dialog, so its button is looked up on the latest dialog
        // Robolectric recorded rather than on the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_user_app).performClick();
        // Logout leaves an empty cached user id, not null.
        assertEquals("", SharePManager.getCachedUserid());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void cancellationRemovesTheAccount() throws Exception {
        SetActivity settings = settingsFromMine();
        settings.findViewById(R.id.zhuxiao_lay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.queren_zhuxiao).performClick();
        // The store and cache are checked only after waiting for the settings screen to finish,
        // since removing the account goes through the backend.
        Server.await(settings::isFinishing);
        assertFalse(backend.store.users.containsKey(user.uuid));
        assertEquals("", SharePManager.getCachedUserid());
    }

    @Test
    public void anOfferedUpdateIsDownloaded() throws Exception {
        // Granted before the screen opens, as the update file is written to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A version set high so the app sees an update on offer; the finally block puts back 1.0.0
        // even when an assertion fails.
        backend.store.latestVersion = "9.0.0";
        try {
            SetActivity settings = settingsFromMine();
            settings.findViewById(R.id.banben_lay).performClick();
            Dialog update = Screens.dialog();
            TextView progress = update.findViewById(R.id.update_progress_info);
            progress.performClick();
            File apk = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/update.apk");
            // Both the label reaching 100% and the file length are required: six bytes is the
            // UTF-8 length of the text update checked below, so a partly written file does not
            // pass.
            Server.await(() -> "100%".equals(progress.getText().toString()) && apk.length() == 6);
            Server.await(() -> true);
            assertEquals("update", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
            assertNull(ShadowToast.getLatestToast());
        } finally {
            backend.store.latestVersion = "1.0.0";
        }
    }

    @Test
    public void customerServiceIsReachedAfterItsPermission() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built directly, since the customer-service row sits on MyActivity rather than on the
        // settings screen.
        MyActivity mine = Robolectric.buildActivity(MyActivity.class).setup().get();
        mine.findViewById(R.id.my_kefu_lay).performClick();
        // The first attempt is cancelled and must leave no toast behind.
        Screens.cancel();
        assertNull(ShadowToast.getLatestToast());
        // A second click brings the prompt back; confirming it returns its text for comparison,
        // and the toast shown after confirming is checked last.
        mine.findViewById(R.id.my_kefu_lay).performClick();
        assertEquals("未开启存储权限将无法在客服中发送图片，是否继续开启？", Screens.confirm());
        assertEquals("联系客服：客服服务未接入", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens a new SwitchPWDActivity with no intent on each call, so a test can type a wrong code
     * and then the right one on separate screens.
     */
    private SwitchPWDActivity typePassword(String digits) {
        SwitchPWDActivity pwd = Robolectric.buildActivity(SwitchPWDActivity.class).setup().get();
        GridView keys = pwd.findViewById(R.id.numbers_gridView);
        // The keypad's last row (with 0) is on a phone-size screen.
        int[] zero = new int[2];
        // Child 10 is the 0 key; its bottom edge must lie within the window's decor view, so the
        // test fails if the keypad does not fit.
        keys.getChildAt(10).getLocationInWindow(zero);
        assertTrue(zero[1] + keys.getChildAt(10).getHeight() <= pwd.getWindow().getDecorView().getHeight());
        for (char c : digits.toCharArray()) {
            // Digits 1 to 9 map to positions 0 to 8 and 0 maps to 10; for 1207 the clicks are
            // positions 0, 1, 10 and 6. Position 9 is never clicked.
            int position = c == '0' ? 10 : c - '1';
            keys.performItemClick(null, position, position);
        }
        pwd.findViewById(R.id.confirm_btn_tv).performClick();
        return pwd;
    }

    @Test
    public void teenModeOnThenOffWithItsPassword() throws Exception {
        SetActivity settings = settingsFromMine();
        settings.findViewById(R.id.switch_model_lay).performClick();
        Intent intro = shadowOf(settings).getNextStartedActivity();
        SwitchModelActivity model = Robolectric.buildActivity(SwitchModelActivity.class, intro).setup().get();
        // gouxuan_iv is clicked before switch_btn_tv, and only then is SwitchPWDActivity expected
        // to start.
        model.findViewById(R.id.gouxuan_iv).performClick();
        model.findViewById(R.id.switch_btn_tv).performClick();
        assertEquals(SwitchPWDActivity.class.getName(), shadowOf(model).getNextStartedActivity().getComponent().getClassName());

        // The first code entered sets the password: the screen finishes and 1207 is cached.
        assertTrue(typePassword("1207").isFinishing());
        assertEquals("1207", SharePManager.getKEY_CACHED_SHAONIAN());

        settings = settingsFromMine();
        // A wrong code must raise a toast, keep its screen open and leave the cached code as it
        // was; the right code then finishes the screen and clears the cache to an empty string.
        SwitchPWDActivity wrong = typePassword("1111");
        Server.await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(wrong.isFinishing());
        assertEquals("1207", SharePManager.getKEY_CACHED_SHAONIAN());
        assertTrue(typePassword("1207").isFinishing());
        assertEquals("", SharePManager.getKEY_CACHED_SHAONIAN());
    }

    @Test
    public void aPhoneIsBoundWithItsSmsCode() throws Exception {
        // Both the server record and the cached phone are blanked so the account starts with no
        // phone bound.
        user.phone = "";
        SharePManager.setCachedPhone("");
        BindSWActivity accounts = Robolectric.buildActivity(BindSWActivity.class).setup().get();
        accounts.findViewById(R.id.phone_lay).performClick();
        // BindSWActivity starts the bind screen for a result, so the intent is taken from the
        // for-result list.
        Intent next = shadowOf(accounts).getNextStartedActivityForResult().intent;
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();
        ((EditText) bind.findViewById(R.id.shoujihao_et)).setText("13600000099");
        bind.findViewById(R.id.huoqu_yanzhengma).performClick();
        // String.valueOf turns a missing toast text into the word null, so the first check is
        // false rather than throwing; the second accepts any toast once the backend holds a code
        // for the number.
        Server.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("短信验证码已发送")
                || backend.store.smsCodes.containsKey("13600000099") && ShadowToast.shownToastCount() > 0);
        ((EditText) bind.findViewById(R.id.yanzhengma_et)).setText(backend.store.smsCodes.get("13600000099"));
        bind.findViewById(R.id.bind_phone_tv).performClick();
        Server.await(bind::isFinishing);
        assertEquals("13600000099", user.phone);
        assertEquals("13600000099", SharePManager.getCachedPhone());
        // 101 is the result code the bind screen is expected to set once binding succeeds.
        assertEquals(101, shadowOf(bind).getResultCode());
    }
}
