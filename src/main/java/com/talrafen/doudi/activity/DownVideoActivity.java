/*
 * Plays a video from the link passed as the "video_url" intent extra in a CustomerVideoView, with
 * a play/pause button, a seek bar and elapsed and total time labels, and can save the same video
 * to external storage. When the player is prepared, play() starts playback, sets the seek bar
 * maximum to the duration in milliseconds and posts a runnable that copies the playback position
 * into the seek bar and label. Downloading first checks write-storage permission, then shows a
 * dialog and streams the file on a new thread. onDestroy removes the polling runnable and releases
 * the player.
 */
package com.talrafen.doudi.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;
import com.talrafen.doudi.utils.baseutil.ExampleUtil;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.download.FileUtils;
import com.talrafen.doudi.utils.permission.PermissionUtil;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.PromptDialog;
import com.talrafen.doudi.utils.network.DateUtils;
import com.talrafen.doudi.view.CustomerVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 视频控制
 */
public class DownVideoActivity extends AppCompatActivity implements View.OnClickListener{
    private CustomerVideoView videoView;
    private ImageView ivPlay;
    private TextView textViewTime, tvCurrentPosition;
    private SeekBar seekBar;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper and the
     * runnable may touch views directly.
     */
    private Handler handler = new Handler();
    private Activity activity;
    private PromptDialog mErrorDialog;
    /**
     * Reposts itself every 500 ms whether or not the video is playing, so once started it keeps
     * running until onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                seekBar.setProgress(currentPosition);
                // Shows the position as mm:ss, e.g. 83500 ms becomes "01:23".
                tvCurrentPosition.setText(time(videoView.getCurrentPosition()));
            }
            handler.postDelayed(runnable, 500);
        }

    };
    //视频链接
    String videoUrl = "https://cdn.example/media/video1.mp4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downvideo);
        activity = this;
        AppUtil.setStatusBarColor(this, R.color.black);
        // Replaces the default link; if the extra is absent this becomes null and setData shows
        // the error toast instead of loading anything.
        videoUrl = getIntent().getStringExtra("video_url");
        initView();
    }

    private void initView() {
        ImageView ivDownLoad = findViewById(R.id.iv_download);
        videoView = (CustomerVideoView) this.findViewById(R.id.video_play_view);
        textViewTime = (TextView) this.findViewById(R.id.textViewTime);
        seekBar = (SeekBar) this.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        tvCurrentPosition = (TextView) this.findViewById(R.id.textViewCurrentPosition);
        ivPlay = (ImageView) this.findViewById(R.id.detailsplay_pause_iv);
        // Stays disabled until onPrepared runs, so play() cannot be pressed before the duration is
        // known.
        ivPlay.setEnabled(false);
        ImageView ivBack = findViewById(R.id.iv_back);
        ivPlay.setOnClickListener(this);
        ivDownLoad.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        setData();
    }

    private void setData(){
        if (!TextUtils.isEmpty(videoUrl)){
            Uri uri = Uri.parse(videoUrl);
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer arg0) {
                    textViewTime.setText(time(videoView.getDuration()));
                    ivPlay.setEnabled(true);
                    ivPlay.setImageResource(R.mipmap.ic_voice_pause);
                    // The video is not playing yet, so play() takes its start branch and playback
                    // begins on its own.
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
                    play();
                    ToastHelper.showCenterToast("播放出错");
                    return false;
                }
            });
        }else {
            ToastHelper.showToast("播放链接有误");
        }
    }
    //进度条处理
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is in milliseconds because play() set the maximum to the duration in
            // milliseconds.
            int progress = seekBar.getProgress();
            // The seek is applied only while playing; dragging while paused moves the thumb but
            // leaves the playback position unchanged.
            if (videoView.isPlaying()) {
                videoView.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }
    };

    /**
     * Toggles playback: a playing video is paused and shows the play icon, otherwise playback
     * starts, the pause icon is shown and the polling runnable is posted at once.
     */
    protected void play() {
        if (videoView.isPlaying()) {
            ivPlay.setImageResource(R.mipmap.ic_voice_play);
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        } else {
            ivPlay.setImageResource(R.mipmap.ic_voice_pause);
            handler.postDelayed(runnable, 0);
            videoView.start();
            // Makes seek bar units equal milliseconds, so runnable and seek listener can pass
            // positions through unchanged.
            seekBar.setMax(videoView.getDuration());
        }
    }

