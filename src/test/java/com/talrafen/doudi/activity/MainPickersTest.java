/*
 * Robolectric tests of screens that return a choice to their caller: the voice picker, the
 * background music picker, the local music upload, the polyphone reading editor and the older
 * voice picker. setUp starts the test backend, calls Server.playableMedia and logs in a fresh
 * user. Each test waits for a list to fill, taps a row through tapRow or the adapter, and checks
 * the result code and the returned extra against the backend catalog or the expected text. The
 * result codes checked are 101 for voices, 102 for music and 201 for the marked text.
 */
package com.talrafen.doudi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.BgMusicBean;
import com.talrafen.doudi.bean.OneVoiceBean;
import com.talrafen.doudi.support.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainPickersTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Server.start();
        Server.playableMedia();
        Server.login(Server.freshPhone());
    }

    /**
     * measure(0, 0) is an UNSPECIFIED spec; layout with 4000 px of height gets the tested rows
     * bound, so findViewHolderForAdapterPosition does not return null for them.
     */
    private static void tapRow(RecyclerView list, int position, int viewId) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    @Test
    public void aVoiceIsChosenForTheMainScreen() throws Exception {
        VoiceTypeActivity screen = Robolectric.buildActivity(VoiceTypeActivity.class).setup().get();
        RecyclerView voices = screen.findViewById(R.id.activity_voice_list);
        Server.await(() -> voices.getAdapter() != null && voices.getAdapter().getItemCount() > 0);
        // Row 1 is the second voice, so the assertion compares it with catalog.voices entry 1.
        tapRow(voices, 1, R.id.item_use_tv);
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(101, shadow.getResultCode());
        OneVoiceBean voice = (OneVoiceBean) shadow.getResultIntent().getSerializableExtra("voice_model");
        assertEquals(backend.catalog.voices.get(1).name_dubber, voice.getName_dubber());
    }

    @Test
    public void musicIsChosenFromItsTab() throws Exception {
        BgMusicActivity screen = Robolectric.buildActivity(BgMusicActivity.class).setup().get();
        RecyclerView music = screen.findViewById(R.id.recycler_bg);
        Server.await(() -> music.getAdapter() != null && music.getAdapter().getItemCount() > 0);
        tapRow(music, 0, R.id.bg_use_tv);
        assertEquals(102, shadowOf(screen).getResultCode());
        BgMusicBean bean = (BgMusicBean) shadowOf(screen).getResultIntent().getSerializableExtra("bg_model");
        // Compared by uuid with the first catalog background track, since row 0 was tapped.
        assertEquals(backend.catalog.bgms.get(0).uuid, bean.getUuid());
    }

    @Test
    public void ownMusicIsUploadedAndListedUnderItsName() throws Exception {
        // A song on the device, as MediaStore lists it.
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The insert creates only a MediaStore row; ffmpeg writes the file itself afterwards.
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, "晚风.mp3");
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC);
        android.net.Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        // The path is read back from the DATA column, so the test writes to whatever path
        // MediaStore stored for the row.
        try (android.database.Cursor row = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            path = row.getString(0);
        }
        // The parent folder may not exist yet, and ffmpeg does not create missing folders.
        new File(path).getParentFile().mkdirs();
        // ffmpeg from the host's PATH writes a two-second sine tone, -y overwrites any existing
        // file, and waitFor blocks until the process exits.
        new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=2", path).start().waitFor();
        LocalMusicActivity local = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        ListView songs = local.findViewById(R.id.local_music_list);
        // The row view comes straight from the adapter, so no layout is needed; row 0 is taken to
        // be the inserted song.
        songs.getAdapter().getView(0, null, songs).findViewById(R.id.choose_lay).performClick();
        local.findViewById(R.id.local_upload_tv).performClick();
        // The test waits for the upload screen to finish after the upload tap.
        Server.await(local::isFinishing);

        BgMusicActivity screen = Robolectric.buildActivity(BgMusicActivity.class).setup().get();
        RecyclerView tabs = screen.findViewById(R.id.bg_choose_tableview);
        Server.await(() -> tabs.getAdapter() != null);
        // Taps the last tab; the uploaded song is expected first in the list under it.
        tapRow(tabs, tabs.getAdapter().getItemCount() - 1, R.id.voice_items_lay);
        RecyclerView music = screen.findViewById(R.id.recycler_bg);
        // Listed by the file's name on the device (晚风…), in Chinese as it was written.
        String title = new File(path).getName().replace(".mp3", "");
        assertTrue(title.startsWith("晚风"));
        // firstTitle gives null until row 0 is bound, so equals stays false until then.
        Server.await(() -> title.equals(firstTitle(music)));
    }

    private static String firstTitle(RecyclerView music) {
        music.measure(0, 0);
        music.layout(0, 0, 1000, 4000);
        // Null while the list has no bound row 0.
        RecyclerView.ViewHolder row = music.findViewHolderForAdapterPosition(0);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.tv_bg_name)).getText().toString();
    }

    @Test
    public void aPolyphoneReadingIsMarkedInTheText() throws Exception {
        // The text holds one character with several readings, 行 in 银行, so the list has one entry.
        Intent intent = new Intent().putExtra("content", "银行在这里");
        DuoYinActivity screen = Robolectric.buildActivity(DuoYinActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.duoyin_list);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping entry 0 opens a chooser dialog; its item 1 is the reading hang2, as the expected
        // text shows.
        list.performItemClick(null, 0, 0);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        screen.findViewById(R.id.duoyin_confirm_tv).performClick();
        assertEquals(201, shadowOf(screen).getResultCode());
        // The chosen reading is written in brackets, as pinyin plus tone number, right after its
        // character.
        assertEquals("银行[hang2]在这里", shadowOf(screen).getResultIntent().getStringExtra("duoyin_content"));
    }

    @Test
    public void theOlderVoicePickerReturnsAVoiceOfItsType() throws Exception {
        ChooseVoicePersonActivity screen = Robolectric.buildActivity(ChooseVoicePersonActivity.class).setup().get();
        RecyclerView voices = screen.findViewById(R.id.activity_voice_list);
        Server.await(() -> voices.getAdapter() != null && voices.getAdapter().getItemCount() > 0);
        // Two taps: the row first, then to_use_voice; the result is read only after the second.
        tapRow(voices, 0, R.id.item_lay);
        screen.findViewById(R.id.to_use_voice).performClick();
        assertEquals(101, shadowOf(screen).getResultCode());
        com.talrafen.doudi.bean.VoiceBean voice = (com.talrafen.doudi.bean.VoiceBean) shadowOf(screen).getResultIntent().getSerializableExtra("data");
        // Here the extra key is data and its type is VoiceBean, not voice_model and OneVoiceBean;
        // it is compared by uuid with catalog voice 0, the row tapped.
        assertEquals(backend.catalog.voices.get(0).uuid, voice.getUuid());
    }
}
