/*
 * Loads a list of voice actors from the server, lets the user play a sample clip, mark a
 * favourite, open a detail screen or pick one for the caller. onCreate keeps the caller's
 * DuoTxtBean and triggers getPeiYinData, whose success path hands the list to setVoiceData.
 * setVoiceData builds the adapter and wires the row handlers. Playback goes through play and
 * setPlayPath and uses one MediaPlayer field, with voice_first recording which URL is ready to
 * toggle. Favourite taps update the row first and then call saveVoice, which flips the row back
 * through restoreShoucang when the request fails. onPause and onDestroy release the player.
 */
package com.talrafen.doudi.actyduo;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.LoginActivity;
import com.talrafen.doudi.adapter.VoiceTypeAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.DuoTxtBean;
import com.talrafen.doudi.bean.ShiTingBean;
import com.talrafen.doudi.bean.VoiceBean;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuoVoiceActivity extends BaseActivity {

    private Activity activity;
    private RecyclerView mRecView;
    private VoiceTypeAdapter voiceAdapter;
    private List<VoiceBean> voiceData;
    /**
     * The row most recently opened or chosen; its dubber fields are copied into duoTxtBean before
     * any screen is started or any result is set.
     */
    private VoiceBean resultBean;
    /**
     * At most one player is held here. It is null when nothing is loaded, replaced when a
     * different URL is played, and released by destroyMedia.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Settings object passed in by the caller. The handlers below update it in place and then pass
     * it on to the next screen or back as the result.
     */
    private DuoTxtBean duoTxtBean;
    private String voice_url = "";
    /**
     * Holds a URL only once its clip has finished preparing. setPlayPath clears it first and
     * onPrepared sets it, so a second tap on a clip that is still preparing does not match here
     * and loads the clip again.
     */
    private String voice_first = "";
    /**
     * Kept as a field so the saveVoice callbacks can reach it; each saveVoice call creates a new
     * dialog.
     */
    DialogLoading loadingsave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duovoice);
        activity = DuoVoiceActivity.this;
        ImmersionBar.with(this).init();
        // Read once here. Every row handler writes into this same object.
        duoTxtBean= (DuoTxtBean) getIntent().getSerializableExtra("data_chose");
        initView();
    }

    private void initView() {

        RelativeLayout rlBack = findViewById(R.id.back_lay);
        mRecView = findViewById(R.id.duoren_choose_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        mRecView.setLayoutManager(linearLayoutManager);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The layout manager is set before the request starts. The adapter is attached only when
        // the response brings a non-empty list.
        getPeiYinData();
    }

    private void getPeiYinData() {
        final DialogLoading loading = new DialogLoading(activity);
        loading.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        // The type id is a fixed value sent with every list request, next to the cached user id
        // and the version string from resources.
        params.put("id_peiyinyuan_type", "010");
        params.put("versions", getString(R.string.update_version));
        LogUtil.log(params.toString());

        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        retrofitManager.setHEADER_URL("https://api.example/peiyin_doudi/");
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().getVoiceData(params),
                new RxObserverListener<List<VoiceBean>>() {
                    @Override
                    public void onSuccess(List<VoiceBean> data) {
                        // A null or empty response leaves the RecyclerView without an adapter, so
                        // later adapter calls in this class check it for null.
                        if (data != null && !data.isEmpty()) {
                            voiceData = data;
                            setVoiceData();
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean msg) {
                        if (loading != null) {
                            loading.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (loading != null) {
                            loading.dismiss();
                        }
                    }
                }));
    }

    private void setVoiceData() {
        voiceAdapter = new VoiceTypeAdapter(activity, voiceData, 2);
        mRecView.setAdapter(voiceAdapter);
        voiceAdapter.setOnItemClick(new VoiceTypeAdapter.OnItemClick() {
            @Override
            public void onPlayClick(int position) {
                // If no user id is cached, the login screen is opened and nothing else happens for
                // this tap.
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    Intent intent1 = new Intent(activity, LoginActivity.class);
                    startActivity(intent1);
                }else {
                    // Rows with a positive qingxu_count open the detail screen instead of playing.
                    // For example, a count of 3 goes to detail, while a count of 0 with a
                    // shiting_list of [urlA, urlB] plays only urlA.
                    if (voiceData.get(position).getQingxu_count()>0){
                        resultBean = voiceData.get(position);
                        resultBean = voiceData.get(position);
                        duoTxtBean.setId_peiyin_yuan(resultBean.getUuid());
                        duoTxtBean.setQingxu_count(resultBean.getQingxu_count());
                        duoTxtBean.setImg_dubber(resultBean.getImg_dubber()) ;
                        duoTxtBean.setName_dubber(resultBean.getName_dubber());
                        duoTxtBean.setDesc_dubber(resultBean.getDesc_dubber());
                        duoTxtBean.setWords_up(resultBean.getWords_up());

                        Intent intents = new Intent(activity, DuoVoiceDetailsActivity.class);
                        intents.putExtra("set_model", duoTxtBean);
                        intents.putExtra("voice_model", resultBean);
                        intents.putExtra("qingxu_count", resultBean.getQingxu_count());
                        // The detail screen is started with request code 112 through
                        // DuorenActivity.is, not through this activity.
                        DuorenActivity.is.startActivityForResult(intents, 112);

                    }else {
                        // A row with a null or empty sample list does nothing. A first sample with
                        // an empty URL shows a toast instead.
                        if (voiceData.get(position)!=null&&!voiceData.isEmpty()){
                            if (voiceData.get(position).getShiting_list()!=null&&!voiceData.get(position).getShiting_list().isEmpty()){
                                if (!TextUtils.isEmpty(voiceData.get(position).getShiting_list().get(0).getUrl_listen())){
                                    voice_url = voiceData.get(position).getShiting_list().get(0).getUrl_listen();
                                    play(voice_url, position);
                                }else {
                                    ToastHelper.showToast("音频链接数据为空");
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onSaveClick(int position) {
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    Intent intent1 = new Intent(activity, LoginActivity.class);
                    startActivity(intent1);
                }else {
                    // The favourite flag is flipped and redrawn before the request is sent.
                    // saveVoice flips this flag back when the request fails.
                    if (voiceData.get(position).getIs_shoucang()==1){
                        voiceData.get(position).setIs_shoucang(0);
                        voiceAdapter.notifyDataSetChanged();
                    }else {
                        voiceData.get(position).setIs_shoucang(1);
                        voiceAdapter.notifyDataSetChanged();
                    }
                    // The request sends only the user id and the dubber uuid, not the new flag
                    // value.
                    saveVoice(voiceData.get(position).getUuid());
                }
            }

            @Override
            public void onUseClick(int position) {
                // Unlike the play and save handlers, this one does not check for a cached user id.
                resultBean = voiceData.get(position);
                duoTxtBean.setId_peiyin_yuan(resultBean.getUuid());
                duoTxtBean.setQingxu_count(resultBean.getQingxu_count());
                duoTxtBean.setImg_dubber(resultBean.getImg_dubber()) ;
                duoTxtBean.setName_dubber(resultBean.getName_dubber());
                duoTxtBean.setDesc_dubber(resultBean.getDesc_dubber());
                duoTxtBean.setWords_up(resultBean.getWords_up());

                Intent intent = new Intent(activity, DuorenActivity.class);
                intent.putExtra("voice_model", duoTxtBean);
                // Result code 102 carries the updated DuoTxtBean under "voice_model". The detail
                // intents use the same key for a VoiceBean.
                setResult(102, intent);
                finish();
            }

            @Override
            public void onClickDetails(int position) {
                // Opens the same detail screen as the play path for a row with emotions, but with
                // no login check and no qingxu_count check.
                resultBean = voiceData.get(position);
                duoTxtBean.setId_peiyin_yuan(resultBean.getUuid());
                duoTxtBean.setQingxu_count(resultBean.getQingxu_count());
                duoTxtBean.setImg_dubber(resultBean.getImg_dubber()) ;
                duoTxtBean.setName_dubber(resultBean.getName_dubber());
                duoTxtBean.setDesc_dubber(resultBean.getDesc_dubber());
                duoTxtBean.setWords_up(resultBean.getWords_up());

                Intent intents = new Intent(activity, DuoVoiceDetailsActivity.class);
                intents.putExtra("set_model", duoTxtBean);
                intents.putExtra("voice_model", resultBean);
                intents.putExtra("qingxu_count", resultBean.getQingxu_count());
                DuorenActivity.is.startActivityForResult(intents, 112);
            }
        });
    }

    private void saveVoice(final String peiyinyuanuuid) {
        loadingsave = new DialogLoading(activity);
        loadingsave.showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("id_peiyinyuan", peiyinyuanuuid);
        params.put("versions", getString(R.string.update_version));
        LogUtil.log(params.toString());

        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        retrofitManager.setHEADER_URL("https://api.example/peiyin_doudi/");
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().saveVoiceData(params),
                new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String data) {

                    }

                    @Override
                    public void onStatus(ErrorBean msg) {
                        // A status of "1001" takes the success branch and keeps the flag as
                        // flipped. Any other status dismisses the dialog, flips the flag back and
                        // shows the server message or a fallback text.
                        if ("1001".equals(msg.getStatus())) {
                            ToastHelper.showCenterToast(TextUtils.isEmpty(msg.getMessage()) ? "操作成功" : msg.getMessage());
                            loadingsave.dismiss();
                        } else {
                            loadingsave.dismiss();
                            restoreShoucang(peiyinyuanuuid);
                            ToastHelper.showCenterToast(TextUtils.isEmpty(msg.getMessage()) ? "收藏失败" : msg.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loadingsave.dismiss();
                        // A network or parse error also undoes the earlier flip, without a toast
                        // from this class.
                        restoreShoucang(peiyinyuanuuid);
                    }
                }));
    }

    private void restoreShoucang(String peiyinyuanuuid) {
        // Matches by uuid rather than position because the callback only knows the uuid. Every row
        // with that uuid is flipped with the same 1↔0 rule onSaveClick used, so one call undoes
        // one earlier flip.
        for (VoiceBean bean : voiceData) {
            if (TextUtils.equals(peiyinyuanuuid, bean.getUuid())) {
                bean.setIs_shoucang(bean.getIs_shoucang() == 1 ? 0 : 1);
            }
        }
        voiceAdapter.notifyDataSetChanged();
    }

    /**
     * There are three cases. If the URL matches a prepared clip and the player exists, the tap
     * toggles pause (state 2) or resume (state 1). If the URL matches but the player is null, a
     * new player loads it. If the URL is different, the old player is released and a new one loads
     * the URL.
     */
    private void play(String haveUrl, final int position) {
        //这种情况下 主要解决我们点击一个未播放完的音频并想重新播放的时候 主要逻辑为如果这是当前播放的item传进来的url路径还是相同的我们就暂停播放
        //但是当我们点击了其他的item的时候,我们会判断传进来的url路径是否相同如果相同那么说明就是点击的当前位置的item则我们暂停继续播放 如果传进来的路径不同我们还是得重新设置数据源播放
        if (TextUtils.isEmpty(haveUrl)) {
            ToastHelper.showToast("音频链接数据为空");
        } else {
            // After onPause or a failure releases the player, voice_first keeps its last URL, so
            // the next tap on that row reaches the mediaPlayer == null branch below and reloads
            // the clip.
            if (voice_first.equals(haveUrl)) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    setPlayPath(haveUrl, position);
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        voiceAdapter.setVoicePlay(position, 2);
                    } else {
                        mediaPlayer.start();
                        voiceAdapter.setVoicePlay(position, 1);
                    }
                    voiceAdapter.notifyDataSetChanged();
                }
            } else {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                } else {
                    // The old native player is released before it is replaced, so only one clip
                    // can sound at a time.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mediaPlayer = new MediaPlayer();
                }
                setPlayPath(haveUrl, position);
            }
        }
    }


    /**
     * prepareAsync() loads the network stream without blocking the calling thread, and playback
     * starts once it is prepared. The row is marked as playing before the try block. If the clip
     * cannot be loaded, the row is reset, a toast is shown and the player is released.
     */
    private void setPlayPath(final String haveUrl, final int position) {
        // The row shows as playing as soon as loading starts, before any audio is heard.
        voiceAdapter.setVoicePlay(position, 1);
        voiceAdapter.notifyDataSetChanged();
        // Cleared so that taps on this URL during preparation do not try to pause or resume a
        // player that is not started yet.
        voice_first = "";
        try {
            mediaPlayer.setDataSource(haveUrl);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    if (!TextUtils.isEmpty(haveUrl)) {
                        // Only a clip that prepared and started becomes the toggle target for
                        // later taps on the same URL.
                        voice_first = haveUrl;
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    onPlayFailed();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener after the failure.
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            onPlayFailed();
            // onPlayFailed has already released the player and set the field to null, so returning
            // here avoids setting a listener on null.
            return;
        }

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On normal end of playback the row is reset with the same call onPlayFailed uses,
                // but the player is kept and voice_first still matches. A tap on the same row then
                // calls start() on the finished player through the toggle branch.
                voiceAdapter.setVoicePlay(99999, 0);
                voiceAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onPlayFailed() {
        voiceAdapter.setVoicePlay(99999, 0);
        voiceAdapter.notifyDataSetChanged();
        ToastHelper.showToast("音频播放失败");
        // Releasing the player here makes the next play call create a new one. voice_first was
        // cleared in setPlayPath, so that call takes the different-URL path.
        destroyMedia();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen, including when the detail screen opens, stops and releases any clip.
        // The adapter check covers a list that never loaded.
        destroyMedia();
        if (voiceAdapter != null) {
            voiceAdapter.setVoicePlay(99999, 0);
            voiceAdapter.notifyDataSetChanged();
        }
    }

    private void destroyMedia() {
        if (mediaPlayer != null) {
            try {
                // stop() throws IllegalStateException when the player was never prepared, for
                // example while prepareAsync is still running. Catching it lets release() still
                // run.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same reset as onPause. The player is released again in case onPause left a new one.
        if (voiceAdapter != null) {
            voiceAdapter.setVoicePlay(99999, 0);
            voiceAdapter.notifyDataSetChanged();
        }
        destroyMedia();
        setContentView(R.layout.view_null);
    }
}
