/*
 * Shows one saved dubbing log entry: its text, an in-app player for its MP3, and actions to
 * download or copy links for MP3, WAV and MP4 output. The LogBean passed in the intent supplies
 * py_path, and setInfo derives the link fields from it. MP3 actions use the derived URL directly,
 * while WAV and MP4 first ask the server through getFormatPath for a base URL and then append the
 * suffix. Downloads and copies are gated on the cached VIP flag, which onResume refreshes;
 * downloads run on a worker thread after a permission prompt and report back through mHandler.
 * Playback uses one MediaPlayer created on demand, polled every 200 ms by runnable to drive the
 * seek bar and time labels, and onDestroy stops the polling and releases the player.
 */
package com.talrafen.doudi.activity;

import android.annotation.SuppressLint;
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
import com.talrafen.doudi.bean.LogBean;
import com.talrafen.doudi.bean.OneVoiceBean;
import com.talrafen.doudi.bean.VipBean;
import com.talrafen.doudi.listener.SolveEditTextScrollClash;
import com.talrafen.doudi.mainpage.MainActivity;
import com.talrafen.doudi.utils.baseutil.AppManager;
import com.talrafen.doudi.utils.baseutil.ExampleUtil;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.StringUtil;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogFilePath;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.dialogutil.PromptDialog;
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

/**
 * Handles every click itself. The views below are bound in initView, and the link strings are
 * filled by setInfo during onCreate, before any click can read them.
 */
