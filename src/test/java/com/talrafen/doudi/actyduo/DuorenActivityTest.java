/*
 * Exercises the multi-speaker dubbing editor end to end under Robolectric. setUp starts the
 * backend, prepares playable media, logs in a fresh user marked as a member on the server and in
 * the local cache, opens the editor and waits for its starting paragraphs. Tests type into
 * paragraph rows and tap synthesis, then check the backend store's dubbing records and the audio
 * files in the backend media directory. From there they follow the intents the editor starts into
 * the download, details, re-edit, voice picker and paragraph editor screens. Activity results are
 * handed back by hand with receiveResult, because Robolectric does not deliver them between
 * separately built activities.
 */
package com.talrafen.doudi.actyduo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.support.Screens;
import com.talrafen.doudi.support.Server;
import com.talrafen.doudi.utils.baseutil.SharePManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;
import backend.Catalog;
import backend.Media;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class DuorenActivityTest {
    private Backend backend;
    private Store.User user;
    private DuorenActivity editor;
    private RecyclerView paragraphs;

    @Before
    public void setUp() throws Exception {
        backend = Server.start();
        Server.playableMedia();
        user = Server.login(Server.freshPhone());
        // Test-only: a paying member, as the multi-speaker editor requires.
        user.is_member = 1;
        SharePManager.setCachedVip(1);
        editor = Robolectric.buildActivity(DuorenActivity.class).setup().get();
        paragraphs = editor.findViewById(R.id.duo_listtxt_view);
        // The editor opens with exactly two paragraphs, and the tests index rows 0 and 1 on that
        // basis.
        Server.await(() -> paragraphs.getAdapter() != null && paragraphs.getAdapter().getItemCount() == 2);
    }

    /**
     * Measures and lays the list out at a fixed size first. A RecyclerView that has not been laid
     * out has no view holders, so findViewHolderForAdapterPosition would return null.
     */
    private void write(int position, String text) {
        paragraphs.measure(0, 0);
        paragraphs.layout(0, 0, 1000, 4000);
        ((EditText) paragraphs.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.duo_txt_et)).setText(text);
    }

    @Test
    public void twoVoicesBecomeOneFileThatReopens() throws Exception {
        write(0, "第一位主播说的第一段话。");
        write(1, "第二位主播接着说第二段。");
        editor.findViewById(R.id.duo_sync_lay).performClick();
        // Synthesis runs asynchronously, so the test waits for this user's record to appear in the
        // store before reading it.
        Server.await(() -> backend.store.duoRecords.stream().anyMatch(r -> r.user.equals(user.uuid)));
        Store.DuoRecord record = backend.store.duoRecords.stream().filter(r -> r.user.equals(user.uuid)).findFirst().get();
        assertEquals(2, record.peiyin_info.size());
        // The two paragraphs must carry different id_peiyin_yuan values, meaning each was dubbed
        // with its own voice.
        assertTrue(!record.peiyin_info.get(0).get("id_peiyin_yuan").equals(record.peiyin_info.get(1).get("id_peiyin_yuan")));
        // The last segment of py_path is the base name shared by the joined mp3 and the
        // per-paragraph wav files, suffixed _0 and _1, in the media directory.
        String name = record.py_path.substring(record.py_path.lastIndexOf('/') + 1);
        double whole = Media.seconds(new File(backend.media.dir, name + ".mp3"));
        double parts = Media.seconds(new File(backend.media.dir, name + "_0.wav")) + Media.seconds(new File(backend.media.dir, name + "_1.wav"));
        // The joined file must last at least as long as both parts together, less 0.2 s of slack.
        // For parts of 2.5 s and 3.0 s the mp3 must reach 5.3 s, and a failure message shows both
        // values.
        assertTrue(whole + " < " + parts, whole >= parts - 0.2);

        // Storage permissions are granted before the download, whose result is checked in the
        // shared music directory.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Server.await(() -> editor.findViewById(R.id.duo_downvoice_lay).isShown());
        editor.findViewById(R.id.duo_downvoice_lay).performClick();
        // The download button starts DuoDownActivity with an intent, and the test builds that
        // activity from the same intent to carry on.
        Intent down = shadowOf(editor).getNextStartedActivity();
        assertEquals(DuoDownActivity.class.getName(), down.getComponent().getClassName());
        DuoDownActivity result = Robolectric.buildActivity(DuoDownActivity.class, down).setup().get();
        Server.await(() -> true);
        result.findViewById(R.id.down_mp3_tv).performClick();
        File music = new File(android.os.Environment.getExternalStorageDirectory(), android.os.Environment.DIRECTORY_MUSIC);
        // Exactly one file larger than 1000 bytes must land in the music directory, so an empty or
        // partial write does not pass.
        Server.await(() -> music.listFiles() != null && music.listFiles().length == 1 && music.listFiles()[0].length() > 1000);

        // The details screen is opened from the record's uuid alone, and its text view must show
        // the second paragraph's words.
        Intent saved = new Intent().putExtra("voice_id", record.uuid);
        DuoLogDetailsActivity details = Robolectric.buildActivity(DuoLogDetailsActivity.class, saved).setup().get();
        Server.await(() -> String.valueOf(((TextView) details.findViewById(R.id.audio_wenan_tv)).getText()).contains("第二段"));

        details.findViewById(R.id.re_edit_tv).performClick();
        // Re-edit must start DuoRenReEditActivity, which has to rebuild both saved paragraphs from
        // the record.
        Intent again = shadowOf(details).getNextStartedActivity();
        assertEquals(DuoRenReEditActivity.class.getName(), again.getComponent().getClassName());
        DuoRenReEditActivity reEdit = Robolectric.buildActivity(DuoRenReEditActivity.class, again).setup().get();
        RecyclerView reParagraphs = reEdit.findViewById(R.id.duo_listtxt_view);
        Server.await(() -> reParagraphs.getAdapter() != null && reParagraphs.getAdapter().getItemCount() == 2);
    }

    /**
     * Uses the same layout step as write, then returns one view from the row at the given
     * position.
     */
    private TextView rowView(int position, int id) {
        paragraphs.measure(0, 0);
        paragraphs.layout(0, 0, 1000, 4000);
        return paragraphs.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void aParagraphTakesAVoiceFromThePicker() throws Exception {
        // Keeps the second row's current voice name so the test can pick a different voice and see
        // the change.
        String before = rowView(1, R.id.duo_name_tv).getText().toString();
        rowView(1, R.id.duo_name_tv).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        DuoVoiceActivity picker = Robolectric.buildActivity(DuoVoiceActivity.class, pick).setup().get();
        RecyclerView voices = picker.findViewById(R.id.duoren_choose_view);
        // The picker must list every voice in the backend catalog before a row can be tapped.
        Server.await(() -> voices.getAdapter() != null && voices.getAdapter().getItemCount() == backend.catalog.voices.size());
        // Picks catalog voice 0 unless that is already the row's voice, in which case it picks
        // voice 1. For example, if voice 0's name equals before, other is 1, so the row's name
        // must change.
        int other = backend.catalog.voices.get(0).name_dubber.equals(before) ? 1 : 0;
        voices.measure(0, 0);
        voices.layout(0, 0, 1000, 4000);
        voices.findViewHolderForAdapterPosition(other).itemView.findViewById(R.id.item_use_tv).performClick();
        // Hands the picker's result code and intent back to the editor, as the platform would when
        // the picker finishes.
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String chosen = backend.catalog.voices.get(other).name_dubber;
        Server.await(() -> chosen.equals(rowView(1, R.id.duo_name_tv).getText().toString()));
    }

    @Test
    public void aParagraphAddedAfterSynthesisIsResynthesized() throws Exception {
        write(0, "第一位主播说的第一段话。");
        write(1, "第二位主播接着说第二段。");
        editor.findViewById(R.id.duo_sync_lay).performClick();
        Server.await(() -> backend.store.duoRecords.stream().anyMatch(r -> r.user.equals(user.uuid)));

        // After the first synthesis, a third paragraph is added and filled in through
        // DuoEditActivity, and the result is fed back to the editor before resynthesis.
        editor.findViewById(R.id.duo_add_duanluo_lay).performClick();
        rowView(2, R.id.duo_edit_tv).performClick();
        Intent edit = shadowOf(editor).getNextStartedActivityForResult().intent;
        DuoEditActivity writer = Robolectric.buildActivity(DuoEditActivity.class, edit).setup().get();
        ((EditText) writer.findViewById(R.id.duo_edit_et)).setText("新加的第三段也要合成。");
        writer.findViewById(R.id.duo_edit_confirm_tv).performClick();
        shadowOf(editor).receiveResult(edit, shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());
        editor.findViewById(R.id.duo_resync_lay).performClick();
        // Resynthesis must create a second record for this user rather than change the first one.
        Server.await(() -> backend.store.duoRecords.stream().filter(r -> r.user.equals(user.uuid)).count() == 2);
        // The newest record is the last in the store list, and its third entry must hold the added
        // text.
        Store.DuoRecord again = backend.store.duoRecords.get(backend.store.duoRecords.size() - 1);
        assertEquals("新加的第三段也要合成。", again.peiyin_info.get(2).get("py_text"));
    }

    @Test
    public void withOneVoiceNoParagraphCanBeAdded() throws Exception {
        // Leaves only one voice in the first voice type by removing that type from every other
        // voice that had it. The finally block adds it back, so the catalog is restored even when
        // an assertion fails.
        String first = backend.catalog.voiceTypes.get(0).uuid;
        List<Catalog.Voice> others = backend.catalog.voices.stream().filter(v -> v.types.contains(first)).skip(1).collect(Collectors.toList());
        others.forEach(v -> v.types.remove(first));
        try {
            DuorenActivity lone = Robolectric.buildActivity(DuorenActivity.class).setup().get();
            Thread.sleep(1000);
            Server.await(() -> true);
            lone.findViewById(R.id.duo_add_duanluo_lay).performClick();
            // With a single voice, adding a paragraph is refused, and this fresh editor's list
            // must not even have an adapter.
            assertNull(((RecyclerView) lone.findViewById(R.id.duo_listtxt_view)).getAdapter());
        } finally {
            others.forEach(v -> v.types.add(first));
        }
    }

    @Test
    public void oneParagraphIsRefused() throws Exception {
        paragraphs.measure(0, 0);
        paragraphs.layout(0, 0, 1000, 4000);
        // Deletes the second row and confirms the dialog, leaving one paragraph. Synthesis must
        // then be refused with the editor's two-paragraph minimum toast.
        paragraphs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.duo_delete_tv).performClick();
        Screens.confirm();
        write(0, "只剩下一段话了。");
        editor.findViewById(R.id.duo_sync_lay).performClick();
        Server.await(() -> "合成的配音段落最少两段".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
