/*
 * Shows one saved multi-voice record, looked up by the "voice_id" intent extra, and lets the user
 * play, copy or download its audio and video. onCreate binds the views and requests the details;
 * the success callback stores the bean, fills the text box and the horizontal list, and derives
 * mp3, wav and mp4 URLs from py_path. The mp3 actions use the derived URL directly, while the wav
 * and mp4 actions first ask the server for a base path through getFormatPath. Every copy and
 * download is gated by the cached VIP flag, which onResume refreshes. Downloads stream the URL to
 * shared storage on a background thread. Playback creates a MediaPlayer lazily, and a runnable
 * polls it every 500 ms to move the seek bar until onDestroy tears everything down.
 */
package com.talrafen.doudi.actyduo;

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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.VipActivity;
import com.talrafen.doudi.activity.WebActivity;
import com.talrafen.doudi.activity.WebPageActivity;
import com.talrafen.doudi.adapter.LogDetailsHeadAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.DuoDetailsBean;
import com.talrafen.doudi.bean.DuoTxtBean;
import com.talrafen.doudi.bean.VipBean;
import com.talrafen.doudi.listener.SolveEditTextScrollClash;
import com.talrafen.doudi.utils.baidusync.BDFileUtil;
import com.talrafen.doudi.utils.baseutil.AppManager;
import com.talrafen.doudi.utils.baseutil.ExampleUtil;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.StringUtil;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogFilePath;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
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
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One click listener serves every button; onClick dispatches on the view id.
 */
