/*
 * Lets the user review and re-edit a multi-paragraph dubbing script passed in through the
 * "voice_data" intent extra, send its non-empty paragraphs to a synthesis request, and play back
 * the audio path the server returns. The txtData list of DuoTxtBean paragraphs is the shared
 * working state: the list adapter, the edit and voice sub-screens reached through
 * startActivityForResult, and the sync buttons all read and change it in place. After each
 * successful synthesis txtData is saved through UserInfoSp as a baseline, and later edits are
 * checked against it to set isChange, which decides whether re-synthesis is allowed and how its
 * button looks. The list adapter is only built once the dubber list request returns, and playback
 * runs through a single MediaPlayer field with a Handler-posted runnable that refreshes the seek
 * bar and elapsed time.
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
 * Implements the adapter's edit listener so each text change in a paragraph row is reported back
 * through onEditTextChanged.
 */
public class DuoRenReEditActivity extends BaseActivity implements DuoTxtAdapter.EditAbleListAdapterListener {


    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static DuoRenReEditActivity is;
    private Activity activity;
    private RelativeLayout downLay;
    private RecyclerView myView;
    DuoTxtAdapter txtAdapter;
    private LinearLayout reAllLay;
    private RelativeLayout reLay;
    private SeekBar proBar;


    private TextView tvTime;

    private ImageView ivPlay;

