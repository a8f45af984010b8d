/*
 * An Android screen that collects text, a narrator voice, a video aspect ratio, background music,
 * a subtitle choice and two volume levels, then submits them in one network request that turns the
 * text into a video. Text typed or pasted into the editor goes through a TextWatcher that strips
 * disallowed characters and then posts to mHandler, which caps the length at wordCount and
 * refreshes the two counters. The voice and music pickers are separate activities that both use
 * request code 100 and report back through onActivityResult, told apart by result codes 101, 102
 * and 103. Ratio, subtitle and volume choices come from dialogs whose confirm callbacks write the
 * matching fields. Submitting needs non-empty text, voice label and ratio label plus a cached VIP
 * flag of 1; otherwise the user gets a toast or is sent to VipActivity.
 */
package com.talrafen.doudi.txttovideo;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.VipActivity;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.base.MyApp;
import com.talrafen.doudi.bean.BgMusicBean;
import com.talrafen.doudi.bean.OneVoiceBean;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.dialogutil.DialogVideoBgVolumeSet;
import com.talrafen.doudi.utils.dialogutil.DialogVideoBiliSet;
import com.talrafen.doudi.utils.dialogutil.DialogVideoSubtitleSet;
import com.talrafen.doudi.utils.dialogutil.DialogVideoSuf;
import com.talrafen.doudi.utils.dialogutil.DialogVoiceVolumeSet;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManager;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 文字合成视频
 *
 */