    protected void stop() {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }

    /**
     * Integer division drops the milliseconds, and minutes are not wrapped into hours, e.g.
     * 3725000 ms is 3725 s, giving "62:05".
     */
    protected String time(long millionSeconds) {
        long totalSeconds = millionSeconds / 1000;
        return String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detailsplay_pause_iv:
                play();
                break;
            case R.id.iv_download:
                initStoragePermission();
            break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removed first so the runnable cannot run after videoView is set to null below.
            handler.removeCallbacks(runnable);
        }
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            videoView.setOnCompletionListener(null);
            videoView.setOnPreparedListener(null);
            videoView = null;
        }
    }

    /**
     * 初始化存储权限
     */
    private void initStoragePermission() {
        // If the permission is already held the download starts at once; otherwise PermissionUtil
        // asks for it and the download runs only from onSucceed.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    decodeVideo();
                }
                @Override
                public void onFailed(boolean isPermanentlyDenied) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            decodeVideo();
        }
    }

    private void decodeVideo() {
        if (ExampleUtil.isEmpty(videoUrl)) {
            ToastHelper.showCenterToast("请输入视频链接");
            return;
        }
        // The dialog is created once and reused on later taps.
        if (mErrorDialog == null) {
            mErrorDialog = PromptDialog.newInstance("");
        }
        mErrorDialog.show(getSupportFragmentManager(), "Dialog");
        // The network read and file write run on a separate thread because Android does not allow
        // network I/O on the main thread.
        new Thread(){
            @Override
            public void run() {
                // Each download gets a time-based name "Video_" plus DateUtils.currentTime(),
                // stored in the 视频素材 folder.
                downVideo(videoUrl, ("Video_" + DateUtils.currentTime()), "视频素材");
            }
        }.start();
    }

    /**
     * Base folder for saved videos under the external storage root.
     */
    private String PATH_FINAL_FILE = Environment.getExternalStorageDirectory() + "/Movies/";

    public void downVideo(final String url, final String fileName, final String foldName) {
        // Builds e.g. <external>/Movies//视频素材/Video_<time>.mp4; java.io.File collapses the doubled
        // separator. This local name shadows the link field.
        final String videoUrl = PATH_FINAL_FILE + "/" + foldName + "/" + fileName + ".mp4";
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        // 指定文件夹
        File videoFil = new File(videoUrl);
        try {
            // 获取输入流
            inputStream = new URL(url).openConnection().getInputStream();
            File parentFile = videoFil.getParentFile();
            if (parentFile != null) {
                // 确保文件夹是存在的
                // 如果没有这么一句。下面的io流是不会自己创建不存在的文件夹的
                if (!parentFile.exists()) {
                    // mkdirs creates every missing folder in the chain, not only the last one.
                    parentFile.mkdirs();
                }
            }
            outputStream = new FileOutputStream(videoFil);
            // 边读边存
            byte[] temp = new byte[1024];
            int len;
            while ((len = inputStream.read(temp)) != -1) {
                outputStream.write(temp, 0, len);
            }
            // 记住关流！
            inputStream.close();
            outputStream.close();
            mErrorDialog.dismissAllowingStateLoss();
            ToastHelper.showToast("下载成功");
        } catch (IOException e) {
            LogUtil.log("异常" + e.getMessage());
            // Any IOException from connecting, reading or writing closes both streams and deletes
            // the partly written file, so no truncated mp4 remains.
            FileUtils.closeQuietly(inputStream, outputStream);
            if (videoFil.exists()) {
                videoFil.delete();
            }
            mErrorDialog.dismissAllowingStateLoss();
            ToastHelper.showToast("下载失败");
        }
    }
}
