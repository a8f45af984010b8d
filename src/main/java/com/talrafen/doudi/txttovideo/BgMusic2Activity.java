/*
 * Shows a paged list of background music fetched from a remote service, lets the user preview a
 * track, and returns the chosen track to the calling screen as an activity result. onCreate reads
 * any track the caller already chose from the "bg_model" extra, builds the views, then requests
 * the first page. Pull-to-refresh and load-more both go through currentPage, which each non-empty
 * response advances. A play tap from the adapter records chooseBean, fills the bottom panel and
 * passes the URL to play, which keeps one MediaPlayer and the last URL in voice_first. The use
 * buttons finish with code 102 and the bean, the un-use button finishes with 103 and no bean, and
 * onDestroy releases the player.
 */
package com.talrafen.doudi.txttovideo;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.LocalMusicActivity;
import com.talrafen.doudi.activity.LoginActivity;
import com.talrafen.doudi.adapter.BgMusicAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.BgMusicBean;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 选择音乐
 * */
public class BgMusic2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as the Context for dialogs, intents, animations and the adapter, including inside
     * anonymous callbacks.
     */
    private Activity activity;
    private RecyclerView mRecyclerView;
    /**
     * The same list object is handed to the adapter, so a refresh clears and refills it and a
     * load-more appends to it.
     */
    private List<BgMusicBean> mList = new ArrayList<>();
    /**
     * The next page to request; for example, after page 1 loads it becomes 2, and a refresh sets
     * it back to 1.
     */
    private int currentPage = 1;
    BgMusicAdapter musicAdapter;
    private RefreshLayout refreshLayout;
    /**
     * A single player shared by every row; it stays null until the first play and is nulled again
     * by destroyMedia.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The URL last accepted by setPlayPath; play compares each new URL against it to choose
     * between toggling and switching tracks.
     */
    private String voice_first = "";
    DialogLoading loadingVoice, loadingInit;
    private LinearLayout playLay;
    /**
     * The track the caller passed in, or null when the caller passed none.
     */
    private BgMusicBean bgMusicBean;
    TextView tvName, tvFrom, tvTime, tvUse, tvUnUse;
    /**
     * The track last previewed or picked in this screen; the use button falls back to bgMusicBean
     * when this is null.
     */
    BgMusicBean chooseBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bg_music2);
        activity = this;
        ImmersionBar.with(this).init();
        // The extra may be absent, which leaves bgMusicBean null; initView then hides the bottom
        // panel.
        bgMusicBean = (BgMusicBean) getIntent().getSerializableExtra("bg_model");
        initView();
        // This runs after initView because its success path fills the RecyclerView that initView
        // looked up.
        getBgMusicData();

    }

    private void initView() {
        RelativeLayout backLay = (RelativeLayout) findViewById(R.id.back_lay);
        playLay = (LinearLayout) findViewById(R.id.lay_play_show);
        refreshLayout = (RefreshLayout) findViewById(R.id.bg_refreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_bg);
        tvName = (TextView) findViewById(R.id.tv_bg_name);
        tvFrom = (TextView) findViewById(R.id.tv_bg_from);
        tvTime = (TextView) findViewById(R.id.tv_bg_time);
        tvUse = (TextView) findViewById(R.id.tv_bg_use);
        tvUnUse = (TextView) findViewById(R.id.tv_bg_unuse);
        backLay.setOnClickListener(this);
        tvUse.setOnClickListener(this);
        tvUnUse.setOnClickListener(this);

        // The panel and the un-use button appear on entry only when the caller supplied a previous
        // track.
        if (bgMusicBean != null) {
            playLay.setVisibility(View.VISIBLE);
            tvName.setText(bgMusicBean.getBgm_title());
            tvFrom.setText("来源：" + bgMusicBean.getBgm_from());
            tvTime.setText("时间：" + bgMusicBean.getBgm_time());
            tvUnUse.setVisibility(View.VISIBLE);
        } else {
            playLay.setVisibility(View.GONE);
        }
        initData();
    }

    private void initData() {
        // Lets the layout start load-more by itself when the list is scrolled to its end.
        refreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {

                // After a 1000 ms delay the page is reset and the request is sent. finishRefresh
                // runs straight away, because the request only completes later in its own
                // callback.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getBgMusicData();
                        refreshlayout.finishRefresh();
                        // This re-enables load-more after an earlier empty page called
                        // finishLoadMoreWithNoMoreData.
                        refreshlayout.resetNoMoreData();
                    }
                }, 1000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Requests whatever page currentPage holds after the last successful
                        // fetch.
                        getBgLoadData();
                        refreshlayout.setEnableLoadMore(true);
                        refreshlayout.finishLoadMore();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                this.finish();
                break;
            case R.id.tv_bg_use:
                // When nothing was previewed, the result carries whatever track the caller passed
                // in.
                if (chooseBean == null) {
                    chooseBean = bgMusicBean;
                }
                Intent intent = new Intent(activity, TxtImg2VideoActivity.class);
                intent.putExtra("bg_model", chooseBean);
                // The caller receives this intent in onActivityResult: code 102 comes with the
                // bean under "bg_model", while 103 below comes with no bean.
                setResult(102, intent);
                finish();
                break;
            case R.id.tv_bg_unuse:
                chooseBean = null;
                Intent intentun = new Intent(activity, TxtImg2VideoActivity.class);
                setResult(103, intentun);
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Sends a request for the page in currentPage and shows a dialog while it runs. A non-empty
     * response replaces mList and rebuilds the adapter through setData; an empty or null response
     * changes nothing.
     */
    private void getBgMusicData() {
        loadingInit = new DialogLoading(activity);
        loadingInit.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(currentPage));
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));

        LogUtil.log(map.toString());
        RxManager manager = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        // The base URL is set on the shared singleton before each request is built.
        instance.setHEADER_URL("https://api.example/service/");
        manager.addObserver(instance.doRequest(instance
                .getRequestService().txt2video_bgdata(map), new RxObserverListener<List<BgMusicBean>>() {

            @Override
            public void onSuccess(List<BgMusicBean> list) {
                if (list == null || list.isEmpty()) {
                    return;
                } else {
                    // The page is advanced only on a non-empty response, so a later load-more asks
                    // for the following page.
                    currentPage++;
                    if (mList != null) {
                        // The list is cleared rather than appended to, because this path serves
                        // both the first load and pull-to-refresh.
                        mList.clear();
                    } else {
                        mList = new ArrayList<>();
                    }
                    mList.addAll(list);
                    setData();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // The dialog is dismissed here and in onError.
                loadingInit.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadingInit.dismiss();
            }
        }));
    }

    /**
     * Each call creates a new layout manager and adapter. Because the adapter holds mList itself,
     * later appends only need notifyDataSetChanged.
     */
    private void setData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        musicAdapter = new BgMusicAdapter(activity, mList);
        mRecyclerView.setAdapter(musicAdapter);
        musicAdapter.setClikListener(new BgMusicAdapter.ClikListener() {
            @Override
            public void onPlayClick(int position) {
                // A user who is not logged in is sent to the login screen, and nothing plays.
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // A null entry or an entry with an empty path is ignored without feedback.
                    if (mList.get(position) == null || TextUtils.isEmpty(mList.get(position).getBgm_path())) {
                        return;
                    } else {

                        // This dialog stays up until the track is prepared, the toggle branch in
                        // play dismisses it, or setDataSource fails.
                        loadingVoice = new DialogLoading(activity);
                        loadingVoice.showLoading();
                        chooseBean = mList.get(position);
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.in_bottomtotop);
                        // The panel slides in from the bottom and becomes visible only when the
                        // animation ends.
                        playLay.setAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                playLay.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // The un-use button is offered only when the caller came in with a track
                        // to remove.
                        if (bgMusicBean != null) {
                            tvUnUse.setVisibility(View.VISIBLE);
                        } else {
                            tvUnUse.setVisibility(View.GONE);
                        }
                        tvName.setText(chooseBean.getBgm_title());
                        tvFrom.setText("来源：" + chooseBean.getBgm_from());
                        tvTime.setText("时间：" + chooseBean.getBgm_time());
                        play(mList.get(position).getBgm_path(), position);
                    }
                }
            }

            @Override
            public void onUseClick(int position) {
                chooseBean = mList.get(position);
                Intent intent = new Intent(activity, TxtImg2VideoActivity.class);
                intent.putExtra("bg_model", chooseBean);
                setResult(102, intent);
                finish();

            }
        });

    }


    // Same URL toggles pause/resume; a new URL replaces the player
    private void play(String url, int position) {
        if (TextUtils.isEmpty(url)) {
            ToastHelper.showToast("音频链接数据为空");
        } else {
            // Tapping the same row repeatedly cycles through three states. The first tap prepares
            // the track and sets voice_first. The second tap finds the player playing, pauses it
            // and sets state 2. The third tap starts it again and sets state 1.
            if (voice_first.equals(url)) {
                // The URL matches but the player was released, so a fresh player is prepared from
                // the start.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    setPlayPath(url, position);
                } else {
                    loadingVoice.dismiss();
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        musicAdapter.setVoicePlay(position, 2);
                    } else {
                        mediaPlayer.start();
                        musicAdapter.setVoicePlay(position, 1);
                    }
                    musicAdapter.notifyDataSetChanged();
                }
            } else {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                } else {
                    // A MediaPlayer that already has a data source cannot take another one, so a
                    // different URL gets a new instance after the old one is released.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mediaPlayer = new MediaPlayer();
                }
                setPlayPath(url, position);
            }
        }

    }

    /**
     * Marks the row with state 1 before the audio is ready. It then prepares the track
     * asynchronously, and the track starts only in onPrepared.
     */
    private void setPlayPath(String url, int position) {

        musicAdapter.setVoicePlay(position, 1);
        musicAdapter.notifyDataSetChanged();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    loadingVoice.dismiss();
                    mediaPlayer.start();
                }
            });
            // This line is skipped when setDataSource throws, so a failed URL is not remembered
            // and the next tap on it goes through the new-player branch again.
            if (!TextUtils.isEmpty(url)) {
                voice_first = url;
            }
        } catch (IOException e) {
            e.printStackTrace();
            loadingVoice.dismiss();
            // On failure, the adapter is given the same reset call that runs when playback
            // completes.
            musicAdapter.setVoicePlay(99999, 0);
            musicAdapter.notifyDataSetChanged();
        }
        // The completion listener is registered on both the success path and the failure path.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                musicAdapter.setVoicePlay(99999, 0);
                musicAdapter.notifyDataSetChanged();
            }
        });
    }

    //加载更多
    private void getBgLoadData() {
        // A local, final dialog, so that this request's callbacks dismiss their own dialog and not
        // loadingInit.
        final DialogLoading loading = new DialogLoading(activity);
        loading.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(currentPage));
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));

        LogUtil.log(map.toString());
        RxManager manager = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/service/");
        manager.addObserver(instance.doRequest(instance
                .getRequestService().txt2video_bgdata(map), new RxObserverListener<List<BgMusicBean>>() {

            @Override
            public void onSuccess(List<BgMusicBean> list) {
                // An empty page leaves currentPage unchanged and tells the layout that no more
                // data is left.
                if (list == null || list.isEmpty()) {
                    ToastHelper.showToast("暂无更多的数据啦");
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                } else {
                    currentPage++;
                    // Items are appended to the same list the adapter holds, so
                    // notifyDataSetChanged is enough once an adapter exists; otherwise one is built.
                    mList.addAll(list);
                    if (musicAdapter == null) {
                        setData();
                    } else {
                        musicAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                loading.dismiss();
            }

            // A failed load-more is shown to the user the same way as reaching the end of the
            // data.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loading.dismiss();
                ToastHelper.showToast("暂无更多的数据啦");
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's play state is reset before the views and the player are torn down.
        if (musicAdapter != null) {
            musicAdapter.setVoicePlay(99999, 0);
            musicAdapter.notifyDataSetChanged();
        }
        setContentView(R.layout.view_null);
        destroyMedia();
    }

    //点击上传
    private void toUpLoadMusic() {
        if (musicAdapter != null) {
            musicAdapter.setVoicePlay(99999, 0);
            musicAdapter.notifyDataSetChanged();
        }

        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        startActivity(new Intent(activity, LocalMusicActivity.class));
    }

    /**
     * Stops and releases the player, then nulls it so that play's null checks create a new one if
     * it is needed again.
     */
    private void destroyMedia() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


}
