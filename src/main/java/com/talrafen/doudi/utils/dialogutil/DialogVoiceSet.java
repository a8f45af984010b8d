/*
 * Shows a full-screen voice settings dialog, anchored to the bottom, with four seek bars for the
 * yusu, yudiao, volume and bgVolume values and a two-way choice that sets openReplay. showVoiceSet
 * seeds the bars and labels from a SetVoiceBean read through UserInfoSp, or from the defaults 0,
 * 0, 100 and 5 when none is stored. After that, the seek bar listener keeps the four string fields
 * and their labels in step with the bars. The reset text restores the defaults, the two option
 * layouts switch openReplay through setOpen, and the confirm text passes all five values to
 * OnClick.onConfirm and closes. Nothing in this class writes the bean back.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.SetVoiceBean;
import com.talrafen.doudi.utils.baseutil.AppUtil;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.baseutil.UserInfoSp;

public class DialogVoiceSet {
    private Dialog dialog;
    private Activity activity;

    public interface OnClick {
        /**
         * Each of the four strings holds either the bean's stored text, if its bar never reported
         * a change, or String.valueOf of that bar's last progress. openReplay is 1 or 0.
         */
        void onConfirm(String volume, String yusu, String yudiao, String bgVolume, int openReplay);
    }

    public OnClick clickListener;

    public void setOnClick(OnClick click) {
        this.clickListener = click;
    }

    SeekBar yusuBar, diaoBar, volumeBar, bgvolumeBar;
    private TextView tvDiao, tvVolume, tvYuSu, tvBgVolume;
    /**
     * Every show overwrites these before any callback can read them. The same defaults are
     * repeated in the no-bean branch and in the reset branch, so a changed default has to be
     * changed in all three places.
     */
    private String yusu = ("0"), volume = "100", yudiao = "0", bgVolume = ("5");
    ImageView openIv, closeIv;
    LinearLayout openLay, closeLay;

    /**
     * 1 when the open option is chosen, otherwise 0; it is written only by setOpen.
     */
    private int openReplay;//是否重读

    public DialogVoiceSet(Activity activity) {
        this.activity = activity;
    }

    public void showVoiceSet() {
        // Each call that passes this check builds a new Dialog and replaces the field, so
        // dismiss() closes only the newest one.
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View lay = View.inflate(activity, R.layout.dialog_voice_set_lay, null);
            RelativeLayout dialog_lay = lay.findViewById(R.id.dialog_lay);
            diaoBar = lay.findViewById(R.id.voiceset_diaoBar);
            yusuBar = lay.findViewById(R.id.yususet_volumeBar);
            volumeBar = lay.findViewById(R.id.voiceset_volumeBar);
            bgvolumeBar = lay.findViewById(R.id.volumeset_bgBar);
            tvDiao = lay.findViewById(R.id.tv_seekbar_diao);
            tvYuSu = lay.findViewById(R.id.tv_seekbar_yusu);
            tvVolume = lay.findViewById(R.id.tv_seekbar_volume);
            tvBgVolume = lay.findViewById(R.id.tv_seekbar_bgvolume);
            TextView tv_config = lay.findViewById(R.id.return_config_tv);
            TextView tv_confirm = lay.findViewById(R.id.bottom_confirm_tv);
            ImageView iv_close = lay.findViewById(R.id.set_close_iv);
            openLay = lay.findViewById(R.id.open_lay);
            closeLay = lay.findViewById(R.id.close_lay);
            openIv = lay.findViewById(R.id.openxun_iv);
            closeIv = lay.findViewById(R.id.closexun_iv);
            tv_confirm.setOnClickListener(click);
            iv_close.setOnClickListener(click);
            tv_config.setOnClickListener(click);
            dialog_lay.setOnClickListener(click);
            openLay.setOnClickListener(click);
            closeLay.setOnClickListener(click);
            // Each stored value string must be a decimal integer, because Integer.parseInt throws
            // NumberFormatException on null or non-digit text.
            SetVoiceBean setVoiceBean = UserInfoSp.getObject(activity, SetVoiceBean.class);
            if (setVoiceBean != null) {
                // Safe to run here because openIv and closeIv are already bound above. A stored
                // value of 1 selects open, and any other value selects close.
                setOpen(setVoiceBean.getReplay());
                // Each listener is attached before its setProgress so the change callback updates
                // the field and label. The assignment that follows is still needed, because
                // setProgress fires no callback when the bar is already at that value, and it
                // keeps the bean's own string.
                diaoBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                diaoBar.setProgress(Integer.parseInt(setVoiceBean.getYudiao()));
                yudiao = setVoiceBean.getYudiao();
                yusuBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                yusuBar.setProgress(Integer.parseInt(setVoiceBean.getYusu()));
                yusu = setVoiceBean.getYusu();
                volumeBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                volumeBar.setProgress(Integer.parseInt(setVoiceBean.getVolume()));
                volume = setVoiceBean.getVolume();
                bgvolumeBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                bgvolumeBar.setProgress(Integer.parseInt(setVoiceBean.getBgVolume()));
                bgVolume = setVoiceBean.getBgVolume();
            } else {
                // With no stored bean, the open option is off and each bar gets the same defaults
                // as the field initializers.
                setOpen(0);
                diaoBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                diaoBar.setProgress(0);
                yudiao = "0";
                yusuBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                yusuBar.setProgress(0);
                yusu = "0";
                volumeBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                volumeBar.setProgress(100);
                volume = ("100");
                bgvolumeBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
                bgvolumeBar.setProgress(5);
                bgVolume = ("5");
            }
            // Labels are set from the fields here, so they show the right values even for bars
            // whose setProgress fired no callback.
            tvVolume.setText(volume);
            tvYuSu.setText(yusu);
            tvBgVolume.setText(bgVolume);
            tvDiao.setText(yudiao);
            dialog.setCancelable(true);
            dialog.setContentView(lay);
            //将属性设置给窗体
            Window dialogWindow = dialog.getWindow();
            // Zero decor padding plus MATCH_PARENT in both directions make the dialog cover the
            // screen, so dialog_lay gets every tap that no child consumes.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setAttributes(lp);
            dialog.show();
        }
    }

    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Bars are told apart by view id; a bar with any other id changes nothing.
            if (seekBar.getId() == R.id.yususet_volumeBar) {
                yusu = (String.valueOf(i));
                tvYuSu.setText(yusu);
            } else if (seekBar.getId() == R.id.voiceset_volumeBar) {
                volume = (String.valueOf(i));
                tvVolume.setText(volume);
            } else if (seekBar.getId() == R.id.voiceset_diaoBar) {
                yudiao = (String.valueOf(i));
                tvDiao.setText(yudiao);
            } else if (seekBar.getId() == R.id.volumeset_bgBar) {
                bgVolume = (String.valueOf(i));
                tvBgVolume.setText(bgVolume);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // When a drag ends, the same update runs again with the bar's final progress, so the
            // field and label match where the thumb stopped.
            int i = seekBar.getProgress();
            if (seekBar.getId() == R.id.yususet_volumeBar) {
                yusu = (String.valueOf(i));
                tvYuSu.setText(yusu);
            } else if (seekBar.getId() == R.id.voiceset_volumeBar) {
                volume = (String.valueOf(i));
                tvVolume.setText(volume);
            } else if (seekBar.getId() == R.id.voiceset_diaoBar) {
                yudiao = (String.valueOf(i));
                tvDiao.setText(yudiao);
            } else if (seekBar.getId() == R.id.volumeset_bgBar) {
                bgVolume = (String.valueOf(i));
                tvBgVolume.setText(bgVolume);
            }
        }

    };

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.set_close_iv:
                // dialog_lay is the full-screen root, so a tap there that no child consumes closes
                // the dialog without calling onConfirm. The fields keep their edits only until the
                // next show overwrites them.
                case R.id.dialog_lay:
                    dismiss();
                    break;
                case R.id.return_config_tv:
                    // The fields are set before the setProgress calls, which then report the same
                    // numbers through the change listener. The labels are set again explicitly for
                    // bars already at their default, where no callback fires.
                    volume = "100";
                    yudiao = "0";
                    yusu = "0";
                    bgVolume = "5";
                    ToastHelper.showCenterToast("已恢复初始值");
                    yusuBar.setProgress(0);
                    volumeBar.setProgress(100);
                    diaoBar.setProgress(0);
                    bgvolumeBar.setProgress(5);
                    tvDiao.setText(yudiao);
                    tvBgVolume.setText(bgVolume);
                    tvVolume.setText(volume);
                    tvYuSu.setText(yusu);
                    // Reset also turns openReplay off and highlights the close option.
                    setOpen(0);
                    break;
                case R.id.bottom_confirm_tv:
                    // Hands over the current fields as they are; clickListener must be set,
                    // because it is called without a check.
                    clickListener.onConfirm(volume, yusu, yudiao, bgVolume, openReplay);
                    dismiss();
                    break;
                case R.id.open_lay:
                    setOpen(1);
                    break;
                case R.id.close_lay:
                    setOpen(2);
                    break;
            }
        }

    };

    /**
     * Keeps openReplay and the two check icons in step. Type 1 sets openReplay to 1 and highlights
     * openIv; 2 and every other value set 0 and highlight closeIv. For example, a stored replay of
     * 0 or 2 both show as closed.
     */
    private void setOpen(int type) {
        if (type == 1) {
            openReplay = (1);
            openIv.setImageResource(R.mipmap.ic_choose_yel);
            closeIv.setImageResource(R.mipmap.ic_choose_grey);
        } else if (type == 2) {
            openReplay = 0;
            openIv.setImageResource(R.mipmap.ic_choose_grey);
            closeIv.setImageResource(R.mipmap.ic_choose_yel);
        } else {
            openReplay = 0;
            openIv.setImageResource(R.mipmap.ic_choose_grey);
            closeIv.setImageResource(R.mipmap.ic_choose_yel);
        }
    }

    /**
     * Does nothing before the first show; after that it closes only the dialog from the latest
     * showVoiceSet call.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
