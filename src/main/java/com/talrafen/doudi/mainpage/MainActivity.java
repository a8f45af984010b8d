/*
 * Drives the single-voice dubbing screen: the user types text, picks a voice, an emotion,
 * background music and playback parameters, sends them to a remote synthesis endpoint and plays
 * back the returned audio. Voice settings come from one of three sources in priority order: an
 * OneVoiceBean from the launching intent, a SetVoiceBean cached through UserInfoSp, or a default
 * fetched from the server. The paths that switch voice write the chosen values back to that cache.
 * The fields firstContent, firstVoiceId, firstQingxu and isChange record what was last
 * synthesized, and the re-sync button is highlighted when text, voice, emotion, music or
 * parameters differ from it. Text edits pass through a TextWatcher that filters characters and
 * posts message 1 to mHandler, which enforces wordCount and refreshes the counters. One
 * MediaPlayer field is shared by synthesized playback and emotion previews, and startup runs the
 * update check, whose "no update" status continues into the VIP and popup checks.
 */
package com.talrafen.doudi.mainpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.AudioFormatActivity;
import com.talrafen.doudi.activity.BgMusicActivity;
import com.talrafen.doudi.activity.DuoYinActivity;
import com.talrafen.doudi.activity.LoginActivity;
import com.talrafen.doudi.activity.SwitchModelActivity;
import com.talrafen.doudi.activity.VipActivity;
import com.talrafen.doudi.activity.VipZishuActivity;
import com.talrafen.doudi.activity.VoiceTypeActivity;
import com.talrafen.doudi.activity.WebActivity;
import com.talrafen.doudi.actyduo.DuorenActivity;
import com.talrafen.doudi.adapter.QingxuMainAdapter;
import com.talrafen.doudi.base.MyFileProvider;
import com.talrafen.doudi.bean.BgMusicBean;
import com.talrafen.doudi.bean.DefVoiceBean;
import com.talrafen.doudi.bean.OneVoiceBean;
import com.talrafen.doudi.bean.PayBean;
import com.talrafen.doudi.bean.QingXuBean;
import com.talrafen.doudi.bean.SetVoiceBean;
import com.talrafen.doudi.bean.TanVoiceBean;
import com.talrafen.doudi.bean.UpdateBean;
import com.talrafen.doudi.bean.VipBean;
import com.talrafen.doudi.listener.KeyboardVisibleEvent;
import com.talrafen.doudi.utils.baseutil.AppManager;
import com.talrafen.doudi.utils.baseutil.AppUtil;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.baseutil.UserInfoSp;
import com.talrafen.doudi.utils.dialogutil.DialogCleanTxt;
import com.talrafen.doudi.utils.dialogutil.DialogFeed;
import com.talrafen.doudi.utils.dialogutil.DialogGeSu;
import com.talrafen.doudi.utils.dialogutil.DialogJubaoSuc;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.dialogutil.DialogShouYeTan;
import com.talrafen.doudi.utils.dialogutil.DialogVoiceLoad;
import com.talrafen.doudi.utils.dialogutil.DialogVoiceSet;
import com.talrafen.doudi.utils.dialogutil.DialogVoiceSuf;
import com.talrafen.doudi.utils.dialogutil.DialogXuFeiWarn;
import com.talrafen.doudi.utils.dialogutil.DialogZishuWarn;
import com.talrafen.doudi.utils.download.DownloadAppUtil;
import com.talrafen.doudi.utils.download.DownloadListener;
import com.talrafen.doudi.utils.imageutil.ImageUtil;
import com.talrafen.doudi.utils.network.DateUtils;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManager;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.utils.permission.PermissionAsk;
import com.talrafen.doudi.utils.screenutil.DensityUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener so the views registered in initView all dispatch through the one
 * onClick switch; the exit and update dialogs use the separate click listener field instead.
 */
