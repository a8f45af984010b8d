/*
 * Plays the video of a `VoiceDetailsBean` passed under "video_info", with a play/pause button, a
 * seek bar and elapsed and total time labels. `setData` loads the URI into the video view, and the
 * prepared callback shows the duration, enables the button and starts playback through `play`. A
 * self-reposting `runnable` on `handler` copies the playback position into the seek bar and label
 * every 500 ms. `onDestroy` removes that loop and stops the view.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.VoiceDetailsBean;
import com.talrafen.doudi.utils.baseutil.AppUtil;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.view.CustomerVideoView;

import java.util.Locale;

public class DetialsVideoActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView textViewTime;
    private SeekBar seekBar;
    private TextView tvCurrentPosition;
    private Activity activity;
    private CustomerVideoView videoView;
    private ImageView ivPlay;

    private VoiceDetailsBean videoBean;

    /**
     * Created during field setup on the main thread, so the posted runnable can touch the views.
     */
    private Handler handler = new Handler();

    /**
     * It reposts itself every 500 ms whether or not the video is playing, and keeps running until
     * `onDestroy` removes it. Progress is in milliseconds, matching the seek bar maximum that
     * `play` sets.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                seekBar.setProgress(currentPosition);
                tvCurrentPosition.setText(time(videoView.getCurrentPosition()));
            }
            handler.postDelayed(runnable, 500);
        }
    };
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // Seeks apply only while playing. A drag while paused moves the thumb but not the
            // video, and the next tick after resuming puts the thumb back.
            if (videoView.isPlaying()) {
                videoView.seekTo(progress);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detials_video);
        activity = this;
        AppUtil.setStatusBarColor(this,R.color.black);
        // If the extra is missing this is null: `setData` does nothing and the play button stays
        // disabled.
        videoBean = (VoiceDetailsBean)getIntent().getSerializableExtra("video_info");
        initView();
    }

    private void initView() {
        videoView = findViewById(R.id.video_play_view);
        textViewTime = findViewById(R.id.textViewTime);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        tvCurrentPosition = findViewById(R.id.textViewCurrentPosition);
        ivPlay = findViewById(R.id.detailsplay_pause_iv);
        // Disabled until the video is prepared, so `play` cannot run before the duration is known.
        ivPlay.setEnabled(false);
        ImageView ivBack=findViewById(R.id.iv_back);
        ivPlay.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        setData();
    }

    private void setData() {
        if(videoBean!=null) {
            // A fixed fallback address is used when the bean has no video URL.
            Uri uri = Uri
                    .parse(TextUtils.isEmpty(videoBean.getUrl_video()) ?
                            "https://aweme.snssdk.com/aweme/v1/play/?video_id=v0d00fg10000c7626bjc77ue0jrm1jqg&ratio=720p&line=0" :
                            videoBean.getUrl_video());
            videoView.setVideoURI(uri);
//        使播放视频获取焦点
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    textViewTime.setText(time(videoView.getDuration()));
                    ivPlay.setEnabled(true);
                    ivPlay.setImageResource(R.mipmap.ic_voice_pause);
                    // The video is not playing yet at this point, so `play` takes its start
                    // branch.
                    play();
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    ToastHelper.showCenterToast("播放完成");
                    ivPlay.setImageResource(R.mipmap.ic_voice_play);
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    // `play` is called again on error, and returning false leaves further handling
                    // to the video view.
                    play();
                    ToastHelper.showCenterToast("播放出错");
                    return false;
                }
            });
        }
    }


    protected void play() {
        if (videoView.isPlaying()) {
            ivPlay.setImageResource(R.mipmap.ic_voice_play);
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        } else {
            ivPlay.setImageResource(R.mipmap.ic_voice_pause);
            // A zero delay starts the position loop immediately, alongside playback.
            handler.postDelayed(runnable, 0);
            videoView.start();
//                获取视频时长
            seekBar.setMax(videoView.getDuration());
        }
    }

    protected void stop() {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }

    /**
     * Minutes and seconds are printed, with hours added for an hour or more. For example, 75000 ms
     * shows as 01:15.
     */
    protected String time(long millionSeconds) {
        // Integer division drops the leftover milliseconds, so 59999 ms shows as 00:59.
        long totalSeconds = millionSeconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // A fixed locale keeps the digits ASCII whatever the device locale is. For example,
            // 3725000 ms gives 1:02:05.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.detailsplay_pause_iv:
                play();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Stopping the loop here matters because it would otherwise keep calling the video
            // view after it is set to null below.
            handler.removeCallbacks(runnable);
        }
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            // Clearing the listeners stops late callbacks from touching the views of the finished
            // activity.
            videoView.setOnCompletionListener(null);
            videoView.setOnPreparedListener(null);
            videoView = null;
        }
    }
}
