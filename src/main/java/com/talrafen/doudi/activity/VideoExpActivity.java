/*
 * Shows a horizontal strip of video types and a two-column grid of videos for the selected type,
 * both loaded from the backend. onCreate binds the views and sets layout managers, then getAllType
 * fetches the types. setData builds the tab adapter, selects index 0 and calls getAllVideo, whose
 * non-empty results go to setVideoData, which installs a fresh grid adapter. Each grid tap first
 * records a usage event through addClickMenu. It then either opens VideoScrollActivity with a
 * reordered list or restarts MainActivity with a OneVoiceBean. The loading dialog opened in
 * onCreate is closed only by the request callbacks.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.RemenTableAdapter;
import com.talrafen.doudi.adapter.VideoShowNewAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.OneVoiceBean;
import com.talrafen.doudi.bean.VideoBean;
import com.talrafen.doudi.bean.VideoType;
import com.talrafen.doudi.mainpage.MainActivity;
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
 * 体验热门视频的页
 */
public class VideoExpActivity extends BaseActivity {

    /**
     * Horizontal list of video types; setData gives it an adapter once per successful type
     * response.
     */
    private RecyclerView mRecTableView;
    /**
     * Two-column video grid; setVideoData sets a new adapter on each load, so the previous rows
     * are replaced rather than appended.
     */
    private RecyclerView mVideoView;
    /**
     * Footer view inflated once in onCreate and attached to every video adapter that setVideoData
     * creates.
     */
    View bottomLay;
    /**
     * Created and shown in onCreate before any request starts, so the callbacks' null checks find
     * it.
     */
    DialogLoading loading;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_exp);
        ImmersionBar.with(this).init();
        activity = this;
        loading = new DialogLoading(activity);
        loading.showLoading();
        //状态栏
        ImmersionBar.with(this).init();

        RelativeLayout backLay = findViewById(R.id.back_lay);
        mRecTableView = findViewById(R.id.remen_choose_view);
        mVideoView = findViewById(R.id.remen_video_view);

        // Inflated with a null root, so no parent layout params are applied until an adapter adds
        // it as a footer.
        bottomLay = LayoutInflater.from(activity).inflate(R.layout.item_foot_lay, null);
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Layout managers are set before the type request starts, so they are in place when its
        // callback attaches adapters.
        setGLayoutManager();//设置布局管理器
        getAllType();//获取所有视频类型
    }

    /**
     * 设置布局管理器
     */
    private void setGLayoutManager() {
        LinearLayoutManager tableManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        mRecTableView.setLayoutManager(tableManager);
        mRecTableView.setItemAnimator(null);
        mRecTableView.setNestedScrollingEnabled(false);
        mRecTableView.setHasFixedSize(true);
        mRecTableView.setFocusable(false);

        GridLayoutManager manager = new GridLayoutManager(this, 2);
        mVideoView.setLayoutManager(manager);
        mVideoView.setItemAnimator(null);
        mVideoView.setNestedScrollingEnabled(false);
        mVideoView.setHasFixedSize(true);
        mVideoView.setFocusable(false);
    }

    /*************************************************************************************************************************************************************************
     * 获取所有视频类型
     *************************************************************************************************************************************************************************/

    private void getAllType() {
        // Sends the cached user id and the app version string; getAllVideo and addClickMenu reuse
        // the same two keys.
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("id_user", SharePManager.getCachedUserid());
        requestMap.put("versions", getString(R.string.update_version));
        RxManager manger = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        // The base URL is set on the shared RetrofitManagers instance, so every request method in
        // this class sets it before building its call.
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        manger.addObserver(instance.doRequest(instance.getRequestService().getAllType(requestMap), new RxObserverListener<List<VideoType>>() {
            @Override
            public void onStatus(ErrorBean errorBean) {
            }

            @Override
            public void onSuccess(List<VideoType> allBean) {
                // A null or empty type list ends the flow here: the dialog closes and no tabs or
                // videos are shown.
                if (allBean == null || allBean.isEmpty()) {
                    if (loading != null) {
                        loading.dismiss();
                    }
                } else {
                    setData(allBean);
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

    /**
     * Precondition: data has at least one element, because index 0 is read below; getAllType only
     * calls this with a non-empty list.
     */
    private void setData(List<VideoType> data) {
        //设置表格列表
        RemenTableAdapter tableAdapter = new RemenTableAdapter(activity, data);
        mRecTableView.setAdapter(tableAdapter);
        // Selecting index 0 matches the first video request below, so the highlighted tab and the
        // grid show the same type.
        tableAdapter.setSelect(0);//默认选中第一个
        tableAdapter.notifyDataSetChanged();
        //根据头部的第一个选项display 第一组视频数据
        getAllVideo(data.get(0).getUuid());
        //表格点击选中点击事件
        tableAdapter.setOnItemClick(new RemenTableAdapter.OnItemClick() {
            @Override
            public void onItemClick(int index) {
                // The tap re-highlights the tab and then reloads the grid; tapping tab 2, for
                // example, requests videos for data.get(2).getUuid().
                tableAdapter.setSelect(index);
                tableAdapter.notifyDataSetChanged();
                getAllVideo(data.get(index).getUuid());
            }
        });
    }

    /*************************************************************************************************************************************************************************
     * 根据不同的类型选择加载不同的视频数据
     *************************************************************************************************************************************************************************/
    private void getAllVideo(String typeId) {

        // typeId is the uuid of the selected VideoType and is sent as the type filter.
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("id_user", SharePManager.getCachedUserid());
        requestMap.put("id_peiyin_video_type", typeId);
        requestMap.put("versions", getString(R.string.update_version));

        RxManager manger = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        manger.addObserver(instance.doRequest(instance.getRequestService().getAllVideo(requestMap), new RxObserverListener<List<VideoBean>>() {
            @Override
            public void onStatus(ErrorBean errorBean) {
                // A status callback closes the dialog without touching the grid.
                if (loading != null) {
                    loading.dismiss();
                }
            }

            @Override
            public void onSuccess(List<VideoBean> allBean) {
                // A null or empty list leaves whatever grid adapter was set before in place.
                if (allBean != null && !allBean.isEmpty()) {
                    setVideoData(allBean);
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

    /**
     * The listeners capture videoData, so each click index refers to this exact list, not to a
     * later load.
     */
    private void setVideoData(List<VideoBean> videoData) {
        //设置视频列表
        VideoShowNewAdapter adapter = new VideoShowNewAdapter(activity, videoData);
        mVideoView.setAdapter(adapter);
        adapter.addFooterView(bottomLay);
        adapter.setOnItemClick(new VideoShowNewAdapter.OnItemClick() {
            @Override
            public void onItemClick(int index) {
                // The event key is "hot_video_look_" plus the video uuid, sent before navigating.
                addClickMenu("hot_video_look_" + videoData.get(index).getUuid());
                // nextData always has the same size as videoData, and the tapped video sits at
                // position 0.
                List<VideoBean> nextData = new ArrayList<>();
                //需要把当前的数据放到前面
                //================================================
                //例如 0 1 2 3 4 当前为2   需要 2 3 4 0 1 的顺序
                //先把index及之后的数据放到前面
                for (int i = index; i < videoData.size(); i++) {
                    nextData.add(videoData.get(i));
                }
                //然后再把index之前的数据放到后面
                for (int i = 0; i < index; i++) {
                    nextData.add(videoData.get(i));
                }
                Intent intent = new Intent(activity, VideoScrollActivity.class);
                intent.putExtra("video_list", (Serializable) nextData);
                // video_index carries the position in the original order, not in nextData, where
                // the tapped item is first.
                intent.putExtra("video_index", index);
                startActivity(intent);
            }

            @Override
            public void onUseClick(int index) {
                VideoBean videoModel = videoData.get(index);
                // The event key is "hot_video_use_" plus the uuid; it is built from videoModel
                // before the branch below.
                addClickMenu("hot_video_use_" + videoModel.getUuid());
                if (videoModel != null) {
                    // Copies the dubber identity, speech rate, pitch, volume and words_up into a
                    // fresh bean; content is set to an empty string.
                    OneVoiceBean oneVoiceBean = new OneVoiceBean();
                    //对该属性进行赋值
                    oneVoiceBean.setDesc_dubber(videoModel.getDesc_dubber());
                    oneVoiceBean.setId_peiyin_yuan(videoModel.getId_peiyinyuan());
                    oneVoiceBean.setImg_dubber(videoModel.getImg_dubber());
                    oneVoiceBean.setName_dubber(videoModel.getName_dubber());

                    oneVoiceBean.setSpeech_rate(videoModel.getSpeech_rate());
                    oneVoiceBean.setPitch_rate(videoModel.getPitch_rate());
                    oneVoiceBean.setVolume(videoModel.getVolume());

                    oneVoiceBean.setWords_up(videoModel.getWords_up());

                    oneVoiceBean.setContent("");
                    // setUuid_qingxu receives the value of getQingxu_name.
                    oneVoiceBean.setUuid_qingxu(videoModel.getQingxu_name());
                    // Any existing MainActivity is finished through AppManager first, so the one
                    // started next receives voice_model in its creation intent; this page then
                    // finishes with the transition animation disabled.
                    AppManager.get().finishAppoint(MainActivity.class);
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("voice_model", oneVoiceBean);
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
     * Usage log that nothing waits on: every callback ignores the outcome, so failures never block
     * the navigation that follows.
     */
    private void addClickMenu(String comeFrom) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("id_user", SharePManager.getCachedUserid());
        requestMap.put("come_from", comeFrom);
        requestMap.put("versions", getString(R.string.update_version));
        // Logs the full parameter map, including the user id.
        LogUtil.log("参数:" + requestMap.toString());

        RxManager manger = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://api.example/peiyin_doudi/");
        manger.addObserver(instance.doRequest(instance.getRequestService().addUseLog(requestMap), new RxObserverListener<String>() {
            @Override
            public void onStatus(ErrorBean errorBean) {

            }

            @Override
            public void onSuccess(String allBean) {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base teardown, the content is swapped to view_null, which takes the page's
        // lists and footer out of the window.
        setContentView(R.layout.view_null);
    }
}
