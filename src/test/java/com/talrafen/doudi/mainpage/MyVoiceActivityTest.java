/*
 * Covers the screens for a user's own dubbings: the server-side record list with single and bulk
 * deletion, the details screen's download, the volume enlarge and noise clean tools, and the local
 * list stored in the PeiYLogDb table. Records are made through Server.dub or added straight to the
 * backend store. Results are checked in the store, in the shared music directory and, for the
 * volume tools, by measuring loudness with the ffmpeg command, which has to be runnable from the
 * path.
 */
package com.talrafen.doudi.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.LogDetailsActivity;
import com.talrafen.doudi.activity.MyPeiYinActivity;
import com.talrafen.doudi.activity.VolumeCleanActivity;
import com.talrafen.doudi.activity.VolumeEnlargeActivity;
import com.talrafen.doudi.db.PeiYLogDb;
import com.talrafen.doudi.support.Screens;
import com.talrafen.doudi.support.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MyVoiceActivityTest {
    private Backend backend;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        backend = Server.start();
        Server.playableMedia();
        user = Server.login(Server.freshPhone());
        // Storage permissions are granted for every test, because the downloads and volume tools
        // are checked through files in the shared music directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Measures and lays the list out at a fixed size so that view holders exist for the visible
     * rows before one is looked up.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * listFiles returns null when the music directory does not exist yet. In that case an empty
     * array is returned, so callers can read length before any file is written.
     */
    private static File[] music() {
        File[] files = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void theUsersRecordsAreListedAndOneIsDeleted() throws Exception {
        Store.Record first = Server.dub(user, "第一条配音记录。");
        Store.Record second = Server.dub(user, "第二条配音记录。");
        MyVoiceActivity screen = Robolectric.buildActivity(MyVoiceActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_three);
        Server.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The list shows the newest record first, so row 0 holds the second dubbing.
        assertEquals(second.py_text, ((TextView) row(list, 0).itemView.findViewById(R.id.tv_peiyin_content)).getText().toString());

        row(list, 0).itemView.findViewById(R.id.delete_iv).performClick();
        // Confirms through the dialog's scan_button_tv. Only the second record may then leave the
        // store, and the first must remain.
        Screens.dialog().findViewById(R.id.scan_button_tv).performClick();
        Server.await(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(backend.store.records.contains(second));
        assertTrue(backend.store.records.contains(first));
    }

    @Test
    public void selectingAllDeletesOnlyTheLoadedRecords() throws Exception {
        // Adds eleven records straight to the store, while the screen loads only ten of them.
        for (int i = 0; i < 11; i++) {
            Store.Record record = new Store.Record();
            record.user = user.uuid;
            record.py_text = "第" + i + "条配音记录。";
            backend.store.records.add(record);
        }
        // size() - 11 is the first of the eleven just added, which the newest-first list leaves
        // off its loaded page.
        Store.Record unloaded = backend.store.records.get(backend.store.records.size() - 11);
        MyVoiceActivity screen = Robolectric.buildActivity(MyVoiceActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_three);
        Server.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);

        // Enters bulk mode, selects all and confirms. The list must empty while the record that
        // was never loaded stays in the store.
        screen.findViewById(R.id.tv_all_delete).performClick();
        screen.findViewById(R.id.quan_select_lay).performClick();
        screen.findViewById(R.id.all_tv_confirm).performClick();
        Server.await(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(backend.store.records.contains(unloaded));
    }

    @Test
    public void aRecordsDetailsDownloadItForAMember() throws Exception {
        user.is_member = 1;
        Server.dub(user, "详情页下载这条配音。");
        MyVoiceActivity screen = Robolectric.buildActivity(MyVoiceActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_three);
        Server.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Tapping the row's root view must open LogDetailsActivity for that record, and the test
        // continues from that intent.
        row(list, 0).itemView.findViewById(R.id.root_view).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(LogDetailsActivity.class.getName(), details.getComponent().getClassName());
        LogDetailsActivity detail = Robolectric.buildActivity(LogDetailsActivity.class, details).setup().get();
        Server.await(() -> true);
        detail.findViewById(R.id.down_mp3_tv).performClick();
        // The download must leave exactly one file larger than 1000 bytes in the music directory.
        Server.await(() -> music().length == 1 && music()[0].length() > 1000);
    }

    @Test
    public void volumeEnlargeMakesALouderFile() throws Exception {
        Store.Record record = Server.dub(user, "这条配音需要更大的音量。");
        // The volume screens take the record text and its link, and the link names the source in
        // the media directory by its base name.
        Intent intent = new Intent().putExtra("content_py", record.py_text).putExtra("link_py", record.py_path);
        VolumeEnlargeActivity screen = Robolectric.buildActivity(VolumeEnlargeActivity.class, intent).setup().get();
        screen.findViewById(R.id.volume_start_tv).performClick();
        // Waits until one output file exists and the result text has been filled in.
        Server.await(() -> music().length == 1 && ((TextView) screen.findViewById(R.id.volume_result_tv)).length() > 0);
        String name = record.py_path.substring(record.py_path.lastIndexOf('/') + 1);
        // The output's mean volume over the first second must exceed the source's by more than 3
        // dB. For example, -20 dB against -24 dB passes, while -22 dB does not.
        assertTrue(meanVolume(music()[0]) > meanVolume(new File(backend.media.dir, name + ".mp3")) + 3);
    }

    @Test
    public void volumeCleanLowersTheNoise() throws Exception {
        Store.Record record = Server.dub(user, "这条配音录进了很多噪声。");
        String name = record.py_path.substring(record.py_path.lastIndexOf('/') + 1);
        // The dubbing after a second of white noise alone, with the noise under it all along.
        File noisy = new File(backend.media.dir, name + "_noisy.mp3");
        // ffmpeg delays the dubbing by 1000 ms, mixes in white noise at amplitude 0.06, stops when
        // the dubbing ends, and leaves levels unscaled because normalize is 0. waitFor makes the
        // file complete before the screen opens.
        new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-i", new File(backend.media.dir, name + ".mp3").getPath(),
                "-f", "lavfi", "-i", "anoisesrc=a=0.06:c=white:r=22050", "-filter_complex",
                "[0:a]adelay=1000:all=1[v];[v][1:a]amix=inputs=2:duration=first:normalize=0", noisy.getPath()).start().waitFor();
        // The _noisy suffix on the link makes the screen read the mixed file that sits beside the
        // original.
        Intent intent = new Intent().putExtra("content_py", record.py_text).putExtra("link_py", record.py_path + "_noisy");
        VolumeCleanActivity screen = Robolectric.buildActivity(VolumeCleanActivity.class, intent).setup().get();
        screen.findViewById(R.id.volume_start_tv).performClick();
        Server.await(() -> music().length == 1 && ((TextView) screen.findViewById(R.id.volume_result_tv)).length() > 0);
        // meanVolume reads only the first second, which holds noise alone. The cleaned file must
        // therefore be more than 6 dB quieter there than the noisy one.
        assertTrue(meanVolume(music()[0]) < meanVolume(noisy) - 6);
    }

    /** The mean volume in dB that ffmpeg measures over the first second. */
    private static double meanVolume(File file) throws IOException, InterruptedException {
        // volumedetect prints its statistics to stderr, so stderr is merged into stdout. The
        // output is read to the end before waitFor so that a full pipe cannot stall the process,
        // and -f null discards the decoded audio.
        Process process = new ProcessBuilder("ffmpeg", "-t", "1", "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-")
                .redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        // Takes the number from the mean_volume line. If no such line is found, the assertion
        // fails with the whole ffmpeg output as its message.
        Matcher m = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(out);
        assertTrue(out, m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void localDubbingsAreListedAndDeleted() {
        // Saves two local rows with create times one minute apart and file paths that do not
        // exist. The screen must list both, and deleting row 0 must leave one row in the table.
        for (String name : new String[]{"甲", "乙"}) {
            PeiYLogDb row = new PeiYLogDb();
            row.voice_name = name;
            row.word = "本地配音" + name;
            row.create_time = "2026-12-16 10:0" + (name.equals("甲") ? 1 : 2);
            row.file_path = "/none/" + name + ".mp3";
            row.save();
        }
        MyPeiYinActivity screen = Robolectric.buildActivity(MyPeiYinActivity.class).setup().get();
        android.widget.ListView list = screen.findViewById(R.id.peiyin_view);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_iv).performClick();
        assertEquals(1, DataSupport.findAll(PeiYLogDb.class).size());
    }
}
