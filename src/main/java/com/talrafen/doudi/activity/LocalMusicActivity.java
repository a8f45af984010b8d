/*
 * Reads the device's audio entries from MediaStore, newest first, into songs and shows them
 * through SongAdapter with a play button and a choose mark per row. Previews use one MediaPlayer
 * at a time, tracked by playing, and tapping the row that is playing stops it. The action button
 * either returns the chosen file's path to the caller when "index" is above zero or uploads the
 * file as a multipart form otherwise. Both paths first find the chosen song through the isChoose
 * flags.
 */
package com.talrafen.doudi.activity;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.SongAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.SongBean;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManager;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The device's audio files, each with a preview. Opened for upload (from the background music),
 * the chosen one is uploaded and then listed among the background music as the user's own.
 * Opened as a picker with "index" n (from the audio mix), the chosen file's "path" is returned
 * with result 102 + n.
 */
public class LocalMusicActivity extends BaseActivity {
    /**
     * Filled once in onCreate before the adapter is built; the indexes the adapter reports point
     * into this list.
     */
    private final List<SongBean> songs = new ArrayList<>();
    private SongAdapter adapter;
    private MediaPlayer mediaPlayer;
    /**
     * Index into songs of the row now playing, or -1 when nothing plays; stop resets it together
     * with mediaPlayer.
     */
    private int playing = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);
        ListView list = findViewById(R.id.local_music_list);
        findViewById(R.id.local_back_iv).setOnClickListener(v -> finish());
        // The default 0 means upload mode; any positive value means picker mode and changes the
        // button text.
        int index = getIntent().getIntExtra("index", 0);
        TextView action = findViewById(R.id.local_upload_tv);
        if (index > 0) {
            action.setText("确定");
        }
        action.setOnClickListener(v -> {
            if (index > 0) {
                pick(index);
            } else {
                upload();
            }
        });
        // Runs before the adapter is created so the adapter starts with the full list.
        loadSongs();
        adapter = new SongAdapter(this, songs);
        adapter.setOnItemClick(new SongAdapter.OnItemClick() {
            @Override
            public void onPlayClick(int index) {
                play(index);
            }

            @Override
            public void onChooseClick(int index) {
                // Clears every other flag so at most one song is chosen, which is what chosen()
                // relies on.
                for (int i = 0; i < songs.size(); i++) {
                    songs.get(i).isChoose = i == index;
                }
                adapter.setChoose(index);
                adapter.notifyDataSetChanged();
            }
        });
        list.setAdapter(adapter);
        list.setEmptyView(findViewById(R.id.local_empty_tv));
    }

    private void loadSongs() {
        String[] columns = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE};
        // try-with-resources closes the cursor; a null cursor skips the loop and leaves the list
        // empty.
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                SongBean song = new SongBean();
                // Column indexes follow the order of columns above: 0 display name, 1 file path, 2
                // size.
                song.song = cursor.getString(0);
                song.path = cursor.getString(1);
                song.size = cursor.getLong(2);
                songs.add(song);
            }
        }
    }

    private void play(int index) {
        // Captured before stop() resets playing, so a tap on the playing row only stops it, while
        // a tap on another row stops the old preview and starts the new one.
        boolean same = index == playing && mediaPlayer != null;
        stop();
        if (!same) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(songs.get(index).path);
                mediaPlayer.setOnCompletionListener(mp -> stop());
                // prepare is synchronous and returns once the player is ready to start.
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Set only after start succeeds, so a file that fails to open leaves playing at
                // -1.
                playing = index;
            } catch (IOException e) {
                ToastHelper.showCenterToast("无法播放该文件");
                // Releases the player created for the failed file.
                stop();
            }
        }
        // Passes the playing row with 1 while a preview plays, or -1 with 0 after a stop.
        adapter.setSelect(playing, playing >= 0 ? 1 : 0);
        adapter.notifyDataSetChanged();
    }

    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = -1;
    }

    private SongBean chosen() {
        for (SongBean song : songs) {
            if (song.isChoose) {
                return song;
            }
        }
        return null;
    }

    private void pick(int index) {
        SongBean chosen = chosen();
        if (chosen == null) {
            ToastHelper.showCenterToast("请先选择音乐");
            return;
        }
        // The result code carries the caller's slot: index 1 gives 103, index 2 gives 104.
        setResult(102 + index, new android.content.Intent().putExtra("path", chosen.path));
        finish();
    }

    private void upload() {
        SongBean chosen = chosen();
        if (chosen == null) {
            ToastHelper.showCenterToast("请先选择音乐");
            return;
        }
        File file = new File(chosen.path);
        // Shown until the server answers with a status or the request fails.
        DialogLoading loading = new DialogLoading(this);
        loading.showLoading();
        MultipartBody.Part music = MultipartBody.Part.createFormData("music", file.getName(),
                RequestBody.create(MediaType.parse("audio/*"), file));
        RetrofitManager manager = RetrofitManager.getInstance();
        manager.setHEADER_URL("https://api.example/peiyin_doudi/");
        // The user id and the app version go with the file as extra request arguments.
        new RxManager().addObserver(manager.doRequest(manager.getRequestService().upLoadMusic(music, SharePManager.getCachedUserid(),
                getString(R.string.update_version)), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                loading.dismiss();
                ToastHelper.showCenterToast(errorBean.getMessage());
                // Status "1001" closes the screen after the message is shown; any other status
                // keeps it open.
                if ("1001".equals(errorBean.getStatus())) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loading.dismiss();
                ToastHelper.showCenterToast("上传失败");
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any preview still playing when the screen goes.
        stop();
    }
}
