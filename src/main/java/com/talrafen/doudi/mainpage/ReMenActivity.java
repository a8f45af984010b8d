/*
 * Shows the hot-videos screen: a horizontal strip of video categories above a two-column grid of
 * the selected category's videos, with a bottom tab bar that leads to other screens. On create it
 * shows a loading dialog, fetches the category list, selects the first category and fetches its
 * videos. Tapping a category runs the same video fetch again and replaces the grid adapter.
 * Tapping a video opens a scrolling player, and tapping its use button sends its voice settings to
 * a new main screen. Both taps are reported to a usage log, and Back asks for confirmation instead
 * of closing.
 */
package com.talrafen.doudi.mainpage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.LoginActivity;
import com.talrafen.doudi.activity.VideoScrollActivity;
import com.talrafen.doudi.adapter.RemenTableAdapter;
import com.talrafen.doudi.adapter.VideoShowNewAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.OneVoiceBean;
import com.talrafen.doudi.bean.VideoBean;
import com.talrafen.doudi.bean.VideoType;
import com.talrafen.doudi.utils.baseutil.AppManager;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @基本功能:热门页面
*/
public class ReMenActivity extends BaseActivity {
    /**
     * Holds this activity as a Context, so the anonymous listeners and callbacks below can use it
     * where a bare "this" would mean the listener itself.
     */
    private Activity activity;
    private RecyclerView mRecTableView, mVideoView;
    /**
     * The most recent exit dialog, assigned in showExit; the click listener dismisses it, and that
     * listener is attached only to that dialog's buttons.
     */
    Dialog dialogs;
    /**
     * Footer view inflated once with no parent; setVideoData adds this same instance as the footer
     * of each new video adapter.
     */
    View bottomLay;
    DialogLoading loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remen);
        activity = this;
        loading = new DialogLoading(this);
        // Shown before any request is sent; the failure and empty-result branches of the callbacks
        // below dismiss it.
        loading.showLoading();
        mRecTableView = findViewById(R.id.remen_choose_view);
        mVideoView = findViewById(R.id.remen_video_view);
        bottomLay = LayoutInflater.from(activity).inflate(R.layout.item_foot_lay, null);
        RadioGroup group = findViewById(R.id.tabs_rgs);
        // Each tab except the current one starts its screen, then finishes this activity with a
        // zero transition, so the tabs appear to switch in place.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.tab_rb_as:
                        toIntent(MainActivity.class);
                        finish();
                        overridePendingTransition(0, 0);
                        break;
                    case R.id.tab_rb_bs:
                        toIntent(ToolActivity.class);
                        finish();
                        overridePendingTransition(0, 0);
                        break;
                    case R.id.tab_rb_cs:
                        // Without a cached user id, the login screen opens on top and this
                        // activity is not finished, so backing out of login returns here.
                        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                            toIntent(LoginActivity.class);
                        } else {
                            toIntent(MyVoiceActivity.class);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                        break;
                    case R.id.tab_rb_ds:
                        toIntent(MyActivity.class);
                        finish();
                        overridePendingTransition(0, 0);
                        break;
                }
            }
        });
        // Both RecyclerViews get their layout managers before getAllType is called, so the
        // adapters its callbacks attach can be laid out.
        setGLayoutManager();
        getAllType();
    }

    private void toIntent(Class clazz) {
        Intent intent = new Intent(activity, clazz);
        startActivity(intent);
    }


    /**
     * 设置列表布局
     */
    private void setGLayoutManager() {
        // Category strip scrolls sideways; item animations, nested scrolling and focus are turned
        // off for both lists.
        LinearLayoutManager ms = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        mRecTableView.setLayoutManager(ms);
        mRecTableView.setItemAnimator(null);
        mRecTableView.setNestedScrollingEnabled(false);
        mRecTableView.setHasFixedSize(true);
        mRecTableView.setFocusable(false);

        // Videos are shown two per row.
        GridLayoutManager gms = new GridLayoutManager(this, 2);
        mVideoView.setLayoutManager(gms);
        mVideoView.setItemAnimator(null);
        mVideoView.setNestedScrollingEnabled(false);
        mVideoView.setHasFixedSize(true);
        mVideoView.setFocusable(false);
    }

    /**
     * Fetches the category list for the cached user and app version; a non-empty result goes to
     * setData.
     */
    private void getAllType() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        // The base URL is set on the shared RetrofitManagers singleton before getRequestService is
        // called; each request method in this class repeats this step.
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        rxManager.addObserver(instance
                .doRequest(instance.getRequestService().getAllType(map), new RxObserverListener<List<VideoType>>() {
                    @Override
                    public void onSuccess(List<VideoType> data) {
                        // A null or empty list leaves both lists without adapters and only
                        // dismisses the loading dialog.
                        if (data != null && !data.isEmpty()) {
                            setData(data);
                        } else {
                            if (loading != null) loading.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        if (loading != null) loading.dismiss();
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        if (loading != null) loading.dismiss();
                    }
                }));
    }

    /**
     * 视频选择列表
     *
     * @param data
     */
    private void setData(List<VideoType> data) {
        // Builds the category adapter, marks index 0 as selected and loads its videos. Any later
        // tap moves the selection and reloads the grid for that category.
        RemenTableAdapter mRemAdapter = new RemenTableAdapter(activity, data);
        mRecTableView.setAdapter(mRemAdapter);
        mRemAdapter.setSelect(0);
        mRemAdapter.notifyDataSetChanged();
        // Safe because getAllType calls this only with a non-empty list.
        getAllVideo(data.get(0).getUuid());
        mRemAdapter.setOnItemClick(new RemenTableAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                mRemAdapter.setSelect(position);
                mRemAdapter.notifyDataSetChanged();
                getAllVideo(data.get(position).getUuid());
            }
        });
    }

    /**
     * 按类型获取视频
     */
    private void getAllVideo(String uuid) {
        // Requests the videos of one category, keyed by its uuid, for the cached user and app
        // version.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("id_peiyin_video_type", uuid);
        map.put("versions", getString(R.string.update_version));

        RxManager rxManager = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        rxManager.addObserver(instance
                .doRequest(instance.getRequestService().getAllVideo(map), new RxObserverListener<List<VideoBean>>() {
                    @Override
                    public void onSuccess(List<VideoBean> data) {
                        if (data != null && !data.isEmpty()) {
                            setVideoData(data);
                        } else {
                            // Removing the adapter clears the grid, so an empty category does not
                            // keep showing the previous category's videos.
                            mVideoView.setAdapter(null);
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        if (loading != null) loading.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        if (loading != null) loading.dismiss();
                    }
                }));

    }


    /**
     * Creates a new adapter for each category load. videoData is final because the item and
     * use-click listeners read it after this method returns.
     */
    private void setVideoData(final List<VideoBean> videoData) {
        VideoShowNewAdapter videoAdapter = new VideoShowNewAdapter(activity, videoData);
        mVideoView.setAdapter(videoAdapter);
        videoAdapter.addFooterView(bottomLay);
        videoAdapter.setOnItemClick(new VideoShowNewAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // Each tap is logged with a source tag built from the video uuid, for example
                // "hot_video_look_" followed by the uuid.
                addClickMenu("hot_video_look_" + videoData.get(position).getUuid());
                // Rotates the list so the tapped video comes first, followed by the rest in order
                // and then the earlier ones. For 5 videos and position 2 the result is [2, 3, 4,
                // 0, 1].
                List<VideoBean> sdkList = new ArrayList<>();
                for (int i = position; i < videoData.size(); i++) {
                    sdkList.add(videoData.get(i));
                }
                for (int i = 0; i < position; i++) {
                    sdkList.add(videoData.get(i));
                }
                Intent intent = new Intent(activity, VideoScrollActivity.class);
                // The cast relies on ArrayList being Serializable. The original position is passed
                // as video_index alongside the rotated list.
                intent.putExtra("video_list", (Serializable) sdkList);
                intent.putExtra("video_index", position);
                startActivity(intent);
            }

            @Override
            public void onUseClick(int position) {
                VideoBean videoBean = videoData.get(position);
                addClickMenu("hot_video_use_" + videoBean.getUuid());
                if (videoBean != null) {
                    // Copies the dubber, rate, pitch, volume and words settings of the tapped
                    // video into a voice model with empty content. The qingxu name is stored in
                    // the uuid_qingxu field.
                    OneVoiceBean oneVoice = new OneVoiceBean();
                    oneVoice.setDesc_dubber(videoBean.getDesc_dubber());
                    oneVoice.setId_peiyin_yuan(videoBean.getId_peiyinyuan());
                    oneVoice.setImg_dubber(videoBean.getImg_dubber());
                    oneVoice.setName_dubber(videoBean.getName_dubber());
                    oneVoice.setSpeech_rate(videoBean.getSpeech_rate());
                    oneVoice.setPitch_rate(videoBean.getPitch_rate());
                    oneVoice.setVolume(videoBean.getVolume());
                    oneVoice.setWords_up(videoBean.getWords_up());
                    oneVoice.setContent("");

                    oneVoice.setUuid_qingxu(videoBean.getQingxu_name());
                    // AppManager is asked to finish MainActivity first; a new one is then started
                    // carrying the voice_model extra, and this screen is finished.
                    AppManager.get().finishAppoint(MainActivity.class);
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("voice_model", oneVoice);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Intent intent = new Intent(activity, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * Shared by both buttons of the exit dialog. Exit dismisses the dialog and ends the process
     * through System.exit(0); the other button only dismisses it.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.exit_user_app:
                    dialogs.dismiss();
                    System.exit(0);
                    break;
                case R.id.know_user_app:
                    dialogs.dismiss();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The default behaviour is replaced, so Back never finishes this activity directly and
        // always opens the exit dialog.
        showExit();
    }

    private void showExit() {
        // A new dialog is created on every Back press, and the field then points to the newest
        // one.
        dialogs = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_exit_lay, null);
        TextView tv = view.findViewById(R.id.exit_user_app);
        TextView zk = view.findViewById(R.id.know_user_app);
        tv.setOnClickListener(click);
        zk.setOnClickListener(click);
        // Not cancelable, so Back or an outside touch cannot close it; only its two buttons can.
        dialogs.setCancelable(false);
        dialogs.setContentView(view);
        dialogs.show();
    }

    /**
     * Sends a usage-log event tagged with the given source string for the cached user. The
     * response and errors are ignored apart from the base listener's own error handling.
     */
    private void addClickMenu(String from) {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("come_from", from);
        map.put("versions", getString(R.string.update_version));
        LogUtil.log("参数:" + map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        rxManager.addObserver(instance
                .doRequest(instance.getRequestService().addUseLog(map), new RxObserverListener<String>() {
                    @Override
                    public void onSuccess(String data) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {

                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The content view is switched to the view_null layout after the base class has finished
        // its own teardown.
        setContentView(R.layout.view_null);
    }
}
