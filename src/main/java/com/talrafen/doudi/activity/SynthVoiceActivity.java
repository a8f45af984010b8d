/*
 * Sends the text, the chosen voice's id and a rate derived from the speed step to the synthesis
 * service through RetrofitManager. On success it plays the returned address with ".mp3" appended,
 * through a MediaPlayer prepared asynchronously. stateTv reports each outcome, and onDestroy
 * releases both the request subscription and the player.
 */
package com.talrafen.doudi.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.VoiceBean;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManager;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The older editor's synthesis: "content" read by "voice_data" at speed step "voice_sudu" (1 to 9,
 * 5 is normal), then played.
 */
public class SynthVoiceActivity extends BaseActivity {
    private TextView stateTv;
    private MediaPlayer player;
    /**
     * Holds the synthesis request so onDestroy can clear it.
     */
    private final RxManager rxManager = new RxManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synth_voice);
        String content = getIntent().getStringExtra("content");
        VoiceBean voice = (VoiceBean) getIntent().getSerializableExtra("voice_data");
        // Defaults to 5 when the extra is missing, which maps to rate 0.
        int speed = getIntent().getIntExtra("voice_sudu", 5);
        stateTv = findViewById(R.id.synth_state_tv);
        ((TextView) findViewById(R.id.synth_content_tv)).setText(content);
        findViewById(R.id.synth_back_iv).setOnClickListener(v -> finish());
        // Without a voice no request is sent and the screen only shows the prompt.
        if (voice == null) {
            stateTv.setText("请先选择配音员");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id_user", SharePManager.getCachedUserid());
        params.put("text", content == null ? "" : content);
        params.put("id_peiyin_yuan", voice.getUuid());
        // The step minus 5, times 100: step 1 gives -400, step 5 gives 0, step 9 gives 400.
        params.put("speech_rate", String.valueOf((speed - 5) * 100));
        params.put("pitch_rate", "0");
        params.put("volume", "100");
        params.put("versions", getString(R.string.update_version));
        RetrofitManager manager = RetrofitManager.getInstance();
        manager.setHEADER_URL("https://api.example/peiyin_doudi/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().syncNewVoice(params), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String url) {
                stateTv.setText("合成成功，正在播放");
                // The returned string is used as an address with ".mp3" appended.
                play(url + ".mp3");
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // Status "1001" leaves the state text as it is; other statuses show the server's
                // message.
                if (!"1001".equals(errorBean.getStatus())) {
                    stateTv.setText(errorBean.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                stateTv.setText("合成失败");
            }
        }));
    }

    private void play(String url) {
        try {
            player = new MediaPlayer();
            player.setDataSource(url);
            // Starts only when prepareAsync finishes, so buffering does not block the UI thread.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (IOException e) {
            ToastHelper.showCenterToast("播放失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the subscriptions held by rxManager, including the synthesis request.
        rxManager.clear();
        if (player != null) {
            player.release();
        }
    }
}
