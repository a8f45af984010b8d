/*
 * Shows the name and description of the voice passed in and plays its sample address when the
 * listen button is tapped. Each tap releases any earlier player and prepares a new one
 * asynchronously, and onDestroy releases the last one.
 */
package com.talrafen.doudi.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.VoiceBean;
import com.talrafen.doudi.utils.baseutil.ToastHelper;

import java.io.IOException;

/** A voice's details ("voice_model"): name, description and its sample to listen to. */
public class VoiceDetailsActivity extends BaseActivity {
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_details);
        VoiceBean voice = (VoiceBean) getIntent().getSerializableExtra("voice_model");
        findViewById(R.id.details_back_iv).setOnClickListener(v -> finish());
        // Without a voice the fields keep their layout values and the listen button is never
        // wired.
        if (voice == null) {
            return;
        }
        ((TextView) findViewById(R.id.details_name_tv)).setText(voice.getName_dubber());
        ((TextView) findViewById(R.id.details_desc_tv)).setText(voice.getDesc_dubber());
        findViewById(R.id.details_listen_tv).setOnClickListener(v -> listen(voice.getUrl_listen()));
    }

    private void listen(String url) {
        // A null or empty sample address only shows a notice.
        if (TextUtils.isEmpty(url)) {
            ToastHelper.showCenterToast("暂无试听");
            return;
        }
        // Releasing first means repeated taps restart the sample instead of playing two copies at
        // once.
        if (player != null) {
            player.release();
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(url);
            // Playback begins once asynchronous preparation completes.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (IOException e) {
            ToastHelper.showCenterToast("播放失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }
}
