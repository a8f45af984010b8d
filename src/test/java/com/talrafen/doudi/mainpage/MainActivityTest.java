/*
 * Drives the main single-voice dubbing screen. setUp starts the backend with playable media, logs
 * in a fresh user and opens MainActivity. Tests type into the editor and tap synthesis, then check
 * which views the screen shows, the intent it starts for download, the length of the mp3 files in
 * the backend media directory, and the store's record count. Two checks exercise the editor's own
 * text rules directly.
 */
package com.talrafen.doudi.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.AudioFormatActivity;
import com.talrafen.doudi.bean.OneVoiceBean;
import com.talrafen.doudi.support.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Backend;
import backend.Media;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Backend backend;
    private MainActivity main;
    private backend.Store.User user;

    @Before
    public void setUp() throws Exception {
        backend = Server.start();
        Server.playableMedia();
        user = Server.login(Server.freshPhone());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Server.await(() -> true);
    }

    @Test
    public void textBecomesSpeechToPlayAndDownload() throws Exception {
        ((EditText) main.findViewById(R.id.one_synth_edit)).setText("#!300ms#你好，#!500ms#欢迎使用配音。#!300ms#");
        main.findViewById(R.id.tv_sync_voice).performClick();
        // After synthesis, the synth button must give way to the download and resynthesize row,
        // and the play progress bar must appear.
        Server.await(() -> main.findViewById(R.id.down_resync_lay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.tv_sync_voice).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.play_progress_lay).getVisibility());

        main.findViewById(R.id.down_peiyin_lay).performClick();
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioFormatActivity.class.getName(), result.getComponent().getClassName());
        // The download intent carries the voice model, and the last path segment of its py_link
        // names the mp3 in the media directory.
        OneVoiceBean bean = (OneVoiceBean) result.getSerializableExtra("voice_model");
        String name = bean.getPy_link().substring(bean.getPy_link().lastIndexOf('/') + 1);
        File mp3 = new File(backend.media.dir, name + ".mp3");
        assertTrue(mp3.length() > 1000);
        // The pauses at both ends are heard: 0.6 s longer than the same words without them.
        String plain = Server.dub(user, "你好，#!500ms#欢迎使用配音。").py_path;
        File without = new File(backend.media.dir, plain.substring(plain.lastIndexOf('/') + 1) + ".mp3");
        // The same words, dubbed without the two end marks, must be 0.3 + 0.3 = 0.6 s shorter,
        // within 0.1 s. Any difference from 0.5 to 0.7 s passes.
        assertEquals(0.6, Media.seconds(mp3) - Media.seconds(without), 0.1);
    }

    @Test
    public void theEditorDropsUnsupportedCharactersAndKeepsToTheLimit() throws Exception {
        EditText editor = main.findViewById(R.id.one_synth_edit);
        // The editor must drop the surrogate pair as it is set and keep every other character in
        // order.
        editor.setText("你好\uD83D\uDE00，世界！");
        assertEquals("你好，世界！", editor.getText().toString());
        // Sets 5003 copies of one character. After a second the editor must have cut the text to
        // its 5000-character limit.
        editor.setText(new String(new char[5003]).replace('\0', '字'));
        com.talrafen.doudi.support.Screens.wait(java.time.Duration.ofSeconds(1));
        assertEquals(5000, editor.getText().length());
    }

    @Test
    public void aUsedUpAllowanceLeadsToWordPacks() throws Exception {
        // Fills today's count, keyed by the user uuid, a space and the formatted date, up to the
        // free daily allowance. The next synthesis is then over the limit.
        backend.store.wordsByDay.put(user.uuid + " "
                + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), backend.catalog.rules.freeWordsPerDay);
        ((EditText) main.findViewById(R.id.one_synth_edit)).setText("今天的字数已经用完了吗");
        main.findViewById(R.id.tv_sync_voice).performClick();
        // Checks both that a dialog exists and that it holds buy_button_tv before tapping it. The
        // tap must start VipZishuActivity.
        Server.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buy_button_tv) != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buy_button_tv).performClick();
        assertEquals(com.talrafen.doudi.activity.VipZishuActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tooShortTextIsNotSent() throws Exception {
        // Beyond the pause mark and the spaces, the text holds only two characters. The screen
        // must raise the five-character minimum toast and add no record to the store.
        int records = backend.store.records.size();
        ((EditText) main.findViewById(R.id.one_synth_edit)).setText("#!500ms# 你好 ");
        main.findViewById(R.id.tv_sync_voice).performClick();
        Server.await(() -> "最少输入5个字哦".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(records, backend.store.records.size());
    }
}
