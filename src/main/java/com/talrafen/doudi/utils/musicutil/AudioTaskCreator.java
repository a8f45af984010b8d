/*
 * Builds an ffmpeg command that scales each input's audio by its own factor and mixes the two into
 * a new MP3 under the shared Music folder. The command runs asynchronously, and a centered toast
 * reports completion with the path, or failure.
 */
package com.talrafen.doudi.utils.musicutil;

import android.content.Context;
import android.os.Environment;

import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.talrafen.doudi.utils.baseutil.ToastHelper;

import java.io.File;

/** Mixes two audio files, each at its own volume (0 to 1), into Music/mix_&lt;time&gt;.mp3. */
public class AudioTaskCreator {

    public static void createMixAudioTask(Context context, String first, String second, float firstVolume, float secondVolume) {
        File out = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC + "/mix_" + System.currentTimeMillis() + ".mp3");
        out.getParentFile().mkdirs();
        // Volumes 0.5f and 1.0f give
        // [0:a]volume=0.5[a0];[1:a]volume=1.0[a1];[a0][a1]amix=inputs=2:duration=longest.
        // duration=longest makes the mix as long as the longer input.
        String filter = "[0:a]volume=" + firstVolume + "[a0];[1:a]volume=" + secondVolume + "[a1];[a0][a1]amix=inputs=2:duration=longest";
        FFmpegCommand.runAsync(new String[]{"ffmpeg", "-i", first, "-i", second, "-filter_complex", filter, out.getAbsolutePath()},
                new CommonCallBack() {
                    @Override
                    public void onComplete() {
                        ToastHelper.showCenterToast("混音完成：" + out.getAbsolutePath());
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ToastHelper.showCenterToast("混音失败");
                    }
                });
    }
}
