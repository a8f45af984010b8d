/*
 * Shows voice samples grouped by category: a network request loads every category, the category
 * names fill a four-column grid, and the samples of the selected category fill a vertical list
 * below it. Tapping play streams a sample through a single shared MediaPlayer. Tapping use copies
 * the sample into a OneVoiceBean and opens MainActivity with it. The views and layout managers are
 * set up in onCreate before the request. The response then builds tableData, initVoice and
 * setVoiceData in that order, and the play state of each row is pushed into the list adapter
 * through setVoicePlay.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.ExpTypeAdapter;
import com.talrafen.doudi.adapter.VoiceExpAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.ExpAllBean;
import com.talrafen.doudi.bean.ExpBean;
import com.talrafen.doudi.bean.OneVoiceBean;
import com.talrafen.doudi.mainpage.MainActivity;
import com.talrafen.doudi.utils.baseutil.AppManager;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceExpActivity extends BaseActivity {
    private RelativeLayout                      backLay;
    private RecyclerView                        mRecView;
    private XRecyclerView                       xRecyclerView;
    private Activity                            activity;
    private List<String>                        tableData;
    private ExpTypeAdapter                      wrapperAdapter;
    private MediaPlayer                         mediaPlayer;
    /**
     * Holds the URL last given to setPlayPath without an IOException, and play compares against it
     * to choose between toggling and switching. It starts empty, so the first tap on any non-empty
     * URL always takes the switch branch.
     */
    private String                              voice_url    = "";
    private ExpBean                             resultBean;
    /**
     * The full response, indexed by category position in the same order as the names in tableData.
     */
    List<ExpAllBean>                            voiceAllBeans;
    /**
     * The samples of the selected category, replaced on each category tap.
     */
    private List<ExpBean>                       voiceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_exp);
        // Must be assigned before initView, which calls findViewById through it.
        activity = VoiceExpActivity.this;
        ImmersionBar.with(this).init();

        initView();
        // Both layout managers are set before the request starts, because the response handler
        // attaches adapters to these views.
        setHLayoutManager();
        setVLayoutManager();
        getPeiYinData();
    }

    private void initView() {
        backLay = findViewById(R.id.back_lay);
        mRecView = activity.findViewById(R.id.activity_choose_view);
        xRecyclerView = activity.findViewById(R.id.activity_voice_list);
        // 监听
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setHLayoutManager() {
        GridLayoutManager  layoutManager = new GridLayoutManager(activity, 4);
        mRecView.setLayoutManager(layoutManager);
        // The category grid is static, so animations, nested scrolling and focus are turned off
        // and its size is treated as fixed.
        mRecView.setItemAnimator(null);
        mRecView.setNestedScrollingEnabled(false);
        mRecView.setHasFixedSize(true);
        mRecView.setFocusable(false);
    }

    private void setVLayoutManager() {
        LinearLayoutManager layoutManager =new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        xRecyclerView.setLayoutManager(layoutManager);
        // Paging and pull-to-refresh are off. wrapperAdapter stays null until the first response
        // arrives.
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                wrapperAdapter.notifyDataSetChanged();
                xRecyclerView.refreshComplete();
            }
            @Override
            public void onLoadMore() {
                xRecyclerView.loadMoreComplete();
            }
        });
    }


    private void setVoiceData() {
        // A new adapter is built for every category selection, so the play marks of the old
        // adapter are dropped. It is given mode 2 together with the current voiceData.
        wrapperAdapter = new ExpTypeAdapter(activity, voiceData,2);
        xRecyclerView.setAdapter(wrapperAdapter);
        wrapperAdapter.setOnItemClick(new ExpTypeAdapter.OnItemClick() {
            @Override
            public void onPlayClick(int postion) {
                // 点击播放
                if(TextUtils.isEmpty(SharePManager.getCachedUserid())){
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if (!TextUtils.isEmpty(voiceData.get(postion).getUrl_listen())) {
                    play(voiceData.get(postion).getUrl_listen(), postion);
                } else {
                    ToastHelper.showToast("音频链接数据为空");
                }
            }

            @Override
            public void onClickUse(int postion) {
                // Copies the chosen sample field by field. Content comes from dubber_listen, and
                // uuid_qingxu is set blank.
                resultBean = voiceData.get(postion);
                //这里传递实体类
                OneVoiceBean bean = new OneVoiceBean();
                bean.setDesc_dubber(resultBean.getDesc_dubber());
                bean.setId_peiyin_yuan(resultBean.getId_peiyin_yuan());
                bean.setImg_dubber(resultBean.getImg_dubber());
                bean.setName_dubber(resultBean.getName_dubber());
                bean.setSpeech_rate(resultBean.getSpeech_rate());
                bean.setPitch_rate(resultBean.getPitch_rate());
                bean.setVolume(resultBean.getVolume());
                bean.setWords_up(resultBean.getWords_up());
                bean.setContent(resultBean.getDubber_listen());
                bean.setUuid_qingxu("");
                bean.setIs_shoucang(resultBean.getIs_shoucang());

                // MainActivity is finished through AppManager first, then started fresh with the
                // bean under "voice_model", and this screen closes.
                AppManager.get().finishAppoint(MainActivity.class);

                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("voice_model", bean);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Same URL with a live player toggles pause and play, marking the row 2 or 1. Any other URL
     * replaces the player. Example: tap A and a player is created and A is prepared; tap A again
     * while it plays and it pauses with mark 2; tap A once more and it resumes with mark 1; tap B
     * and the old player is released before B is prepared.
     */
    private void play(String url, int pos) {
        if (TextUtils.isEmpty(url)) {
            ToastHelper.showToast("音频链接数据为空");
        } else {
            if (voice_url.equals(url)) {
                // The player can be null here with a matching URL after onPause has released it,
                // so the sample is prepared again from the start.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    setPlayPath(url, pos);
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        wrapperAdapter.setVoicePlay(pos, 2);
                    } else {
                        mediaPlayer.start();
                        wrapperAdapter.setVoicePlay(pos, 1);
                    }
                    wrapperAdapter.notifyDataSetChanged();
                }
            } else {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                } else {
                    // 切换音频前释放旧的播放器（包括已暂停的）
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mediaPlayer = new MediaPlayer();
                }
                setPlayPath(url, pos);
            }
        }
    }

    private void setPlayPath(String url, int pos) {
        // The row is marked as playing right away, before asynchronous preparation has finished.
        wrapperAdapter.setVoicePlay(pos, 1);
        wrapperAdapter.notifyDataSetChanged();
        try {
            mediaPlayer.setDataSource(url);
            // Playback begins only in onPrepared, not when prepareAsync is called.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
            // voice_url is only updated after setDataSource succeeds. On an IOException it keeps
            // its previous value.
            if (!TextUtils.isEmpty(url)) { voice_url = url; }
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the player is released and nulled, and every row mark is cleared with
            // 99999 and 0.
            mediaPlayer.release();
            mediaPlayer = null;
            wrapperAdapter.setVoicePlay(99999, 0);
            wrapperAdapter.notifyDataSetChanged();
            return;
        }
        // On completion the marks are cleared but the player is kept. Tapping the same sample
        // again therefore calls start, which replays a completed MediaPlayer from the beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                wrapperAdapter.setVoicePlay(99999, 0);
                wrapperAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initVoice() {
        VoiceExpAdapter adapter = new VoiceExpAdapter(activity, tableData);
        mRecView.setAdapter(adapter);
        // The first category is preselected. Index 0 is valid because onSuccess only continues
        // with a non-empty list.
        adapter.setSelect(0);
        voiceData = voiceAllBeans.get(0).getPeiyin_list();
        setVoiceData();
        adapter.setOnItemClick(new VoiceExpAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // Each category tap swaps voiceData, rebuilds the sample list and moves the grid
                // highlight.
                voiceData = voiceAllBeans.get(position).getPeiyin_list();
                setVoiceData();
                adapter.setSelect(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void getPeiYinData() {
        final DialogLoading loading = new DialogLoading(activity);
        loading.showLoading();
        Map<String, String> map = new HashMap<>();
        // The cached user id is sent even when it is empty. The version string comes from
        // resources.
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager manager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // The base URL is set on the shared RetrofitManagers instance before the request service
        // is obtained from it.
        managers.setHEADER_URL("https://voice-api.example/peiyin_app/");
        RxObserverListener<List<ExpAllBean>> listener = new RxObserverListener<List<ExpAllBean>>() {
            @Override
            public void onSuccess(List<ExpAllBean> resultBeans) {
                // A null or empty response leaves both lists without data.
                if (resultBeans != null && !resultBeans.isEmpty()) {
                    voiceAllBeans = resultBeans;
                    getTableData(voiceAllBeans);
                }
            }

            @Override
            public void onStatus(ErrorBean error) {
                loading.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loading.dismiss();
            }
        };
        // The subscription is registered with this local RxManager.
        manager.addObserver(managers.doRequest(managers.getRequestService().getVoiceExp(map), listener));
    }



    /**
     * The names are kept in response order, so grid position i matches voiceAllBeans.get(i).
     */
    private void getTableData(List<ExpAllBean> allBeans) {
        tableData = new ArrayList<>();
        for (int i = 0; i < allBeans.size(); i++) {
            tableData.add(allBeans.get(i).getType_name());
        }
        initVoice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen releases the player but keeps voice_url. When the user returns, the
        // same sample takes the branch that builds a new player.
        destroyMedia();
        if(wrapperAdapter != null){
            wrapperAdapter.setVoicePlay(99999,0);
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every row mark before releasing the player. If onPause already ran, destroyMedia
        // finds the player null and does nothing.
        if(wrapperAdapter != null){
            wrapperAdapter.setVoicePlay(99999,0);
            wrapperAdapter.notifyDataSetChanged();
        }
        destroyMedia();
    }

    private void destroyMedia(){
        if(mediaPlayer != null){
            // The player is stopped before it is released, then nulled so that play knows to
            // create a new one.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
