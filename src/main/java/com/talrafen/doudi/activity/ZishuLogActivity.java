/*
 * Screen that lists log entries fetched from the server one page at a time, with pull-to-refresh
 * and load-more. getLogData loads the page in currentPage, replaces the contents of mList and
 * builds a new adapter through setData; getLogLoadData appends the next page to the same mList and
 * notifies the existing adapter. currentPage is state shared by both requests: each non-empty
 * response increments it, and a refresh resets it to 1 before reloading. Both refresh-layout
 * listeners wait one second before sending their request.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.JifenLogAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.JifenLogBean;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字数变更记录
 */
public class ZishuLogActivity extends BaseActivity {
    /**
     * Shown instead of dataView when the first page is empty or fails, or when the server returns
     * status 1002.
     */
    LinearLayout emptyView;
    //旋转加载动画
    DialogLoading loading;
    LinearLayout dataView;
    private Activity activity;
    /**
     * Built by setData; load-more reuses it and only notifies it after appending.
     */
    JifenLogAdapter logAdapter;
    RecyclerView logView;
    private RefreshLayout refreshLayout;//下拉刷新
    /**
     * Number of the next page to request; it starts at 1.
     */
    private int currentPage = 1;
    /**
     * Backing list handed to the adapter and shared by the first-page and load-more requests.
     */
    private List<JifenLogBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifen_log);
        activity = this;
        ImmersionBar.with(this).init();
        // initView registers the refresh listeners before the first page is requested.
        initView();
        getLogData();
    }

    private void initView() {
        RelativeLayout backLay = findViewById(R.id.back_lay);
        dataView = findViewById(R.id.load_Data_bgView);
        refreshLayout = findViewById(R.id.bg_refreshLayout);
        logView = findViewById(R.id.pay_jifen_view);
        emptyView = findViewById(R.id.empty_view);

        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    /**
     * Creates a new loading dialog on each call; only getLogData uses it, so load-more shows no
     * dialog.
     */
    private void showLoad() {
        loading = new DialogLoading(activity);
        loading.showLoading();
    }

    private void initData() {
        //设置是否启用自动加载
        refreshLayout.setEnableAutoLoadMore(true);
        // 为下拉刷新设置监听器
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // After 1000 ms this resets to page 1 and reloads. finishRefresh runs as soon as
                // the request is sent, not when it returns, and resetNoMoreData re-enables
                // load-more after an earlier end of data.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getLogData();
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                    }
                }, 1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // After 1000 ms this requests the next page and ends the load-more animation right
                // away, before the response arrives.
                refreshLayout.getLayout().postDelayed(new Runnable() {//一秒后执行
                    @Override
                    public void run() {
                        getLogLoadData();
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.finishLoadMore();//结束加载
                    }
                }, 1000);
            }
        });
    }

    /**
     * 获取变更日志数据
     */
    private void getLogData() {
        showLoad();
        Map<String, String> initData = new HashMap<>();
        //请求参数

        initData.put("currPage", String.valueOf(currentPage));
        initData.put("id_user", SharePManager.getCachedUserid());
        initData.put("versions",getString(R.string.update_version));
        LogUtil.log(initData.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.example/app/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getZishuLog(initData), new RxObserverListener<List<JifenLogBean>>() {
                    @Override
                    public void onSuccess(List<JifenLogBean> result) {
                        // A non-empty page replaces the list contents and a fresh adapter is set,
                        // while a null or empty result shows the empty view instead.
                        if (result != null && !result.isEmpty()) {
                            currentPage++;
                            if (mList != null) {
                                mList.clear();
                            } else {
                                mList = new ArrayList<>();
                            }
                            mList.addAll(result);
                            dataView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            setData();
                        } else {
                            dataView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        if (loading != null){
                            loading.dismiss();
                        }
                        // Other statuses only close the dialog and leave the views as they were.
                        if ("1002".equals(errorBean.getStatus())) {//空数据
                            dataView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (loading != null){
                            loading.dismiss();
                        }
                        // Any network error shows the empty view.
                        dataView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                })
        );
    }

    /**
     * 日志展示列表
     */
    private void setData() {
        // Runs on every successful first-page load, setting a vertical layout manager and a new
        // adapter over mList.
        logView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        logAdapter = new JifenLogAdapter(activity, mList);
        logView.setAdapter(logAdapter);
    }

    private void getLogLoadData() {
        Map<String, String> initData = new HashMap<>();
        //请求参数
        initData.put("currPage", String.valueOf(currentPage));
        initData.put("id_user", SharePManager.getCachedUserid());
        initData.put("versions",getString(R.string.update_version));
        LogUtil.log(initData.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.example/app/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getZishuLog(initData), new RxObserverListener<List<JifenLogBean>>() {
                    @Override
                    public void onSuccess(List<JifenLogBean> result) {
                        // A non-empty page is appended and currentPage moves on, for example from
                        // 2 to 3. A null or empty page marks the end of the data, which blocks
                        // further load-more until a refresh calls resetNoMoreData.
                        if (result != null && !result.isEmpty()) {
                            currentPage++;
                            mList.addAll(result);
                            logAdapter.notifyDataSetChanged();
                        }else {
                            ToastHelper.showToast("暂无更多的数据啦");
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onStatus(ErrorBean errorBean) {
                        if ("1002".equals(errorBean.getStatus())) {//空数据
                            ToastHelper.showCenterToast("暂无更多的数据啦");
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error is reported exactly like the end of data, so a failed request
                        // also stops load-more until the next refresh.
                        super.onError(e);
                        ToastHelper.showCenterToast("暂无更多的数据啦");
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                })
        );
    }

}
