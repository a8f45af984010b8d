/*
 * Shows a non-cancelable warning before speech synthesis that long text will be truncated,
 * optionally stating the current voice's word limit. Confirming calls toVoice on the listener and
 * then closes the dialog; declining only closes it.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;

public class DialogToVoice {
    private Activity activity;
    public DialogToVoice.OnClick clickListener;

    private Dialog dialog;

    public void setOnClick(DialogToVoice.OnClick clickListener) {
        this.clickListener = clickListener;
    }

    public DialogToVoice(Activity activity) {
        this.activity = activity;
    }

    public void showWarn(int wordMax) {
        if (AppUtil.isDismiss(activity)) {
            this.dialog = new Dialog(this.activity, R.style.Dialog);
            View view = View.inflate(this.activity, R.layout.dialog_tovoice_lay, null);
            TextView warn_content = view.findViewById(R.id.warn_content);
            TextView yes_tv = view.findViewById(R.id.yes_tv);
            TextView no_tv = view.findViewById(R.id.no_tv);

            // A wordMax of 0 shows only the truncation warning. Any other value adds a second line
            // with the limit, so 300 ends the text with "不得超过300字)".
            if (wordMax ==0)
            {
                warn_content.setText("文本过长会被自动截断,请关注长度!");
            }
            else {
                warn_content.setText("文本过长会被自动截断,请关注长度!\n(当前配音员单次合成字数不得超过" + wordMax + "字)");
            }

            yes_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the dialog closes, so it must be set through
                    // setOnClick before the user can tap yes.
                    clickListener.toVoice();
                    dismiss();
                }
            });
            no_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // With cancelable off, the back key is ignored and only the two buttons close the
            // dialog.
            this.dialog.setCancelable(false);

            this.dialog.setContentView(view);
            this.dialog.show();
        }
    }

    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }


    public interface OnClick {
        void toVoice();
    }
}
