/*
 * Shows a hint dialog with a bobbing image that closes as soon as the user touches the image or
 * the text, or scrolls the root layout. Closing through dismiss also sets the scroll flag in
 * SharePManager. The endless animation started by setTranslateAnimation is stopped by the dialog's
 * dismiss listener.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.AppUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;

public class DialogScrollWarn {
    private Activity activity;
    private Dialog dialog;

    public DialogScrollWarn(Activity activity) {
        this.activity = activity;
    }

    public void showLoading() {
        if (AppUtil.isDismiss(activity)) {
            this.dialog = new Dialog(this.activity, R.style.Dialog);
            View view = View.inflate(this.activity, R.layout.dialog_scrollwarn_lay, null);
            LinearLayout dialog_lay = view.findViewById(R.id.dialog_lay);
            ImageView dialog_loading_view = view.findViewById(R.id.dialog_loading_view);
            TextView dialog_loading_tv = view.findViewById(R.id.dialog_loading_tv);
            // Must run after this.dialog is assigned above, because setTranslateAnimation attaches
            // its dismiss listener to that dialog.
            setTranslateAnimation(dialog_loading_view);

            // Returning false leaves the touch unconsumed, so the dialog closes on the first touch
            // event of a gesture without blocking the view's own handling.
            dialog_loading_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    dismiss();
                    return false;
                }
            });
            dialog_loading_tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    dismiss();
                    return false;
                }
            });
            // Any change in the root layout's scroll position also closes the dialog.
            dialog_lay.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    dismiss();
                }
            });

            //设置dialog可以取消，如果设置了false，按手机返回键也不起作用
            this.dialog.setCancelable(true);
            this.dialog.setContentView(view);
            this.dialog.show();
        }
    }




    private void setTranslateAnimation(ImageView images){

        // The translation goes 0 → -25 → 0 pixels in each 2000 ms cycle, moving the image up and
        // back. RESTART with INFINITE repeat keeps it looping until it is cancelled.
        ValueAnimator animator = ValueAnimator.ofInt(0, -25, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                System.out.println(animatedValue);
                images.setTranslationY(animatedValue);
                images.requestLayout();


            }
        });
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());  // 在开始和结束减速
        animator.setDuration(2000);
        animator.start();
        // Cancelling on dismiss stops the endless animator, which would otherwise keep updating
        // the image after the dialog has closed.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                animator.cancel();
            }
        });

    }



    /**
     * IS_SHOW_SCROLL is set to true only when a dialog exists. A back-key cancel closes the dialog
     * without passing through here, so the flag is unchanged on that path.
     */
    public void dismiss() {
        if (this.dialog != null) {
            SharePManager.setIS_SHOW_SCROLL(true);
            this.dialog.dismiss();
        }
    }


}
