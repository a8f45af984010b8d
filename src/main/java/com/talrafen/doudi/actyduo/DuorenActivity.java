/*
 * Lets the user build a list of dubbing paragraphs, each with its own voice, speed, pitch, volume
 * and emotion, send them to a synthesis service in one request, and play back the audio that comes
 * back. Voice data from getTanData seeds two default paragraphs and creates the adapter. The
 * adapter's callbacks open dialogs or child screens, whose results return through onActivityResult
 * and update txtData at each bean's stored position. After a successful synthesis the paragraph
 * list is saved through UserInfoSp as a snapshot, and later edits compare against it to set
 * isChange, which gates re-synthesis and sets the button backgrounds. One MediaPlayer field is
 * shared by the synthesized audio and emotion previews, a Handler runnable polls progress into the
 * seek bar, and onDestroy releases the player and overwrites the snapshot with an empty list.
 */
package com.talrafen.doudi.actyduo;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.LoginActivity;
import com.talrafen.doudi.activity.VipActivity;
import com.talrafen.doudi.activity.VipZishuActivity;
import com.talrafen.doudi.activity.WebActivity;
import com.talrafen.doudi.adapter.DuoTxtAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.base.BaseTools;
import com.talrafen.doudi.bean.DuoSyncBean;
import com.talrafen.doudi.bean.DuoTxtBean;
import com.talrafen.doudi.bean.QingXuBean;
import com.talrafen.doudi.bean.TanVoiceBean;
import com.talrafen.doudi.bean.VipBean;
import com.talrafen.doudi.mainpage.MyVoiceActivity;
import com.talrafen.doudi.utils.baidusync.BDFileUtil;
import com.talrafen.doudi.utils.baseutil.ExampleUtil;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.baseutil.UserInfoSp;
import com.talrafen.doudi.utils.dialogutil.DialogDelTxt;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.dialogutil.DialogVipNewWarn;
import com.talrafen.doudi.utils.dialogutil.DialogVoiceLoad;
import com.talrafen.doudi.utils.dialogutil.DialogVoiceSuf;
import com.talrafen.doudi.utils.dialogutil.DialogZishuWarn;
import com.talrafen.doudi.utils.dialogutil.DuoQingxuDialog;
import com.talrafen.doudi.utils.dialogutil.DuoVoiceSet;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManager;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the adapter's EditAbleListAdapterListener, so typing in a paragraph row
 * reaches onEditTextChanged directly, while item clicks arrive through the OnItemClick set up in
 * setDefValue.
 */
public class DuorenActivity extends BaseActivity implements DuoTxtAdapter.EditAbleListAdapterListener {
    /**
     * Set to the newest instance in onCreate and not cleared anywhere in this class.
     */
    public static DuorenActivity is;
    private Activity activity;
    private RecyclerView myView;
    //布局
    private LinearLayout reAllLay;
    /**
     * Re-synthesis button; its background mirrors isChange, duo_syncbtn_bg when true and
     * duo_syncnormal_bg when false.
     */
    private RelativeLayout reLay;
    /**
     * Opens DuoDownActivity with synthPath, so it has a usable value only after a successful
     * synthesis.
     */
    private RelativeLayout downLay;
    /**
     * First-synthesis button. It is hidden once a synthesis succeeds and shown again only when
     * every paragraph has been deleted.
     */
    TextView syncTv;
    LinearLayoutManager layoutManager;
    //适配器
    DuoTxtAdapter txtAdapter;
    //播放
    MediaPlayer mediaPlayer;
    /**
     * Max and progress are both in whole seconds: play divides the file length by 1000, the
     * runnable divides the position by 1000, and a seek multiplies by 1000.
     */
    private SeekBar proBar;
    private TextView tvTime, tvTotalTime;
    /**
     * Length of the current synthesized audio in seconds, set by play before the file loads.
     */
    private int totalTime;
    private ImageView ivPlay;


    //判断是否文本数据修改
    private boolean isChange;

    //数据源
    List<DuoTxtBean> txtData;//段落数据
    /**
     * Last emotion list fetched by getQingxu; the per-paragraph copy on the bean is what the
     * dialogs read.
     */
    List<QingXuBean> mQingxuDatas;//设置情绪
    /**
     * Paragraph built by the add button from the first voice; a new instance replaces it on each
     * click, and the list keeps the old ones.
     */
    DuoTxtBean bean0;
    /**
     * Stays an empty list until getTanData receives at least two voices, and the add button checks
     * it before using index 0.
     */
    List<TanVoiceBean> voiceData;
    /**
     * Rebuilt on each preview click from the paragraphs that have text; it is only handed to
     * QuanjuActivity.
     */
    List<DuoTxtBean> scanBean;//全局界面数据
    /**
     * Rebuilt from txtData on every synthesis click and serialized to JSON in synthNewMethod, so
     * it holds only the fields the service receives.
     */
    List<DuoSyncBean> syncData;//合成界面数据
    //合成wait
    DialogLoading ceshiLoad;
    /**
     * Path string returned by the service, empty until the first success; it is passed unchanged
     * to the download screen.
     */
    private String synthPath = "";
    /**
     * synthPath plus ".mp3". While it is empty and no player exists, the play button does nothing.
     */
    private String playPath = "";

