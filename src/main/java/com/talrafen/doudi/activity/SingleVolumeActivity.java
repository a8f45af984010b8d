/*
 * Shows the user's log entries as a paged list, hiding entries whose py_state is 1, and returns
 * the entry the user picks to the calling screen. initView finds the views and hands off to
 * initData, which registers the refresh and load-more listeners and starts an automatic refresh. A
 * refresh resets the page to 1 and calls getPeiYinLog, which replaces mList and rebuilds the
 * adapter through setData. Load-more calls getLogLoad, which appends the filtered next page to the
 * same list. currentPage is the state the two paths share, and it advances only after a non-empty
 * reply.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.SingleVolumeAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.LogBean;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleVolumeActivity extends BaseActivity {
    private Activity activity;
    RecyclerView mRecyclerView;
    RefreshLayout refreshLayout;
    RelativeLayout layEmpty;
    /**
     * Backing list handed to the adapter. The reload path clears and refills it and the append
     * path adds to it, so adapter positions always index into the filtered contents.
     */
    private List<LogBean> mList=new ArrayList<>();
    private SingleVolumeAdapter adapter;
    /**
     * Number of entries appended by the last load-more, used to compute the adapter range to
     * notify.
     */
    private int addListSize;
    /**
     * Next page to request. It starts at 1, is set back to 1 on refresh and is incremented after
     * each non-empty reply.
     */
    private int currentPage=1;
    LinearLayout dataLay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_volume);
        activity=this;
        ImmersionBar.with(this).init();
        initView();
    }

    private void initView() {
        ImageView mBackBtn = findViewById(R.id.iv_back);
        dataLay= findViewById(R.id.load_Data_View);
        refreshLayout =  findViewById(R.id.refreshLayout_single);
        mRecyclerView =  findViewById(R.id.recycler_single);
        layEmpty =  findViewById(R.id.empty_lay);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // initData runs only after refreshLayout is found, because it registers listeners on it
        // and its autoRefresh triggers the first load.
        initData();
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Loads the first page. A non-empty reply advances the page, shows the data view and replaces
     * mList before rebuilding the adapter. A null or empty reply, an error or status "1002" shows
     * the empty layout instead. Any other status leaves the views unchanged.
     */
    private void getPeiYinLog() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("currPage",String.valueOf(currentPage));
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers instances = RetrofitManagers.getInstance();
        // The base URL is set on the manager instance before its request service is built for this
        // call.
        instances.setHEADER_URL("https://api.example/peiyin_doudi/");
        rxManager.addObserver(instances.doRequest(instances.getRequestService().getPeiYinLog(map), new RxObserverListener<List<LogBean>>() {
            @Override
            public void onSuccess(List<LogBean> list) {
                if (list!=null&&!list.isEmpty()) {
                        currentPage++;
                        dataLay.setVisibility(View.VISIBLE);
                        layEmpty.setVisibility(View.GONE);
                        if (mList != null) {
                            mList.clear();
                        }
                        if (mList != null) {
                            mList.addAll(list);
                            setData();
                        }
                }else {
                    layEmpty.setVisibility(View.VISIBLE);
                    dataLay.setVisibility(View.GONE);
                }

            }

            @Override
            public void onStatus(ErrorBean error) {
                if ("1002".equals(error.getStatus())){
                    layEmpty.setVisibility(View.VISIBLE);
                    dataLay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                layEmpty.setVisibility(View.VISIBLE);
                dataLay.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * Removes py_state 1 entries from mList, attaches a new adapter and closes load-more when the
     * raw page held fewer than 10 entries.
     */
    private void setData(){
        int pageSize=mList.size();
        // Walking from the end keeps each removal from shifting indices still to be visited. With
        // entries [A(1), B(1)] a forward loop would remove A, move B to index 0 and then skip it.
        for (int i=mList.size()-1;i>=0;i--){
            if (mList.get(i).getPy_state()==1){
                mList.remove(i);
            }
        }
            // A new adapter is created on each reload, and getLogLoad notifies this adapter field.
            adapter = new SingleVolumeAdapter(activity, mList);
            mRecyclerView.setAdapter(adapter);
        // The count is taken before filtering, so a full page with some py_state 1 entries
        // keeps load-more open.
        if (pageSize<10){
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        // pos indexes the filtered mList the adapter was built on. The chosen entry goes back
        // under "voice_model" with result code 201, and then the screen closes.
        adapter.setItemClikListener(new SingleVolumeAdapter.OnItemClikListener() {
            @Override
            public void onEnLargeClik(int pos) {
                Intent intent = new Intent(activity, VolumeEnlargeActivity.class);
                intent.putExtra("voice_model", (Serializable) mList.get(pos));
                setResult(201, intent);
                finish();
            }
        });
    }


    private void initData() {
        //refresh
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The reload runs 500 ms after the gesture, posted on the refresh layout's view.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is reset before the request so that page 1 is fetched.
                        // resetNoMoreData reopens load-more after an earlier
                        // finishLoadMoreWithNoMoreData.
                        currentPage=1;
                        getPeiYinLog();
                        // The refresh indicator is stopped once the request is started, not when
                        // the reply arrives.
                        refreshLayout.finishRefresh();
                        //调用RefreshLayout的resetNoMoreData();方法
                        refreshLayout.resetNoMoreData();
                    }
                }, 500);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The load-more indicator is likewise stopped right after the request is
                        // issued.
                        getLogLoad();
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.finishLoadMore();
                    }
                }, 500);
            }
        });
        // autoRefresh fires onRefresh, which performs the first load.
        refreshLayout.autoRefresh();


    }


    /**
     * Appends the next page. For example, with 10 entries shown and a reply of 10 of which 2 have
     * py_state 1, kept is 8 and mList grows to 18. The inserted range then starts at 18 - 8 = 10
     * with a count of 8.
     */
    private void getLogLoad() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("currPage",String.valueOf(currentPage));
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers instances = RetrofitManagers.getInstance();
        instances.setHEADER_URL("https://api.example/peiyin_doudi/");
        rxManager.addObserver(instances.doRequest(instances.getRequestService().getPeiYinLog(map), new RxObserverListener<List<LogBean>>() {
            @Override
            public void onSuccess(List<LogBean> list) {
                if (list!=null&&!list.isEmpty()) {
                    currentPage++;
                    List<LogBean> kept = new ArrayList<>();
                    for (LogBean bean : list) {
                        if (bean.getPy_state()!=1) {
                            kept.add(bean);
                        }
                    }
                    addListSize = kept.size();
                    mList.addAll(kept);
                    adapter.notifyItemRangeInserted(mList.size() - addListSize, addListSize);
                    adapter.notifyItemRangeChanged(mList.size() - addListSize, addListSize);
                }else {
                    ToastHelper.showToast("暂无更多的数据啦");
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
            @Override
            public void onStatus(ErrorBean error) {
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastHelper.showToast("暂无更多的数据啦");
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(R.layout.view_null);
    }

}
