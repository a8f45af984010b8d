/*
 * Plays a synthesized voice clip, and lets the user download it or copy its link as MP3, WAV or
 * MP4. The clip's record arrives as a serialized OneVoiceBean in the launching intent, and its
 * py_link is the base for every file address. MP3 is played, downloaded and copied straight from
 * that base. WAV and MP4 addresses are first requested from the server through getFormatPath.
 * Downloads and copies are open only to users whose cached VIP flag is non-zero; others are sent
 * to VipActivity. Each download streams the file on a worker thread, then posts a message to
 * mHandler, which shows the follow-up dialog on the main thread.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.OneVoiceBean;
import com.talrafen.doudi.bean.VipBean;
import com.talrafen.doudi.listener.SolveEditTextScrollClash;
import com.talrafen.doudi.mainpage.MainActivity;
import com.talrafen.doudi.utils.baidusync.BDFileUtil;
import com.talrafen.doudi.utils.baseutil.AppManager;
import com.talrafen.doudi.utils.baseutil.ExampleUtil;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.StringUtil;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogFilePath;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.dialogutil.DialogVideoPath;
import com.talrafen.doudi.utils.dialogutil.PromptDialog;
import com.talrafen.doudi.utils.download.FileUtils;
import com.talrafen.doudi.utils.network.DateUtils;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManager;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.utils.permission.PermissionAsk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 合成音频的播放、各格式下载与链接复制
 */
