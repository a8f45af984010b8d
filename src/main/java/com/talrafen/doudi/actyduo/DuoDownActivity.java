/*
 * Shows a finished multi-speaker dubbing result: it loads the stored text segments, displays them,
 * plays the mp3, and lets VIP users download or copy the mp3, wav or mp4. onCreate filters the
 * segments and then calls initView and setData, which derive every file path from the "voice_head"
 * extra; onClick routes each button from there. For a wav or mp4, getFormatPath first asks the
 * server for the file, and every download then passes through initStoragePermission,
 * initPermission and decodeVideo's worker thread into downFile or downAudioFile. mediaPlayer is
 * shared by play, the progress runnable, onClick and destroyMedia, while onResume refreshes the
 * cached VIP flag that gates downloads and copies.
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

import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.VipActivity;
import com.talrafen.doudi.activity.WebActivity;
import com.talrafen.doudi.activity.WebPageActivity;
import com.talrafen.doudi.adapter.LogDetailsHeadAdapter;
import com.talrafen.doudi.base.BaseActivity;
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
import com.talrafen.doudi.utils.baseutil.UserInfoSp;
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
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the player, the derived file URLs and the dialogs that the click, network and download
 * callbacks all read and write.
 */
public class DuoDownActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvReEdit, tvSeekTime, tvTotalTime, diannaoTV;//重新编辑
    private TextView tvDownMp3, tvDownWav, copyMp3, copyWav, copyMp4, tvDownMp4;//下载
    private Activity activity;
    private EditText etWenAn;
    private SeekBar mSeekBar;
    private PromptDialog mLoadDialog;
    private ImageView ivPlay;//播放
    private String allTxt;
    private String peiyinHead;
    /**
     * Only the segments with non-empty text, filled in onCreate; setData, decodeVideo and the
     * re-edit and preview screens all read this list.
     */
    List<DuoTxtBean> peiyinInfo;
    /**
     * Main-thread handler that lets downAudioFile, which runs on a worker thread, open the
     * save-location dialog; only what == 1 does anything. onDestroy sets it to null so that late
     * downloads stop posting.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                showPathDialog();
            }
        }
    };
    RecyclerView mRecyclerView;
    private MediaPlayer mediaPlayer;// MediaPlayer对象
    /**
     * Duration in seconds, used both as the seek bar maximum and for the total-time label.
     */
    private int totalTime;//媒体文件总时长
    /**
     * The mp3, mp4 and wav fields stay empty until setData finds a non-empty "voice_head" extra;
     * the click handlers test for emptiness to detect a missing result.
     */
    private String mp3Path = "";
    private String mp4Path = "";
    private String wavPath = "";
    /**
     * Base URL of the synthesized file without an extension; it is also the py_path sent to the
     * server in getFormatPath.
     */
    private String pyLink = ""; //配音文件链接
    private Handler handler = new Handler();
    //线程
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    //获取当前正在播放的位置
                    int mCurrentPosition = mediaPlayer.getCurrentPosition();
                    // Dividing by 1000 keeps the progress in seconds, the same unit as the max set
                    // in play.
                    mSeekBar.setProgress(mCurrentPosition / 1000);
                    tvSeekTime.setText(time(mCurrentPosition));
                    ivPlay.setImageResource(R.mipmap.ic_zhubo_pause);
                }
                handler.postDelayed(runnable, 500);
            }
        }
    };

    /**
     * The screen is only built when the stored list is non-empty. Otherwise initView and setData
     * never run, so no views are bound and no click listeners are registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duo_down);
        activity = this;
        ImmersionBar.with(this).init();
        // Gson needs a TypeToken to keep the generic List<DuoTxtBean> type when UserInfoSp
        // restores the stored object.
        Type entityType = new TypeToken<List<DuoTxtBean>>() {
        }.getType();
        List<DuoTxtBean> allPeiyinTxt = (List<DuoTxtBean>) UserInfoSp.getObject(activity, entityType);
        peiyinInfo = new ArrayList<>();
        if (allPeiyinTxt != null && !allPeiyinTxt.isEmpty()) {
            // Copies each segment field by field into a new bean and drops any segment whose text
            // is empty, so peiyinInfo holds only segments that will be voiced.
            for (int i = 0; i < allPeiyinTxt.size(); i++) {
                if (!TextUtils.isEmpty(allPeiyinTxt.get(i).getPy_text())) {
                    DuoTxtBean bean = new DuoTxtBean();
                    bean.setId_peiyin_yuan(allPeiyinTxt.get(i).getId_peiyin_yuan());
                    bean.setPitch_rate(allPeiyinTxt.get(i).getPitch_rate());
                    bean.setQingxu_name(allPeiyinTxt.get(i).getQingxu_name());
                    bean.setQingxu_desc(allPeiyinTxt.get(i).getQingxu_desc());
                    bean.setSpeech_rate(allPeiyinTxt.get(i).getSpeech_rate());
                    bean.setVolume(allPeiyinTxt.get(i).getVolume());
                    bean.setPy_text(allPeiyinTxt.get(i).getPy_text());
                    bean.setQingxu_count(allPeiyinTxt.get(i).getQingxu_count());
                    bean.setImg_dubber(allPeiyinTxt.get(i).getImg_dubber());
                    bean.setName_dubber(allPeiyinTxt.get(i).getName_dubber());
                    peiyinInfo.add(bean);
                }
            }
            peiyinHead = getIntent().getStringExtra("voice_head");
            initView();
            setData();
        }
    }

    /**
     * Binds the views and sends every clickable view to this activity's onClick; the horizontal
     * layout manager lays the speaker list out in a row.
     */
    private void initView() {
        mRecyclerView = findViewById(R.id.duoren_details_view);
        RelativeLayout backLay = findViewById(R.id.back_lay);
        mSeekBar = findViewById(R.id.details_seekBar);
        etWenAn = findViewById(R.id.audio_wenan_tv);
        tvReEdit = findViewById(R.id.re_edit_tv);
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
        TextView scanAllTv = findViewById(R.id.scan_all_tv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // The scrolling movement method together with SolveEditTextScrollClash, set in setData,
        // lets the long text scroll inside its box without fighting the parent's scrolling.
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
        scanAllTv.setOnClickListener(this);
    }

    /**
     * Joins the segment texts with no separator, so two segments "ab" and "cd" show as "abcd".
     */
    private void setData() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < peiyinInfo.size(); i++) {
            sb.append(peiyinInfo.get(i).getPy_text());
        }
        allTxt = sb.toString();
        etWenAn.setText(allTxt);
        // Builds the three download URLs by appending an extension to the same head, so "h" gives
        // "h.mp3", "h.wav" and "h.mp4".
        if (!TextUtils.isEmpty(peiyinHead)) {
            pyLink = peiyinHead;
            mp3Path = peiyinHead + ".mp3";
            wavPath = peiyinHead + ".wav";
            mp4Path = peiyinHead + ".mp4";
        }
        etWenAn.setOnTouchListener(new SolveEditTextScrollClash(etWenAn));
        LogDetailsHeadAdapter mAdapter = new LogDetailsHeadAdapter(activity, peiyinInfo);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // The mp3 download uses the locally built mp3Path directly. The wav and mp4 buttons first
        // ask the server through getFormatPath, where type 1 means download and type 2 means copy
        // the link.
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.play_pause_detailsiv:
                // A null player means nothing has been prepared yet or the last playback finished
                // and was released, so the next tap creates a fresh player through play.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {//暂停播放
                        mediaPlayer.pause();
                        ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
                    } else {//播放mp3
                        mediaPlayer.start();
                        ivPlay.setImageResource(R.mipmap.ic_zhubo_pause);
                    }
                } else {
                    if (TextUtils.isEmpty(mp3Path)) {
                        ToastHelper.showCenterToast("文件已失效，请重新合成");
                    } else {
                        play(mp3Path);
                    }
                }
                break;
            case R.id.copy_mp3_url://copy
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    copyTvword(mp3Path);
                }
                break;
            case R.id.copy_wav_url://copy
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    getFormatPath(".wav", 2);
                }
                break;
            case R.id.copy_mp4_url://copy
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    getFormatPath(".mp4", 2);
                }
                break;
            case R.id.to_diannao_tv:
                startActivity(new Intent(activity, WebPageActivity.class));
                break;
            case R.id.down_mp3_tv:
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    initStoragePermission(1, mp3Path);
                }
                break;
            case R.id.down_wav_tv:
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    getFormatPath(".wav", 1);
                }
                break;
            case R.id.down_mp4_tv:
                if (TextUtils.isEmpty(pyLink)) {
                    ToastHelper.showCenterToast("文件已失效，请重新合成");
                } else {
                    getFormatPath(".mp4", 1);
                }
                break;
            // Closes the DuorenActivity instance held by AppManager before opening the re-edit
            // screen with the current segments, then closes this screen too.
            case R.id.re_edit_tv://重新编辑
                AppManager.get().finishAppoint(DuorenActivity.class);
                Intent intent = new Intent(activity, DuoRenReEditActivity.class);
                // The Serializable cast relies on the runtime list being an ArrayList, which
                // onCreate guarantees.
                intent.putExtra("voice_data", (Serializable) peiyinInfo);
                startActivity(intent);
                finish();
                break;
            case R.id.scan_all_tv:
                Intent intent1 = new Intent(activity, QuanJuReActivity.class);
                intent1.putExtra("all_txt", (Serializable) peiyinInfo);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * VIP gate for copying: when the cached flag is 0 it opens the VIP screen, otherwise it puts
     * the given URL on the clipboard.
     */
    private void copyTvword(String path) {
        if (SharePManager.getCachedVip() == 0) {
            Intent intent = new Intent(activity, VipActivity.class);
            startActivity(intent);
        } else {
            ToastHelper.showCenterToast("复制成功");
            StringUtil.copyStr(activity, path);
        }
    }

    /**
     * Formats a millisecond position by loading it into a Calendar in the default time zone and
     * printing only its minute and second fields.
     */
    protected String time(long time) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return format.format(calendar.getTime());
    }

    /**
     * Writes the total-duration label from a count of seconds. Minutes are zero-padded only when
     * they are zero, so 42 gives "/00:42", 65 gives "/1:05" and 125 gives "/2:05".
     */
    private void setTime(int totalT) {
        int i = totalT / 60;
        int j = totalT % 60;
        if (i == 0) {
            if (j < 10) {
                tvTotalTime.setText("/00:0" + j);
            } else {
                tvTotalTime.setText("/00:" + j);
            }
        } else {
            if (j < 10) {
                tvTotalTime.setText("/" + i + ":0" + j);
            } else {
                tvTotalTime.setText("/" + i + ":" + j);
            }
        }
    }

    /**
     * Sets up the seek bar from the file length before playback starts, then prepares the stream
     * asynchronously and starts playing in onPrepared.
     */
    private void play(String path) {
        LogUtil.log("音频" + path);
        long fileTime = BDFileUtil.getFileTime(path);
        // The cast binds before the division, so the long is truncated to int first; the result,
        // treated as milliseconds, becomes whole seconds, e.g. 65400 gives 65.
        totalTime = (int) fileTime / 1000;
        mSeekBar.setMax(totalTime);
        setTime(totalTime);
        // Starts the progress loop at once; it only updates the UI after isPlaying turns true once
        // preparation finishes.
        handler.postDelayed(runnable, 0);
        try {
            mediaPlayer = new MediaPlayer();
            // 设置声音数据来源路径
            mediaPlayer.setDataSource(path);
            // 异步准备音频
            mediaPlayer.prepareAsync();
            // 监听准备事件
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // start开始
                    mediaPlayer.start();
                    // runnable线程开启
                    handler.postDelayed(runnable, 0);
                }
            });
            // Returning false means an error is not treated as handled, so MediaPlayer then calls
            // the completion listener, which resets the UI and releases the player.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    //返回true 代表已经处理好异常，不会再走OnCompletion();
                    //返回false不处理
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 监听播放完成事件
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                mSeekBar.setProgress(0);
                mediaPlayer.seekTo(0);
                tvSeekTime.setText("00:00");
                mediaPlayer.release();
                mediaPlayer = null;
                ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
            }
        });
        //seekBar的拖动监听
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
                    mediaPlayer.seekTo(seekBar.getProgress() * 1000);
                }
            }
        });
    }

    /**
     * VIP gate for downloads; type 1, 2 or 3 selects mp3, wav or mp4 in initPermission.
     */
    private void initStoragePermission(int type, String path) {
        if (SharePManager.getCachedVip() == 0) {
            Intent intent = new Intent(activity, VipActivity.class);
            startActivity(intent);
        } else {
            initPermission(type, path);
        }
    }

    /**
     * The download starts only from PermissionAsk's toControl callback; any type other than 1, 2
     * or 3 does nothing.
     */
    private void initPermission(int type, String filePath) {
        PermissionAsk permissionAsk = new PermissionAsk(activity);
        permissionAsk.setOnPermissionClick(new PermissionAsk.OnPermissionClick() {
            @Override
            public void toControl() {
                if (type == 1) {
                    decodeVideo(".mp3", filePath);
                } else if (type == 2) {
                    decodeVideo(".wav", filePath);
                } else if (type == 3) {
                    decodeVideo(".mp4", filePath);
                }
            }
        });
        permissionAsk.showMethod();
    }

    /**
     * Video is saved under the DCIM folder of external storage and audio under the Music folder;
     * both paths are computed once, when the activity instance is created.
     */
    private String PATH_FINAL_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM;
    private String path_audio = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MUSIC;

    /**
     * Shows the shared loading dialog and downloads on a new thread, because downFile and
     * downAudioFile do blocking network and file I/O. The file name is the first speaker's name
     * plus DateUtils.currentTime(), or a format prefix when the list is empty.
     */
    private void decodeVideo(String format, String filePath) {
        if (ExampleUtil.isEmpty(mp4Path)) {
            ToastHelper.showCenterToast("请输入正确的下载链接");
        } else {
            // The PromptDialog is created once and reused, and both download methods dismiss this
            // same instance when they finish or fail.
            if (null == mLoadDialog) {
                mLoadDialog = PromptDialog.newInstance("");
            }
            mLoadDialog.show(getSupportFragmentManager(), "Dialog");
            new Thread() {
                @Override
                public void run() {
                    if (".mp3".equals(format)) {
                        if (peiyinInfo != null && !peiyinInfo.isEmpty()) {
                            String name = peiyinInfo.get(0).getName_dubber() + "_" + DateUtils.currentTime();
                            downAudioFile(filePath, name, format);
                        } else {
                            String names = "mp3_" + DateUtils.currentTime();
                            downAudioFile(filePath, names, format);
                        }
                    } else if (".wav".equals(format)) {
                        if (peiyinInfo != null && !peiyinInfo.isEmpty()) {
                            String name = peiyinInfo.get(0).getName_dubber() + "_" + DateUtils.currentTime();
                            downAudioFile(filePath, name, format);
                        } else {
                            String names = "wav_" + DateUtils.currentTime();
                            downAudioFile(filePath, names, format);
                        }
                    } else if (".mp4".equals(format)) {
                        LogUtil.log("文件路径" + mp4Path);
                        if (peiyinInfo != null && !peiyinInfo.isEmpty()) {
                            String name = peiyinInfo.get(0).getName_dubber() + "_" + DateUtils.currentTime();
                            downFile(filePath, name, "ddfiles", format);
                        } else {
                            String names = "video_" + DateUtils.currentTime();
                            downFile(filePath, names, "ddfiles", format);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Opens WebActivity with type "4" when the user taps the dialog's button; downAudioFile
     * triggers this dialog through mHandler after an audio save.
     */
    private void showPathDialog() {
        DialogFilePath dialog = new DialogFilePath(activity);
        dialog.showWarn();
        dialog.setOnClick(new DialogFilePath.OnClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("type", "4");
                startActivity(intent);
                dialog.dismiss();
            }
        });

    }

    /**
     * 下载文件
     */
    public void downFile(String url, String fileName, String folderName, String format) {
        // Destination is DCIM/folderName/fileName + format, for example
        // DCIM/ddfiles/name_time.mp4.
        String filePath = PATH_FINAL_FILE + "/" + folderName + "/" + fileName + format;
        try {
            URL httpUrl = new URL(url);

            URLConnection conn = httpUrl.openConnection();
            InputStream is = conn.getInputStream();
            File file = new File(filePath);
            File fileparent = file.getParentFile();
            // Creates the missing parent folders so that FileOutputStream can create the file.
            if (fileparent != null && !fileparent.exists()) {
                fileparent.mkdirs();
            }
            OutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;

            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((len = is.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            // These success steps run only after the whole body has been written. On an
            // IOException the catch block only logs and closes the dialog, with no media scan and
            // no toast.
            mLoadDialog.dismissAllowingStateLoss();
            scanFile(activity, filePath);
            ToastHelper.showCenterToast("已保存到相册");
            is.close();
            output.close();
        } catch (IOException e) {
            LogUtil.log("异常" + e.getMessage());
            mLoadDialog.dismissAllowingStateLoss();
        }

    }

    /**
     * 下载音频文件
     */
    public void downAudioFile(String url, String fileName, String format) {
        // Audio goes straight into the Music folder, for example Music/name_time.wav.
        String filePath = path_audio + "/" + fileName + format;
        try {
            URL httpUrl = new URL(url);
            URLConnection conn = httpUrl.openConnection();
            InputStream is = conn.getInputStream();
            File file = new File(filePath);
            File fp = file.getParentFile();
            if (fp != null && !fp.exists()) {
                fp.mkdirs();
            }
            OutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            mLoadDialog.dismissAllowingStateLoss();
            // Reads mHandler into a local once, because onDestroy can set the field to null on the
            // main thread while this worker is still running.
            Handler saveHandler = mHandler;
            if (saveHandler != null) {
                saveHandler.sendEmptyMessage(1);
            }
            // The media scan is what lets music and gallery apps see the new file without waiting
            // for a full rescan.
            scanFile(activity, filePath);
            is.close();
            output.close();
        } catch (IOException e) {
            LogUtil.log("异常" + e.getMessage());
            mLoadDialog.dismissAllowingStateLoss();
        }

    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI so the media store indexes the
     * single file at this path.
     */
    private void scanFile(Activity context, String path) {
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scannerIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the VIP flag each time the screen becomes visible, so a user coming back from
        // VipActivity after paying passes the gates in copyTvword and initStoragePermission.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            getIsVip();
        }
    }

    /**
     * Asks the server for the URL base of the file in the given format, sending the user id,
     * pyLink, the format, channel and version. A non-empty reply has the format appended and, for
     * type 1, goes to download as permission type 2 (wav) or 3 (mp4); any other type copies the
     * link.
     */
    private void getFormatPath(String format, int type) {
        DialogLoading dialog = new DialogLoading(activity);
        dialog.showLoading();
        Map<String, String> map;
        map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("py_path", pyLink);
        map.put("format", format);
        map.put("qudao", activity.getString(R.string.youmeng_channel));
        map.put("versions", activity.getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManager retrofitManager = RetrofitManager.getInstance();
        // Sets the base URL on the RetrofitManager singleton before getRequestService builds the
        // request.
        retrofitManager.setHEADER_URL("https://api.example/peiyin_doudi/");
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().isHaveMp4(map),
                new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String path) {
                        if (!TextUtils.isEmpty(path)) {
                            dialog.dismiss();
                            if (type == 1) {
                                if (".wav".equals(format)) {
                                    initStoragePermission(2, path + format);
                                } else if (".mp4".equals(format)) {
                                    initStoragePermission(3, path + format);
                                }
                            } else {
                                if (".wav".equals(format)) {
                                    copyTvword(path + format);
                                } else if (".mp4".equals(format)) {
                                    copyTvword(path + format);
                                }
                            }
                        } else {
                            dialog.dismiss();
                            ToastHelper.showCenterToast("文件已失效，请重新合成");
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        // Every status except "1001" closes the loading dialog; with "1001" the
                        // dialog stays open.
                        if (!"1001".equals(errorBean.getStatus())) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dialog.dismiss();
                    }
                }));
    }

    //是否是vip
    private void getIsVip() {
        Map<String, String> map;
        map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", activity.getString(R.string.youmeng_channel));
        map.put("versions", activity.getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        retrofitManager.setHEADER_URL("https://api.example/peiyin_doudi/");
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().isVip(map),
                new RxObserverListener<VipBean>() {
                    @Override
                    public void onSuccess(VipBean mVipBean) {
                        if (mVipBean != null) {
                            SharePManager.setCachedVip(mVipBean.getIs_member());//1是vip,0不是
                            SharePManager.setCACHED_VIP_END(mVipBean.getTime_to());
                            SharePManager.setCACHED_VIP_TYPE(mVipBean.getMember_type());
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                    }
                }));
    }

    /**
     * Stops the progress loop, drops pending messages and nulls mHandler so that a still-running
     * download cannot post the dialog, then releases the player. Finally it swaps in an empty
     * layout.
     */
    @Override
    protected void onDestroy() {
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

    /**
     * 释放音频相关资源
     */
    private void destroyMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