@SuppressLint("StaticFieldLeak")
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public static MainActivity is;
    private Activity activity;
    private TextView tvDesc, tvCount, tvtCount, tvLimit, tvLimit1, tvVoiceName, tvBgMusic;
    public RadioGroup mainRadioGroup;
    private EditText etContent;
    private SeekBar proBar;
    private LinearLayoutManager qingxuManager;
    private ImageView ivPlay, ivPerson, ivSave;
    private OneVoiceBean comeBean;
    /**
     * playPath is the URL handed to play(); it is set only after a successful synthesis, as
     * synthPath plus ".mp3". defQingxu is the emotion key sent as qingxu_name. It is filled from
     * emotion names in the list and from beans' getUuid_qingxu, and an empty value makes
     * setQingxuData select the first entry.
     */
    private String playPath, defDesc, defPerson, defImage,defQingxu;
    /**
     * Text passed in the launch intent under et_content; when non-empty it takes precedence over
     * cached editor text in setContent.
     */
    private String tiquContent;
    /**
     * Background track picked in BgMusicActivity, passed back into that activity as bg_model; null
     * means no music is selected.
     */
    private BgMusicBean musicBean;
    /**
     * A value of 1 makes play() loop the result; it is set from the parameter dialog's replay
     * value and cached when the voice changes.
     */
    private int openReplay;
    private RecyclerView qingxuView;
    /**
     * Favourite state of the current voice, mirrored by ivSave's icon; getIsSave refreshes it from
     * the server, and a tap flips it before saveVoice is sent.
     */
    private boolean isSave;
    /**
     * Emotion list for the current voice from getQingxu; it is replaced only by a non-empty
     * response, so the adapter's positions index into this list.
     */
    List<QingXuBean>mQingxuDatas;
    /**
     * Track length in whole seconds, recomputed by the progress runnable on each tick.
     */
    private int totalTime;
    private TextView tvTime;
    private TextView tvTotalTime;
    private LinearLayout barLay, tlayEditCount, blayEditCount;
    RelativeLayout downLay, qingxuBg, reSyncLay;
    LinearLayout reDownLay;
    private TextView tvSync;
    TextView tvReSync;
    /**
     * loading covers the default-voice request and ceshiLoad the synthesis request; each is
     * replaced by a new dialog whenever its request starts.
     */
    DialogLoading loading,ceshiLoad;
    /**
     * Fallback voice parameters used until setDef or a server response overrides them; they are
     * strings because they go into request parameter maps unchanged. firstVoiceId starts equal to
     * voiceID, so untouched text is not treated as a voice change. bgVolume starts at 5 and
     * several voice and music paths reset it to 5.
     */
    String yuSu = "0", name = "思诚",voiceID = "004",yuDiao="0", volume = "100",firstVoiceId = "004",firstQingxu = "",bgVolume="5",imgPath = "https://cdn.example/peiyin_doudi/peiyinyuan/ali/sicheng.png",descfinal = "声音嘹亮，慷慨激昂";
    //背景音乐ID
    private String bgID = "";
    /**
     * Currently selected emotion entry, set when the list loads and on each tap.
     */
    QingXuBean xuBean;
    /**
     * Maximum number of characters the editor keeps; replaced by the voice's words_up limit and
     * used for truncation in mHandler, setContent, setInfo, setDef and onActivityResult. Example:
     * with 5000, a pasted 5200-character text is cut to its first 5000.
     */
    private int wordCount = 5000;
    /**
     * True once parameters, voice, emotion or background music differ from the last synthesis;
     * synthFinal clears it. onClick combines it with the text comparison to decide whether
     * re-synthesis is allowed.
     */
    private boolean isChange;
    /**
     * Created on the main thread, so messages run there. Message 1 comes from the TextWatcher
     * after each edit; any other value (2 after synthesis) plays playPath. Posting through the
     * queue makes this work run after the current text-change callback has returned.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what == 1 is the text refresh; every other message falls through to playback.
            if (1 == msg.what) {
                //设置按钮状态
                if (!TextUtils.isEmpty(etContent.getText().toString())) {
                    // The sync button turns orange only when at least five characters remain after
                    // removing spaces and pause tags, as isHaveWorld computes.
                    if (isHaveWorld()){
                        tvSync.setBackgroundResource(R.drawable.lay_oragen2e_solid4);
                    }else {
                        tvSync.setBackgroundResource(R.drawable.lay_black2a_solid4);
                    }

                    //设置内容,以及设置其他按钮，条件：如果选择了不同的电音人
                    if (etContent.getText().toString().length() > wordCount) {
                        ToastHelper.showCenterToast("输入内容不能超过" + wordCount + "字");
                        String s = etContent.getText().toString().substring(0, wordCount);
                        etContent.setText(s);
                        SharePManager.setCACHED_EDIT_CONTENT(s);
                        etContent.setSelection(wordCount);
                        tvCount.setText(String.valueOf(wordCount));
                        tvtCount.setText(String.valueOf(wordCount));
                        tvLimit1.setText("/" + wordCount);
                        tvLimit.setText("/" + wordCount);
                    } else {
                        // Every edit is mirrored into SharePManager, so the text survives leaving
                        // this screen.
                        SharePManager.setCACHED_EDIT_CONTENT(etContent.getText().toString());
                        tvCount.setText(String.valueOf(etContent.getText().toString().length()));
                        tvtCount.setText(String.valueOf(etContent.getText().toString().length()));
                        tvLimit1.setText("/" + wordCount);
                        tvLimit.setText("/" + wordCount);
                    }
                    // tvSync is GONE only after a successful synthesis; in that state the re-sync
                    // button is highlighted blue when the voice or the text differs from what was
                    // synthesized.
                    if (tvSync.getVisibility() == View.GONE) {
                        //判断是否是同一电音人
                        if (firstVoiceId.equals(voiceID)) {
                            //比对两个内容
                            if (!firstContent.equals(etContent.getText().toString())) {
                                reSyncLay.setBackgroundResource(R.drawable.lay_blue4_bj);
                            } else {
                                reSyncLay.setBackgroundResource(R.drawable.lay_black2a_solid4);
                            }
                        } else {
                            reSyncLay.setBackgroundResource(R.drawable.lay_blue4_bj);
                        }
                    }
                } else {
                    //不可点击
                    tvSync.setBackgroundResource(R.drawable.lay_black2a_solid4);
                    // Empty editor: counters go to 0 and the cached text is cleared.
                    tvCount.setText("0");
                    tvtCount.setText("0");
                    tvLimit1.setText("/" + wordCount);
                    tvLimit.setText("/" + wordCount);
                    SharePManager.setCACHED_EDIT_CONTENT("");
                    // If a result was showing, the playback row and download row are hidden and
                    // the initial sync button comes back.
                    if (tvSync.getVisibility() == View.GONE) {

                        tvSync.setVisibility(View.VISIBLE);
                        barLay.setVisibility(View.GONE);
                        reDownLay.setVisibility(View.GONE);
                    }
                }
            } else {
                // Message 2 follows a successful synthesis and starts playing the new audio.
                play(playPath);
            }
        }
    };
    //编辑框内容
    private String firstContent = "";
    //视频合成相关
    private String synthPath = "";
    /**
     * A separate plain handler drives the progress loop, so removeCallbacks(runnable) never
     * touches mHandler's queued messages.
     */
    private Handler handler = new Handler();
    /**
     * Progress tick: while playing it refreshes the bar's max, the total label, the current
     * position and the pause icon, then reposts itself every 200 ms; once the player stops or is
     * released it stops reposting and the loop ends. Example: a duration of 65400 ms gives
     * totalTime 65 and the label "/1:05".
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                //获取媒体文件的总时长和当前播放的位置
                long total = mediaPlayer.getDuration();
                totalTime = (int) total / 1000;
                proBar.setMax(totalTime);
                setTime(tvTotalTime, totalTime);
                int current = mediaPlayer.getCurrentPosition();
                proBar.setProgress(current / 1000);
                tvTime.setText(time(current));
                ivPlay.setImageResource(R.mipmap.ic_zhubo_pause);
                handler.postDelayed(runnable, 200);
            }
        }
    };
    /**
     * uuid of the emotion preview last loaded into mediaPlayer; tapping the same emotion again
     * toggles pause and resume instead of reloading.
     */
    private String qingxu_uuid = "";

    /**
     * Registers for KeyboardVisibleEvent, reads the optional voice_model bean and et_content text
     * from the intent, then builds the screen. initView must find the views before
     * setHLayoutManager, setDef and controlContent use them. controlContent adds the TextWatcher
     * only after setDef has filled the editor, so that first fill does not post message 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        is = this;
        activity = this;
        ImmersionBar.with(this).init();
        AppManager.get().addActivity(this);
        // Null when the activity was opened without a voice; setDef then falls back to the cache
        // or the server.
        comeBean = (OneVoiceBean) getIntent().getSerializableExtra("voice_model");
        tiquContent = getIntent().getStringExtra("et_content");
        initView();
        setHLayoutManager();
        setDef();
        controlContent();
        // Starts the version check; the VIP and popup chain in getInfo runs only when that request
        // reports status 1002.
        setUpdate();
    }

    /**
     * Looks up the views and routes their clicks to onClick; views needed only for click
     * registration stay local. Also wires the bottom tab bar, whose tabs replace this activity
     * with another screen without a transition animation.
     */
    private void initView() {
        TextView mainJubao = findViewById(R.id.main_jubao_tv);
        qingxuBg = findViewById(R.id.qingxu_lay_bg);
        TextView bgHelp = findViewById(R.id.use_jiacheng_tv);
        tlayEditCount = findViewById(R.id.count_topedit_lay);
        blayEditCount = findViewById(R.id.count_edit_lay);
        etContent = findViewById(R.id.one_synth_edit);
        tvCount = findViewById(R.id.editcount_voice_tv);
        tvVoiceName = findViewById(R.id.sync_personname_tv);
        qingxuView = findViewById(R.id.qingxu_choose_view);
        TextView tvChangePerson = findViewById(R.id.change_person_tv);
        RelativeLayout bgLay = findViewById(R.id.bg_music_lay);
        tvBgMusic = findViewById(R.id.bg_music_tv);
        tvDesc = findViewById(R.id.sync_desc_tv);
        tvtCount = findViewById(R.id.editcount_voice_toptv);
        TextView tvEditClean = findViewById(R.id.edit_clean_tv);
        TextView tvEditJiange = findViewById(R.id.edit_jiange_tv);
        TextView tvDuoyin = findViewById(R.id.edit_duoyin_tv);
        TextView tvDuoyin2 = findViewById(R.id.edit_topduoyin_tv);
        TextView tvTopClean = findViewById(R.id.edit_topclean_tv);
        TextView tvTopJiange = findViewById(R.id.edit_topjiange_tv);
        proBar = findViewById(R.id.one_seekBar);
        tvSync = findViewById(R.id.tv_sync_voice);
        tvTime = findViewById(R.id.tv_seekbar_time);
        tvTotalTime = findViewById(R.id.tv_totaltime);
        barLay = findViewById(R.id.play_progress_lay);
        reDownLay = findViewById(R.id.down_resync_lay);
        ivPlay = findViewById(R.id.play_pause_iv);
        downLay = findViewById(R.id.down_peiyin_lay);
        reSyncLay = findViewById(R.id.sync_voice_lay);
        tvReSync = findViewById(R.id.tv_re_sync);
        RelativeLayout setLay = findViewById(R.id.lay_set_voice);
        RelativeLayout duoLay = findViewById(R.id.duo_peiyin_lay);
        tvLimit = findViewById(R.id.word_limit_tv);
        tvLimit1 = findViewById(R.id.word_limit_tv1);
        ivPerson = findViewById(R.id.iv_voice_image);
        ivSave = findViewById(R.id.save_voice_iv);
        tvSync.setOnClickListener(this);
        setLay.setOnClickListener(this);
        duoLay.setOnClickListener(this);
        reSyncLay.setOnClickListener(this);
        downLay.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        tvEditJiange.setOnClickListener(this);
        tvEditClean.setOnClickListener(this);
        tvChangePerson.setOnClickListener(this);
        tvTopClean.setOnClickListener(this);
        tvTopJiange.setOnClickListener(this);
        bgHelp.setOnClickListener(this);
        bgLay.setOnClickListener(this);
        ivSave.setOnClickListener(this);
        tvDuoyin.setOnClickListener(this);
        tvDuoyin2.setOnClickListener(this);
        mainJubao.setOnClickListener(this);
        //底部切换器
        mainRadioGroup = findViewById(R.id.tabs_mainrgs);
        //判断是否显示隐私
        if (SharePManager.getShowYinsi() == 0) {
            // When the stored flag is 0 the third child of the tab bar is removed, so that tab is
            // not shown.
            mainRadioGroup.removeViewAt(2);
        }
        mainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab that opens another screen finishes this one without animation; the
                // login redirect keeps this activity alive, and the chat tab instead closes all
                // activities tracked by AppManager when SharePManager.getIS_INIT_Chat() is true.
                switch (checkedId) {
                    case R.id.tab_mainrb_ms:
                        if (SharePManager.getIS_INIT_Chat()) {
                            AppManager.get().finishAllActivities();
                        } else {
                            toIntent(ChatActivity.class);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                        break;
                    case R.id.tab_mainrb_bs:
                        toIntent(ToolActivity.class);
                        finish();
                        overridePendingTransition(0, 0);
                        break;
                    case R.id.tab_mainrb_cs:
                        // Without a cached user id the tab opens LoginActivity and does not finish
                        // this screen.
                        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                            toIntent(LoginActivity.class);
                        } else {
                            toIntent(MyVoiceActivity.class);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                        break;
                    case R.id.tab_mainrb_ds:
                        toIntent(MyActivity.class);
                        finish();
                        overridePendingTransition(0, 0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 根据电音人uuid请求回情绪
     *
     * @param id
     */

    private void getQingxu(String id) {
        // Requests the emotion list for the given voice id. A non-empty list shows the emotion
        // strip and rebuilds its adapter; an empty list or a failure hides the strip. It is called
        // each time the voice changes.
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("id_peiyinyuan", id);
        params.put("versions",getString(R.string.update_version));
        RxManager manger = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        // Each request method here sets the base URL on the shared singleton before building its
        // call.
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        manger.addObserver(instance.doRequest(instance.getRequestService().getQingXu(params), new RxObserverListener<List<QingXuBean>>() {
            @Override
            public void onStatus(ErrorBean errorBean) {

            }

            @Override
            public void onSuccess(List<QingXuBean> configDataBeans) {
                if (configDataBeans != null && !configDataBeans.isEmpty()){
                    mQingxuDatas = configDataBeans;
                    qingxuView.setVisibility(View.VISIBLE);
                    qingxuBg.setVisibility(View.VISIBLE);
                    setQingxuData();
                }else {
                    qingxuView.setVisibility(View.GONE);
                    qingxuBg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                qingxuView.setVisibility(View.GONE);
                qingxuBg.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * Horizontal layout for the emotion strip; qingxuManager is kept so moveToPosition can read
     * the visible positions.
     */
    private void setHLayoutManager() {
        qingxuManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        qingxuView.setLayoutManager(qingxuManager);
        qingxuView.setNestedScrollingEnabled(false);
        qingxuView.setHasFixedSize(true);
        qingxuView.setFocusable(false);
    }

    /**
     * 设置情绪适配器
     */
    private void setQingxuData() {

        // A new adapter is built on each load, so the previous selection is lost and is restored
        // from defQingxu below.
        QingxuMainAdapter adapter = new QingxuMainAdapter(activity, mQingxuDatas);
        qingxuView.setAdapter(adapter);
        //设置默认首位置被选中
        if (TextUtils.isEmpty(defQingxu)){
            adapter.setSelect(0);
            adapter.notifyDataSetChanged();
            xuBean = mQingxuDatas.get(0);
            defQingxu = xuBean.getQingxu_name();
        }else {
            //获取下标
            int index = getIndex();
            moveToPosition(qingxuManager,qingxuView,index);
            adapter.setSelect(index);
            adapter.notifyDataSetChanged();
            xuBean = mQingxuDatas.get(index);
            defQingxu = xuBean.getQingxu_name();
        }
        // A tap selects the emotion, warns when it differs from the current one, recomputes
        // isChange against the emotion last synthesized and plays its preview clip. isChange is
        // OR-ed, so a change that is already pending is not cleared here.
        adapter.setOnItemClick(new QingxuMainAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                adapter.setSelect(position);
                adapter.notifyDataSetChanged();
                xuBean = mQingxuDatas.get(position);
                //判断情绪是否发生改变
                if (!defQingxu.equals(xuBean.getQingxu_name())){
                     ToastHelper.showCenterToast("情绪已切换，请点击重新生成配音");
                     defQingxu = xuBean.getQingxu_name();
                }

                //判断是不是同一个电音人,如果是继续比对数值参数
                 isChange = isChange || !firstQingxu.equals(defQingxu);
                // A pending change hides the playback bar and highlights the re-sync button.
                if (isChange){
                    barLay.setVisibility(View.GONE);
                    reSyncLay.setBackgroundResource(R.drawable.lay_blue4_bj);
                }else {
                    reSyncLay.setBackgroundResource(R.drawable.lay_black2a_solid4);
                }
                if (xuBean!= null){
                    // The preview needs a listen URL; without one a toast is shown and nothing
                    // plays.
                    if (!TextUtils.isEmpty(xuBean.getUrl_listen())){
                        playQingxu(xuBean.getUrl_listen(),xuBean.getUuid());
                    }else {
                        ToastHelper.showToast("音频链接数据为空");
                    }
                }
            }
        });
    }

    /**
     * Linear search for defQingxu by emotion name. It returns the first match, or 0 when the list
     * is null, empty or has no match. Example: names [A, B, C] with defQingxu B give 1.
     */
    private int getIndex() {
        int index = 0;
        if (mQingxuDatas != null && !mQingxuDatas.isEmpty()){
            for (int i = 0;i<mQingxuDatas.size();i++){
                if (defQingxu.equals(mQingxuDatas.get(i).getQingxu_name())){
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Chooses the starting voice. Without an intent bean, a cached SetVoiceBean wins; if nothing
     * is cached, getDefValue supplies defaults asynchronously, and setContent fills the editor in
     * both cases. With a bean, its values win, its text is loaded cut to words_up, and the values
     * are cached for later launches.
     */
    private void setDef() {
        if (comeBean == null) {
            //私有化操作
            qingxuBg.setVisibility(View.GONE);
            qingxuView.setVisibility(View.GONE);
            // Stores the voice id that is current at this point, before the cached model may
            // replace it.
            SharePManager.setUSE_VOICE_UUID(voiceID);
            SetVoiceBean model = UserInfoSp.getObject(activity,SetVoiceBean.class);
            if (model == null){
                getDefValue();
            }else {
                // The cached bean restores the voice identity and parameters; favourite state and
                // emotions still come from the server.
                defImage = imgPath = model.getImg_path();
                wordCount = model.getWord_count();
                defDesc = descfinal = model.getDesc();
                volume = model.getVolume();
                bgVolume = model.getBgVolume();
                voiceID = model.getVoiceId();
                yuDiao = model.getYudiao();
                defPerson = name = model.getName();
                yuSu = model.getYusu();
                // Cached settings carry no emotion, so the strip starts at its first entry.
                defQingxu = "";
                ImageUtil.loadVoiceImg(activity, defImage, ivPerson);
                tvDesc.setText(defDesc);
                tvVoiceName.setText(defPerson);
                getQingxu(voiceID);
                getIsSave();
            }
            setContent();
        } else {
            //不为空,优先使用传入的数据
            //设置情绪大小等属性
            defQingxu = comeBean.getUuid_qingxu();
            wordCount = comeBean.getWords_up();
            voiceID = comeBean.getId_peiyin_yuan();
            name = comeBean.getName_dubber();
            imgPath = comeBean.getImg_dubber();
            yuDiao = comeBean.getPitch_rate();
            yuSu = comeBean.getSpeech_rate();
            descfinal = comeBean.getDesc_dubber();
            volume = comeBean.getVolume();
            //缺少背景音乐音量
            bgVolume = "5";
            getQingxu(voiceID);
            if (!TextUtils.isEmpty(comeBean.getContent())) {
                etContent.setText("");
                // The editor is cleared and then filled with the bean text cut to wordCount; the
                // TextWatcher is not attached yet, so no message 1 is posted.
                if (comeBean.getContent().length() > wordCount) {
                    etContent.setText(comeBean.getContent().substring(0, wordCount));
                    etContent.setSelection(wordCount);
                    tvCount.setText(String.valueOf(wordCount));
                    tvtCount.setText(String.valueOf(wordCount));
                } else {
                    etContent.setText(comeBean.getContent());
                    etContent.setSelection(comeBean.getContent().length());
                    tvCount.setText(String.valueOf(comeBean.getContent().length()));
                    tvtCount.setText(String.valueOf(comeBean.getContent().length()));
                }

                tvSync.setBackgroundResource(R.drawable.lay_oragen2e_solid4);
            }
            // Caches the incoming voice so a later launch without a bean restores it; no replay
            // value is set on this bean.
            SetVoiceBean set = new SetVoiceBean();
            set.setVoiceId(voiceID);
            set.setVolume(volume);
            set.setYudiao(yuDiao);
            set.setYusu(yuSu);
            set.setBgVolume(bgVolume);
            set.setDesc(descfinal);
            set.setImg_path(imgPath);
            set.setName(name);
            set.setWord_count(wordCount);
            UserInfoSp.putObject(activity,set);
            ImageUtil.loadVoiceImg(activity, comeBean.getImg_dubber(), ivPerson);
            tvDesc.setText(comeBean.getDesc_dubber());
            tvVoiceName.setText(comeBean.getName_dubber());
            // Favourite state comes from the bean here rather than from getIsSave.
            if (comeBean.getIs_shoucang() == 1) {
                isSave = true;
                ivSave.setImageResource(R.mipmap.ic_save_select);
            } else {
                isSave = false;
                ivSave.setImageResource(R.mipmap.ic_save_normal);
            }
        }
        tvLimit1.setText("/" + wordCount);
        tvLimit.setText("/" + wordCount);
    }
    /**
     * Brings item n into view. Before the first visible item or after the last one it jumps with
     * scrollToPosition. When n is visible it scrolls by that child's left offset so the item lands
     * at the start; for example, with first visible 2 and n 4, child 2's left edge of 300 px gives
     * scrollBy(300, 0). Right after a new adapter is set nothing is laid out, both positions are
     * -1, and the last branch runs.
     */
    private void moveToPosition(LinearLayoutManager manager, RecyclerView mRecyclerView, int n) {
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        if (n <= firstItem ){
            mRecyclerView.scrollToPosition(n);
        }else if ( n <= lastItem ){
            int left = mRecyclerView.getChildAt(n - firstItem).getLeft();
            mRecyclerView.scrollBy(left, 0);
        }else{
            mRecyclerView.scrollToPosition(n);
        }
    }
    /**
     * 设置内容
     */
    private void setContent() {
        // Fills an empty editor at startup. Intent text goes in through setInfo first; otherwise
        // cached text is used. Either is cut to wordCount and recorded as firstContent, so
        // unchanged text does not count as edited. An editor that already holds text keeps it
        // unless intent text exists.
        if (TextUtils.isEmpty(etContent.getText().toString())) {
            //判断本地是否有缓存
            if (!TextUtils.isEmpty(SharePManager.getCACHED_EDIT_CONTENT())) {
                if (etContent != null) {
                    //判断粘贴系统公用否
                    if (TextUtils.isEmpty(tiquContent)) {
                        //判断缓存的字数是否超过字数上限
                        if (SharePManager.getCACHED_EDIT_CONTENT().length() > wordCount) {
                            etContent.setText(SharePManager.getCACHED_EDIT_CONTENT().substring(0, wordCount));
                            firstContent = SharePManager.getCACHED_EDIT_CONTENT().substring(0, wordCount);
                            tvCount.setText(String.valueOf(wordCount));
                            tvtCount.setText(String.valueOf(wordCount));
                            etContent.setSelection(wordCount);
                        } else {
                            etContent.setText(SharePManager.getCACHED_EDIT_CONTENT());
                            firstContent = SharePManager.getCACHED_EDIT_CONTENT();
                            tvCount.setText(String.valueOf(SharePManager.getCACHED_EDIT_CONTENT().length()));
                            tvtCount.setText(String.valueOf(SharePManager.getCACHED_EDIT_CONTENT().length()));
                            etContent.setSelection(SharePManager.getCACHED_EDIT_CONTENT().length());
                        }
                        tvSync.setBackgroundResource(R.drawable.lay_oragen2e_solid4);
                    } else {
                        setInfo();
                    }
                }
            } else {
                if (!TextUtils.isEmpty(tiquContent)) {
                    setInfo();
                } else {
                    tvSync.setBackgroundResource(R.drawable.lay_black2a_solid4);
                }
            }
        } else {
            if (!TextUtils.isEmpty(tiquContent)) {
                setInfo();
            } else {
                tvSync.setBackgroundResource(R.drawable.lay_black2a_solid4);
            }
        }
        // requestFocus only succeeds on a focusable view, so both focus flags are set first.
        etContent.setFocusable(true);
        etContent.setFocusableInTouchMode(true);
        etContent.requestFocus();
        tvLimit1.setText("/" + wordCount);
        tvLimit.setText("/" + wordCount);
    }

    /**
     * Loads the intent text into the editor, cut to wordCount, and records it as firstContent.
     * tiquContent must be non-empty; both callers check this with TextUtils.isEmpty.
     */
    private void setInfo() {
        if (tiquContent.length() > wordCount) {
            etContent.setText(tiquContent.substring(0, wordCount));
            firstContent = tiquContent.substring(0, wordCount);
            tvCount.setText(String.valueOf(wordCount));
            tvtCount.setText(String.valueOf(wordCount));
            tvSync.setBackgroundResource(R.drawable.lay_oragen2e_solid4);
            etContent.setSelection(wordCount);
        } else {
            etContent.setText(tiquContent);
            firstContent = tiquContent;
            tvCount.setText(String.valueOf(firstContent.length()));
            tvtCount.setText(String.valueOf(tiquContent.length()));
            tvSync.setBackgroundResource(R.drawable.lay_oragen2e_solid4);
            etContent.setSelection(tiquContent.length());
        }
    }


    /**
     * Request code 100 is shared by the voice picker and the music picker; onActivityResult tells
     * them apart by result code.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.use_jiacheng_tv:
                Intent intent1 = new Intent(activity, WebActivity.class);
                intent1.putExtra("type","6");
                startActivity(intent1);
                break;
            case R.id.main_jubao_tv:
                showFeedDialog();
                break;
            case R.id.bg_music_lay://背景音乐
                Intent j = new Intent(activity, BgMusicActivity.class);
                j.putExtra("bg_model", musicBean);
                startActivityForResult(j, 100);
                break;
            case R.id.down_peiyin_lay:
                toIntentDown();
                break;
            case R.id.edit_clean_tv://清空编辑框
            case R.id.edit_topclean_tv:
                // Clearing is offered only when the text holds more than spaces.
                if (!TextUtils.isEmpty(etContent.getText().toString().replace(" ", ""))) {
                    cleanTxt();
                }
                break;
            case R.id.edit_jiange_tv://编辑框停顿
            case R.id.edit_topjiange_tv:
                showSetDialog();
                break;
            case R.id.sync_voice_lay:
                //重新合成：条件，内容改了或者重新设置了参数
                if (etContent.getText().toString().equals(firstContent) && !isChange) {
                    ToastHelper.showCenterToast("请修改内容或重新设置后操作");
                } else {
                    synthVoice();
                }
                break;
            case R.id.tv_sync_voice://合成
                synthVoice();
                break;
            case R.id.change_person_tv://切换电音人
                // The current voice id is stored before the picker opens; the picker returns its
                // choice with result code 101.
                SharePManager.setUSE_VOICE_UUID(voiceID);
                Intent i = new Intent(activity, VoiceTypeActivity.class);
                startActivityForResult(i, 100);
                break;
            case R.id.edit_duoyin_tv:
            case R.id.edit_topduoyin_tv:
                // returnStr removes spaces, so more than four characters (at least five) are
                // needed. The text sent to DuoYinActivity also has its spaces removed, and its
                // result on request 200 replaces the editor text.
                if (returnStr().length()> 4){
                    Intent intent = new Intent(activity, DuoYinActivity.class);
                    intent.putExtra("content", etContent.getText().toString().replace(" ", ""));
                    startActivityForResult(intent, 200);
                }else {
                    ToastHelper.showCenterToast("最少输入5个字哦");
                }
                break;
            case R.id.play_pause_iv:
                // An existing player toggles between start and pause, and start also restarts the
                // progress loop. With no player (never created, or released on completion)
                // play(playPath) builds a new one.
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        handler.postDelayed(runnable, 0);
                        ivPlay.setImageResource(R.mipmap.ic_zhubo_pause);
                    } else {
                        mediaPlayer.pause();
                        ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
                    }
                } else {
                    play(playPath);
                }
                break;
            case R.id.duo_peiyin_lay:
                addClickMenu("shouye_duorenpeiyin");
                toIntent(DuorenActivity.class);
                break;
            case R.id.save_voice_iv://收藏
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())){
                    toIntent(LoginActivity.class);
                }else {
                    // The icon flips before the request; saveVoice sends only the voice id, and
                    // its reply does not reset isSave.
                    isSave = !isSave;
                    if (isSave) {
                        ivSave.setImageResource(R.mipmap.ic_save_select);
                    } else {
                        ivSave.setImageResource(R.mipmap.ic_save_normal);
                    }

                    saveVoice(voiceID);
                }
                break;
            case R.id.lay_set_voice://参数
                // Compares the dialog's values with the cached SetVoiceBean. All equal clears
                // isChange; any difference sets it and caches a new bean that keeps the old voice
                // identity. In the callback, mvolume is the background volume and mvolme the voice
                // volume.
                DialogVoiceSet dialog = new DialogVoiceSet(activity);
                dialog.showVoiceSet();
                dialog.setOnClick(new DialogVoiceSet.OnClick() {
                    @Override
                    public void onConfirm(String mvolme, String myusu, String myuDiao, String mvolume,int replay) {
                        SetVoiceBean oldModel = UserInfoSp.getObject(activity,SetVoiceBean.class);
                        if (oldModel != null){
                            if (oldModel.getBgVolume().equals(mvolume)&&oldModel.getVolume().equals(mvolme)&&oldModel.getYusu().equals(myusu)&&oldModel.getYudiao().equals(myuDiao)&&replay == oldModel.getReplay()){
                               isChange = false;
                            }else {
                               isChange = true;
                                SetVoiceBean newModel = new SetVoiceBean();
                                newModel.setBgVolume(mvolume);
                                newModel.setYusu(myusu);
                                newModel.setYudiao(myuDiao);
                                newModel.setVolume(mvolme);
                                newModel.setReplay(replay);
                                newModel.setVoiceId(oldModel.getVoiceId());
                                newModel.setDesc(oldModel.getDesc());
                                newModel.setImg_path(oldModel.getImg_path());
                                newModel.setName(oldModel.getName());
                                newModel.setWord_count(oldModel.getWord_count());
                                UserInfoSp.putObject(activity,newModel);
                            }

                            if (!isChange){
                                reSyncLay.setBackgroundResource(R.drawable.lay_black2a_solid4);
                            }else {
                                reSyncLay.setBackgroundResource(R.drawable.lay_blue4_bj);
                            }
                        }

                        // The fields are updated even when no cached bean exists, so the next
                        // synthesis sends the new values.
                        yuSu = myusu;
                        volume = mvolme;
                        yuDiao = myuDiao;
                        bgVolume= mvolume;
                        openReplay = replay;
                    }
                });
                break;
            default:
                break;
        }
    }

    private void showFeedDialog() {
        // The dialog is kept in a field so the submit callback can dismiss it before the success
        // dialog is shown.
        feedDialog = new DialogFeed(activity);
        feedDialog.showWarn();
        feedDialog.setOnClick(new DialogFeed.OnClick() {
            @Override
            public void onClick(String content) {
                feedDialog.dismiss();
                //弹一个成功dialog
                showFeedSuc();
            }
        });
    }

    /**
     * Referenced from the submit callback in showFeedDialog.
     */
    DialogFeed feedDialog;

    private void showFeedSuc() {
        // Confirmation dialog that only closes itself.
        DialogJubaoSuc sucDialog = new DialogJubaoSuc(activity);
        sucDialog.showWarn();
        sucDialog.setOnClick(new DialogJubaoSuc.OnClick() {
            @Override
            public void onClose() {
                sucDialog.dismiss();
            }
        });
    }

    /**
     * 清空编辑框文本
     */

    private void cleanTxt() {
        // Asks for confirmation before clearing. Clearing fires the TextWatcher, whose empty-text
        // branch resets the counters and the cache. This callback also brings back the sync button
        // if a result was showing.
        DialogCleanTxt dialog = new DialogCleanTxt(activity);
        dialog.showConfrim();
        dialog.setOnClick(new DialogCleanTxt.OnClick() {
            @Override
            public void onClick() {
                etContent.setText("");
                if (tvSync.getVisibility() == View.GONE) {
                    tvSync.setVisibility(View.VISIBLE);
                    reDownLay.setVisibility(View.GONE);
                    barLay.setVisibility(View.GONE);
                }
            }
        });
    }

    private void toIntentDown() {
        // Packs the current text, voice, parameters, emotion, synthesized link, limit and
        // favourite state into an OneVoiceBean for AudioFormatActivity. synthPath stays empty
        // until a synthesis succeeds.
        OneVoiceBean model = new OneVoiceBean();
        model.setContent(etContent.getText().toString());
        model.setVolume(volume);
        model.setPitch_rate(yuDiao);
        model.setSpeech_rate(yuSu);
        model.setName_dubber(name);
        model.setUuid_qingxu(defQingxu);
        model.setImg_dubber(imgPath);
        model.setId_peiyin_yuan(voiceID);
        model.setDesc_dubber(descfinal);
        model.setPy_link(synthPath);
        //长度
        model.setWords_up(wordCount);
        if (isSave) {
            model.setIs_shoucang(1);
        } else {
            model.setIs_shoucang(0);
        }
        Intent intent = new Intent(activity, AudioFormatActivity.class);
        intent.putExtra("voice_model", model);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles four results: 100/101 a new voice, 100/102 a chosen track, 100/103 music
        // removed, and 200/201 text with pronunciation marks. Whichever branch ran, the re-sync
        // button colour is refreshed from isChange at the end.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 101){
            if (data != null){
                OneVoiceBean model = (OneVoiceBean) data.getSerializableExtra("voice_model");
                if (model != null){
                    // Adopts the picked voice, caches it with the current background volume and
                    // replay flag, and re-cuts the editor to the new limit. Example: 6000
                    // characters with a new words_up of 3000 keep the first 3000.
                    name = model.getName_dubber();
                    tvDesc.setText(model.getDesc_dubber());
                    voiceID = model.getId_peiyin_yuan();
                    name = model.getName_dubber();
                    imgPath = model.getImg_dubber();
                    yuDiao = model.getPitch_rate();
                    yuSu = model.getSpeech_rate();
                    descfinal = model.getDesc_dubber();
                    volume = model.getVolume();
                    wordCount = model.getWords_up();
                    defQingxu = model.getUuid_qingxu();
                    SetVoiceBean set = new SetVoiceBean();
                    set.setVoiceId(voiceID);
                    set.setVolume(volume);
                    set.setYudiao(yuDiao);
                    set.setYusu(yuSu);
                    set.setBgVolume(bgVolume);
                    set.setName(name);
                    set.setDesc(descfinal);
                    set.setWord_count(wordCount);
                    set.setImg_path(imgPath);
                    set.setReplay(openReplay);
                    UserInfoSp.putObject(activity,set);
                    ImageUtil.loadVoiceImg(activity,model.getImg_dubber(),ivPerson);
                    // Setting the text fires the TextWatcher again, so the counters and cache are
                    // also refreshed through mHandler.
                    if (!TextUtils.isEmpty(etContent.getText().toString())){
                        if (etContent.getText().toString().length() > wordCount) {
                            etContent.setText(etContent.getText().toString().substring(0, wordCount));
                            etContent.setSelection(etContent.getText().toString().length());
                            tvCount.setText(String.valueOf(wordCount));
                            tvtCount.setText(String.valueOf(wordCount)); } else {
                            etContent.setText(etContent.getText().toString());
                            etContent.setSelection(etContent.getText().toString().length());
                            tvCount.setText(String.valueOf(etContent.getText().toString().length()));
                            tvtCount.setText(String.valueOf(etContent.getText().toString().length())); }
                    }

                    tvVoiceName.setText(model.getName_dubber());
                    if (model.getIs_shoucang() == 1) {
                        isSave = true;
                        ivSave.setImageResource(R.mipmap.ic_save_select);
                    } else {
                        isSave = false;
                        ivSave.setImageResource(R.mipmap.ic_save_normal);
                    }
                    tvLimit1.setText("/" + wordCount);
                    tvLimit.setText("/" + wordCount);
                    getQingxu(voiceID);
                    // A different voice always counts as a change; the same voice counts only when
                    // the emotion differs from the last synthesized one or a change was already
                    // pending.
                    if (firstVoiceId.equals(voiceID)){
                        isChange = isChange || !firstQingxu.equals(defQingxu);
                    }else {
                        isChange = true;
                    }
                }
            }
        }else if (requestCode == 100 && resultCode == 102){
            if (data != null){
                musicBean = (BgMusicBean) data.getSerializableExtra("bg_model");
                if (musicBean != null){
                    // Choosing a track other than the current bgID marks a change, and the
                    // background volume goes back to 5.
                    isChange = isChange || !bgID.equals(musicBean.getUuid());
                    bgID = musicBean.getUuid();
                    bgVolume = "5";
                    tvBgMusic.setText(musicBean.getBgm_title());
                }else {
                    // A 102 result without a bean clears isChange and the music selection.
                    isChange = false;
                    musicBean = null;
                    tvBgMusic.setText("背景音乐");
                }

            }
        }else if (requestCode == 100 && resultCode == 103){
            // Removing music always marks a change; bgVolume becomes empty and is sent that way as
            // bgm_yinliang.
            isChange = true;
            bgID = "";
            bgVolume = "";
            tvBgMusic.setText("背景音乐");
            musicBean = null;
        }else if (requestCode == 200 && resultCode == 201){
            if (data != null){
                String content = data.getStringExtra("duoyin_content");
                // The returned text passes through the TextWatcher, so stringFilter removes any
                // characters outside its allowed set.
                etContent.setText(content);
            }
        }
        if (!isChange){
            reSyncLay.setBackgroundResource(R.drawable.lay_black2a_solid4);
        }else {
            reSyncLay.setBackgroundResource(R.drawable.lay_blue4_bj);
        }
    }

    /**
     * 文本停顿弹窗
     */
    private void showSetDialog() {
        // Maps the dialog's five positions to pause tags carried inside the synthesis text; any
        // other position leaves content empty and inserts nothing. isHaveWorld strips these same
        // tags when counting characters.
        DialogGeSu dialog = new DialogGeSu(activity);
        dialog.showVoiceSet();
        dialog.setOnClick(new DialogGeSu.OnClick() {
            @Override
            public void onClick(int position) {
                String content = "";
                if (position == 0) {
                    //200毫秒
                    content = "#!200ms#";
                } else if (position == 1) {
                    //500毫秒
                    content = "#!500ms#";
                } else if (position == 2) {
                    //1秒
                    content = "#!1000ms#";
                } else if (position == 3) {
                    //2秒
                    content = "#!2000ms#";
                } else if (position == 4) {
                    //2.5秒
                    content = "#!2500ms#";
                }
                if (!TextUtils.isEmpty(content)) {
                    setEditContent(content);
                }
            }
        });
    }

    /**
     * 光标指定位置插入内容
     *
     * @param content
     */
    private void setEditContent(String content) {
        // Inserts at the cursor; a missing selection (-1) or a cursor at the end appends instead.
        // Example: "abcd" with the cursor at 2 becomes "ab#!500ms#cd".
        int index = etContent.getSelectionStart();
        Editable editable = etContent.getEditableText();
        if (index < 0 || index >= editable.length()) {
            editable.append(content);
        } else {
            editable.insert(index, content);
        }
    }

    /**
     * 控制编辑框内容
     */
    private void controlContent() {
        // Each change runs stringFilter. If characters were removed, the filtered text is set
        // back, which re-enters this callback once with clean text, and the cursor moves to the
        // end. Both paths post message 1, so mHandler's limit and button checks run after this
        // callback returns.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String editable = etContent.getText().toString();
                String str = stringFilter(editable);
                if (!editable.equals(str)) {
                    etContent.setText(str);
                    //设置新的光标所在位置
                    etContent.setSelection(str.length());
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 过滤emoji表情
     *
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        // Deletes each character outside the allowed class: ASCII letters and digits, CJK
        // ideographs from U+4E00 to U+9FA5, space, newline and the listed punctuation. Emoji and
        // other symbols are therefore dropped. Example: "Hi😀！" becomes "Hi！".
        String reg = "[^a-zA-Z0-9\u4E00-\u9FA5，。&='“”,%./<>?？!！\\[\\] （）\\n();；‘：#:’《》…]";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    //页面跳转
    private void toIntent(Class c) {
        // Each screen opened this way gets the current voice id as voice_uuid.
        Intent intent = new Intent(activity, c);
        intent.putExtra("voice_uuid", voiceID);
        startActivity(intent);
    }

    /**
     * For a logged-in user, VIP status, favourite state and remaining usage are refreshed on each
     * return. Cached text is restored only into an empty editor, and then also becomes
     * firstContent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())){
            getIsVip();
            getIsSave();
            getIsUse();
        }
        if (!TextUtils.isEmpty(SharePManager.getCACHED_EDIT_CONTENT())) {
            if (etContent != null) {
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    etContent.setText(SharePManager.getCACHED_EDIT_CONTENT());
                    firstContent = SharePManager.getCACHED_EDIT_CONTENT();
                    tvCount.setText(String.valueOf(SharePManager.getCACHED_EDIT_CONTENT().length()));
                    tvtCount.setText(String.valueOf(SharePManager.getCACHED_EDIT_CONTENT().length()));
                }
            }
        }
    }

    /**
     * 合成相关
     */
    private void synthVoice() {
        // Without a user id, login opens instead. Blank text, or fewer than five characters after
        // removing spaces and pause tags, shows the same hint; otherwise synthFinal runs.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toIntent(LoginActivity.class);
        } else {
            if (TextUtils.isEmpty(etContent.getText().toString().replace(" ", ""))) {
                ToastHelper.showCenterToast("最少输入5个字哦");
            } else {
                //判断是否合理
                if (!isHaveWorld()){
                    ToastHelper.showCenterToast("最少输入5个字哦");
                }else {
                    synthFinal();
                }

            }
        }
    }

    /**
     * 实现合成逻辑
     */
    private void synthFinal() {
        // Snapshots text, voice and emotion as the last-synthesized state before the request, so
        // later edits are compared against them; the snapshot stays even if the request then
        // fails.
        firstContent = etContent.getText().toString();
        firstVoiceId = voiceID;
        firstQingxu = defQingxu;
        if (isChange){
            isChange = false;
        }
        reSyncLay.setBackgroundResource(R.drawable.lay_black2a_solid4);
        synthNewMethod();
    }

    /**
     * 合成新接口
     */
    private void synthNewMethod() {
        // Pauses any playback and stops the progress loop, shows a loading dialog, then posts the
        // text and every voice parameter. onStatus branches on the server status, and each branch
        // dismisses the loader: 1006 opens VipActivity, 1003 and 1004 show dialogs that lead to
        // MyVoiceActivity, 1009 offers VipZishuActivity, and any other status toasts the server
        // message or a default failure text.
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            handler.removeCallbacks(runnable);
            mediaPlayer.pause();
            ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
        }
        ceshiLoad = new DialogLoading(activity);
        ceshiLoad.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("text", etContent.getText().toString());
        params.put("bgm_yinliang", bgVolume);
        params.put("id_peiyin_yuan", voiceID);
        params.put("id_bgm", bgID);
        params.put("device_qudao",getString(R.string.youmeng_channel));
        params.put("qingxu_name",defQingxu);
        params.put("speech_rate", yuSu);
        params.put("volume", volume);
        params.put("pitch_rate", yuDiao);
        params.put("versions",getString(R.string.update_version));
        LogUtil.log("合成接口"+etContent.getText().toString());
        RxManager manger = new RxManager();
        RetrofitManager instance = RetrofitManager.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        // This request goes through RetrofitManager, a different singleton from the
        // RetrofitManagers used by the other requests.
        manger.addObserver(instance.doRequest(instance.getRequestService().syncNewVoice(params), new RxObserverListener<String>() {
            @Override
            public void onStatus(ErrorBean errorBean) {

                if ("1006".equals(errorBean.getStatus())) {
                    if (ceshiLoad !=null){
                        ceshiLoad.dismiss();
                    }
                    ToastHelper.showCenterToast(errorBean.getMessage());
                    toIntent(VipActivity.class);
                } else if ("1002".equals(errorBean.getStatus())) {
                    if (ceshiLoad !=null){
                        ceshiLoad.dismiss();
                    }
                    if (!TextUtils.isEmpty(errorBean.getMessage())){
                        ToastHelper.showCenterToast(errorBean.getMessage());
                    }else {
                        ToastHelper.showCenterToast("合成失败");
                    }
                }else if ("1003".equals(errorBean.getStatus())){
                    if (ceshiLoad !=null){
                        ceshiLoad.dismiss();
                    }

                    DialogVoiceSuf dialog2 = new DialogVoiceSuf(activity);
                    dialog2.showWarn();
                    dialog2.setOnClick(new DialogVoiceSuf.OnClick() {
                        @Override
                        public void onClick() {
                            toIntent(MyVoiceActivity.class);
                        }
                    });
                }else if ("1004".equals(errorBean.getStatus())){
                    if (ceshiLoad !=null){
                        ceshiLoad.dismiss();
                    }
                    //字数不足
                    DialogVoiceLoad dialog5 = new DialogVoiceLoad(activity);
                    dialog5.showWarn();
                    dialog5.setOnClick(new DialogVoiceLoad.OnClick() {
                        @Override
                        public void onClick() {
                            toIntent(MyVoiceActivity.class);
                        }
                    });
                }else if ("1009".equals(errorBean.getStatus())){
                    //今日字数达到上限
                    if (ceshiLoad !=null){
                        ceshiLoad.dismiss();
                    }
                    DialogZishuWarn dialog2 = new DialogZishuWarn(activity);
                    dialog2.showWarn(2,"您的当日配音字数已达上限，若继续使用请购买字数包!");
                    dialog2.setOnClick(new DialogZishuWarn.OnClick() {
                        @Override
                        public void onConfirm(int type) {
                            toIntent(VipZishuActivity.class);
                        }

                        @Override
                        public void onCancle(int type) {

                        }
                    });
                }
                else{
                    if (ceshiLoad !=null){
                        ceshiLoad.dismiss();
                    }
                    if (!TextUtils.isEmpty(errorBean.getMessage())){
                        ToastHelper.showCenterToast(errorBean.getMessage());
                    }else {
                        ToastHelper.showCenterToast("合成失败");
                    }
                }
            }

            @Override
            public void onSuccess(String content) {

                // A non-empty reply is the audio link. playPath appends ".mp3" to it, the screen
                // switches to the playback row, and message 2 on mHandler starts playback. When
                // the cached VIP flag is 0, the remaining usage is refreshed afterward.
                if (!TextUtils.isEmpty(content)) {
                    synthPath = content;
                    tvSync.setVisibility(View.GONE);
                    barLay.setVisibility(View.VISIBLE);
                    reDownLay.setVisibility(View.VISIBLE);
                    playPath = synthPath + ".mp3";
                    ToastHelper.showCenterToast("合成成功");
                    if (ceshiLoad !=null){
                        ceshiLoad.dismiss();
                    }
                    mHandler.sendEmptyMessage(2);
                    if (SharePManager.getCachedVip() == 0){
                        getIsUse();
                    }
                } else {
                    if (ceshiLoad !=null){
                        ceshiLoad.dismiss();
                    }
                    // An empty link leaves the screen in its previous state apart from the
                    // snapshot already taken in synthFinal.
                    ToastHelper.showCenterToast("链接为空");
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtil.log("错误异常" + e.getMessage());
                if (ceshiLoad !=null){
                    ceshiLoad.dismiss();
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                LogUtil.log("完成");
            }
        }));
    }

    protected String time(long time) {
        // Formats a millisecond position as mm:ss in UTC, so no time-zone offset is added.
        // Example: 65400 ms gives "01:05".
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(time);
        return format.format(ca.getTime());
    }

    /**
     * 设置总时长
     *
     * @param textView
     * @param time
     */
    private void setTime(TextView textView, int time) {
        // Builds the "/m:ss" total label from whole seconds; minutes are padded only in the "00"
        // case. Examples: 9 gives "/00:09", 125 gives "/2:05".
        int minute = time / 60;
        int second = time % 60;
        if (minute == 0) {
            if (second < 10) {
                textView.setText("/" + "00:" + "0" + second);
            } else {
                textView.setText("/" + "00:" + second);
            }
        } else {
            if (second < 10) {
                textView.setText("/" + minute + ":" + "0" + second);
            } else {
                textView.setText("/" + minute + ":" + second);
            }
        }
    }

    //MediaPlayer 进行音频文件的播放
    private MediaPlayer mediaPlayer;

    /**
     * Releases any existing player and its progress loop, creates a new player for playPath, sets
     * looping from openReplay and prepares it asynchronously; onPrepared starts playback and the
     * progress loop. On completion the player is released and set to null, so the play button
     * builds a new one. When looping is on, the completion listener is not called, so that reset
     * happens only for single play.
     */
    private void play(String playPath) {
        try {
            if (mediaPlayer != null) {
                handler.removeCallbacks(runnable);
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(playPath);
            if (openReplay == 1){
                mediaPlayer.setLooping(true);
            }else {
                mediaPlayer.setLooping(false);
            }
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    //开始刷新播放进度
                    handler.postDelayed(runnable, 0);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            ToastHelper.showCenterToast("播放失败");
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                proBar.setProgress(0);
                mediaPlayer.seekTo(0);
                tvTime.setText("00:00");
                mediaPlayer.release(); //释放
                mediaPlayer = null;
                ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
            }
        });
        proBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    // The bar counts whole seconds, so progress 12 seeks to 12000 ms.
                    mediaPlayer.seekTo(seekBar.getProgress() * 1000);
                }
            }
        });
    }
    /**
     * 播放情绪试听
     */
    private void playQingxu(String playPath,String uuid){
        // Emotion previews share mediaPlayer with synthesized playback. The same uuid as the last
        // preview toggles pause and start on an existing player, or loads a new one if none
        // exists. A different uuid releases the current player and loads the new clip. The
        // progress loop is not started for previews.
        if (TextUtils.isEmpty(playPath)){
            return;
        }
        if (qingxu_uuid.equals(uuid)){
            if (mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
                startPlayQingx(playPath,uuid);
            }else {
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                }else {
                    mediaPlayer.start();
                }
            }
        }else {
            if (mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
            }else {
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }
            startPlayQingx(playPath,uuid);
        }
    }
    private void startPlayQingx(String playPath, String uuid) {
        // Sets the data source, starts playback once prepared, and records uuid as qingxu_uuid
        // only after setDataSource succeeded; an IOException leaves qingxu_uuid as it was.
        if (mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
        }
        if (!TextUtils.isEmpty(playPath)){
            try {
                mediaPlayer.setDataSource(playPath);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mediaPlayer.prepareAsync();
                if (!TextUtils.isEmpty(uuid)){
                    qingxu_uuid = uuid;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * True when the space-free text, with the five pause tags removed, still has at least five
     * characters. Example: "ab#!500ms#cd" counts 4 and fails, and adding "e" makes it pass.
     */
    public boolean isHaveWorld() {
       return returnStr().replace("#!200ms#","")
               .replace("#!500ms#","")
               .replace("#!1000ms#","")
               .replace("#!2000ms#","")
               .replace("#!2500ms#","").length()>= 5 ;
    }
    private String returnStr(){
        // Removes spaces and swaps the ASCII comma, period and question mark for their full-width
        // forms. The swaps keep the length, so only the space removal changes the count.
        return etContent.getText().toString().replace(" ","")
                .replace(",", "，")
                .replace(".", "。")
                .replace("?", "？");
    }

    private void getIsSave() {
        // Asks whether voiceID is a favourite: "0" or an empty reply means no, and any other
        // non-empty value means yes. Errors reset the state to not saved.
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("id_peiyinyuan", voiceID);
        params.put("versions",getString(R.string.update_version));
        RxManager manger = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        manger.addObserver(instance.doRequest(instance.getRequestService().isSave(params), new RxObserverListener<String>() {
            @Override
            public void onStatus(ErrorBean errorBean) {
            }

            @Override
            public void onSuccess(String content) {
                if (!TextUtils.isEmpty(content)) {
                    if ("0".equals(content)) {
                        isSave = false;
                        ivSave.setImageResource(R.mipmap.ic_save_normal);
                    } else {
                        isSave = true;
                        ivSave.setImageResource(R.mipmap.ic_save_select);
                    }
                } else {
                    isSave = false;
                    ivSave.setImageResource(R.mipmap.ic_save_normal);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                isSave = false;
                ivSave.setImageResource(R.mipmap.ic_save_normal);
            }
        }));
    }

    private void getDefValue() {
        // Fetches the default voice when nothing is cached. A bean fills every field; a null bean
        // falls back to built-in values. Both paths cache the result, update the header views and
        // then load emotions and favourite state.
        loading = new DialogLoading(activity);
        loading.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("versions",getString(R.string.update_version));
        RxManager manger = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        manger.addObserver(instance.doRequest(instance.getRequestService().getDef(params), new RxObserverListener<DefVoiceBean>() {
            @Override
            public void onStatus(ErrorBean errorBean) {
               if (loading != null){
                   loading.dismiss();
               }
            }

            @Override
            public void onSuccess(DefVoiceBean model) {
                if (model != null) {
                    defImage = imgPath = model.getImg_dubber();
                    defDesc =  descfinal = model.getDesc_dubber();
                    volume = model.getVolume();
                    wordCount = model.getWords_up();
                    defQingxu = "";
                    bgVolume = "5";
                    voiceID = model.getUuid();
                    yuDiao = model.getPitch_rate();
                    defPerson = name = model.getName_dubber();
                    yuSu = model.getSpeech_rate();
                    //缓存
                    SetVoiceBean user = new SetVoiceBean();
                    user.setVoiceId(voiceID);
                    user.setVolume(volume);
                    user.setYudiao(yuDiao);
                    user.setYusu(yuSu);
                    user.setBgVolume(bgVolume);
                    user.setWord_count(wordCount);
                    user.setImg_path(defImage);
                    user.setName(name);
                    user.setDesc(defDesc);

                    UserInfoSp.putObject(activity,user);
                    ImageUtil.loadVoiceImg(activity, defImage, ivPerson);
                    tvDesc.setText(defDesc);
                    tvVoiceName.setText(defPerson);
                    getQingxu(voiceID);
                    getIsSave();
                } else {
                    yuSu = "0";
                    defPerson = name = "思诚";
                    voiceID = "004";
                    yuDiao = "0";
                    volume = "50";
                    defQingxu = "";
                    bgVolume = "5";
                    defImage = imgPath = "https://cdn.example/peiyin_doudi/peiyinyuan/ali/sicheng.png";
                    defDesc = descfinal = "声音嘹亮，慷慨激昂";
                    wordCount =5000;

                    //缓存
                    SetVoiceBean user = new SetVoiceBean();
                    user.setVoiceId(voiceID);
                    user.setVolume(volume);
                    user.setYudiao(yuDiao);
                    user.setYusu(yuSu);
                    user.setBgVolume(bgVolume);
                    user.setWord_count(wordCount);
                    user.setImg_path(imgPath);
                    user.setName(name);
                    user.setDesc(descfinal);
                    UserInfoSp.putObject(activity,user);
                    ImageUtil.loadVoiceImg(activity, imgPath, ivPerson);
                    tvDesc.setText(descfinal);
                    tvVoiceName.setText(name);
                    getQingxu(voiceID);
                    getIsSave();
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loading != null){
                    loading.dismiss();
                }
            }
        }));
    }
    private void getIsVip() {
        // Refreshes the cached VIP flag, end time and type without touching the UI; later checks
        // such as the one after synthesis read these cached values.
        Map<String, String> mapvip = new HashMap<>();
        mapvip.put("id_user", SharePManager.getCachedUserid());
        mapvip.put("qudao", getString(R.string.youmeng_channel));
        mapvip.put("versions", getString(R.string.update_version));
        RxManager manger = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        manger.addObserver(instance.doRequest(instance.getRequestService().isVip(mapvip), new RxObserverListener<VipBean>() {
            @Override
            public void onStatus(ErrorBean errorBean) {

            }

            @Override
            public void onSuccess(VipBean data) {
                if (data != null) {
                    SharePManager.setCachedVip(data.getIs_member());
                    SharePManager.setCACHED_VIP_END(data.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(data.getMember_type());
                }
            }
        }));
    }
    //首次和回来后的提示
    private void getInfo() {
        // Sends the same VIP request as getIsVip and then decides on a popup: flag 0 loads the
        // home popup data, and flag 1 checks the renewal offers. It runs only from getVersionData.
        Map<String, String> mapvip = new HashMap<>();
        mapvip.put("id_user", SharePManager.getCachedUserid());
        mapvip.put("qudao", getString(R.string.youmeng_channel));
        mapvip.put("versions", getString(R.string.update_version));
        RxManager manger = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        manger.addObserver(instance.doRequest(instance.getRequestService().isVip(mapvip), new RxObserverListener<VipBean>() {
            @Override
            public void onStatus(ErrorBean errorBean) {

            }

            @Override
            public void onSuccess(VipBean data) {
                if (data != null) {
                    SharePManager.setCachedVip(data.getIs_member());
                    SharePManager.setCACHED_VIP_END(data.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(data.getMember_type());
                    if (SharePManager.getCachedVip() == 0){
                        getTanData();
                    }else if (SharePManager.getCachedVip() == 1){
                        //弹续费提示
                        getPayGuiGe();
                    }
                }
            }
        }));
    }

    private void getPayGuiGe() {
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("qudao", getString(R.string.youmeng_channel));
        params.put("versions", getString(R.string.update_version));
        LogUtil.log("支付规格参数"+params.toString());
        RxManager manger = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        manger.addObserver(instance.doRequest(instance.getRequestService().getPayGuiGe(params), new RxObserverListener<List<PayBean>>() {
            @Override
            public void onStatus(ErrorBean errorBean) {
            }

            @Override
            public void onSuccess(List<PayBean> datas) {
                if (datas != null && !datas.isEmpty()){
                    // The renewal dialog appears only when the first plan has is_forever 1, today
                    // differs from the stored day and the stored popup flag is still on; with no
                    // plans nothing is shown.
                    if (datas.get(0).getIs_forever() == 1 && !DateUtils.getToday().equals(SharePManager.getCACHED_CORRENT_DAY()) && SharePManager.getIS_DAOJI_TAN()){
                        showXufei(datas.get(0));
                    }
                }
            }
        }));
    }

    private void showXufei(PayBean model) {
        DialogXuFeiWarn dialog = new DialogXuFeiWarn(activity);
        dialog.showXfDialog(model);
        dialog.setClick(new DialogXuFeiWarn.onClick() {
            @Override
            public void toVip() {
                toIntent(VipActivity.class);
            }

            @Override
            public void noShow() {
                // Turns off the stored flag, so the check in getPayGuiGe no longer shows this
                // dialog.
                SharePManager.setIS_DAOJI_TAN(false);
            }
        });
    }

    /**
     * 获取首页弹窗数据
     */
    private void getTanData() {
        // Fetches the voices for the home popup; a null list shows nothing.
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("qudao", getString(R.string.youmeng_channel));
        params.put("versions",getString(R.string.update_version));
        RxManager manger = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        manger.addObserver(instance.doRequest(instance.getRequestService().getSyTan(params), new RxObserverListener<List<TanVoiceBean>>() {
            @Override
            public void onStatus(ErrorBean errorBean) {
            }

            @Override
            public void onSuccess(List<TanVoiceBean> datas) {
                if (datas != null) {
                    showTan(datas);
                }
            }
        }));
    }

    private void showTan(List<TanVoiceBean> datas) {
        // Shown only when the user has not opted out, the launch flag is set and the launch-start
        // flag is not. toUse applies the chosen voice through setDefTan, and toAllVoice opens the
        // picker with request code 100.
        if (SharePManager.getIS_TAN_SHOUY() == false && SharePManager.getIS_LANUCH() == true && SharePManager.getIS_LANUCH_START() == false){
            DialogShouYeTan dialog = new DialogShouYeTan(activity);
            dialog.showTanDialog(datas);
            dialog.setClick(new DialogShouYeTan.onClick() {
                @Override
                public void toAllVoice() {
                    Intent i = new Intent(activity, VoiceTypeActivity.class);
                    startActivityForResult(i, 100);
                    dialog.dismiss();
                }

                @Override
                public void toClose() {
                    dialog.dismiss();
                }

                @Override
                public void noShow() {
                    SharePManager.setIS_TAN_SHOUY(true);
                    dialog.dismiss();
                }

                @Override
                public void toUse(OneVoiceBean model) {
                    setDefTan(model);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Applies a voice chosen in the home popup the way setDef applies an intent bean, but leaves
     * the editor text and isChange untouched and reads the favourite state from the server.
     */
    private void setDefTan(OneVoiceBean comeBean) {
        defQingxu = comeBean.getUuid_qingxu();
        wordCount = comeBean.getWords_up();
        voiceID = comeBean.getId_peiyin_yuan();
        name = comeBean.getName_dubber();
        imgPath = comeBean.getImg_dubber();
        yuDiao = comeBean.getPitch_rate();
        yuSu = comeBean.getSpeech_rate();
        descfinal = comeBean.getDesc_dubber();
        volume = comeBean.getVolume();
        bgVolume = "5";
        getQingxu(voiceID);
        SetVoiceBean set = new SetVoiceBean();
        set.setVoiceId(voiceID);
        set.setVolume(volume);
        set.setYudiao(yuDiao);
        set.setYusu(yuSu);
        set.setBgVolume(bgVolume);
        set.setDesc(descfinal);
        set.setImg_path(imgPath);
        set.setName(name);
        set.setWord_count(wordCount);
        UserInfoSp.putObject(activity,set);
        ImageUtil.loadVoiceImg(activity, comeBean.getImg_dubber(), ivPerson);
        tvDesc.setText(comeBean.getDesc_dubber());
        tvVoiceName.setText(comeBean.getName_dubber());
        getIsSave();
        tvLimit1.setText("/" + wordCount);
        tvLimit.setText("/" + wordCount);
    }
    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly; it opens the exit dialog.
        showExit();
    }
    /**
     * Exit dialog, kept in a field so the shared click listener can dismiss it.
     */
    Dialog dialogs;
    private void showExit(){
        dialogs = new Dialog(activity, R.style.Dialog);
        View v = View.inflate(activity, R.layout.dialog_exit_lay, null);
        TextView cannel = (TextView) v.findViewById(R.id.exit_user_app);
        TextView sure = (TextView) v.findViewById(R.id.know_user_app);
        cannel.setOnClickListener(click);
        sure.setOnClickListener(click);
        dialogs.setCancelable(false);
        dialogs.setContentView(v);
        dialogs.show();
    }
    /**
     * Shared by the exit dialog's buttons and the update dialog's progress text. The progress text
     * starts the download only while isDown is true.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.exit_user_app:
                    dialogs.dismiss();
                    // System.exit ends the process at once, so this activity's onPause and
                    // onDestroy do not run on this path and the editor text is not cached here.
                    System.exit(0);
                    break;
                case R.id.know_user_app:
                    dialogs.dismiss();
                    break;
                case R.id.update_progress_info:
                    if (isDown){
                         requestDown();
                    }
                    break;
            }
        }
    };
    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, stops the progress loop and releases the player, then swaps
        // in an empty layout.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(runnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setContentView(R.layout.view_null);
    }

    @Override
    protected void onPause() {
        // Pauses playback and caches the editor text so onResume or a later launch can restore it.
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
        }
        if (etContent != null) {
            SharePManager.setCACHED_EDIT_CONTENT(etContent.getText().toString());
        }
    }
    private void getIsUse() {
        // Stores the server's remaining-use count; a non-numeric reply makes Integer.parseInt
        // throw NumberFormatException inside onSuccess.
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("versions",getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager manger = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        manger.addObserver(instance.doRequest(instance.getRequestService().isCanUse(params), new RxObserverListener<String>() {
            @Override
            public void onStatus(ErrorBean errorBean) {
            }

            @Override
            public void onSuccess(String content) {
                if (!TextUtils.isEmpty(content)) {

                    SharePManager.setCachedCount(Integer.parseInt(content));

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }));
    }

    /**
     * Delivered on the main thread by EventBus. While the keyboard is visible, the word counter
     * moves to the top bar and the editor's bottom padding becomes 20 dp; otherwise the bottom
     * counter returns and all padding is 30 px.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KeyboardVisibleEvent event) {
        if (event.isVisible){
            //显示
            etContent.setPadding(30, 30, 30, DensityUtil.dip2px(activity, 20));
            tlayEditCount.setVisibility(View.VISIBLE);
            blayEditCount.setVisibility(View.GONE);
        }else {
            etContent.setPadding(30, 30, 30, 30);
            tlayEditCount.setVisibility(View.GONE);
            blayEditCount.setVisibility(View.VISIBLE);
        }

    }
    private void saveVoice(String id_peiyinyuan) {
        // Sends a favourite request for the given voice. The reply comes through onStatus, which
        // toasts the server message or a default success text; the local loading dialog is
        // dismissed on status or error.
        DialogLoading loading = new DialogLoading(activity);
        loading.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("id_peiyinyuan", id_peiyinyuan);
        params.put("versions",getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager manger = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        manger.addObserver(instance.doRequest(instance.getRequestService().saveVoiceData(params), new RxObserverListener<String>() {
            @Override
            public void onStatus(ErrorBean errorBean) {
                ToastHelper.showCenterToast(TextUtils.isEmpty(errorBean.getMessage()) ? "成功" : errorBean.getMessage());
                loading.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loading.dismiss();
            }

            @Override
            public void onSuccess(String content) {

            }
        }));
    }


    /**
     * 检查更新
     */
    private String Update_URL;
    /**
     * Update dialog views, assigned in showUpdateTan and used by the download progress callbacks.
     */
    private TextView mPro, updateTitle;
    private ProgressBar mProgress;
    /**
     * True while an update is offered and not yet started; initPermission clears it before
     * downloading, so the download starts once.
     */
    private boolean isDown;
    private void setUpdate(){
        Map<String, String> params = new HashMap<>();
        params.put("versions", getString(R.string.update_version));
        getVersionData(params);
    }

    private void getVersionData(Map<String, String> params) {
        // A non-null bean means an update exists: its URL is stored, isDown is set and the update
        // dialog is shown when AppUtil.isDismiss(activity) returns true. Status 1002 skips the
        // update and continues with getInfo.
        RxManager manger = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        manger.addObserver(instance.doRequest(instance.getRequestService().getUpdateUrl(params), new RxObserverListener<UpdateBean>() {
            @Override
            public void onStatus(ErrorBean errorBean) {
                if ("1002".equals(errorBean.getStatus())) {//不需要更新
                    getInfo();
                }
            }

            @Override
            public void onSuccess(UpdateBean data) {
                if (data != null) {
                    Update_URL = data.getDownload_url();
                    //弹框
                    isDown = true;
                    if (AppUtil.isDismiss(activity)) {
                        showUpdateTan(data.getMsg());
                    }
                }
            }
        }));
    }
    /**
     * 点击下载进度更新
     */
    private void requestDown() {
        //权限申请
        initPermission();
    }
    private void initPermission() {
        // The download starts only after PermissionAsk calls toControl, and only once, because
        // isDown is cleared first.
        PermissionAsk permission = new PermissionAsk(activity);
        permission.setOnPermissionClick(new PermissionAsk.OnPermissionClick() {
            @Override
            public void toControl() {
                if (isDown) {
                    isDown = false;
                    downloadFile();
                }
            }
        });
        permission.showMethod();
    }
    /**
     * 下载
     */
    private void downloadFile() {
        // Each UI change in these callbacks is posted with runOnUiThread. Progress is a percentage
        // written to the bar and the label, and above 50 the label text turns white. When the
        // download finishes, update() installs the file.
        DownloadAppUtil downloadAppUtil = new DownloadAppUtil("update");
        downloadAppUtil.downloadFile(Update_URL, new DownloadListener() {
            @Override
            public void onStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onProgress(final int currentLength) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setProgress(currentLength);
                        if (currentLength > 50) {
                            mPro.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            mPro.setTextColor(Color.parseColor("#4E5EEB"));
                        }
                        mPro.setText(currentLength + "%");
                    }
                });
            }

            @Override
            public void onFinish(String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }

            @Override
            public void onFailure(final String erroInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,erroInfo,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Fixed path of the downloaded package in the external Downloads folder; update() checks that
     * it exists before installing.
     */
    private String saveFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+Environment.DIRECTORY_DOWNLOADS + "/update.apk";
    /**
     * Does nothing when the file is missing. Otherwise it exposes the file through the app's
     * FileProvider authority and opens the package installer in a new task, with read permission
     * granted on the content URI.
     */
    private void update() {
        final File apkFile = new File(saveFileName);
        if (!apkFile.exists()) {
            LogUtil.log("数据错误");
            return;
        }
        //安装程序
        Uri contentUri = MyFileProvider.getUriForFile(activity, "com.talrafen.doudi.myfileprovider"
                ,new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+Environment.DIRECTORY_DOWNLOADS + "/","update.apk"));
        Intent intents = new Intent(Intent.ACTION_VIEW);
        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intents.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        LogUtil.log("数据不更新");
        intents.setDataAndType(contentUri, "application/vnd.android.package-archive");
        startActivity(intents);
    }
    /**
     * 更新dialog
     */

    private void showUpdateTan(String message) {
        // Non-cancelable dialog whose progress text doubles as the start button, dispatched
        // through click. An empty message hides the title and leaves the info text at its layout
        // default.
        final Dialog dialog = new Dialog(activity, R.style.Dialog);
        View v = View.inflate(activity, R.layout.dialog_update_lay, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        mPro = (TextView) v.findViewById(R.id.update_progress_info);
        updateTitle = (TextView) v.findViewById(R.id.update_title);
        TextView info = (TextView) v.findViewById(R.id.update_info);
        if (TextUtils.isEmpty(message)) {
            updateTitle.setVisibility(View.GONE);
        } else {
            updateTitle.setText("软件更新");
            info.setText(message);
        }
        mPro.setOnClickListener(click);
        dialog.setCancelable(false);
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * 点击事件统计系列
     */
    private void addClickMenu(String mean) {
        // Usage log request carrying the user id and a source tag; every response is ignored.
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("come_from", mean);
        params.put("versions", getString(R.string.update_version));
        RxManager manger = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        manger.addObserver(instance.doRequest(instance.getRequestService().addUseLog(params), new RxObserverListener<String>() {
            @Override
            public void onStatus(ErrorBean errorBean) {
            }

            @Override
            public void onSuccess(String content) {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

            }
        }));
    }

}