public class TxtImg2VideoActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;//上下文
    private RelativeLayout backLay;//返回
    private EditText etContent;
    private TextView commitTv;//提交
    private TextView cleanTv;//清空
    TextView pasteTv;//粘贴
    private TextView countTv;//字符数
    private TextView totalCountTv;//总字符数
    /**
     * Length cap for the editor: the handler cuts longer text to this many characters, and the
     * counters show it as the maximum.
     */
    private int wordCount = 500;//允许输入的总字符数
    /**
     * Set only from the voice picker's result; txt2Video reads the voice id, emotion uuid, speech
     * rate and pitch rate from it.
     */
    OneVoiceBean chooseBean;//主播声音数据
    private TextView voiceTv;//主播声音
    private LinearLayout voiceChoseLay;//选择主播
    private TextView txtvideoLog;//历史记录
    private TextView videoScaleTv;//视频比例内容
    private LinearLayout videoScaleLay;//视频比例选择
    private TextView bgMusicTv;//视频背景音乐
    private LinearLayout bgMusicLay;//视频背景音乐选择
    /**
     * Holds the full list of ratio options plus the selected index; 999 marks "nothing chosen" and
     * is what initData starts with.
     */
    VideoBiliBean choseBiliBean;//选择的视频比例
    private List<VideoBiliBean.BiliBean> biliData;//视频比例数据
    private TextView subTitleTv;//是否需要字幕内容
    private LinearLayout videoSubtitleLay;//是否需要字幕选择
    private TextView voiceVolumeTv;//语音音量内容
    private LinearLayout voiceVolumeLay;//语音音量选择
    private TextView bgVolumeTv;//背景音量内容
    private LinearLayout bgVolumeLay;//背景音量选择
    /**
     * Sent as video_bili; stays empty until the ratio dialog confirms a real selection.
     */
    String bili = "";//视频比例
    /**
     * Sent as is_has_zimu; empty until the subtitle dialog confirms, and "1" is the only value
     * shown as having subtitles.
     */
    String isHaveSubTitle = "";
    private BgMusicBean musicBean;//选择的背景声音
    /**
     * Both volumes are sent as decimal strings; these are the values the dialogs open with before
     * the user changes them.
     */
    int voiceVolume = 100;//语音音量
    int bgVolume = 4;//背景音量


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run after setContentView because it looks up the views, and it also
        // attaches the text watcher before any text can be entered.
        setContentView(R.layout.activity_txtimg2_video);
        activity = this;
        ImmersionBar.with(this).init();
        initView();
        initData();
    }


    /**
     * 初始化UI界面-Start
     */
    private void initView() {
        etContent = findViewById(R.id.txt_video_edit);
        txtvideoLog = findViewById(R.id.txtvideo_log);
        commitTv = findViewById(R.id.commit_tv);
        cleanTv = findViewById(R.id.edit_clean_tv);
        pasteTv = findViewById(R.id.edit_paste_tv);
        countTv = findViewById(R.id.editcount_voice_tv);
        totalCountTv = findViewById(R.id.word_limit_tv);
        backLay = findViewById(R.id.back_lay);
        voiceChoseLay = findViewById(R.id.voice_chose_lay);
        videoScaleLay = findViewById(R.id.video_scale_lay);
        bgMusicLay = findViewById(R.id.bg_music_lay);
        videoSubtitleLay = findViewById(R.id.video_subtitle_lay);
        voiceVolumeLay = findViewById(R.id.voice_volume_lay);
        bgVolumeLay = findViewById(R.id.bg_volume_lay);
        voiceTv = findViewById(R.id.voice_name_tv);
        videoScaleTv = findViewById(R.id.video_scale_tv);
        bgMusicTv = findViewById(R.id.bg_music_tv);
        subTitleTv = findViewById(R.id.video_subtitle_tv);
        voiceVolumeTv = findViewById(R.id.voice_volume_tv);
        bgVolumeTv = findViewById(R.id.bg_volume_tv);

        // Needs etContent to be assigned first, because the watcher is added to that field.
        controlContent();

        txtvideoLog.setOnClickListener(this);
        backLay.setOnClickListener(this);
        commitTv.setOnClickListener(this);
        cleanTv.setOnClickListener(this);
        pasteTv.setOnClickListener(this);
        voiceChoseLay.setOnClickListener(this);
        videoScaleLay.setOnClickListener(this);
        bgMusicLay.setOnClickListener(this);
        videoSubtitleLay.setOnClickListener(this);
        voiceVolumeLay.setOnClickListener(this);
        bgVolumeLay.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // initData builds the ratio options once; the ratio dialog then works on this same bean
        // and its list.
        choseBiliBean = new VideoBiliBean();
        biliData = new ArrayList<>();
        VideoBiliBean.BiliBean biliBean1 = new VideoBiliBean.BiliBean();
        biliBean1.setBili("4:3");
        biliBean1.setImgPath(R.mipmap.video_scale43_normal);
        VideoBiliBean.BiliBean biliBean2 = new VideoBiliBean.BiliBean();
        biliBean2.setBili("3:4");
        biliBean2.setImgPath(R.mipmap.video_scale34_normal);
        VideoBiliBean.BiliBean biliBean3 = new VideoBiliBean.BiliBean();
        biliBean3.setBili("16:9");
        biliBean3.setImgPath(R.mipmap.video_scale169_normal);
        VideoBiliBean.BiliBean biliBean4 = new VideoBiliBean.BiliBean();
        biliBean4.setBili("9:16");
        biliBean4.setImgPath(R.mipmap.video_scale916_normal);
        VideoBiliBean.BiliBean biliBean5 = new VideoBiliBean.BiliBean();
        biliBean5.setBili("1:1");
        biliBean5.setImgPath(R.mipmap.video_scale11_normal);
        // The order added here fixes the list indices the dialog's selectIndex refers to, e.g.
        // index 2 resolves to "16:9" in the confirm callback.
        biliData.add(biliBean1);
        biliData.add(biliBean2);
        biliData.add(biliBean3);
        biliData.add(biliBean4);
        biliData.add(biliBean5);
        // 999 is outside the five indices, so the confirm callback treats it as "no ratio" and
        // clears the label.
        choseBiliBean.setSelectIndex(999);
        choseBiliBean.setBiliBean(biliData);
    }
    /**
     * 初始化UI界面-End
     */


    /**
     * 按键操作注册-Start
     */

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.txtvideo_log:
                toIntent(Txt2VideoLogActivity.class);
                break;
            case R.id.back_lay:
                finish();
                break;
            case R.id.edit_clean_tv:
                etContent.setText("");
                break;
            case R.id.edit_paste_tv:
                // Paste replaces the whole text rather than inserting at the cursor; the watcher
                // then filters it and the handler trims it, so pasting 600 allowed characters
                // leaves the first 500 and shows a toast.
                etContent.setText(isUse());
                break;
            case R.id.voice_chose_lay:
                // Uses the same request code 100 as the background music picker; onActivityResult
                // tells them apart only by result code.
                startActivityForResult(new Intent(activity, VoiceAll2Activity.class), 100);
                break;
            case R.id.commit_tv:
                // The checks run in this order and stop at the first failure, so only one toast
                // appears; the voice and ratio checks look at the label text, not at chooseBean or
                // bili.
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    ToastHelper.showCenterToast("请输入要合成的作品文案");
                } else if (TextUtils.isEmpty(voiceTv.getText())) {
                    ToastHelper.showCenterToast("请选择主播声音");
                } else if (TextUtils.isEmpty(videoScaleTv.getText())) {
                    ToastHelper.showCenterToast("请选择视频比例");
                } else {
                    // Only a cached VIP value of exactly 1 submits; any other value opens the VIP
                    // screen, and the entered settings stay as they are.
                    if (SharePManager.getCachedVip() == 1) {
                        txt2Video();
                    } else {
                        toIntent(VipActivity.class);
                    }
                }
                break;
            case R.id.bg_volume_lay:
                DialogVideoBgVolumeSet dialogVideoBgVolumeSet = new DialogVideoBgVolumeSet(activity);
                // The dialog opens with the current value, and only onConfirm changes the field
                // and the label; closing it another way leaves both as they were.
                dialogVideoBgVolumeSet.showVoiceSet(bgVolume);
                dialogVideoBgVolumeSet.setOnClick(new DialogVideoBgVolumeSet.OnClick() {
                    @Override
                    public void onConfirm(int bgVolume) {
                        TxtImg2VideoActivity.this.bgVolume = bgVolume;
                        bgVolumeTv.setText(String.valueOf(TxtImg2VideoActivity.this.bgVolume));
                    }
                });
                break;
            case R.id.video_scale_lay:
                DialogVideoBiliSet dialogVideoBiliSet = new DialogVideoBiliSet(activity);
                // The dialog gets the activity's current bean, and the one it returns on confirm
                // replaces the field, so the next opening starts from the last confirmed
                // selection.
                dialogVideoBiliSet.showVoiceSet(choseBiliBean);
                dialogVideoBiliSet.setOnClick(new DialogVideoBiliSet.OnClick() {
                    @Override
                    public void onConfirm(VideoBiliBean choseBiliBean) {
                        TxtImg2VideoActivity.this.choseBiliBean = choseBiliBean;
                        if (TxtImg2VideoActivity.this.choseBiliBean.getSelectIndex() == 999) {
                            videoScaleTv.setText("");
                        } else {
                            // bili is only updated for a real index; if the dialog returns 999,
                            // the label is cleared but bili keeps whatever was chosen before.
                            bili = TxtImg2VideoActivity.this.choseBiliBean.getBiliBean().get(TxtImg2VideoActivity.this.choseBiliBean.getSelectIndex()).getBili();
                            videoScaleTv.setText(TxtImg2VideoActivity.this.choseBiliBean.getBiliBean().get(TxtImg2VideoActivity.this.choseBiliBean.getSelectIndex()).getBili());
                        }
                    }
                });
                break;
            case R.id.bg_music_lay:
                intent = new Intent(activity, BgMusic2Activity.class);
                // Passes the current music, which may be null, so the picker can start from the
                // existing choice.
                intent.putExtra("bg_model", musicBean);
                startActivityForResult(intent, 100);
                break;
            case R.id.video_subtitle_lay:
                DialogVideoSubtitleSet dialogVideoSubtitleSet = new DialogVideoSubtitleSet(activity);
                dialogVideoSubtitleSet.showVoiceSet(isHaveSubTitle);
                dialogVideoSubtitleSet.setOnClick(new DialogVideoSubtitleSet.OnClick() {
                    @Override
                    public void onConfirm(String isHave) {
                        isHaveSubTitle = isHave;
                        // Any value other than "1", including an empty one, is shown as "不需要".
                        if ("1".equals(isHaveSubTitle)) {
                            subTitleTv.setText("有字幕");
                        } else {
                            subTitleTv.setText("不需要");
                        }
                    }
                });
                break;
            case R.id.voice_volume_lay:
                DialogVoiceVolumeSet dialogVoiceVolumeSet = new DialogVoiceVolumeSet(activity);
                dialogVoiceVolumeSet.showVoiceSet(voiceVolume);
                dialogVoiceVolumeSet.setOnClick(new DialogVoiceVolumeSet.OnClick() {
                    @Override
                    public void onConfirm(int voiceVolume) {
                        TxtImg2VideoActivity.this.voiceVolume = voiceVolume;
                        voiceVolumeTv.setText(String.valueOf(TxtImg2VideoActivity.this.voiceVolume));
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 按键操作注册-End
     */

    /**
     * 获取粘贴板内容-Start
     */

    String paseteContent = "";

    private String isUse() {
        // Stores the clipboard text in paseteContent and returns it in one step.
        return paseteContent = getClipboardMsg();
    }

    public String getClipboardMsg() {
        // Reads the clipboard through the application context. It returns "" when the service is
        // missing, the clip is null or empty, the first item is null, or that item has no text, so
        // callers always get a non-null string.
        ClipboardManager cmb = (ClipboardManager) MyApp.getMyApp().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb == null) {
            return "";
        }
        //检查剪贴板是否有内容
        ClipData clipData = cmb.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            //获取剪贴板中的第一条数据
            ClipData.Item item = clipData.getItemAt(0);
            if (item == null) {
                return "";
            }
            //从数据集中获取文本
            CharSequence text = item.getText();
            if (text != null) {
                return text.toString();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 获取粘贴板内容-End
     */


    /**
     * Activity回调-选择发音人 or 选择背景音乐-Start
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Voice results come back as 101, music as 102, and 103 clears the music; any other
        // combination, including a cancel, changes nothing.
        if (requestCode == 100 && resultCode == 101) {
            if (data != null) {
                OneVoiceBean oneVoiceBean = (OneVoiceBean) data.getSerializableExtra("voice_model");
                if (oneVoiceBean != null) {
                    chooseBean = oneVoiceBean;
                    // The text is only reprocessed when a voice is picked and the editor is not
                    // empty; the voice label below is updated in either case.
                    if (!TextUtils.isEmpty(etContent.getText().toString())) {
                        if (etContent.getText().toString().length() > wordCount) {
                            // Each setText here fires the watcher, which queues a handler message;
                            // that message runs after this method and rewrites both counters, so
                            // totalCountTv ends up as "/" plus the limit instead of the plain
                            // number set here.
                            etContent.setText(etContent.getText().toString().substring(0, wordCount));
                            etContent.setSelection(etContent.getText().toString().length());
                            countTv.setText(String.valueOf(wordCount));
                            totalCountTv.setText(String.valueOf(wordCount));
                        } else {
                            // Setting the same text again still fires the watcher, so the filter
                            // and the length check run again after a voice is chosen.
                            etContent.setText(etContent.getText().toString());
                            etContent.setSelection(etContent.getText().toString().length());
                            countTv.setText(String.valueOf(etContent.getText().toString().length()));
                            totalCountTv.setText(String.valueOf(etContent.getText().toString().length()));
                        }
                    }
                    voiceTv.setText(chooseBean.getName_dubber());
                }
            }
        } else if (requestCode == 100 && resultCode == 102) {
            if (data != null) {
                BgMusicBean bgMusicBean = (BgMusicBean) data.getSerializableExtra("bg_model");
                // A 102 result that carries no music bean counts the same as 103: music is cleared
                // and the label shows "不需要".
                musicBean = bgMusicBean;
                if (musicBean != null) {
                    bgMusicTv.setText(musicBean.getBgm_title());
                } else {
                    musicBean = null;
                    bgMusicTv.setText("不需要");
                }
            }
        } else if (requestCode == 100 && resultCode == 103) {
            // Unlike 102, this branch does not need a data intent.
            bgMusicTv.setText("不需要");
            musicBean = null;
        }
    }
    /**
     * Activity回调-End
     */


    /**
     * UI跳转-Start
     */
    private void toIntent(Class cls) {
        Intent intent = new Intent(activity, cls);
        startActivity(intent);
    }
    /**
     * UI跳转-End
     */


    /**
     * 接口请求-文字合成视频
     */
    private void txt2Video() {
        // The loading dialog stays up until onStatus or onError dismisses it; the success callback
        // leaves it alone.
        DialogLoading dialogLoading = new DialogLoading(activity);
        dialogLoading.showLoading();

        // Every value is put in as a string; empty strings stand for no ratio, no subtitle choice
        // or no music.
        Map params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("text", etContent.getText().toString());
        // chooseBean is read without a null check; it is only set together with the voice label,
        // and the commit check requires that label.
        params.put("id_peiyinyuan", chooseBean.getId_peiyin_yuan());
        params.put("video_bili", bili);
        params.put("qingxu_name", chooseBean.getUuid_qingxu());
        params.put("volume", String.valueOf(voiceVolume));
        // With no music chosen, id_bgm is still sent, as an empty string.
        if (musicBean != null) {
            params.put("id_bgm", musicBean.getUuid());
        } else {
            params.put("id_bgm", "");
        }
        params.put("bgm_yinliang", String.valueOf(bgVolume));
        params.put("is_has_zimu", isHaveSubTitle);
        params.put("speech_rate", chooseBean.getSpeech_rate());
        params.put("pitch_rate", chooseBean.getPitch_rate());
        params.put("device_qudao", getString(R.string.youmeng_channel));
        params.put("versions", getString(R.string.update_version));

        LogUtil.log("漫画推文参数" + params.toString());
        RxManager rxManager = new RxManager();
        RetrofitManager retrofitManager = RetrofitManager.getInstance();
        // The header URL is set on the instance returned by getInstance right before the request
        // is built, so that instance now has this base for later use as well.
        retrofitManager.setHEADER_URL("https://api.example/video/");
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().txt2video(params), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String content) {

            }

            @Override
            public void onStatus(ErrorBean status) {
                if (dialogLoading != null) {
                    dialogLoading.dismiss();
                }
                // Status "1001" is the only one that opens the follow-up dialog, whose click leads
                // to the log screen; every other status shows a toast with the server's message.
                if ("1001".equals(status.getStatus())) {
                    DialogVideoSuf dialogVideoSuf = new DialogVideoSuf(activity);
                    dialogVideoSuf.showWarn();
                    dialogVideoSuf.setOnClick(new DialogVideoSuf.OnClick() {
                        @Override
                        public void onClick() {
                            toIntent(Txt2VideoLogActivity.class);
                        }
                    });
                } else {
                    ToastHelper.showCenterToast("合成失败" + status.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // After the parent handling, the loading dialog is closed; no message is shown
                // here.
                super.onError(e);
                if (dialogLoading != null) {
                    dialogLoading.dismiss();
                }
            }
        }));
    }

    /**
     * 文本框控制-Start
     */
    private void controlContent() {
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher reads the editor's current full text instead of s, so each change
                // filters everything.
                String editable = etContent.getText().toString();
                String str = stringFilter(editable);
                if (!editable.equals(str)) {
                    // setText here starts this callback again with the filtered text, which now
                    // matches its filter and takes the else branch; the cursor moves to the end
                    // because the old position may no longer exist.
                    etContent.setText(str);
                    etContent.setSelection(str.length());
                    // Both branches queue message 1, so the length check and counters run after
                    // the watcher returns, not while the text is being changed.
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
     * Keeps ASCII letters and digits, the CJK ideograph range, line breaks, spaces and the listed
     * Chinese and ASCII punctuation, and removes every other character; e.g. "ab😀c" becomes "abc".
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        // 清除允许范围以外的所有字符
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5，。&='“”,%./<>?？!！\\[\\] （）\\n();；‘：#:’《》…]";
        Pattern p = Pattern.compile(regEx);
        // The pattern is compiled again on every call, which means on every text change.
        return p.matcher(str).replaceAll("");
    }


    //计数器处理-Start
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!TextUtils.isEmpty(etContent.getText().toString())) {
                // For 520 characters the text is cut to the first 500, the cursor is put at 500,
                // and the counters show "500" and "/500".
                if (etContent.getText().toString().length() > wordCount) {
                    ToastHelper.showCenterToast("输入内容不能超过" + wordCount + "字");
                    etContent.setText(etContent.getText().toString().substring(0, wordCount));
                    // Putting the cursor at wordCount is valid because the text was just cut to
                    // exactly that length.
                    etContent.setSelection(wordCount);
                    countTv.setText(String.valueOf(wordCount));
                    totalCountTv.setText("/" + String.valueOf(wordCount));
                } else {
                    countTv.setText(String.valueOf(etContent.getText().toString().length()));
                    totalCountTv.setText("/" + String.valueOf(wordCount));
                }
            } else {
                // With empty text the count shows "0" while the limit label still shows the
                // maximum.
                countTv.setText("0");
                totalCountTv.setText("/" + String.valueOf(wordCount));
            }
        }
    };
    //计数器处理-End
    /**
     * 文本框控制-End
     */
}
