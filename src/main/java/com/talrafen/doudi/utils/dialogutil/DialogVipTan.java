/*
 * Shows a non-cancelable membership prompt with two controls, each forwarding to the onClick
 * interface: the get text calls toVip and the close icon calls toClose. Neither branch dismisses
 * the dialog, so the receiver must call dismiss(). setClick must be set before any tap.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogVipTan {
    /**
     * Holds the dialog from the last showTanDialog call; dismiss() does nothing while it is null.
     */
    private Dialog dialogs_vip;
    private Activity activity;

    public interface onClick{
        void toVip();
        void toClose();
    }
    private onClick click;
    public void setClick(onClick onClick){
        this.click=onClick;
    }

    public DialogVipTan(Activity activity){
        this.activity=activity;
    }


    public void showTanDialog() {
        if (AppUtil.isDismiss(activity)) {
            dialogs_vip = new Dialog(activity, R.style.Dialog);
            View blackUserView = View.inflate(activity, R.layout.dialog_tanvip_lay, null);
            TextView vip_tv = blackUserView.findViewById(R.id.vip_getvip_tv);
            ImageView close_iv = blackUserView.findViewById(R.id.iv_vip_tan_close);
            vip_tv.setOnClickListener(clickListener);
            close_iv.setOnClickListener(clickListener);
            // Cancel is disabled, so the back key leaves the dialog up and it closes only through
            // dismiss(), even after the close icon is tapped.
            dialogs_vip.setCancelable(false);
            dialogs_vip.setContentView(blackUserView);
            dialogs_vip.show();
        }
    }


    public void dismiss() {
        if (dialogs_vip != null) {
            dialogs_vip.dismiss();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.vip_getvip_tv:
                    click.toVip();
                    break;
                case R.id.iv_vip_tan_close:
                    click.toClose();
                    break;
            }
        }
    };
}