    /**
     * The lists are created before getTanData runs, because its asynchronous callback appends to
     * txtData. The RecyclerView has no adapter until that callback arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duoren);
        activity = this;
        is = this;
        ImmersionBar.with(this).init();
        txtData = new ArrayList<>();
        voiceData = new ArrayList<>();
        initView();
        //获取探声音，设置默认值
        getTanData();
    }

    /**
     * Binds the views and routes every click through the single click listener, which switches on
     * the view id. The vertical layout manager is set here, but the adapter is attached later in
     * setDefValue.
     */
    private void initView() {
        ImageView scanLay = (ImageView) findViewById(R.id.quanju_scan_iv);
        myView = (RecyclerView) findViewById(R.id.duo_listtxt_view);
        reAllLay = (LinearLayout) findViewById(R.id.duo_resyncall_lay);
        reLay = (RelativeLayout) findViewById(R.id.duo_resync_lay);
        downLay = (RelativeLayout) findViewById(R.id.duo_downvoice_lay);
        syncTv = (TextView) findViewById(R.id.duo_sync_lay);

        proBar = (SeekBar) findViewById(R.id.duo_seekBar);
        tvTime = (TextView) findViewById(R.id.duo_seekbar_time);
        tvTotalTime = (TextView) findViewById(R.id.duo_totaltime);
        ivPlay = (ImageView) findViewById(R.id.duo_playpause_iv);
        //点击设置
        RelativeLayout backLinear = (RelativeLayout) findViewById(R.id.back_lay);
        LinearLayout addLay = (LinearLayout) findViewById(R.id.duo_add_duanluo_lay);

        TextView web = (TextView) findViewById(R.id.duo_jiacheng_tv);

        scanLay.setOnClickListener(click);
        backLinear.setOnClickListener(click);
        web.setOnClickListener(click);
        reLay.setOnClickListener(click);
        downLay.setOnClickListener(click);
        addLay.setOnClickListener(click);
        syncTv.setOnClickListener(click);
        ivPlay.setOnClickListener(click);

        //初始化linearlayout并添加
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);//设置线性布局垂直滚动
        //设置layoutManager
        myView.setLayoutManager(layoutManager);

    }

    //移动到指定位置
    private void moveToPosition(int positon) {
        // Picks a scroll strategy by where the target sits relative to the visible rows. For
        // example, with rows 3 to 7 visible and target 5, child 2 is measured and the list scrolls
        // by its top so row 5 lands at the top edge.
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();

        if (positon <= firstItem) {
            myView.scrollToPosition(positon);
        } else if (positon <= lastItem) {
            // getChildAt counts only attached rows, so the adapter position is turned into a child
            // index by subtracting the first visible position.
            int top = myView.getChildAt(positon - firstItem).getTop();
            myView.scrollBy(0, top);
        } else {
            myView.scrollToPosition(positon);
        }
    }

    /**
     * Runs on each text change in a row. It compares the new text with the paragraph's current
     * text only when a non-empty snapshot exists. A null snapshot clears isChange, and an empty
     * but non-null one leaves it as it was.
     */
    @Override
    public void onEditTextChanged(int position, String text) {
        List<DuoTxtBean> data = (List<DuoTxtBean>) UserInfoSp.getObject(activity, new TypeToken<List<DuoTxtBean>>() {
        }.getType());
        if (data != null) {
            if (!data.isEmpty() && txtData != null && txtData.size() > position) {
                // The comparison uses txtData before the update below, so it detects a change from
                // the previous keystroke's text rather than from the snapshot's text.
                if (txtData.get(position).getPy_text().equals(text)) {
                    isChange = false;
                } else {
                    isChange = true;
                }
                //合成按钮
                if (isChange) {
                    reLay.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                } else {
                    reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                }
            }
        } else {
            isChange = false;
        }
        //修改数据
        if (!TextUtils.isEmpty(text)) {
            // Because the store step sits inside the non-empty check, clearing a row's text leaves
            // the previous text in txtData.
            if (txtData != null && txtData.size() > position) {
                txtData.get(position).setPy_text(text);
            }
        }

        //如果有，合成可点。
        StringBuilder builder = new StringBuilder();
        // The first-synthesis button lights up when the concatenation of all paragraph texts is
        // non-empty, that is, when at least one paragraph has text.
        for (int i = 0; i < txtData.size(); i++) {
            builder.append(txtData.get(i).getPy_text());
        }
        if (!TextUtils.isEmpty(builder.toString())) {
            syncTv.setBackgroundResource(R.drawable.duo_syncbtn_bg);
        } else {
            syncTv.setBackgroundResource(R.drawable.duo_syncnormal_bg);
        }

    }

    /**
     * One listener for all clickable views, dispatched by view id. Adding, synthesizing,
     * re-synthesizing, playing, downloading and previewing each read or rebuild the shared lists
     * above.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_lay:
                    finish();
                    break;
                case R.id.duo_jiacheng_tv:
                    toIntent(WebActivity.class);
                    break;
                case R.id.duo_add_duanluo_lay:
                    // voiceData is non-empty only after setDefValue has run, so txtAdapter already
                    // exists when this branch calls notifyDataSetChanged.
                    if (voiceData != null && !voiceData.isEmpty()) {
                        ToastHelper.showCenterToast("已添加");
                        //直接设置第一个音色
                        bean0 = new DuoTxtBean();
                        // Copies the first voice's settings the same way setDefValue builds its
                        // defaults; the two mappings must be kept in step when fields are added.
                        bean0.setDesc_dubber(voiceData.get(0).getDesc_dubber());
                        bean0.setId_peiyin_yuan(voiceData.get(0).getUuid());
                        bean0.setImg_dubber(voiceData.get(0).getImg_dubber());
                        bean0.setName_dubber(voiceData.get(0).getName_dubber());
                        bean0.setPitch_rate(voiceData.get(0).getPitch_rate());
                        bean0.setSpeech_rate(voiceData.get(0).getSpeech_rate());
                        bean0.setWords_up(voiceData.get(0).getWords_up());
                        bean0.setVolume(voiceData.get(0).getVolume());
                        //情绪
                        if (voiceData.get(0).getQignxu_shiting_list() != null && !voiceData.get(0).getQignxu_shiting_list().isEmpty()) {
                            // The voice's first emotion becomes the default, and the full list is
                            // kept on the bean so the emotion dialog can offer the others.
                            bean0.setQingxu_count(voiceData.get(0).getQignxu_shiting_list().size());
                            bean0.setQingxu_uuid(voiceData.get(0).getQignxu_shiting_list().get(0).getUuid());
                            bean0.setQingxu_name(voiceData.get(0).getQignxu_shiting_list().get(0).getQingxu_name());
                            bean0.setQingxu_desc(voiceData.get(0).getQignxu_shiting_list().get(0).getQingxu_desc());
                            bean0.setQignxu_shiting_list(voiceData.get(0).getQignxu_shiting_list());
                        }
                        // The new paragraph goes to the end, and moveToPosition then scrolls to
                        // that last index.
                        txtData.add(bean0);
                        txtAdapter.notifyDataSetChanged();

                        //移动到指定位置
                        moveToPosition(txtData.size() - 1);
                    }
                    break;
                case R.id.duo_sync_lay:
                    // Only paragraphs with text are sent. For example, three paragraphs with text
                    // in two of them give two entries and the synthesis proceeds without the empty
                    // one.
                    syncData = new ArrayList<>();
                    for (int i = 0; i < txtData.size(); i++) {
                        if (!TextUtils.isEmpty(txtData.get(i).getPy_text())) {
                            DuoSyncBean bean = new DuoSyncBean();
                            bean.setId_peiyin_yuan(txtData.get(i).getId_peiyin_yuan());
                            bean.setPitch_rate(txtData.get(i).getPitch_rate());
                            bean.setQingxu_name(txtData.get(i).getQingxu_name());
                            bean.setSpeech_rate(txtData.get(i).getSpeech_rate());
                            bean.setVolume(txtData.get(i).getVolume());
                            bean.setPy_text(txtData.get(i).getPy_text());
                            bean.setRole(txtData.get(i).getStyle_py());
                            bean.setImg_path(txtData.get(i).getImg_dubber());
                            bean.setPeiyin_name(txtData.get(i).getName_dubber());
                            syncData.add(bean);
                        }
                    }

                    //有内容
                    if (syncData != null && !syncData.isEmpty()) {
                        // Fewer than two non-empty paragraphs blocks synthesis. With three
                        // paragraphs and only one filled, syncData has one entry and the
                        // empty-paragraph message appears. With a single paragraph, the
                        // at-least-two message appears instead.
                        if (syncData.size() < 2) {
                            if (txtData != null && !txtData.isEmpty()) {
                                if (txtData.size() < 2) {
                                    ToastHelper.showCenterToast("合成的配音段落最少两段");
                                } else {
                                    ToastHelper.showCenterToast("有段落未输入配音内容");
                                }
                            } else {
                                ToastHelper.showCenterToast("合成的配音段落最少两段");
                            }

                        } else {
                            //合成
                            syncMethod();
                        }

                    } else {
                        //无内容
                        if (txtData.isEmpty()) {
                            ToastHelper.showCenterToast("请添加要合成的配音段落");
                        } else {
                            ToastHelper.showCenterToast("有段落未输入配音内容");
                        }
                    }
                    break;
                case R.id.duo_resync_lay:
                    //修改信息后才能重新合成
                    if (isChange) {
                        // Same build and checks as the first-synthesis branch, but reached only
                        // while isChange is true, so an unchanged list cannot be re-sent from this
                        // button.
                        syncData = new ArrayList<>();
                        for (int i = 0; i < txtData.size(); i++) {
                            if (!TextUtils.isEmpty(txtData.get(i).getPy_text())) {
                                DuoSyncBean bean = new DuoSyncBean();
                                bean.setId_peiyin_yuan(txtData.get(i).getId_peiyin_yuan());
                                bean.setPitch_rate(txtData.get(i).getPitch_rate());
                                bean.setQingxu_name(txtData.get(i).getQingxu_name());
                                bean.setSpeech_rate(txtData.get(i).getSpeech_rate());
                                bean.setVolume(txtData.get(i).getVolume());
                                bean.setPy_text(txtData.get(i).getPy_text());
                                bean.setRole(txtData.get(i).getStyle_py());
                                bean.setImg_path(txtData.get(i).getImg_dubber());
                                bean.setPeiyin_name(txtData.get(i).getName_dubber());
                                syncData.add(bean);
                            }
                        }

                        //有内容
                        if (syncData != null && !syncData.isEmpty()) {
                            if (syncData.size() < 2) {
                                if (txtData != null && !txtData.isEmpty()) {
                                    if (txtData.size() < 2) {
                                        ToastHelper.showCenterToast("合成的配音段落最少两段");
                                    } else {
                                        ToastHelper.showCenterToast("有段落未输入配音内容");
                                    }
                                } else {
                                    ToastHelper.showCenterToast("合成的配音段落最少两段");
                                }
                            } else {
                                //合成
                                syncMethod();
                            }
                        } else {
                            //无内容
                            if (txtData.isEmpty()) {
                                ToastHelper.showCenterToast("请添加要合成的配音段落");
                            } else {
                                ToastHelper.showCenterToast("有段落未输入配音内容");
                            }
                        }
                    } else {
                        ToastHelper.showCenterToast("修改信息后可重新合成");
                    }
                    break;
                case R.id.duo_playpause_iv:
                    // A live player is toggled between pause and start. After play's completion
                    // handler nulls the player, the next click reloads playPath from the
                    // beginning.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
                        } else {
                            mediaPlayer.start();
                            ivPlay.setImageResource(R.mipmap.ic_zhubo_pause);
                        }
                    } else {
                        // playPath stays empty until the first successful synthesis, so before
                        // that this button has no effect.
                        if (!TextUtils.isEmpty(playPath)) {
                            play(playPath);
                        }
                    }
                    break;
                case R.id.duo_downvoice_lay:
                    //下载合成后的音频
                    Intent intentDown = new Intent(activity, DuoDownActivity.class);
                    // Passes synthPath without the ".mp3" suffix that playPath carries.
                    intentDown.putExtra("voice_head", synthPath);
                    startActivity(intentDown);
                    break;
                case R.id.quanju_scan_iv:
                    // Collects the paragraphs that have text into a new list and sends it as a
                    // Serializable extra under "all_txt"; with no text anywhere, only a toast
                    // appears.
                    scanBean = new ArrayList<>();
                    for (int i = 0; i < txtData.size(); i++) {
                        if (!TextUtils.isEmpty(txtData.get(i).getPy_text())) {
                            scanBean.add(txtData.get(i));
                        }
                    }
                    //判断是否有数据
                    if (scanBean != null && !scanBean.isEmpty()) {
                        Intent intentScan = new Intent(activity, QuanjuActivity.class);
                        intentScan.putExtra("all_txt", (Serializable) scanBean);
                        startActivity(intentScan);
                    } else {
                        ToastHelper.showCenterToast("请添加要合成的配音段落文本");
                    }
                    break;
            }
        }
    };

    //检查段落内容后进行合成
    private void syncMethod() {
        //判断每段配音文本是否为空，都有内容才能合成
        boolean canToSyn = true;
        // Catches paragraphs whose text is only spaces. Such paragraphs pass the TextUtils.isEmpty
        // filter used to build syncData, but become empty once spaces are stripped.
        if (syncData != null && syncData.size() > 0) {
            for (int i = 0; i < syncData.size(); i++) {
                // Only the space character is removed, so text made of other whitespace still
                // counts as content here.
                if (syncData.get(i).getPy_text().replace(" ", "").length() < 1) {
                    canToSyn = false;
                }
            }
        }
        // The login check comes before the content check, so a logged-out user is sent to
        // LoginActivity even when a paragraph is blank.
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())){
            toIntent(LoginActivity.class);
        } else {
            if (canToSyn) {
                //vip直接合成
                if (SharePManager.getCachedVip() == 1) {
                    // Synthesizes at once when the cached VIP flag is 1. That flag is refreshed by
                    // getIsVip on every resume.
                    synthNewMethod();
                } else {
                    //华为设备，直接合成
                    if (BaseTools.isHuaWei(activity)) {
                        // Non-VIP users on devices where BaseTools.isHuaWei returns true also
                        // synthesize at once; all other non-VIP users are sent to VipActivity.
                        synthNewMethod();
                    } else {
                        toIntent(VipActivity.class);
                    }
                }
            } else {
                ToastHelper.showCenterToast("有段落未输入配音内容");
            }
        }
    }

    //合成
    private void synthNewMethod() {
        //合成前暂停播放
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Stops the progress runnable and pauses before the request, so the old audio does not
            // keep playing while the new one is generated.
            handler.removeCallbacks(runnable);
            mediaPlayer.pause();
            ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
        }
        //实现
        String syncDataNow = new Gson().toJson(syncData);
        //等待框
        ceshiLoad = new DialogLoading(activity);
        ceshiLoad.showLoading();
        // The service receives the user id, the paragraph list as JSON, and the channel and
        // version strings from resources.
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("voice_list", syncDataNow);
        //渠道号
        params.put("device_qudao", getString(R.string.youmeng_channel));
        params.put("versions", getString(R.string.update_version));
        LogUtil.log("参数" + params.toString());
        RxManager rxManager = new RxManager();
        // RetrofitManager is a shared instance and its base URL is mutable, so each request method
        // here sets the URL again before building its call.
        RetrofitManager retrofitManager = RetrofitManager.getInstance();
        retrofitManager.setHEADER_URL("https://api.example/voice/");
        //数据回调
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().syncDuoVoice(params), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String meta) {
                // A non-empty response is the synthesized file's path. It is kept as synthPath,
                // the ".mp3" form becomes playPath, and the button row switches from syncTv to
                // reAllLay.
                if (!ExampleUtil.isEmpty(meta)) {
                    //合成成功，保存段落数据，方便下次设置好之前的配音，直接切换地址即可
                    ToastHelper.showCenterToast("合成成功");
                    // Saves txtData as the snapshot that the edit, setting, emotion and voice
                    // handlers compare against to decide isChange.
                    UserInfoSp.putObject(activity, txtData, new TypeToken<List<DuoTxtBean>>() {
                    }.getType());
                    synthPath = meta;
                    playPath = synthPath + ".mp3";
                    reAllLay.setVisibility(View.VISIBLE);
                    syncTv.setVisibility(View.GONE);
                    reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                    if (ceshiLoad != null) {
                        ceshiLoad.dismiss();
                    }
                    //自动播放
                    play(playPath);
                    // Non-VIP users get their remaining-use count refreshed after each successful
                    // synthesis.
                    if (SharePManager.getCachedVip() == 0) {
                        getIsUse();
                    }
                } else {
                    if (ceshiLoad != null) {
                        ceshiLoad.dismiss();
                    }
                    ToastHelper.showCenterToast("链接为空");
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // The error status selects the follow-up. Status 1006 shows the message and opens
                // VipActivity; 1003 and 1004 show dialogs leading to MyVoiceActivity; 1009 offers
                // VipZishuActivity; 1002 and any other status show the message, or a generic
                // failure text when it is empty.
                if ("1006".equals(errorBean.getStatus())) {
                    if (ceshiLoad != null) {
                        ceshiLoad.dismiss();
                    }
                    ToastHelper.showCenterToast(errorBean.getMessage());
                    //去开通
                    toIntent(VipActivity.class);
                } else if ("1002".equals(errorBean.getStatus())) {

                    if (ceshiLoad != null) {
                        ceshiLoad.dismiss();
                    }

                    if (!TextUtils.isEmpty(errorBean.getMessage())) {
                        ToastHelper.showCenterToast(errorBean.getMessage());
                    } else {
                        ToastHelper.showCenterToast("合成失败");
                    }
                } else if ("1003".equals(errorBean.getStatus())) {
                    //配音员不足
                    if (ceshiLoad != null) {
                        ceshiLoad.dismiss();
                    }
                    // The dialog's click opens MyVoiceActivity; the dialog's own dismissal is left
                    // to DialogVoiceSuf.
                    DialogVoiceSuf dialogVoiceSuf = new DialogVoiceSuf(activity);
                    dialogVoiceSuf.showWarn();
                    dialogVoiceSuf.setOnClick(new DialogVoiceSuf.OnClick() {
                        @Override
                        public void onClick() {
                            //去我的配音员
                            toIntent(MyVoiceActivity.class);
                        }
                    });
                } else if ("1004".equals(errorBean.getStatus())) {
                    //配音员尚在录制中，
                    if (ceshiLoad != null) {
                        ceshiLoad.dismiss();
                    }
                    DialogVoiceLoad dialogVoiceLoad = new DialogVoiceLoad(activity);
                    dialogVoiceLoad.showWarn();
                    dialogVoiceLoad.setOnClick(new DialogVoiceLoad.OnClick() {
                        @Override
                        public void onClick() {
                            //去我的配音员
                            toIntent(MyVoiceActivity.class);
                        }
                    });
                } else if ("1009".equals(errorBean.getStatus())) {
                    if (ceshiLoad != null) {
                        ceshiLoad.dismiss();
                    }
                    DialogZishuWarn dialogZishuWarn = new DialogZishuWarn(activity);
                    // Type 2 is passed through to DialogZishuWarn and comes back as the argument
                    // to onConfirm and onCancle; only the confirm path acts, opening
                    // VipZishuActivity.
                    dialogZishuWarn.showWarn(2, "您的当日配音字数已达上限，若继续使用请购买字数包!");
                    dialogZishuWarn.setOnClick(new DialogZishuWarn.OnClick() {
                        @Override
                        public void onConfirm(int type) {
                            //去购买字数包
                            toIntent(VipZishuActivity.class);
                        }

                        @Override
                        public void onCancle(int type) {

                        }
                    });
                } else {
                    if (ceshiLoad != null) {
                        ceshiLoad.dismiss();
                    }

                    if (!TextUtils.isEmpty(errorBean.getMessage())) {
                        ToastHelper.showCenterToast(errorBean.getMessage());
                    } else {
                        ToastHelper.showCenterToast("合成失败");
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                // A transport failure only closes the loading dialog here; any user message comes
                // from the superclass's onError.
                super.onError(e);
                if (ceshiLoad != null) {
                    ceshiLoad.dismiss();
                }
            }
        }));

    }


    //弹窗提示开通vip
    private void showVipDialog(String message) {
        DialogVipNewWarn warn = new DialogVipNewWarn(activity);
        warn.showVipDialog(message);
        warn.setClick(new DialogVipNewWarn.onClick() {
            @Override
            public void toVip() {
                toIntent(VipActivity.class);
                warn.dismiss();
            }

            @Override
            public void toSync() {
                //有免费次数
                if (Integer.parseInt(message) > 0) {
                    //合成
                    synthNewMethod();
                }
                warn.dismiss();
            }
        });
    }

    /**
     * Every screen opened through this helper receives the extra "type" set to "7".
     */
    private void toIntent(Class cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("type", "7");
        startActivity(intent);
    }

    //获取探的声音
    private void getTanData() {
        // Fetches the list of voices from which the default paragraphs are built. Everything that
        // depends on voices, including the adapter, waits for this response.
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("qudao", getString(R.string.youmeng_channel));
        params.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        // Uses RetrofitManagers, a separate singleton from the RetrofitManager used for synthesis,
        // and sets its base URL the same way.
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        retrofitManager.setHEADER_URL("https://api.example/voice/");
        //数据回调
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().getSyTan(params), new RxObserverListener<List<TanVoiceBean>>() {
            @Override
            public void onSuccess(List<TanVoiceBean> meta) {

                // On a null result, fewer than two voices or an error status, voiceData stays
                // empty, so no default paragraphs appear and adding is disabled.
                if (meta != null && meta.size() > 1) {
                    voiceData = meta;
                    setDefValue(meta);
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        }));
    }

    //设置默认值
    private void setDefValue(List<TanVoiceBean> meta) {
        // Needs at least two voices, because it builds exactly two starter paragraphs from voices
        // 0 and 1, each defaulting to that voice's first emotion.
        if (!meta.isEmpty() && meta.size() > 1) {
            DuoTxtBean bean = new DuoTxtBean();
            bean.setDesc_dubber(meta.get(0).getDesc_dubber());
            bean.setId_peiyin_yuan(meta.get(0).getUuid());
            bean.setImg_dubber(meta.get(0).getImg_dubber());
            bean.setName_dubber(meta.get(0).getName_dubber());
            bean.setPitch_rate(meta.get(0).getPitch_rate());
            bean.setSpeech_rate(meta.get(0).getSpeech_rate());
            bean.setWords_up(meta.get(0).getWords_up());
            bean.setVolume(meta.get(0).getVolume());
            //情绪
            if (meta.get(0).getQignxu_shiting_list() != null && !meta.get(0).getQignxu_shiting_list().isEmpty()) {
                bean.setQingxu_count(meta.get(0).getQignxu_shiting_list().size());
                bean.setQingxu_uuid(meta.get(0).getQignxu_shiting_list().get(0).getUuid());
                bean.setQingxu_name(meta.get(0).getQignxu_shiting_list().get(0).getQingxu_name());
                bean.setQingxu_desc(meta.get(0).getQignxu_shiting_list().get(0).getQingxu_desc());
                bean.setQignxu_shiting_list(meta.get(0).getQignxu_shiting_list());
            }

            // Same field mapping as the first paragraph, applied to the second voice.
            DuoTxtBean bean1 = new DuoTxtBean();
            bean1.setDesc_dubber(meta.get(1).getDesc_dubber());
            bean1.setId_peiyin_yuan(meta.get(1).getUuid());
            bean1.setImg_dubber(meta.get(1).getImg_dubber());
            bean1.setName_dubber(meta.get(1).getName_dubber());
            bean1.setPitch_rate(meta.get(1).getPitch_rate());
            bean1.setSpeech_rate(meta.get(1).getSpeech_rate());
            bean1.setWords_up(meta.get(1).getWords_up());
            bean1.setVolume(meta.get(1).getVolume());
            //情绪
            if (meta.get(1).getQignxu_shiting_list() != null && !meta.get(1).getQignxu_shiting_list().isEmpty()) {
                bean1.setQingxu_count(meta.get(1).getQignxu_shiting_list().size());
                bean1.setQingxu_uuid(meta.get(1).getQignxu_shiting_list().get(0).getUuid());
                bean1.setQingxu_name(meta.get(1).getQignxu_shiting_list().get(0).getQingxu_name());
                bean1.setQingxu_desc(meta.get(1).getQignxu_shiting_list().get(0).getQingxu_desc());
                bean1.setQignxu_shiting_list(meta.get(1).getQignxu_shiting_list());
            }
            // Paragraph order in txtData is display order, and the adapter's positions index
            // directly into it.
            txtData.add(bean);
            txtData.add(bean1);

            // The adapter is created only here and receives txtData itself, so later code that
            // mutates txtData tells the adapter through notifyDataSetChanged or refreshDelData.
            txtAdapter = new DuoTxtAdapter(activity, txtData, this);
            myView.setAdapter(txtAdapter);
            txtAdapter.setOnItemClick(new DuoTxtAdapter.OnItemClick() {
                @Override
                public void onSetClick(final int position) {
                    // Opens the volume, speed and pitch dialog for the tapped row; on confirm the
                    // three strings are written back to that paragraph.
                    DuoVoiceSet dialog = new DuoVoiceSet(activity);
                    dialog.showVoiceSet();
                    dialog.setOnClick(new DuoVoiceSet.OnClick() {
                        @Override
                        public void onConfirm(String yuliang, String mangdu, String yindiao) {


                            // Reads the last-synthesis snapshot. A mismatch in pitch, speed or
                            // volume at this position sets isChange, and a match leaves any
                            // earlier change flagged.
                            List<DuoTxtBean> now = (List<DuoTxtBean>) UserInfoSp.getObject(activity, new TypeToken<List<DuoTxtBean>>() {
                            }.getType());
                            if (now != null && !now.isEmpty()) {
                                // The confirm arguments map yuliang to volume, mangdu to speech
                                // rate and yindiao to pitch, matching the setters below.
                                if (now.size() > position && (!now.get(position).getPitch_rate().equals(yindiao) || !now.get(position).getSpeech_rate().equals(mangdu) || !now.get(position).getVolume().equals(yuliang))) {
                                    isChange = true;
                                }
                            } else {
                                // With no snapshot yet, isChange is cleared, because re-synthesis
                                // is gated on a change since a successful synthesis.
                                isChange = false;
                            }

                            if (isChange) {
                                reLay.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                            } else {
                                reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                            }

                            // The bounds check covers a position captured when the dialog opened
                            // that no longer fits txtData.
                            if (txtData.size() > position) {
                                txtData.get(position).setVolume(yuliang);
                                txtData.get(position).setSpeech_rate(mangdu);
                                txtData.get(position).setPitch_rate(yindiao);
                            }
                        }
                    });
                }

                @Override
                public void onQingxuClick(final int position) {
                    // The emotion dialog receives the paragraph's current emotion name and the
                    // emotion list stored on that paragraph by setDefValue, the add button or
                    // getQingxu.
                    if (txtData.size() > position) {
                        DuoQingxuDialog dialog = new DuoQingxuDialog(activity, txtData.get(position).getQingxu_name());
                        dialog.showInfo(txtData.get(position).getQignxu_shiting_list());
                        dialog.setOnClick(new DuoQingxuDialog.OnClick() {
                            @Override
                            public void onClick(QingXuBean item) {
                                //取消播放
                                if (mediaPlayer != null) {
                                    // Any playback is stopped and the player released before a
                                    // selection, so synthesized audio and previews never overlap.
                                    mediaPlayer.pause();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                if (item != null) {

                                    List<DuoTxtBean> now = (List<DuoTxtBean>) UserInfoSp.getObject(activity, new TypeToken<List<DuoTxtBean>>() {
                                    }.getType());
                                    if (now != null && !now.isEmpty()) {
                                        // Only the emotion name is compared with the snapshot; the
                                        // name is also the emotion field that DuoSyncBean sends to
                                        // the service.
                                        if (now.size() > position && !now.get(position).getQingxu_name().equals(item.getQingxu_name())) {
                                            isChange = true;
                                        }
                                    } else {
                                        isChange = false;
                                    }

                                    if (isChange) {
                                        reLay.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                                    } else {
                                        reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                                    }

                                    if (txtData.size() > position) {
                                        // Name and description are copied into the paragraph and
                                        // the whole list is redrawn so the row shows the new
                                        // emotion.
                                        txtData.get(position).setQingxu_name(item.getQingxu_name());
                                        txtData.get(position).setQingxu_desc(item.getQingxu_desc());
                                        txtAdapter.notifyDataSetChanged();
                                    }
                                }
                            }

                            @Override
                            public void onPlay(QingXuBean item) {
                                //取消播放
                                if (mediaPlayer != null) {
                                    // A preview releases the current player first; playSound then
                                    // creates a fresh one for the preview URL.
                                    mediaPlayer.pause();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                //播放试听
                                playSound(item.getUrl_listen());
                            }
                        });
                    }
                }

                @Override
                public void onDeleteClick(int position) {
                    // Deletion goes through a confirmation dialog in deleteDuanluo rather than
                    // removing the row directly.
                    deleteDuanluo(position);
                }

                @Override
                public void onEditClick(int position) {
                    // Before opening the editor, the row index is stored on the bean so the result
                    // can find its paragraph again in onActivityResult.
                    if (txtData.size() > position) {
                        txtData.get(position).setPosition(position);
                        //判断所有字数
                        StringBuilder builder = new StringBuilder();
                        // data_count is the total character count of all paragraph texts. For
                        // example, texts "你好" and "abc" give 5, and an empty total sends 0.
                        for (int i = 0; i < txtData.size(); i++) {
                            builder.append(txtData.get(i).getPy_text());
                        }
                        String allTxt = builder.toString();
                        if (TextUtils.isEmpty(allTxt)) {
                            //合成字数
                            Intent intent = new Intent(activity, DuoEditActivity.class);
                            intent.putExtra("data_edit", txtData.get(position));
                            intent.putExtra("data_count", 0);
                            // Request code 110 is matched with result code 101 in
                            // onActivityResult.
                            startActivityForResult(intent, 110);
                        } else {
                            Intent intent = new Intent(activity, DuoEditActivity.class);
                            intent.putExtra("data_edit", txtData.get(position));
                            intent.putExtra("data_count", allTxt.length());
                            startActivityForResult(intent, 110);
                        }
                    }
                }

                @Override
                public void onZhuboClick(final int position) {
                    if (txtData.size() > position) {
                        // The position is stored on the bean before it is sent, and the returned
                        // bean's position is used to replace the right paragraph after request
                        // 111.
                        txtData.get(position).setPosition(position);
                        Intent intent = new Intent(activity, DuoVoiceActivity.class);
                        intent.putExtra("data_chose", txtData.get(position));
                        startActivityForResult(intent, 111);
                    }
                }
            });
        }

    }

    //删除段落
    private void deleteDuanluo(final int position) {
        // Removal happens only on confirm. The index is checked again, since the list may have
        // shrunk while the dialog was open.
        DialogDelTxt dialog = new DialogDelTxt(activity);
        dialog.showConfrim();
        dialog.setOnClick(new DialogDelTxt.OnClick() {
            @Override
            public void onClick() {
                if (txtData.size() > position) {
                    // refreshDelData receives the same txtData list so the adapter redraws without
                    // the removed paragraph.
                    txtData.remove(position);
                    txtAdapter.refreshDelData(txtData);
                    // Any deletion counts as a change, so the re-synthesis button is enabled
                    // afterward.
                    isChange = true;
                    if (isChange) {
                        reLay.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                    } else {
                        reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                    }
                    //如果没有，合成不可点
                    if (txtData.size() == 0) {
                        // With no paragraphs left the screen returns to its pre-synthesis state:
                        // syncTv is visible, the re-sync row is hidden, and both buttons are
                        // greyed.
                        syncTv.setVisibility(View.VISIBLE);
                        reAllLay.setVisibility(View.GONE);
                        reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                        syncTv.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                    }
                }
            }
        });
    }

    //获取情绪
    private void getQingxu(String peiyinId, final DuoTxtBean txtBean) {
        // Fetches the emotions for a newly chosen voice, attaches them to the given bean, and puts
        // it into txtData at the bean's stored position.
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("id_peiyinyuan", peiyinId);
        params.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        retrofitManager.setHEADER_URL("https://api.example/voice/");
        //数据回调
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().getQingXu(params), new RxObserverListener<List<QingXuBean>>() {
            @Override
            public void onSuccess(List<QingXuBean> meta) {
                // An empty or failed response leaves txtData untouched, so when the voice-result
                // path defers to this call, the paragraph keeps its old voice.
                if (meta != null && !meta.isEmpty()) {
                    mQingxuDatas = meta;
                    txtBean.setQingxu_count(mQingxuDatas.size());
                    txtBean.setQignxu_shiting_list(mQingxuDatas);

                    // Relies on the position set in onZhuboClick that travels back in the returned
                    // bean.
                    if (txtData.size() > txtBean.getPosition()) {
                        txtData.set(txtBean.getPosition(), txtBean);
                    }
                    txtAdapter.refreshDelData(txtData);
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }));
    }


    //回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three result pairs are handled: 110/101 brings edited text, 111/102 and 112/103 bring a
        // paragraph with a new voice. Each case compares against the snapshot to set isChange and
        // the button backgrounds.
        super.onActivityResult(requestCode, resultCode, data);
        // Only the text is copied into the existing paragraph, so its voice and emotion settings
        // are kept.
        if (requestCode == 110 && resultCode == 101) {
            if (data != null) {
                DuoTxtBean bean = (DuoTxtBean) data.getSerializableExtra("voice_model");
                if (bean != null) {
                    // The index comes from the returned bean; a position that no longer fits
                    // txtData is skipped.
                    if (txtData.size() > bean.getPosition()) {
                        txtData.get(bean.getPosition()).setPy_text(bean.getPy_text());
                    }

                    // Text differing from the snapshot at that position marks a change and lights
                    // up syncTv. Text equal to it clears isChange and greys syncTv.
                    List<DuoTxtBean> now = (List<DuoTxtBean>) UserInfoSp.getObject(activity, new TypeToken<List<DuoTxtBean>>() {
                    }.getType());
                    if (now != null && !now.isEmpty()) {
                        if (now.size() > bean.getPosition()) {
                            if (!bean.getPy_text().equals(now.get(bean.getPosition()).getPy_text())) {
                                isChange = true;
                                syncTv.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                            } else {
                                isChange = false;
                                syncTv.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                            }

                        } else {
                            // A paragraph added since the snapshot is a change.
                            isChange = true;
                            syncTv.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                        }
                    } else {
                        // Without a snapshot isChange is false, but syncTv still lights up since
                        // the paragraphs now have new text for a first synthesis.
                        isChange = false;
                        syncTv.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                    }
                }

                //合成按钮
                if (isChange) {
                    reLay.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                } else {
                    reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                }

                // Redraws the list after the text update; the snapshot branches above do not touch
                // txtData.
                txtAdapter.refreshDelData(txtData);
            }
        } else if (requestCode == 111 && resultCode == 102) {
            if (data != null) {
                // The voice screen returns the full paragraph bean under "voice_model", with its
                // new voice id and stored position.
                DuoTxtBean zhuboBean = (DuoTxtBean) data.getSerializableExtra("voice_model");
                if (zhuboBean != null) {

                    //判断是否已修改
                    List<DuoTxtBean> now = (List<DuoTxtBean>) UserInfoSp.getObject(activity, new TypeToken<List<DuoTxtBean>>() {
                    }.getType());

                    // With a snapshot, only the voice id decides isChange; a position outside the
                    // snapshot leaves isChange as it was.
                    if (now != null && !now.isEmpty()) {
                        if (now.size() > zhuboBean.getPosition()) {
                            if (!zhuboBean.getId_peiyin_yuan().equals(now.get(zhuboBean.getPosition()).getId_peiyin_yuan())) {
                                isChange = true;
                            } else {
                                isChange = false;
                            }
                        }

                        //合成按钮
                        if (isChange) {
                            reLay.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                        } else {
                            reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                        }
                    } else {
                        // Without a snapshot the paragraph is replaced at once and syncTv lights
                        // up when the voice id actually changed.
                        isChange = false;
                        if (txtData.size() > zhuboBean.getPosition()) {
                            if (!zhuboBean.getId_peiyin_yuan().equals(txtData.get(zhuboBean.getPosition()).getId_peiyin_yuan())) {
                                syncTv.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                            }
                            txtData.set(zhuboBean.getPosition(), zhuboBean);
                            txtAdapter.refreshDelData(txtData);
                        }
                    }

                    // A voice that has emotions is inserted only after getQingxu returns its list.
                    // A voice without emotions replaces the paragraph here directly.
                    if (zhuboBean.getQingxu_count() > 0) {
                        //根据配音员id，获取对应情绪
                        getQingxu(zhuboBean.getId_peiyin_yuan(), zhuboBean);
                    } else {
                        if (txtData.size() > zhuboBean.getPosition()) {
                            txtData.set(zhuboBean.getPosition(), zhuboBean);
                            txtAdapter.refreshDelData(txtData);
                        }
                    }
                }
            }
        } else if (requestCode == 112 && resultCode == 103) {
            if (data != null) {
                // This result carries the bean under "voice_chose" rather than "voice_model".
                DuoTxtBean item = (DuoTxtBean) data.getSerializableExtra("voice_chose");
                if (item != null) {
                    LogUtil.log("数据" + item.getQingxu_desc());
                    //判断是否已修改
                    List<DuoTxtBean> now = (List<DuoTxtBean>) UserInfoSp.getObject(activity, new TypeToken<List<DuoTxtBean>>() {
                    }.getType());

                    // Unlike the 111 case, the paragraph is replaced right away in both the
                    // snapshot and no-snapshot branches, with no emotion fetch.
                    if (now != null && !now.isEmpty()) {
                        if (now.size() > item.getPosition()) {
                            if (!item.getId_peiyin_yuan().equals(now.get(item.getPosition()).getId_peiyin_yuan())) {
                                isChange = true;
                            } else {
                                isChange = false;
                            }
                        }
                        //合成按钮
                        if (isChange) {
                            reLay.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                        } else {
                            reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                        }

                        // Replacement uses the bean's stored position; an out-of-range position
                        // changes nothing.
                        if (txtData.size() > item.getPosition()) {
                            txtData.set(item.getPosition(), item);
                            txtAdapter.refreshDelData(txtData);
                        }
                    } else {
                        // Without a snapshot isChange stays false, and syncTv lights up only when
                        // the voice id differs from the paragraph being replaced.
                        isChange = false;

                        if (txtData.size() > item.getPosition()) {
                            if (!item.getId_peiyin_yuan().equals(txtData.get(item.getPosition()).getId_peiyin_yuan())) {
                                syncTv.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                            }
                            txtData.set(item.getPosition(), item);
                            txtAdapter.refreshDelData(txtData);
                        }
                    }
                }
            }
        }
    }

    //播放声音
    private void playSound(String sound) {
        // Used for emotion previews. Any existing player is released and replaced, and unlike play
        // this path neither starts the progress runnable nor touches the seek bar.
        if (!TextUtils.isEmpty(sound)) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                setPlayPath(sound);
            } else {
                // A MediaPlayer cannot be reused for a new source after release, so a new instance
                // is created each time.
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                setPlayPath(sound);
            }
        }
    }

    /**
     * Starts the preview asynchronously: prepareAsync returns at once and playback begins in
     * onPrepared. A failing setDataSource is only logged.
     */
    private void setPlayPath(String sound) {
        try {
            mediaPlayer.setDataSource(sound);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false from OnErrorListener makes MediaPlayer call the completion
                    // listener, which here does nothing.
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The preview player is left non-null after it finishes, so the play button treats it as
        // the current player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
    }


    //定义handler
    private Handler handler = new Handler();

    //定义一个Runnable
    private Runnable runnable = new Runnable() {
        // While a player exists, this reposts itself every 500 ms and updates the seek bar and
        // elapsed time only during playback. Once mediaPlayer is null it stops reposting.
        @Override
        public void run() {
            //获取当前音乐播放的位置
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    // Progress is in seconds to match proBar's max; for example, 12,750 ms sets
                    // progress 12.
                    proBar.setProgress(currentPosition / 1000);
                    tvTime.setText(time(currentPosition));
                    ivPlay.setImageResource(R.mipmap.ic_voice_pause);
                }
                //500毫秒后再次执行当前的Runnable
                handler.postDelayed(runnable, 500);
            }
        }
    };

    //将毫秒值转换为时间
    protected String time(long milliseconds) {
        // Formats the millisecond value through Calendar and a "mm:ss" pattern, which prints only
        // minute-of-hour and second, so lengths of an hour or more wrap around.
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliseconds);
        return format.format(c.getTime());
    }

    //显示总时间
    private void setTime(int time) {
        // Builds "/m:ss" from a count of seconds. For example, 125 gives minute 2, second 5 and
        // "/2:05"; 7 gives "/00:07". Non-zero minutes are not zero-padded.
        int minute = time / 60;
        int second = time % 60;
        if (minute == 0) {
            //秒数不足两位时补0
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

    //播放
    private void play(String path) {
        // The value from BDFileUtil.getFileTime is divided by 1000 so the seek bar works in whole
        // seconds; for example, 12,500 gives a total of 12.
        int wavToTime = (int) BDFileUtil.getFileTime(path);
        totalTime = wavToTime / 1000;
        proBar.setMax(totalTime);
        //显示默认值
        setTime(totalTime);
        //加载文件
        try {
            // The runnable is removed before the old player is released, so it does not poll a
            // player that is being replaced.
            if (mediaPlayer != null) {
                handler.removeCallbacks(runnable);
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            // Playback and progress polling start only once the async prepare finishes, and the
            // runnable is posted with no delay for the first update.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    //开始更新进度
                    handler.postDelayed(runnable, 0);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false causes MediaPlayer to invoke the completion listener below,
                    // which resets the UI and releases the player.
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On completion the player is released and set to null, which stops the runnable and makes
        // the next play click reload playPath.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                proBar.setProgress(0);
                mediaPlayer.seekTo(0);
                tvTime.setText("00:00");
                mediaPlayer.release();
                mediaPlayer = null;
                ivPlay.setImageResource(R.mipmap.ic_voice_play);
            }
        });

        //拉动播放器的事件
        proBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            }

            //触碰的时候
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            //当离开seekbar的时候
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //在拖动停止的时候设置播放器的位置
                if (mediaPlayer != null) {
                    // Seeking happens only when the drag ends, converting the bar's seconds back
                    // to milliseconds.
                    mediaPlayer.seekTo(seekBar.getProgress() * 1000);
                }
            }
        });
    }


    /**
     * Refreshes the VIP flag and remaining count for logged-in users on every return to this
     * screen, so that syncMethod's cached VIP check reflects purchases made elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //判断是否登陆状态更新用户信息
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            getIsVip();
            getIsUse();
        }
    }

    //判断是否开通会员
    private void getIsVip() {
        // Writes the membership flag, end time and member type into SharePManager; a null body or
        // an error status leaves the cached values unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("qudao", getString(R.string.youmeng_channel));
        params.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        retrofitManager.setHEADER_URL("https://api.example/voice/");
        //数据回调
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().isVip(params), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean meta) {
                if (meta != null) {
                    // syncMethod compares this cached flag with 1 to decide whether to synthesize
                    // immediately.
                    SharePManager.setCachedVip(meta.getIs_member());
                    SharePManager.setCACHED_VIP_END(meta.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(meta.getMember_type());
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {


            }
        }));
    }


    //判断是否可以继续合成
    private void getIsUse() {
        // Fetches the remaining-use count for the user and caches it in SharePManager.
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("versions", getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        retrofitManager.setHEADER_URL("https://api.example/voice/");
        //数据回调
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().isCanUse(params), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String meta) {
                if (!TextUtils.isEmpty(meta)) {
                    // The count arrives as a string and is stored after Integer.parseInt.
                    SharePManager.setCachedCount(Integer.parseInt(meta));
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }));
    }

    /**
     * Releases the player and overwrites the snapshot with an empty list. The next visit therefore
     * starts in the no-snapshot state that the isChange checks treat as never synthesized.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyMedia();
        //清空缓存的段落数据
        List<DuoTxtBean> lists = new ArrayList<>();
        // An empty list rather than null is stored, which the snapshot checks handle through their
        // isEmpty branch.
        UserInfoSp.putObject(activity, lists, new TypeToken<List<DuoTxtBean>>() {
        }.getType());
        setContentView(R.layout.view_null);
    }

    //销毁
    private void destroyMedia() {
        // Stops and releases the player and nulls the field, which also stops the progress
        // runnable at its next tick.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


}
