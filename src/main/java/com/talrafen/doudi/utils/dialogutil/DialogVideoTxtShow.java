/*
 * Shows the given text in a full-screen, bottom-gravity dialog that can copy it. showVideoTxtShow
 * fills the text view and points the copy text, the close icon and the root layout at one shared
 * listener. The copy branch reads the text view back, copies it through StringUtil, shows a
 * centered toast and closes. The other two branches only close.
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
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;
import com.talrafen.doudi.utils.baseutil.StringUtil;
import com.talrafen.doudi.utils.baseutil.ToastHelper;

public class DialogVideoTxtShow {
    private Dialog dialog;
    private Activity activity;
    /**
     * Kept as a field because the copy branch reads the shown text from it after showVideoTxtShow
     * has returned; it stays null until the first show.
     */
    private TextView tvContent;

    public DialogVideoTxtShow(Activity activity) {
        this.activity = activity;
    }

    public void showVideoTxtShow(String content) {
        // Each passing call builds a new Dialog and replaces the field, so dismiss() closes only
        // the newest one.
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View lay = View.inflate(activity, R.layout.dialog_videotxt_show_lay, null);
            RelativeLayout dialog_lay = lay.findViewById(R.id.dialog_lay);
            TextView tv_copy = lay.findViewById(R.id.bottom_copy_tv);
            tvContent = lay.findViewById(R.id.video_text_tv);
            tvContent.setText(content);
            ImageView iv_close = lay.findViewById(R.id.set_close_iv);
            tv_copy.setOnClickListener(click);
            iv_close.setOnClickListener(click);
            dialog_lay.setOnClickListener(click);
            dialog.setCancelable(true);
            dialog.setContentView(lay);
            //将属性设置给窗体
            Window dialogWindow = dialog.getWindow();
            // Zero decor padding plus MATCH_PARENT width and height make the dialog fill the
            // screen, so dialog_lay receives every tap that no child consumes and closes the
            // dialog.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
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
                case R.id.bottom_copy_tv:
                    // Copies what the view shows now, which is the content passed to the last show
                    // call.
                    StringUtil.copyStr(activity, tvContent.getText().toString());
                    ToastHelper.showCenterToast("视频文案已复制");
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
