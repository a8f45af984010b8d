/*
 * Robolectric tests of the download screen. setUp starts the test backend, calls
 * Server.playableMedia, logs in a fresh user and grants storage read and write; dubbing builds the
 * screen's starting intent from the result of calling the backend's syncNewVoice endpoint
 * directly. A member downloads the mp3, wav and video, which are checked in the Music and DCIM
 * folders, and a non-member is sent to VipActivity and gets no file.
 */
package com.talrafen.doudi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.OneVoiceBean;
import com.talrafen.doudi.support.Server;
import com.talrafen.doudi.utils.network.RetrofitManagers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import backend.Media;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class AudioFormatActivityTest {
    private Backend backend;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        backend = Server.start();
        Server.playableMedia();
        user = Server.login(Server.freshPhone());
        // Granted before any screen is built, so checks for these two permissions pass at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A dubbing the stand-in made, as the main screen hands it over. */
    private Intent dubbing() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("id_user", user.uuid);
        params.put("text", "今天天气很好，适合出门。");
        params.put("id_peiyin_yuan", "004");
        Backend.Request request = new Backend.Request();
        request.params.putAll(params);
        // origin goes through RetrofitManagers.serverUrl, the same call the app's WeChat sign-in
        // uses on its URLs.
        request.origin = RetrofitManagers.serverUrl("https://api.example/");
        OneVoiceBean bean = new OneVoiceBean();
        // The endpoint handler is called as a method, and its data is taken as the audio link the
        // screen will download.
        bean.setPy_link((String) backend.endpoint("syncNewVoice").handle(request).data);
        bean.setName_dubber("思诚");
        bean.setContent(params.get("text"));
        return new Intent().putExtra("voice_model", bean);
    }

    private static File[] music() {
        File[] files = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC).listFiles();
        // listFiles gives null while the folder does not exist, so callers get an empty array and
        // a count of 0 instead.
        return files == null ? new File[0] : files;
    }

    @Test
    public void aMemberDownloadsTheMp3TheWavAndTheVideo() throws Exception {
        // Set on the store's user record before the screen is built.
        user.is_member = 1;
        AudioFormatActivity screen = Robolectric.buildActivity(AudioFormatActivity.class, dubbing()).setup().get();
        Server.await(() -> true);
        screen.findViewById(R.id.down_mp3_tv).performClick();
        // Each download adds exactly one file, so a count of 1 and then 2 shows that the mp3 and
        // then the wav arrived, one after the other.
        Server.await(() -> music().length == 1);
        screen.findViewById(R.id.down_wav_tv).performClick();
        Server.await(() -> music().length == 2);
        for (File file : music()) {
            // More than 1000 bytes rules out empty or near-empty files; the file name is the
            // failure message.
            assertTrue(file.getName(), file.length() > 1000);
        }
        screen.findViewById(R.id.down_mp4_tv).performClick();
        File videos = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/斗帝文件");
        // Waits for exactly one video whose length can be read; seconds gives 0 until the file
        // parses, so a half-written file does not count.
        Server.await(() -> videos.listFiles() != null && videos.listFiles().length == 1 && seconds(videos.listFiles()[0]) > 0);
        // The video ends with its audio.
        assertEquals(Media.seconds(music()[0]), Media.seconds(videos.listFiles()[0]), 0.5);
    }

    /** The length of a whole media file; 0 while it is still being written. */
    private static double seconds(File file) {
        try {
            return Media.seconds(file);
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void aNonMemberIsSentToMembership() throws Exception {
        AudioFormatActivity screen = Robolectric.buildActivity(AudioFormatActivity.class, dubbing()).setup().get();
        Server.await(() -> true);
        screen.findViewById(R.id.down_mp3_tv).performClick();
        // Tapping the mp3 button as a non-member starts VipActivity instead of downloading.
        assertEquals(VipActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, music().length);
    }
}
