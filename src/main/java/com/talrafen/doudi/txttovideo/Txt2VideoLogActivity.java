/*
 * Shows the current user's text-to-video records in a two-column grid and lets them be opened or
 * deleted in a batch. onCreate binds the views and fetches the list, and a pull-to-refresh or a
 * result from the details screen fetches it again. Each successful fetch replaces videoData and
 * builds a fresh adapter over it. Batch mode is switched by the top button's label; items are
 * marked through each VideoLog's select flag, and the delete request sends their uuids joined by
 * commas. On a 1001 status those marked items are removed from the same list the adapter shows.
 */
package com.talrafen.doudi.txttovideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.utils.baseutil.AppUtil;
import com.talrafen.doudi.utils.baseutil.IsAvailable;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogDeleteWarn;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class Txt2VideoLogActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate and used as the Context for the layout manager, dialogs,
     * adapter and intents, so initView must run after it is set.
     */
    private Activity activity;
    RecyclerView gridView;
    VideoZuopinAdapter zuopinAdapter;

    /**
     * Null until the first fetch returns a non-empty list; the adapter holds this same list, so
     * removals here must be followed by a notify call.
     */
    List<VideoLog> videoData;
    /**
     * Rebuilt on every choose tap and used only to count the marked items; deletion reads the
     * flags in videoData instead.
     */
    List<VideoLog> selVideoData;
    TextView tvTopdel, tvBotdel, tvCount;
    LinearLayout layEmpty;
    RelativeLayout bottomLay;
    RefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt2_video_log);
        ImmersionBar.with(this).init();
        activity = this;
        initView();
        // The first fetch runs after initView so the callbacks find their views already bound.
        getTxt2VideoLog();
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refreshLayout_video);
        layEmpty = findViewById(R.id.empty_lay);
        tvTopdel = findViewById(R.id.top_del_tv);
        tvBotdel = findViewById(R.id.confirm_del_tv);
        tvCount = findViewById(R.id.chose_imgcount_tv);
        RelativeLayout backLay = findViewById(R.id.back_lay);

        gridView = findViewById(R.id.all_zuopin_view);
        bottomLay = findViewById(R.id.bottom_lay);
        setVLayoutManager();
        backLay.setOnClickListener(click);
        tvTopdel.setOnClickListener(click);
        layEmpty.setOnClickListener(click);
        tvBotdel.setOnClickListener(click);
    }

    private void setVLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        gridView.setLayoutManager(gridLayoutManager);
        // The refresh layout is set up here rather than in initView because both are set up in the
        // same step, and initView calls this only after refreshLayout is bound.
        refreshLayout.setEnableAutoLoadMore(false);//不能自动加载 开关
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // The reload starts 500 ms after the pull, and finishRefresh is called right after
                // the request is sent, not when its reply arrives.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTxt2VideoLog();
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();//恢复上拉状态
                    }
                }, 500);
            }
        });
    }

    /**
     * One listener serves all four clickable views, dispatching on the view id.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_lay:
                case R.id.empty_lay:
                    finish();
                    break;
                case R.id.top_del_tv:
                    // Batch mode can only be toggled once a non-empty list has been loaded and an
                    // adapter exists; otherwise a toast is shown.
                    if (videoData != null && !videoData.isEmpty()) {
                        if (zuopinAdapter != null) {
                            String topTxt = tvTopdel.getText().toString();
                            // The button's own label is the mode state: the batch-delete label
                            // enters selection mode, and any other label (the cancel text) leaves
                            // it.
                            if ("批量删除".equals(topTxt)) {
                                tvTopdel.setText("取消");
                                bottomLay.setVisibility(View.VISIBLE);
                                tvCount.setText("已选择（0）");
                                zuopinAdapter.setSelect(1);
                            } else {
                                // Leaving batch mode clears every item's flag first, so
                                // re-entering starts with nothing marked and the counter reset to
                                // zero matches.
                                changeImgSelect();
                                tvTopdel.setText("批量删除");
                                tvBotdel.setBackgroundResource(R.drawable.lay_oragen2e_solid6);
                                bottomLay.setVisibility(View.GONE);
                                zuopinAdapter.setSelect(2);
                            }
                        } else {
                            ToastHelper.showCenterToast("暂无视频作品");
                        }
                    } else {
                        ToastHelper.showCenterToast("暂无视频作品");
                    }
                    break;
                case R.id.confirm_del_tv:
                    // Collects the uuid of every item whose select flag is 1; this reads videoData
                    // directly, so it assumes a list has been loaded.
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < videoData.size(); i++) {
                        if (videoData.get(i).getSelect() == 1) {
                            list.add(videoData.get(i).getUuid());
                        }
                    }
                    if (list.isEmpty()) {
                        ToastHelper.showCenterToast("请选择要删除的图片");
                    } else {
                        // For marked uuids "a" and "b" this produces "a,b", the value sent as
                        // id_records.
                        String join = StringUtils.join(list, ",");
                        DialogDeleteWarn dialogDeleteWarn = new DialogDeleteWarn(activity);
                        dialogDeleteWarn.showInfo();
                        // The request is sent only when the user confirms in the warning dialog;
                        // join is effectively final, so the callback can capture it.
                        dialogDeleteWarn.setOnClick(new DialogDeleteWarn.OnClick() {
                            @Override
                            public void toDelete() {
                                delVideoLog(join);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resets the select flag of every loaded item to 0; does nothing when no list is loaded.
     */
    private void changeImgSelect() {
        if (videoData != null && !videoData.isEmpty()) {
            for (int i = 0; i < videoData.size(); i++) {
                videoData.get(i).setSelect(0);
            }
        }
    }

    private void setZuoPin() {
        // A new adapter is created only when AppUtil.isDismiss returns true for this activity;
        // otherwise the grid keeps whatever adapter it had.
        if (AppUtil.isDismiss(activity)) {
            zuopinAdapter = new VideoZuopinAdapter(activity, videoData);
            gridView.setAdapter(zuopinAdapter);
            zuopinAdapter.setSelect(0); //默认不可多选
            zuopinAdapter.setOnItemClick(new VideoZuopinAdapter.OnItemClick() {
                @Override
                public void onItemClick(int postion) {
                    // A state of 2 opens the details screen with the record and its image URL; a
                    // state of 1 shows a toast; any other state does nothing.
                    if (videoData.get(postion).getPy_state() == 2) { //已处理
                        // IsAvailable.isNotFastClick gates the launch so repeated quick taps do
                        // not start several details screens.
                        if (IsAvailable.isNotFastClick()) {
                            Intent intent = new Intent(activity, Txt2VideoDetailsActivity.class);
                            intent.putExtra("video_model", videoData.get(postion));
                            intent.putExtra("img_url", videoData.get(postion).getImg_url());
                            startActivityForResult(intent, 100);
                        }
                    } else if (videoData.get(postion).getPy_state() == 1) { //处理中
                        ToastHelper.showCenterToast("视频生成中");
                    }
                }

                @Override
                public void onChoseClick(int postion) {
                    selectVideoData(postion);
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded only when the details screen started with request code 100 finishes
        // with result code 101.
        if (requestCode == 100 && resultCode == 101) {
            getTxt2VideoLog();
        }
    }

    /**
     * Flips the tapped item's flag between 0 and 1, then recounts all marked items to update the
     * counter and the delete button's background.
     */
    private void selectVideoData(int postion) {
        selVideoData = new ArrayList<>();
        int select = videoData.get(postion).getSelect();
        if (select == 0) {
            videoData.get(postion).setSelect(1);
        } else {
            videoData.get(postion).setSelect(0);
        }
        // Example: with A already marked, tapping B marks it, this loop gathers A and B, and the
        // counter shows 2.
        for (int i = 0; i < videoData.size(); i++) {
            if (videoData.get(i).getSelect() == 1) {
                selVideoData.add(videoData.get(i));
            }
        }
        // Both branches pass 1 to setSelect; only the button background and the counter text
        // depend on whether anything is marked.
        if (selVideoData.size() > 0) {
            zuopinAdapter.setSelect(1);
            tvBotdel.setBackgroundResource(R.drawable.mainsync_gradient_bg);
            tvCount.setText("已选择（" + selVideoData.size() + "）");
        } else {
            zuopinAdapter.setSelect(1);
            tvBotdel.setBackgroundResource(R.drawable.lay_oragen2e_solid6);
            tvCount.setText("已选择（0）");
        }
        // Only the tapped cell is redrawn, since only its flag changed.
        zuopinAdapter.notifyItemChanged(postion);
    }

    /**
     * Posts the user id, channel and version strings and, on a non-empty reply, replaces videoData
     * and rebuilds the adapter via setZuoPin.
     */
    private void getTxt2VideoLog() {
        final DialogLoading loading = new DialogLoading(activity);
        loading.showLoading();

        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("device_qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());

        RxManager rxManager = new RxManager();

        RetrofitManagers managers = RetrofitManagers.getInstance();
        // The base URL is set on the shared RetrofitManagers instance before the service is
        // obtained, so the request goes to this host.
        managers.setHEADER_URL("https://api.service.example/app/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().txt2video_logdata(map), new RxObserverListener<List<VideoLog>>() {
            @Override
            public void onSuccess(List<VideoLog> data) {
                // A null or empty reply shows the empty layout and leaves videoData as it was.
                if (data != null && !data.isEmpty()) {
                    videoData = data;
                    layEmpty.setVisibility(View.GONE);
                    tvTopdel.setText("批量删除");
                    bottomLay.setVisibility(View.GONE);
                    // Batch mode is reset here as well: the top label returns to batch delete and
                    // the bottom bar is hidden.
                    gridView.setVisibility(View.VISIBLE);
                    setZuoPin();
                } else {
                    bottomLay.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    layEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStatus(ErrorBean e) {
                if (loading != null) {
                    loading.dismiss();
                }
                // A 1001 status leaves the views alone; any other status shows the server message
                // and switches to the empty layout.
                if (!"1001".equals(e.getStatus())) {
                    ToastHelper.showCenterToast("获取失败" + e.getMessage());
                    bottomLay.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    layEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loading != null) {
                    loading.dismiss();
                }
                bottomLay.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                layEmpty.setVisibility(View.VISIBLE);
            }
        }));
    }

    /**
     * Sends the comma-joined uuids as id_records; the local list is changed only from onStatus.
     */
    private void delVideoLog(String join) {
        final DialogLoading loading = new DialogLoading(activity);
        loading.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id_records", join);
        map.put("device_qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();

        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.service.example/app/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().delete_txt2video_log(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onStatus(ErrorBean error) {
                if (loading != null) {
                    loading.dismiss();
                }
                if ("1001".equals(error.getStatus())) {
                    ToastHelper.showCenterToast("删除成功");
                    // Removing from the end keeps the indices still to be visited valid; with
                    // items 0 and 1 marked, index 1 is removed before index 0.
                    for (int i = videoData.size() - 1; i >= 0; i--) {
                        if (videoData.get(i).getSelect() == 1) {
                            videoData.remove(i);
                        }
                    }
                    // When every item was deleted the grid and bottom bar are hidden and the empty
                    // layout is shown.
                    if (videoData == null || videoData.isEmpty()) {
                        layEmpty.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.GONE);
                        bottomLay.setVisibility(View.GONE);
                    }
                    // The whole grid is refreshed because several positions may have been removed;
                    // the counter and button return to the nothing-selected look while batch mode
                    // stays on.
                    zuopinAdapter.notifyDataSetChanged();
                    tvBotdel.setBackgroundResource(R.drawable.lay_oragen2e_solid6);
                    tvCount.setText("已选择（0）");
                } else {
                    ToastHelper.showCenterToast(error.getMessage());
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
}
