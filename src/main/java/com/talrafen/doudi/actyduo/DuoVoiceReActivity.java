/*
 * Loads a list of voices from the server and shows them in a vertical list, so the user can
 * preview, favourite, inspect or pick a voice for the DuoTxtBean passed in under "data_chose".
 * onCreate reads that bean, initView wires the list and back button, and getPeiYinData fetches the
 * voices; only a non-empty reply reaches setVoiceData, which binds the adapter and its click
 * handlers. The voiceData list is shared state: the favourite handler flips flags in it before the
 * request, and revertShoucang flips them back if the request fails. A single MediaPlayer, together
 * with voice_first, drives previews, and onPause and onDestroy release it. Picking a voice copies
 * its fields into duoTxtBean and returns the bean with result code 102.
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

public class DuoVoiceReActivity extends BaseActivity {
    private Activity activity;

    /**
     * Filled only by a successful, non-empty fetch; the click handlers and revertShoucang read and
     * mutate these beans in place.
     */
    private List<VoiceBean> voiceData;
    private VoiceTypeAdapter voiceAdapter;
    private RecyclerView mRecView;
    private DuoTxtBean duoTxtBean;
    /**
     * Holds the last voice chosen through play, use or details; its fields are copied into
     * duoTxtBean before any screen change.
     */
    private VoiceBean resultBean;

    private MediaPlayer mediaPlayer;
    /**
     * voice_first is written only in onPrepared, so it holds the last path that actually finished
     * preparing. play compares against it to choose between pause/resume and loading a new source.
     */
    private String voice_url = "";
    private String voice_first = "";
    /**
     * Kept as a field because the saveVoice callbacks dismiss it; each save creates a new dialog
     * and overwrites the previous one.
     */
    DialogLoading loadingsave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duovoice_re);
        activity = this;
        ImmersionBar.with(this).init();
        // The click handlers dereference this bean, so the caller must supply it under
        // "data_chose".
        duoTxtBean= (DuoTxtBean) getIntent().getSerializableExtra("data_chose");
        initView();
    }

    private void initView() {
        RelativeLayout backLay = findViewById(R.id.back_lay);
        mRecView = findViewById(R.id.duoren_choose_view);
        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        mRecView.setLayoutManager(manager);
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getPeiYinData();
    }
    /**
     * Sends the cached user id, a fixed type code and the app version string as form fields; the
     * loading dialog is dismissed from the onStatus and onError callbacks.
     */
    private void getPeiYinData(){
        final DialogLoading loading = new DialogLoading(activity);
        loading.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("id_peiyinyuan_type", "010");
        map.put("versions",  getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager manager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/peiyin_doudi/");
        manager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getVoiceData(map), new RxObserverListener<List<VoiceBean>>() {
            @Override
            public void onSuccess(List<VoiceBean> data) {
                // A null or empty reply leaves voiceData null, so no adapter is set and the list
                // stays blank.
                if (data != null && !data.isEmpty()) {
                    DuoVoiceReActivity.this.voiceData = data;
                    setVoiceData();
                }
            }

            @Override
            public void onStatus(ErrorBean error) {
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
    private void setVoiceData(){
        voiceAdapter = new VoiceTypeAdapter(activity, voiceData, 2);
        mRecView.setAdapter(voiceAdapter);
        voiceAdapter.setOnItemClick(new VoiceTypeAdapter.OnItemClick() {
            @Override
            public void onPlayClick(int pos) {
                // A user who is not logged in has an empty cached id and is sent to the login
                // screen instead of hearing a preview.
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    Intent intentlo = new Intent(activity, LoginActivity.class);
                    startActivity(intentlo);
                } else {
                    // A voice with a positive emotion count, for example 3, opens the detail
                    // screen for request code 112 and closes this screen. A count of 0 plays a
                    // preview instead.
                    if (voiceData.get(pos).getQingxu_count()>0){
                        resultBean=voiceData.get(pos);
                        duoTxtBean.setId_peiyin_yuan(resultBean.getUuid());
                        duoTxtBean.setQingxu_count(resultBean.getQingxu_count());
                        duoTxtBean.setImg_dubber(resultBean.getImg_dubber());
                        duoTxtBean.setName_dubber(resultBean.getName_dubber());
                        duoTxtBean.setDesc_dubber(resultBean.getDesc_dubber());
                        duoTxtBean.setWords_up(resultBean.getWords_up());
                        Intent intent = new Intent(activity, DuoReVoiceDetailsActivity.class);
                        intent.putExtra("set_model", duoTxtBean);
                        intent.putExtra("voice_model", resultBean);
                        intent.putExtra("qingxu_count",resultBean.getQingxu_count());
                        DuoRenReEditActivity.is.startActivityForResult(intent,112);
                        finish();
                    }else{
                        if (voiceData.get(pos)==null){
                            return;
                        }
                        if (voiceData.isEmpty()){
                            return;
                        }
                        if (voiceData.get(pos).getShiting_list()==null){
                            return;
                        }
                        if (voiceData.get(pos).getShiting_list().isEmpty()){
                            return;
                        }
                        // Only the first listen entry is used for the preview.
                        if (!TextUtils.isEmpty(voiceData.get(pos).getShiting_list().get(0).getUrl_listen())){
                            voice_url=voiceData.get(pos).getShiting_list().get(0).getUrl_listen();
                            play(voice_url, pos);
                        }else{
                            ToastHelper.showToast("音频链接数据为空");
                        }
                    }
                }
            }
            @Override
            public void onSaveClick(int pos) {
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    Intent intentlo = new Intent(activity, LoginActivity.class);
                    startActivity(intentlo);
                }else{
                    // The flag flips locally before the request so the row updates at once: 1
                    // becomes 0, and any other value becomes 1. revertShoucang undoes the flip if
                    // the server rejects it.
                    if (voiceData.get(pos).getIs_shoucang()==1){
                        voiceData.get(pos).setIs_shoucang(0);
                        voiceAdapter.notifyDataSetChanged();
                    }else{
                        voiceData.get(pos).setIs_shoucang(1);
                        voiceAdapter.notifyDataSetChanged();
                    }
                    saveVoice(voiceData.get(pos).getUuid());
                }
            }

            @Override
            public void onUseClick(int pos) {
                // Unlike play and save, this handler has no login check. The caller reads the
                // updated bean back from the "voice_model" extra.
                resultBean=voiceData.get(pos);
                duoTxtBean.setId_peiyin_yuan(resultBean.getUuid());
                duoTxtBean.setQingxu_count(resultBean.getQingxu_count());
                duoTxtBean.setImg_dubber(resultBean.getImg_dubber());
                duoTxtBean.setName_dubber(resultBean.getName_dubber());
                duoTxtBean.setDesc_dubber(resultBean.getDesc_dubber());
                duoTxtBean.setWords_up(resultBean.getWords_up());
                Intent intent = new Intent(activity, DuoRenReEditActivity.class);
                intent.putExtra("voice_model", duoTxtBean);
                setResult(102,intent);
                finish();
            }

            @Override
            public void onClickDetails(int pos) {
                // Does the same copying as the emotion-count branch of onPlayClick, but does not
                // finish, so this screen stays underneath the detail screen.
                resultBean=voiceData.get(pos);
                duoTxtBean.setId_peiyin_yuan(resultBean.getUuid());
                duoTxtBean.setQingxu_count(resultBean.getQingxu_count());
                duoTxtBean.setImg_dubber(resultBean.getImg_dubber());
                duoTxtBean.setName_dubber(resultBean.getName_dubber());
                duoTxtBean.setDesc_dubber(resultBean.getDesc_dubber());
                duoTxtBean.setWords_up(resultBean.getWords_up());
                Intent intent = new Intent(activity, DuoReVoiceDetailsActivity.class);
                intent.putExtra("set_model", duoTxtBean);
                intent.putExtra("voice_model", resultBean);
                intent.putExtra("qingxu_count",resultBean.getQingxu_count());
                DuoRenReEditActivity.is.startActivityForResult(intent,112);
            }
        });
    }
    /**
     * The reply is handled in onStatus: status "1001" keeps the local toggle and shows the server
     * message, or a default text if the message is empty. Any other status, or a network error,
     * reverts the toggle.
     */
    private void saveVoice(String id) {
        loadingsave=new DialogLoading(activity);
        loadingsave.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("id_peiyinyuan", id);
        map.put("versions",  getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager manager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/peiyin_doudi/");
        manager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().saveVoiceData(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String data) {

            }
            @Override
            public void onStatus(ErrorBean error) {
                if ("1001".equals(error.getStatus())) {
                    if (TextUtils.isEmpty(error.getMessage())){
                        ToastHelper.showCenterToast("操作成功");
                    }else{
                        ToastHelper.showCenterToast(error.getMessage());
                    }
                loadingsave.dismiss();
                } else {
                    loadingsave.dismiss();
                    revertShoucang(id);
                    if (TextUtils.isEmpty(error.getMessage())){
                        ToastHelper.showCenterToast("收藏失败");
                    }else{
                        ToastHelper.showCenterToast(error.getMessage());
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadingsave.dismiss();
                revertShoucang(id);
            }
        }));
    }

    /**
     * Flips the flag back on every bean whose uuid equals id, and a null id matches nothing. For
     * example, a row flipped from 0 to 1 by onSaveClick returns to 0 after a failed save.
     */
    private void revertShoucang(String id) {
        if (voiceData == null) {
            return;
        }
        for (VoiceBean bean : voiceData) {
            if (bean != null && id != null && id.equals(bean.getUuid())) {
                bean.setIs_shoucang(bean.getIs_shoucang() == 1 ? 0 : 1);
            }
        }
        voiceAdapter.notifyDataSetChanged();
    }

    /**
     * Tapping the row whose path equals voice_first toggles between pause (row state 2) and resume
     * (row state 1). If onPause has already released that player, the same path is prepared again.
     * A different path releases any old player and prepares a fresh one. A second tap on a row
     * before it finishes preparing still counts as a new path, because voice_first is set only on
     * prepare.
     */
    private void play(String path, int position) {
        if (TextUtils.isEmpty(path)) {
            ToastHelper.showToast("音频链接数据为空");
        } else {
            //判断是不是同一个音乐文件
            if (voice_first.equals(path)) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    setPlayPath(path, position);
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        voiceAdapter.setVoicePlay(position,2);
                    } else {
                        mediaPlayer.start();
                        voiceAdapter.setVoicePlay(position,1);
                    }
                    voiceAdapter.notifyDataSetChanged();
                }
            } else {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                } else {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mediaPlayer = new MediaPlayer();
                }
                setPlayPath(path, position);
            }
        }
    }

    /**
     * The row is marked as playing (state 1) before preparing, and is reset if the link cannot be
     * loaded.
     */
    private void setPlayPath(String path, int position) {
        voiceAdapter.setVoicePlay(position,1);
        voiceAdapter.notifyDataSetChanged();
        try {
            mediaPlayer.setDataSource(path);
            // prepareAsync buffers in the background, and the player starts once it is prepared.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    if (!TextUtils.isEmpty(path)) {
                        voice_first = path;
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    voiceAdapter.setVoicePlay(99999,0);
                    voiceAdapter.notifyDataSetChanged();
                    ToastHelper.showToast("音频加载失败");
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            voiceAdapter.setVoicePlay(99999,0);
            voiceAdapter.notifyDataSetChanged();
            ToastHelper.showToast("音频加载失败");
        }
        // Registered whether or not setDataSource succeeded; it clears every row's play state when
        // the clip ends.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                voiceAdapter.setVoicePlay(99999,0);
                voiceAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any preview when the screen loses the foreground. voice_first keeps its value, so
        // the next tap on the same row takes the re-prepare branch in play.
        destroyMedia();
        if (voiceAdapter!=null){
            voiceAdapter.setVoicePlay(99999,0);
            voiceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The player is stopped only while it is playing, and always released when present. It is then
     * nulled so that play creates a new one.
     */
    private void destroyMedia() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (voiceAdapter!=null){
            voiceAdapter.setVoicePlay(99999,0);
            voiceAdapter.notifyDataSetChanged();
        }
        destroyMedia();
        setContentView(R.layout.view_null);
    }
}
