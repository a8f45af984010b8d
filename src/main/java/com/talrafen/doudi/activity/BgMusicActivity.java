/*
 * Lets the user browse background music by category, preview tracks and hand a chosen track back
 * to the calling screen. The category list is fetched first; its first entry then drives the first
 * page of tracks, and later pages append through pull-up loading. Pull-down refresh and category
 * taps reset the page counter to 1. Playback uses one MediaPlayer: the last prepared path is
 * remembered so that tapping it again toggles pause and play, while a new path replaces the
 * player. Finishing returns result code 102 with the chosen bean under "bg_model", or 103 with no
 * bean when the user drops the background music.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.BgMusicAdapter;
import com.talrafen.doudi.adapter.BgTableAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.BgMusicBean;
import com.talrafen.doudi.bean.BgTableBean;
import com.talrafen.doudi.mainpage.MainActivity;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.dialogutil.DialogWarnFile;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.utils.permission.PermissionAsk;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the page counter, the shared track list and the single MediaPlayer; the network callbacks,
 * adapter callbacks and click handlers all read and write these fields on the same instance.
 */
public class BgMusicActivity extends BaseActivity implements View.OnClickListener{
    private Activity activity;
    private RefreshLayout refreshLayout;
    private RecyclerView tableView;
    /**
     * Backing list handed to BgMusicAdapter; page-one loads replace its contents and load-more
     * appends, so the adapter always shows this same list object.
     */
    private List<BgMusicBean> mList=new ArrayList<>();
    BgMusicAdapter musicAdapter;
    private RecyclerView mRecyclerView;
    private String tableId="";
    /**
     * Number of the next page to request; it only advances after a non-empty response, so a failed
     * or empty load asks for the same page again.
     */
    private int currentPage=1;
    private MediaPlayer mediaPlayer;
    /**
     * Path last given to the player with setDataSource; play() compares a tapped path against it
     * to choose between toggling and replacing the player.
     */
    private String voice_first="";
    DialogLoading loadingVoice;
    TextView tvName,tvFrom,tvTime,tvUse,tvUnUse;
    /**
     * Selection the screen was opened with, or null; it is the fallback for the use button and
     * decides whether the "don't use" button is shown.
     */
    private BgMusicBean bgMusicBean;
    /**
     * Track the user last previewed or picked; it stays null until a play or use tap.
     */
    BgMusicBean chooseBean;
    private LinearLayout playLay;
    DialogLoading loadingInit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bg_music);
        activity=this;
        ImmersionBar.with(this).init();
        // May be null when the caller passes no current selection; initView and onClick both
        // handle that case.
        bgMusicBean = (BgMusicBean) getIntent().getSerializableExtra("bg_model");
        initView();
        getBgTableData();

    }

    private void initView(){
        RelativeLayout back=(RelativeLayout) findViewById(R.id.back_lay);
        playLay=(LinearLayout) findViewById(R.id.lay_play_show);
        tableView =(RecyclerView)findViewById(R.id.bg_choose_tableview);
        refreshLayout=(RefreshLayout) findViewById(R.id.bg_refreshLayout) ;
        mRecyclerView=(RecyclerView)findViewById(R.id.recycler_bg);
        ImageView iv_tankuang=(ImageView)findViewById(R.id.iv_tankuang);
        tvName=(TextView)findViewById(R.id.tv_bg_name);
        tvFrom=(TextView)findViewById(R.id.tv_bg_from);
        tvTime=(TextView)findViewById(R.id.tv_bg_time);
        tvUse=(TextView)findViewById(R.id.tv_bg_use);
        tvUnUse=(TextView)findViewById(R.id.tv_bg_unuse);
        TextView tv_upload_music=(TextView)findViewById(R.id.upload_music_tv);
        tv_upload_music.setOnClickListener(this);
        back.setOnClickListener(this);
        tvUse.setOnClickListener(this);
        tvUnUse.setOnClickListener(this);
        iv_tankuang.setOnClickListener(this);
        // When a selection came in, the player panel opens already filled with its title, source
        // and time so it can be confirmed or dropped without picking again.
        if (bgMusicBean!=null){
            playLay.setVisibility(View.VISIBLE);
            tvName.setText(bgMusicBean.getBgm_title());
            tvFrom.setText("来源："+bgMusicBean.getBgm_from());
            tvTime.setText("时间："+bgMusicBean.getBgm_time());
            tvUnUse.setVisibility(View.VISIBLE);
        }else {
            playLay.setVisibility(View.GONE);
        }
        initData();
    }
    private void initData(){
        setHLayoutManager();
        // Refresh starts again from page 1 and clears the no-more-data flag so that load-more
        // works again after it was exhausted.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage=1;
                        getBgMusicData(tableId);
                        refreshlayout.finishRefresh();
                        refreshlayout.resetNoMoreData();
                    }
                },1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more requests currentPage as it stands, which page-one loading has already
                // moved to 2, so the first pull-up asks for page 2.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBgLoadData();
                        refreshlayout.setEnableLoadMore(true);
                        refreshlayout.finishLoadMore();
                    }
                },1000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back_lay:
                finish();
                break;
            case R.id.tv_bg_unuse:          //不使用
                // Result 103 carries no bean, telling the caller to clear its background music.
                chooseBean=null;
                setResult(103, new Intent(activity,MainActivity.class));
                finish();
                break;
            case R.id.tv_bg_use:            //使用
                // Without a preview tap the original selection is sent back; if neither exists the
                // "bg_model" extra is null.
                if (chooseBean==null){
                    chooseBean=bgMusicBean;
                }
                Intent mIntent = new Intent(activity,MainActivity.class);
                mIntent.putExtra("bg_model",chooseBean);
                setResult(102,mIntent);
                finish();
                break;
            case R.id.iv_tankuang:
                DialogWarnFile dialogWarnFile=new DialogWarnFile(activity);
                dialogWarnFile.showConfrim();
                dialogWarnFile.setOnClick(new DialogWarnFile.OnClick() {
                    @Override
                    public void onClick() {

                    }
                });
                break;
            case R.id.upload_music_tv:        //上传音乐
                // Upload only starts after the confirmation dialog is accepted, and then only
                // through the permission prompt in initPermission.
                DialogWarnFile dialogWarnFile1=new DialogWarnFile(activity);
                dialogWarnFile1.showConfrim();
                dialogWarnFile1.setOnClick(new DialogWarnFile.OnClick() {
                    @Override
                    public void onClick() {
                        initPermission();
                    }
                });
                break;
        }
    }

    private void setHLayoutManager(){
        // Categories are shown four per row.
        GridLayoutManager manager = new GridLayoutManager(activity,4);

        tableView.setLayoutManager(manager);
        tableView.setItemAnimator(null);
        tableView.setNestedScrollingEnabled(false);
        tableView.setHasFixedSize(true);
        tableView.setFocusable(false);
    }

    /**
     * loadingInit stays on screen across this call and the first track load, so it is dismissed by
     * whichever of those calls ends first with an error, a status callback or an empty category
     * list.
     */
    private void getBgTableData(){
        loadingInit=new DialogLoading(activity);
        loadingInit.showLoading();
        Map<String,String> params=new HashMap<>();
        params.put("id_user",SharePManager.getCachedUserid());//用户id
        params.put("versions",getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager manager=new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/service/");
        manager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getBgTable(params),new RxObserverListener<List<BgTableBean>>(){
            @Override
            public void onStatus(ErrorBean errorBean) {

            }

            @Override
            public void onSuccess(List<BgTableBean> bean) {
                if (bean==null||bean.isEmpty()){
                    loadingInit.dismiss();
                    return;
                }
                setTableData(bean);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadingInit.dismiss();
            }
        }));
    }

    /**
     * The first category is selected and loaded at once; a category tap switches tableId, resets
     * paging and reloads before the highlight is moved.
     */
    private void setTableData(List<BgTableBean> bean){
        BgTableAdapter adapter = new BgTableAdapter(activity,bean);
        tableView.setAdapter(adapter);
        adapter.setSelect(0);
        tableId=bean.get(0).getId_bgm_type();
        getBgMusicData(tableId);
        adapter.setOnItemClick(new BgTableAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                tableId=bean.get(position).getId_bgm_type();
                currentPage=1;
                refreshLayout.resetNoMoreData();
                getBgMusicData(tableId);
                adapter.setSelect(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads page currentPage of the given category and replaces the list with it; for example,
     * after a category tap currentPage is 1, a non-empty reply fills the list and leaves
     * currentPage at 2.
     */
    private void getBgMusicData(String id_bgm_type){
        Map<String,String> params=new HashMap<>();
        params.put("page",String.valueOf(currentPage));//页数
        params.put("id_user",SharePManager.getCachedUserid());//用户id
        params.put("id_bgm_type",id_bgm_type);  //分区id
        params.put("versions",getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager manager=new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/service/");
        manager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getBgMusic(params),new RxObserverListener<List<BgMusicBean>>(){
            @Override
            public void onStatus(ErrorBean errorBean) {
                // loadingInit is dismissed here, in the two onError handlers and when the table
                // response is empty or null.
                loadingInit.dismiss();
            }

            @Override
            public void onSuccess(List<BgMusicBean> bean) {
                // An empty category clears the old tracks so the previous category's rows do not
                // stay visible; the adapter may not exist yet on the very first load.
                if (bean==null||bean.isEmpty()){
                    mList.clear();
                    if (musicAdapter!=null){
                        musicAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                currentPage++;
                if (mList!=null){
                    mList.clear();
                }else {
                    mList=new ArrayList<>();
                }
                mList.addAll(bean);
                // setData builds a new adapter and click listener each time a first page arrives.
                setData();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadingInit.dismiss();
            }

        }));
    }

    /**
     * Recreates the layout manager and adapter over mList, so the adapter keeps pointing at the
     * list that load-more later appends to.
     */
    private void setData(){
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.VERTICAL,false));
        musicAdapter = new BgMusicAdapter(activity,mList);
        mRecyclerView.setAdapter(musicAdapter);
        musicAdapter.setClikListener(new BgMusicAdapter.ClikListener() {
            @Override
            public void onPlayClick(int position) {
                // Preview needs a logged-in user; without a cached user id the login screen opens
                // and nothing plays.
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())){
                    Intent intent=new Intent(activity, LoginActivity.class);
                    startActivity(intent);

                }else {
                    if (mList.get(position)==null||TextUtils.isEmpty(mList.get(position).getBgm_path())){
                        return;
                    }
                    loadingVoice=new DialogLoading(activity);
                    loadingVoice.showLoading();
                    // Records the previewed track so the use button in the panel returns it rather
                    // than the incoming selection.
                    chooseBean=mList.get(position);
                    final Animation in = AnimationUtils.loadAnimation(activity,
                            R.anim.in_bottomtotop);
                    // The panel is only made visible once the slide-in animation ends.
                    playLay.setAnimation(in);
                    in.setAnimationListener(new Animation.AnimationListener() {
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
                    // The "don't use" button is offered only when the screen was opened with an
                    // existing selection.
                    if (bgMusicBean!=null){
                        tvUnUse.setVisibility(View.VISIBLE);
                    }else {
                        tvUnUse.setVisibility(View.GONE);
                    }
                    tvName.setText(chooseBean.getBgm_title());
                    tvFrom.setText("来源："+chooseBean.getBgm_from());
                    tvTime.setText("时间："+chooseBean.getBgm_time());
                    play(mList.get(position).getBgm_path(),position);

                }
            }

            @Override
            public void onUseClick(int position) {
                // Returns the tapped row straight away with result 102, without previewing it.
                chooseBean=mList.get(position);
                Intent mIntent = new Intent(activity,MainActivity.class);
                mIntent.putExtra("bg_model",chooseBean);
                setResult(102,mIntent);
                finish();
            }
        });
    }

    /**
     * Example: tapping track A first compares it with the empty voice_first, creates a player and
     * prepares A; tapping A again while it plays pauses it and marks the row state 2; tapping B
     * releases the player and prepares B.
     */
    private void play(String path,int position){
        if (TextUtils.isEmpty(path)){
            ToastHelper.showToast("音频链接数据为空");
            return;
        }

        if (voice_first.equals(path)){
            // The player can be null for the remembered path after toUpLoadMusic released it, so
            // the same path is prepared again from scratch.
            if (null == mediaPlayer) {
                mediaPlayer = new MediaPlayer();
                setPlayPath(path,position);
            }else {
                // No preparation happens in this branch, so the loading dialog shown by the play
                // tap is closed right away.
                loadingVoice.dismiss();
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    musicAdapter.setVoicePlay(position,2);
                }else {
                    mediaPlayer.start();
                    musicAdapter.setVoicePlay(position,1);
                }
                musicAdapter.notifyDataSetChanged();
            }
        }else {
            if (null == mediaPlayer) {
                mediaPlayer = new MediaPlayer();
            }else {
                // A MediaPlayer cannot take a second data source without a reset, so the old one
                // is released and replaced.
                mediaPlayer.release();
                mediaPlayer = null;
                mediaPlayer = new MediaPlayer();
            }
            setPlayPath(path,position);
        }
    }

    /**
     * Marks the row as playing before the audio is ready; playback actually starts in onPrepared,
     * when the loading dialog is also closed.
     */
    private void setPlayPath(final String url, int position){
        musicAdapter.setVoicePlay(position,1);
        musicAdapter.notifyDataSetChanged();
        try {
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once, so the start must wait for the prepared callback set
            // below.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //隐藏加载进度
                    loadingVoice.dismiss();
                    mp.start();
                }
            });
            // voice_first is only updated after setDataSource and prepareAsync did not throw, so a
            // failed path is not treated as the current one on the next tap.
            if (!TextUtils.isEmpty(url)){
                voice_first=url;
            }
        } catch (IOException e) {
            e.printStackTrace();
            loadingVoice.dismiss();
            // Clears the playing marker in the adapter with position 99999 and state 0, the same
            // call used on completion, destroy and upload.
            musicAdapter.setVoicePlay(99999,0);
            musicAdapter.notifyDataSetChanged();
            ToastHelper.showToast("音频播放失败");
        }
        // When a track ends every row goes back to the idle state; the player itself is kept, so
        // tapping the same track again starts it from the current position through the toggle
        // branch.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                musicAdapter.setVoicePlay(99999,0);
                musicAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends the next page of the current category; an empty reply or an error marks the list as
     * having no more data until a refresh or category tap resets it.
     */
    private void getBgLoadData(){
        final DialogLoading loading=new DialogLoading(activity);
        loading.showLoading();
        Map<String,String> params=new HashMap<>();
        params.put("page",String.valueOf(currentPage));//页数
        params.put("id_bgm_type",tableId);              //分区id
        params.put("id_user",SharePManager.getCachedUserid());//用户id
        params.put("versions",getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager manager=new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/service/");
        manager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getBgMusic(params),new RxObserverListener<List<BgMusicBean>>(){
            @Override
            public void onStatus(ErrorBean errorBean) {
                loading.dismiss();
            }

            @Override
            public void onSuccess(List<BgMusicBean> bean) {
                // currentPage only advances when rows arrive, so page numbers stay contiguous; for
                // example pages 1 and 2 loaded leave currentPage at 3.
                if (null!=bean&&!bean.isEmpty()){
                    currentPage++;
                    mList.addAll(bean);
                    musicAdapter.notifyDataSetChanged();
                }else {
                    ToastHelper.showToast("暂无更多的数据啦");
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }

            }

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
        // Clears the playing marker before the views are dropped.
        if (musicAdapter!=null){
            musicAdapter.setVoicePlay(99999,0);
            musicAdapter.notifyDataSetChanged();
        }
        // Swaps in an empty layout before the player is released.
        setContentView(R.layout.view_null);
        destroyMedia();
    }

    //上传音乐
    private void initPermission(){
        // toUpLoadMusic only runs once the permission prompt calls back through toControl.
        PermissionAsk permissionAsk=new PermissionAsk(activity);
        permissionAsk.setOnPermissionClick(new PermissionAsk.OnPermissionClick() {
            @Override
            public void toControl() {
                toUpLoadMusic();
            }
        });
        permissionAsk.showMethod();
    }

    //上传音乐
    private void toUpLoadMusic(){
        // Playback is stopped and the player released before leaving, so audio does not continue
        // on the local music screen; voice_first is kept, so play() later rebuilds the player for
        // the same path.
        if (musicAdapter!=null){
            musicAdapter.setVoicePlay(99999,0);
            musicAdapter.notifyDataSetChanged();
        }
        if (mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
            Intent intent=new Intent(activity,LocalMusicActivity.class);
            startActivity(intent);
    }
    /**
     * 销毁播放器
     */
    private void destroyMedia(){
        // The null check makes repeated calls harmless, since the field is set to null once the
        // player is released.
        if (mediaPlayer!=null){
            mediaPlayer.stop();
            /*释放资源*/
            mediaPlayer.release();
            mediaPlayer=null;
        }
    }
}
