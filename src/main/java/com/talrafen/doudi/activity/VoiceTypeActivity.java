/*
 * Shows voice categories as a four-column tab grid above a vertical list of voices, and lets the
 * user preview and pick one voice. Start-up fetches the category list, selects the first category
 * and fetches its voices. Tapping a row opens a bottom popup that shows the voice, its saved
 * state, an optional grid of emotion clips and a use button. A single MediaPlayer plays previews,
 * and each start, pause and stop also updates the list adapter's play marker through setVoicePlay.
 * The use action packs the chosen voice into a OneVoiceBean and returns it to the caller as the
 * activity result. The click listeners and network callbacks share resultBean, controlIndex,
 * xuBean, qingxu_uuid, isSave and the player.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.QingxuAdapter;
import com.talrafen.doudi.adapter.VoiceTableAdapter;
import com.talrafen.doudi.adapter.VoiceTypeAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.OneVoiceBean;
import com.talrafen.doudi.bean.QingXuBean;
import com.talrafen.doudi.bean.VoiceAllBean;
import com.talrafen.doudi.bean.VoiceBean;
import com.talrafen.doudi.mainpage.MainActivity;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.imageutil.ImageUtil;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.view.MyGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceTypeActivity extends BaseActivity {

    private Activity activity;
    private RecyclerView mRecView;

    /**
     * Categories from the first request; index 0 is selected automatically once they arrive.
     */
    private List<VoiceAllBean> tableData;
    /**
     * Id and name of the selected category; the name is tested for "收藏" to choose between the
     * empty layout and an empty list, and to decide how saved-state changes are applied.
     */
    private String typeId = "";
    private String typeName = "";

    ImageView ivPerson, ivSave;
    TextView tvName, tvDesc, tvPopUse;
    private LinearLayout emptyLay;

    private XRecyclerView xRecyclerView;
    private VoiceTypeAdapter wrapperAdapter;
    /**
     * Voices of the selected category. setVoiceData hands this list to the adapter, and
     * controlIndex indexes into it.
     */
    private List<VoiceBean> voiceData;

    private LinearLayout botInnerLay;

    /**
     * Voice currently shown in the popup, or the row whose use button was tapped; toMainUse and
     * the save toggle read it.
     */
    private VoiceBean resultBean;
    /**
     * Emotion chosen in the popup. It is cleared each time a popup opens and set to the first
     * emotion once the emotion list loads.
     */
    QingXuBean xuBean;

    /**
     * The one preview player. It is replaced whenever a different clip starts, and released and
     * set to null on pause, on destroy and on a load error.
     */
    MediaPlayer qixuMedia;


    //__________请选择情绪________________
    View contentView;
    /**
     * Loading dialog for the save request. It is a field rather than a local so that saveVoice's
     * callbacks can dismiss whichever dialog showLoad created last.
     */
    DialogLoading loadingsave;
    MyGridView mQingxuView;
    List<QingXuBean> mQingxuDatas;
    QingxuAdapter qingxuadapter;
    /**
     * Row index in voiceData whose popup or playback is current. It is passed to setVoicePlay, and
     * onResume uses it to pick the row whose saved state is re-checked. A category switch resets
     * it to 0.
     */
    private int controlIndex;
    /**
     * Uuid of the clip that last started playing. A matching uuid makes playQingxu toggle pause
     * and resume instead of loading the clip again.
     */
    private String qingxu_uuid = "";
    private PopupWindow popupWindow;
    /**
     * Saved state shown by the popup's save icon. The server check sets it, and the save tap flips
     * it locally.
     */
    private boolean isSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_type);
        ImmersionBar.with(this).init();
        activity = this;
        initView();

        // The layout managers must be attached before getPeiYinTable's callback sets adapters on
        // these lists.
        setHLayoutManager();
        setVLayoutManager();
        getPeiYinTable();
    }

    private void initView() {
        emptyLay = (LinearLayout) findViewById(R.id.empty_lay);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back_lay);
        mRecView = (RecyclerView) findViewById(R.id.activity_choose_view);
        xRecyclerView = (XRecyclerView) findViewById(R.id.activity_voice_list);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 分类标签
     */
    private void setHLayoutManager() {
        // Four tabs per row, with animations off and fixed size, because the tab set stays the
        // same after it loads.
        GridLayoutManager ms = new GridLayoutManager(activity, 4);
        mRecView.setLayoutManager(ms);
        mRecView.setItemAnimator(null);
        mRecView.setNestedScrollingEnabled(false);
        mRecView.setHasFixedSize(true);
        mRecView.setFocusable(false);
    }

    /**
     * 配音设置
     */
    private void setVLayoutManager() {
        LinearLayoutManager ms = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        xRecyclerView.setLayoutManager(ms);
        // Pull-to-refresh and load-more are both off, so each category is shown as the single page
        // that one request returns.
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    private void setVoiceData() {
        // Each load builds a new adapter and listener set, which also clears the adapter's play
        // marker for the new data.
        wrapperAdapter = new VoiceTypeAdapter(activity, voiceData, 2);
        xRecyclerView.setAdapter(wrapperAdapter);
        wrapperAdapter.setOnItemClick(new VoiceTypeAdapter.OnItemClick() {
            @Override
            public void onPlayClick(int p) {
                // Previews need a logged-in user. Without a cached user id the login screen opens
                // and nothing plays.
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (voiceData == null || voiceData.isEmpty()) {
                        return;
                    }
                    // When a clip is playing, the tap pauses it. A popup opens only for a
                    // different row: while row 1 plays, tapping row 1 just pauses, and tapping row
                    // 3 pauses and then opens row 3 with autoplay. When nothing is playing, the
                    // popup opens and playQingxu either resumes the same clip or loads a new one.
                    if (qixuMedia != null) {
                        if (qixuMedia.isPlaying()) {
                            qixuMedia.pause();
                            wrapperAdapter.setVoicePlay(99999, 0);
                            wrapperAdapter.notifyDataSetChanged();
                            if (controlIndex != p) {
                                showPopWindow(p, 2);
                            }
                        } else {
                            showPopWindow(p, 2);
                        }
                    } else {
                        showPopWindow(p, 2);
                    }
                }
            }

            @Override
            public void onSaveClick(int p) {

            }

            @Override
            public void onUseClick(int p) {
                // Uses the row directly without opening the popup. Any xuBean left from an earlier
                // popup is still passed on.
                resultBean = voiceData.get(p);
                toMainUse();
            }

            @Override
            public void onClickDetails(int p) {
                // Details first stops audible playback, then opens the popup with flag 1, which
                // fills the content but does not autoplay.
                if (qixuMedia != null) {
                    if (qixuMedia.isPlaying()) {
                        qixuMedia.pause();
                        wrapperAdapter.setVoicePlay(99999, 0);
                        wrapperAdapter.notifyDataSetChanged();
                    }
                }
                showPopWindow(p, 1);
            }
        });

        xRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Any vertical scroll closes the popup, because the popup is not dismissed by
                // outside touches.
                if (Math.abs(oldScrollY - scrollY) > 0) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }
        });
    }

    private void toMainUse() {
        if (qixuMedia != null) {
            if (qixuMedia.isPlaying()) {
                qixuMedia.pause();
            }
        }
        // Builds the returned voice from resultBean, and stops the preview first so audio does not
        // continue after finish.
        OneVoiceBean voice = new OneVoiceBean();
        voice.setDesc_dubber(resultBean.getDesc_dubber());
        voice.setId_peiyin_yuan(resultBean.getUuid());
        voice.setImg_dubber(resultBean.getImg_dubber());
        voice.setName_dubber(resultBean.getName_dubber());

        // Rate, pitch and volume come only from the first preview entry. If the list is empty,
        // they stay at the bean's defaults.
        if (resultBean.getShiting_list() != null && !resultBean.getShiting_list().isEmpty()) {
            voice.setSpeech_rate(resultBean.getShiting_list().get(0).getSpeech_rate());
            voice.setPitch_rate(resultBean.getShiting_list().get(0).getPitch_rate());
            voice.setVolume(resultBean.getShiting_list().get(0).getVolume());
        }

        // With no emotion selected, an empty string is sent rather than null.
        if (xuBean != null) {
            voice.setUuid_qingxu(xuBean.getQingxu_name());
        } else {
            voice.setUuid_qingxu("");
        }
        voice.setWords_up(resultBean.getWords_up());
        voice.setIs_shoucang(resultBean.getIs_shoucang());
        // Storing the uuid makes later popups for this voice show "使用中" instead of "使用".
        SharePManager.setUSE_VOICE_UUID(resultBean.getUuid());
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("voice_model", voice);
        // The caller receives result code 101 with the bean under the extra "voice_model".
        setResult(101, intent);
        finish();
    }

    private void showPopWindow(int position, int flag) {
        // Opening a popup re-points the shared state to the tapped row and clears the emotion
        // chosen for the previous row.
        this.controlIndex = position;
        xuBean = null;
        resultBean = voiceData.get(position);
        // A visible popup is reused and its views are refilled in place, in the same way
        // setPopValue fills a new popup. If no popup is showing, showPop inflates a new one.
        if (popupWindow != null && popupWindow.isShowing()) {
            ImageUtil.loadVoiceImg(activity, resultBean.getImg_dubber(), ivPerson);
            tvName.setText(resultBean.getName_dubber());
            tvDesc.setText(resultBean.getDesc_dubber());

            // getUSE_VOICE_UUID() is dereferenced here, so it has to return non-null. A voice with
            // a null uuid shows "使用".
            if (SharePManager.getUSE_VOICE_UUID().equals(resultBean.getUuid())) {
                tvPopUse.setText("使用中");
            } else {
                tvPopUse.setText("使用");
            }
            // Saved state comes from the server asynchronously, so the icon can update after the
            // popup is already visible.
            getPopisSave(resultBean.getUuid());
            if (resultBean.getQingxu_count() > 0) {
                botInnerLay.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(resultBean.getUuid())) {
                    getQingxu(resultBean.getUuid(), flag);
                }
            } else {
                // With no emotions, the preview is the first shiting_list entry. An empty list is
                // treated like an empty link.
                if (resultBean.getShiting_list() != null && !resultBean.getShiting_list().isEmpty()
                        && !TextUtils.isEmpty(resultBean.getShiting_list().get(0).getUrl_listen())) {
                    if (flag == 2) {
                        playQingxu(resultBean.getShiting_list().get(0).getUrl_listen(), resultBean.getUuid(), 0);
                    }
                } else {
                    ToastHelper.showToast("音频链接数据为空");
                }
                botInnerLay.setVisibility(View.GONE);
            }
        } else {
            showPop(flag);
        }
    }

    View.OnClickListener popClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.person_save_iv:
                    if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // The icon flips at once, before the request runs. saveVoice only reports
                        // the server's answer in a toast.
                        isSave = !isSave;
                        if (isSave) {
                            ivSave.setImageResource(R.mipmap.ic_save_select);
                        } else {
                            ivSave.setImageResource(R.mipmap.ic_save_normal);
                        }
                        // The same call both adds and removes a save; the server decides which by
                        // the current state.
                        saveVoice(resultBean.getUuid());
                    }
                    break;
                case R.id.person_popuse_tv:
                    toMainUse();
                    break;
            }
        }
    };

    private void showPop(int flag) {
        contentView = LayoutInflater.from(activity).inflate(
                R.layout.voicetype_pop_lay, null);
        // 设置PopupWindow的View
        popupWindow = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // A non-focusable popup leaves key events to the activity, so onKeyDown handles the back
        // key for it.
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.pop_shop_anim);
        // The popup is shown before its child views are bound; setPopValue fills them right after.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        botInnerLay = (LinearLayout) contentView.findViewById(R.id.ishave_qixu_lay);
        tvName = (TextView) contentView.findViewById(R.id.sync_personname_tv);
        tvDesc = (TextView) contentView.findViewById(R.id.sync_desc_tv);
        tvPopUse = (TextView) contentView.findViewById(R.id.person_popuse_tv);
        ivSave = (ImageView) contentView.findViewById(R.id.person_save_iv);
        ivPerson = (ImageView) contentView.findViewById(R.id.iv_voice_image);
        mQingxuView = (MyGridView) contentView.findViewById(R.id.qingxu_grid_view);
        setPopValue(flag);
        ivSave.setOnClickListener(popClick);
        tvPopUse.setOnClickListener(popClick);
    }

    /**
     * 设置弹出值
     *
     * @param falg 1获取内容类型，2：播放或者暂停
     */
    private void setPopValue(int falg) {
        // flag 1 only loads content. flag 2 also starts a preview, either the first emotion clip
        // or the first shiting_list entry.
        if (resultBean != null) {
            ImageUtil.loadVoiceImg(activity, resultBean.getImg_dubber(), ivPerson);
            tvName.setText(resultBean.getName_dubber());
            tvDesc.setText(resultBean.getDesc_dubber());
            if (SharePManager.getUSE_VOICE_UUID().equals(resultBean.getUuid())) {
                tvPopUse.setText("使用中");
            } else {
                tvPopUse.setText("使用");
            }
            getPopisSave(resultBean.getUuid());
            // Voices with emotions show the grid and fetch it by voice uuid; playback for flag 2
            // is deferred to initQingxu.
            if (resultBean.getQingxu_count() > 0) {
                botInnerLay.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(resultBean.getUuid())) {
                    getQingxu(resultBean.getUuid(), falg);
                }
            } else {
                if (resultBean.getShiting_list() != null && !resultBean.getShiting_list().isEmpty()
                        && !TextUtils.isEmpty(resultBean.getShiting_list().get(0).getUrl_listen())) {
                    if (falg == 2) {
                        playQingxu(resultBean.getShiting_list().get(0).getUrl_listen(), resultBean.getUuid(), 0);
                    }
                } else {
                    ToastHelper.showToast("音频链接数据为空");
                }
                botInnerLay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the emotion clips for one voice. fal is carried through to initQingxu to decide
     * whether to autoplay.
     */
    private void getQingxu(String uuid, int fal) {
        Map<String, String> pamas = new HashMap<>();
        pamas.put("id_user", SharePManager.getCachedUserid());
        pamas.put("id_peiyinyuan", uuid);
        pamas.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        // The base URL is set on the shared RetrofitManagers instance before every request in this
        // class.
        retrofitManagers.setHEADER_URL("https://api.example/peiyin/");
        RxObserverListener rxObserverListener = new RxObserverListener<List<QingXuBean>>() {
            @Override
            public void onSuccess(List<QingXuBean> result) {
                // An empty or null list leaves the grid unchanged, and xuBean stays null.
                if (result == null || result.isEmpty()) {

                } else {
                    mQingxuDatas = result;
                    initQingxu(fal);
                }
            }

            @Override
            public void onStatus(ErrorBean status) {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        };
        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getQingXu(pamas), rxObserverListener));
    }

    private void initQingxu(int flag) {
        // A new adapter replaces the grid each load, so items from the previous voice never
        // remain.
        botInnerLay.setVisibility(View.VISIBLE);
        qingxuadapter = new QingxuAdapter(activity, mQingxuDatas);
        mQingxuView.setAdapter(qingxuadapter);
        qingxuadapter.notifyDataSetChanged();
        // The first emotion is the default, even without playback, so "use" carries it unless the
        // user picks another.
        xuBean = mQingxuDatas.get(0);
        // Autoplay highlights index 0 and plays it under that emotion's uuid, so a second autoplay
        // of the same emotion goes through the toggle path.
        if (flag == 2) {
            qingxuadapter.setSelect(0);
            playQingxu(xuBean.getUrl_listen(), xuBean.getUuid(), 0);
        }
        mQingxuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                qingxuadapter.setSelect(position);
                qingxuadapter.notifyDataSetChanged();

                // A tap on the emotion already playing toggles pause, because its uuid matches
                // qingxu_uuid. A tap on another emotion replaces the player and starts that clip.
                xuBean = mQingxuDatas.get(position);
                if (xuBean != null) {
                    if (!TextUtils.isEmpty(xuBean.getUrl_listen())) {
                        playQingxu(xuBean.getUrl_listen(), xuBean.getUuid(), 1);
                    } else {
                        ToastHelper.showToast("音频链接数据为空");
                    }
                }
            }
        });
    }

    private void playQingxu(String url, String uuid, int flag) {
        if (!TextUtils.isEmpty(url)) {
            // Same clip: a null player (after onPause or a load error) is rebuilt and reloaded.
            // Otherwise the existing player pauses or resumes, and the row marker goes to 2 on
            // pause or 1 on resume.
            if (qingxu_uuid.equals(uuid)) {
                LogUtil.log("相等");
                if (qixuMedia == null) {
                    LogUtil.log("空");

                    qixuMedia = new MediaPlayer();
                    startPlayQingx(url, uuid, flag);
                } else {
                    if (qixuMedia.isPlaying()) {
                        qixuMedia.pause();
                        LogUtil.log("暂停");

                        wrapperAdapter.setVoicePlay(controlIndex, 2);
                    } else {
                        qixuMedia.start();
                        LogUtil.log("播放");

                        wrapperAdapter.setVoicePlay(controlIndex, 1);
                    }
                    wrapperAdapter.notifyDataSetChanged();
                }
            } else {
                LogUtil.log("不相等");

                //判断播放器
                if (qixuMedia == null) {
                    // Different clip: any old player is paused and released, and a fresh one is
                    // built, because a MediaPlayer that already has a data source cannot take
                    // another one without a reset.
                    qixuMedia = new MediaPlayer();
                } else {
                    if (qixuMedia.isPlaying()) {
                        qixuMedia.pause();
                    }
                    qixuMedia.release();
                    qixuMedia = null;
                    qixuMedia = new MediaPlayer();
                }
                startPlayQingx(url, uuid, flag);
            }
        }
    }

    /**
     * The row is marked as playing before loading starts. The source is prepared asynchronously,
     * and start() runs only once it is ready.
     */
    private void startPlayQingx(String url, String uuid, int flag) {
        // The marker shows the row as playing while the clip is still loading.
        wrapperAdapter.setVoicePlay(controlIndex, 1);
        wrapperAdapter.notifyDataSetChanged();
        // Cleared first, so a tap during loading or after a failed load does not count as the same
        // clip and does not toggle a player that never started.
        qingxu_uuid = "";
        try {
            qixuMedia.setDataSource(url);
            qixuMedia.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    // qingxu_uuid is set only after start(). If the load fails, the next tap on
                    // the same clip takes the "different uuid" path and retries.
                    if (!TextUtils.isEmpty(uuid)) {
                        qingxu_uuid = uuid;
                    }
                }
            });
            // prepareAsync returns immediately; onPrepared starts playback later.
            qixuMedia.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            qixuMedia.release();
            qixuMedia = null;
            wrapperAdapter.setVoicePlay(99999, 0);
            wrapperAdapter.notifyDataSetChanged();
            return;
        }
        // When the clip ends naturally, the row marker resets, but qingxu_uuid keeps the clip's
        // uuid, so the next tap on it restarts the finished player through start().
        qixuMedia.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                wrapperAdapter.setVoicePlay(99999, 0);
                wrapperAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open popup and consumes the event. Only when no popup is showing
        // does it finish the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            } else {
                finish();
            }
        }
        return false;
    }

    private void initVoicetable() {
        VoiceTableAdapter adapter = new VoiceTableAdapter(activity, tableData);
        mRecView.setAdapter(adapter);
        // Tab 0 is selected and its voices load immediately. This needs tableData to be non-empty,
        // which getPeiYinTable checks before calling.
        adapter.setSelect(0);
        typeId = tableData.get(0).getUuid();
        typeName = tableData.get(0).getType_name();
        getPeiYinData(typeId);
        adapter.setOnItemClick(new VoiceTableAdapter.OnItemClick() {
            @Override
            public void onItemClick(int p) {
                // Switching category points controlIndex back at the first row, closes the popup
                // and pauses audio, because both belong to the old list.
                controlIndex = 0;
                typeId = tableData.get(p).getUuid();
                typeName = tableData.get(p).getType_name();
                getPeiYinData(typeId);
                adapter.setSelect(p);
                adapter.notifyDataSetChanged();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (qixuMedia != null) {
                    if (qixuMedia.isPlaying()) {
                        qixuMedia.pause();
                    }
                }
            }
        });
    }

    /**
     * Loads the category tabs. The loading dialog closes in onStatus or onError.
     */
    private void getPeiYinTable() {
        DialogLoading dialogLoading = new DialogLoading(activity);
        dialogLoading.showLoading();
        Map<String, String> pamas = new HashMap<>();
        pamas.put("id_user", SharePManager.getCachedUserid());
        pamas.put("versions", getString(R.string.update_version));
        LogUtil.log(pamas.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/peiyin/");
        RxObserverListener rxObserverListener = new RxObserverListener<List<VoiceAllBean>>() {
            @Override
            public void onSuccess(List<VoiceAllBean> result) {
                if (result == null || result.isEmpty()) {

                } else {
                    tableData = result;
                    initVoicetable();
                }
            }

            @Override
            public void onStatus(ErrorBean status) {
                dialogLoading.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dialogLoading.dismiss();
            }
        };
        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getVoiceTable(pamas), rxObserverListener));
    }

    private void getPeiYinData(String typid) {
        DialogLoading dialogLoading = new DialogLoading(activity);
        dialogLoading.showLoading();
        Map<String, String> pamas = new HashMap<>();
        pamas.put("id_user", SharePManager.getCachedUserid());
        pamas.put("id_peiyinyuan_type", typid);
        pamas.put("versions", getString(R.string.update_version));
        LogUtil.log(pamas.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/peiyin/");
        RxObserverListener rxObserverListener = new RxObserverListener<List<VoiceBean>>() {
            @Override
            public void onSuccess(List<VoiceBean> result) {
                // An empty result in a category whose name contains "收藏" shows the empty layout.
                // In any other category an empty adapter is set instead.
                if (result == null || result.isEmpty()) {
                    if (!TextUtils.isEmpty(typeName) && typeName.contains("收藏")) {
                        xRecyclerView.setVisibility(View.GONE);
                        emptyLay.setVisibility(View.VISIBLE);
                    } else {
                        voiceData = new ArrayList<>();
                        setVoiceData();
                    }
                } else {
                    // Both views are reset here because an earlier empty "收藏" result may have
                    // hidden the list.
                    xRecyclerView.setVisibility(View.VISIBLE);
                    emptyLay.setVisibility(View.GONE);
                    voiceData = result;
                    setVoiceData();
                }
            }

            @Override
            public void onStatus(ErrorBean status) {
                if (dialogLoading != null) {
                    dialogLoading.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failure in a "收藏" category also shows the empty layout. In other categories
                // the previous list stays on screen.
                super.onError(e);
                if (dialogLoading != null) {
                    dialogLoading.dismiss();
                }
                if (!TextUtils.isEmpty(typeName) && typeName.contains("收藏")) {
                    xRecyclerView.setVisibility(View.GONE);
                    emptyLay.setVisibility(View.VISIBLE);
                }
            }
        };
        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getVoiceData(pamas), rxObserverListener));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the player when the screen leaves the foreground stops any preview.
        // qingxu_uuid is kept, so a later tap on the same clip rebuilds the player instead of
        // toggling it.
        destroyMedia();
        if (wrapperAdapter != null) {
            wrapperAdapter.setVoicePlay(99999, 0);
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The play marker is cleared before the player is released, as in onPause.
        if (wrapperAdapter != null) {
            wrapperAdapter.setVoicePlay(99999, 0);
            wrapperAdapter.notifyDataSetChanged();
        }
        destroyMedia();
        setContentView(R.layout.view_null);
    }

    private void showLoad() {
        // A new dialog is created on every save. The field then points at the newest one, which
        // saveVoice's callbacks dismiss.
        loadingsave = new DialogLoading(activity);
        loadingsave.showLoading();
    }

    private void saveVoice(String uuid) {
        showLoad();
        Map<String, String> pamas = new HashMap<>();
        pamas.put("id_user", SharePManager.getCachedUserid());
        pamas.put("id_peiyinyuan", uuid);
        pamas.put("versions", getString(R.string.update_version));
        LogUtil.log(pamas.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/peiyin/");
        RxObserverListener rxObserverListener = new RxObserverListener<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onStatus(ErrorBean status) {
                // Status "1001" counts as success. In both cases the server message is shown, with
                // a local fallback text when the message is empty.
                if ("1001".equals(status.getStatus())) {
                    ToastHelper.showCenterToast(TextUtils.isEmpty(status.getMessage()) ? "操作成功" : status.getMessage());
                    loadingsave.dismiss();
                } else {
                    loadingsave.dismiss();
                    ToastHelper.showCenterToast(TextUtils.isEmpty(status.getMessage()) ? "收藏失败" : status.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadingsave.dismiss();
            }
        };
        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().saveVoiceData(pamas), rxObserverListener));
    }

    /**
     * Silently reloads the current category without a dialog and rebuilds the adapter. A null
     * result is ignored, and an empty list is accepted.
     */
    private void getRefreshData() {
        Map<String, String> pamas = new HashMap<>();
        pamas.put("id_user", SharePManager.getCachedUserid());
        pamas.put("id_peiyinyuan_type", typeId);
        pamas.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/peiyin/");
        RxObserverListener rxObserverListener = new RxObserverListener<List<VoiceBean>>() {
            @Override
            public void onSuccess(List<VoiceBean> result) {
                if (result != null) {
                    voiceData = new ArrayList<>();
                    voiceData = result;
                    setVoiceData();
                }
            }

            @Override
            public void onStatus(ErrorBean status) {

            }

        };
        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getVoiceData(pamas), rxObserverListener));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after a category and its voices have loaded. It re-checks the saved state of
        // the row at controlIndex, for example after returning from the login screen.
        if (!TextUtils.isEmpty(typeId) && voiceData != null && !voiceData.isEmpty()) {
            getIsSave(voiceData.get(controlIndex).getUuid());
        }
    }

    private void getPopisSave(String uuid) {
        Map<String, String> pamas = new HashMap<>();
        pamas.put("id_user", SharePManager.getCachedUserid());
        pamas.put("id_peiyinyuan", uuid);
        pamas.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/peiyin/");
        RxObserverListener rxObserverListener = new RxObserverListener<String>() {
            @Override
            public void onSuccess(String result) {
                // "0" or an empty result means not saved. Any other non-empty value means saved,
                // and a failed request also counts as not saved.
                if (!TextUtils.isEmpty(result)) {
                    if ("0".equals(result)) {
                        isSave = false;
                    } else {
                        isSave = true;
                    }
                } else {
                    isSave = false;
                }
                changgeView();
            }

            @Override
            public void onStatus(ErrorBean status) {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                isSave = false;
                changgeView();
            }
        };
        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().isSave(pamas), rxObserverListener));
    }

    private void changgeView() {
        // Needs the popup's views, so it is only reached from popup paths that bind ivSave first.
        if (isSave) {
            ivSave.setImageResource(R.mipmap.ic_save_select);
        } else {
            ivSave.setImageResource(R.mipmap.ic_save_normal);
        }
    }

    private void getIsSave(String uuid) {
        Map<String, String> pamas = new HashMap<>();
        pamas.put("id_user", SharePManager.getCachedUserid());
        pamas.put("id_peiyinyuan", uuid);
        pamas.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/peiyin/");
        RxObserverListener rxObserverListener = new RxObserverListener<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty result, or an empty category name, changes nothing. Outside "收藏", only
                // "0" and "1" update the row's flag, and other values leave it as it is.
                if (!TextUtils.isEmpty(result)) {
                    if (!TextUtils.isEmpty(typeName)) {
                        if (typeName.contains("收藏")) {
                            // In a "收藏" category with fewer than 6 rows, the whole list is
                            // refetched so that a voice removed from saves drops out. For example,
                            // 4 rows trigger getRefreshData, while 8 rows only update the flag of
                            // row controlIndex in place.
                            if (voiceData.size() < 6) {
                                getRefreshData();
                            } else {
                                if ("0".equals(result)) {
                                    voiceData.get(controlIndex).setIs_shoucang(0);
                                } else if ("1".equals(result)) {
                                    voiceData.get(controlIndex).setIs_shoucang(1);
                                }
                                if (wrapperAdapter != null) {
                                    wrapperAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            if ("0".equals(result)) {
                                voiceData.get(controlIndex).setIs_shoucang(0);
                            } else if ("1".equals(result)) {
                                voiceData.get(controlIndex).setIs_shoucang(1);
                            }
                            if (wrapperAdapter != null) {
                                wrapperAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            @Override
            public void onStatus(ErrorBean status) {

            }
        };
        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().isSave(pamas), rxObserverListener));
    }

    /**
     * Stop, release and null, so the next play builds a new player; a second call does nothing.
     */
    private void destroyMedia() {
        if (qixuMedia != null) {
            qixuMedia.stop();
            qixuMedia.release();
            qixuMedia = null;
        }
    }
}
