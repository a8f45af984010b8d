/*
 * Shows a full-screen, non-cancelable offer dialog filled from a PayBean, with a live countdown of
 * days, hours, minutes and seconds. showXfDialog cancels any earlier Timer, copies the remaining
 * time from the bean and starts a one-second Timer whose task posts to timeHandler. The handler
 * calls computeTime to step the count down, redraws the four labels and hides the countdown row at
 * zero. The dialog is shown only when some part of the remaining time is non-zero. Any dismissal
 * records today's date through SharePManager and stops the Timer.
 */
package com.talrafen.doudi.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.PayBean;
import com.talrafen.doudi.utils.baseutil.AppUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.network.DateUtils;
import com.talrafen.doudi.view.MyTextView;

import java.util.Timer;
import java.util.TimerTask;

public class DialogXuFeiWarn {
    private Activity activity;
    private Dialog dialog;

    private Timer mTimer;
    /**
     * Countdown state shared by showXfDialog, computeTime and timeHandler; these initial values
     * are replaced from the PayBean before the timer starts.
     */
    private long mDay = 1;
    private long mHour = 0;
    private long mMin = 0;
    private long mSecond = 32;
    private TextView mDays_Tv;
    private TextView mHours_Tv;
    private TextView mMinutes_Tv;
    private TextView mSeconds_Tv;
    LinearLayout daoJiLay;

    public void setClick(DialogXuFeiWarn.onClick click) {
        this.click = click;
    }

    /**
     * Receives toVip and noShow; it must be set through setClick before those buttons are tapped.
     */
    private onClick click;

    public interface onClick {
        void toVip();

        void noShow();
    }

    public DialogXuFeiWarn(Activity activity) {
        this.activity = activity;
    }


    public void showXfDialog(PayBean payBean) {
        if (AppUtil.isDismiss(activity)) {
            // Cancelling the old Timer first keeps a repeated showXfDialog from running two tasks
            // that both decrement the same fields.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_xufeiwarn_lay, null);
            ImageView closeIv = view.findViewById(R.id.iv_sy_tan_close);
            MyTextView xufei = view.findViewById(R.id.xufei_tv);
            daoJiLay = view.findViewById(R.id.daoji_time_lay);
            TextView endDay = view.findViewById(R.id.vip_endday_tv);
            TextView price = view.findViewById(R.id.vip_price_tv);
            TextView day = view.findViewById(R.id.vip_day_tv);
            TextView noShowTv = view.findViewById(R.id.no_show_tv);
            TextView toVip = view.findViewById(R.id.to_vip_tv);

            mDays_Tv = view.findViewById(R.id.days_tv);
            mHours_Tv = view.findViewById(R.id.hours_tv);
            mMinutes_Tv = view.findViewById(R.id.minutes_tv);
            mSeconds_Tv = view.findViewById(R.id.seconds_tv);


            endDay.setText(String.valueOf(payBean.getVip_days_yu()));
            price.setText(payBean.getZhekou_money());


            //判断是不是永久的 日月年
            xufei.setColor("#8E4E2A");
            // With is_forever equal to 1, the plan name replaces the day count and the "/plan
            // name" suffix is left off the original price. Otherwise, for example, days 30 shows
            // "30天".
            if (payBean.getIs_forever() == 1) {
                day.setText(payBean.getGuige_name());
                xufei.setText("原价" + payBean.getOriginal_money() + "元");
            } else {
                day.setText(payBean.getDays() + "天");
                xufei.setText("原价" + payBean.getOriginal_money() + "元" + "/" + payBean.getGuige_name());
            }


            closeIv.setOnClickListener(clickListener);
            toVip.setOnClickListener(clickListener);
            noShowTv.setOnClickListener(clickListener);
            // The remaining time must be copied in before startRun, because the first tick fires
            // at once and already subtracts one second.
            mDay = payBean.getYu_time_days();
            mHour = payBean.getYu_time_hour();
            mMin = payBean.getYu_time_minute();
            mSecond = payBean.getYu_time_second();

            startRun();
            dialog.setCancelable(false);
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
            // When all four parts are zero the dialog is built but never shown.
            if (mSecond != 0 || mDay != 0 || mHour != 0 || mMin != 0) {
                dialog.show();
            }


            // Runs on every dismissal path: the close icon, toVip, noShow or dismiss(). Setting
            // mTimer to null means a later showXfDialog skips the cancel step and just creates a
            // new Timer.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    SharePManager.setCACHED_CORRENT_DAY(DateUtils.getToday());
                    mTimer.cancel();
                    mTimer = null;
                }
            });

        }
    }

    /**
     * Branches on view id; toVip and noShow notify the listener first and then close the dialog.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_sy_tan_close:
                    dismiss();
                    break;
                case R.id.to_vip_tv:
                    click.toVip();
                    dismiss();
                    break;
                case R.id.no_show_tv:
                    click.noShow();
                    dismiss();
                    break;
            }
        }
    };

    /**
     * 设置tv，不足两位补0
     */
    private String getTv(long days) {
        // Pads single digits to two characters, for example 7 becomes "07" while 12 stays "12".
        if (days >= 10) {
            return days + "";
        } else {
            return "0" + days;
        }
    }

    /**
     * 开始计时
     */
    private void startRun() {
        // The TimerTask runs on the Timer's own thread, so it only posts message 1, and
        // timeHandler touches the views on its own thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                timeHandler.sendMessage(message);
            }
        };
        // Delay 0 and period 1000 ms: the first tick happens immediately, then one tick every
        // second.
        mTimer.schedule(timerTask, 0, 1000);

    }

    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //每秒刷新倒计时
                computeTime();
                // Days are shown unpadded and the other fields padded; 1 day 2 h 5 min 9 s
                // displays "1", "02", "05", "09".
                mDays_Tv.setText("" + mDay);
                mHours_Tv.setText(getTv(mHour));
                mMinutes_Tv.setText(getTv(mMin));
                mSeconds_Tv.setText(getTv(mSecond));
                // Once everything reaches zero the timer stops and the countdown row is hidden,
                // while the dialog itself stays open.
                if (mSecond == 0 && mDay == 0 && mHour == 0 && mMin == 0) {
                    mTimer.cancel();
                    daoJiLay.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Subtracts one second, borrowing from minutes, then hours, then days. For example, 1 day
     * 00:00:00 becomes 0 days 23:59:59. Stepping past 0 days 00:00:00 drives the day count
     * negative, and every field is then clamped to zero, so the count stops rather than wrapping.
     */
    private void computeTime() {
        mSecond--;
        if (mSecond < 0) {
            //秒数不足时向分钟借位
            mMin--;
            mSecond = 59;
            if (mMin < 0) {
                //如果分钟也不能退位了 则时针退位
                mMin = 59;
                //小时
                mHour--;
                if (mHour < 0) {
                    //天
                    mHour = 23;
                    mDay--;
                    if (mDay < 0) {
                        //倒计时结束，全部归零
                        mDay = 0;
                        mHour = 0;
                        mMin = 0;
                        mSecond = 0;
                    }
                }

            }
        }


    }




    /**
     * Dismissing fires the dismiss listener, which stores today's date and stops the timer.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