public class DuoLogDetailsActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView mRecyclerView;
    private Activity activity;
    private EditText etWenAn;
    private ImageView ivPlay;
    private SeekBar mSeekBar;
    private TextView tvReEdit, tvSeekTime, tvTotalTime, diannaoTV, tvDownMp3, tvDownWav, copyMp3, copyWav, tvDownMp4, copyMp4;
    private String allTxt;
    /**
     * Playback length in seconds, used as the seek bar maximum so that progress values are whole
     * seconds.
     */
    private int totalTime;
    /**
     * Segments of the record; setData joins their texts in list order and hands the same list to
     * the header adapter.
     */
    List<DuoTxtBean> peiyinInfo;
    /**
     * A null player means no playback session exists: the play button then creates one through
     * play(), otherwise it only pauses or resumes; completion and onDestroy release it and reset
     * it to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created on the main thread, so message 1 sent from the download thread in downAudioFile is
     * handled on the UI thread, where the path dialog can be shown; onDestroy nulls it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                //保存成功
                showPathDialog();
            }
        }
    };
    /**
     * Record id from the launching intent, sent to the details request as id_log_many.
     */
    private String uuid = "";
    private PromptDialog mLoadDialog;
    /***详情*/
    private DuoDetailsBean detailsBean;
    /**
     * The three derived URLs stay empty until setData sees a non-empty py_path.
     */
    private String mp3Path = "";
    private String mp4Path = "";
    private String wavPath = "";
    /**
     * Raw base path from the details; while it stays empty, every copy and download click only
     * shows a toast. getFormatPath also sends it to the server.
     */
    private String pyLink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duo_logdetails);
        activity = this;
        ImmersionBar.with(this).init();
        uuid = getIntent().getStringExtra("voice_id");
        initView();
        // Runs after initView because the success callback writes into the views bound there.
        getDuoLogDetails();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.duoren_details_view);
        RelativeLayout backLay = (RelativeLayout) findViewById(R.id.back_lay);
        mSeekBar = (SeekBar) findViewById(R.id.details_seekBar);
        etWenAn = (EditText) findViewById(R.id.audio_wenan_tv);
        tvReEdit = (TextView) findViewById(R.id.re_edit_tv);
        tvSeekTime = (TextView) findViewById(R.id.tv_details_seekbar_time);
        tvTotalTime = (TextView) findViewById(R.id.tv_details_totaltime);
        diannaoTV = (TextView) findViewById(R.id.to_diannao_tv);
        tvDownMp3 = (TextView) findViewById(R.id.down_mp3_tv);
        tvDownWav = (TextView) findViewById(R.id.down_wav_tv);
        copyMp3 = (TextView) findViewById(R.id.copy_mp3_url);
        copyWav = (TextView) findViewById(R.id.copy_wav_url);
        copyMp4 = (TextView) findViewById(R.id.copy_mp4_url);
        tvDownMp4 = (TextView) findViewById(R.id.down_mp4_tv);
        ivPlay = (ImageView) findViewById(R.id.play_pause_detailsiv);
        TextView allTxtTv = (TextView) findViewById(R.id.scan_all_tv);
        // Horizontal, non-reversed list, so the segment headers scroll sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                activity, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Lets long text scroll inside the EditText; setData later adds SolveEditTextScrollClash
        // as its touch listener.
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
        diannaoTV.setOnClickListener(this);
        allTxtTv.setOnClickListener(this);
    }

    /***获取历史日志详情*/
    private void getDuoLogDetails() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("id_log_many", uuid);
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager manger = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        // The base URL is set on the shared RetrofitManagers instance just before the request
        // service is built from it.
        retrofitManagers.setHEADER_URL("https://api.example/voice/");
        manger.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getDuoLogDetails(map), new RxObserverListener<DuoDetailsBean>() {
            @Override
            public void onSuccess(DuoDetailsBean bean) {
                // A null bean leaves every path empty, so the copy, download and play buttons fall
                // back to their toasts. onError only delegates and onStatus ignores the status.
                if (bean != null) {
                    detailsBean = bean;
                    setData(bean);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
            }
        }));
    }

    private void setData(DuoDetailsBean bean) {
        peiyinInfo = bean.getPeiyin_info();
        StringBuilder sb = new StringBuilder();
        // Texts are appended with no separator, e.g. segments "Hello " and "world" give "Hello
        // world".
        for (int i = 0; i < peiyinInfo.size(); i++) {
            sb.append(peiyinInfo.get(i).getPy_text());
        }
        allTxt = sb.toString();
        etWenAn.setText(allTxt);
        // With py_path "x/abc" the fields become "x/abc.mp3", "x/abc.wav" and "x/abc.mp4"; pyLink
        // keeps "x/abc".
        if (!TextUtils.isEmpty(bean.getPy_path())) {
            pyLink = bean.getPy_path();
            mp3Path = bean.getPy_path() + ".mp3";
            wavPath = bean.getPy_path() + ".wav";
            mp4Path = bean.getPy_path() + ".mp4";
        }
        etWenAn.setOnTouchListener(new SolveEditTextScrollClash(etWenAn));
        LogDetailsHeadAdapter adapter = new LogDetailsHeadAdapter(activity, peiyinInfo);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                this.finish();
                break;
            // mp3 copy uses the locally derived URL. The wav and mp4 cases call getFormatPath with
            // type 2 to copy or type 1 to download.
            case R.id.copy_mp3_url:
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    copyTvword(mp3Path);
                }
                break;
            case R.id.copy_mp4_url:
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    getFormatPath(".mp4", 2);
                }
                break;
            case R.id.copy_wav_url:
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    getFormatPath(".wav", 2);
                }
                break;
            // mp3 download goes straight to the VIP and permission gate with type 1, which maps to
            // ".mp3" in initPermission.
            case R.id.down_mp3_tv:
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    initStoragePermission(1, mp3Path);
                }
                break;
            case R.id.down_mp4_tv:
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    getFormatPath(".mp4", 1);
                }
                break;
            case R.id.down_wav_tv:
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    getFormatPath(".wav", 1);
                }
                break;
            // An existing player only toggles between pause and resume; the returns skip the
            // break. Otherwise a new session starts from mp3Path, which setData fills together
            // with pyLink.
            case R.id.play_pause_detailsiv:
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        ivPlay.setImageResource(R.mipmap.ic_play_yin);
                        return;
                    }
                    mediaPlayer.start();
                    ivPlay.setImageResource(R.mipmap.ic_pause_yin);
                    return;
                }
                if (TextUtils.isEmpty(mp3Path)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    play(mp3Path);
                }
                break;
            // Does nothing until the details have loaded. finishAppoint runs before the new screen
            // starts, and the segment list is cast to Serializable so it can travel as the
            // "voice_data" extra.
            case R.id.re_edit_tv:
                if (detailsBean == null) {
                    break;
                }
                AppManager.get().finishAppoint(DuoLogDetailsActivity.class);
                Intent intent1 = new Intent(activity, DuoRenReEditActivity.class);
                intent1.putExtra("voice_data", (Serializable) detailsBean.getPeiyin_info());
                startActivity(intent1);
                this.finish();
                break;
            // Sends the same segment list as "all_txt" and keeps this screen on the back stack.
            case R.id.scan_all_tv:
                if (detailsBean == null) {
                    break;
                }
                Intent intent = new Intent(activity, QuanJuReActivity.class);
                intent.putExtra("all_txt", (Serializable) detailsBean.getPeiyin_info());
                startActivity(intent);
                break;
            case R.id.to_diannao_tv:
                startActivity(new Intent(activity, WebPageActivity.class));
                break;
        }

    }

    /**
     * A cached VIP value of 0 opens VipActivity instead of copying; any other value copies the
     * text to the clipboard and shows a toast.
     */
    private void copyTvword(String word) {
        if (SharePManager.getCachedVip() == 0) {
            startActivity(new Intent(activity, VipActivity.class));
        } else {
            ToastHelper.showCenterToast("复制成功");
            StringUtil.copyStr(activity, word);
        }

    }

    /**
     * 简单格式化时间
     */
    protected String time(long millisecond) {
        // Formats the value with Calendar in the default time zone and prints only minutes and
        // seconds. In a zone whose offset is whole hours, 75000 ms prints "01:15", and anything of
        // an hour or more wraps past 59:59.
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millisecond);
        return sdf.format(c.getTime());
    }

    /***设置时间*/
    private void setTime(int time) {
        // Seconds are split into minutes and seconds with a leading slash. 45 gives "/00:45", 125
        // gives "/2:05" and 600 gives "/10:00"; non-zero minutes are not zero-padded.
        int minute = time / 60;
        int second = time % 60;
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

    /**
     * Poll loop for the progress UI. It reschedules itself every 500 ms while a player exists,
     * even when paused, and updates the UI only while playing. It stops once completion nulls the
     * player or onDestroy removes it.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    // Milliseconds are divided by 1000 to match the seconds-based maximum set in
                    // play().
                    mSeekBar.setProgress(currentPosition / 1000);
                    tvSeekTime.setText(time(currentPosition));
                    ivPlay.setImageResource(R.mipmap.ic_pause_yin);
                }
                handler.postDelayed(runnable, 500);


            }
        }
    };

    private void play(String mv) {
        // The file time is divided by 1000 to the same seconds scale the runnable uses for
        // progress, then becomes the seek bar maximum and the total label.
        totalTime = (int) BDFileUtil.getFileTime(mv) / 1000;
        mSeekBar.setMax(totalTime);
        setTime(totalTime);
        try {
            LogUtil.log("文件" + mv);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(mv);
            // Preparation is asynchronous. Playback starts in onPrepared, which immediately posts
            // the runnable with no delay.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    handler.postDelayed(runnable, 0);
                }
            });
            // Returning false makes MediaPlayer call the completion listener after an error, so a
            // failed stream also resets the UI and releases the player.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
        } catch (IOException e) {
            // A data source that cannot be set releases the half-built player and nulls it, so the
            // next tap tries again from scratch.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        //播放完成后初始化
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mSeekBar.setProgress(0);
                mediaPlayer.seekTo(0);
                tvSeekTime.setText("00:00");
                mediaPlayer.release();
                mediaPlayer = null;
                ivPlay.setImageResource(R.mipmap.ic_play_yin);
            }
        });
        //播放进度条拖动
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress() * 1000);
                }
            }
        });
    }

    /**
     * VIP value 0 redirects to VipActivity; otherwise the download proceeds through the permission
     * step.
     */
    private void initStoragePermission(int type, String file) {
        if (SharePManager.getCachedVip() == 0) {
            startActivity(new Intent(activity, VipActivity.class));
        } else {
            initPermission(type, file);
        }
    }

    /**
     * The type selects the saved format (1 for mp3, 2 for wav, 3 for mp4), and the URL passes
     * through unchanged to decodeVideo from the toControl callback.
     */
    private void initPermission(int type, String file) {
        PermissionAsk permissionAsk = new PermissionAsk(activity);
        permissionAsk.setOnPermissionClick(new PermissionAsk.OnPermissionClick() {
            @Override
            public void toControl() {
                if (type == 1) {
                    decodeVideo(".mp3", file);
                } else if (type == 2) {
                    decodeVideo(".wav", file);
                } else if (type == 3) {
                    decodeVideo(".mp4", file);
                }
            }
        });
        permissionAsk.showMethod();
    }

    /***下载*/
    private void decodeVideo(final String format, String mp3Path) {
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
                    if (".mp3".equals(format)) {
                        if (detailsBean != null) {
                            downAudioFile(mp3Path, detailsBean.getId_user() + "_" + DateUtils.currentTime(), format);
                        } else {
                            downAudioFile(mp3Path, "mp3_" + DateUtils.currentTime(), format);
                        }
                    } else if (".wav".equals(format)) {
                        if (detailsBean != null) {
                            downAudioFile(mp3Path, detailsBean.getId_user() + "_" + DateUtils.currentTime(), format);
                        } else {
                            downAudioFile(mp3Path, "wav_" + DateUtils.currentTime(), format);
                        }
                    } else if (".mp4".equals(format)) {
                        LogUtil.log("文件路径" + mp4Path);
                        if (detailsBean != null) {
                            downFile(mp3Path, detailsBean.getId_user() + "_" + DateUtils.currentTime(), "斗帝文件", format);
                        } else {
                            downFile(mp3Path, "video_" + DateUtils.currentTime(), "斗帝文件", format);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 显示提示
     */
    private void showPathDialog() {
        // On confirm, the dialog opens WebActivity with type "4" and dismisses itself.
        final DialogFilePath filePath = new DialogFilePath(activity);
        filePath.showWarn();
        filePath.setOnClick(new DialogFilePath.OnClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("type", "4");
                startActivity(intent);
                filePath.dismiss();
            }
        });
    }

    /***在线文件下载*/
    private String PATH_FINAL_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
            Environment.DIRECTORY_DCIM;
    /**
     * Audio downloads go under the shared Music directory; video downloads go under the DCIM
     * folder above.
     */
    private String path_audio = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
            Environment.DIRECTORY_MUSIC;

    /**
     * Builds the target as DCIM/folder/name+format, e.g. folder "f", name "7_t" and ".mp4" give
     * DCIM/f/7_t.mp4. It creates missing parent directories, then copies in 1 KB chunks until read
     * returns -1. On success it dismisses the loader, asks the media scanner to index the file and
     * shows a toast. An IOException is logged and only dismisses the loader, and both streams are
     * closed in finally.
     */
    public void downFile(String srcPath, String name, String folder, String format) {
        String newPath = PATH_FINAL_FILE + "/" + folder + "/" + name + format;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(srcPath);
            URLConnection connection =
                    url.openConnection();
            in = connection.getInputStream();
            File DirectoryPath = new File(newPath);
            if (DirectoryPath.getParentFile() != null) {
                if (!DirectoryPath.getParentFile().exists()) {
                    DirectoryPath.getParentFile().mkdirs();
                }
            }
            out = new FileOutputStream(DirectoryPath);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            mLoadDialog.dismissAllowingStateLoss();
            scanFile(activity, newPath);
            ToastHelper.showCenterToast("已保存到相册");
        } catch (IOException e) {
            LogUtil.log("异常" + e.getMessage());
            mLoadDialog.dismissAllowingStateLoss();
        } finally {
            FileUtils.closeQuietly(in, out);
        }
    }

    /**
     * Works like downFile but writes directly under the Music directory. Instead of a toast, it
     * sends message 1 so the path dialog opens on the main thread. The handler is read into a
     * local first because onDestroy may set mHandler to null.
     */
    public void downAudioFile(String srcPath, String name, String format) {
        String newPath = path_audio + "/" + name + format;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(srcPath);
            URLConnection connection =
                    url.openConnection();
            in = connection.getInputStream();
            File DirectoryPath = new File(newPath);
            if (DirectoryPath.getParentFile() != null) {
                if (!DirectoryPath.getParentFile().exists()) {
                    DirectoryPath.getParentFile().mkdirs();
                }
            }
            out = new FileOutputStream(DirectoryPath);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            mLoadDialog.dismissAllowingStateLoss();
            Handler saveHandler = mHandler;
            if (saveHandler != null) {
                saveHandler.sendEmptyMessage(1);
            }
            scanFile(activity, newPath);
        } catch (IOException e) {
            LogUtil.log("异常" + e.getMessage());
            mLoadDialog.dismissAllowingStateLoss();
        } finally {
            FileUtils.closeQuietly(in, out);
        }
    }

    /***创建文件夹*/
    private void createAudios() {
        // The directory is taken as the parent of a path ending in /Audios/peiyin.mp3, so only the
        // Audios folder is created and no file is written.
        String strFileDirPath = Environment.getExternalStorageDirectory() + "/Audios/peiyin" + ".mp3";
        File parentFile = new File(strFileDirPath).getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            File dir = new File(strFileDirPath).getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    /**
     * The same approach creates only the Movies folder, as the parent of /Movies/peiyin.mp4.
     */
    private void createMovies() {
        String strFileDirPath = Environment.getExternalStorageDirectory() + "/Movies/peiyin" + ".mp4";
        File parentFile = new File(strFileDirPath).getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            File dir = new File(strFileDirPath).getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    /**
     * 扫描刷新相册
     */
    private void scanFile(Activity context, String filePath) {
        // Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI so the media scanner indexes
        // the new file.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the VIP flag only when a user id is cached, so returning from VipActivity
        // updates what copyTvword and initStoragePermission read.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            getIsVip();
        }
    }

    /***获取不同格式的文件地址*/
    private void getFormatPath(final String format, final int type) {
        // The server answers with a base path, and the format is appended to it. For example,
        // "a/b" with ".wav" and type 1 becomes initStoragePermission(2, "a/b.wav"), while type 2
        // copies "a/b.wav". An empty answer dismisses the loader and shows a toast.
        final DialogLoading loading = new DialogLoading(activity);
        loading.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("py_path", pyLink);
        map.put("format", format);
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        RxManager manger = new RxManager();
        RetrofitManager retrofitManager = RetrofitManager.getInstance();
        retrofitManager.setHEADER_URL("https://api.example/voice/");
        manger.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().isHaveMp4(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String message) {
                if (!TextUtils.isEmpty(message)) {
                    loading.dismiss();
                    if (type == 1) {
                        if (".wav".equals(format)) {
                            initStoragePermission(2, message + format);
                        } else if (".mp4".equals(format)) {
                            initStoragePermission(3, message + format);
                        }
                    } else {
                        if (".wav".equals(format)) {
                            copyTvword(message + format);
                        } else if (".mp4".equals(format)) {
                            copyTvword(message + format);
                        }
                    }
                } else {
                    loading.dismiss();
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // Any status other than "1001" dismisses the loading dialog; with "1001" it stays
                // up.
                if (!"1001".equals(errorBean.getStatus())) {
                    loading.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loading.dismiss();
            }
        }));
    }

    /***获取是否是VIP*/
    private void getIsVip() {
        // On success it caches the membership flag, end time and member type; a null bean or a
        // status leaves the cache unchanged.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        RxManager manger = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/voice/");
        manger.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().isVip(map), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean bean) {
                if (bean != null) {
                    SharePManager.setCachedVip(bean.getIs_member());
                    SharePManager.setCACHED_VIP_END(bean.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(bean.getMember_type());
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Order matters here: stop the poll loop, drop pending messages and null mHandler so a
        // finishing download thread skips its message, then release the player and finally swap in
        // an empty layout.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        destroyMedia();
        setContentView(R.layout.view_null);
    }

    private void destroyMedia() {
        if (mediaPlayer != null) {
            // The player is stopped before it is released, and the field is nulled so no callback
            // touches the released instance.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
