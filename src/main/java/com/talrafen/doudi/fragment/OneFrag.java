/*
 * Runs a text-to-speech input screen: it loads voice categories from the server into a horizontal
 * tab strip and shows the chosen category's voices in a two-column grid. Typed text is filtered to
 * an allowed character set and capped at 4500 characters, and a Handler message refreshes the
 * count. A dialog either inserts pause markers at the cursor or sets a speed index. Tapping a
 * voice selects it or plays its sample through one MediaPlayer. Once a voice is chosen and
 * permission is held, the synthesize button copies pause clips and opens SynthVoiceActivity with
 * the text, speed and voice.
 */
package com.talrafen.doudi.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.FileWordActivity;
import com.talrafen.doudi.activity.SynthVoiceActivity;
import com.talrafen.doudi.activity.VoiceDetailsActivity;
import com.talrafen.doudi.adapter.MyVoiceAdapter;
import com.talrafen.doudi.adapter.VoiceTableAdapter;
import com.talrafen.doudi.base.MyApp;
import com.talrafen.doudi.bean.VoiceAllBean;
import com.talrafen.doudi.bean.VoiceBean;
import com.talrafen.doudi.utils.permission.PermissionUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogGeSu;
import com.talrafen.doudi.utils.download.FileUtils;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class OneFrag extends Fragment implements View.OnClickListener {

    private Activity activity;
    private RecyclerView mRecView;
    private EditText etContent;
    private XRecyclerView xRecyclerView;
    private TextView tvCount;

    /**
     * Set only from a non-empty server response, because initVoice reads its first element.
     */
    List<VoiceAllBean> voiceAllBeans;
    private List<String> tableData;
    private List<VoiceBean> voiceData;
    private MyVoiceAdapter wrapperAdapter;
    /**
     * Null until a voice is tapped or played; the synthesize button does nothing but show a hint
     * while it is null.
     */
    private VoiceBean chooseBean;
    private MediaPlayer mediaPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.afragment_one, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (activity != null) {
            mRecView = activity.findViewById(R.id.voice_choose_view);
            etContent = activity.findViewById(R.id.one_synth_edit);
            tvCount = activity.findViewById(R.id.editcount_voice_tv);
            xRecyclerView = activity.findViewById(R.id.one_voice_list);
            TextView voiceSynTv = activity.findViewById(R.id.sync_tovoice_tv);
            LinearLayout chaLay = activity.findViewById(R.id.cha_jiange_lay);
            LinearLayout sudulay = activity.findViewById(R.id.set_yusu_lay);
            LinearLayout fileLay = activity.findViewById(R.id.load_file_lay);
            LinearLayout deleteLay = activity.findViewById(R.id.delete_all_lay);
            voiceSynTv.setOnClickListener(this);
            chaLay.setOnClickListener(this);
            sudulay.setOnClickListener(this);
            fileLay.setOnClickListener(this);
            deleteLay.setOnClickListener(this);

            // Layout managers are set before the request starts because the response callback
            // attaches adapters to both lists.
            setGLayoutManager();
            setVLayoutManager();
            controlContent();
            getPeiYinData();
            setAnim(voiceSynTv);
        }
    }

    private void setAnim(TextView tvStart) {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_scal_enlarge);
        tvStart.setAnimation(anim);
        anim.start();
    }

    /**
     * Goes straight to toSynth when read storage permission is already granted; otherwise it asks
     * through PermissionUtil and continues only on success, showing a toast on refusal.
     */
    private void initPermission() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    toSynth();
                }
                @Override
                public void onFailed(boolean b) {
                    ToastHelper.showCenterToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            toSynth();
        }
    }

    private void toSynth() {
        // Copies the six bundled pause clips, one for each marker the pause dialog can insert (200
        // to 2500 ms), before the synthesis screen opens.
        FileUtils.copy2Memory(activity, "pcm_200ms.pcm");
        FileUtils.copy2Memory(activity, "pcm_500ms.pcm");
        FileUtils.copy2Memory(activity, "pcm_1000ms.pcm");
        FileUtils.copy2Memory(activity, "pcm_1600ms.pcm");
        FileUtils.copy2Memory(activity, "pcm_2000ms.pcm");
        FileUtils.copy2Memory(activity, "pcm_2500ms.pcm");
        //audio存储文件夹
        FileUtils.createOrExistsDir(MyApp.getContext().getExternalFilesDir(null) + "/doudiAudio/");
        Intent intent = new Intent(activity, SynthVoiceActivity.class);
        // Passes the current text, the speed index (5 unless changed in the dialog) and the
        // selected voice bean as extras.
        intent.putExtra("content", etContent.getText().toString());
        intent.putExtra("voice_sudu", yusuIndex);
        intent.putExtra("voice_data", chooseBean);
        startActivity(intent);
    }

    private void setGLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        mRecView.setLayoutManager(layoutManager);
        // With no item animator, the notifyDataSetChanged calls that move the tab highlight redraw
        // without change animations.
        mRecView.setItemAnimator(null);
        mRecView.setNestedScrollingEnabled(false);
        mRecView.setHasFixedSize(true);
        mRecView.setFocusable(false);
    }

    private void setVLayoutManager() {
        // Two voices per row; pull-to-refresh and load-more are both off, so the grid shows only
        // the current category's list.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);

        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        xRecyclerView.setPullRefreshEnabled(false);//下拉刷新
        xRecyclerView.setLoadingMoreEnabled(false);//上拉加载
    }

    private void setVoiceData() {
        // A new adapter replaces the old one on each call, from initVoice or a tab tap; chooseBean
        // keeps its previous value until another voice is tapped.
        wrapperAdapter = new MyVoiceAdapter(activity, voiceData, 1);
        xRecyclerView.setAdapter(wrapperAdapter);
        wrapperAdapter.setOnItemClick(new MyVoiceAdapter.OnItemClick() {
            @Override
            public void onItemClick(int chooseId) {
                chooseBean = voiceData.get(chooseId);
                wrapperAdapter.setSelect(chooseId);
                // The whole grid is rebound so the old highlight is cleared and the new one drawn.
                wrapperAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPlayClick(int chooseId) {
                // Playing a sample also sets chooseBean, so a sample tap alone is enough to enable
                // synthesis.
                chooseBean = voiceData.get(chooseId);
                if (!TextUtils.isEmpty(chooseBean.getUrl_listen())) {
                    play(chooseBean.getUrl_listen(), chooseId);
                } else {
                    ToastHelper.showToast("音频链接数据为空");
                }
            }

            @Override
            public void onClickDetails(int detailId) {
                Intent intent = new Intent(activity, VoiceDetailsActivity.class);
                intent.putExtra("voice_model", (Serializable) voiceData.get(detailId));
                startActivity(intent);
            }
        });
    }

    /**
     * URL of the last prepared sample. It is set only in onPrepared and cleared on error and in
     * onResume, and play compares against it to choose between toggling and restarting.
     */
    private String voice_url = "";

    private void play(String voiceUrl, int arrayId) {
        if (TextUtils.isEmpty(voiceUrl)) {
            ToastHelper.showToast("音频链接数据为空");
        } else {
            // Same URL as the prepared one means toggle: a tap on a playing sample pauses it and
            // sets state 2, and the next tap resumes it with state 1. If onPause has released the
            // player, a new one is prepared instead.
            if (voice_url.equals(voiceUrl)) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    setPlayPath(voiceUrl, arrayId);
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        wrapperAdapter.setVoicePlay(arrayId, 2);//暂停图片
                    } else {
                        mediaPlayer.start();
                        wrapperAdapter.setVoicePlay(arrayId, 1);
                    }
                    wrapperAdapter.notifyDataSetChanged();
                }
            } else {
                // A different URL, or one that never finished preparing, releases any existing
                // player and prepares a new one, so only one sample sounds at a time.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                } else {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mediaPlayer = new MediaPlayer();
                }
                setPlayPath(voiceUrl, arrayId);
            }
        }
    }

    /**
     * The second argument is the grid position whose play state is set to 1 at once, before
     * preparation ends. Playback starts in onPrepared, which also records voice_url, so a repeat
     * tap before then reloads the sample.
     */
    private void setPlayPath(String playUrl, int speedNum) {
        wrapperAdapter.setVoicePlay(speedNum, 1);
        wrapperAdapter.notifyDataSetChanged();
        try {
            mediaPlayer.setDataSource(playUrl);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    if (!TextUtils.isEmpty(playUrl))
                        voice_url = playUrl;
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Clearing the recorded URL makes the next tap reload. Returning true marks
                    // the error as handled, so MediaPlayer does not also call onCompletion for it.
                    voice_url = "";
                    wrapperAdapter.setVoicePlay(99999, 0);
                    wrapperAdapter.notifyDataSetChanged();
                    ToastHelper.showToast("音频加载失败");
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            wrapperAdapter.setVoicePlay(99999, 0);
            wrapperAdapter.notifyDataSetChanged();
            ToastHelper.showToast("音频加载失败");
        }
        // Registered after the try block, so it is attached even when setDataSource throws; when
        // playback ends the grid's play state is reset.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                wrapperAdapter.setVoicePlay(99999, 0);//暂停图片
                wrapperAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Speed index sent to the synthesis screen; the default of 5 equals what the speed dialog's
     * option 2 sets.
     */
    private int yusuIndex = 5;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.load_file_lay:
                startActivity(new Intent(activity, FileWordActivity.class));
                break;
            case R.id.delete_all_lay:
                etContent.setText("");
                break;
            case R.id.sync_tovoice_tv:
                if (chooseBean == null) {
                    ToastHelper.showCenterToast("请在下方选择发音人");
                } else {
                    initPermission();
                }
                break;
            case R.id.cha_jiange_lay:
                showSetDialog(1);
                break;
            case R.id.set_yusu_lay:
                showSetDialog(2);
                break;
        }
    }

    /**
     * One dialog serves both settings. Type 1 turns options 0 to 5 into a pause marker at the
     * cursor, and type 2 turns them into speed indexes 2, 4, 5, 7, 8 or 10. For example, option 3
     * inserts #1600ms# under type 1 and sets yusuIndex to 7 under type 2. Other option ids change
     * nothing.
     */
    private void showSetDialog(int selectType) {
        DialogGeSu dialogGeSu = new DialogGeSu(activity);
        dialogGeSu.showVoiceSet(selectType);
        dialogGeSu.setOnClick(new DialogGeSu.OnClick() {
            @Override
            public void onClick(int setId) {
                String insterStr = "";
                if (setId == 0) {
                    if (selectType == 1) {
                        insterStr = "#200ms#";
                    } else {
                        yusuIndex = 2;
                    }
                } else if (setId == 1) {
                    if (selectType == 1) {
                        insterStr = "#500ms#";//添加停顿
                    } else {
                        yusuIndex = 4;
                    }
                } else if (setId == 2) {
                    if (selectType == 1) {
                        insterStr = "#1000ms#";//添加停顿
                    } else {
                        yusuIndex = 5;
                    }
                } else if (setId == 3) {
                    if (selectType == 1) {
                        insterStr = "#1600ms#";//添加停顿
                    } else {
                        yusuIndex = 7;
                    }
                } else if (setId == 4) {
                    if (selectType == 1) {
                        insterStr = "#2000ms#";//添加停顿
                    } else {
                        yusuIndex = 8;
                    }
                } else if (setId == 5) {
                    if (selectType == 1) {
                        insterStr = "#2500ms#";//添加停顿
                    } else {
                        yusuIndex = 10;
                    }
                }
                // Only the pause path fills insterStr, so a speed choice never changes the text.
                if (!TextUtils.isEmpty(insterStr)) {
                    setEditContent(insterStr);
                }
            }
        });
    }

    //在光标处插入字符串
    private void setEditContent(String contentStr) {
        int index = etContent.getSelectionStart();//获取光标所在位置
        Editable edit = etContent.getEditableText();//获取EditText的文字
        // A negative cursor, or one at or past the end, appends; otherwise the marker is spliced
        // in. For example, abc with the cursor at 1 becomes a#500ms#bc.
        if (index < 0 || index >= edit.length()) {
            edit.append(contentStr);
        } else {
            edit.insert(index, contentStr);//光标所在位置插入文字
        }
    }

    private void controlContent() {
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText calls this watcher again; the second pass finds the text already
                // filtered, so the recursion ends after one round. Both branches ask the Handler
                // to refresh the counter.
                String editable = etContent.getText().toString();
                String str = stringFilter(editable);
                if (!editable.equals(str)) {
                    etContent.setText(str);
                    // The cursor is put at the end of the filtered text.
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
     * Deletes every character outside the class, which holds Latin letters, digits, a CJK
     * ideograph range, # and the listed ASCII and full-width punctuation, then trims the result.
     * Spaces and line breaks are outside it, so "ab c" becomes "abc". Keeping # lets inserted
     * markers such as #200ms# survive.
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5\uFF0C\u3002\u201C\u201D,./<>?\uFF1F!\uFF01\uFF08\uFF09();\uFF1B\u2018\uFF1A#:\u2019\u300A\u300B\u2026]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 updates the counter and enforces the cap: longer text is cut to its first
            // 4500 characters with the cursor at the end. That setText fires the watcher again,
            // and the message it posts then finds the length within the limit.
            if (1 == msg.what) {
                if (!TextUtils.isEmpty(etContent.getText().toString())) {
                    if (etContent.getText().toString().length() > 4500) {
                        ToastHelper.showCenterToast("输入内容不能超过4500字");
                        String strContent = etContent.getText().toString();
                        strContent = strContent.substring(0, 4500);
                        etContent.setText(strContent);
                        etContent.setSelection(4500);
                        tvCount.setText("4500");
                    } else {
                        tvCount.setText(String.valueOf(etContent.getText().toString().length()));
                    }
                } else {
                    tvCount.setText("0");
                }
            }
        }
    };

    private void initVoice() {
        final VoiceTableAdapter voiceTableAdapter = new VoiceTableAdapter(activity, voiceAllBeans);
        mRecView.setAdapter(voiceTableAdapter);
        // The first category starts selected with its voices shown; a tab tap switches voiceData
        // to that category, rebuilds the grid and moves the tab highlight.
        voiceTableAdapter.setSelect(0);
        voiceData = voiceAllBeans.get(0).getPeiyin_List();
        setVoiceData();
        voiceTableAdapter.setOnItemClick(new VoiceTableAdapter.OnItemClick() {
            @Override
            public void onItemClick(int boolData) {
                voiceData = voiceAllBeans.get(boolData).getPeiyin_List();
                setVoiceData();
                voiceTableAdapter.setSelect(boolData);
                voiceTableAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen releases the player, drops pending counter messages and resets the
        // grid's play state; the next play tap builds a new player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (wrapperAdapter != null) {
            wrapperAdapter.setVoicePlay(99999, 0);//暂停图片
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    private void getPeiYinData() {
        Map<String, String> meList = new HashMap<>();
        meList.put("id_user", SharePManager.getCachedUserid());
        // The request sends the cached user id and the app version string, and the base URL is set
        // on the manager before the request is built.
        meList.put("versions", getString(R.string.update_version));//版本号
        RxManager mRxManager = new RxManager();
        RetrofitManagers manager = RetrofitManagers.getInstance();
        String ZhenUrl = "http://203.0.113.10:8008/";
        manager.setHEADER_URL(ZhenUrl);
        mRxManager.addObserver(
                manager.doRequest(
                        manager.getRequestService().getVoiceData(meList),
                        new RxObserverListener<List<VoiceAllBean>>() {
                            @Override
                            public void onSuccess(List<VoiceAllBean> bean) {
                                // A null or empty list leaves the screen without categories, and
                                // status errors are ignored in onStatus.
                                if (bean != null && !bean.isEmpty()) {
                                    voiceAllBeans = bean;
                                    getTableData(voiceAllBeans);
                                }
                            }

                            @Override
                            public void onStatus(ErrorBean bean) {

                            }
                        }

                ));
    }

    /**
     * Collects each category's type name into tableData, then builds both lists through initVoice.
     */
    private void getTableData(List<VoiceAllBean> voiceData) {
        tableData = new ArrayList<>();
        for (int i = 0; i < voiceData.size(); i++) {
            tableData.add(voiceData.get(i).getType_name());
        }
        initVoice();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing voice_url on return makes the first play tap take the new-URL path, which
        // matches the player released in onPause.
        voice_url = "";
    }
}
