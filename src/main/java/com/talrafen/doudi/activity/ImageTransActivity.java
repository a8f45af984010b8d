/*
 * Test screen with five buttons, each running one audio conversion step on fixed files in the
 * app's external files folder doudiAudio: MP3 to PCM, PCM to WAV, WAV to AAC, AAC to MP3, and
 * joining two MP3s. The FFmpeg steps run through FFmpegCommand.runAsync with a callback from
 * callbackmp3, and the PCM-to-WAV step uses PcmToWavUtil. File names chain the steps: the WAV
 * written by toWav is read by transAllWavAudio, whose AAC is read by audio2Mp3lame, so the buttons
 * only work in that order.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.media.AudioFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.talrafen.doudi.R;
import com.talrafen.doudi.base.MyApp;
import com.talrafen.doudi.listener.TranseWavInterface;
import com.talrafen.doudi.utils.baidusync.PcmToWavUtil;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.ToastHelper;

import java.io.File;

public class ImageTransActivity extends AppCompatActivity implements View.OnClickListener{
    private Activity activity;
    /**
     * Writes WAV headers for 16000 Hz, mono, 16-bit samples, so the PCM input must have that
     * layout; decodePcm decodes at 16000 Hz with one channel to match.
     */
    PcmToWavUtil pcmToWavUtil = new PcmToWavUtil(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagetrans);
        activity = this;
        TextView pcmTv = findViewById(R.id.pcm_click);
        TextView wavTv = findViewById(R.id.wav_click);
        TextView aacTv = findViewById(R.id.aac_click);
        TextView mp3Tv = findViewById(R.id.MP3_click);
        TextView hechengTv = findViewById(R.id.hecheng_click);

        pcmTv.setOnClickListener(this);
        wavTv.setOnClickListener(this);
        aacTv.setOnClickListener(this);
        mp3Tv.setOnClickListener(this);
        hechengTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pcm_click:
                decodePcm();
                break;
            case R.id.wav_click:
                toWav();
                break;
            case R.id.aac_click:
                transAllWavAudio();
                break;
            case R.id.MP3_click:
                audio2Mp3lame();
                break;
            case R.id.hecheng_click:
                concatAudio();
                break;
        }

    }


    /**
     * 音频合成
     */
    private void concatAudio() {
        // Joins mp3_ceshi.mp3 and mp3_aac_0.mp3 into finaltest00.mp3.
        String mp3Path = MyApp.getContext().getExternalFilesDir(null) + "/doudiAudio/mp3_ceshi.mp3";
        String aacPath = MyApp.getContext().getExternalFilesDir(null) + "/doudiAudio/mp3_aac_0.mp3";
        String outPath = MyApp.getContext().getExternalFilesDir(null) + "/doudiAudio/finaltest00.mp3";
        FFmpegCommand.runAsync(FFmpegUtils.concatAudio(mp3Path, aacPath, outPath), callbackmp3());
    }
    /**
     *  任意格式音频转 aac
     */
    private void transAllWavAudio() {
        String wavPath = MyApp.getContext().getExternalFilesDir(null) + "/doudiAudio/wav_pcm_ceshi.wav";
        String aacPath = MyApp.getContext().getExternalFilesDir(null) + "/doudiAudio/aac_wav_ceshi.aac";
        FFmpegCommand.runAsync(FFmpegUtils.transformAudio(wavPath, aacPath), callbackmp3());
    }
    /**
     * 任意格式转 MP3
     */
    private void audio2Mp3lame() {
        String aacPath = MyApp.getContext().getExternalFilesDir(null) + "/doudiAudio/aac_wav_ceshi.aac";
        String mp3Path = MyApp.getContext().getExternalFilesDir(null) + "/doudiAudio/mp3_2500ms.mp3";
        FFmpegCommand.runAsync(FFmpegUtils.audio2Mp3lame(aacPath, mp3Path), callbackmp3());
    }

    /**
     * MP3 to Pcm
     */
    private void decodePcm() {
        // Unlike the other steps, the input is read from the external cache folder, not from
        // doudiAudio.
        String pathIn = getExternalCacheDir() + File.separator + "mp3_2500ms.mp3";
        String pcmPath = MyApp.getContext().getExternalFilesDir(null) + "/doudiAudio/pcm_2500ms.pcm";

        // The 16000 and 1 are sample rate and channel count, the same values pcmToWavUtil expects.
        FFmpegCommand.runAsync(FFmpegUtils.decodeAudio(pathIn, pcmPath, 16000, 1), callbackmp3());
    }

    /**
     * pcm to wav
     */
    private void toWav() {
        //wav存储文件夹
        String wavFolder = MyApp.getContext().getExternalFilesDir(null) + "/doudiAudio/";
        //PCM文件全路径
        String pcmStr = MyApp.getContext().getExternalFilesDir(null) + "/doudiAudio/target.pcm";
        //全路径
        String wavPath = wavFolder + "wav_pcm_ceshi.wav";

        File wavFile = new File(wavPath);
        // mkdirs on the full WAV path creates doudiAudio and also an empty folder named like the
        // WAV file; it returns false when the path already exists, so the log also appears on
        // repeat runs.
        if (!wavFile.mkdirs()) {
            LogUtil.log("WAVFile未创建");
        }
        // Deletes that empty folder or an earlier WAV at this path, leaving the parent folder
        // ready for the new file.
        if (wavFile.exists()) {
            wavFile.delete();
        }

        pcmToWavUtil.pcmToWav(pcmStr, wavFile.getAbsolutePath(), new TranseWavInterface() {
            @Override
            public void decodeSuccess() {
                LogUtil.log("toWav成功");
            }
        });
    }

    /**
     * Builds a new callback on each call; only completion and cancel show a toast, while progress
     * and start are ignored.
     */
    private CommonCallBack callbackmp3() {
        CommonCallBack callback = new CommonCallBack() {
            @Override
            public void onComplete() {
                ToastHelper.showCenterToast("转换成功");
            }

            @Override
            public void onCancel() {
                ToastHelper.showCenterToast("用户取消");
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onStart() {
            }

        };
        return callback;
    }
}
