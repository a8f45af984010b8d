/*
 * Runs the text-to-video editor against the in-process backend with a fresh user for each test.
 * composed() fills in the editor: text, a voice given back as a faked picker result, the ratio at
 * list position 3, and subtitles. The member test commits and confirms the done dialog. It waits
 * for the backend's video log to settle with py_state 2 and checks with ffprobe that the video is
 * 360x640. It then opens the history, saves the video through the details screen and deletes it.
 * The non-member test expects VipActivity and no log. Logs are always filtered by the user's uuid,
 * because the backend and its store are shared.
 */
package com.talrafen.doudi.txttovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.VipActivity;
import com.talrafen.doudi.bean.OneVoiceBean;
import com.talrafen.doudi.support.Screens;
import com.talrafen.doudi.support.Server;
import com.talrafen.doudi.utils.baseutil.SharePManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import backend.VideoEndpoints;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class TxtImg2VideoActivityTest {
    private Backend backend;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        // Server.start starts the backend once and gives the same instance to every test.
        backend = Server.start();
        // Lets every media source prepare at once as a two-second clip, so voice previews do not
        // stall.
        Server.playableMedia();
        user = Server.login(Server.freshPhone());
    }

    /** The editor with text, a voice, the 9:16 ratio and subtitles chosen. */
    private TxtImg2VideoActivity composed() throws Exception {
        TxtImg2VideoActivity screen = Robolectric.buildActivity(TxtImg2VideoActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.txt_video_edit)).setText("春天来了，公园里的花都开了。");
        // The click starts the voice picker for a result; the next step answers it as if a voice
        // had been chosen.
        screen.findViewById(R.id.voice_chose_lay).performClick();
        OneVoiceBean voice = new OneVoiceBean();
        voice.setId_peiyin_yuan("005");
        voice.setName_dubber("晓雪");
        voice.setUuid_qingxu("开心");
        voice.setSpeech_rate("0");
        voice.setPitch_rate("0");
        // Request code 101 with a "voice_model" extra is the result the editor is given here for
        // its voice picker.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 101,
                new Intent().putExtra("voice_model", voice));
        screen.findViewById(R.id.video_scale_lay).performClick();
        RecyclerView ratios = ShadowDialog.getLatestDialog().findViewById(R.id.bili_choose_view);
        // A RecyclerView creates view holders only after measure and layout; without these,
        // findViewHolderForAdapterPosition gives null.
        ratios.measure(0, 0);
        ratios.layout(0, 0, 2000, 400);
        // Position 3 is the ratio whose output the member test requires to be 360x640.
        ratios.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_clickbg_lay).performClick();
        screen.findViewById(R.id.video_subtitle_lay).performClick();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.mysubtitle_control_rgs)).check(R.id.tab_subtitle_ra);
        return screen;
    }

    private static String size(File video) throws Exception {
        // ffprobe must be on the PATH; csv=p=0:s=x prints the first video stream's size as, for
        // example, "360x640".
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=p=0:s=x", video.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // The output is read to its end before waiting, so the process cannot block on a full
        // pipe.
        p.waitFor();
        return out;
    }

    private static String sizeOrNothing(File video) {
        try {
            return size(video);
        } catch (Exception e) {
            // An exception, such as ffprobe failing to start, becomes "" so that the await below
            // keeps polling instead of failing.
            return "";
        }
    }

    @Test
    public void textBecomesAVideoOfTheChosenRatioThenIsDeleted() throws Exception {
        // Membership is set both in the backend's user and in the app's cache, so the commit is
        // not sent to VipActivity.
        user.is_member = 1;
        SharePManager.setCachedVip(1);
        TxtImg2VideoActivity screen = composed();
        // Cleared so that the wait below matches only a dialog opened by the commit.
        ShadowDialog.reset();
        screen.findViewById(R.id.commit_tv).performClick();
        Server.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.scan_button_tv) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.scan_button_tv).performClick();
        Intent history = shadowOf(screen).getNextStartedActivity();
        assertEquals(Txt2VideoLogActivity.class.getName(), history.getComponent().getClassName());
        // Waits until the log's py_state is no longer 1; the next lines then require exactly 2.
        Server.await(() -> backend.store.videoLogs.stream().anyMatch(l -> l.id_user.equals(user.uuid) && l.py_state != 1));
        VideoEndpoints.VideoLog log = backend.store.videoLogs.stream().filter(l -> l.id_user.equals(user.uuid)).findFirst().get();
        assertEquals(2, log.py_state);
        // The file name is the last segment of py_path, looked up in the backend's media folder.
        assertEquals("360x640", size(new File(backend.media.dir, log.py_path.substring(log.py_path.lastIndexOf('/') + 1))));

        // Built from the intent the done dialog started, as the app would open it.
        Txt2VideoLogActivity list = Robolectric.buildActivity(Txt2VideoLogActivity.class, history).setup().get();
        RecyclerView videos = list.findViewById(R.id.all_zuopin_view);
        // The list loads from the backend, so this waits for exactly the one video.
        Server.await(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 1);
        videos.measure(0, 0);
        videos.layout(0, 0, 1000, 2000);
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_view).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        // Granted before the details screen starts, so saving the video does not stop at a
        // permission prompt.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Txt2VideoDetailsActivity details = Robolectric.buildActivity(Txt2VideoDetailsActivity.class, detail).setup().get();
        details.findViewById(R.id.iv_gouxuan_video).performClick();
        details.findViewById(R.id.down_img_lay).performClick();
        // The download is expected at DCIM/dd/<log uuid>.mp4 in external storage.
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), android.os.Environment.DIRECTORY_DCIM + "/dd/" + log.uuid + ".mp4");
        // Polls until the file is more than 1000 bytes and ffprobe reads it as 360x640, since it
        // is written in the background.
        Server.await(() -> saved.length() > 1000 && "360x640".equals(sizeOrNothing(saved)));

        list.findViewById(R.id.top_del_tv).performClick();
        // Laid out again so that a view holder exists for the item in delete mode.
        videos.measure(0, 0);
        videos.layout(0, 0, 1000, 2000);
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_view).performClick();
        list.findViewById(R.id.confirm_del_tv).performClick();
        // Screens.confirm waits for the confirm dialog and taps its confirm button.
        Screens.confirm();
        // The deletion counts only once the backend holds no log for this user.
        Server.await(() -> backend.store.videoLogs.stream().noneMatch(l -> l.id_user.equals(user.uuid)));
    }

    @Test
    public void aNonMemberIsSentToMembership() throws Exception {
        TxtImg2VideoActivity screen = composed();
        screen.findViewById(R.id.commit_tv).performClick();
        // The editor does not call the backend for this; it starts VipActivity straight away, so
        // no wait is needed.
        assertEquals(VipActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(backend.store.videoLogs.stream().noneMatch(l -> l.id_user.equals(user.uuid)));
    }
}
