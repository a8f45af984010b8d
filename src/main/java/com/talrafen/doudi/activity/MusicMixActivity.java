/*
 * Mixes two local audio files chosen through LocalMusicActivity, using each seek bar as the volume
 * fraction of its track. Picks return in onActivityResult, where the result code decides the slot
 * (103 first, 104 second) and the path is shown in a label. Mixing goes to
 * AudioTaskCreator.createMixAudioTask and starts only once both paths are set.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.ExampleUtil;
import com.talrafen.doudi.utils.musicutil.AudioTaskCreator;

/**
 * 音频混音
 */
public class MusicMixActivity extends AppCompatActivity implements View.OnClickListener {

    private SeekBar sbAudio1, sbAudio2;
    private float progressAudio1, progressAudio2;
    private String path1, path2;
    private Activity activity;
    private TextView musicPath1, musicPath2, select1, select2, mixTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musicmix);
        activity = this;

        sbAudio1 = (SeekBar) findViewById(R.id.sb_audio_1);
        sbAudio2 = (SeekBar) findViewById(R.id.sb_audio_2);
        musicPath1 = findViewById(R.id.text_yuan1);
        musicPath2 = findViewById(R.id.text_yuan2);
        select1 = findViewById(R.id.text_selectyuan1);
        select2 = findViewById(R.id.text_selectyuan2);
        mixTv = findViewById(R.id.text_mix);

        select1.setOnClickListener(this);
        select2.setOnClickListener(this);
        mixTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.text_mix:
                // With either path missing the tap does nothing and shows no message.
                if (!ExampleUtil.isEmpty(path1) && !ExampleUtil.isEmpty(path2)){
                    mixAudio();                    
                }
                break;
            case R.id.text_selectyuan1:
                //选择音频1
                intent = new Intent(activity, LocalMusicActivity.class);
                // The index tells the picker which slot it fills; the request codes 100 and 101
                // are not checked on return.
                intent.putExtra("index",1);
                startActivityForResult(intent,100);
                break;
            case R.id.text_selectyuan2:
                intent = new Intent(activity, LocalMusicActivity.class);
                intent.putExtra("index",2);
                startActivityForResult(intent,101);
                break;
        }
    }

    private void mixAudio() {
        //设置音量大小百分比
        progressAudio1 = sbAudio1.getProgress() * 1.0f / sbAudio1.getMax();
        progressAudio2 = sbAudio2.getProgress() * 1.0f / sbAudio2.getMax();
        AudioTaskCreator.createMixAudioTask(activity,path1, path2, progressAudio1, progressAudio2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code picks the slot; any other code, such as a cancelled pick, leaves
        // both paths unchanged.
        if (resultCode == 103){
            path1 = data.getStringExtra("path");
            musicPath1.setText(path1);
        }else if (resultCode == 104){
            path2 = data.getStringExtra("path");
            musicPath2.setText(path2);
        }
    }
}
