/*
 * Shows a full-screen dialog, anchored to the bottom, with a two-option radio group for turning
 * subtitles on or off. showVoiceSet first preselects an option from the code it is given, then
 * attaches the change listener, so only a user's own pick reaches OnClick.onConfirm. That call
 * gets "1" for the first option or "0" for the second, and the dialog then closes. The close icon
 * and the root layout share one click listener that only dismisses. setOnClick has to run before
 * the user picks, because the change handler calls clickListener directly.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogVideoSubtitleSet {
    private Dialog dialog;
    private Activity activity;
    public interface OnClick{
        void onConfirm(String subtitle);
    }
    public OnClick clickListener;
    public void setOnClick(OnClick click){
        this.clickListener=click;
    }
    /**
     * Holds the last reported code and is written just before each onConfirm call, so its initial
     * "1" is never sent without a pick.
     */
    private String isHaveZi = "1";
    public DialogVideoSubtitleSet(Activity activity){
        this.activity=activity;
    }

    public void showVoiceSet(String subtitleType) {
        // Each call that passes this check builds a new Dialog and replaces the field, so
        // dismiss() closes only the newest one.
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View lay = View.inflate(activity, R.layout.dialog_subtitle_set_lay,null);
            RelativeLayout dialog_lay = lay.findViewById(R.id.dialog_lay);
            RadioGroup radioGroup = lay.findViewById(R.id.mysubtitle_control_rgs);
            ImageView iv_close = lay.findViewById(R.id.set_close_iv);
            // Null or empty clears both options, "1" checks the first option, and any other value,
            // for example "0" or "2", checks the second.
            if (TextUtils.isEmpty(subtitleType)){
                radioGroup.clearCheck();
            }else {
                if ("1".equals(subtitleType)){
                    radioGroup.check(R.id.tab_subtitle_ra);//有字幕
                }else {
                    radioGroup.check(R.id.tab_subtitle_rb);//无字幕
                }
            }
            iv_close.setOnClickListener(click);
            dialog_lay.setOnClickListener(click);
            // The listener is attached after the initial check so that preselecting an option does
            // not fire onConfirm and close the dialog at once. Tapping the option that is already
            // checked fires nothing.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.tab_subtitle_ra:
                            isHaveZi = "1";
                            clickListener.onConfirm(isHaveZi);
                            dismiss();
                            break;
                        case R.id.tab_subtitle_rb:
                            isHaveZi = "0";
                            clickListener.onConfirm(isHaveZi);
                            dismiss();
                            break;
                    }
                }
            });
            dialog.setCancelable(true);
            dialog.setContentView(lay);
            //将属性设置给窗体
            Window dialogWindow = dialog.getWindow();
            // Zero decor padding and MATCH_PARENT for both sizes make the dialog cover the screen,
            // so dialog_lay gets any tap no child consumes and closes the dialog through the
            // shared listener.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height =  LinearLayout.LayoutParams.MATCH_PARENT;
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setAttributes(lp);
            dialog.show();
        }
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.set_close_iv:
                case R.id.dialog_lay:
                    dismiss();
                    break;
            }
        }
    };
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
