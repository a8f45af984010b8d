/*
 * Shows a full-screen, non-cancelable grid of QingXuBean entries and pre-selects the entry whose
 * name matches the constructor argument. It starts playing that entry's preview URL. Tapping a
 * grid item pauses the current preview, stores the item in qingxu, reports it through
 * OnClick.onPlay and moves the adapter's selection. The use button closes the dialog and passes
 * the stored item to OnClick.onClick. Each playSound call replaces any previous MediaPlayer with a
 * new one that starts once asynchronous preparation finishes, and the dismiss listener releases
 * the player.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.DuoQingxAdapter;
import com.talrafen.doudi.bean.QingXuBean;
import com.talrafen.doudi.utils.baseutil.AppUtil;

import java.io.IOException;
import java.util.List;

public class DuoQingxuDialog {
    private Activity activity;
    private Dialog dialog;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public OnClick clickListener;
    DuoQingxAdapter adapter;
    MediaPlayer mediaPlayer;
    /**
     * Assigned only in the grid's item-click handler; the use button passes whichever item was
     * tapped last.
     */
    QingXuBean qingxu;
    /**
     * Index of the pre-selected entry; on a fresh instance it stays 0 when no name matches, so the
     * first entry is highlighted and played.
     */
    private int posIndex;
    //初始化值
    private String qingxu_name = "";
    public interface OnClick {
        void onClick(QingXuBean qingXuBean);
        void onPlay(QingXuBean qingXuBean);
    }

    public DuoQingxuDialog(Activity activity, String qingxu_name) {
        this.activity = activity;
        this.qingxu_name = qingxu_name;
    }
    public void showInfo(List<QingXuBean> data) {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_qingxu_lay, null);
            TextView useTv = (TextView) view.findViewById(R.id.use_button_tv);
            GridView qingxu_view = (GridView) view.findViewById(R.id.qingxu_view);
            // Null or empty data leaves the grid without an adapter or click handling, and nothing
            // plays; the use button is still wired.
            if (data != null && !data.isEmpty()) {
                // The loop does not stop at the first match, so with duplicate names the last one
                // wins; for example, names [A, B, A] searched for A give index 2.
                for (int i = 0; i < data.size(); i++) {
                    if (qingxu_name.equals(data.get(i).getQingxu_name())) {//取出声音名字相同的地址值
                        posIndex = i;
                    }
                }
                //开始播放声音
                playSound(data.get(posIndex).getUrl_listen());
                // setSelect is called after setAdapter so the adapter highlights the pre-selected
                // position.
                adapter = new DuoQingxAdapter(activity,data);
                qingxu_view.setAdapter(adapter);
                adapter.setSelect(posIndex);
                qingxu_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only pauses playback; this class starts no new preview here and hands
                        // the tapped item to onPlay instead.
                        if (mediaPlayer != null){
                            mediaPlayer.pause();
                        }
                        qingxu=data.get(position);
                        clickListener.onPlay(qingxu);
                        adapter.setSelect(position);
                    }
                });
            }

            useTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing first lets the dismiss listener release the player before onClick
                    // runs.
                    dismiss();
                    clickListener.onClick(qingxu);
                }
            });

            dialog.setCancelable(false);
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
            dialog.show();

            // Any dismissal releases the player, so a later playSound builds a fresh one.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (mediaPlayer != null){
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }

            });
        }
    }

    /**
     * 播放试听音频
     */
    private void playSound(String url) {
        // A null or empty URL does nothing, and any existing player keeps its current state.
        if (!TextUtils.isEmpty(url)){
            // Both branches end with a new MediaPlayer and a setPlayPath call; the else branch
            // releases the old player first, so only one player is held at a time.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                setPlayPath(url);
            } else {
                // 释放资源
                mediaPlayer.release();
                //创建 MediaPlayer 恢复初始状态
                mediaPlayer = new MediaPlayer();
                //设置播放数据源  设置播放路径
                setPlayPath(url);

            }

        }

    }
    /**
     * prepareAsync() prepares in the background and playback starts once the source is ready. On
     * IOException the trace is printed and playback does not start.
     */
    private void setPlayPath(String url) {
        try {
            //设置播放数据源  设置播放路径
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //开始播放
                    mp.start();
                }
            });
            //异步准备播放
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The completion handler is empty, so a finished preview keeps its player allocated until
        // the next playSound or a dialog dismissal releases it.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });


    }
    /**
     * Dismissing fires the listener set in showInfo, which releases the player.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
