/*
 * Robolectric tests of the link and file tools: extracting a script from a shared link, saving a
 * linked video or image set, failed saves, changing a video's MD5, extracting audio in several
 * formats and using a hot video's voice. Links come from link, which fills the SHARE template.
 * setUp starts a backend with a fresh logged-in user and grants storage permissions. Saved files
 * are checked directly under external storage, using the JDK's MD5 and the ffprobe tool for their
 * content. member sets membership on the server user and the cached VIP flag together.
 */
package com.talrafen.doudi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.talrafen.doudi.R;
import com.talrafen.doudi.mainpage.MainActivity;
import com.talrafen.doudi.support.Server;
import com.talrafen.doudi.utils.baseutil.SharePManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * A share message with %s where the link goes, so the screens must find the link inside
     * surrounding text.
     */
    private static final String SHARE = "看看这个视频 %s 复制此链接，打开看视频";
    private Backend backend;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        backend = Server.start();
        Server.playableMedia();
        user = Server.login(Server.freshPhone());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String link(String id) {
        // The id becomes the last path segment of the link: v1, v2 or p1 in these tests.
        return String.format(SHARE, "https://v.share.example/share/" + id);
    }

    /**
     * Tests that skip this call run as a non-member.
     */
    private void member() {
        user.is_member = 1;
        SharePManager.setCachedVip(1);
    }

    /** A sample video the stand-in makes, copied to the device as a picked file. */
    private File pickedVideo(String id) throws Exception {
        // Calls the pickVideo handler directly, without the app, with the link as url and the
        // origin from RetrofitManagers.serverUrl; share_<id>.mp4 is then read from the backend's
        // media directory and copied into the app's external cache.
        Backend.Request request = new Backend.Request();
        request.params.put("url", link(id));
        request.origin = com.talrafen.doudi.utils.network.RetrofitManagers.serverUrl("https://x.example/");
        backend.endpoint("pickVideo").handle(request);
        File out = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "picked_" + id + ".mp4");
        try (InputStream in = new FileInputStream(new File(backend.media.dir, "share_" + id + ".mp4"));
             FileOutputStream os = new FileOutputStream(out)) {
            in.transferTo(os);
        }
        return out;
    }

    private static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        try (InputStream in = new FileInputStream(file)) {
            // Two lower-case hex digits per byte, so the 16-byte MD5 digest gives 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(in.readAllBytes())) {
                hex.append(String.format("%02x", b));
            }
        }
        return hex.toString();
    }

    private static String codec(File file) throws Exception {
        // Asks ffprobe for the codec name of the first audio stream only, printed bare without
        // keys, so the trimmed text is a single name such as aac.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries", "stream=codec_name",
                "-of", "csv=p=0", file.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.waitFor();
        return out;
    }

    @Test
    public void aScriptIsExtractedFromALinkAndSentToMain() throws Exception {
        member();
        FileWordActivity screen = Robolectric.buildActivity(FileWordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.video_url_et)).setText(link("v1"));
        screen.findViewById(R.id.tiqu_tv).performClick();
        EditText result = screen.findViewById(R.id.show_word_et);
        Server.await(() -> result.length() > 0);
        assertEquals("端午节到了，祝大家端午安康，平安喜乐。", result.getText().toString());
        screen.findViewById(R.id.to_main_btn).performClick();
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The extracted text must be passed on unchanged as the et_content extra.
        assertEquals(result.getText().toString(), main.getStringExtra("et_content"));
    }

    @Test
    public void textWithoutALinkIsRefused() throws Exception {
        member();
        FileWordActivity screen = Robolectric.buildActivity(FileWordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.video_url_et)).setText("这里没有链接");
        screen.findViewById(R.id.tiqu_tv).performClick();
        Server.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("链接"));
    }

    @Test
    public void aNonMemberIsSentToMembership() throws Exception {
        FileWordActivity screen = Robolectric.buildActivity(FileWordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.video_url_et)).setText(link("v1"));
        screen.findViewById(R.id.tiqu_tv).performClick();
        // Without member(), the click must go straight to VipActivity, with no wait on the
        // backend.
        assertEquals(VipActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLinkedVideoIsSaved() throws Exception {
        member();
        QuShuiYinActivity screen = Robolectric.buildActivity(QuShuiYinActivity.class).setup().get();
        // The save button is hidden until a link has been parsed.
        assertFalse(screen.findViewById(R.id.save_file_shuiyin).isShown());
        ((EditText) screen.findViewById(R.id.video_url_et)).setText(link("v2"));
        screen.findViewById(R.id.qushuiyin_tv).performClick();
        // Parsing counts as done once the latest dialog is no longer showing.
        Server.await(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.findViewById(R.id.save_file_shuiyin).isShown());
        screen.findViewById(R.id.save_file_shuiyin).performClick();
        File movies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/ddfiles");
        // Exactly one file over 1000 bytes must appear under DCIM/ddfiles.
        Server.await(() -> movies.listFiles() != null && movies.listFiles().length == 1 && movies.listFiles()[0].length() > 1000);
    }

    @Test
    public void aLinkedImageSetIsSavedBeforeTheDoneMessage() throws Exception {
        member();
        QuShuiYinActivity screen = Robolectric.buildActivity(QuShuiYinActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.video_url_et)).setText(link("p1"));
        screen.findViewById(R.id.qushuiyin_tv).performClick();
        Server.await(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Clears the recorded dialogs so the wait below can only be met by a dialog shown after
        // the save click.
        org.robolectric.shadows.ShadowDialog.reset();
        screen.findViewById(R.id.all_img_save).performClick();
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/ddimg");
        Server.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.warn_tv) != null);
        // Checked as soon as the dialog with warn_tv appears, so all three images must already be
        // on disk by then.
        assertEquals(3, pictures.listFiles().length);
    }

    /** The screen with the shared link parsed, then the shared media file gone from the server. */
    private QuShuiYinActivity parsedThenGone(String id, String file) throws Exception {
        QuShuiYinActivity screen = Robolectric.buildActivity(QuShuiYinActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.video_url_et)).setText(link(id));
        screen.findViewById(R.id.qushuiyin_tv).performClick();
        Server.await(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Deleting the file after parsing lets the link resolve but makes the download fail.
        new File(backend.media.dir, file).delete();
        // Clears earlier toasts so an old message cannot satisfy the wait for the failure toast.
        ShadowToast.reset();
        return screen;
    }

    @Test
    public void aFailedSaveEndsTheWaitAndSaysSo() throws Exception {
        member();
        parsedThenGone("v2", "share_v2.mp4").findViewById(R.id.save_file_shuiyin).performClick();
        // The failure toast and the closing of the waiting dialog are both required, first for the
        // video and then for the image set's first file.
        Server.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        Server.await(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        parsedThenGone("p1", "share_p1_0.jpg").findViewById(R.id.all_img_save).performClick();
        Server.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        Server.await(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aChangedVideoHasANewMd5AndPlays() throws Exception {
        member();
        File video = pickedVideo("v1");
        String before = md5(video);
        MD5ChangeActivity screen = Robolectric.buildActivity(MD5ChangeActivity.class).setup().get();
        screen.findViewById(R.id.choose_video_path).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        Server.await(() -> true);
        screen.findViewById(R.id.update_file_md5).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Md5PlayActivity.class.getName(), play.getComponent().getClassName());
        // The file handed to the player must have a different digest from the picked video.
        assertNotEquals(before, md5(new File(play.getStringExtra("file_path"))));
        // Building the player only checks that it starts from this intent without throwing.
        Robolectric.buildActivity(Md5PlayActivity.class, play).setup();
    }

    @Test
    public void audioIsExtractedInEachFormat() throws Exception {
        member();
        File video = pickedVideo("v2");
        Video2AudioActivity screen = Robolectric.buildActivity(Video2AudioActivity.class).setup().get();
        screen.findViewById(R.id.choose_file_lay).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        Server.await(() -> true);
        File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        // Each pair is a file extension and the codec ffprobe must report: m4a and aac files both
        // carry aac, and wav carries 16-bit little-endian PCM. The order must match the grid's
        // item positions.
        String[][] formats = {{".mp3", "mp3"}, {".wav", "pcm_s16le"}, {".aac", "aac"}, {".m4a", "aac"}};
        android.widget.GridView choices = screen.findViewById(R.id.show_format_view);
        for (int i = 0; i < formats.length; i++) {
            String ext = formats[i][0];
            choices.performItemClick(null, i, i);
            screen.findViewById(R.id.tiqu_tv).performClick();
            String expected = formats[i][1];
            // Earlier rounds' files stay in Music but have other extensions, so only this round's
            // output can satisfy the wait.
            Server.await(() -> music.listFiles() != null && java.util.Arrays.stream(music.listFiles())
                    .anyMatch(f -> f.getName().endsWith(ext) && expected.equals(codecOrNothing(f))));
        }
    }

    /**
     * Any exception from running ffprobe becomes an empty string, which matches no expected codec,
     * so the wait condition stays false instead of throwing.
     */
    private static String codecOrNothing(File file) {
        try {
            return codec(file);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void aHotVideosVoiceIsUsedInMain() throws Exception {
        VideoExpActivity screen = Robolectric.buildActivity(VideoExpActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView videos = screen.findViewById(R.id.remen_video_view);
        // At least two rows are needed because the second row is clicked.
        Server.await(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() > 1);
        videos.measure(0, 0);
        videos.layout(0, 0, 1000, 4000);
        videos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_lay).performClick();
        Intent scroll = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoScrollActivity.class.getName(), scroll.getComponent().getClassName());
        VideoScrollActivity player = Robolectric.buildActivity(VideoScrollActivity.class, scroll).setup().get();
        player.findViewById(R.id.use_voice_tv).performClick();
        Intent main = shadowOf(player).getNextStartedActivity();
        com.talrafen.doudi.bean.OneVoiceBean voice = (com.talrafen.doudi.bean.OneVoiceBean) main.getSerializableExtra("voice_model");
        java.util.List<?> list = (java.util.List<?>) scroll.getSerializableExtra("video_list");
        // The voice's dubber must equal that of the first element of the video_list extra passed
        // to the player.
        assertEquals(((com.talrafen.doudi.bean.VideoBean) list.get(0)).getName_dubber(), voice.getName_dubber());
    }
}
