/*
 * Runs under Robolectric against a backend started by Server.start, with a freshly logged-in user
 * whose store record the test edits directly. The single test gives the user points and words,
 * marks today's free words as used and makes one dubbing. It then checks that the points and words
 * screens show the store's numbers and that the log opened from the points screen lists one row
 * mentioning 字.
 */
package com.talrafen.doudi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.support.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class AllowancesTest {
    private Backend backend;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        backend = Server.start();
        user = Server.login(Server.freshPhone());
    }

    @Test
    public void pointsAndWordsShowTheStandInsNumbersAndTheLog() throws Exception {
        // Test-only: the user bought points and words, and used up today's free words.
        user.jifen = 120;
        user.zishu = 3000;
        // The key is the user's uuid, a space and today's date as yyyy-MM-dd; setting it to the
        // daily free allowance leaves no free words today, so the dubbing must draw on the bought
        // words.
        backend.store.wordsByDay.put(user.uuid + " " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                backend.catalog.rules.freeWordsPerDay);
        Store.Record spent = Server.dub(user, "用买来的字数合成这一句。");
        assertEquals(2, spent.py_state);
        // Expected words left are the bought words minus the dubbed text's length with whitespace
        // removed; a text of 12 such characters leaves 2988.
        int left = 3000 - spent.py_text.replaceAll("\\s", "").length();

        VipJifenActivity points = Robolectric.buildActivity(VipJifenActivity.class).setup().get();
        Server.await(() -> "120".equals(((TextView) points.findViewById(R.id.jifenvip_count_tv)).getText().toString()));
        VipZishuActivity words = Robolectric.buildActivity(VipZishuActivity.class).setup().get();
        Server.await(() -> String.valueOf(left).equals(((TextView) words.findViewById(R.id.zishuvip_count_tv)).getText().toString()));

        points.findViewById(R.id.jifen_log_tv).performClick();
        Intent log = shadowOf(points).getNextStartedActivity();
        ZishuLogActivity screen = Robolectric.buildActivity(ZishuLogActivity.class, log).setup().get();
        RecyclerView list = screen.findViewById(R.id.pay_jifen_view);
        Server.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Under Robolectric the list has no size until it is measured and laid out, and
        // findViewHolderForAdapterPosition returns null for rows that have not been laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String row = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sale_jifen_tv)).getText().toString();
        // The row text doubles as the failure message, so a mismatch shows what was listed.
        assertTrue(row, row.contains("字"));
    }
}
