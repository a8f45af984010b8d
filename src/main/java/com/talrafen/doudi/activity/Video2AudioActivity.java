/*
 * Lets the user pick a video, shows a captured frame from it as a preview, and extracts its audio
 * track into the format chosen in a grid. A pick sets mFilePath and starts an FFmpeg screenshot.
 * Tapping extract then runs decodeVideo, either directly for a cached VIP user or after a server
 * check. extractAudio saves AAC and M4A in one FFmpeg pass; MP3 and WAV go through a temporary AAC
 * file first. The completion callbacks close the loading dialog, show the saved-path dialog and
 * ask the media scanner to index the result.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.ShowFormatAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.base.BaseTools;
import com.talrafen.doudi.bean.AudioBean;
import com.talrafen.doudi.utils.MediaFile;
import com.talrafen.doudi.utils.baidusync.BDFileUtil;
import com.talrafen.doudi.utils.baseutil.ExampleUtil;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.PickUtils;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogAudioPath;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.imageutil.ImageUtil;
import com.talrafen.doudi.utils.network.DateUtils;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screen handles its own click events; onClick switches on the view id.
 */
public class Video2AudioActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTi;
    ImageView ivAdd,ivShow;
    private TextView tvWord;
    MyGridView myGridView;
    private Activity activity;
    /**
     * The format bean currently selected in the grid. It is set to the first entry in initData, so
     * it is never null when extraction runs.
     */
    AudioBean allData;
    /**
     * Holds the picked video's path. It is empty until a valid video file exists at the resolved
     * path, and each rejected pick resets it to empty.
     */
    String mFilePath;
    private LinearLayout chooseLay;
    /**
     * A new dialog is created for each extraction and dismissed by whichever completion callback
     * ends the job.
     */
    DialogLoading loading;
    private String audioPath;
    /**
     * Path of the preview frame written by FFmpeg during the latest pick.
     */
    String imgPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video2_audio);
        activity = this;
        ImmersionBar.with(this).init();
        tvTi = findViewById(R.id.tiqu_tv);
        ivAdd = findViewById(R.id.add_iv);
        ivShow = findViewById(R.id.show_video_iv);
        tvWord = findViewById(R.id.add_tv);
        myGridView = findViewById(R.id.show_format_view);
        chooseLay = findViewById(R.id.choose_file_lay);
        RelativeLayout backLay = findViewById(R.id.back_lay);
        tvTi.setOnClickListener(this);
        backLay.setOnClickListener(this);
        chooseLay .setOnClickListener(this);
        // This must run after findViewById, because initData sets the adapter on myGridView.
        initData();
    }

    private void initData() {
        List<AudioBean> data = new ArrayList<>();
        AudioBean bean1 = new AudioBean();
        bean1.setFormat(".mp3");
        bean1.setShowName("MP3");
        AudioBean bean2 = new AudioBean();
        bean2.setFormat(".wav");
        bean2.setShowName("WAV");
        AudioBean bean3 = new AudioBean();
        bean3.setFormat(".aac");
        bean3.setShowName("AAC");
        AudioBean bean4 = new AudioBean();
        bean4.setFormat(".m4a");
        bean4.setShowName("M4A");
        data.add(bean1);
        data.add(bean2);
        data.add(bean3);
        data.add(bean4);
        ShowFormatAdapter adapter = new ShowFormatAdapter(activity, data);
        myGridView.setAdapter(adapter);
        // The adapter highlight and allData both start at index 0 (MP3), so the grid and the
        // stored choice agree before any tap.
        adapter.setSelect(0);
        allData = data.get(0);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // allData is replaced on every tap, so extractAudio always uses the most recent
                // choice.
                allData = data.get(position);
                adapter.setSelect(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.choose_file_lay:
                Intent choose_intent = new Intent(Intent.ACTION_GET_CONTENT);
                choose_intent.setType("video/*");
                choose_intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Request code 1 is passed, but onActivityResult only checks resultCode, not the
                // request code.
                startActivityForResult(choose_intent, 1);
                break;
            case R.id.tiqu_tv:
                // A cached VIP flag of 1 skips any network call and goes straight to the duration
                // and path checks.
                if (SharePManager.getCachedVip() == 1) {
                    decodeVideo();
                } else {
                    // Non-VIP users who pass the BaseTools device check ask the server for
                    // permission; everyone else is sent to the VIP page.
                    if (BaseTools.isHuaWei(activity)) {
                        isUseMenu();
                    } else {
                        Intent intent = new Intent(activity, VipActivity.class);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    private void isUseMenu() {
        // Request parameters: the cached user id, a fixed function name, and channel and version
        // strings from resources.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("function_name", "yinpin_tiqu");
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        RxManager mManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/service/");
        mManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().
                isUseMenu(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String soure) {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // The server status chooses the outcome: "1001" runs extraction, "1006" shows the
                // message and opens the VIP page, and any other status only shows the message.
                if ("1001".equals(errorBean.getStatus())) {
                    decodeVideo();
                } else {
                    if ("1006".equals(errorBean.getStatus())) {
                        ToastHelper.showCenterToast(errorBean.getMessage());
                        Intent intent = new Intent(activity, VipActivity.class);
                        startActivity(intent);
                    } else {
                        ToastHelper.showCenterToast(errorBean.getMessage());
                    }
                }
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            Uri mUri = data.getData();
            // The path is cleared before resolving, so a failed pick does not leave an earlier
            // video selected.
            mFilePath = "";
            if (mUri != null) {
                String mPath = PickUtils.getPath(activity, mUri);
                if (!ExampleUtil.isEmpty(mPath)) {
                    // The resolved path is kept as it is. The existence check below
                    // runs on this path.
                    mFilePath = mPath;
                } else {
                    ToastHelper.showCenterToast("文件错误,请重新选择视频文件试试");
                    return;
                }
                LogUtil.log("文件路径"+mFilePath);
                // A file that is not a video type is dropped silently, with no toast.
                if (!MediaFile.isVideoFileType(mFilePath)) {
                    mFilePath = "";
                    return;
                } else {
                    if(new File(mFilePath).exists()){
                        // The preview goes under the external cache dir as Images/target plus the
                        // current time plus .jpg. For example, a time of 5000 gives
                        // .../Images/target5000.jpg.
                        String dir = getExternalCacheDir()+ File.separator+"Images/target"+ DateUtils.currentTime()+".jpg";
                        imgPic = dir;
                        File file = new File(dir).getParentFile();
                        // The Images folder is created first so that FFmpeg has a directory to
                        // write the screenshot into.
                        if (file != null && ! file.exists()) {
                            file.mkdirs();
                        }
                        // Runs asynchronously. The preview only appears once callback(imgPic)
                        // reaches onComplete.
                        FFmpegCommand.runAsync(FFmpegUtils.screenShot(mFilePath,dir),callback(imgPic));
                    }else{
                        mFilePath = "";
                        ToastHelper.showCenterToast("文件错误,请重新选择其它文件试试");
                    }
                }
            }
        }
    }

    /**
     * One-argument callback used for the preview screenshot. The two-argument overload below is
     * used for audio conversion.
     */
    private CommonCallBack callback(String targetFile) {
        return new CommonCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onComplete() {
                // The placeholder icon and hint are hidden, and the screenshot is shown in their
                // place.
                ivAdd.setVisibility(View.GONE);
                tvWord.setVisibility(View.GONE);
                ivShow.setVisibility(View.VISIBLE);
                ImageUtil.loadVoiceImg(activity, targetFile,ivShow);
            }

            @Override
            public void onCancel() {

            }
        };
    }

    private void decodeVideo() {
        // The duration is read before the empty check. A path that is empty still ends at the "no
        // file" toast, because that check comes first.
        long videoDu = BDFileUtil.getFileTime(mFilePath);
        if (ExampleUtil.isEmpty(mFilePath)) {
            ToastHelper.showToast("未选择视频文件");
        } else {
            // Files longer than 180000, in the units returned by BDFileUtil.getFileTime, are
            // rejected with a toast.
            if (videoDu > 180000) {
                ToastHelper.showToast("所选文件时长超过3分钟");
            } else {
                extractAudio();
            }
        }
    }

    private void extractAudio() {
        loading = new DialogLoading(activity);
        loading.showLoading();
        // AAC and M4A are written straight from the video in one FFmpeg pass, using callbackaac.
        if(".aac".equals(allData.getFormat()) || ".m4a".equals(allData.getFormat())){
            audioPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/"+Environment.DIRECTORY_MUSIC+"/"+"extract_file" + DateUtils.currentTime() + allData.getFormat();
            FFmpegCommand.runAsync(FFmpegUtils.extractAudio(mFilePath,audioPath),callbackaac(audioPath));
        }else{
            // extract to AAC first, then transcode into the selected format
            String aacPath = Environment.getExternalStorageDirectory().getAbsolutePath() +  "/"+Environment.DIRECTORY_MUSIC+"/extract_file" + DateUtils.currentTime() + ".aac";
            audioPath = aacPath;
            // The target name adds 1000 to a second currentTime reading. For example, if both
            // readings are 5000, the AAC file is extract_file5000.aac and an MP3 target becomes
            // extract_file6000.mp3.
            String otherPath = Environment.getExternalStorageDirectory().getAbsolutePath() +  "/"+Environment.DIRECTORY_MUSIC+"/extract_file" + (DateUtils.currentTime()+1000) + allData.getFormat();
            // The first pass only produces the AAC file. Its callback then starts the transcode to
            // otherPath.
            FFmpegCommand.runAsync(FFmpegUtils.extractAudio(mFilePath,aacPath),callback(aacPath,otherPath));
        }
    }

    /**
     * Chains the second step: when the extraction into fromFile completes, the conversion into
     * targetFile starts.
     */
    private CommonCallBack callback(String fromFile,String targetFile) {
        return new CommonCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onComplete() {
                // The loading dialog stays open across both passes and is closed only in
                // callbackother.
                FFmpegCommand.runAsync(FFmpegUtils.transformAudio(fromFile,targetFile),callbackother(targetFile));
            }

            @Override
            public void onCancel() {
                //用户取消
                ToastHelper.showToast("用户取消");
            }
        };
    }

    /**
     * Completion handler for the one-pass formats. The path it scans is the file extractAudio
     * saved.
     */
    private CommonCallBack callbackaac(String path) {
        return new CommonCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
                if (loading != null) {
                    loading.dismiss();
                }
                showPathDialog();
                scanFile(activity, path);
            }
        };
    }

    /**
     * The dialog's click opens WebActivity with type "4" and then closes the dialog.
     */
    private void showPathDialog() {
        DialogAudioPath filePath = new DialogAudioPath(activity);
        filePath.showWarn();
        filePath.setOnClick(new DialogAudioPath.OnClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Video2AudioActivity.this, WebActivity.class);
                intent.putExtra("type","4");
                startActivity(intent);
                filePath.dismiss();
            }
        });
    }

    /**
     * Completion handler for the final pass of a two-pass extraction. It scans the converted
     * target, not the intermediate AAC file.
     */
    private CommonCallBack callbackother(String path) {
        return new CommonCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
                loading.dismiss();
                showPathDialog();
                scanFile(activity, path);
            }
        };
    }

    /**
     * Sends a media-scanner broadcast for the file URI so the new audio file can appear in media
     * apps.
     */
    private void scanFile(Activity activity, String path) {
        Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        activity.sendBroadcast(intent);
    }

    /**
     * Makes sure the Audios folder for peiyin.mp3 exists under external storage, checking the same
     * parent directory twice before mkdirs.
     */
    private void createAudios() {
        String path = Environment.getExternalStorageDirectory() + "/Audios/peiyin.mp3";
        File file = new File(path).getParentFile();
        if (file != null && ! file.exists()) {
            File dir = new File(path).getParentFile();
            if (dir != null && ! dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls FFmpegCommand.exit as the activity is destroyed, after the base class cleanup.
        FFmpegCommand.exit();
    }
}
