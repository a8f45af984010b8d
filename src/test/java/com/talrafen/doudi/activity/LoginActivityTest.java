/*
 * Robolectric tests of the login screen against the test backend. setUp clears any SMS code held
 * for the fixed phone, builds the screen, types the phone and taps gouxuan_iv; getCode taps the
 * request button and waits for the sent toast, and loginWith types a code and taps login. The
 * tests cover the issued code opening MainActivity and caching the phone and user id, a wrong code
 * refused with nothing cached, a WeChat answer fed to WXEntryActivity leading to a login when the
 * screen resumes, and phone checks that stop the request before any code is issued.
 */
package com.talrafen.doudi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talrafen.doudi.R;
import com.talrafen.doudi.mainpage.MainActivity;
import com.talrafen.doudi.support.Server;
import com.talrafen.doudi.utils.baseutil.SharePManager;

import com.talrafen.doudi.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String PHONE = "13912345678";
    private Backend backend;
    private LoginActivity login;
    private ActivityController<LoginActivity> screen;

    @Before
    public void setUp() throws Exception {
        backend = Server.start();
        // Removing the code first means any code found later was issued during this test.
        backend.store.smsCodes.remove(PHONE);
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        login = screen.get();
        ((EditText) login.findViewById(R.id.shoujihao_et)).setText(PHONE);
        // Tapped in setUp, so every test starts with gouxuan_iv already toggled.
        login.findViewById(R.id.gouxuan_iv).performClick();
    }

    private void getCode() throws InterruptedException {
        login.findViewById(R.id.huoqu_yanzhengma).performClick();
        // String.valueOf turns a missing toast into the text null, so startsWith never throws
        // while waiting.
        Server.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("短信验证码已发送"));
    }

    private void loginWith(String code) {
        ((EditText) login.findViewById(R.id.yanzhengma_et)).setText(code);
        login.findViewById(R.id.login_btn_tv).performClick();
    }

    @Test
    public void theIssuedCodeLogsInAndOpensMain() throws Exception {
        getCode();
        // The code is read from the backend's store, so it is the one actually issued for PHONE.
        loginWith(backend.store.smsCodes.get(PHONE));
        Server.await(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, SharePManager.getCachedPhone());
        assertTrue(backend.store.users.containsKey(SharePManager.getCachedUserid()));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Fails only when the decor view is not shown and the activity is also finishing.
        assertTrue(main.get().getWindow().getDecorView().isShown() || !main.get().isFinishing());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        getCode();
        // Picks a code that cannot match: 000000, unless that is the issued code, in which case
        // 111111.
        loginWith("000000".equals(backend.store.smsCodes.get(PHONE)) ? "111111" : "000000");
        Server.await(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty cached user id means no login was stored.
        assertEquals("", SharePManager.getCachedUserid());
    }

    @Test
    public void aWeChatAnswerLogsIn() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code-1";
        // Only create runs, and onResp is then called directly by the test rather than through an
        // SDK intent.
        WXEntryActivity callback = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        callback.onResp(resp);
        // Waits for signIn's background thread to cache the openid.
        Server.await(() -> !SharePManager.getCACHED_WX_OPPENID().isEmpty());
        // Pausing and resuming lets the login screen read the cached WeChat values, as it would
        // after returning from WeChat.
        screen.pause().resume();
        Server.await(() -> !SharePManager.getCachedUserid().isEmpty());
        // The backend's record for the logged-in user carries the unionid that signIn cached.
        assertEquals(SharePManager.getCACHED_WX_UNIONID(), backend.store.users.get(SharePManager.getCachedUserid()).unionid);
    }

    @Test
    public void phoneChecksComeBeforeTheRequest() {
        ((EditText) login.findViewById(R.id.shoujihao_et)).setText("");
        login.findViewById(R.id.huoqu_yanzhengma).performClick();
        // idleMainLooper runs the posted work, so the toast exists before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.shoujihao_et)).setText("1391234");
        login.findViewById(R.id.huoqu_yanzhengma).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(!backend.store.smsCodes.containsKey(PHONE));
    }
}
