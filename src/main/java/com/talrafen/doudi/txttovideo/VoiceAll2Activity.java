/*
 * Lets the user browse dubbing voices by category, preview them, adjust pitch and speed, and
 * return one voice as the chosen voice. onCreate sets up a four-column category grid and a
 * vertical voice list, then fetches the categories. The first category's voices load
 * automatically, and each category tap fetches that category's voices. Tapping a voice fills a
 * bottom PopupWindow, which is built on first use and refilled while it stays visible; the popup
 * then loads that voice's emotion samples and saved state from the server and may start a preview
 * through one shared MediaPlayer. controlIndex, resultBean, xuBean, yindiao and yusu hold the
 * selection the popup works on, and toMainUse packs them into a OneVoiceBean that is returned with
 * result code 101.
 */
package com.talrafen.doudi.txttovideo;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.LoginActivity;
import com.talrafen.doudi.adapter.QingxuAdapter;
import com.talrafen.doudi.adapter.VoiceTableAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.OneVoiceBean;
import com.talrafen.doudi.bean.QingXuBean;
import com.talrafen.doudi.bean.ShiTingBean;
import com.talrafen.doudi.bean.VoiceAllBean;
import com.talrafen.doudi.bean.VoiceBean;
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

public class VoiceAll2Activity extends BaseActivity {
    private RecyclerView mRecView;
    private XRecyclerView xRecyclerView;
    private Activity activity;
    private VoiceType2Adapter wrapperAdapter;
    /**
     * Voices of the selected category. Each successful fetch replaces the whole list, and the
     * click callbacks index into it by adapter position.
     */
    private List<VoiceBean> voiceData;
    /**
     * Categories from the first request; non-empty whenever initVoicetable runs, because the
     * caller checks.
     */
    private List<VoiceAllBean> tableData;
    /**
     * Pitch from the seek bar as a decimal string of the raw progress. Empty means the bar has not
     * moved since showPopWindow last cleared it, and toMainUse then falls back to the first
     * sample's pitch or "0".
     */
    String yindiao = "";
    String yusu = "";
    /**
     * Uuid of the last sample that started successfully. playQingxu compares against it to choose
     * between toggling the current player and loading a new source; it keeps its value when the
     * player is released.
     */
    private String qingxu_uuid = "";
    /**
     * Saved state shown by the popup's save icon. getPopisSave sets it from the server, and
     * popClick flips it locally.
     */
    private boolean isSave;
    private LinearLayout botInnerLay;
    QingXuBean xuBean;
    /**
     * Position in voiceData of the voice the popup shows, and also the row whose play icon the
     * adapter updates and the row onResume rechecks. It is reset to 0 when another category is
     * tapped.
     */
    private int controlIndex;
    DialogLoading loadingsave;
    /**
     * Shared by the use button and the save icon inside the popup. resultBean is always set here,
     * because these views only exist after showPopWindow has assigned it.
     */
    View.OnClickListener popClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.person_popuse_tv2:
                    toMainUse();
                    break;
                case R.id.person_save_iv2:
                    if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // The flag and the icon change before the request is sent. saveVoice
                        // reports the outcome only by toast.
                        isSave = !isSave;
                        if (isSave) {
                            ivSave.setImageResource(R.mipmap.ic_save_select);
                        } else {
                            ivSave.setImageResource(R.mipmap.ic_save_normal);
                        }
                        saveVoice(resultBean.getUuid());
                    }
                    break;
            }
        }
    };
    View contentView;
    ImageView ivSave, ivPerson;
    TextView tvName, tvDesc, tvPopUse, tvYindiao, tvSpeed;
    MyGridView mQingxuView;
    List<QingXuBean> mQingxuDatas;
    QingxuAdapter qingxuadapter;
    SeekBar yindiaoBar, speedBar;
    private PopupWindow popupWindow;
    /**
     * The one player for every preview, or null when none is loaded. playQingxu creates it lazily
     * and replaces it for a new sample; it is released after a failed load, in onPause and in
     * onDestroy.
     */
    MediaPlayer qixuMedia;
    /**
     * The voice shown in the popup. toMainUse, saveVoice and the popup refill all read it.
     */
    private VoiceBean resultBean;
    /**
     * Uuid and name of the selected category. getRefreshData reuses typeId, onResume skips work
     * while it is empty, and getIsSave branches on typeName.
     */
    private String typeId = "", typeName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_all2);
        ImmersionBar.with(this).init();
        activity = this;
        // Views and layout managers must exist before getPeiYinTable, because its success path
        // sets adapters on both lists.
        initView();
        setHLayoutManager();
        setVLayoutManager();
        getPeiYinTable();
    }

    private void initView() {
        RelativeLayout layBack = (RelativeLayout) findViewById(R.id.back_lay);
        mRecView = findViewById(R.id.activity_choose_view);
        xRecyclerView = (XRecyclerView) findViewById(R.id.activity_voice_list);
        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setHLayoutManager() {
        // GridLayoutManager extends LinearLayoutManager, so the assignment compiles. The four
        // spans lay the categories out in rows of four.
        LinearLayoutManager linearLayout = new GridLayoutManager(activity, 4);
        mRecView.setLayoutManager(linearLayout);
        mRecView.setItemAnimator(null);
        mRecView.setNestedScrollingEnabled(false);
        // setHasFixedSize tells RecyclerView that adapter changes do not change the grid's own
        // size, so notifyDataSetChanged does not trigger a parent relayout.
        mRecView.setHasFixedSize(true);
        mRecView.setFocusable(false);
    }

    private void setVLayoutManager() {
        LinearLayoutManager linearLayout = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        xRecyclerView.setLayoutManager(linearLayout);
        // Pull-to-refresh and load-more are both switched off, and the listener methods are left
        // empty.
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

    /**
     * Builds a new adapter on every call, so the adapter always wraps the voiceData list current
     * at that moment. It also registers the click and scroll listeners again.
     */
    private void setVoiceData() {
        wrapperAdapter = new VoiceType2Adapter(activity, voiceData, 2);
        xRecyclerView.setAdapter(wrapperAdapter);
        wrapperAdapter.setOnItemClick(new VoiceType2Adapter.OnItemClick() {
            @Override
            public void onPlayClick(int index) {
                // Previewing needs a cached user id; without one, LoginActivity opens and nothing
                // plays.
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (voiceData != null && !voiceData.isEmpty()) {
                        if (qixuMedia != null) {
                            if (qixuMedia.isPlaying()) {
                                qixuMedia.pause();
                                wrapperAdapter.setVoicePlay(99999, 0);
                                wrapperAdapter.notifyDataSetChanged();
                                if (controlIndex != index) {
                                    showPopWindow(index, 2);
                                }
                            } else {
                                showPopWindow(index, 2);
                            }
                        } else {
                            showPopWindow(index, 2);
                        }
                    }
                }
            }

            @Override
            public void onClickDetails(int index) {
                if (qixuMedia != null && qixuMedia.isPlaying()) {
                    qixuMedia.pause();
                    wrapperAdapter.setVoicePlay(99999, 0);
                    wrapperAdapter.notifyDataSetChanged();
                }
                showPopWindow(index, 1);
            }
        });
        xRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Any vertical movement of the list dismisses the popup. Playback is not touched,
                // so a running preview keeps going.
                if (Math.abs(oldScrollY-scrollY) > 0) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }
        });

    }

    //返回主界面使用
    private void toMainUse() {
        // Pausing is enough here, because onPause releases the player as the activity finishes.
        if (qixuMedia != null && qixuMedia.isPlaying()) {
            qixuMedia.pause();
        }
        OneVoiceBean oneVoiceBean = new OneVoiceBean();
        oneVoiceBean.setDesc_dubber(resultBean.getDesc_dubber());//描述
        oneVoiceBean.setId_peiyin_yuan(resultBean.getUuid());//id
        oneVoiceBean.setImg_dubber(resultBean.getImg_dubber());//图片
        oneVoiceBean.setName_dubber(resultBean.getName_dubber());
        // Volume is only taken from the first sample and is left unset when shiting_list is null
        // or empty.
        if (resultBean.getShiting_list() != null && !resultBean.getShiting_list().isEmpty()) {
            //设置音量
            oneVoiceBean.setVolume(resultBean.getShiting_list().get(0).getVolume());
        }
        //设置音高
        if (!TextUtils.isEmpty(yindiao)) {
            oneVoiceBean.setPitch_rate(yindiao);
        } else {
            // The order is seek bar value, then the first sample's value, then "0". For example,
            // if the bar never moved and the first sample's pitch is "5", the bean gets "5"; with
            // an empty list it gets "0".
            if (resultBean.getShiting_list() != null && !resultBean.getShiting_list().isEmpty()) {
                oneVoiceBean.setPitch_rate(resultBean.getShiting_list().get(0).getPitch_rate());
            } else {
                oneVoiceBean.setPitch_rate("0");
            }
        }
        if (!TextUtils.isEmpty(yusu)) {
            oneVoiceBean.setSpeech_rate(yusu);
        } else {
            // Speech rate uses the same order as pitch, reading yusu first.
            if (resultBean.getShiting_list() != null && !resultBean.getShiting_list().isEmpty()) {
                oneVoiceBean.setSpeech_rate(resultBean.getShiting_list().get(0).getSpeech_rate());
            } else {
                oneVoiceBean.setSpeech_rate("0");
            }
        }
        //设置 情绪的UUID
        if (xuBean != null) {
            oneVoiceBean.setUuid_qingxu(xuBean.getQingxu_name());
        } else {
            oneVoiceBean.setUuid_qingxu("");
        }
        oneVoiceBean.setWords_up(resultBean.getWords_up());
        oneVoiceBean.setIs_shoucang(resultBean.getIs_shoucang());
        //设置是否使用某个声音
        SharePManager.setUSE_VOICE_UUID(resultBean.getUuid());
        // The intent only carries data back: setResult hands it to the caller, and finish() ends
        // this screen. The component set on it does not start anything.
        Intent intent = new Intent(activity, TxtImg2VideoActivity.class);
        intent.putExtra("voice_model", oneVoiceBean);
        setResult(101, intent);
        finish();
    }

    /**
     * Clears the per-voice state (emotion, pitch, speed) before filling the popup. If the popup is
     * visible, it is refilled in place with the same steps as setPopValue; otherwise a fresh popup
     * is inflated, so a dismissed popup is rebuilt each time.
     */
    private void showPopWindow(int index, int playType) {
        controlIndex = index;
        xuBean = null;
        // index must be a valid position in voiceData; both callers pass adapter positions from
        // the current list.
        resultBean = voiceData.get(index);
        //设置音高
        yindiao = "";
        yusu = "";
        if (popupWindow != null && popupWindow.isShowing()) {
            ImageUtil.loadVoiceImg(activity, resultBean.getImg_dubber(), ivPerson);
            tvName.setText(resultBean.getName_dubber());
            tvDesc.setText(resultBean.getDesc_dubber());
            if (SharePManager.getUSE_VOICE_UUID().equals(resultBean.getUuid())) {
                tvPopUse.setText("使用中");
            } else {
                tvPopUse.setText("使用");
            }
            // The saved state comes back asynchronously, and the icon updates when the response
            // arrives.
            getPopisSave(resultBean.getUuid());
            // With emotions, playback waits for getQingxu's response and starts in initQingxu. An
            // empty uuid skips the request, so nothing plays and the grid keeps its old contents.
            if (resultBean.getQingxu_count() > 0) {
                botInnerLay.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(resultBean.getUuid())) {
                    getQingxu(resultBean.getUuid(), playType);
                }
            } else {
                // For a voice with no emotions, the first sample is used when shiting_list holds
                // at least one entry.
                if (resultBean.getShiting_list() != null && !resultBean.getShiting_list().isEmpty()
                        && !TextUtils.isEmpty(resultBean.getShiting_list().get(0).getUrl_listen())) {
                    if (playType == 2) {
                        //直接播放
                        playQingxu(resultBean.getShiting_list().get(0).getUrl_listen(), resultBean.getUuid(), 0);
                    }
                } else {
                    ToastHelper.showToast("音频链接数据为空");
                }

                botInnerLay.setVisibility(View.GONE);
            }
        } else {
            showPop(playType);
        }


    }

    /**
     * Inflates the popup and caches its child views in fields. Every later refill writes through
     * these fields, so they must be assigned before setPopValue runs.
     */
    private void showPop(int playType) {
        contentView = LayoutInflater.from(activity).inflate(R.layout.voicetype2_pop_lay, null);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With the popup neither focusable nor outside-touchable, touches outside it reach the
        // list below and key presses go to the activity, where onKeyDown handles back.
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.pop_shop_anim);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        //内部
        botInnerLay = contentView.findViewById(R.id.ishave_qixu_lay2);
        tvName = contentView.findViewById(R.id.sync_personname_tv2);
        tvDesc = contentView.findViewById(R.id.sync_desc_tv2);
        tvPopUse = contentView.findViewById(R.id.person_popuse_tv2);
        ivSave = contentView.findViewById(R.id.person_save_iv2);
        ivPerson = contentView.findViewById(R.id.iv_voice_image2);
        mQingxuView = contentView.findViewById(R.id.qingxu_grid_view2);
        yindiaoBar = contentView.findViewById(R.id.yindiaoset_Bar);
        speedBar = contentView.findViewById(R.id.playspeedset_Bar);
        tvYindiao = contentView.findViewById(R.id.tv_seekbar_yindiao);
        tvSpeed = contentView.findViewById(R.id.tv_seekbar_playspeed);
        setPopValue(playType);
        ivSave.setOnClickListener(popClick);
        tvPopUse.setOnClickListener(popClick);
        // The seek bar listeners are attached after setPopValue, which does not set the bars'
        // progress.
        setSeekBarListener();

    }

    /**
     * Every progress change overwrites yindiao or yusu with the raw progress, whether it came from
     * the user or from code, because fromUser is ignored. Progress 40 becomes "40", and only
     * toMainUse reads the value.
     */
    private void setSeekBarListener() {
        yindiaoBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                yindiao = String.valueOf(progress);
                tvYindiao.setText(yindiao);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes the final progress once more when the drag ends; the result matches the
                // last onProgressChanged value.
                int prog = seekBar.getProgress();
                yindiao = String.valueOf(prog);
                tvYindiao.setText(yindiao);
            }
        });
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                yusu = String.valueOf(progress);
                tvSpeed.setText(yusu);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int prog = seekBar.getProgress();
                yusu = String.valueOf(prog);
                tvSpeed.setText(yusu);
            }
        });

    }

    /**
     * Fills a newly built popup. With a null resultBean nothing is filled and no request is sent.
     */
    private void setPopValue(int playType) {
        if (resultBean != null) {
            ImageUtil.loadVoiceImg(activity, resultBean.getImg_dubber(), ivPerson);
            tvName.setText(resultBean.getName_dubber());
            tvDesc.setText(resultBean.getDesc_dubber());
            // Compares the stored in-use uuid with this voice to choose the button label; it
            // assumes the stored value is not null.
            if (SharePManager.getUSE_VOICE_UUID().equals(resultBean.getUuid())) {
                tvPopUse.setText("使用中");
            } else {
                tvPopUse.setText("使用");
            }
            getPopisSave(resultBean.getUuid());
            if (resultBean.getQingxu_count() > 0) {
                botInnerLay.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(resultBean.getUuid())) {
                    getQingxu(resultBean.getUuid(), playType);
                }
            } else {
                if (resultBean.getShiting_list() != null && !resultBean.getShiting_list().isEmpty()
                        && !TextUtils.isEmpty(resultBean.getShiting_list().get(0).getUrl_listen())) {
                    if (playType == 2) {
                        //直接播放
                        playQingxu(resultBean.getShiting_list().get(0).getUrl_listen(), resultBean.getUuid(), 0);
                    }
                } else {
                    ToastHelper.showToast("音频链接数据为空");
                }
                botInnerLay.setVisibility(View.GONE);
            }
        }

    }

    //请求情绪数据
    private void getQingxu(String uuid, int playType) {
        // Fetches the emotion samples for one voice. A null or empty answer leaves mQingxuDatas,
        // the grid and xuBean as they were.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("id_peiyinyuan", uuid);
        map.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // Every request method sets the singleton's header URL before it builds its call.
        managers.setHEADER_URL("https://api.dubbing.example/voice/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getQingXu(map), new RxObserverListener<List<QingXuBean>>() {
            @Override
            public void onSuccess(List<QingXuBean> qingXuBeans) {
                if (qingXuBeans != null && !qingXuBeans.isEmpty()) {
                    mQingxuDatas = qingXuBeans;
                    // playType is carried through so that auto-play happens only once the samples
                    // have arrived.
                    initQingxu(playType);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        }));
    }

    //初始化情绪tab
    private void initQingxu(int playType) {
        // Builds a new adapter for each response. The first sample becomes xuBean even when it is
        // not played, so toMainUse sends it if the user picks no other emotion.
        botInnerLay.setVisibility(View.VISIBLE);
        qingxuadapter = new QingxuAdapter(activity, mQingxuDatas);
        mQingxuView.setAdapter(qingxuadapter);
        qingxuadapter.notifyDataSetChanged();
        xuBean = mQingxuDatas.get(0);
        if (playType == 2) {
            //直接播放声音
            qingxuadapter.setSelect(0);
            // Auto-play uses the first sample. If its url is empty, playQingxu does nothing and
            // the row icon stays as it was.
            playQingxu(xuBean.getUrl_listen(), xuBean.getUuid(), 0);
        }

        mQingxuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                qingxuadapter.setSelect(position);
                qingxuadapter.notifyDataSetChanged();
                // Tapping the chip that is already loaded toggles pause and resume, because its
                // uuid matches qingxu_uuid. Tapping another chip replaces the player.
                xuBean = mQingxuDatas.get(position);
                //播放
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

    //播放情绪
    private void playQingxu(String url, String qingxuUUid, int playtype) {
        // An empty url does nothing. For the same uuid as the last successful load, the existing
        // player is toggled, or rebuilt if it was released. For a different uuid, the old player
        // is released and a fresh one loads the new url.
        if (!TextUtils.isEmpty(url)) {
            // For example, tapping the same emotion three times starts it, then pauses it and sets
            // the row to state 2, then resumes it and sets state 1. After onPause has nulled the
            // player, the same uuid takes the rebuild branch.
            if (qingxu_uuid.equals(qingxuUUid)) {
                //相同
                LogUtil.log("相等");
                if (qixuMedia == null) {
                    LogUtil.log("空");
                    qixuMedia = new MediaPlayer();
                    startPlayQingx(url, qingxuUUid, playtype);
                } else {
                    if (qixuMedia.isPlaying()) {
                        qixuMedia.pause();
                        LogUtil.log("暂停");
                        //更新点击列表正在播放的声音
                        wrapperAdapter.setVoicePlay(controlIndex, 2);
                    } else {
                        qixuMedia.start();
                        LogUtil.log("播放");
                        //更新点击列表正在播放的声音
                        wrapperAdapter.setVoicePlay(controlIndex, 1);
                    }
                    wrapperAdapter.notifyDataSetChanged();
                }
            } else {
                LogUtil.log("不相等");
                // A MediaPlayer that already holds a source cannot take another without a reset,
                // so the old one is released and a new instance is created.
                if (qixuMedia == null) {
                    qixuMedia = new MediaPlayer();
                } else {
                    if (qixuMedia.isPlaying()) {
                        qixuMedia.pause();
                    }
                    qixuMedia.release();
                    qixuMedia = null;
                    qixuMedia = new MediaPlayer();
                }
                //开始执行
                startPlayQingx(url, qingxuUUid, playtype);
            }

        }
    }

    private void startPlayQingx(String url, String qingxuUUid, int play_type) {
        // Marks the row as playing before loading so the icon changes at once. The catch block
        // resets it if loading fails.
        wrapperAdapter.setVoicePlay(controlIndex, 1);
        wrapperAdapter.notifyDataSetChanged();
        try {
            qixuMedia.setDataSource(url);
            // prepare() is synchronous, so start() can follow at once. An IOException skips both,
            // and the player is released and the row reset.
            qixuMedia.prepare();
            qixuMedia.start();
            // qingxu_uuid changes only after a successful start, and never to an empty value. A
            // retry after a failure therefore takes the different-uuid branch again and builds a
            // new player.
            if (!TextUtils.isEmpty(qingxuUUid)) {
                qingxu_uuid = qingxuUUid;
            }
        } catch (IOException e) {
            e.printStackTrace();
            qixuMedia.release();
            qixuMedia = null;
            wrapperAdapter.setVoicePlay(99999, 0);
            wrapperAdapter.notifyDataSetChanged();
            return;
        }
        // Registered after start. When the sample ends, every row icon is reset, and the player
        // stays loaded so the same uuid can be restarted by toggling.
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
        // Back first closes a visible popup and consumes the key. Without a popup the activity
        // finishes.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //如果有PopWindow就关闭PopWindow否则关闭Activity
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * tableData is non-empty here, so index 0 exists. The first category is selected and its
     * voices are requested immediately.
     */
    private void initVoicetable() {
        VoiceTableAdapter adapter = new VoiceTableAdapter(activity, tableData);
        mRecView.setAdapter(adapter);

        adapter.setSelect(0);
        typeId = tableData.get(0).getUuid();
        typeName = tableData.get(0).getType_name();
        getPeiYinData(typeId);

        adapter.setOnItemClick(new VoiceTableAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // controlIndex goes back to 0 so that onResume and the popup refer to a row of the
                // new list. The popup closes and any preview pauses, and the new voices replace
                // the list when the response arrives.
                controlIndex=0;
                typeId = tableData.get(position).getUuid();
                typeName = tableData.get(position).getType_name();
                getPeiYinData(typeId);
                adapter.setSelect(position);
                adapter.notifyDataSetChanged();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (qixuMedia != null && qixuMedia.isPlaying()) {
                    qixuMedia.pause();
                }
            }
        });
    }

    //获取配音类型
    private void getPeiYinTable() {
        // Each call creates its own dialog. It is dismissed from onStatus and onError, and
        // onSuccess does not touch it.
        DialogLoading loading = new DialogLoading(activity);
        loading.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.dubbing.example/voice/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().txt2video_voicetype(map), new RxObserverListener<List<VoiceAllBean>>() {
            @Override
            public void onSuccess(List<VoiceAllBean> shipBeans) {
                // A null or empty category list leaves the grid blank and requests no voices.
                if (shipBeans != null && !shipBeans.isEmpty()) {
                    tableData = shipBeans;
                    initVoicetable();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                loading.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loading.dismiss();
            }
        }));
    }

    //获取配音数据
    private void getPeiYinData(String typeId) {
        // On a null or empty answer nothing changes: voiceData and the list keep the previous
        // category's voices, and the dialog is left for onStatus or onError to dismiss.
        DialogLoading loading = new DialogLoading(activity);
        loading.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("id_peiyinyuan_type", typeId);
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.dubbing.example/voice/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().txt2video_voicedata(map), new RxObserverListener<List<VoiceBean>>() {
            @Override
            public void onSuccess(List<VoiceBean> voiceBeanList) {
                if (voiceBeanList != null && !voiceBeanList.isEmpty()) {
                    // The list is made visible only when there is data to show.
                    xRecyclerView.setVisibility(View.VISIBLE);
                    voiceData = voiceBeanList;
                    setVoiceData();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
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

    @Override
    protected void onPause() {
        super.onPause();
        destroyMedia();
        if (wrapperAdapter != null) {
            wrapperAdapter.setVoicePlay(99999, 0);
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the row icons and releases the player, then swaps in a placeholder layout.
        super.onDestroy();
        if (wrapperAdapter != null) {
            wrapperAdapter.setVoicePlay(99999, 0);
            wrapperAdapter.notifyDataSetChanged();
        }
        destroyMedia();
        setContentView(R.layout.view_null);
    }

    private void showLoad() {
        // The dialog is kept in a field so the save callbacks can dismiss it. A second save before
        // the first response replaces the field.
        loadingsave = new DialogLoading(activity);
        loadingsave.showLoading();
    }

    /**
     * Sends the same request whether the icon was just turned on or off. The state shown comes
     * from the flip in popClick.
     */
    private void saveVoice(String uuid) {
        showLoad();
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("id_peiyinyuan", uuid);
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.dubbing.example/voice/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().saveVoiceData(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // A status of "1001" shows the server message, or the default success text when
                // the message is empty. Any other status dismisses the dialog and shows the
                // message, or the default failure text.
                if ("1001".equals(errorBean.getStatus())) {
                    ToastHelper.showCenterToast(TextUtils.isEmpty(errorBean.getMessage()) ? "操作成功" : errorBean.getMessage());
                    loadingsave.dismiss();
                } else {
                    loadingsave.dismiss();
                    ToastHelper.showCenterToast(TextUtils.isEmpty(errorBean.getMessage()) ? "收藏失败" : errorBean.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadingsave.dismiss();
            }
        }));
    }


    //获取数据 刷新
    private void getRefreshData() {
        // Refetches the current category's voices without a loading dialog. Unlike getPeiYinData
        // it accepts an empty list and rebuilds the adapter from it.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("id_peiyinyuan_type", typeId);
        map.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.dubbing.example/voice/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().txt2video_voicedata(map), new RxObserverListener<List<VoiceBean>>() {
            @Override
            public void onSuccess(List<VoiceBean> voiceBeans) {
                if (voiceBeans != null) {
                    voiceData = new ArrayList<>();
                    voiceData = voiceBeans;
                    setVoiceData();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        }));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until a category has loaded; on the first onResume typeId is still empty. After
        // that, the saved state of the voice at controlIndex is rechecked so its row shows the
        // server's answer.
        if (!TextUtils.isEmpty(typeId)) {
            if (voiceData != null && controlIndex < voiceData.size()) {
                getIsSave(voiceData.get(controlIndex).getUuid());
            }
        }
    }

    /**
     * The answer "0" or an empty string means not saved, any other non-empty string means saved,
     * and a failed request also shows not saved.
     */
    private void getPopisSave(String uuid) {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("id_peiyinyuan", uuid);
        map.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.dubbing.example/voice/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().isSave(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String s) {
                if (!TextUtils.isEmpty(s)) {
                    if ("0".equals(s)) {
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
            public void onError(Throwable e) {
                super.onError(e);
                isSave = false;
                changgeView();
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        }));
    }

    /**
     * Only called from getPopisSave's callbacks, which start after showPop has assigned ivSave.
     */
    private void changgeView() {
        if (isSave) {
            ivSave.setImageResource(R.mipmap.ic_save_select);
        } else {
            ivSave.setImageResource(R.mipmap.ic_save_normal);
        }
    }

    /**
     * For a category whose name contains 收藏 and that holds fewer than 6 voices, the whole list is
     * refetched. Otherwise only the row's is_shoucang is set from "0" or "1" and the list is
     * redrawn. For example, 4 voices lead to getRefreshData and 10 voices to an in-place update.
     */
    private void getIsSave(String uuid) {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("id_peiyinyuan", uuid);
        map.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.dubbing.example/voice/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().isSave(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String s) {
                if (!TextUtils.isEmpty(s)) {
                    // An empty answer or an empty typeName leaves every bean unchanged, and so
                    // does any answer other than "0" or "1" on the in-place path.
                    if (!TextUtils.isEmpty(typeName)) {
                        if (typeName.contains("收藏")) {
                            if (voiceData.size() < 6) {
                                getRefreshData();
                            } else {
                                if ("0".equals(s)) {
                                    voiceData.get(controlIndex).setIs_shoucang(0);
                                } else if ("1".equals(s)) {
                                    voiceData.get(controlIndex).setIs_shoucang(1);
                                }
                                if (wrapperAdapter != null) {
                                    wrapperAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            if ("0".equals(s)) {
                                voiceData.get(controlIndex).setIs_shoucang(0);
                            } else if ("1".equals(s)) {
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
            public void onStatus(ErrorBean errorBean) {

            }
        }));
    }

    /**
     * Stops and releases the player and clears the field, so the next preview creates a new one
     * through the null branch in playQingxu.
     */
    private void destroyMedia() {
        if (qixuMedia != null) {
            qixuMedia.stop();
            qixuMedia.release();
            qixuMedia = null;
        }
    }

}
