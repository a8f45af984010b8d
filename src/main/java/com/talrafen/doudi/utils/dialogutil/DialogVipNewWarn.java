/*
 * Shows a non-cancelable membership prompt that states how many free uses remain and offers two
 * actions through the onClick interface. Only the close icon dismisses the dialog itself. The
 * toSync and toVip buttons just call back, so the dialog stays open unless the receiver calls
 * dismiss(). setClick must run before either button is tapped, because the listener calls click
 * without a check.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogVipNewWarn {

    private Dialog dialog;
    private Activity activity;

    public interface onClick{
        void toSync();//同步视频
        void toVip();//去开通
    }
    private onClick click;
    public void setClick(onClick onClick){
        this.click=onClick;
    }

    public DialogVipNewWarn(Activity activity){
        this.activity=activity;
    }


    public void showVipDialog(String canHeCheng) {
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View lay = View.inflate(activity, R.layout.dialog_vipnewwarn_lay, null);
            TextView cancle_tv = lay.findViewById(R.id.cancle_vip_tv);
            ImageView close_iv = lay.findViewById(R.id.iv_vip_tan_close);
            TextView vip_tv = lay.findViewById(R.id.vip_getvip_tv);
            TextView shiyong_count_tv = lay.findViewById(R.id.shiyong_count_tv);
            // The count is joined into the text exactly as given, with no number check, so a null
            // argument shows as "null".
            shiyong_count_tv.setText("您还可以免费合成"+canHeCheng+"次");
            cancle_tv.setOnClickListener(clickListener);
            close_iv.setOnClickListener(clickListener);
            vip_tv.setOnClickListener(clickListener);
            // With cancel disabled, the back key does not close the dialog; it closes only through
            // the close icon or a call to dismiss().
            dialog.setCancelable(false);
            dialog.setContentView(lay);
            dialog.show();
        }
    }


    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // This branch and the vip_getvip_tv branch leave the dialog open and hand control
                // to the receiver.
                case R.id.cancle_vip_tv:
                    click.toSync();
                    break;
                case R.id.iv_vip_tan_close:
                    dismiss();
                    break;
                case R.id.vip_getvip_tv:
                    click.toVip();
                    break;
            }
        }
    };
}
