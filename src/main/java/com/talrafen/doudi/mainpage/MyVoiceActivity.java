/*
 * Shows the signed-in user's voice logs in two tabs, single (logType 0) and multi (logType 1).
 * Each tab is fetched page by page from the service into its own list and shown through its own
 * adapter. The refresh layout drives loading: a pull-to-refresh, which autoRefresh also fires at
 * start and on every resume, clears both lists and fetches page 1 of the current tab, while
 * load-more appends the next page to the adapter already attached. A batch mode lets rows be
 * flagged through their select field, and the confirm button or a per-row delete dialog sends the
 * chosen uuids to deleteLog, which drops those rows locally on success. Page counters, selection
 * flags, isSelAll and the shared views serve both tabs, and logType picks which list and adapter
 * each handler touches.
 */
package com.talrafen.doudi.mainpage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.LogDetailsActivity;
import com.talrafen.doudi.actyduo.DuoLogDetailsActivity;
import com.talrafen.doudi.adapter.DuoLogAdapter;
import com.talrafen.doudi.adapter.ThreeAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.DuoVoiceLog;
import com.talrafen.doudi.bean.LogBean;
import com.talrafen.doudi.utils.baseutil.AppManager;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogDeleteFile;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MyVoiceActivity extends BaseActivity {
    /**
     * Holds this activity and serves as the context for dialogs, adapters, intents and the tab
     * group lookup.
     */
    private Activity activity;
    LinearLayout dataLay;
    RelativeLayout layEmpty, layChose;
    TextView quanTv, allDelTv;
    private RecyclerView mRecyclerView;
    RefreshLayout refreshLayout;
    /**
     * Rebuilt on each single-tab row tap with the rows flagged 1. Its size sets the count label
     * and decides isSelAll.
     */
    private List<LogBean> mSelList;
    /**
     * True after select-all or after tapping every loaded row. It drives the select-all toggle;
     * deleteLog always sends an explicit uuid list.
     */
    private boolean isSelAll;
    private List<LogBean> mList = new ArrayList<>();
    private ThreeAdapter adapter;
    Dialog dialogs;
    /**
     * Size of the last page appended by getLogLoad, used to locate the inserted range at the end
     * of mList.
     */
    private int addListSize;
    private RelativeLayout bottomLay;
    TextView tvCount, tvConfirm;
    ImageView ivChose;
    private List<DuoVoiceLog> mDuoList = new ArrayList<>();
    /**
     * Multi-tab counterpart of mSelList, rebuilt on each row tap in setDuoData.
     */
    private List<DuoVoiceLog> mDuoSelList = new ArrayList<>();
    private DuoLogAdapter duoAdapter;
    /**
     * Picks which list, adapter, page counter and request the shared handlers use, and is sent as
     * the type of a delete.
     */
    private int logType = 0;//0单人，1多人
    /**
     * Next page number to request for each tab. It starts at 1 and is reset to 1 on refresh or tab
     * change. It grows only after a non-empty page arrives, so an empty or failed page is
     * requested again next time.
     */
    private int currentPage = 1, currentDuoPage = 1;
    /**
     * The first-page requests dismiss it only in their onStatus and onError callbacks. The multi
     * tab switch replaces it with a new shown dialog.
     */
    DialogLoading loading;
    private int duoAddListSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, whose findViewById calls look up views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvoice);
        activity = this;
        ImmersionBar.with(this).init();
        initView();
    }

    /**
     * Leaves batch mode. It hides the select-all bar and the bottom confirm bar, restores the
     * delete label and its grey colour, resets isSelAll and the select-all icon, and passes 9999
     * to the current tab's adapter if one exists. It does not reset any row's select flag. It runs
     * after every first-page load, on an empty first page, on cancel, and when a delete empties
     * the list.
     */
    private void setSelLay() {
        layChose.setVisibility(View.GONE);
        allDelTv.setText("批量删除");
        if (logType == 0) {
            if (adapter != null) {
                adapter.setSelect(9999);
            }
        } else {
            if (duoAdapter != null) {
                duoAdapter.setSelect(9999);
            }
        }
        isSelAll = false;
        ivChose.setImageResource(R.mipmap.ic_choose_grey);
        quanTv.setText("全选");
        allDelTv.setTextColor(Color.parseColor("#BEBEBE"));
        bottomLay.setVisibility(View.GONE);
    }

    /**
     * Shows a loading dialog, binds the views and wires the listeners. It then runs setMainRadio
     * and finally initData. initData must come last because its autoRefresh starts the first load
     * through the refresh listener, and that listener uses views bound here.
     */
    private void initView() {
        loading = new DialogLoading(activity);
        loading.showLoading();
        dataLay = (LinearLayout) findViewById(R.id.load_Data_View);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout_three);
        mRecyclerView = findViewById(R.id.recycler_three);
        layEmpty = (RelativeLayout) findViewById(R.id.empty_lay);
        layChose = (RelativeLayout) findViewById(R.id.quan_select_lay);
        quanTv = (TextView) findViewById(R.id.tv_all_show);
        ivChose = (ImageView) findViewById(R.id.iv_all_show);
        allDelTv = (TextView) findViewById(R.id.tv_all_delete);
        bottomLay = (RelativeLayout) findViewById(R.id.sel_log_lay);
        tvCount = (TextView) findViewById(R.id.sel_log_count);
        tvConfirm = (TextView) findViewById(R.id.all_tv_confirm);
        allDelTv.setOnClickListener(click);
        layChose.setOnClickListener(click);
        tvConfirm.setOnClickListener(click);
        RadioGroup radioGroup = (RadioGroup) activity.findViewById(R.id.myvoice_control_rgs);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs resets that tab's page counter and empties its list before
                // fetching page 1, so the fetch starts from an empty list. The count label and a
                // disabled grey confirm button are reset as well. Only the multi branch creates
                // and shows a new loading dialog.
                if (checkedId == R.id.tab_dan_rb) {
                    logType = 0;
                    currentPage = 1;
                    if (null != mList)
                        mList.clear();
                    tvCount.setText("已选（0）");
                    tvConfirm.setEnabled(false);
                    tvConfirm.setBackgroundResource(R.drawable.lay_gray6_solid);
                    getPeiYinLog();
                } else if (checkedId == R.id.tab_duo_rb) {
                    logType = 1;
                    currentDuoPage = 1;
                    if (null != mDuoList)
                        mDuoList.clear();
                    loading = new DialogLoading(activity);
                    loading.showLoading();
                    tvCount.setText("已选（0）");
                    tvConfirm.setEnabled(false);
                    tvConfirm.setBackgroundResource(R.drawable.lay_gray6_solid);
                    getDuoLog();
                }
            }
        });
        // A vertical, non-reversed list shared by both tabs. Whichever tab loaded last has its
        // adapter attached.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        setMainRadio();
        initData();
    }

    /**
     * One listener serves the select-all bar, the confirm button, the delete/cancel text and the
     * two buttons of the exit dialog built in showExit. It dispatches on the view id.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.quan_select_lay:

                    // Select-all toggles every loaded row of the current tab between 0 and 1 and
                    // sets the count to the list size. For example, 23 loaded rows give a count of
                    // 23. Rows on pages not yet loaded are untouched. The current tab's adapter is
                    // then told that the whole data set changed.
                    if (isSelAll) {
                        isSelAll = false;
                        ivChose.setImageResource(R.mipmap.ic_choose_grey);
                        quanTv.setText("全选");
                        if (logType == 0) {
                            for (int i = mList.size() - 1; i >= 0; i--) {
                                mList.get(i).setSelect(0);
                            }
                        } else {
                            for (int i = mDuoList.size() - 1; i >= 0; i--) {
                                mDuoList.get(i).setSelect(0);
                            }
                        }
                        tvConfirm.setEnabled(false);
                        tvConfirm.setBackgroundResource(R.drawable.lay_gray6_solid);
                        tvCount.setText("已选（0）");
                    } else {
                        quanTv.setText("取消全选");
                        isSelAll = true;
                        ivChose.setImageResource(R.mipmap.ic_choose_yel);
                        if (logType == 0) {
                            for (int i = mList.size() - 1; i >= 0; i--) {
                                mList.get(i).setSelect(1);
                            }
                            tvCount.setText("已选（" + mList.size() + "）");
                        } else {
                            for (int i = mDuoList.size() - 1; i >= 0; i--) {
                                mDuoList.get(i).setSelect(1);
                            }
                            tvCount.setText("已选（" + mDuoList.size() + "）");
                        }
                        tvConfirm.setEnabled(true);
                        tvConfirm.setBackgroundResource(R.drawable.lay_oragen2e_solid6);
                    }
                    if (logType == 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        duoAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.all_tv_confirm:
                    // Collects the uuids of rows flagged 1 in list order and joins them with
                    // commas. For example, rows a, b and c with b and c flagged give "b,c", which
                    // deleteLog sends as one request.
                    List<String> voice = new ArrayList<>();

                    if (logType == 0) {
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).getSelect() == 1) {
                                voice.add(mList.get(i).getUuid());
                            }
                        }
                    } else {
                        for (int i = 0; i < mDuoList.size(); i++) {
                            if (mDuoList.get(i).getSelect() == 1) {
                                voice.add(mDuoList.get(i).getUuid());
                            }
                        }
                    }
                    String voices = StringUtils.join(voice, ",");
                    deleteLog(voices);
                    break;
                case R.id.tv_all_delete:
                    // While the select bar is visible, this text acts as cancel and calls
                    // setSelLay. Otherwise batch mode opens for the current tab only if its list
                    // holds rows: its adapter gets 12345 and the label turns orange. An empty list
                    // shows a centered toast instead.
                    if (layChose.getVisibility() == View.VISIBLE) {
                        setSelLay();
                    } else {
                        if (logType == 0) {
                            if (mList == null || mList.isEmpty()) {
                                ToastHelper.showCenterToast("暂无配音记录");
                            } else {
                                layChose.setVisibility(View.VISIBLE);
                                allDelTv.setText("取消");
                                adapter.setSelect(12345);
                                allDelTv.setTextColor(Color.parseColor("#FF922E"));
                                bottomLay.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (mDuoList == null || mDuoList.isEmpty()) {
                                ToastHelper.showCenterToast("暂无配音记录");
                            } else {
                                layChose.setVisibility(View.VISIBLE);
                                allDelTv.setText("取消");
                                duoAdapter.setSelect(12345);
                                allDelTv.setTextColor(Color.parseColor("#FF922E"));
                                bottomLay.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                //退出应用
                case R.id.exit_user_app:
                    // The exit button dismisses the dialog and ends the process with
                    // System.exit(0). The other button only dismisses it. Both rely on dialogs
                    // having been set by showExit.
                    dialogs.dismiss();
                    System.exit(0);
                    break;
                case R.id.know_user_app:
                    dialogs.dismiss();
                    break;

            }
        }
    };

    /**
     * Fetches page currentPage of single logs with the cached user id and the version string from
     * resources. Before the request it points the shared RetrofitManagers instance at the service
     * base URL. A non-empty page advances the counter, is appended to mList and goes to setData,
     * which builds a new adapter over the whole list. An empty page leaves batch mode and shows
     * the empty view.
     */
    private void getPeiYinLog() {
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("currPage", String.valueOf(currentPage));
        params.put("versions", getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://voice-service.example/api/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getPeiYinLog(params), new RxObserverListener<List<LogBean>>() {
            @Override
            public void onSuccess(List<LogBean> data) {
                if (data != null && !data.isEmpty()) {
                    currentPage++;
                    dataLay.setVisibility(View.VISIBLE);
                    layEmpty.setVisibility(View.GONE);
                    if (mList != null) {
                        mList.addAll(data);
                        setData();
                    }
                } else {
                    setSelLay();
                    layEmpty.setVisibility(View.VISIBLE);
                    dataLay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStatus(ErrorBean error) {
                if (loading != null) {
                    loading.dismiss();
                }
                // Status "1002" switches to the empty view. Any other status only dismisses the
                // loading dialog.
                if ("1002".equals(error.getStatus())) {
                    layEmpty.setVisibility(View.VISIBLE);
                    dataLay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loading != null) {
                    loading.dismiss();
                }
                // Any request failure hides the data layout and shows the empty view, even when
                // rows are already loaded.
                layEmpty.setVisibility(View.VISIBLE);
                dataLay.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * Fetches page currentDuoPage of multi logs with the same parameters and base URL as
     * getPeiYinLog. Unlike the single tab, it clears mDuoList before adding, so the list then
     * holds only the page just received. setDuoData then builds a new adapter over it.
     */
    private void getDuoLog() {
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("currPage", String.valueOf(currentDuoPage));
        params.put("versions", getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://voice-service.example/api/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getDuoLog(params), new RxObserverListener<List<DuoVoiceLog>>() {
            @Override
            public void onSuccess(List<DuoVoiceLog> data) {
                if (data != null && !data.isEmpty()) {
                    currentDuoPage++;
                    dataLay.setVisibility(View.VISIBLE);
                    layEmpty.setVisibility(View.GONE);
                    if (mDuoList != null) {
                        mDuoList.clear();
                    }
                    if (mDuoList != null) {
                        mDuoList.addAll(data);
                        setDuoData();
                    }
                } else {
                    setSelLay();
                    layEmpty.setVisibility(View.VISIBLE);
                    dataLay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStatus(ErrorBean error) {
                if (loading != null) {
                    loading.dismiss();
                }
                if ("1002".equals(error.getStatus())) {
                    layEmpty.setVisibility(View.VISIBLE);
                    dataLay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loading != null) {
                    loading.dismiss();
                }
                layEmpty.setVisibility(View.VISIBLE);
                dataLay.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * Attaches a new ThreeAdapter over mList, replacing whatever adapter either tab had attached,
     * and leaves batch mode. A list of fewer than 10 rows is treated as the last page: 7 rows stop
     * load-more, while 10 keep it open. The row callbacks are registered last.
     */
    private void setData() {
        adapter = new ThreeAdapter(activity, mList);
        mRecyclerView.setAdapter(adapter);
        setSelLay();
        if (mList.size() < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        adapter.setItemClikListener(new ThreeAdapter.OnItemClikListener() {
            @Override
            public void onDetailsClik(View view, int position) {
                // Details open only for rows whose py_state is 2. The whole LogBean goes in the
                // "voice_model" extra through a Serializable cast, which throws ClassCastException
                // unless LogBean implements Serializable.
                if (mList.get(position).getPy_state() == 2) {
                    Intent intent = new Intent(activity, LogDetailsActivity.class);
                    intent.putExtra("voice_model", (Serializable) mList.get(position));
                    startActivity(intent);
                } else {
                    ToastHelper.showCenterToast("文本合成中，不可查看");
                }


            }

            @Override
            public void onSelClik(int position) {
                // Flips the tapped row's flag between 0 and 1, then rescans the whole list to
                // rebuild mSelList. Its size against the list size decides isSelAll and the
                // select-all label: 3 of 5 flagged gives a count of 3 and isSelAll false, and 5 of
                // 5 gives isSelAll true. When none remain flagged, the adapter gets 999 instead of
                // 12345 and the confirm button is disabled.
                mSelList = new ArrayList<>();
                if (mList.get(position).getSelect() == 0) {
                    mList.get(position).setSelect(1);
                } else {
                    mList.get(position).setSelect(0);
                }
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).getSelect() == 1) {
                        mSelList.add(mList.get(i));
                    }
                }
                if (mSelList.size() > 0) {
                    if (mSelList.size() < mList.size()) {
                        isSelAll = false;
                        ivChose.setImageResource(R.mipmap.ic_choose_grey);
                        quanTv.setText("全选");
                    } else {
                        isSelAll = true;
                        ivChose.setImageResource(R.mipmap.ic_choose_yel);
                        quanTv.setText("取消全选");
                    }
                    adapter.setSelect(12345);
                    tvConfirm.setEnabled(true);
                    tvConfirm.setBackgroundResource(R.drawable.lay_oragen2e_solid6);
                    tvCount.setText("已选 （" + mSelList.size() + "）");
                } else {
                    isSelAll = false;
                    ivChose.setImageResource(R.mipmap.ic_choose_grey);
                    quanTv.setText("全选");
                    adapter.setSelect(999);
                    tvConfirm.setEnabled(false);
                    tvConfirm.setBackgroundResource(R.drawable.lay_gray6_solid);
                    tvCount.setText("已选 （0）");
                }
            }

            @Override
            public void onDeleteClik(View view, int position) {
                // Opens the confirmation dialog for this position. The position is later read
                // against the current list of whichever tab logType names.
                showDelDialog(position);
            }
        });
    }

    /**
     * Same flow as setData for the multi tab through DuoLogAdapter, including the under-10-rows
     * last-page rule. Here the no-more-data check runs before setSelLay.
     */
    private void setDuoData() {
        duoAdapter = new DuoLogAdapter(activity, mDuoList);
        mRecyclerView.setAdapter(duoAdapter);
        if (mDuoList.size() < 10) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        setSelLay();
        duoAdapter.setItemClikListener(new DuoLogAdapter.OnItemClikListener() {
            @Override
            public void onDetailsClik(View view, int position) {
                // Multi details pass only the row's uuid as "voice_id", with no state check.
                Intent intent = new Intent(activity, DuoLogDetailsActivity.class);
                intent.putExtra("voice_id", mDuoList.get(position).getUuid());
                startActivity(intent);
            }

            @Override
            public void onSelClik(int position) {
                // Same toggle, rescan and label logic as the single tab, applied to mDuoList and
                // mDuoSelList.
                mDuoSelList = new ArrayList<>();
                if (mDuoList.get(position).getSelect() == 0) {
                    mDuoList.get(position).setSelect(1);
                } else {
                    mDuoList.get(position).setSelect(0);
                }
                for (int i = 0; i < mDuoList.size(); i++) {
                    if (mDuoList.get(i).getSelect() == 1) {
                        mDuoSelList.add(mDuoList.get(i));
                    }
                }
                if (mDuoSelList.size() > 0) {
                    if (mDuoSelList.size() < mDuoList.size()) {
                        isSelAll = false;
                        ivChose.setImageResource(R.mipmap.ic_choose_grey);
                        quanTv.setText("全选");
                    } else {
                        isSelAll = true;
                        ivChose.setImageResource(R.mipmap.ic_choose_yel);
                        quanTv.setText("取消全选");
                    }
                    duoAdapter.setSelect(12345);
                    tvConfirm.setEnabled(true);
                    tvConfirm.setBackgroundResource(R.drawable.lay_oragen2e_solid6);
                    tvCount.setText("已选 （" + mDuoSelList.size() + "）");
                } else {
                    isSelAll = false;
                    ivChose.setImageResource(R.mipmap.ic_choose_grey);
                    quanTv.setText("全选");
                    duoAdapter.setSelect(999);
                    tvConfirm.setEnabled(false);
                    tvConfirm.setBackgroundResource(R.drawable.lay_gray6_solid);
                    tvCount.setText("已选 （0）");
                }
            }

            @Override
            public void onDeleteClik(View view, int position) {
                showDelDialog(position);
            }
        });
    }

    /**
     * A single delete flags the row with select 1. deleteLog's success handler removes only the
     * rows whose uuid was sent, so rows flagged by batch selection stay in the list. The position
     * is captured when the dialog opens.
     */
    private void showDelDialog(int position) {
        DialogDeleteFile deleteFile = new DialogDeleteFile(activity);
        deleteFile.showConfrim();
        deleteFile.setOnClick(new DialogDeleteFile.OnClick() {
            @Override
            public void onClick() {
                // After dismissing the dialog, load-more is re-enabled and any pending load-more
                // is finished before the row is flagged and its uuid sent.
                deleteFile.dismiss();
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.finishLoadMore();
                if (logType == 0) {
                    mList.get(position).setSelect(1);
                    deleteLog(mList.get(position).getUuid());
                } else {
                    mDuoList.get(position).setSelect(1);
                    deleteLog(mDuoList.get(position).getUuid());
                }
            }
        });
    }

    /**
     * Starts the given activity with no extras. The callers in setMainRadio then finish this
     * screen and pass 0, 0 to overridePendingTransition so the switch has no animation.
     */
    private void toIntent(Class klass) {
        Intent intent = new Intent(activity, klass);
        startActivity(intent);
    }

    private void initData() {
        // Refresh and load-more each run their work 500 ms after the gesture through postDelayed
        // on the layout view. The autoRefresh at the end starts the first page load through the
        // same refresh path.
        refreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {//刷新
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Both lists are cleared in place and the adapters notified, so the
                        // attached adapter shows no rows that the lists no longer hold until the
                        // next non-empty first page builds a new adapter in setData or setDuoData.
                        mList.clear();
                        mDuoList.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (duoAdapter != null) {
                            duoAdapter.notifyDataSetChanged();
                        }
                        // Only the current tab's counter is reset, but both lists were emptied.
                        // The other tab reloads its page 1 when it is selected again, because the
                        // tab listener resets it then.
                        if (logType == 0) {
                            currentPage = 1;
                            getPeiYinLog();
                        } else {
                            currentDuoPage = 1;
                            getDuoLog();
                        }
                        // finishRefresh and resetNoMoreData run as soon as the request is started,
                        // not when it answers. Resetting no-more-data reopens load-more after an
                        // earlier last page. setData or setDuoData may close it again when the new
                        // first page has fewer than 10 rows.
                        refreshlayout.finishRefresh();
                        refreshlayout.resetNoMoreData();
                    }
                }, 500);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//上拉加载
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more asks for the current tab's next page. The layout's load-more
                        // state is finished right after the request starts, and the later callback
                        // may close it with no-more-data.
                        if (logType == 0) {
                            getLogLoad();
                        } else {
                            getDuoLogLoad();
                        }
                        refreshlayout.setEnableLoadMore(true);
                        refreshlayout.finishLoadMore();
                    }
                }, 500);

            }
        });
        refreshLayout.autoRefresh();
    }

    /**
     * Appends page currentPage to mList and notifies only the inserted range on the adapter built
     * by setData, so that adapter must already exist. An empty page or any error shows a
     * no-more-data toast and closes load-more. Status callbacks do nothing here.
     */
    private void getLogLoad() {
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("currPage", String.valueOf(currentPage));
        params.put("versions", getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://voice-service.example/api/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getPeiYinLog(params), new RxObserverListener<List<LogBean>>() {
            @Override
            public void onSuccess(List<LogBean> data) {
                if (data != null && !data.isEmpty()) {
                    currentPage++;
                    addListSize = data.size();
                    mList.addAll(data);
                    // The inserted range starts at the old list size. For example, 10 rows plus a
                    // page of 7 give 17 rows, so the start is 17 - 7 = 10 and the count is 7.
                    adapter.notifyItemRangeInserted(mList.size() - addListSize, addListSize);
                    adapter.notifyItemRangeChanged(mList.size() - addListSize, addListSize);
                } else {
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

    /**
     * Multi-tab load-more. Unlike getDuoLog, it appends to mDuoList rather than clearing it, and
     * it notifies the range on the adapter built by setDuoData.
     */
    private void getDuoLogLoad() {
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("currPage", String.valueOf(currentDuoPage));
        params.put("versions", getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://voice-service.example/api/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getDuoLog(params), new RxObserverListener<List<DuoVoiceLog>>() {
            @Override
            public void onSuccess(List<DuoVoiceLog> data) {
                if (data != null && !data.isEmpty()) {
                    currentDuoPage++;
                    duoAddListSize = data.size();
                    mDuoList.addAll(data);
                    // Same range arithmetic as getLogLoad: 10 rows plus a page of 3 give a range
                    // starting at 10 with a count of 3.
                    duoAdapter.notifyItemRangeInserted(mDuoList.size() - duoAddListSize, duoAddListSize);
                    duoAdapter.notifyItemRangeChanged(mDuoList.size() - duoAddListSize, duoAddListSize);
                } else {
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

    /**
     * uuid is one id or a comma-joined list. type sends logType so the call matches the current
     * tab. On success the rows whose uuids were sent are removed, and an emptied list shows the empty view and
     * closes batch mode. Status 1001 shows the success toast.
     */
    private void deleteLog(String uuid) {
        // Splitting the same string that is sent gives the ids the success handler removes. For
        // example, "a,b" yields [a, b], and an id with no comma yields a one-element list.
        final List<String> sentIds = Arrays.asList(uuid.split(","));
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        // The request carries is_all=0 and the given uuid or comma-joined uuids, since rows on
        // pages not yet loaded are never selected.
        params.put("is_all", "0");
        params.put("uuid", uuid);
        params.put("type", String.valueOf(logType));
        params.put("versions", getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://voice-service.example/api/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().deletePeiyin(params), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (logType == 0) {
                    // Rows are removed from the end backward, so each removal leaves the indexes
                    // still to be checked in place.
                    for (int i = mList.size() - 1; i >= 0; i--) {
                        if (sentIds.contains(mList.get(i).getUuid())) {
                            mList.remove(i);
                        }
                    }
                    if (mList == null || mList.isEmpty()) {
                        layEmpty.setVisibility(View.VISIBLE);
                        dataLay.setVisibility(View.GONE);
                        setSelLay();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    for (int i = mDuoList.size() - 1; i >= 0; i--) {
                        if (sentIds.contains(mDuoList.get(i).getUuid())) {
                            mDuoList.remove(i);
                        }
                    }
                    if (mDuoList == null || mDuoList.isEmpty()) {
                        layEmpty.setVisibility(View.VISIBLE);
                        dataLay.setVisibility(View.GONE);
                        setSelLay();
                    }
                    duoAdapter.notifyDataSetChanged();
                }
                // The count label is reset after every successful delete. The confirm button's
                // enabled state is left as it was.
                tvCount.setText("已选（0）");

            }

            @Override
            public void onStatus(ErrorBean error) {
                // Status "1001" only shows the success toast. Row removal happens in onSuccess.
                if ("1001".equals(error.getStatus())) {
                    ToastHelper.showCenterToast("删除成功");

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every resume of a logged-in user, the first load included.
        if (refreshLayout != null && !TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes this screen directly; it always opens the exit dialog.
        showExit();
    }

    /**
     * 退出应用
     */
    private void showExit() {
        // A new dialog is built on each back press and stored in dialogs, which the shared click
        // listener dismisses.
        dialogs = new Dialog(activity, R.style.Dialog);
        View views = View.inflate(activity, R.layout.dialog_exit_lay, null);
        TextView exitTv = (TextView) views.findViewById(R.id.exit_user_app);
        TextView konwTv = (TextView) views.findViewById(R.id.know_user_app);
        exitTv.setOnClickListener(click);
        konwTv.setOnClickListener(click);
        // Not cancelable, so back presses and outside taps do not close it. Only its two buttons
        // do, through the shared click listener.
        dialogs.setCancelable(false);
        dialogs.setContentView(views);
        dialogs.show();
    }

    /**
     * The bottom navigation bar that switches between the app's top-level screens.
     */
    public RadioGroup mainRadioGroup;

    private void setMainRadio() {
        mainRadioGroup = (RadioGroup) findViewById(R.id.tabs_voicergs);
        // When getShowYinsi returns 0, the child at index 2 is removed from the bar before the
        // listener is attached.
        if (SharePManager.getShowYinsi() == 0) {
            mainRadioGroup.removeViewAt(2);
        }
        mainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each other tab starts its screen, finishes this one and disables the transition.
                // The chat tab instead finishes every activity through AppManager when
                // getIS_INIT_Chat is true. Checking this screen's own tab matches no case.
                switch (checkedId) {
                    case R.id.tab_voicerb_as:
                        toIntent(MainActivity.class);
                        finish();
                        activity.overridePendingTransition(0, 0);
                        break;
                    case R.id.tab_voicerb_bs:
                        toIntent(ToolActivity.class);
                        finish();
                        activity.overridePendingTransition(0, 0);
                        break;
                    case R.id.tab_voicerb_ms:
                        if (SharePManager.getIS_INIT_Chat()) {
                            //关闭所有activity
                            AppManager.get().finishAllActivities();
                        } else {
                            toIntent(ChatActivity.class);
                            finish();
                            activity.overridePendingTransition(0, 0);
                        }
                        break;
                    case R.id.tab_voicerb_ds:
                        toIntent(MyActivity.class);
                        finish();
                        activity.overridePendingTransition(0, 0);
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replaces the content with the view_null layout once super.onDestroy has run.
        setContentView(R.layout.view_null);
    }
}
