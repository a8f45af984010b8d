/*
 * Plays one video whose address comes from a serialized VideoSucBean passed in the intent extra
 * video_info, with a play/pause button, a seek bar and labels for elapsed and total time. initView
 * binds the views and calls setData, which loads the URI into the CustomerVideoView. The play
 * button stays disabled until the prepared callback shows the duration and starts playback through
 * play(). play() toggles between pause and start, and each start posts the runnable that polls the
 * position every 500 ms through the shared Handler. onDestroy removes those callbacks before
 * dropping the view reference.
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
import com.talrafen.doudi.bean.VideoSucBean;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.view.CustomerVideoView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class VideoSucPlayActivity extends AppCompatActivity implements View.OnClickListener {
  private Activity activity;
    private VideoSucBean videoBean;

    private CustomerVideoView videoView;
    private SeekBar seekBar;
    private TextView textViewTime, tvCurrentPosition;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so the progress runnable runs on the UI thread and may update views.
     */
    private Handler handler = new Handler();
    private ImageView ivPlay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videosuc_play);
        activity = this;
        videoBean=(VideoSucBean) this.getIntent().getSerializableExtra("video_info");
        initView();
    }

    private void initView(){
        videoView=findViewById(R.id.video_play_view);
        textViewTime=findViewById(R.id.textViewTime);
        seekBar=findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        tvCurrentPosition=findViewById(R.id.textViewCurrentPosition);
        ivPlay= findViewById(R.id.play_pause_iv);
        // Stays disabled until onPrepared, so play() cannot be tapped before the video has a
        // duration.
        ivPlay.setEnabled(false);//暂停按钮不可用
        ImageView ivBack=findViewById(R.id.iv_back);
        ivPlay.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        setData();
    }

    private void setData(){
        // A missing extra leaves the view without a source and the play button disabled.
        if (videoBean!=null){
                Uri uri = null;
                // An empty url_video falls back to a fixed address instead of leaving the view
                // without a source.
                uri = Uri.parse(!TextUtils.isEmpty(videoBean.getUrl_video())?videoBean.getUrl_video():"https://aweme.snssdk.com/aweme/v1/play/?video_id=v0d00fg10000c7626bjc77ue0jrm1jqg&ratio=720p&line=0");
                videoView.setVideoURI(uri);
                videoView.requestFocus();
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // getDuration only returns a real length after preparation, which is why
                        // the total-time label is set here.
                        textViewTime.setText(time(videoView.getDuration()));
                        ivPlay.setEnabled(true);//播放按钮可用
                        ivPlay.setImageResource(R.mipmap.ic_voice_pause);
                        // play() finds the view not playing, so it takes the start branch and
                        // playback begins without a tap.
                        play();
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        ToastHelper.showCenterToast("播放完成");
                        ivPlay.setImageResource(R.mipmap.ic_voice_play);
                    }
                });
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // play() toggles: if the view is still playing this pauses it, otherwise
                        // it starts again and posts another progress update. Returning false
                        // reports the error as not handled by this listener.
                        play();
                        ToastHelper.showCenterToast("播放出错");
                        return false;
                    }
                });
        }
    }

    /**
     * 切换“播放”/“暂停”状态
     */
    protected void play() {
        if (videoView.isPlaying()) {
            ivPlay.setImageResource(R.mipmap.ic_voice_play);
            if(videoView.isPlaying()){
                videoView.pause();
            }
        } else {
            ivPlay.setImageResource(R.mipmap.ic_voice_pause);
            //开始刷新进度条
            handler.postDelayed(runnable, 0);
            videoView.start();
            // The bar range is in milliseconds, the same unit the runnable writes as progress, so
            // position 30,000 of a 120,000 ms video sits a quarter of the way along.
            seekBar.setMax(videoView.getDuration());
        }
    }

    /**
     * 停止播放
     */
    protected void stop() {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }

    /**
     * 格式化进度条时间
     */
    protected String time(long milliseconds) {
        // Treating the milliseconds as an instant after the epoch and formatting in UTC gives
        // elapsed minutes and seconds: 83,000 ms gives 01:23. An hour or more loses the hours, so
        // 3,725,000 ms shows 02:05.
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        // 按时长格式化，不受本地时区偏移影响
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * 每 500 毫秒刷新进度条以及当前播放时间
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Progress is only written while playing, but the repost below runs either way, so
            // polling continues through pauses until onDestroy removes it.
            if (videoView.isPlaying()) {
                int nPosition = videoView.getCurrentPosition();
                seekBar.setProgress(nPosition);
                tvCurrentPosition.setText(time(videoView.getCurrentPosition()) );
            }
            handler.postDelayed(runnable, 500);
        }
    };

    /**
     * 初始化进度条拖动事件
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int nProgress = seekBar.getProgress();
            // Seeking happens only when the finger lifts and only during playback; a drag while
            // paused moves the bar but not the video.
            if (videoView.isPlaying()) {
                videoView.seekTo(nProgress);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.play_pause_iv:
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
            // Removing the callbacks first stops the runnable from reading videoView after it is
            // set to null below.
            handler.removeCallbacks(runnable);
        }
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            // Dropping the listeners removes the callbacks that reference this activity's views
            // before the view reference is cleared.
            videoView.setOnCompletionListener(null);
            videoView.setOnPreparedListener(null);
            videoView = null;
        }
    }
}
