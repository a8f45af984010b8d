/*
 * Drives the AI chat screen against the test backend. Each test opens a new screen, types a
 * message, taps send, and then watches the chat list and the toasts. The user's jifen balance on
 * the server shows whether a question was charged. The backend's allowance log shows that nothing
 * was charged when the user had no points set.
 */
package com.talrafen.doudi.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.VipJifenActivity;
import com.talrafen.doudi.beanchat.ChatBean;
import com.talrafen.doudi.support.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private Backend backend;
    private Store.User user;
    private ChatActivity chat;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        backend = Server.start();
        user = Server.login(Server.freshPhone());
    }

    /**
     * Builds a new chat screen on each call, so list always belongs to the screen that received
     * the message.
     */
    private void send(String message) throws Exception {
        chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        list = chat.findViewById(R.id.chatfrg_listview);
        Server.await(() -> true);
        ((EditText) chat.findViewById(R.id.chatfrg_et)).setText(message);
        Thread.sleep(1100); // the send button ignores a tap within a second of the last one
        chat.findViewById(R.id.sendfrg_btn).performClick();
    }

    /**
     * Returns the comment text of the bottom row, which holds the newest message or the pending
     * answer.
     */
    private String last() {
        return ((ChatBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getComments();
    }

    @Test
    public void anAnswerStreamsInAndGoesToTheMainEditor() throws Exception {
        user.jifen = 3;
        send("写一段端午节的开场白");
        // Waits for the streamed answer to finish: it must start with the quoted question and end
        // with the final full stop. One point is then charged, taking jifen from 3 to 2.
        Server.await(() -> last().startsWith("关于“写一段端午节的开场白”") && last().endsWith("。"));
        assertEquals(2, user.jifen);

        int row = list.getAdapter().getCount() - 1;
        // Builds the answer row through the adapter and taps its dubbing button. That must start
        // MainActivity with the answer text in et_content.
        list.getAdapter().getView(row, null, list).findViewById(R.id.chat_peiyin_tv).performClick();
        Intent main = shadowOf(chat).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(last(), main.getStringExtra("et_content"));
    }

    @Test
    public void aStreamThatFailsEndsTheWaitingRow() throws Exception {
        user.jifen = 3;
        String server = System.getProperty("doudi.server");
        // Points the client at port 1 on localhost, where the stream cannot connect. The old value
        // is put back in finally even if the wait times out.
        System.setProperty("doudi.server", "http://127.0.0.1:1");
        try {
            send("写一段端午节的开场白");
            Server.await(() -> "数据错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        } finally {
            System.setProperty("doudi.server", server);
        }
        // The waiting row must be replaced by the failure message instead of being left pending.
        assertEquals("AI君开小差啦，您可以重新开始", last());
    }

    @Test
    public void noPointsLeadToPointsPacks() throws Exception {
        // jifen is not set here. The send must lead to a dialog and, about two seconds later, to
        // VipJifenActivity, with no allowance entry logged for this user.
        send("帮我写一段广告词");
        Server.await(() -> ShadowDialog.getLatestDialog() != null);
        com.talrafen.doudi.support.Screens.wait(Duration.ofSeconds(2));
        assertEquals(VipJifenActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(backend.store.allowanceLog.stream().noneMatch(e -> user.uuid.equals(e.get("user"))));
    }

    @Test
    public void aBlankMessageGetsTheServersAnswer() throws Exception {
        user.jifen = 3;
        // A message made only of spaces still goes to the server, whose reply becomes the toast,
        // and the balance stays at 3.
        send("   ");
        Server.await(() -> "请输入消息".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(3, user.jifen);
    }
}
