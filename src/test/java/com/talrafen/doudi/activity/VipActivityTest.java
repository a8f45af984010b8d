/*
 * Drives the membership purchase screen under Robolectric against a backend started for each test.
 * Each test logs in a fresh phone number, opens the screen, waits for the plan list to fill, and
 * then taps through payment. The tests read the backend's in-memory store to see which orders
 * exist for the user and whether they were paid. They also read SharePManager's cached VIP flag to
 * see what the screen recorded locally.
 */
package com.talrafen.doudi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.support.Server;
import com.talrafen.doudi.utils.baseutil.SharePManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {
    private Backend backend;
    private Store.User user;
    private VipActivity vip;

    @Before
    public void setUp() throws Exception {
        backend = Server.start();
        user = Server.login(Server.freshPhone());
    }

    /**
     * Plans load asynchronously, so callers wait until the list has an adapter holding at least
     * one plan before they touch the screen.
     */
    private void open() throws Exception {
        vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        RecyclerView plans = vip.findViewById(R.id.pay_guige_list);
        Server.await(() -> plans.getAdapter() != null && plans.getAdapter().getItemCount() > 0);
    }

    /**
     * Returns the text of the first toast raised by a tap on pay. The toast shadow is reset first
     * so that a toast from an earlier tap cannot satisfy the wait.
     */
    private String pay() throws Exception {
        ShadowToast.reset();
        Thread.sleep(1100); // the pay button ignores a second tap within a second
        vip.findViewById(R.id.pay_btn_lay).performClick();
        Server.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void plansShowAndBothPaymentsEndUnpaid() throws Exception {
        open();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.super_vip_lay).getVisibility());
        assertEquals("永久会员", ((TextView) vip.findViewById(R.id.vipsuper_name_tv)).getText().toString());
        // Ticks the agreement box; without it, pay stops at the agreement toast, as the third test
        // shows.
        vip.findViewById(R.id.xieyi_agree_lay).performClick();

        assertEquals("请先安装支付宝客户端", pay());
        // Switches to the second payment option, since the first pay went through the screen's
        // default option.
        vip.findViewById(R.id.weixin_lay).performClick();
        assertEquals("您的设备未安装微信客户端", pay());
        // Two pay taps must leave exactly one order for this user, the newest order in the store
        // must still be unpaid, and the cached VIP flag must stay 0.
        assertEquals(1, backend.store.orders.stream().filter(o -> o.user.equals(user.uuid)).count());
        assertFalse(backend.store.orders.get(backend.store.orders.size() - 1).paid);
        assertEquals(0, SharePManager.getCachedVip());
    }

    @Test
    public void aPaidAnswerShowsTheMember() throws Exception {
        // The membership and its end date are set on the server's user before the screen opens, so
        // the screen's first query already sees them.
        user.is_member = 1;
        user.time_to = "2027-12-31";
        open();
        Server.await(() -> ((TextView) vip.findViewById(R.id.show_vip_date)).getText().toString().contains("2027-12-31"));
        assertEquals(1, SharePManager.getCachedVip());
    }

    @Test
    public void teenModeAndTheAgreementRefusePayment() throws Exception {
        open();
        // Pay checks the agreement first. Once that is ticked, a cached teen-mode value refuses
        // payment next, and neither refusal may create an order for this user.
        assertEquals("请先勾选并同意《特权服务协议》", pay());
        vip.findViewById(R.id.xieyi_agree_lay).performClick();
        SharePManager.setKEY_CACHED_SHAONIAN("1234");
        assertEquals("青少年模式开启中，无法进行支付", pay());
        assertTrue(backend.store.orders.stream().noneMatch(o -> o.user.equals(user.uuid)));
    }
}
