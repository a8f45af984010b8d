/*
 * Shows a full-screen, non-cancelable home popup listing voices from TanVoiceBean items, plays
 * audio previews and hands the chosen voice back through the onClick interface. The current
 * emotion, qingXuBean, starts as the first emotion of the first voice. It changes when an emotion
 * is checked or a voice's play button is tapped. One MediaPlayer field is shared: every handler
 * releases it before acting, and playSound replaces it with a new one. No handler closes the
 * popup; closing happens only through dismiss().
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.VoiceTanAdapter;
import com.talrafen.doudi.bean.OneVoiceBean;
import com.talrafen.doudi.bean.QingXuBean;
import com.talrafen.doudi.bean.TanVoiceBean;
import com.talrafen.doudi.utils.baseutil.AppUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;

import java.io.IOException;
import java.util.List;

/**
 * 首页弹弹框
 *
 */
public class DialogShouYeTan {
    private Activity activity;
    private Dialog dialogs_vip;

    private DialogShouYeTan.onClick click;
    QingXuBean qingXuBean;

    public void setClick(onClick click) {
        this.click = click;
    }

    public DialogShouYeTan(Activity activity) {
        this.activity = activity;
    }

    /**
     * datas must be non-empty and its first item must hold at least one emotion, since both are
     * read at index 0. An empty list throws IndexOutOfBoundsException.
     */
    public void showTanDialog(List<TanVoiceBean> datas) {
        if (AppUtil.isDismiss(activity))
        {

            this.dialogs_vip = new Dialog(this.activity, R.style.Dialog);
            View view = View.inflate(this.activity, R.layout.dialog_tansy_lay, null);
            TextView check_all_voice = view.findViewById(R.id.check_all_voice);
            ImageView iv_sy_tan_close = view.findViewById(R.id.iv_sy_tan_close);
            RecyclerView list_choose_view = view.findViewById(R.id.list_choose_view);
            TextView no_warn_tv = view.findViewById(R.id.no_warn_tv);

           list_choose_view.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false));
            VoiceTanAdapter tanAdapter = new VoiceTanAdapter(activity,datas);
            list_choose_view.setAdapter(tanAdapter);
            // Selecting row 0 makes the highlighted voice match the initial qingXuBean set on the
            // next line.
            tanAdapter.setSelect(0);
            qingXuBean = datas.get(0).getQignxu_shiting_list().get(0);
            tanAdapter.setOnItemClickListener(new VoiceTanAdapter.OnInItemClickListener() {
                @Override
                public void onExcuteCheck(QingXuBean qingXuBean) {
                    if (mediaPlayer != null)
                    {
                        mediaPlayer.release();
                    }
                    DialogShouYeTan.this.qingXuBean = qingXuBean;
                    playSound(qingXuBean.getUrl_listen());
                }
            });
            tanAdapter.setOnItemClick(new VoiceTanAdapter.OnItemClick() {
                @Override
                public void onPlayClick(int position) {
                    // Switching voices resets the emotion to that voice's first entry and plays
                    // it. For example, tapping position 2 highlights row 2 and previews the first
                    // emotion of datas[2].
                    if (mediaPlayer != null)
                    {
                        mediaPlayer.release();
                    }
                    tanAdapter.setSelect(position);
                    qingXuBean = datas.get(position).getQignxu_shiting_list().get(0);
                    playSound(datas.get(position).getQignxu_shiting_list().get(0).getUrl_listen());
                }

                @Override
                public void onMoreClick(int position) {

                }

                @Override
                public void onUseClick(int position) {
                    if (mediaPlayer != null)
                    {
                        mediaPlayer.release();
                    }
                    OneVoiceBean bean = new OneVoiceBean();
                    bean.setDesc_dubber(datas.get(position).getDesc_dubber());
                    bean.setId_peiyin_yuan(datas.get(position).getUuid());
                    bean.setImg_dubber(datas.get(position).getImg_dubber());
                    bean.setName_dubber(datas.get(position).getName_dubber());
                    bean.setUuid_qingxu(qingXuBean.getQingxu_name());
                    bean.setWords_up(datas.get(position).getWords_up());
                    bean.setSpeech_rate(qingXuBean.getSpeech_rate());
                    bean.setPitch_rate(qingXuBean.getPitch_rate());
                    bean.setVolume(qingXuBean.getVolume());
                    SharePManager.setUSE_VOICE_UUID(datas.get(position).getUuid());
                    click.toUse(bean);
                }
            });

            // All three views share clickListener, which dispatches on the view id. That field is
            // initialised at construction, so it is already non-null here.
            check_all_voice.setOnClickListener(clickListener);
            no_warn_tv.setOnClickListener(clickListener);
            iv_sy_tan_close.setOnClickListener(clickListener);

            // Not cancelable, so the back key does not close this popup; only dismiss() does.
            this.dialogs_vip.setCancelable(false);
            this.dialogs_vip.setContentView(view);

            // Zero decor padding plus MATCH_PARENT width and height make the dialog fill the
            // screen.
            Window window = this.dialogs_vip.getWindow();
            window.getDecorView().setPadding(0,0,0,0);
            WindowManager.LayoutParams m = window.getAttributes();
            m.width  = WindowManager.LayoutParams.MATCH_PARENT;
            m.height  = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(m);

            this.dialogs_vip.show();



        }
    }



    /**
     * Each branch releases any playing preview before forwarding to click, and no branch closes
     * the dialog itself.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.check_all_voice)
            {
                if (mediaPlayer != null)
                {
                mediaPlayer.release();
                }
                click.toAllVoice();
            }
            else if (id == R.id.iv_sy_tan_close)
            {
                if (mediaPlayer != null)
                {
                    mediaPlayer.release();
                }
                click.toClose();
            }
            else if (id == R.id.no_warn_tv)
            {
                if (mediaPlayer != null)
                {
                    mediaPlayer.release();
                }
                click.noShow();
            }
        }
    };



    /**
     * Released on every selection or button tap, and recreated by playSound.
     */
    MediaPlayer mediaPlayer;
    /**
     * 播放音频
     */
    private void playSound(String url) {
        // A null or empty URL plays nothing.
        if (!TextUtils.isEmpty(url)) {
            // Either branch ends with a fresh player. The else branch releases the old one first,
            // so two previews never play at once.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                setPlayPath(url);
            } else {
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                setPlayPath(url);
            }
        }
    }

    /**
     * prepareAsync() buffers in the background and playback starts once the source is ready. On
     * IOException the error is only printed and nothing plays.
     */
    private void setPlayPath(String url) {
        try {
            //在mediaplayer中配置要播放文件的
            mediaPlayer.setDataSource(url);
            //播放
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            //进行缓冲
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //播放完成的监听器
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {

            }
        });
    }
    /**
     * IS_LANUCH_START is set to true even when no dialog was ever shown, because it comes before
     * the null check.
     */
    public void dismiss() {
        SharePManager.setIS_LANUCH_START(true);
        if (this.dialogs_vip != null) {
            this.dialogs_vip.dismiss();
        }
    }


    public interface onClick {
        void toAllVoice();
        void toUse(OneVoiceBean bean);
        void toClose();
        void noShow();
    }

}