public class AudioFormatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept so anonymous listeners and background code can use this activity as a Context.
     */
    private Activity activity;
    private EditText etWenAn;
    private TextView tvReEdit, tvSeekTime, tvTotalTime;
    private TextView tvDownMp3, tvDownWav,copyMp3,copyWav,copyMp4;
    private TextView tvDownMp4;
    private SeekBar mSeekBar;
    private ImageView ivPlay;
    /**
     * Voice record from the "voice_model" extra. It may be null, in which case the text stays
     * empty and every link stays "".
     */
    private OneVoiceBean logBean;

    /**
     * Main-thread receiver for download results: what 1 follows an audio download (MP3/WAV), what
     * 2 follows a video download (MP4). onDestroy sets it to null, and both download methods check
     * for null before sending, so a download that ends after the screen closes shows no dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                //设置下载成功UI
                showPathDialog();
            }else if (msg.what==2){
                DialogVideoPath videoPath=new DialogVideoPath(activity);
                videoPath.showWarn();

            }
        }
    };
    /**
     * Built by play() and released (set to null) on completion, on a data-source error or in
     * destroyMedia. When it is null, the next play tap builds a new player.
     */
    private MediaPlayer mediaPlayer;
    private int totalTime;
    /**
     * Derived addresses start as "" so the TextUtils.isEmpty checks in onClick treat a record
     * without a link as expired.
     */
    private String mp3Path="";
    private String mp4Path="";
    private String wavPath="";
    private String pyLink="";
    private Handler handler = new Handler();
    /**
     * Progress poller. Every 500 ms while a player exists it moves the seek bar (in whole seconds)
     * and the elapsed-time label, and shows the pause icon while playing. Once mediaPlayer becomes
     * null it stops rescheduling itself, which ends the loop. Example: a position of 12,345 ms
     * gives progress 12 and the label "00:12".
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    mSeekBar.setProgress(currentPosition / 1000);
                    tvSeekTime.setText(time(currentPosition ));
                    ivPlay.setImageResource(R.mipmap.ic_pause_yin);
                }
                handler.postDelayed(runnable, 500);
            }
        }
    };
    /**
     * Root for MP4 downloads: the DCIM folder on external storage. downFile adds a subfolder to
     * it.
     */
    private String PATH_FINAL_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM;
    /**
     * Root for MP3 and WAV downloads: the Music folder on external storage.
     */
    private String path_audio = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MUSIC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioformat);
        activity = this;
        ImmersionBar.with(this).init();
        // The record must be read before initView, because setInfo fills the text and links from
        // it.
        logBean= (OneVoiceBean) getIntent().getSerializableExtra("voice_model");
        initView();

    }


    /**
     * Shown after an audio download finishes. Its button opens WebActivity with type "4" and
     * closes the dialog.
     */
    private void showPathDialog() {
        DialogFilePath filePath=new DialogFilePath(activity);
        filePath.showWarn();
        filePath.setOnClick(new DialogFilePath.OnClick() {
            @Override
            public void onClick() {
                Intent intent=new Intent(activity,WebActivity.class);
                intent.putExtra("type","4");
                startActivity(intent);
                filePath.dismiss();
            }
        });

    }

    private void initView() {
        RelativeLayout backLay = findViewById(R.id.back_lay);
        mSeekBar = findViewById(R.id.details_seekBar);
        etWenAn = findViewById(R.id.audio_wenan_tv);
        tvReEdit = findViewById(R.id.re_edit_tv);
        tvSeekTime = findViewById(R.id.tv_details_seekbar_time);
        tvTotalTime = findViewById(R.id.tv_details_totaltime);
        tvDownMp3 = findViewById(R.id.down_mp3_tv);
        tvDownWav = findViewById(R.id.down_wav_tv);
        copyMp3=findViewById(R.id.copy_mp3_url);
        copyWav=findViewById(R.id.copy_wav_url);
        copyMp4=findViewById(R.id.copy_mp4_url);
        tvDownMp4 = findViewById(R.id.down_mp4_tv);
        ivPlay = findViewById(R.id.play_pause_detailsiv);
        ivXunHuan = findViewById(R.id.xuanhuan_icon);
        xunhuanState = findViewById(R.id.xuanhuan_state_tv);
        LinearLayout mLinYu = findViewById(R.id.open_xuanhuan_lay);
        LinearLayout enlargeLay = findViewById(R.id.enlarge_lay);
        // Lets the copy text scroll inside its box. The touch listener set below handles the clash
        // between this scroll and the page scroll.
        etWenAn.setMovementMethod(ScrollingMovementMethod.getInstance());

        backLay.setOnClickListener(this);
        tvDownMp3.setOnClickListener(this);
        tvDownWav.setOnClickListener(this);
        copyWav.setOnClickListener(this);
        copyMp3.setOnClickListener(this);
        tvReEdit.setOnClickListener(this);
        tvDownMp4.setOnClickListener(this);
        copyMp4.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        enlargeLay.setOnClickListener(this);
        // Runs before any playback or download is possible, so the links are ready before a click
        // can reach them.
        setInfo();

        mLinYu.setOnClickListener(this);
        etWenAn.setOnTouchListener(new SolveEditTextScrollClash(etWenAn));
    }

    /**
     * Builds all three format addresses by appending an extension to the same base. For example, a
     * py_link of "X" gives "X.mp3", "X.wav" and "X.mp4". Only mp3Path is used as-is for playing,
     * downloading and copying; WAV and MP4 addresses come from the server instead.
     */
    private void setInfo() {
        if (logBean !=null){
            etWenAn.setText(logBean.getContent());
            if (!TextUtils.isEmpty(logBean.getPy_link())){
                pyLink=logBean.getPy_link();
                mp3Path=logBean.getPy_link()+".mp3";
                wavPath=logBean.getPy_link()+".wav";
                mp4Path=logBean.getPy_link()+".mp4";
            }
        }
    }

    ImageView ivXunHuan;
    TextView xunhuanState;
    /**
     * Loop flag: 1 means loop, 0 means no loop. The loop toggle changes it, and play() applies it
     * to each new player.
     */
    int openReplay;
    /**
     * Updates only the icon and label, and records the flag. The player's looping is set by the
     * caller.
     */
    private void setOpen(int IsOpen) {
        if (IsOpen == 1) {
            openReplay = 1;
            ivXunHuan.setImageResource(R.mipmap.close_xunhuan);
            xunhuanState.setText("关闭循环播放");
        } else {
            openReplay = 0;
            ivXunHuan.setImageResource(R.mipmap.open_xunhuan);
            xunhuanState.setText("开启循环播放");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
               finish();
                break;
            // Passes the text, the current timestamp and the link to VolumeEnlargeActivity, then
            // closes this screen. This reads logBean without a null check, so the screen needs a
            // record for this path.
            case R.id.enlarge_lay:
                 Intent intent1=new Intent(activity,VolumeEnlargeActivity.class);
                 intent1.putExtra("content_py",logBean.getContent());
                 intent1.putExtra("createtime_py", DateUtils.getCurrentYmdhms());
                 intent1.putExtra("link_py",logBean.getPy_link());
                 startActivity(intent1);
                 finish();

                break;
            // Flips the loop flag and applies it to the current player, if any. A player made
            // later picks the flag up in play().
            case R.id.open_xuanhuan_lay:
                if (openReplay == 1) {
                    openReplay = 0;
                    if (mediaPlayer != null) {
                        mediaPlayer.setLooping(false);
                    }
                } else {
                    openReplay = 1;
                    if (mediaPlayer != null) {
                        mediaPlayer.setLooping(true);
                    }
                }
                setOpen(openReplay);
                break;
            // Copies the dubber and voice settings into a fresh bean, so the main screen can start
            // a new synthesis with the same settings. Every other activity is finished first. The
            // bean is attached only when a dubber id is present; otherwise MainActivity starts
            // with no preset.
            case R.id.re_edit_tv:
                OneVoiceBean logBeanSelf=new OneVoiceBean();
                logBeanSelf.setDesc_dubber(logBean.getDesc_dubber());
                logBeanSelf.setId_peiyin_yuan(logBean.getId_peiyin_yuan());
                logBeanSelf.setImg_dubber(logBean.getImg_dubber());
                logBeanSelf.setName_dubber(logBean.getName_dubber());
                logBeanSelf.setSpeech_rate(logBean.getSpeech_rate());
                logBeanSelf.setPitch_rate(logBean.getPitch_rate());
                logBeanSelf.setVolume(logBean.getVolume());
                logBeanSelf.setUuid_qingxu(logBean.getUuid_qingxu());
                logBeanSelf.setContent(logBean.getContent());
                logBeanSelf.setWords_up(logBean.getWords_up());
                AppManager.get().finishAllExcept(AudioFormatActivity.class);
                Intent intent=new Intent(activity, MainActivity.class);
                if (!TextUtils.isEmpty(logBean.getId_peiyin_yuan())) {
                    intent.putExtra("voice_model", logBeanSelf);
                }
                startActivity(intent);
                finish();
                break;
            // WAV and MP4 use getFormatPath: type 1 ends in a download, type 2 ends in a link
            // copy, both with the address the server returns.
            case R.id.down_wav_tv:
                if (TextUtils.isEmpty(pyLink)){
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                    return;
                }
                getFormatPath(".wav",1);
                break;
            // MP3 skips the server lookup and downloads the locally built address as permission
            // type 1.
            case R.id.down_mp3_tv:
                if (TextUtils.isEmpty(pyLink)){
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                    return;
                }
                initStoragePermission(1,mp3Path);
                break;
            case R.id.copy_wav_url:
                if (TextUtils.isEmpty(pyLink)){
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                    return;
                }
                getFormatPath(".wav",2);
                break;
            case R.id.copy_mp3_url:
                if (TextUtils.isEmpty(pyLink)){
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                    return;
                }
                copyTvword(mp3Path);

                break;

            case R.id.down_mp4_tv:
                if (TextUtils.isEmpty(pyLink)){
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                    return;
                }
                getFormatPath(".mp4",1);
                break;
            case R.id.copy_mp4_url:
                if (TextUtils.isEmpty(pyLink)){
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                    return;
                }
                getFormatPath(".mp4",2);
                break;
            // With an existing player, this toggles pause and resume. Without one, it builds a new
            // player from mp3Path; that happens on the first tap, or after the clip finished and
            // the player was released.
            case R.id.play_pause_detailsiv:
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        ivPlay.setImageResource(R.mipmap.ic_play_yin);
                    } else {
                        mediaPlayer.start();
                        ivPlay.setImageResource(R.mipmap.ic_pause_yin);
                    }
                } else {
                    if (!TextUtils.isEmpty(pyLink)){
                        if (!TextUtils.isEmpty(mp3Path)){
                            play(mp3Path);
                        }else{
                            ToastHelper.showCenterToast("文件已失效，请重新合成");
                        }
                    }else{
                        ToastHelper.showCenterToast("文件已失效，请重新合成");
                    }
                }
                break;
        }
    }

    /**
     * 复制文件链接
     */
    private void copyTvword(String keyword) {
        // A cached VIP value of 0 opens the membership screen and copies nothing. Any other value
        // copies the link to the clipboard.
        if (SharePManager.getCachedVip()==0){
            startActivity(new Intent(activity, VipActivity.class));
        }
        else {
            ToastHelper.showCenterToast("复制成功");
            StringUtil.copyStr(activity,keyword);
        }
    }

    /**
     * Formats milliseconds as minutes and seconds in UTC, so the device time zone cannot shift the
     * result. Example: 65,000 ms gives "01:05". The hour is not printed, so an input of 3,725,000
     * ms also shows "02:05".
     */
    protected String time(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        String timeInfo = simpleDateFormat.format(c.getTime());
        return timeInfo;
    }

    /**
     * Writes the total length, in whole seconds, as "/m:ss". Example: 75 gives "/1:15" and 7 gives
     * "/00:07". Minutes are not padded when non-zero, so 125 gives "/2:05".
     */
    private void setTime(int time) {
        int minutes = time / 60;
        int second = time % 60;
        if (minutes == 0) {
            //说明是秒
            if (second < 10) {
                tvTotalTime.setText("/" + "00:" + "0" + second);
            } else {
                tvTotalTime.setText("/" + "00:" + second);
            }
        } else {
            if (second < 10) {
                tvTotalTime.setText("/" + minutes + ":" + "0" + second);
            } else {
                tvTotalTime.setText("/" + minutes + ":" + second);
            }
        }
    }

    private void play(String url) {
        LogUtil.log("数据" + url);
        // The file length is treated as milliseconds. Dividing by 1000 makes the seek bar range
        // match the poller's seconds, e.g. 95,400 gives max 95.
        long fileTime = BDFileUtil.getFileTime(url);
        totalTime = (int) fileTime / 1000;//拿到总时长
        mSeekBar.setMax(totalTime);
        //秒数格式转换
        setTime(totalTime);
        // Starts the poller before preparation. It does nothing visible until the player is
        // playing.
        handler.postDelayed(runnable, 0);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            if (openReplay==1){
                mediaPlayer.setLooping(true);
            }else{
                mediaPlayer.setLooping(false);
            }
            // Prepares off the main thread. Playback starts only in onPrepared, so start() is
            // never called on an unprepared player.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    handler.postDelayed(runnable, 0);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            ToastHelper.showCenterToast("文件已失效，请重新合成");
            return;
        }
        //监测播放完成的回调
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mSeekBar.setProgress(0);
                mediaPlayer.seekTo(0);
                tvSeekTime.setText("00:00");
                mediaPlayer.release();//释放资源
                mediaPlayer = null;
                ivPlay.setImageResource(R.mipmap.ic_play_yin);
            }
        });

        // Seek bar units are seconds, so the released position is scaled back to milliseconds.
        // Example: progress 30 seeks to 30,000 ms. Drags after the player is released are ignored.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(mSeekBar.getProgress() * 1000);
                }
            }
        });
    }
    // 非会员跳转开通会员，会员申请存储权限后下载
    private void initStoragePermission(int type,String url) {
        if (SharePManager.getCachedVip()==0){
            startActivity(new Intent(activity, VipActivity.class));
        }
        else {
            initPermission(type,url);
        }
    }

    /**
     * The type picks the extension passed to the download: 1 for MP3, 2 for WAV, 3 for MP4. Any
     * other type does nothing. The download runs only when PermissionAsk calls toControl.
     */
    private void initPermission(int type,String url) {
        PermissionAsk mPermissionAsk = new PermissionAsk(activity);
        mPermissionAsk.setOnPermissionClick(new PermissionAsk.OnPermissionClick() {
            @Override
            public void toControl() {
                if (type==1){
                    decodeVideo(".mp3",url);
                }else if (type==2){
                    decodeVideo(".wav",url);
                }else if (type==3){
                    decodeVideo(".mp4",url);
                }
            }
        });
        mPermissionAsk.showMethod();
    }
    private PromptDialog mLoadDialog;

    /**
     * Rejects an empty address, then shows one reused loading dialog and downloads on a new
     * thread, keeping network I/O off the main thread. File names are the dubber's name plus "_"
     * plus DateUtils.currentTime(). Without a record, a "mp3_", "wav_" or "video_" prefix is used
     * instead. MP3 and WAV go through downAudioFile; MP4 goes through downFile with a fixed
     * subfolder.
     */
    private void decodeVideo(String format, String audioUrl) {
        if (ExampleUtil.isEmpty(audioUrl)) {
            ToastHelper.showCenterToast("下载链接错误");
            return;
        }
        if (mLoadDialog == null) {
            mLoadDialog = PromptDialog.newInstance("");
        }
        mLoadDialog.show(getSupportFragmentManager(), "Dialog");
        new Thread() {
            @Override
            public void run() {
                if (".mp3".equals(format)) {
                    if (logBean != null) {
                        downAudioFile(audioUrl, logBean.getName_dubber() + "_" + DateUtils.currentTime(), format);
                    } else {
                        downAudioFile(audioUrl, "mp3_" + DateUtils.currentTime(), format);
                    }
                } else if (".wav".equals(format)) {
                    if (logBean != null) {
                        downAudioFile(audioUrl, logBean.getName_dubber() + "_" + DateUtils.currentTime(), format);
                    } else {
                        downAudioFile(audioUrl, "wav_" + DateUtils.currentTime(), format);
                    }
                } else if (".mp4".equals(format)) {
                    if (logBean != null) {
                        downFile(audioUrl,logBean.getName_dubber() + "_" + DateUtils.currentTime() ,"斗帝文件", format);
                    } else {
                        downFile(audioUrl, "video_" + DateUtils.currentTime() ,"斗帝文件", format);
                    }
                }

            }
        }.start();

    }

    // 下载视频
    public void downFile(String murl, String title,String path ,String format) {
        URL url = null;
        InputStream input = null;
        FileOutputStream fos = null;
        // Final location: DCIM root, then the given subfolder, then title plus extension. Missing
        // parent folders are created before the file is opened.
        String fullPath = PATH_FINAL_FILE + "/" + path + "/" + title + format;
        try {
            url = new URL(murl);
            input = url.openConnection().getInputStream();
            File file = new File(fullPath);
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            fos = new FileOutputStream(file);

            // Copies the response to the file in 1 KB chunks until read returns -1 at end of
            // stream.
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = input.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            mLoadDialog.dismissAllowingStateLoss();
            // 通知媒体库扫描新文件
            scanFile(activity, fullPath);
            Handler handlerMain = mHandler;
            if (handlerMain != null)
                handlerMain.sendEmptyMessage(2);
            if (input != null)
                input.close();
            if (fos != null)
                fos.close();
        } catch (IOException e) {
            LogUtil.log("异常" + e.getMessage());
            mLoadDialog.dismissAllowingStateLoss();
        } finally {
            // Closes both streams here too, so they are also closed when an exception skips the
            // explicit close calls above.
            FileUtils.closeQuietly(input, fos);
        }
    }

    /**
     * Makes sure the Audios folder exists on external storage. Only the directory is created, not
     * peiyin.mp3.
     */
    private void createAudios() {
        String path = Environment.getExternalStorageDirectory() + "/Audios/peiyin.mp3";
        File file = new File(path);
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            File parent = new File(path).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
    }

    /**
     * Same as createAudios but for the Movies folder. Only the directory is created.
     */
    private void createMovies() {
        String path = Environment.getExternalStorageDirectory() + "/Movies/peiyin.mp4";
        File file = new File(path);
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            File parent = new File(path).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
    }

    // 下载音频
    public void downAudioFile(String murl, String title, String format) {
        URL url = null;
        InputStream input = null;
        FileOutputStream fos = null;
        // Audio files go straight into the Music folder, with no subfolder.
        String fullPath = path_audio + "/" + title + format;
        try {
            url = new URL(murl);
            input = url.openConnection().getInputStream();
            File file = new File(fullPath);
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            fos = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = input.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            // The success message (what 1) is sent before the media scan. Both happen only after
            // the whole stream has been written.
            mLoadDialog.dismissAllowingStateLoss();
            Handler handlerMain = mHandler;
            if (handlerMain != null)
                handlerMain.sendEmptyMessage(1);

            // 通知媒体库扫描新文件
            scanFile(activity, fullPath);
            if (input != null)
                input.close();
            if (fos != null)
                fos.close();

        } catch (IOException e) {
            LogUtil.log("异常" + e.getMessage());
            mLoadDialog.dismissAllowingStateLoss();
        } finally {
            FileUtils.closeQuietly(input, fos);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cached VIP state each time the screen comes forward, e.g. after returning
        // from VipActivity, so the download and copy checks see the latest status. The refresh is
        // skipped when no user id is cached.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            getIsVip();
        }
    }
    /**
     * 获取指定格式的文件地址
     */
    private void getFormatPath(String format, int type) {
        // Sends the user id, base link, extension, channel and app version. The reply is the
        // address without its extension, so the format is appended again before use. An empty
        // reply is treated as an expired file.
        DialogLoading dialogLoading=new DialogLoading(activity);
        dialogLoading.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("py_path",pyLink);
        map.put("format",format);
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManager manager = RetrofitManager.getInstance();
        manager.setHEADER_URL("https://api.example/voice/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().isHaveMp4(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String path) {
                if (!TextUtils.isEmpty(path)){
                    dialogLoading.dismiss();
                    if (type==1){
                        if (".wav".equals(format)){
                            initStoragePermission(2,path+format);
                        }else if (".mp4".equals(format)){
                            initStoragePermission(3,path+format);
                        }
                    }else {
                        if (".wav".equals(format)){
                            copyTvword(path+format);
                        }else if (".mp4".equals(format)){
                            copyTvword(path+format);
                        }
                    }
                }else{
                    dialogLoading.dismiss();
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                }
            }

            @Override
            public void onStatus(ErrorBean error) {
                // Status "1001" leaves the loading dialog open. Any other status closes it.
                if (!"1001".equals(error.getStatus())) {
                    dialogLoading.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dialogLoading.dismiss();
            }
        }));

    }
    /**
     * 查询用户是否是会员
     */
    private void getIsVip() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://api.example/voice/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().isVip(map), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean vipBean) {
                // Stores the membership flag, end time and member type. copyTvword and
                // initStoragePermission read the flag.
                if (vipBean != null) {
                    SharePManager.setCachedVip(vipBean.getIs_member());
                    SharePManager.setCACHED_VIP_END(vipBean.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(vipBean.getMember_type());
                }
            }

            @Override
            public void onStatus(ErrorBean error) {
            }
        }));
    }

    private void scanFile(Activity activity, String fullPath) {
        // Asks the media scanner to index the single file at this path.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(fullPath));
        intent.setData(uri);
        activity.sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress loop and drops queued download messages before releasing the player.
        // Setting the handlers to null also makes later download completions skip their dialogs.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
         destroyMedia();
        setContentView(R.layout.view_null);
    }

    /**
     * Stops and releases the player if one exists. Setting it to null ends the progress poller's
     * rescheduling.
     */
    private void destroyMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
