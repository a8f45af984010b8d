/*
 * Shows a full-screen sheet anchored at the bottom with a SeekBar for background volume, keeping
 * the working value in bgVolume and its text label in sync. The SeekBar listener updates bgVolume
 * as the bar moves. Reset returns it to 4, and confirm passes the current value to
 * OnClick.onConfirm before closing. Closing with the close icon, a tap on the background layout or
 * the back key reports nothing.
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

public class DialogVideoBgVolumeSet {
    private Activity activity;
    public DialogVideoBgVolumeSet.OnClick clickListener;
    private Dialog dialog;
    public void setOnClick(DialogVideoBgVolumeSet.OnClick clickListener){
        this.clickListener = clickListener;
    }
    public DialogVideoBgVolumeSet(Activity activity) {
        this.activity = activity;
    }

    /**
     * Default and reset value; showVoiceSet overwrites it with the caller's value.
     */
    private int bgVolume = 4;

    /**
     * Kept as fields because the listeners, created at construction, read them; they only fire
     * after showVoiceSet has assigned them.
     */
    SeekBar bgvolumeBar;
    private TextView tvBgVolume;

    public void showVoiceSet(int bgVolume) {
        if (AppUtil.isDismiss(activity)) {
            this.dialog = new Dialog(this.activity, R.style.Dialog);
            View view = View.inflate(this.activity, R.layout.dialog_bgvolume_set_lay, null);
            RelativeLayout dialog_lay = view.findViewById(R.id.dialog_lay);
            bgvolumeBar = view.findViewById(R.id.volumeset_bgBar);
            tvBgVolume = view.findViewById(R.id.tv_seekbar_bgvolume);
            TextView return_config_tv = view.findViewById(R.id.return_config_tv);
            TextView bottom_confirm_tv = view.findViewById(R.id.bottom_confirm_tv);
            ImageView set_close_iv = view.findViewById(R.id.set_close_iv);

            bottom_confirm_tv.setOnClickListener(click);
            set_close_iv.setOnClickListener(click);
            return_config_tv.setOnClickListener(click);
            dialog_lay.setOnClickListener(click);
            // The listener is attached before setProgress, so a change of progress fires
            // onProgressChanged. The explicit assignment below still sets bgVolume and the label
            // when setProgress leaves the value unchanged and no callback fires.
            bgvolumeBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
            bgvolumeBar.setProgress(bgVolume);
            this.bgVolume = bgVolume;
            tvBgVolume.setText(String.valueOf(bgVolume));

            //设置dialog可以取消，如果设置了false，按手机返回键也不起作用
            this.dialog.setCancelable(true);
            this.dialog.setContentView(view);
            Window window = this.dialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams m = window.getAttributes();
            m.width = WindowManager.LayoutParams.MATCH_PARENT;
            m.height = WindowManager.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT in both directions with BOTTOM gravity spreads the layout over the
            // whole window, anchored at the bottom.
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(m);

            this.dialog.show();
        }
    }


    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires for user drags and for programmatic setProgress calls, so bgVolume always
            // follows the bar.
            bgVolume = progress;
            tvBgVolume.setText(String.valueOf(bgVolume));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Re-reads the final progress when a drag ends. It normally matches what the last
            // onProgressChanged already stored.
            int progress = seekBar.getProgress();
            bgVolume = progress;
            tvBgVolume.setText(String.valueOf(bgVolume));
        }
    };


    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                // The background layout and the close icon both just close the dialog, dropping
                // any change that was not confirmed.
                case R.id.dialog_lay:
                case R.id.set_close_iv:
                    dismiss();
                    break;

                case R.id.return_config_tv:
                    // Reset puts 4 on the bar, in the field and in the label, without closing the
                    // dialog or notifying the listener.
                    bgvolumeBar.setProgress(4);
                    bgVolume = 4;
                    tvBgVolume.setText(String.valueOf(bgVolume));
                    break;

                case R.id.bottom_confirm_tv:
                    // Reports the value before closing, so clickListener must already be set.
                    clickListener.onConfirm(bgVolume);
                    dismiss();
                    break;
            }

        }
    };



    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }


    public interface OnClick {
        void onConfirm(int bgVolume);
    }
}
