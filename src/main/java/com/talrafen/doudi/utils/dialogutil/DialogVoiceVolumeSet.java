/*
 * Lets the user pick a volume on a full-screen, bottom-gravity dialog that holds a SeekBar, a
 * numeric label, a reset text, a confirm text and close controls. showVoiceSet seeds the bar, the
 * volume field and the label from the caller's starting value. After that, the seek listener and
 * the shared click listener keep volume and the label in step. Confirm hands the current volume to
 * OnClick.onConfirm and closes. Reset returns the volume to 100, and tapping the root layout or
 * the close icon only closes.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogVoiceVolumeSet {
    private Activity activity;
    private Dialog dialog;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public OnClick clickListener;
    private TextView tvVolume;
    SeekBar volumeBar;
    /**
     * Volume reported on confirm; it is overwritten with yuanVolume on every showVoiceSet, and 100
     * matches the reset value used in the click handler.
     */
    private int volume = 100;


    public interface OnClick {
        void onConfirm(int volume);
    }

    public DialogVoiceVolumeSet(Activity activity) {
        this.activity = activity;
    }

    public void showVoiceSet(int yuanVolume) {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_volume_set_lay, null);
            RelativeLayout rl=view.findViewById(R.id.dialog_lay);
             volumeBar = (SeekBar) view.findViewById(R.id.voiceset_volumeBar);
             tvVolume = (TextView) view.findViewById(R.id.tv_seekbar_volume);
            TextView tvMore = (TextView) view.findViewById(R.id.return_config_tv);
            TextView tvOK = (TextView) view.findViewById(R.id.bottom_confirm_tv);
            ImageView iv_close = view.findViewById(R.id.set_close_iv);
            tvOK.setOnClickListener(click);
            iv_close.setOnClickListener(click);
            tvMore.setOnClickListener(click);
            rl.setOnClickListener(click);
            // The listener is attached before setProgress, so a changed starting value also passes
            // through onProgressChanged. If the value equals the bar's current progress no
            // callback fires, which is why volume and the label are also set directly below.
            volumeBar.setOnSeekBarChangeListener(onSeekBarChangeListener);//音量调节的监听
            volumeBar.setProgress(yuanVolume);
            volume = yuanVolume;
            tvVolume.setText(String.valueOf(yuanVolume));
            dialog.setCancelable(true);
            dialog.setContentView(view);



            // Removing decor padding and using MATCH_PARENT for both sizes makes the layout cover
            // the whole screen, with BOTTOM gravity anchoring the window.
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams attributes = window.getAttributes();

            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(attributes);
            dialog.show();
        }
    }
    /**
     * One listener serves all four views and branches on the clicked view's id; ids not listed
     * fall through and do nothing.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //点击恢复默认音量
                case R.id.return_config_tv:
                    // setProgress(100) fires onProgressChanged only when the bar is not already at
                    // 100, so volume and the label are also set explicitly to cover that case.
                    volumeBar.setProgress(100);
                    volume = 100;
                    tvVolume.setText(String.valueOf(volume));
                    break;
                //点击确定回传当前的音量
                case R.id.bottom_confirm_tv:
                    // Reports the value from the latest progress change or reset, then closes the
                    // dialog.
                    clickListener.onConfirm(volume);
                    dismiss();
                    break;
                // Tapping the outer layout closes the dialog exactly as the close icon does.
                case R.id.dialog_lay:
                case R.id.set_close_iv:
                    dismiss();
                    break;
            }
        }
    };
    //音量调节监听
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            // Runs for user drags and for programmatic setProgress alike; for example, dragging to
            // 37 sets volume to 37 and the label to "37".
            volume = progress ;
            tvVolume.setText(String.valueOf(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Re-reads the final progress when a drag ends; this matches what onProgressChanged
            // already stored.
            int progress = seekBar.getProgress();
            volume = progress;
            tvVolume.setText(String.valueOf(volume));


        }
    };

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