    /**
     * Single player shared by synthesized playback (play) and emotion previews (playSound); each
     * path releases the old instance before creating a new one, and null means nothing is loaded,
     * which the play/pause button uses as its signal to reload playPath from the start.
     */
    MediaPlayer mediaPlayer;
    /**
     * Set to the synthesis response plus ".mp3"; stays null until a synthesis succeeds, so the
     * play button does nothing before then.
     */
    private String playPath;
    private TextView tvTotalTime;
    /**
     * Track length in whole seconds; it is also the seek bar maximum, so seek bar progress is
     * measured in seconds rather than milliseconds.
     */
    private int totalTime;
    DialogLoading ceshiLoad;
    /**
     * True when the paragraphs differ from the baseline stored after the last synthesis; the
     * re-synthesize button only acts when it is set, and its background is switched to match it
     * after each change.
     */
    private boolean isChange;
    TextView syncTv;
    /**
     * Filled by getQingxu; the emotion picker in onQingxuClick uses a local list of the same name
     * instead of this field.
     */
    List<QingXuBean> mQingxuDatas;
    /**
     * Holds the paragraph most recently appended by the add button.
     */
    DuoTxtBean bean0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duoren_reedit);
        activity = this;
        is = this;
        ImmersionBar.with(this).init();

        // Replaces the field's default empty list with the caller's paragraphs; the same list
        // object is later handed to the adapter, so in-place edits to it show up in the rows.
        txtData= (List<DuoTxtBean>) getIntent().getSerializableExtra("voice_data");

        // Views must be bound before getTanData, because its success callback goes to setDefValue,
        // which attaches the adapter to myView.
        initView();
        getTanData();

    }

    private void initView() {
        ImageView scanIv=findViewById(R.id.quanju_scan_iv);
        myView=findViewById(R.id.duo_listtxt_view);
        reAllLay=findViewById(R.id.duo_resyncall_lay);
        reLay=findViewById(R.id.duo_resync_lay);
        downLay=findViewById(R.id.duo_downvoice_lay);
        syncTv=findViewById(R.id.duo_sync_lay);
        proBar = findViewById(R.id.duo_seekBar);
        tvTime = findViewById(R.id.duo_seekbar_time);
        tvTotalTime = findViewById(R.id.duo_totaltime);
        ivPlay = findViewById(R.id.duo_playpause_iv);
        RelativeLayout backLay=findViewById(R.id.back_lay);
        LinearLayout addLay=findViewById(R.id.duo_add_duanluo_lay);
        TextView jiachengTv=findViewById(R.id.duo_jiacheng_tv);

        scanIv.setOnClickListener(click);
        backLay.setOnClickListener(click);
        jiachengTv.setOnClickListener(click);
        reLay.setOnClickListener(click);
        downLay.setOnClickListener(click);
        addLay.setOnClickListener(click);
        syncTv.setOnClickListener(click);
        ivPlay.setOnClickListener(click);

        // Only the layout manager is set here; the adapter is attached later in setDefValue once
        // the dubber list has arrived.
        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        myView.setLayoutManager(manager);

    }
    /**
     * Raw synthesis response without the ".mp3" suffix; it is passed as "voice_head" to the
     * download screen and is empty until a synthesis succeeds.
     */
    private String synthPath="";

    @Override
    public void onEditTextChanged(int position, String dataStr) {
        List<DuoTxtBean> all= (List<DuoTxtBean>) UserInfoSp.getObject(activity,new TypeToken<List<DuoTxtBean>>(){}.getType());

        if (all!=null&&!all.isEmpty()){
            if (txtData.size()>position) {
                    if (!txtData.get(position).getPy_text().equals(dataStr)) {
                        isChange = true;
                    } else {
                        isChange = false;
                    }
            }
            if (isChange){
                reLay.setBackgroundResource(R.drawable.duo_syncbtn_bg);
            }else {
                reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
            }
        }else{
            // With no saved baseline nothing counts as a change, so re-synthesis stays blocked
            // until the first synthesis has been done.
            isChange=false;
        }

        // Only non-empty text is written back, so clearing a row's field leaves its previous text
        // in the bean and that text is still sent on the next synthesis.
        if (!TextUtils.isEmpty(dataStr)) {//有数据
            if (txtData.size()>position) {
                txtData.get(position).setPy_text(dataStr);
            }
        }
        // This local builder shadows the field, which is why the loop reads the list through
        // this.txtData.
        StringBuilder txtData= new StringBuilder();
        for (int i = 0; i < this.txtData.size(); i++) {
            txtData.append(this.txtData.get(i).getPy_text());
        }
        // The concatenation is empty only when every paragraph's text is empty, so the first-sync
        // button is highlighted as soon as any paragraph has text.
        if (!TextUtils.isEmpty(txtData.toString())){
            syncTv.setBackgroundResource(R.drawable.duo_syncbtn_bg);
        }else{
            syncTv.setBackgroundResource(R.drawable.duo_syncnormal_bg);
        }

        LogUtil.log(position+"数据"+dataStr);
    }

    /**
     * Built by the sync and re-sync click cases from paragraphs with non-empty text, then
     * serialized to JSON in synthNewMethod.
     */
    List<DuoSyncBean> syncData;
    /**
     * Rejects the batch if any entry is blank once plain spaces are removed, so a paragraph of
     * only spaces counts as missing. The login check comes first: without a cached user id the
     * user is sent to LoginActivity whatever the text, and nothing is synthesized.
     */
    private void syncMethod() {
        boolean isOk=true;
        for (int i = 0; i < syncData.size(); i++) {
            if (syncData.get(i).getPy_text().replace(" ","").length() < 1) {
                isOk = false;
            }
        }
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            toIntent(LoginActivity.class);
        }else {
            if (isOk) {
                synthNewMethod();
            } else {
                ToastHelper.showCenterToast("有段落未输入配音内容");
            }
        }
    }

    private void synthNewMethod() {
        // Pausing and removing the progress runnable keeps the old audio from playing, and the
        // seek bar from moving, while the new synthesis is pending.
        if (mediaPlayer!=null&&mediaPlayer.isPlaying()){
            handler.removeCallbacks( runnable);
            mediaPlayer.pause();
            ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
        }

        Gson gson=new Gson();
        String syncJson=gson.toJson(syncData);
        LogUtil.log("数据"+syncJson);
        ceshiLoad=new DialogLoading(activity);
        ceshiLoad.showLoading();

        // Request body: the user id, the JSON array of paragraph settings and text, plus channel
        // and version strings from resources.
        Map<String,String> map=new HashMap<>();
        map.put("id_user",SharePManager.getCachedUserid());
        map.put("voice_list",syncJson);
        map.put("device_qudao",getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
       LogUtil.log("参数"+map.toString());

        RxManager rxManager = new RxManager();
        RetrofitManager manager = RetrofitManager.getInstance();
        // Sets the base address on the shared RetrofitManager singleton before the call; the other
        // requests in this class configure RetrofitManagers instead.
        manager.setHEADER_URL("https://api.example/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().syncDuoVoice(map),
                new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String response) {

                        // Any non-empty response is treated as the path of the synthesized audio.
                        if (!ExampleUtil.isEmpty(response)) {
                            ToastHelper.showCenterToast("合成成功");
                            if (ceshiLoad!=null) {
                                ceshiLoad.dismiss();
                            }
                            // Saves the current paragraphs as the new baseline; every later
                            // isChange comparison reads this stored copy, so it must be written
                            // before the user edits again.
                            UserInfoSp.putObject(activity,txtData,new TypeToken<List<DuoTxtBean>>(){}.getType());
                            synthPath=response;
                            // The server returns the path without an extension, so a response of r
                            // is played from r.mp3.
                            playPath=synthPath+".mp3";
                            // Swaps the single first-sync button for the row holding the re-sync,
                            // download and player controls.
                            reAllLay.setVisibility(View.VISIBLE);
                            syncTv.setVisibility(View.GONE);
                            play(playPath);
                            // The just-synthesized text now matches the baseline, so the re-sync
                            // button drops back to its normal look.
                            reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                                // Only users whose cached VIP flag is 0 have their free-use count
                                // refreshed after a synthesis.
                                if (SharePManager.getCachedVip()==0) {
                                    getIsUse();//获取免费次数
                                }

                        } else {
                            if (ceshiLoad!=null) {
                                ceshiLoad.dismiss();
                            }
                            ToastHelper.showCenterToast("链接为空");
                        }

                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        if ("1002".equals(errorBean.getStatus())){
                            if (ceshiLoad!=null) {
                                ceshiLoad.dismiss();
                            }
                            if (!TextUtils.isEmpty(errorBean.getMessage())) {
                                ToastHelper.showCenterToast(errorBean.getMessage());
                            }else{
                                ToastHelper.showCenterToast("合成失败");
                            }
                        }else if ("1003".equals(errorBean.getStatus())){
                            if (ceshiLoad!=null) {
                                ceshiLoad.dismiss();
                            }
                            DialogVoiceSuf dialogVoiceSuf=new DialogVoiceSuf(activity);
                            dialogVoiceSuf.showWarn();
                            dialogVoiceSuf.setOnClick(new DialogVoiceSuf.OnClick() {
                                @Override
                                public void onClick() {
                                    toIntent(MyVoiceActivity.class);
                                }
                            });
                        }else if ("1004".equals(errorBean.getStatus())){
                            if (ceshiLoad!=null) {
                                ceshiLoad.dismiss();
                            }
                            DialogVoiceLoad dialogVoiceLoad=new DialogVoiceLoad(activity);
                            dialogVoiceLoad.showWarn();
                            dialogVoiceLoad.setOnClick(new DialogVoiceLoad.OnClick() {
                                @Override
                                public void onClick() {
                                    toIntent(MyVoiceActivity.class);
                                }
                            });
                        }else if ("1009".equals(errorBean.getStatus())){
                            if (ceshiLoad!=null) {
                                ceshiLoad.dismiss();
                            }
                            DialogZishuWarn dialogZishuWarn1=new DialogZishuWarn(activity);
                            dialogZishuWarn1.showWarn(2,"您的当日配音字数已达上限，若继续使用请购买字数包!");
                            dialogZishuWarn1.setOnClick(new DialogZishuWarn.OnClick() {
                                @Override
                                public void onConfirm(int money) {
                                    toIntent(VipZishuActivity.class);
                                }
                                @Override
                                public void onCancle(int money) {

                                }
                            });
                        } else{
                            if (ceshiLoad!=null) {
                                ceshiLoad.dismiss();
                            }
                            if (!TextUtils.isEmpty(errorBean.getMessage())) {
                                ToastHelper.showCenterToast(errorBean.getMessage());
                            }else{
                                ToastHelper.showCenterToast("合成失败");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        LogUtil.log("完成");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtil.log("错误异常"+e.getMessage());
                        if (ceshiLoad!=null) {
                            ceshiLoad.dismiss();
                        }
                    }
                }));
    }


    /**
     * The count string is parsed with Integer.parseInt when the user picks sync, which throws
     * NumberFormatException on non-numeric text; synthesis runs again only when the parsed count
     * is above zero, and the dialog is dismissed either way.
     */
    private void showVipDialog(String count) {
        DialogVipNewWarn dialogVipNewWarn=new DialogVipNewWarn(activity);
        dialogVipNewWarn.showVipDialog(count);
        dialogVipNewWarn.setClick(new DialogVipNewWarn.onClick() {
            @Override
            public void toVip() {
                toIntent(VipActivity.class);
                dialogVipNewWarn.dismiss();
            }

            @Override
            public void toSync() {
                if (Integer.parseInt(count)>0) {
                    synthNewMethod();
                }
                dialogVipNewWarn.dismiss();
            }
        });

    }
    /**
     * Single listener shared by every clickable view bound in initView, dispatched on the view id.
     */
    View.OnClickListener click=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.back_lay:
                    finish();
                    break;
                case R.id.duo_jiacheng_tv:
                    toIntent(WebActivity.class);
                    break;
                case R.id.quanju_scan_iv:
                    // The preview screen receives only paragraphs with non-empty text, passed as a
                    // Serializable list under "all_txt".
                    scanBean=new ArrayList<>();
                    for (int i = 0; i < txtData.size(); i++) {
                        if (!TextUtils.isEmpty(txtData.get(i).getPy_text())) {
                            scanBean.add(txtData.get(i));
                        }
                    }
                    if (scanBean!=null&&!scanBean.isEmpty()) {
                        Intent intent = new Intent(activity, QuanjuActivity.class);
                        intent.putExtra("all_txt", (Serializable) scanBean);
                        startActivity(intent);
                    }else{
                        ToastHelper.showCenterToast("请添加要合成的配音段落文本");
                    }
                    break;
                case R.id.duo_sync_lay:
                    // Copies six settings and the text of every non-empty paragraph; empty
                    // paragraphs are dropped instead of blocking, so three paragraphs with two
                    // filled synthesize those two.
                    syncData=new ArrayList<>();
                    for (int i = 0; i < txtData.size(); i++) {
                        if (!TextUtils.isEmpty(txtData.get(i).getPy_text())){
                            DuoSyncBean bean=new DuoSyncBean();
                            bean.setId_peiyin_yuan(txtData.get(i).getId_peiyin_yuan());
                            bean.setPitch_rate(txtData.get(i).getPitch_rate());
                            bean.setQingxu_name(txtData.get(i).getQingxu_name());
                            bean.setSpeech_rate(txtData.get(i).getSpeech_rate());
                            bean.setVolume(txtData.get(i).getVolume());
                            bean.setPy_text(txtData.get(i).getPy_text());
                            syncData.add(bean);
                        }
                    }
                    if (syncData!=null&&!syncData.isEmpty()){
                        // At least two filled paragraphs are needed. The toast tells the cases
                        // apart: with three paragraphs and one filled it reports missing text,
                        // while with a single paragraph in total it asks for at least two.
                        if (syncData.size()<2){
                            if (txtData!=null&&!txtData.isEmpty()){
                                if (txtData.size()<2){
                                    ToastHelper.showCenterToast("合成的配音段落最少两段");
                                }else{
                                    ToastHelper.showCenterToast("有段落未输入配音内容");
                                }
                            }else{
                                ToastHelper.showCenterToast("合成的配音段落最少两段");
                            }
                        }else {
                            syncMethod();
                        }
                    }else {
                        // Nothing filled: an empty list asks for a paragraph to be added,
                        // otherwise the toast reports paragraphs without text.
                        if (txtData.isEmpty()){
                            ToastHelper.showCenterToast("请添加要合成的配音段落");
                        }else {
                            ToastHelper.showCenterToast("有段落未输入配音内容");
                        }
                    }
                    break;
                case R.id.duo_playpause_iv:
                    // A null player means playback finished or an emotion preview released it, so
                    // the synthesized file is reloaded from the start through play.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            ivPlay.setImageResource(R.mipmap.ic_zhubo_play);
                        } else {
                            mediaPlayer.start();
                            ivPlay.setImageResource(R.mipmap.ic_zhubo_pause);
                        }

                    } else {
                        if (!TextUtils.isEmpty(playPath)) {
                            play(playPath);
                        }
                    }
                    break;
                case R.id.duo_resync_lay:
                    // Re-synthesis is allowed only after a change against the baseline; otherwise
                    // a toast explains that something must be edited first.
                    if (isChange){
                        // Same checks as the first-sync case, but each entry also carries the
                        // dubber image path and name.
                        syncData=new ArrayList<>();
                        for (int i = 0; i < txtData.size(); i++) {
                            if (!TextUtils.isEmpty(txtData.get(i).getPy_text())){
                                DuoSyncBean bean=new DuoSyncBean();
                                bean.setId_peiyin_yuan(txtData.get(i).getId_peiyin_yuan());
                                bean.setPitch_rate(txtData.get(i).getPitch_rate());
                                bean.setQingxu_name(txtData.get(i).getQingxu_name());
                                bean.setSpeech_rate(txtData.get(i).getSpeech_rate());
                                bean.setVolume(txtData.get(i).getVolume());
                                bean.setPy_text(txtData.get(i).getPy_text());
                                bean.setImg_path(txtData.get(i).getImg_dubber());
                                bean.setPeiyin_name(txtData.get(i).getName_dubber());
                                syncData.add(bean);
                            }
                        }
                        if (syncData!=null&&!syncData.isEmpty()){
                            if (syncData.size()<2){
                                if (txtData!=null&&!txtData.isEmpty()){
                                    if (txtData.size()<2){
                                        ToastHelper.showCenterToast("合成的配音段落最少两段");
                                    }else{
                                        ToastHelper.showCenterToast("有段落未输入配音内容");
                                    }
                                }else{
                                    ToastHelper.showCenterToast("合成的配音段落最少两段");
                                }
                            }else {
                                syncMethod();
                            }
                        }else {
                            if (txtData.isEmpty()){
                                ToastHelper.showCenterToast("请添加要合成的配音段落");
                            }else {
                                ToastHelper.showCenterToast("有段落未输入配音内容");
                            }
                        }
                    }else{
                        ToastHelper.showCenterToast("修改信息后可重新合成");
                    }
                    break;
                case R.id.duo_add_duanluo_lay:
                    ToastHelper.showCenterToast("已添加");
                    // A new paragraph is modeled on the first dubber in voiceData; if that dubber
                    // has emotions, the first emotion becomes the default and the whole emotion
                    // list is attached. With an empty voiceData nothing is appended.
                    if (voiceData!=null&&!voiceData.isEmpty()) {
                        bean0=new DuoTxtBean();
                        bean0.setDesc_dubber(voiceData.get(0).getDesc_dubber());
                        bean0.setId_peiyin_yuan(voiceData.get(0).getUuid());
                        bean0.setImg_dubber(voiceData.get(0).getImg_dubber());
                        bean0.setName_dubber(voiceData.get(0).getName_dubber());
                        bean0.setPitch_rate(voiceData.get(0).getPitch_rate());
                        bean0.setSpeech_rate(voiceData.get(0).getSpeech_rate());
                        bean0.setWords_up(voiceData.get(0).getWords_up());
                        bean0.setVolume(voiceData.get(0).getVolume());
                        if (voiceData.get(0).getQignxu_shiting_list()!=null&&!voiceData.get(0).getQignxu_shiting_list().isEmpty()){
                            bean0.setQingxu_count(voiceData.get(0).getQignxu_shiting_list().size());
                            bean0.setQingxu_uuid(voiceData.get(0).getQignxu_shiting_list().get(0).getUuid());
                            bean0.setQingxu_name(voiceData.get(0).getQignxu_shiting_list().get(0).getQingxu_name());
                            bean0.setQingxu_desc(voiceData.get(0).getQignxu_shiting_list().get(0).getQingxu_desc());
                            bean0.setQignxu_shiting_list(voiceData.get(0).getQignxu_shiting_list());

                        }
                        txtData.add(bean0);
                        txtAdapter.notifyDataSetChanged();
                        // Scrolls to the appended row, which is always the last one.
                        myView.scrollToPosition(txtData.size() - 1);
                    }
                    break;
                case R.id.duo_downvoice_lay:
                        // Passes synthPath, which is an empty string if no synthesis has succeeded
                        // yet.
                        Intent intent=new Intent(activity,DuoDownActivity.class);
                        intent.putExtra("voice_head",synthPath);
                        startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every screen opened through this helper receives the extra "type" with the value "7".
     */
    private void toIntent(Class duoHcActivity) {
        Intent intent = new Intent(activity, duoHcActivity);
        intent.putExtra("type", "7");
        startActivity(intent);
    }



    /**
     * Dubber list from getTanData; its first entry is the template for paragraphs added with the
     * add button.
     */
    List<TanVoiceBean> voiceData=new ArrayList<>();

    /**
     * 获取声音人列表
     */
    private void getTanData() {
        // On a non-null response the list replaces voiceData and setDefValue builds the adapter; a
        // null response or an error status leaves voiceData empty and no adapter attached.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));


        RxManager rxManager = new RxManager();
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://api.example/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().getSyTan(map),
                new RxObserverListener<List<TanVoiceBean>>() {
                    @Override
                    public void onSuccess(List<TanVoiceBean> response) {
                        if (response != null) {
                            voiceData=response;
                            setDefValue();
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                    }

                }));
    }


    /**
     * Working list of paragraphs; it is mutated in place by every handler and shared by reference
     * with the adapter.
     */
    List<DuoTxtBean> txtData=new ArrayList<>();
    /**
     * Rebuilt on each preview click with the paragraphs that have text.
     */
    List<DuoTxtBean> scanBean;
    /**
     * Created during field initialization, so it posts to the main thread's looper and the
     * runnable can touch views directly.
     */
    private Handler handler = new Handler();
    /**
     * Runs every 500 ms while a player exists, updating progress in seconds and the elapsed text;
     * for example 65,300 ms gives progress 65 and "01:05". It stops rescheduling itself once
     * mediaPlayer becomes null after completion, release or destroy.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    int current = mediaPlayer.getCurrentPosition();
                    proBar.setProgress(current / 1000);
                    tvTime.setText(time(current));
                    ivPlay.setImageResource(R.mipmap.ic_voice_pause);

                }
                handler.postDelayed(runnable, 500);
            }
        }
    };
    /**
     * The adapter is only created when there is at least one paragraph; this activity is passed in
     * as the edit listener that receives onEditTextChanged.
     */
    private void setDefValue() {//设置列表适配器及点击事件
            if (txtData!=null&&!txtData.isEmpty()) {
                txtAdapter = new DuoTxtAdapter(activity, txtData, this);
                myView.setAdapter(txtAdapter);

                txtAdapter.setOnItemClick(new DuoTxtAdapter.OnItemClick() {
                    @Override
                    public void onSetClick(int position) {
                        // Opens the volume, speed and pitch dialog; on confirm the values are
                        // compared with the baseline entry at the same position. A difference sets
                        // isChange, but a match leaves it at its previous value, and the new
                        // values are written into txtData either way.
                        if (txtData.size()>position) {
                            DuoVoiceSet duoVoiceSet = new DuoVoiceSet(activity);
                            duoVoiceSet.showVoiceSet();
                            duoVoiceSet.setOnClick(new DuoVoiceSet.OnClick() {
                                @Override
                                public void onConfirm(String volume, String speed,String pitch) {
                                    List<DuoTxtBean> all = (List<DuoTxtBean>) UserInfoSp.getObject(activity, new TypeToken<List<DuoTxtBean>>() {
                                    }.getType());
                                    if (all != null && !all.isEmpty()) {
                                        if (all.size() > position) {
                                            if (!all.get(position).getPitch_rate().equals(pitch)
                                                    ||!all.get(position).getSpeech_rate().equals(speed)
                                                    ||!all.get(position).getVolume().equals(volume)) {
                                                isChange = true;
                                            }
                                        }
                                    } else {
                                        isChange = false;
                                    }
                                    if (isChange) {
                                        reLay.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                                    } else {
                                        reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                                    }
                                    if (txtData.size()>position) {
                                        txtData.get(position).setVolume(volume);
                                        txtData.get(position).setSpeech_rate(speed);
                                        txtData.get(position).setPitch_rate(pitch);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onQingxuClick(int position) {
                        // The emotion source is chosen by order: the dubber's own emotion list
                        // overrides the preview list whenever both are non-empty, and nothing
                        // opens when both are empty.
                        if (txtData.size()>position) {

                            List<QingXuBean> mQingxuDatas=new ArrayList<>();
                            if (txtData.get(position).getQignxu_shiting_list().size()>0) {
                                mQingxuDatas = txtData.get(position).getQignxu_shiting_list();
                            }
                            if (txtData.get(position).getPeiyinyuan_qingxu().size()>0) {
                                mQingxuDatas = txtData.get(position).getPeiyinyuan_qingxu();
                            }

                            if (mQingxuDatas!=null&&!mQingxuDatas.isEmpty()){
                                DuoQingxuDialog duoQingxuDialog = new DuoQingxuDialog(activity,txtData.get(position).getQingxu_name());
                                duoQingxuDialog.showInfo(mQingxuDatas);
                                duoQingxuDialog.setOnClick(new DuoQingxuDialog.OnClick() {
                                    @Override
                                    public void onClick(QingXuBean model) {
                                        // Releasing the player here also stops any synthesized
                                        // playback; the play button will then reload playPath from
                                        // the start.
                                        if (mediaPlayer != null) {
                                            mediaPlayer.pause();
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }
                                        if (model != null) {
                                            List<DuoTxtBean> all = (List<DuoTxtBean>) UserInfoSp.getObject(activity, new TypeToken<List<DuoTxtBean>>() {
                                            }.getType());
                                            // With a baseline, a different emotion name marks the
                                            // paragraph changed; without one, re-sync stays off
                                            // and only the first-sync button is highlighted when
                                            // the name differs from the current one.
                                            if (all != null && !all.isEmpty()) {
                                                if (all.size() > position) {
                                                    if (!all.get(position).getQingxu_name().equals(model.getQingxu_name())) {
                                                        isChange = true;
                                                    }
                                                }
                                            } else {
                                                isChange = false;
                                                if (txtData.size()>position){
                                                    if (!model.getQingxu_name().equals(txtData.get(position).getQingxu_name()))
                                                        syncTv.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                                                }
                                            }
                                            if (isChange) {
                                                reLay.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                                            } else {
                                                reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                                            }
                                            // Only the emotion name and description are copied
                                            // into the bean; notifyDataSetChanged redraws every
                                            // row to show them.
                                            if (txtData.size()>position) {
                                                txtData.get(position).setQingxu_name(model.getQingxu_name());
                                                txtData.get(position).setQingxu_desc(model.getQingxu_desc());
                                                txtAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onPlay(QingXuBean model) {
                                        // The previous player is released before previewing, so
                                        // only one sound plays at a time.
                                        if (mediaPlayer != null) {
                                            mediaPlayer.pause();
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                        }
                                        playSound(model.getUrl_listen());
                                    }
                                });
                            }

                        }
                    }

                    @Override
                    public void onDeleteClick(int position) {
                        deleteDuanluo(position);
                    }
                    @Override
                    public void onEditClick(int position) {
                        // The row's position is stored in the bean so the edit screen's result can
                        // be written back to the right paragraph. The total character count of all
                        // paragraphs goes along as "data_count": for texts "ab" and "cde" that is
                        // 5, and 0 when every text is empty.
                        if (txtData.size()>position){
                            txtData.get(position).setPosition(position);
                            StringBuilder txtData11= new StringBuilder();
                            for (int i = 0; i < txtData.size(); i++) {
                                txtData11.append(txtData.get(i).getPy_text());
                            }
                            String txtStr=txtData11.toString();
                            if (TextUtils.isEmpty(txtStr)){
                                Intent intent1 = new Intent(activity, DuoEditActivity.class);
                                intent1.putExtra("data_edit", txtData.get(position));
                                intent1.putExtra("data_count",0);
                                startActivityForResult(intent1, 110);

                            }else{
                                Intent intent1 = new Intent(activity, DuoEditActivity.class);
                                intent1.putExtra("data_edit", txtData.get(position));
                                intent1.putExtra("data_count",  txtStr.length());
                                startActivityForResult(intent1, 110);
                            }
                        }
                    }

                    @Override
                    public void onZhuboClick(int position) {
                        // Stores the position and opens the voice picker with request code 111,
                        // whose result onActivityResult handles.
                        if (txtData.size()>position){
                            txtData.get(position).setPosition(position);
                            Intent intent1 = new Intent(activity, DuoVoiceReActivity.class);
                            intent1.putExtra("data_chose", txtData.get(position));
                            startActivityForResult(intent1, 111);
                        }
                    }
                });
            }

    }
    /**
     * Deletes only after the user confirms, and any deletion counts as a change. When the last
     * paragraph is removed the screen returns to its initial state: the single sync button
     * visible, the re-sync row hidden and both buttons in their normal look.
     */
    private void deleteDuanluo(int position) {
        DialogDelTxt dialogDelTxt=new DialogDelTxt(activity);
        dialogDelTxt.showConfrim();
        dialogDelTxt.setOnClick(new DialogDelTxt.OnClick() {
            @Override
            public void onClick() {
                if (txtData.size()>position){
                    txtData.remove(position);
                    txtAdapter.refreshDelData(txtData);
                    isChange = true;
                    if (isChange) {
                        reLay.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                    } else {
                        reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                    }
                    if (txtData.size()==0){
                        syncTv.setVisibility(View.VISIBLE);
                        reAllLay.setVisibility(View.GONE);
                        reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                        syncTv.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                    }
                }
            }

        });
    }
    /**
     * Fetches the emotion list for a dubber and, on a non-empty response, stores its size and
     * contents in the model, writes the model into txtData at its saved position and refreshes the
     * list. An empty or failed response leaves txtData unchanged, so a voice change that waits on
     * this request is not applied.
     */
    private void getQingxu(String peiyinId, DuoTxtBean model) {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("id_peiyinyuan", peiyinId);
        map.put("versions", getString(R.string.update_version));

        RxManager rxManager = new RxManager();
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://api.example/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().getQingXu(map),
                new RxObserverListener<List<QingXuBean>>() {
                    @Override
                    public void onSuccess(List<QingXuBean> response) {
                        if (response != null && !response.isEmpty()) {
                            mQingxuDatas = response;
                            model.setQingxu_count(mQingxuDatas.size());
                            model.setQignxu_shiting_list(mQingxuDatas);
                            if (txtData.size()>model.getPosition()) {
                                txtData.set(model.getPosition(), model);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==110&&resultCode==101){
            if (data!=null) {
                DuoTxtBean duoTxtBean= (DuoTxtBean) data.getSerializableExtra("voice_model");
                if (duoTxtBean!=null){
                    if (txtData.size()>duoTxtBean.getPosition()) {
                        // Only the text is copied into the existing paragraph, so its voice and
                        // emotion settings stay as they are.
                        txtData.get(duoTxtBean.getPosition()).setPy_text(duoTxtBean.getPy_text());//存了配音文本
                    }

                    List<DuoTxtBean> all= (List<DuoTxtBean>) UserInfoSp.getObject(activity,new TypeToken<List<DuoTxtBean>>(){}.getType());
                    if (all!=null&&!all.isEmpty()){
                        if (all.size()>duoTxtBean.getPosition()) {
                            // Compares the returned text with the baseline at that position; an
                            // equal text clears isChange, so editing a paragraph back to its
                            // synthesized text turns re-sync off again.
                            if (!duoTxtBean.getPy_text().equals(all.get(duoTxtBean.getPosition()).getPy_text())) {
                                isChange = true;
                                syncTv.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                            }else{
                                isChange = false;
                                syncTv.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                            }
                        }else{
                            // A paragraph added since the baseline is a change.
                            isChange = true;
                            syncTv.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                        }
                    }else{
                        // No baseline yet, so re-sync stays off while the first-sync button is
                        // still highlighted.
                        isChange=false;
                        syncTv.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                    }

                }
                if (isChange) {
                    reLay.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                } else {
                    reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                }
                txtAdapter.refreshDelData(txtData);
            }
        }else if (requestCode==111&&resultCode==102){
            if (data!=null) {
                // With a baseline the dubber id is compared to set isChange and the bean is not
                // stored yet; without one the bean is written into txtData right away.
                DuoTxtBean duoTxtBean= (DuoTxtBean) data.getSerializableExtra("voice_model");
                if (duoTxtBean!=null){
                    List<DuoTxtBean> all= (List<DuoTxtBean>) UserInfoSp.getObject(activity,new TypeToken<List<DuoTxtBean>>(){}.getType());
                    if (all!=null&&!all.isEmpty()){
                        if (all.size()>duoTxtBean.getPosition()) {
                            if (!duoTxtBean.getId_peiyin_yuan().equals(all.get(duoTxtBean.getPosition()).getId_peiyin_yuan())) {
                                isChange = true;
                            } else {
                                isChange = false;
                            }
                        }
                        if (isChange) {
                            reLay.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                        } else {
                            reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                        }
                    }else{
                        isChange=false;
                        if (txtData.size()>duoTxtBean.getPosition()){
                            if (!duoTxtBean.getId_peiyin_yuan().equals(txtData.get(duoTxtBean.getPosition()).getId_peiyin_yuan())){
                                syncTv.setBackgroundResource(R.drawable.duo_syncbtn_bg);

                            }
                            txtData.set(duoTxtBean.getPosition(),duoTxtBean);
                        }
                        txtAdapter.refreshDelData(txtData);

                    }
                    // A dubber with emotions waits for getQingxu to attach the emotion list before
                    // the bean is stored; otherwise the bean is written into txtData at once.
                    if (duoTxtBean.getQingxu_count()>0) {//1有声音人情绪
                        getQingxu(duoTxtBean.getId_peiyin_yuan(), duoTxtBean);//获取声音人情绪
                    }else{
                        if (txtData.size()>duoTxtBean.getPosition()) {
                            txtData.set(duoTxtBean.getPosition(), duoTxtBean);
                            txtAdapter.refreshDelData(txtData);
                        }
                    }
                }
            }
        }else if (requestCode==112&&resultCode==103){
            if (data!=null) {
                // Unlike the 111 case, the chosen bean is written into txtData directly, with no
                // emotion fetch.
                DuoTxtBean duoTxtBean= (DuoTxtBean) data.getSerializableExtra("voice_chose");
                if (duoTxtBean!=null){
                    List<DuoTxtBean> all= (List<DuoTxtBean>) UserInfoSp.getObject(activity,new TypeToken<List<DuoTxtBean>>(){}.getType());
                    if (all!=null&&!all.isEmpty()){
                            if (all.size()>duoTxtBean.getPosition()) {
                                if (!duoTxtBean.getId_peiyin_yuan().equals(all.get(duoTxtBean.getPosition()).getId_peiyin_yuan())) {
                                    isChange = true;
                                } else {
                                    isChange = false;
                                }
                            }
                        if (isChange) {
                            reLay.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                        } else {
                            reLay.setBackgroundResource(R.drawable.duo_syncnormal_bg);
                        }


                        if (txtData.size()>duoTxtBean.getPosition()) {
                            txtData.set(duoTxtBean.getPosition(), duoTxtBean);
                            txtAdapter.refreshDelData(txtData);
                        }


                    }else{
                        isChange=false;
                        if (txtData.size()>duoTxtBean.getPosition()){
                            if (!duoTxtBean.getId_peiyin_yuan().equals(txtData.get(duoTxtBean.getPosition()).getId_peiyin_yuan())){
                                syncTv.setBackgroundResource(R.drawable.duo_syncbtn_bg);
                            }
                            txtData.set(duoTxtBean.getPosition(),duoTxtBean);
                        }
                        txtAdapter.refreshDelData(txtData);
                    }

                }
            }
        }
    }


    /**
     * Empty URLs are ignored; otherwise any existing player is released and a fresh one is created
     * for each preview.
     */
    private void playSound(String url) {
        if (!TextUtils.isEmpty(url)){
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                setPlayPath(url);
            } else {
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                setPlayPath(url);
            }
        }


    }

    /**
     * Prepares asynchronously and starts in onPrepared; no progress runnable is posted, so
     * previews do not move the seek bar. An IOException from setDataSource is only printed.
     */
    private void setPlayPath(String url) {
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {//警报错误
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });
    }
    /**
     * Formats milliseconds as minutes and seconds through a Calendar in the default time zone, so
     * 65,000 ms gives "01:05" and the minutes field wraps after 59.
     */
    protected String time(long milliseconds) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return dateFormat.format(calendar.getTime());
    }
    /**
     * Builds the total-time label from seconds: 9 gives "/00:09" and 45 gives "/00:45", but once
     * there is a full minute the minutes are not zero-padded, so 125 gives "/2:05".
     */
    private void setTime(int time) {
        int min = 0;
        int sec;
        min = time / 60;
        sec = time % 60;
        if (min == 0) {
            if (sec < 10) {
                tvTotalTime.setText("/00:0" + sec);
            } else tvTotalTime.setText("/00:" + sec);
        } else {
            if (sec < 10) {
                tvTotalTime.setText("/" + min + ":0" + sec);
            } else tvTotalTime.setText("/" + min + ":" + sec);
        }
    }

    private void play(String path) {
        // The duration is read from the file before playback starts; the cast applies to time
        // before the division, so 65,400 ms becomes 65 seconds.
        long time= BDFileUtil.getFileTime(path);
        totalTime= (int) time/1000;
        proBar.setMax(totalTime);
        setTime(totalTime);
        try {
            // The old player is released and the runnable removed before the new player is
            // created, so only one player and one progress loop exist at a time.
            if (mediaPlayer != null) {
                handler.removeCallbacks(runnable);
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    // Progress updates begin only once playback has really started.
                    handler.postDelayed(runnable, 0);//开始刷新进度
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {//警报错误
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resets the seek bar and elapsed text, then releases and nulls the player; the
                // null stops the progress runnable and makes the play button reload playPath.
                proBar.setProgress(0);
                mediaPlayer.seekTo(0);
                tvTime.setText( "00:00");
                mediaPlayer.release();
                mediaPlayer=null;
                ivPlay.setImageResource(R.mipmap.ic_voice_play);
            }
        });


        proBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seek bar units are seconds, so progress 30 seeks to 30,000 ms; nothing happens when
            // no player exists.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    int progress = seekBar.getProgress();//获取进度
                    mediaPlayer.seekTo(progress * 1000);//更改进度
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, including after login, refreshing VIP status and the
        // free-use count whenever a user id is cached.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            getIsVip();
            getIsUse();//获取免费次数
        }
    }
    private void getIsVip() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));


        RxManager rxManager = new RxManager();
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://api.example/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().isVip(map),
                new RxObserverListener<VipBean>() {
                    @Override
                    public void onSuccess(VipBean response) {
                        // Caches membership flag, end time and type; the flag is what
                        // synthNewMethod's success handler checks against 0.
                        if (response != null) {

                            SharePManager.setCachedVip(response.getIs_member());
                            SharePManager.setCACHED_VIP_END(response.getTime_to());
                            SharePManager.setCACHED_VIP_TYPE(response.getMember_type());

                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                    }

                }));
    }
    /**
     * 获取合成试听免费次数
     */
    private void getIsUse() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://api.example/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().isCanUse(map),
                new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // Stores the response parsed as an integer through
                        // SharePManager.setCachedCount; an empty response leaves the cached count
                        // unchanged.
                        if (!TextUtils.isEmpty(response)) {
                            SharePManager.setCachedCount(Integer.parseInt(response));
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
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the player nulls the field, so a pending progress runnable stops on its next
        // run.
        destroyMedia();
        List<DuoTxtBean> dataDu=new ArrayList<>();
        // Overwriting the baseline with an empty list means the next instance starts with no
        // baseline, and its edits do not count as changes until it synthesizes once.
        UserInfoSp.putObject(activity,dataDu,new TypeToken<List<DuoTxtBean>>(){}.getType());
        setContentView(R.layout.view_null);
    }
    /**
     * The player is stopped before release, and the field is set to null so the play button and
     * the runnable see that nothing is loaded.
     */
    private void destroyMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
