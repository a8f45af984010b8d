/*
 * Lets the user pick a voice from categories loaded from the server, preview its audio, and hand
 * the chosen `VoiceBean` back to the caller. `onCreate` sets up the views and layout managers,
 * then `getPeiYinData` makes the request. A non-empty response flows through `getTableData` into
 * `initVoice`, which fills the horizontal category strip and the two-column voice grid for
 * category 0. Tapping a voice stores it in `resultBean`, and the play button previews it through
 * `play` and `setPlayPath`. Those two share `mediaPlayer` and `voice_url` to decide between
 * toggling the current clip and loading a new one. The use button returns the stored voice with
 * result code 101.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.MyVoiceAdapter;
import com.talrafen.doudi.adapter.VoiceTableAdapter;
import com.talrafen.doudi.bean.VoiceAllBean;
import com.talrafen.doudi.bean.VoiceBean;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseVoicePersonActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;
    private RecyclerView mRecView;
    private XRecyclerView xRecyclerView;
    private MyVoiceAdapter wrapperAdapter;
    private RelativeLayout backLay;
    private TextView tvUse;
    /**
     * Voices of the category now shown, replaced on each tab tap; adapter click positions index
     * into this list.
     */
    private List<VoiceBean> voiceData;
    private List<String> tableData;
    /**
     * One entry per category from the server response, null until a non-empty response arrives.
     */
    List<VoiceAllBean> voiceAllBeans;
    /**
     * The single preview player, or null when none is loaded; `destroyMedia` releases it and sets
     * it back to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * URL of the last clip that reached the prepared state. It starts empty, and `play` rejects
     * empty URLs, so the first tap always takes the new-source branch.
     */
    private String voice_url="";
    /**
     * Null until a voice item is tapped; the use button refuses to return without it.
     */
    private VoiceBean resultBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_voice_person);
        activity = this;
        // The view fields must be bound before the layout managers use them. The request runs last
        // because its callback fills the adapters.
        initView();
        setGLayoutManager();
        setVLayoutManager();
        getPeiYinData();
    }

    private void initView() {
        backLay = findViewById(R.id.back_lay);
        tvUse = findViewById(R.id.to_use_voice);
        mRecView = activity.findViewById(R.id.activity_choose_view);
        xRecyclerView = activity.findViewById(R.id.activity_voice_list);
        backLay.setOnClickListener(this);
        tvUse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.back_lay:
                destroyMedia();
                finish();
                break;
            case R.id.to_use_voice:
                if(resultBean!=null){
                    destroyMedia();
                    Intent intent=new Intent(activity,SynthVoiceActivity.class);
                    intent.putExtra("data",resultBean);
                    // The intent only carries the chosen voice back under "data"; `finish`
                    // delivers it with code 101 to the activity that started this one.
                    setResult(101,intent);
                    finish();
                }else {
                    ToastHelper.showCenterToast("请选择发音人");
                }
                break;
        }
    }

    private void setGLayoutManager() {
        // Horizontal strip holding the category tabs.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        mRecView.setLayoutManager(layoutManager);
        mRecView.setItemAnimator(null);
        mRecView.setNestedScrollingEnabled(false);
        mRecView.setHasFixedSize(true);
        mRecView.setFocusable(false);
    }

    private void setVLayoutManager(){
        // Two-column vertical grid holding the voices of one category.
        GridLayoutManager manager = new GridLayoutManager(activity, 2);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(manager);

        xRecyclerView.setRefreshProgressStyle(22);
        xRecyclerView.setLoadingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);


        // Refresh only redraws the current data and closes the spinner. Load-more closes at once,
        // since the whole list arrives in one response.
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                wrapperAdapter.notifyDataSetChanged();

                xRecyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                xRecyclerView.loadMoreComplete();
            }
        });

    }

    private void setVoiceData(){
        // A fresh adapter is built on each category change and bound to the current `voiceData`,
        // so the positions in the callbacks below match that list.
        wrapperAdapter = new MyVoiceAdapter(activity,voiceData,2);
        xRecyclerView.setAdapter(wrapperAdapter);
        wrapperAdapter.setOnItemClick(new MyVoiceAdapter.OnItemClick() {
            @Override
            public void onPlayClick(int position) {
                if(!TextUtils.isEmpty(voiceData.get(position).getUrl_listen()))
                {
                    play(voiceData.get(position).getUrl_listen(),position);
                }
                else {
                    ToastHelper.showToast("音频链接数据为空");
                }

            }

            @Override
            public void onItemClick(int position) {
                // The selection survives tab switches, because only a new item tap replaces it.
                resultBean=voiceData.get(position);
                wrapperAdapter.setSelect(position);
                wrapperAdapter.notifyDataSetChanged();

            }

            @Override
            public void onClickDetails(int position) {
                // The details screen is opened without any extras.
                Intent intent=new Intent(activity,VoiceDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    private void play(String url,int position) {
        if(TextUtils.isEmpty(url)){
            ToastHelper.showToast("音频链接数据为空");
            return;
        }

        // The same URL as the last prepared clip toggles pause and resume. If the player was
        // released, for example by `onPause`, a new player is created and the clip is loaded
        // again. Example: tap A, it prepares and `voice_url` becomes A; tap A while it plays and
        // it pauses with state 2; tap again and it resumes with state 1.
        if (voice_url.equals(url)) {
            if (mediaPlayer == null) {
                mediaPlayer=new MediaPlayer();
                setPlayPath(url,position);
            }else {
                //如果此时正在播放，则暂停
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    wrapperAdapter.setVoicePlay(position,2);
                }else {
                    mediaPlayer.start();
                    wrapperAdapter.setVoicePlay(position,1);
                }
                wrapperAdapter.notifyDataSetChanged();
            }

        }else {
            /***
             * 释放资源
             */
            if(mediaPlayer==null)
            {
                mediaPlayer=new MediaPlayer();
            }
            else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer=null;
                mediaPlayer=new MediaPlayer();
            }
            setPlayPath(url,position);


        }
   }

    private void setPlayPath(String url,int position){
        // The row is marked as playing before preparing finishes, so the indicator shows during
        // buffering.
        wrapperAdapter.setVoicePlay(position,1);
        wrapperAdapter.notifyDataSetChanged();
        try {
            mediaPlayer.setDataSource(url);
            // prepareAsync() returns at once, so start() runs in the prepared callback once the
            // source is ready. An IOException skips both.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    // `voice_url` changes only on success, so a clip that never prepared is
                    // treated as new on the next tap and gets a fresh player.
                    if(!TextUtils.isEmpty(url)){
                        voice_url=url;
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            wrapperAdapter.setVoicePlay(99999,0);
            wrapperAdapter.notifyDataSetChanged();
        }
        // Completion resets the indicators but keeps the player and `voice_url`. Tapping the same
        // clip again therefore takes the toggle branch, and `start` replays it from the beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                wrapperAdapter.setVoicePlay(99999,0);
                wrapperAdapter.notifyDataSetChanged();
            }
        });
    }


    private void initVoice() {
        VoiceTableAdapter voiceTableAdapter = new VoiceTableAdapter(activity, voiceAllBeans);
        mRecView.setAdapter(voiceTableAdapter);
        // Selecting tab 0 here keeps the highlighted tab in step with the voice list loaded just
        // below.
        voiceTableAdapter.setSelect(0);
        // getPeiYinData passes only a non-empty response, so category 0 exists. Tab 0 starts
        // selected to match.
        voiceData = voiceAllBeans.get(0).getPeiyin_List();

        setVoiceData();
        voiceTableAdapter.setOnItemClick(new VoiceTableAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // Only the grid is rebuilt on a tab change; a preview that is already playing
                // keeps playing.
                voiceData = voiceAllBeans.get(position).getPeiyin_List();
                setVoiceData();
                voiceTableAdapter.setSelect(position);
                voiceTableAdapter.notifyDataSetChanged();
            }
        });

      }

    /**
     * 获取配音界面数据
     */
    private void getPeiYinData(){
        Map<String,String> params=new HashMap<>();
        // The request sends the cached user id and the app's version string.
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("versions",getString(R.string.update_version));
        LogUtil.log(params.toString());
        RxManager rxManager=new RxManager();
        RetrofitManagers managers=RetrofitManagers.getInstance();
        // The base URL is set on the shared manager before the request is built from it.
        managers.setHEADER_URL("http://203.0.113.10:8008/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getVoiceData(params), new RxObserverListener<List<VoiceAllBean>>() {
            @Override
            public void onSuccess(List<VoiceAllBean> t) {
                // A null or empty response is ignored and the error callback does nothing, so the
                // screen stays empty in both cases.
                if(t!=null && !t.isEmpty()) {
                    voiceAllBeans=t;
                    getTableData(voiceAllBeans);
                }
            }
            @Override
            public void onStatus(ErrorBean errorBody) {
            }
        }));
    }

    private void getTableData(List<VoiceAllBean> beans){
        // Category names are collected in response order before the lists are built.
        tableData=new ArrayList<>();
        for(int i=0;i<beans.size();i++){
            tableData.add(beans.get(i).getType_name());
        }
        initVoice();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen releases the player and clears the play indicators. Coming back and
        // tapping the same clip then hits the null-player path in `play`.
        destroyMedia();
        if(wrapperAdapter!=null){
            wrapperAdapter.setVoicePlay(99999,0);
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        destroyMedia();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the adapter state is reset here; the player was already released in `onPause`,
        // which runs before this.
        if(wrapperAdapter!=null){
            wrapperAdapter.setVoicePlay(99999,0);
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    private void destroyMedia() {
        if (mediaPlayer != null) {
            // Nulling the field lets `play` detect that it needs a new player.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
