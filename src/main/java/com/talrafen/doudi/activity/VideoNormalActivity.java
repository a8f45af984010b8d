/*
 * Plays one video, passed as the "video_model" VideoBean extra, in a looping VideoView and shows
 * the dubber's image, name and description. The "use" button copies that dubber's voice settings
 * into MainActivity. When the bean is present, initView calls initVideo, which shows a loading
 * dialog, starts a thread that puts a decoded preview frame in the placeholder, and starts
 * playback. onPrepared hides the placeholder and dialog and turns on looping; onError only closes
 * the dialog. onDestroy clears the listeners and stops playback.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.OneVoiceBean;
import com.talrafen.doudi.bean.VideoBean;
import com.talrafen.doudi.mainpage.MainActivity;
import com.talrafen.doudi.utils.baseutil.AppManager;
import com.talrafen.doudi.utils.dialogutil.PromptDialog;
import com.talrafen.doudi.utils.imageutil.ImageUtil;
import com.talrafen.doudi.view.CustomerVideoView;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class VideoNormalActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivHead;
    private TextView tvName;
    private TextView tvDesc;
    private TextView tvUse;
    private CustomerVideoView videoView;
    private Activity activity;
    /**
     * Null when the extra is missing; then nothing is loaded, and "use" simply opens MainActivity.
     */
    private VideoBean videoBean;
    /**
     * Created lazily in initLoad and reused; the prepared and error listeners dismiss it.
     */
    PromptDialog mLoadDialog;
    /**
     * Covers the video until onPrepared hides it; getPreviewImage may first fill it with a frame.
     */
    private ImageView placeholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_normal);
        activity = this;
        ImmersionBar.with(this).init();
        Intent intent = getIntent();
        // The sender must store a VideoBean under "video_model", or this cast throws.
        videoBean = (VideoBean) intent.getSerializableExtra("video_model");
        initView();
    }

    private void initView() {

        RelativeLayout backLayout = findViewById(R.id.back_lay);
        ivHead = findViewById(R.id.voice_image_tv);
        tvName = findViewById(R.id.voice_name_tv);
        tvDesc = findViewById(R.id.voice_desc_tv);
        tvUse = findViewById(R.id.use_voice_tv);
        videoView = findViewById(R.id.video_play_view);
        placeholder = findViewById(R.id.placeholder);

        backLayout.setOnClickListener(this);
        tvUse.setOnClickListener(this);

        if (videoBean != null) {
            ImageUtil.loadVoiceImg(activity, videoBean.getImg_dubber(), ivHead);
            initVideo(videoBean.getUrl_video());
            tvName.setText(videoBean.getName_dubber());
            tvDesc.setText(videoBean.getDesc_dubber());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_lay) {
            finish();
        } else if (id == R.id.use_voice_tv) {
            // Builds the same OneVoiceBean mapping that VideoExpActivity uses for its use button,
            // with an empty content and the emotion name.
            if (videoBean != null) {
                OneVoiceBean oneVoiceBean = new OneVoiceBean();
                //对该属性进行赋值
                oneVoiceBean.setDesc_dubber(videoBean.getDesc_dubber());
                oneVoiceBean.setId_peiyin_yuan(videoBean.getId_peiyinyuan());
                oneVoiceBean.setImg_dubber(videoBean.getImg_dubber());
                oneVoiceBean.setName_dubber(videoBean.getName_dubber());

                oneVoiceBean.setSpeech_rate(videoBean.getSpeech_rate());
                oneVoiceBean.setPitch_rate(videoBean.getPitch_rate());
                oneVoiceBean.setVolume(videoBean.getVolume());

                oneVoiceBean.setWords_up(videoBean.getWords_up());

                oneVoiceBean.setContent("");
                oneVoiceBean.setUuid_qingxu(videoBean.getQingxu_name());
                // Finishing any existing MainActivity first means the new instance gets
                // voice_model in its creation intent.
                AppManager.get().finishAppoint(MainActivity.class);
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("voice_model", oneVoiceBean);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    private void initLoad() {
        // The dialog is built once with an empty message and shown again under the tag "Dialog" on
        // later calls.
        if (mLoadDialog == null) {
            mLoadDialog = PromptDialog.newInstance("");
        }
        mLoadDialog.show(getSupportFragmentManager(), "Dialog");
    }

    private void initVideo(String videoUrl) {
        // The dialog is shown before playback starts and is dismissed in onPrepared or onError.
        initLoad();
        // Frame extraction runs on its own thread while playback is being set up, so whichever
        // finishes first decides what the user sees.
        getPreviewImage(videoUrl);
        //设置VideoView播放的视频的路径
        videoView.setVideoURI(Uri.parse(videoUrl));
        //使视频具有控制功能
        MediaController mediaController = new MediaController(this);
        // The controller stays invisible, so no playback controls appear even though it is
        // attached and anchored.
        mediaController.setVisibility(View.INVISIBLE);
        videoView.setMediaController(mediaController);
        mediaController.setAnchorView(videoView);//设置videoView与mediaController建立关联
        videoView.setMediaController(mediaController);//设置mediaController为videoView的控制器
        // start before preparation only records the intent to play; VideoView begins playing once
        // the media is prepared.
        videoView.start();// 开始播放

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                //视频准备完成：隐藏占位图和加载框，并循环播放
                placeholder.setVisibility(View.GONE);
                mLoadDialog.dismissAllowingStateLoss();
                mediaPlayer.start();
                // Looping restarts playback at the end, which is why the completion listener has
                // nothing to do.
                mediaPlayer.setLooping(true);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                //播放错误主动回调的方法
                mLoadDialog.dismissAllowingStateLoss();
                // Returning false marks the error as unhandled, so MediaPlayer then calls the
                // empty completion listener.
                return false;
            }
        });
    }

    /**
     * The work runs off the main thread because setDataSource and getFrameAtTime may block on
     * network I/O.
     */
    public void getPreviewImage(String videoPath) {
        new Thread(new Runnable() {
            public void run() {
                //获得视频预览截图
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    //网络地址需要使用带请求头的数据源
                    if (videoPath.contains("http")) {
                        retriever.setDataSource(videoPath, new HashMap());
                    } else {
                        retriever.setDataSource(videoPath);
                    }
                    final Bitmap finalBitmap = retriever.getFrameAtTime();
                    //在主线程中设置预览图
                    Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            placeholder.setImageBitmap(finalBitmap);
                        }
                    }).subscribe();
                } catch (Exception ex) {
                    // Failures are only printed, and the placeholder keeps the image from its
                    // layout.
                    ex.printStackTrace();
                } finally {
                    try {
                        // Released in finally so the native retriever is freed even on failure; an
                        // exception from release is caught so it cannot end the thread with an
                        // uncaught exception.
                        retriever.release();
                    } catch (RuntimeException | java.io.IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners are cleared first, so no late prepared or error callback reaches the
        // dialog or placeholder after teardown.
        if (videoView != null) {
            videoView.setOnCompletionListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnErrorListener(null);
            // Playback is stopped only when canPause reports a pausable state.
            if (videoView.canPause()) { //当前播放状态为可暂停状态
                videoView.stopPlayback();
            }
            videoView = null;
        }
    }
}
