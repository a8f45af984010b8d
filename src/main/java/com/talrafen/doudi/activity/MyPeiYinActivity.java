/*
 * Lists the saved dubbing recordings stored through LitePal and plays or deletes them when a row
 * is tapped. onCreate loads every PeiYLogDb row, hands the list to MyPeiYinAdapter and registers
 * play and delete callbacks that look up that same list by row position. playSound and setPlayPath
 * share one MediaPlayer field and voice_url, the path of the last file that started. Together
 * these decide whether to toggle the current clip or replace the player. Each start or pause is
 * mirrored to the adapter through setVoicePlay. destroyMedia releases the player from the back
 * button, onBackPressed and onDestroy.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.MyPeiYinAdapter;
import com.talrafen.doudi.db.PeiYLogDb;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.musicutil.FileMusicUtils;

import java.io.IOException;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 功能：我的配音页面
 */
public class MyPeiYinActivity extends AppCompatActivity {
    private Activity activity;
    private ListView peiyinView;
    private TextView tvNoData;
    /**
     * Rows loaded once in onCreate; the adapter callbacks address them by list position, so a
     * delete must also remove the entry here to keep positions aligned.
     */
    private List<PeiYLogDb> peiYLogData;
    //播放器
    private MediaPlayer mediaPlayer;
    MyPeiYinAdapter peiYinAdapter;
    /**
     * Path of the last file that started playing; it is empty at first, so the first tap always
     * takes the new-player branch of playSound, and a failed start leaves it unchanged.
     */
    private String voice_url = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_peiyin);
        activity = this;
        peiyinView = findViewById(R.id.peiyin_view);
        tvNoData = findViewById(R.id.no_data_tv);
        //本地配音数据
        peiYLogData = DataSupport.findAll(PeiYLogDb.class);
        //退出
        RelativeLayout rlBackFinish = findViewById(R.id.back_lay);
        rlBackFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //销毁播放
                destroyMedia();
                finish();
            }
        });
        //没有数据的时候
        if (peiYLogData == null || peiYLogData.isEmpty()) {
            // With no rows the method returns before the adapter is created, so the callback setup
            // below is only reached when peiYinAdapter exists.
            return;
        } else {
            peiyinView.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
            peiYinAdapter = new MyPeiYinAdapter(activity, peiYLogData);
            peiyinView.setAdapter(peiYinAdapter);
        }
        peiYinAdapter.setClick(new MyPeiYinAdapter.onClick() {
            @Override
            public void play(int position) {
                // A row is played only if its path is non-empty and the file exists on disk;
                // either failure shows the same toast and leaves the player as it is.
                if (!TextUtils.isEmpty(peiYLogData.get(position).file_path)) {
                    if (FileMusicUtils.checkFileExist(peiYLogData.get(position).file_path)) {
                        playSound(peiYLogData.get(position).file_path, position);
                    } else {
                        ToastHelper.showToast("播放链接不可用");
                    }
                } else {
                    ToastHelper.showToast("播放链接不可用");
                }
            }

            @Override
            public void delete(int position) {
                // The database delete matches on create_time, so every stored row with that
                // timestamp is removed, while only the tapped entry leaves the in-memory list.
                DataSupport.deleteAll(PeiYLogDb.class, "create_time = ?", peiYLogData.get(position).create_time);
                peiYLogData.remove(position);
                //没有数据的时候
                if (peiYLogData == null || peiYLogData.isEmpty()) {
                    tvNoData.setVisibility(View.VISIBLE);
                    peiyinView.setVisibility(View.GONE);
                }
                peiYinAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 开始播放音频
     *
     * @param voice_path 音频地址
     * @param position 当前播放第几条
     */
    private void playSound(String voice_path, int position) {
        // Same path as the last start: one tap pauses with code 2, the next resumes with code 1.
        // For example, tap A, then tap A again to pause and once more to resume; tapping B instead
        // takes the else branch.
        if (voice_url.equals(voice_path)) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                setPlayPath(voice_path, position);
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    peiYinAdapter.setVoicePlay(position, 2);
                } else {
                    mediaPlayer.start();
                    peiYinAdapter.setVoicePlay(position, 1);
                }
                peiYinAdapter.notifyDataSetChanged();
            }
        } else {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                mediaPlayer = new MediaPlayer();
            }
            setPlayPath(voice_path, position);
        }
    }

    /**
     * 设置音频播放的地址
     *
     * @param voice_path 音频地址
     * @param position 当前播放第几条
     */
    private void setPlayPath(String voice_path, int position) {
        // The row is marked before preparation, so the list redraws even if prepare then fails.
        peiYinAdapter.setVoicePlay(position, 1);
        peiYinAdapter.notifyDataSetChanged();
        try {
            mediaPlayer.setDataSource(voice_path);
            // prepare() is synchronous, so start() runs only after the file is loaded; an
            // IOException skips both start() and the voice_url update.
            mediaPlayer.prepare();
            mediaPlayer.start();
            if (!TextUtils.isEmpty(voice_path)) {
                voice_url = voice_path;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the adapter gets the same call that the completion listener makes.
            peiYinAdapter.setVoicePlay(99999, 0);
            peiYinAdapter.notifyDataSetChanged();
            ToastHelper.showToast("播放链接不可用");
        }
        // The listener is attached whether or not the start succeeded, and when the clip ends it
        // sends the adapter the same reset call as the failure path.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                peiYinAdapter.setVoicePlay(99999, 0);
                peiYinAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 销毁音频
     */
    private void destroyMedia() {
        // The null check makes a repeated call after release do nothing, which matters because the
        // back button, onBackPressed and onDestroy can all reach this method.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        destroyMedia();
    }

    @Override
    protected void onDestroy() {
        destroyMedia();
        super.onDestroy();
    }
}