public class LogDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvDownMp3;  //下载mp3
    private TextView tvDownWav;  //下载wav
    private TextView tvDownMp4;  //下载mp4
    private TextView tvTotalTime;//合成时长
    private EditText etWenAn;
    private ImageView ivPlay;
    ImageView ivXunHuan;
    TextView xunhuanState;
    private TextView copyMp3;
    private TextView copyWav;
    private TextView copyMp4;
    private TextView diannaoTV;
    private TextView tvSeekTime;
    private TextView tvReEdit;
    private Activity activity;
    private SeekBar mSeekBar;
    private MediaPlayer mediaPlayer;
    /**
     * Track duration in whole seconds, recomputed from getDuration on each poll tick while
     * playing.
     */
    private int totalTime;
    /**
     * play() reads this only when it creates a new player, so a choice made before the first play
     * still takes effect; a live player is updated directly in onClick.
     */
    int openReplay;//循环播放，1开启，0关闭
    private LogBean logBean;
    /**
     * Created once, lazily, in decodeVideo and reused for later downloads; the download methods
     * close it from the worker thread with dismissAllowingStateLoss.
     */
    private PromptDialog mLoadDialog;//标识下载中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_details);
        activity = this;
        ImmersionBar.with(this).init();
        // May be null if the extra is absent; setInfo checks for null before reading it.
        logBean = (LogBean) getIntent().getSerializableExtra("voice_model");
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        RelativeLayout relBack = findViewById(R.id.back_lay);
        mSeekBar = findViewById(R.id.details_seekBar);
        etWenAn = findViewById(R.id.audio_wenan_tv);  //配音内容
        tvReEdit = findViewById(R.id.re_edit_tv);     //重新编辑
        tvSeekTime = findViewById(R.id.tv_details_seekbar_time);
        tvTotalTime = findViewById(R.id.tv_details_totaltime);
        diannaoTV = findViewById(R.id.to_diannao_tv);
        tvDownMp3 = findViewById(R.id.down_mp3_tv);
        tvDownWav = findViewById(R.id.down_wav_tv);
        copyMp3 = findViewById(R.id.copy_mp3_url);
        copyWav = findViewById(R.id.copy_wav_url);
        copyMp4 = findViewById(R.id.copy_mp4_url);
        tvDownMp4 = findViewById(R.id.down_mp4_tv);
        ivPlay = findViewById(R.id.play_pause_detailsiv);
        ivXunHuan = findViewById(R.id.xuanhuan_icon); // 循环播放图标
        xunhuanState = findViewById(R.id.xuanhuan_state_tv);
        LinearLayout openReLay = findViewById(R.id.open_xuanhuan_lay); //循环控制
        LinearLayout enlargeLay = findViewById(R.id.enlarge_lay);  //音量放大
        etWenAn.setMovementMethod(ScrollingMovementMethod.getInstance());
        relBack.setOnClickListener(this);
        tvDownMp3.setOnClickListener(this);
        tvDownWav.setOnClickListener(this);
        copyWav.setOnClickListener(this);
        copyMp3.setOnClickListener(this);
        tvReEdit.setOnClickListener(this);
        tvDownMp4.setOnClickListener(this);
        copyMp4.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        diannaoTV.setOnClickListener(this);
        // 设置值
        setInfo();
        enlargeLay.setOnClickListener(this);
        openReLay.setOnClickListener(this);
        // 解决edittext内边滚动并且外层同时滚动的冲突问题
        etWenAn.setOnTouchListener(new SolveEditTextScrollClash(etWenAn));
    }

    /**
     * Example: py_path "abc" gives pyLink "abc", mp3Path "abc.mp3", wavPath "abc.wav" and mp4Path
     * "abc.mp4". If py_path is empty, all four stay "", and every file action then shows the
     * expired-file toast.
     */
    private void setInfo() {
        if (logBean != null) {
            etWenAn.setText(logBean.getPy_text());
            if (!TextUtils.isEmpty(logBean.getPy_path())) {
                pyLink = logBean.getPy_path();
                mp3Path = logBean.getPy_path() + ".mp3";
                wavPath = logBean.getPy_path() + ".wav";
                mp4Path = logBean.getPy_path() + ".mp4";
                LogUtil.log("链接" + mp3Path);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void setOpen(int open) {
        if (open == 1) {
            openReplay = 1;
            ivXunHuan.setImageResource(R.mipmap.close_xunhuan);
            xunhuanState.setText("关闭循环播放");
        } else {
            openReplay = 0;
            ivXunHuan.setImageResource(R.mipmap.open_xunhuan);
            xunhuanState.setText("开启循环播放");
        }
    }

    @SuppressWarnings("ALL")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.re_edit_tv:  //重新编辑
                // Copies the voice, rate, pitch, volume, text and favourite flag from the log into
                // a OneVoiceBean, so MainActivity can reopen the editor with the same settings.
                OneVoiceBean speak = new OneVoiceBean();
                speak.setDesc_dubber(logBean.getDesc_dubber());
                speak.setWords_up(logBean.getWords_up());
                speak.setId_peiyin_yuan(logBean.getId_peiyin_yuan());
                speak.setImg_dubber(logBean.getImg_dubber());
                speak.setName_dubber(logBean.getName_dubber());
                speak.setSpeech_rate(logBean.getSpeech_rate());
                speak.setPitch_rate(logBean.getPitch_rate());
                speak.setUuid_qingxu(logBean.getQingxu_name());
                speak.setVolume(logBean.getVolume());
                speak.setContent(logBean.getPy_text());
                speak.setIs_shoucang(logBean.getIs_shoucang()); //是否收藏
                // AppManager is asked to finish activities other than this one before MainActivity
                // starts; this screen then finishes itself.
                AppManager.get().finishAllExcept(LogDetailsActivity.class);
                Intent intent = new Intent(activity, MainActivity.class);
                // The bean is attached only when the log has a dubber id; otherwise MainActivity
                // starts with no extra.
                if (!TextUtils.isEmpty(logBean.getId_peiyin_yuan())) {
                    intent.putExtra("voice_model", speak);
                }
                startActivity(intent);
                finish();
                break;
            case R.id.to_diannao_tv:   //下载文件到电脑端
                startActivity(new Intent(activity, WebPageActivity.class));
                break;
            case R.id.down_mp3_tv:  //下载mp3
                // Each file action first checks pyLink, which is empty when the log had no
                // py_path.
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    // Type 1 maps to ".mp3" in initPermission. The MP3 URL is the derived mp3Path,
                    // so no server lookup is made.
                    initStoragePermission(1, mp3Path);
                }
                break;
            case R.id.copy_mp3_url:  //复制mp3
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    copyTvword(mp3Path);
                }
                break;
            case R.id.down_wav_tv:   //下载wav
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    // WAV and MP4 URLs come from the server. The second argument is 1 to download
                    // and 2 to copy the link.
                    getFormatPath(".wav", 1);
                }
                break;
            case R.id.copy_wav_url:   //复制wav
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    getFormatPath(".wav", 2);
                }
                break;
            case R.id.down_mp4_tv:   //下载mp4
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    getFormatPath(".mp4", 1);
                }
                break;
            case R.id.copy_mp4_url: //复制mp4
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    getFormatPath(".mp4", 2);
                }
                break;
            case R.id.enlarge_lay:  // 音量放大
                // Pauses playback and resets the icon, then hands the same LogBean to
                // VolumeEnlargeActivity and finishes, which runs onDestroy and releases the
                // player.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        ivPlay.setImageResource(R.mipmap.ic_play_yin);
                    }
                }
                AppManager.get().finishAppoint(VolumeEnlargeActivity.class);
                Intent intent2 = new Intent(activity, VolumeEnlargeActivity.class);
                intent2.putExtra("voice_model", logBean);
                startActivity(intent2);
                finish();
                break;
            case R.id.open_xuanhuan_lay: // 循环播放控制
                // Flips the flag and applies it to a live player at once. If no player exists yet,
                // play() picks the value up when it creates one.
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
            case R.id.play_pause_detailsiv:
                // With a player, taps toggle pause and start, and starting posts the poll runnable
                // again. Without one, message 2 goes to mHandler, whose non-1 branch calls
                // play(mp3Path) on the main thread.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        ivPlay.setImageResource(R.mipmap.ic_play_yin);
                    } else {
                        mediaPlayer.start();
                        handler.postDelayed(runnable, 200);
                        ivPlay.setImageResource(R.mipmap.ic_pause_yin);
                    }
                } else {
                    if (!TextUtils.isEmpty(mp3Path)) {
                        mHandler.sendEmptyMessage(2);
                    } else {
                        ToastHelper.showCenterToast("文件已失效，请重新合成");
                    }
                }
                break;
        }
    }

    // 复制内容
    private void copyTvword(String word) {
        // A cached VIP value of 0 opens VipActivity instead of copying; any other value copies the
        // text and toasts.
        if (SharePManager.getCachedVip() == 0) {
            startActivity(new Intent(activity, VipActivity.class));
        } else {
            ToastHelper.showCenterToast("复制成功");
            StringUtil.copyStr(activity, word);
        }
    }

    protected String time(long millionSeconds) {
        // Formats a position in milliseconds by treating it as a timestamp in the default time
        // zone. Example: 75000 ms gives "01:15".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");//模板，将毫秒转换为mm:ss的格式
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millionSeconds);
        String time = simpleDateFormat.format(calendar.getTime());
        return time;
    }

    @SuppressLint("SetTextI18n")
    private void setTime(int totalTime) {  //设置播放的总时长
        // Takes whole seconds and writes "/m:ss". Examples: 125 gives minute 2 and second 5, shown
        // as "/2:05"; 42 gives "/00:42"; 7 gives "/00:07". The minutes are padded only when they
        // are zero.
        int minute = totalTime / 60;
        int second = totalTime % 60;
        if (minute == 0) {
            if (second < 10) {
                tvTotalTime.setText("/00:0" + second);
            } else {
                tvTotalTime.setText("/00:" + second);
            }
        } else {
            if (second < 10) {
                tvTotalTime.setText("/" + minute + ":0" + second);
            } else {
                tvTotalTime.setText("/" + minute + ":" + second);
            }
        }
    }

    // 播放控制
    private Handler handler = new Handler();
    /**
     * Reschedules itself every 200 ms for as long as a player exists, and updates the views only
     * while it is playing. The chain stops on the first tick after mediaPlayer becomes null, on
     * completion or in destroyMedia. Example: a duration of 95400 ms sets the seek bar maximum to
     * 95, and a position of 30500 ms sets the progress to 30.
     */
    private Runnable runnable = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    long play = mediaPlayer.getDuration();
                    totalTime = (int) (play);
                    totalTime = totalTime / 1000;
                    mSeekBar.setMax(totalTime);
                    setTime(totalTime);
                    int currentTime = mediaPlayer.getCurrentPosition();
                    mSeekBar.setProgress(currentTime / 1000);
                    tvSeekTime.setText(time(currentTime));
                    ivPlay.setImageResource(R.mipmap.ic_pause_yin);
                }
                handler.postDelayed(runnable, 200);
            }
        }
    };

    // 播放音频
    private void play(String path) {
        try {
            // Each call creates a fresh player. The looping choice is applied before preparing, so
            // it holds from the first playback.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            if (openReplay == 1) {
                if (mediaPlayer != null) {
                    mediaPlayer.setLooping(true);
                }
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.setLooping(false);
                }
            }
            // prepareAsync returns at once. Playback starts in onPrepared, which also posts the
            // poll runnable with no delay.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mediaPlayer.start();
                    handler.postDelayed(runnable, 0);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    // Returning false from onError makes MediaPlayer call the completion listener,
                    // so an error resets the UI and releases the player just as reaching the end
                    // does.
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On completion the bar and label are reset and the player is released and set to null, so
        // the next play tap creates a new one through mHandler. While looping is on, MediaPlayer
        // does not report completion.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                mSeekBar.setProgress(0);
                mediaPlayer.seekTo(0);
                tvSeekTime.setText("00:00");
                mediaPlayer.release();
                mediaPlayer = null;
                ivPlay.setImageResource(R.mipmap.ic_play_yin);
            }
        });
        // 监听seekBar事件
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress() * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }


    /**
     * A cached VIP value of 0 opens VipActivity instead of downloading; any other value goes on to
     * the permission prompt.
     */
    private void initStoragePermission(int type, String path) {
        if (SharePManager.getCachedVip() == 0) {
            startActivity(new Intent(activity, VipActivity.class));
        } else {
            initPermission(type, path);
        }
    }

    // 下载
    private void initPermission(int type, String path) {
        // Once permission is handled, toControl maps type 1, 2 or 3 to ".mp3", ".wav" or ".mp4";
        // any other type does nothing.
        PermissionAsk permissionAsk = new PermissionAsk(activity);
        permissionAsk.setOnPermissionClick(new PermissionAsk.OnPermissionClick() {
            @Override
            public void toControl() {
                if (type == 1) {
                    decodeVideo(".mp3", path);
                } else if (type == 2) {
                    decodeVideo(".wav", path);
                } else if (type == 3) {
                    decodeVideo(".mp4", path);
                }
            }
        });
        permissionAsk.showMethod();
    }

    /**
     * The guard tests mp4Path, which is non-empty whenever setInfo found a py_path. The file name
     * is the dubber name plus "_" plus DateUtils.currentTime(), or a fixed prefix when logBean is
     * null. Audio goes to the Music folder through downAudioFile, and video goes to DCIM/ddfiles
     * through downFile.
     */
    private void decodeVideo(String suffix, String path) {
        if (ExampleUtil.isEmpty(mp4Path)) {
            ToastHelper.showCenterToast("请输入正确的下载链接");
        } else {
            if (mLoadDialog == null) {
                mLoadDialog = PromptDialog.newInstance("");
            }
            mLoadDialog.show(getSupportFragmentManager(), "Dialog");
            new Thread() {
                @Override
                public void run() {
                    if (".mp3".equals(suffix)) {
                        if (logBean != null) {
                            downAudioFile(path, logBean.getName_dubber() + "_" + DateUtils.currentTime(), suffix);
                        } else {
                            downAudioFile(path, "mp3_" + DateUtils.currentTime(), suffix);
                        }
                    } else if (".wav".equals(suffix)) {
                        if (logBean != null) {
                            downAudioFile(path, logBean.getName_dubber() + "_" + DateUtils.currentTime(), suffix);
                        } else {
                            downAudioFile(path, "wav_" + DateUtils.currentTime(), suffix);
                        }
                    } else if (".mp4".equals(suffix)) {
                        LogUtil.log("文件路径" + mp4Path);
                        if (logBean != null) {
                            downFile(path, logBean.getName_dubber() + "_" + DateUtils.currentTime(), "ddfiles", suffix);
                        } else {
                            downFile(path, "video_" + DateUtils.currentTime(), "ddfiles", suffix);
                        }
                    }

                }
            }.start();
        }
    }


    /**
     * Created with the no-argument constructor on the main thread, so messages sent from the
     * download thread are handled on the UI thread. What 1, sent after an audio download, shows
     * the path dialog; any other value starts playback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                showPathDialog();
            } else {
                play(mp3Path);
            }
        }
    };

    private String mp3Path = "";
    private String mp4Path = "";
    private String wavPath = "";
    /**
     * Holds the bare py_path. It is the emptiness check for every file action and the py_path
     * parameter sent in getFormatPath.
     */
    private String pyLink = "";  //文件名，用来获取下载链接使用

    // 查看文件路径
    private void showPathDialog() {
        // The dialog's button opens WebActivity with type "4" and then dismisses the dialog.
        DialogFilePath dialogFilePath = new DialogFilePath(activity);
        dialogFilePath.showWarn();
        dialogFilePath.setOnClick(new DialogFilePath.OnClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("type", "4");
                startActivity(intent);
                dialogFilePath.dismiss();
            }
        });
    }

    //保存文件
    private String PATH_FINAL_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM;

    /**
     * Runs on the download thread. It streams the URL in 1 KB chunks to
     * DCIM/<folder>/<name><type>, creating parent folders first, then closes the loading dialog,
     * asks the media scanner to index the file and toasts. On an IOException it only logs and
     * closes the dialog.
     */
    public void downFile(String urlStr, String path, String floder, String type) {
        String path1 = PATH_FINAL_FILE + "/" + floder + "/" + path + type;
        InputStream inputStream = null;
        try {
            URL url = new URL(urlStr);
            inputStream = url.openConnection().getInputStream();
            File file = new File(path1);
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            mLoadDialog.dismissAllowingStateLoss();
            scanFile(activity, path1);
            ToastHelper.showCenterToast("已保存到相册");
            inputStream.close();
            fileOutputStream.close();
        } catch (IOException e) {
            LogUtil.log("异常" + e.getMessage());
            mLoadDialog.dismissAllowingStateLoss();
        }
    }

    //保存文件audio
    private String path_audio = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MUSIC;

    /**
     * Same streaming as downFile, but into the Music folder. Instead of toasting, it sends message
     * 1 so that mHandler shows the path dialog on the main thread.
     */
    public void downAudioFile(String urlStr, String path, String type) {
        String path2 = path_audio + "/" + path + type;
        InputStream inputStream = null;
        try {
            URL url = new URL(urlStr);
            inputStream = url.openConnection().getInputStream();
            File file = new File(path2);
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            mLoadDialog.dismissAllowingStateLoss();
            // Copied to a local and null-checked because onDestroy sets mHandler to null, possibly
            // while this thread is still running.
            Handler saveHandler = mHandler;
            if (saveHandler != null) {
                saveHandler.sendEmptyMessage(1);
            }
            scanFile(activity, path2);
            inputStream.close();
            fileOutputStream.close();
        } catch (IOException e) {
            LogUtil.log("异常" + e.getMessage());
            mLoadDialog.dismissAllowingStateLoss();
        }
    }

    //刷新系统相册
    private void scanFile(Activity context, String filePath) {
        // Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with the file's Uri asks the system media
        // scanner to index the new file, so it appears in gallery and music apps.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the VIP status only when a user id is cached. The result updates the cache
        // that copyTvword and initStoragePermission read.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            getIsVip();
        }
    }

    /**
     * Shows a loading dialog and posts the user id, pyLink, format, channel and version. A
     * non-empty reply is used as a base URL with the format appended. Example: reply "X" with
     * ".wav" and type 1 gives initStoragePermission(2, "X.wav"), while type 2 copies "X.wav". An
     * empty reply closes the dialog and toasts.
     */
    private void getFormatPath(String format, int type) {
        DialogLoading dialogLoading = new DialogLoading(activity);
        dialogLoading.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("py_path", pyLink);
        map.put("format", format);
        map.put("qudao", this.getString(R.string.youmeng_channel));
        map.put("versions", this.getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManager retrofitManager = RetrofitManager.getInstance();
        retrofitManager.setHEADER_URL("https://server.example/peiyin_doudi/");
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().isHaveMp4(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String paySuccess) {
                if (!TextUtils.isEmpty(paySuccess)) {
                    dialogLoading.dismiss();
                    if (type == 1) {
                        if (".wav".equals(format)) {
                            initStoragePermission(2, paySuccess + format);
                        } else if (".mp4".equals(format)) {
                            initStoragePermission(3, paySuccess + format);
                        }
                    } else {
                        if (".wav".equals(format)) {
                            copyTvword(paySuccess + format);
                        } else if (".mp4".equals(format)) {
                            copyTvword(paySuccess + format);
                        }
                    }
                } else {
                    dialogLoading.dismiss();
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // Closes the dialog for every status except "1001", for which it stays shown.
                if (!"1001".equals(errorBean.getStatus())) {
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

    // 获取用户是否是会员
    private void getIsVip() {
        // Stores the membership flag, end time and member type in SharePManager. Status replies
        // are ignored, so the cached values are left unchanged.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", this.getString(R.string.youmeng_channel));
        map.put("versions", this.getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        retrofitManager.setHEADER_URL("https://server.example/peiyin_doudi/");
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().isVip(map), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean data) {
                if (data != null) {
                    SharePManager.setCachedVip(data.getIs_member());
                    SharePManager.setCACHED_VIP_END(data.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(data.getMember_type());
                }
            }

            @Override
            public void onStatus(ErrorBean data) {

            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Stops the poll chain first, then clears pending messages and nulls mHandler so a running
        // download skips its message, and then releases the player.
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacks(runnable);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);//解除所有消息和任务
            mHandler = null;
        }
        destroyMedia();
        setContentView(R.layout.view_null);
    }

    /**
     * Stops and releases the player and sets it to null; it does nothing if no player exists.
     */
    private void destroyMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
