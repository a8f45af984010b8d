/*
 * Shows one dubbing record, taken from the launching intent or from SingleVolumeActivity's result,
 * and keeps its address in link. Starting downloads link plus ".mp3" to a cache file on a worker
 * thread, then runs ffmpeg on the UI thread with the audio filter from filter() and writes a
 * timestamped mp3 under the Music folder of external storage. Subclasses change title(),
 * usesFactor() and filter() to reuse the same flow with another filter, such as
 * VolumeCleanActivity's denoiser. The factor bar only counts when filter() uses factor().
 */
package com.talrafen.doudi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.LogBean;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.network.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Volume enlarge: a dubbing record (handed in, or picked in SingleVolumeActivity) made louder by
 * the chosen factor with ffmpeg and saved to the Music folder.
 */
public class VolumeEnlargeActivity extends BaseActivity {
    private TextView contentTv;
    private TextView timeTv;
    private TextView factorTv;
    private TextView resultTv;
    private SeekBar factorBar;
    /**
     * The record's address without extension; while null or empty, start refuses to run.
     */
    private String link;
    /**
     * Created anew on each start and dismissed on completion or through fail.
     */
    private DialogLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volume_enlarge);
        ((TextView) findViewById(R.id.volume_title_tv)).setText(title());
        contentTv = findViewById(R.id.volume_content_tv);
        timeTv = findViewById(R.id.volume_time_tv);
        factorTv = findViewById(R.id.volume_factor_tv);
        resultTv = findViewById(R.id.volume_result_tv);
        factorBar = findViewById(R.id.volume_factor_bar);
        factorBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows factor(): progress 10 shows "2.0倍".
                factorTv.setText(String.format("%.1f倍", factor()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Starts at progress 10, which is factor 2.0.
        factorBar.setProgress(10);
        // Hidden when a subclass does not use the factor, as on the noise-reduction screen.
        findViewById(R.id.volume_factor_lay).setVisibility(usesFactor() ? View.VISIBLE : View.GONE);
        findViewById(R.id.volume_back_iv).setOnClickListener(v -> finish());
        findViewById(R.id.volume_choose_tv).setOnClickListener(v ->
                startActivityForResult(new Intent(this, SingleVolumeActivity.class), 200));
        findViewById(R.id.volume_start_tv).setOnClickListener(v -> start());
        Intent intent = getIntent();
        // A LogBean under "voice_model" takes precedence; otherwise the record comes from three
        // separate string extras.
        LogBean log = (LogBean) intent.getSerializableExtra("voice_model");
        if (log != null) {
            show(log.getPy_text(), log.getCreate_time(), log.getPy_path());
        } else {
            show(intent.getStringExtra("content_py"), intent.getStringExtra("createtime_py"), intent.getStringExtra("link_py"));
        }
    }

    /**
     * Subclasses override this for their own screen title.
     */
    protected String title() {
        return "音量放大";
    }

    protected boolean usesFactor() {
        return true;
    }

    /** The ffmpeg audio filter applied to the record. */
    protected String filter() {
        // The default filter: factor 2.0 gives "volume=2.0".
        return "volume=" + factor();
    }

    private float factor() {
        // Progress divided by 10, plus one: progress 0 gives 1.0, 10 gives 2.0 and 25 gives 3.5.
        return 1 + factorBar.getProgress() / 10f;
    }

    private void show(String content, String time, String path) {
        link = path;
        contentTv.setText(TextUtils.isEmpty(content) ? "请选择一条配音记录" : content);
        timeTv.setText(time == null ? "" : time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 is the picker launched above, which answers with result 201 and the picked
        // record.
        if (requestCode == 200 && resultCode == 201 && data != null) {
            LogBean log = (LogBean) data.getSerializableExtra("voice_model");
            show(log.getPy_text(), log.getCreate_time(), log.getPy_path());
        }
    }

    private void start() {
        if (TextUtils.isEmpty(link)) {
            ToastHelper.showCenterToast("请先选择配音记录");
            return;
        }
        loading = new DialogLoading(this);
        loading.showLoading();
        // The same cache file on every run, so each download overwrites the last.
        File source = new File(getExternalCacheDir(), "volume_source.mp3");
        // The file name carries DateUtils.currentTime() after "volume_".
        File out = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC + "/volume_" + DateUtils.currentTime() + ".mp3");
        // The download runs off the UI thread because Android forbids network access on the main
        // thread.
        new Thread(() -> {
            try (InputStream in = new URL(link + ".mp3").openStream(); OutputStream os = new FileOutputStream(source)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    os.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // Failure handling goes back to the UI thread, and the return skips the ffmpeg
                // step.
                runOnUiThread(() -> fail("音频下载失败"));
                return;
            }
            // Makes sure the output file's folder exists before ffmpeg writes to it.
            out.getParentFile().mkdirs();
            // filter() is read here, when the download finishes, so the bar's value at that moment
            // is the factor used.
            runOnUiThread(() -> FFmpegCommand.runAsync(new String[]{"ffmpeg", "-i", source.getPath(), "-af", filter(), out.getPath()},
                    new CommonCallBack() {
                        @Override
                        public void onComplete() {
                            loading.dismiss();
                            resultTv.setText("已保存到：" + out.getAbsolutePath());
                            ToastHelper.showCenterToast("处理完成");
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            fail("处理失败");
                        }
                    }));
        }).start();
    }

    /**
     * Shared by both failure paths: it dismisses the dialog and shows the message.
     */
    private void fail(String message) {
        if (loading != null) {
            loading.dismiss();
        }
        ToastHelper.showCenterToast(message);
    }
}
