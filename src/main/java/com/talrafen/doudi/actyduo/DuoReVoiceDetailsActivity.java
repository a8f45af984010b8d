/*
 * Shows one voice performer's details and lets the user pick settings from it, returning them to
 * the caller. Extras supply the performer (VoiceBean), the text settings to fill (DuoTxtBean) and
 * an emotion count; initView fills the header and sample list, and getQingxu loads emotion
 * variants into a grid. Sample rows and emotion cells share one MediaPlayer, with voice_url and
 * qingxu_uuid recording which clip is loaded. The favorite button flips the UI, sends saveVoice,
 * then getIsSave resets the UI from the server's answer. Choosing a voice copies pitch, speech
 * rate and volume into txtBean and returns it with result code 103.
 */
package com.talrafen.doudi.actyduo;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.LoginActivity;
import com.talrafen.doudi.adapter.QingxuAdapter;
import com.talrafen.doudi.adapter.VoiceDetailsAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.DuoTxtBean;
import com.talrafen.doudi.bean.QingXuBean;
import com.talrafen.doudi.bean.ShiTingBean;
import com.talrafen.doudi.bean.VoiceBean;
import com.talrafen.doudi.utils.baseutil.AppManager;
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
import com.talrafen.doudi.view.MyListView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuoReVoiceDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Performer passed as "voice_model"; when null, initView leaves the layout's default state and
     * no emotion request is made.
     */
    private VoiceBean voiceBean;
    private Activity activity;
    private MyGridView mQingxuView;//情绪
    /**
     * Sample clips of the performer; the row index p from adapter callbacks indexes this list.
     */
    private List<ShiTingBean> mData;
    private VoiceDetailsAdapter peiYinAdapter;
    /**
     * Single player used by both sample rows and emotion cells, so starting one kind of clip
     * releases the other; null until the first play and after a failed emotion load.
     */
    MediaPlayer mediaPlayer;
    private DuoTxtBean txtBean;
    private TextView tvWenAn;
    /**
     * Emotion currently selected in the grid; stays null until getQingxu returns a non-empty list.
     */
    QingXuBean xuBean;
    DialogLoading loading;
    private TextView tvSave;
    private ImageView ivSave;
    private boolean isSave;
    /**
     * Taken from the "qingxu_count" extra (0 when absent); decides whether the grid is shown and
     * which source the use button copies from.
     */
    int qingxuCount;
    /**
     * URL of the sample whose player finished preparing; empty before that, so a second tap during
     * loading starts a fresh load instead of toggling.
     */
    private String voice_url = "";
    /**
     * Uuid of the emotion clip last started; cleared whenever a sample row starts loading.
     */
    private String qingxu_uuid = "";
    List<QingXuBean> mQingxuDatas;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duo_revoice_details);
        activity = this;
        ImmersionBar.with(this).init();
        ToastHelper.showCenterToast("点击表情，可切换情绪哦");
        voiceBean = (VoiceBean) getIntent().getSerializableExtra("voice_model");
        txtBean = (DuoTxtBean) getIntent().getSerializableExtra("set_model");
        // initView reads qingxuCount, so the extras must be read before it runs.
        qingxuCount = getIntent().getIntExtra("qingxu_count", 0);
        initView();
        // Emotion variants are fetched only for a performer with a non-empty uuid.
        if (voiceBean != null && !TextUtils.isEmpty(voiceBean.getUuid())) {
            getQingxu(voiceBean.getUuid());
        }
    }

    /**
     * Divider line that is shown or hidden together with the emotion grid.
     */
    View hengxianView;

    private void initView() {
        RelativeLayout backlay = findViewById(R.id.back_lay);
        MyListView qinxuView = findViewById(R.id.qinxu_voice_view);
        mQingxuView = findViewById(R.id.qingxu_grid_view);
        TextView tvUse = findViewById(R.id.use_voice_tv);
        tvWenAn = findViewById(R.id.show_wenan_tv);
        TextView tvPname = findViewById(R.id.qinxu_sync_personname_tv);
        TextView tvPDesc = findViewById(R.id.qinxu_sync_desc_tv);
        tvSave = findViewById(R.id.qinxu_details_save_tv);
        ivSave = findViewById(R.id.qinxu_details_save_iv);
        ImageView ivHead = findViewById(R.id.iv_qinxu_voice_image);
        hengxianView = findViewById(R.id.view_hengxian);

        backlay.setOnClickListener(this);
        tvUse.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        if (voiceBean != null) {
            mData = voiceBean.getShiting_list();
            ImageUtil.loadVoiceImg(activity, voiceBean.getImg_dubber(), ivHead);
            tvPname.setText(voiceBean.getName_dubber());
            tvPDesc.setText(voiceBean.getDesc_dubber());
            // A value of 1 marks the performer as already saved; any other value shows the unsaved
            // style.
            if (voiceBean.getIs_shoucang() == 1) {
                ivSave.setImageResource(R.mipmap.ic_save_select);
                tvSave.setText("已收藏");
                tvSave.setBackgroundResource(R.drawable.lay_blue30_bj);
                isSave = true;
            } else {
                ivSave.setImageResource(R.mipmap.ic_save_normal);
                isSave = false;
                tvSave.setText("收藏");
                tvSave.setBackgroundResource(R.drawable.lay_white_strock30);
            }
            // The adapter and its callbacks exist only for a non-empty list, so playSound and
            // setPlayPath are reached only when peiYinAdapter is set.
            if (mData != null && !mData.isEmpty()) {
                peiYinAdapter = new VoiceDetailsAdapter(activity, mData);
                qinxuView.setAdapter(peiYinAdapter);
                peiYinAdapter.setClick(new VoiceDetailsAdapter.onClick() {
                    @Override
                    public void playVoice(int p) {
                        // Listening requires a cached user id; without one the login screen opens
                        // and nothing plays.
                        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                            return;
                        }
                        playSound(mData.get(p).getUrl_listen(), p);
                    }

                    @Override
                    public void useVoice(int p) {
                        // Values come from the tapped sample; the emotion name and description are
                        // added only when an emotion was selected.
                        txtBean.setPitch_rate(mData.get(p).getPitch_rate());
                        txtBean.setSpeech_rate(mData.get(p).getSpeech_rate());
                        txtBean.setVolume(mData.get(p).getVolume());
                        if (xuBean != null) {
                            txtBean.setQingxu_name(xuBean.getQingxu_name());
                            txtBean.setQingxu_desc(xuBean.getQingxu_desc());
                        }
                        Intent intent = new Intent(activity, DuoRenReEditActivity.class);
                        intent.putExtra("voice_chose", txtBean);
                        // The chosen settings go back under "voice_chose" with code 103, and
                        // AppManager is asked to finish DuoVoiceReActivity as well.
                        setResult(103, intent);
                        AppManager.get().finishAppoint(DuoVoiceReActivity.class);
                        finish();
                    }
                });
            }

            // With a count of 0 the grid and divider are hidden.
            if (qingxuCount == 0) {
                hengxianView.setVisibility(View.GONE);
                mQingxuView.setVisibility(View.GONE);
            } else {
                hengxianView.setVisibility(View.VISIBLE);
                mQingxuView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.qinxu_details_save_tv:
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }
                // The UI flips at once; getIsSave later overwrites it with the state the server
                // reports.
                isSave = !isSave;
                if (isSave) {
                    tvSave.setText("已收藏");
                    tvSave.setBackgroundResource(R.drawable.lay_blue30_bj);
                    ivSave.setImageResource(R.mipmap.ic_save_select);
                } else {
                    tvSave.setText("收藏");
                    tvSave.setBackgroundResource(R.drawable.lay_white_strock30);
                    ivSave.setImageResource(R.mipmap.ic_save_normal);
                }
                saveVoice(voiceBean.getUuid());
                break;
            case R.id.use_voice_tv:

                // With emotions, the selected emotion supplies all five values; if none has loaded
                // yet, txtBean keeps what it already had. Without emotions, the first sample's
                // three values are used.
                if (qingxuCount > 0) {
                    if (xuBean != null) {
                        LogUtil.log("数据添加" + xuBean.getQingxu_desc());
                        txtBean.setPitch_rate(xuBean.getPitch_rate());
                        txtBean.setSpeech_rate(xuBean.getSpeech_rate());
                        txtBean.setVolume(xuBean.getVolume());
                        txtBean.setQingxu_name(xuBean.getQingxu_name());
                        txtBean.setQingxu_desc(xuBean.getQingxu_desc());
                    }
                } else {
                    if (mData != null && !mData.isEmpty()) {
                        txtBean.setPitch_rate(mData.get(0).getPitch_rate());
                        txtBean.setSpeech_rate(mData.get(0).getSpeech_rate());
                        txtBean.setVolume(mData.get(0).getVolume());
                    }
                }
                Intent intent = new Intent(activity, DuoRenReEditActivity.class);
                intent.putExtra("voice_chose", txtBean);
                setResult(103, intent);
                AppManager.get().finishAppoint(DuoVoiceReActivity.class);
                finish();
                break;
        }
    }


    private void playSound(String url, int position) {
        // Same URL as the last prepared sample toggles play and pause. Example: tap row 0, it
        // prepares and voice_url becomes its URL; tap again and it pauses (row state 2); tap again
        // and it resumes (row state 1).
        if (this.voice_url.equals(url)) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                setPlayPath(url, position);
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    peiYinAdapter.setVoicePlay(position, 2);
                } else {
                    mediaPlayer.start();
                    peiYinAdapter.setVoicePlay(position, 1);
                }
                peiYinAdapter.notifyDataSetChanged();
            }
        } else {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                // A new source means releasing the old player, which also stops any emotion clip,
                // and building a new one.
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }
            setPlayPath(url, position);
        }
    }

    /**
     * The row is marked as playing before loading. The remote source is prepared asynchronously
     * and starts once it is ready.
     */
    private void setPlayPath(String url, int position) {
        // The row shows as playing right away, before preparation finishes.
        peiYinAdapter.setVoicePlay(position, 1);
        peiYinAdapter.notifyDataSetChanged();
        // Both keys are cleared, so the next tap on an emotion or on this row starts a new load
        // instead of toggling a half-prepared player.
        voice_url = "";
        qingxu_uuid = "";
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    // voice_url is set only after preparation succeeds, so an unprepared clip is
                    // never treated as the current one.
                    if (!TextUtils.isEmpty(url)) {
                        voice_url = url;
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    ToastHelper.showToast("音频加载失败");
                    return false;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // The row state is reset with the same arguments the completion listener uses.
            peiYinAdapter.setVoicePlay(99999, 0);
            peiYinAdapter.notifyDataSetChanged();
            ToastHelper.showToast("音频加载失败");
        }
        // The completion listener is attached after the try block, so it is set even when
        // setDataSource threw.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                peiYinAdapter.setVoicePlay(99999, 0);
                peiYinAdapter.notifyDataSetChanged();
            }
        });
    }


    private void saveVoice(String voiceid) {
        // The dialog opened here is closed by getIsSave's onStatus or onError, or by this
        // request's onError.
        loading = new DialogLoading(activity);
        loading.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("id_peiyinyuan", voiceid);
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager manager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.example/peiyin/");
        manager.addObserver(managers.doRequest(managers.getRequestService().saveVoiceData(map),
                new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String s) {

                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        String msg;
                        // An empty server message falls back to the text "成功".
                        if (TextUtils.isEmpty(errorBean.getMessage())) {
                            msg = "成功";
                        } else {
                            msg = errorBean.getMessage();
                        }
                        // After the save call reports status, the real saved state is fetched
                        // again so the optimistic toggle is corrected.
                        getIsSave(voiceid);
                        ToastHelper.showCenterToast(msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loading.dismiss();
                    }
                }));
    }

    /**
     * The server answer "0" or an empty answer means not saved, and any other value means saved.
     * The icon, the tvSave text and its background are updated here.
     */
    private void getIsSave(String voiceId) {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("id_peiyinyuan", voiceId);
        map.put("versions", getString(R.string.update_version));
        RxManager manager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.example/peiyin/");
        manager.addObserver(managers.doRequest(managers.getRequestService().isSave(map),
                new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // An empty answer is handled the same way as "0".
                        if (!TextUtils.isEmpty(s)) {
                            if ("0".equals(s)) {
                                isSave = false;
                                ivSave.setImageResource(R.mipmap.ic_save_normal);
                                tvSave.setText("收藏");
                                tvSave.setBackgroundResource(R.drawable.lay_white_strock30);
                            } else {
                                isSave = true;
                                ivSave.setImageResource(R.mipmap.ic_save_select);
                                tvSave.setText("已收藏");
                                tvSave.setBackgroundResource(R.drawable.lay_blue30_bj);
                            }
                        } else {
                            isSave = false;
                            ivSave.setImageResource(R.mipmap.ic_save_normal);
                            tvSave.setText("收藏");
                            tvSave.setBackgroundResource(R.drawable.lay_white_strock30);
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        // Closes the dialog opened by saveVoice.
                        loading.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loading.dismiss();
                        // After a failed check only the flag and icon go back to unsaved; the text
                        // and background keep their current look.
                        isSave = false;
                        ivSave.setImageResource(R.mipmap.ic_save_normal);
                    }
                }));
    }


    private void getQingxu(String voiceId) {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("id_peiyinyuan", voiceId);
        map.put("versions", getString(R.string.update_version));
        RxManager manager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.example/peiyin/");
        manager.addObserver(managers.doRequest(managers.getRequestService().getQingXu(map),
                new RxObserverListener<List<QingXuBean>>() {
                    @Override
                    public void onSuccess(List<QingXuBean> list) {
                        // A null or empty list leaves the grid without an adapter and xuBean null.
                        if (list != null && !list.isEmpty()) {
                            mQingxuDatas = list;
                            setGridData();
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

    private void setGridData() {
        QingxuAdapter qingxuAdapter = new QingxuAdapter(activity, mQingxuDatas);
        mQingxuView.setAdapter(qingxuAdapter);
        // The first emotion is preselected, shown and played automatically once the list arrives.
        qingxuAdapter.setSelect(0);
        qingxuAdapter.notifyDataSetChanged();
        //初始化数据
        xuBean = mQingxuDatas.get(0);
        play(xuBean.getUrl_listen(), xuBean.getUuid());
        tvWenAn.setText(mQingxuDatas.get(0).getDubber_listen());

        mQingxuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int p, long id) {
                qingxuAdapter.setSelect(p);
                qingxuAdapter.notifyDataSetChanged();
                // The selection changes even when the audio URL is empty, so the use button still
                // applies that emotion's values.
                xuBean = mQingxuDatas.get(p);
                if (xuBean != null) {
                    if (!TextUtils.isEmpty(xuBean.getUrl_listen())) {
                        tvWenAn.setText(xuBean.getDubber_listen());
                        play(xuBean.getUrl_listen(), xuBean.getUuid());
                    } else {
                        ToastHelper.showToast("音频链接数据为空");
                    }
                }

            }
        });

    }


    private void play(String url, String uuid) {
        // An empty URL is ignored without touching the player.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Same uuid as the emotion last started toggles pause and resume; because setPlayPath
        // clears qingxu_uuid, picking an emotion again after a sample row reloads it.
        if (qingxu_uuid.equals(uuid)) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                startPlayQingx(url, uuid);
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }
        } else {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                // The previous player, sample or emotion, is released before the new source is
                // set.
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }
            startPlayQingx(url, uuid);
        }
    }

    private void startPlayQingx(String url, String uuid) {
        // Clearing voice_url makes the next sample tap load again instead of resuming this player.
        voice_url = "";
        try {
            mediaPlayer.setDataSource(url);
            // prepare() is synchronous, so start() can follow directly and no prepared listener is
            // needed.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // qingxu_uuid is recorded only after start succeeded and only for a non-empty uuid.
            if (!TextUtils.isEmpty(uuid)) {
                qingxu_uuid = uuid;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a load failure the player is released and set to null, so the next play call
            // creates a fresh one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the shared player so no audio continues after the screen closes.
        destroyMedia();
        setContentView(R.layout.view_null);
    }

    private void destroyMedia() {
        // The null check covers a screen closed before any clip was played or after a failed
        // emotion load.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
