/*
 * Sells a membership on an Android screen. Plans are loaded from the server and split: the plan
 * flagged is_forever goes into a separate highlighted block with an optional countdown, and the
 * other plans go into a horizontal list that is filtered by the chosen payment method. The shared
 * fields chooseBean and payMethod decide what the pay button buys. They are only filled once
 * getPayGuiGe has succeeded and setData has run, so paying before the plan list arrives only shows
 * a toast. WeChat payment is a two-step server exchange (config, then prepay) handed to
 * WXPayUtils, while Alipay gets an order string and runs PayTask on a worker thread, posting the
 * outcome to mHandler. VIP status is fetched again in onResume and after an Alipay success, and
 * the header text is redrawn from the cached values.
 */
package com.talrafen.doudi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.AutoRankAdapter;
import com.talrafen.doudi.adapter.PayExpAdapter;
import com.talrafen.doudi.base.CenterLayoutManager;
import com.talrafen.doudi.bean.AutoNotifyBean;
import com.talrafen.doudi.bean.PayBean;
import com.talrafen.doudi.bean.PayResult;
import com.talrafen.doudi.bean.VipBean;
import com.talrafen.doudi.bean.WxPayBean;
import com.talrafen.doudi.utils.baseutil.CacheShare;
import com.talrafen.doudi.utils.baseutil.IsAvailable;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.baseutil.UserInfoSp;
import com.talrafen.doudi.utils.dialogutil.DialogAutoXufei;
import com.talrafen.doudi.utils.dialogutil.DialogVipTan;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.view.AutoPollRecyclerView;
import com.talrafen.doudi.view.MyTextView;
import com.talrafen.doudi.wxpay.PrepayIdInfo;
import com.talrafen.doudi.wxpay.WXPayUtils;
import com.talrafen.doudi.wxpay.WeiXinConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles every tappable view on the screen through a single onClick switch on view ids. The
 * countdown uses a Timer that posts to timeHandler, and Alipay results use mHandler.
 */
public class VipActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView myView;
    private Activity activity;
    /**
     * Order number returned by the WeChat prepay call, also stored in the WxPayBean saved before
     * payment starts.
     */
    private String orderNum = "";
    /**
     * 0 means WeChat and 1 means Alipay, matching setSelectImage. It defaults to Alipay, and
     * getPayGuiGe sets it to 1 again before the first setData.
     */
    private int payMethod = 1;
    /**
     * Agreement checkbox state: 1 means checked, and the pay button refuses to pay unless it is 1.
     */
    private int xieyiAgree = 0;

    /**
     * Countdown labels filled once per second by timeHandler. Days are shown unpadded and the
     * others are zero-padded by getTv.
     */
    private TextView mDays_Tv, mHours_Tv, mMinutes_Tv, mSeconds_Tv;// 天、时、分、秒
    private Timer mTimer;
    /**
     * Toggles whether the extra benefits image (ivDown) is shown when the benefits row is tapped.
     */
    private boolean isShow = false;
    /**
     * Remaining time for the is_forever plan, copied from its yu_time_* fields in setData and
     * decremented once per tick by computeTime.
     */
    private long mDay = 0L, mHour = 0L, mMin = 0L, mSecond = 0L;// 天，小时，分钟，秒

    private RelativeLayout wechatPay, aliPay, backLay;
    private ImageView ivWechat, ivAliPay;
    /**
     * The plan the pay button and the retention dialog will buy. It is set by setData, by a list
     * item click, or by tapping the forever plan block.
     */
    private PayBean chooseBean;
    private TextView tvShow, shijiTv, tvDate, tvXiyi;
    RelativeLayout showQuanYi;
    ImageView ivUp, ivDown, ivcheck, ivShowBtn;
    RelativeLayout yjhyLay, superLay;
    TextView tvyjName, tvFee, tvDesc, autoTvRule, autotvWarn;
    MyTextView tvOrignalFee;
    LinearLayout autoLinear;
    CenterLayoutManager centerLayoutManager;
    PayExpAdapter payAdapter;
    AutoPollRecyclerView autoView;
    /**
     * Subset of pieceData shown in the list. PayExpAdapter positions index into this list, not
     * into pieceData.
     */
    List<PayBean> middleData;
    /**
     * Full plan list from the server, kept so setData can re-filter it when the payment method
     * changes.
     */
    private List<PayBean> pieceData;

    /**
     * Runs on the main thread, so the countdown labels can be updated here. Timer threads only
     * post message 1 to it.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Steps the clock back one second before drawing, so the first tick, which the
                    // Timer sends with no delay, already shows one second less than the server
                    // value.
                    computeTime();
                    mDays_Tv.setText("" + mDay);
                    mHours_Tv.setText(getTv(mHour));
                    mMinutes_Tv.setText(getTv(mMin));
                    mSeconds_Tv.setText(getTv(mSecond));
                    // Once every unit reads zero, cancelling the Timer stops further ticks;
                    // computeTime clamps at zero, so no negative values are ever shown.
                    if (0L == mSecond && 0L == mDay && 0L == mHour && 0L == mMin) {
                        mTimer.cancel();
                    }
                    break;

            }
        }
    };

    /**
     * The layout must be set before initView looks up its views. Both server requests start here,
     * and their results arrive later through the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        activity = this;
        ImmersionBar.with(this).init();
        initView();
        mTimer = new Timer();
        mDays_Tv = (TextView) findViewById(R.id.days_tv);
        mHours_Tv = (TextView) findViewById(R.id.hours_tv);
        mMinutes_Tv = (TextView) findViewById(R.id.minutes_tv);
        mSeconds_Tv = (TextView) findViewById(R.id.seconds_tv);
        myView = findViewById(R.id.pay_guige_list);
        // Loads the plans; the pay button cannot do anything useful until this request succeeds
        // and setData fills chooseBean.
        getPayGuiGe();
        getAutoData();
    }

    /**
     * Pads a time unit to two digits: 7 becomes "07", and 12 stays "12".
     */
    private String getTv(long value) {
        String daa;
        if (value >= 10) {
            daa = "" + value;
        } else {
            daa = "0" + value;
        }
        return daa;
    }

    /**
     * 开启定时器
     */
    private void startRun() {
        // Each run only posts a message, because views may be touched only on the main thread,
        // which is where timeHandler handles it.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                timeHandler.sendMessage(message);
            }
        };
        if (null != mTimer){
            // Fires at once and then every 1000 ms on the same Timer. mTimer is null after
            // onDestroy, so nothing is scheduled then.
            mTimer.schedule(task, 0, 1000);
        }

    }

    /**
     * 秒 的计算
     */
    private void computeTime() {
        // Borrows from the next larger unit when a unit drops below zero. For example, 1d 0h 0m
        // 0s: the seconds go to -1, so they become 59 and the minutes go to -1; the minutes become
        // 59 and the hours go to -1; the hours become 23 and the days go to 0. The result is 0d
        // 23h 59m 59s.
        mSecond--;
        if (mSecond < 0) {
            mMin--;
            mSecond = 59;
            if (mMin < 0) {
                mMin = 59;
                mHour--;
                if (mHour < 0) {
                    mHour = 23;
                    mDay--;
                    // Reached only when ticking past 0d 0h 0m 0s, so the clock stays at zero
                    // instead of going negative.
                    if (mDay < 0) {
                        // 倒计时结束
                        mDay = 0L;
                        mHour = 0L;
                        mMin = 0L;
                        mSecond = 0L;
                    }
                }
            }
        }
    }

    /**
     * Binds the views, registers this activity as click listener, starts the pay button animation,
     * builds the clickable agreement text and shows the VIP state cached from the last status
     * fetch.
     */
    private void initView() {
        LinearLayout xieyiLay=findViewById(R.id.xieyi_agree_lay);
        ivcheck = findViewById(R.id.order_xieyi_iv);
        tvOrignalFee=findViewById(R.id.vipsuper_orignal_tv);

        autoLinear=findViewById(R.id.auto_linear_lay);
        autoView=findViewById(R.id.poll_gua_recyclerview);
        superLay = findViewById(R.id.super_vip_lay);
        shijiTv = findViewById(R.id.shiji_fee_tv);
        tvDate = findViewById(R.id.show_vip_date);
        ImageView oaySubmit = (ImageView) findViewById(R.id.pay_btn_iv);
        backLay = findViewById(R.id.back_lay);
        wechatPay = findViewById(R.id.weixin_lay);
        aliPay = findViewById(R.id.zfb_lay);
        ivWechat = findViewById(R.id.wechat_select);
        ivAliPay = findViewById(R.id.ali_select);
        tvShow = findViewById(R.id.show_vip_warn);
        tvXiyi = findViewById(R.id.tv_btn_xieyi);
        setAnim(oaySubmit);
        showQuanYi = findViewById(R.id.vip_click_lay);
        ivUp = findViewById(R.id.quanyi_up_iv);
        ivDown = findViewById(R.id.quanyi_down_iv);
        ivShowBtn = findViewById(R.id.quanyi_show_iv);
        yjhyLay = findViewById(R.id.yjhy_lay_bg);
        tvyjName = findViewById(R.id.vipsuper_name_tv);
        tvDesc = findViewById(R.id.vipsuper_desc_tv);
        tvFee = findViewById(R.id.vipsuper_fee_tv);
        autoTvRule=findViewById(R.id.xieyi_vip_tv);
        autotvWarn=findViewById(R.id.auto_paywarn_tv);
        ((RelativeLayout) findViewById(R.id.pay_btn_lay)).setOnClickListener(this);
        yjhyLay.setOnClickListener(this);
        wechatPay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        backLay.setOnClickListener(this);
        showQuanYi.setOnClickListener(this);
        autoTvRule.setOnClickListener(this);
        xieyiLay.setOnClickListener(this);
        // The three agreement titles inside this sentence become links through the fixed character
        // ranges set in callService, so the text and those ranges must change together.
        callService("3.开通特权则默认您已同意斗帝配音《用户协议》、《隐私协议》及《特权服务协议》。", tvXiyi);
        // A cached value of 1 shows the expiry date without an icon; any other value shows the
        // lock icon and the locked label. getIsVip repeats this same logic after refreshing the
        // cache.
        if (SharePManager.getCachedVip() == 1) {
            tvDate.setCompoundDrawables(null, null, null, null);
            tvDate.setText(SharePManager.getCACHED_VIP_END() + "到期");
            tvShow.setText("您已开通VIP会员可享受全部功能");
        } else {
            Drawable drawable = getDrawable(R.mipmap.vip_suotou);
            tvDate.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            tvDate.setText("暂未解锁");
        }
    }

    /**
     * Loads the scale animation for the given view and starts it right away; the parameter name
     * does not limit which view it is used on.
     */
    private void setAnim(View aliPay) {
        Animation anim= AnimationUtils.loadAnimation(activity,R.anim.anim_scal_vipenlarge);
        aliPay.setAnimation(anim);
        anim.start();
    }
    /**
     * Fetches the scrolling list of notices for the block above the plans. The block is shown only
     * when the list is non-empty, and it is hidden when the list is empty, null or the request
     * fails.
     */
    private void getAutoData(){
        autoView.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.VERTICAL,false));
        Map<String,String>map=new HashMap<>();
        map.put("versions",getString(R.string.update_version));
        RxManager rxManager =new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        // RetrofitManagers is a singleton with a settable base URL, so every request in this class
        // sets it right before building its call.
        retrofitManagers.setHEADER_URL("https://service.example/peiyin_doudi/");
        RxObserverListener<List<AutoNotifyBean>> listener = new RxObserverListener<List<AutoNotifyBean>>() {
            @Override
            public void onSuccess(List<AutoNotifyBean> result) {
                if (result!=null&&!result.isEmpty()){
                    autoLinear.setVisibility(View.VISIBLE);
                    AutoRankAdapter adapter=new AutoRankAdapter(activity,result);
                    autoView.setAdapter(adapter);
                    // Starts the auto-scroll of AutoPollRecyclerView once it has an adapter with
                    // data.
                    autoView.start();
            }else{
                    autoLinear.setVisibility(View.GONE);
                }

            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                autoLinear.setVisibility(View.GONE);
            }
        };
        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getVipNotify(map),listener));
    }

    @Override
    public void onClick(View view) {
        // Dispatches taps by view id, and each branch changes only the shared selection or payment
        // state it names.
        switch (view.getId()) {
            case R.id.xieyi_agree_lay:
                if (xieyiAgree == 0) {
                    xieyiAgree = 1;
                } else {
                    xieyiAgree = 0;
                }
                setSelectAgree(xieyiAgree);
                break;
            case R.id.yjhy_lay_bg:
                // Passes 999 to the adapter and redraws it, so the list's own highlight moves off
                // its items while the forever plan block is marked chosen.
                payAdapter.setSelect(999);
                payAdapter.notifyDataSetChanged();
                yjhyLay.setBackgroundResource(R.mipmap.vip_yjhy_bg_xuanzhong);
                // defPosition indexes pieceData, not middleData, because the forever plan is kept
                // out of the list.
                chooseBean = pieceData.get(defPosition);
                shijiTv.setText("￥" + chooseBean.getZhekou_money());
                break;
            case R.id.zfb_lay:
                setSelectImage(1);
                break;
            case R.id.weixin_lay:
                setSelectImage(0);
                break;
            case R.id.back_lay:
                // When the user is not a VIP, back opens the retention dialog instead of closing
                // the screen; onBackPressed applies the same rule.
                if (SharePManager.getCachedVip() == 0) {
                    showvip();
                } else {
                    finish();
                }
                break;
            case R.id.pay_btn_lay:
               // Checks run in this order: the cached youth-mode value must be empty, a plan must
               // be chosen, the agreement must be checked, and the tap must not be a repeated fast
               // click. Only then is the payment method picked.
               if (TextUtils.isEmpty(SharePManager.getKEY_CACHED_SHAONIAN())){
                   if (chooseBean != null) {
                       if (xieyiAgree==1){
                           if (IsAvailable.isNotFastClick()) {
                               if (payMethod == 0) {
                                   getWxConfig();
                               } else {
                                   // Alipay needs its app installed, which isAliPayInstalled finds
                                   // out by resolving its URL scheme. WeChat has no such check
                                   // here.
                                   if (isAliPayInstalled()){
                                       buy_member_ai(chooseBean.getGuige_name());
                                   }else{
                                       ToastHelper.showCenterToast("请先安装支付宝客户端");
                                   }
                               }
                           }
                       }else{
                           ToastHelper.showCenterToast("请先勾选并同意《特权服务协议》");
                       }

                   } else {
                       ToastHelper.showCenterToast("请选择服务类型");
                   }
                }else{
                   ToastHelper.showCenterToast("青少年模式开启中，无法进行支付");
               }
                break;
            case R.id.vip_click_lay:
                isShow = !isShow;
                if (isShow) {
                    ivDown.setVisibility(View.VISIBLE);
                    ivShowBtn.setImageResource(R.mipmap.vip_jiantou_up);

                } else {
                    ivDown.setVisibility(View.GONE);
                    ivShowBtn.setImageResource(R.mipmap.vip_jiantou_down);
                }
                break;
            case R.id.xieyi_vip_tv:
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("type", "5");
                startActivity(intent);
                break;
            default:
                break;

        }

    }

    /**
     * Shows the auto-renewal dialog; confirming it starts the same Alipay order request as the pay
     * button for the given plan name.
     */
    private void showPayDialog(String guigeName){
       DialogAutoXufei dialogAutoXufei=new DialogAutoXufei(activity);
       dialogAutoXufei.showWarn();
       dialogAutoXufei.setOnClick(new DialogAutoXufei.OnClick() {
           @Override
           public void toPay() {
           buy_member_ai(guigeName);
           }
       });
    }

    /**
     * Message code used by the Alipay worker thread so mHandler can tell payment results apart.
     */
    private static final int SDK_PAY_FLAG = 191;

    /**
     * 666 means no plan with is_forever set has been found; setData replaces it with that plan's
     * index in pieceData.
     */
    int defPosition = 666;

    /**
     * 检测是否安装支付宝
     *
     * @return
     */
    public boolean isAliPayInstalled() {
        // Returns true when some installed app can open an alipays: link; resolveActivity gives
        // null when nothing matches.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(getPackageManager());
        return componentName != null;
    }

    /**
     * Makes three fixed character ranges of the text clickable, each opening WebActivity with type
     * 1, 2 or 5. The offsets assume the exact string passed from initView.
     */
    private void callService(String name, TextView tvName) {
        SpannableStringBuilder style = new SpannableStringBuilder(name);
        // updateDrawState draws the link blue and underlined; without it the span would use the
        // TextView's default link style.
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(true);
            }
        }, 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(true);
            }
        }, 24, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("type", "5");
                startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(true);
            }
        }, 31, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight stops a coloured box from flashing on the link when it is
        // pressed, and LinkMovementMethod is what lets the spans receive taps at all.
        tvName.setHighlightColor(Color.TRANSPARENT);
        tvName.setText(style);
        tvName.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the checkbox image for state 0 or 1; any other value leaves the image unchanged.
     */
    private void setSelectAgree(int xieyi) {
        if (xieyi == 0) {
            ivcheck.setImageResource(R.mipmap.order_no_chose);
        } else if (xieyi == 1) {
            ivcheck.setImageResource(R.mipmap.order_chose);
        }
    }

    /**
     * Highlights the picked method's icon and stores it in payMethod. Switching to WeChat also
     * hides the auto-renewal warning, since only Alipay plans show it.
     */
    private void setSelectImage(int method) {
        if (method == 0) {
            payMethod = 0;
            autotvWarn.setVisibility(View.GONE);
            ivWechat.setImageResource(R.mipmap.ic_pay_select);
            ivAliPay.setImageResource(R.mipmap.ic_pay_normal);
        } else if (method == 1) {
            payMethod = 1;
            ivWechat.setImageResource(R.mipmap.ic_pay_normal);
            ivAliPay.setImageResource(R.mipmap.ic_pay_select);
        }
        // Re-filters the list for the new method, because WeChat shows only plans with is_sign 0.
        // This rebuilds the adapter, so the list selection and chooseBean reset.
        if (pieceData != null && !pieceData.isEmpty()) {
            setData();
        }
    }

    /**
     * First step of WeChat payment: it fetches the payment config, caches the app id from
     * resources and the merchant id and key from the server, and then passes the config id to
     * toPayPre.
     */
    private void getWxConfig() {
        String userId = SharePManager.getCachedUserid();
        Map<String, String> map = new HashMap<>();
        map.put("id_user", userId);
        map.put("versions", activity.getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://service.example/peiyin_doudi/");
        RxObserverListener<WeiXinConfig> listener = new RxObserverListener<WeiXinConfig>() {
            @Override
            public void onSuccess(WeiXinConfig result) {
                if (result != null) {
                    SharePManager.setWX_APP_ID(getString(R.string.wx_id));
                    SharePManager.setWX_SHANGHU_ID(result.getMchid());
                    SharePManager.setWX_ZHIFU_KEY(result.getKey());
                    String key = result.getId_sys_wx_config();
                    toPayPre(key);
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // On status "1002" the same request is sent again, and this repeats for as long as
                // the server keeps answering with that status.
                if ("1002".equals(errorBean.getStatus())) {
                    getWxConfig();
                }
            }
        };

        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getWxConfig(map), listener));
    }

    /**
     * Second step of WeChat payment: it asks the server to create an order for chooseBean and
     * hands the returned order number and nonce to WXPayUtils. The result is read later from the
     * cached value checked in onResume.
     */
    private void toPayPre(String id) {
        String userId = SharePManager.getCachedUserid();
        Map<String, String> map = new HashMap<>();
        map.put("id_user", userId);
        map.put("guige_name", chooseBean.getGuige_name());
        map.put("id_sys_wx_config", id);
        // The cached phone number is sent in the openid field, exactly as buy_member_ai does.
        map.put("openid", SharePManager.getCachedPhone());
        map.put("qudao", activity.getString(R.string.youmeng_channel));
        map.put("device", "android");
        map.put("versions", activity.getString(R.string.update_version));
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://service.example/peiyin_doudi/");
        RxObserverListener<PrepayIdInfo> listener = new RxObserverListener<PrepayIdInfo>() {
            @Override
            public void onSuccess(PrepayIdInfo result) {
                if (result != null) {
                    orderNum = result.getOrderNo();
                    WxPayBean info = new WxPayBean();
                    info.setUserid(SharePManager.getCachedUserid());
                    info.setOrderid(orderNum);
                    info.setItem(chooseBean.getGuige_name());
                    info.setAmount(chooseBean.getZhekou_money());
                    // Saves the user, order, plan name and amount through UserInfoSp before
                    // payment starts, so they are stored before the payment screen opens.
                    UserInfoSp.putObject(activity, info);
                    WXPayUtils wxPayUtils = new WXPayUtils();
                    wxPayUtils.Pay(result.getOrderNo(), result.getNonce_str());
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                if ("1002".equals(errorBean.getStatus())) {
                    ToastHelper.showCenterToast("支付失败，请重试");
                }
            }
        };
        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().toPrePay(map), listener));
    }

    /**
     * Shows a toast for the cached payment result and then writes "error" back, so each result is
     * shown once. It then refreshes VIP status whenever a user id is cached.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // "error" is both the default and the reset value, and it matches none of the three
        // branches, so no toast appears.
        String wxPay = CacheShare.getValue(activity, "paydoup", "payresdp", "error");
        if ("succesful".equals(wxPay)) {
            ToastHelper.showCenterToast("支付成功");
            CacheShare.putValue(activity, "paydoup", "payresdp", "error");
        } else if ("fail".equals(wxPay)) {
            ToastHelper.showCenterToast("支付失败");
            CacheShare.putValue(activity, "paydoup", "payresdp", "error");
        } else if ("cancle".equals(wxPay)) {
            ToastHelper.showCenterToast("取消支付");
            CacheShare.putValue(activity, "paydoup", "payresdp", "error");
        }
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            getIsVip();
        }

    }

    /**
     * Requests the plan list for this user, channel and version; a non-null, non-empty reply
     * replaces pieceData and rebuilds the list, and anything else leaves the screen unchanged.
     */
    private void getPayGuiGe() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        LogUtil.log("支付规格参数" + map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://service.example/peiyin_doudi/");
        RxObserverListener<List<PayBean>> listener = new RxObserverListener<List<PayBean>>() {
            @Override
            public void onSuccess(List<PayBean> result) {
                if (result != null && !result.isEmpty()) {
                    pieceData = result;
                   // Resets the method to Alipay so the first filtering in setData matches the
                   // icon state set up in the layout.
                   payMethod=1;
                    setData();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        };
        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().getPayGuiGe(map), listener));
    }

    /**
     * Requests a signed Alipay order string for the plan name; an empty reply does nothing. The
     * request map sends the version under both "version" and "versions".
     */
    private void buy_member_ai(final String guiGeName) {
        String userId = SharePManager.getCachedUserid();

        Map<String, String> map = new HashMap<>();
        map.put("id_user", userId);
        map.put("guige_name", guiGeName);
        map.put("openid", SharePManager.getCachedPhone());
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("version", getString(R.string.update_version));
        map.put("versions", getString(R.string.update_version));

        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://service.example/peiyin_doudi/");
        RxObserverListener<String> listener = new RxObserverListener<String>() {
            @Override
            public void onSuccess(final String result) {
                if (!TextUtils.isEmpty(result)) {
                    // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread
                    // and posts its result map to mHandler instead of touching views here.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // The second argument of payV2 tells the SDK to show its loading
                            // indicator while the order is processed.
                            PayTask alipay = new PayTask(activity);
                            Map<String, String> result1 = alipay.payV2(result, true);
                            if(result1 != null) {
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result1;
                                if (mHandler != null) {
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }

            }

            @Override
            public void onStatus(ErrorBean errorBean) {
            }
        };
        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().buy_member_ai(map), listener));
    }

    /**
     * Created during construction on the main thread, so it handles messages there. It turns the
     * Alipay result map into toasts and refreshes VIP status after a success.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {

                    // PayResult splits the map from payV2 into fields; only resultStatus decides
                    // the branch taken below.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    LogUtil.log("支付回调信息"+resultStatus);
                    // Status "9000" shows success and calls getIsVip so the header shows the new
                    // expiry. "8000" and "6001" get their own toasts, and any other status counts
                    // as a failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastHelper.showCenterToast("支付成功");
                        getIsVip();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastHelper.showCenterToast("支付结果确认中");
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastHelper.showCenterToast("取消支付");
                    } else {
                        ToastHelper.showCenterToast("支付失败");
                    }
                    break;
                }
                // Any message code other than SDK_PAY_FLAG also shows the failure toast.
                default:
                    ToastHelper.showCenterToast("支付失败");
                    break;
            }
        }
    };

    /**
     * Fetches membership status and caches the flag, end time and type in SharePManager, then
     * redraws the header with the same rules initView uses.
     */
    private void getIsVip() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://service.example/peiyin_doudi/");
        RxObserverListener<VipBean> listener = new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean result) {
                if (result != null) {
                    int isVip = result.getIs_member();
                    SharePManager.setCachedVip(isVip);
                    SharePManager.setCACHED_VIP_END(result.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(result.getMember_type());
                    if (SharePManager.getCachedVip() == 1) {
                        tvDate.setCompoundDrawables(null, null, null, null);
                        tvDate.setText(SharePManager.getCACHED_VIP_END() + "到期");
                        tvShow.setText("您已开通VIP会员可享受全部功能");
                    } else {
                        Drawable drawable = getDrawable(R.mipmap.vip_suotou);
                        tvDate.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        tvDate.setText("暂未解锁");
                    }
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
            }
        };
        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().isVip(map), listener));
    }

    /**
     * Rebuilds the plan list from pieceData. For example, with [A forever, B is_sign 0, C is_sign
     * 1], Alipay lists [B, C] and WeChat lists [B], and in both cases defPosition is 0 and A is
     * shown in the separate block.
     */
    private void setData(){
        // A new CenterLayoutManager is made on each call; item clicks use it to scroll the tapped
        // plan to the middle.
        centerLayoutManager=new CenterLayoutManager(activity,CenterLayoutManager.HORIZONTAL,false);
        myView.setLayoutManager(centerLayoutManager);
        if (pieceData != null && !pieceData.isEmpty()){
            middleData=new ArrayList<>();
            for (int i =0;i<pieceData.size();i++) {
                // If more than one plan has is_forever set, the last one's index is kept.
                if (pieceData.get(i).getIs_forever() == 1) {
                    defPosition = i;
                } else {
                    // Plans with is_sign values other than 0 or 1 are never listed, under either
                    // method.
                    if (payMethod==0){
                        if (pieceData.get(i).getIs_sign() == 0) {
                            middleData.add(pieceData.get(i));
                        }
                    }else{
                        if (pieceData.get(i).getIs_sign()==0||pieceData.get(i).getIs_sign()==1){
                            middleData.add(pieceData.get(i));
                        }
                    }
                }
            }
        }
        payAdapter=new PayExpAdapter(activity,middleData);
        myView.setAdapter(payAdapter);
        // When a forever plan exists, it becomes the default choice, its countdown starts if any
        // unit is non-zero, and its block is shown with the original price struck through by
        // MyTextView's colour. Otherwise the first listed plan is selected.
        if (defPosition != 666 && pieceData.size() > defPosition) {
            PayBean guiGeBean = pieceData.get(defPosition);
            mDay = guiGeBean.getYu_time_days();
            mHour = guiGeBean.getYu_time_hour();
            mMin = guiGeBean.getYu_time_minute();
            mSecond = guiGeBean.getYu_time_second();
            if (mDay != 0 || mHour != 0 || mMin != 0 || mSecond != 0) {
                startRun();
            }
            chooseBean = guiGeBean;
            tvOrignalFee.setColor("#72778F");
            tvOrignalFee.setText("￥"+guiGeBean.getOriginal_money());
            tvFee.setText("￥" + guiGeBean.getZhekou_money());
            tvDesc.setText(guiGeBean.getDesc());
            tvyjName.setText(guiGeBean.getGuige_name());
            superLay.setVisibility(View.VISIBLE);
        }else{
            // Here the first list item is both highlighted and chosen, so the price label below
            // shows its discounted amount.
            payAdapter.setSelect(0);
            chooseBean=middleData.get(0);
        }
        shijiTv.setText("￥" + chooseBean.getZhekou_money());
        // An item click unmarks the forever block, moves the highlight and chooses middleData at
        // that position. The auto-renewal warning, with the monthly amount, appears only for
        // Alipay with is_sign 1.
        payAdapter.setOnItemClick(new PayExpAdapter.OnItemClick() {
            @Override
            public void onClickUse(int position) {
                yjhyLay.setBackgroundResource(R.mipmap.vip_yjhy_bg_weixuanzhong);
                payAdapter.setSelect(position);
                payAdapter.notifyDataSetChanged();
                chooseBean=middleData.get(position);
                if (payMethod==1&&chooseBean.getIs_sign()==1){
                    autotvWarn.setVisibility(View.VISIBLE);
                    autotvWarn.setText("会员到期按每月"+chooseBean.getZhekou_money()+"元自动续费，可随时取消，会员自动续费可保证您一直拥有无限创作空间。");
                }else{
                    autotvWarn.setVisibility(View.GONE);
                }
                shijiTv.setText("￥" + chooseBean.getZhekou_money());
                // Scrolls the tapped plan to the centre of the horizontal list.
                centerLayoutManager.smoothScrollToPosition(myView,new RecyclerView.State(),position);
            }
        });

    }

    /**
     * Same rule as the back button: non-VIP users get the retention dialog first.
     */
    @Override
    public void onBackPressed() {
        if (SharePManager.getCachedVip() == 0) {
            showvip();
        } else {
            finish();
        }
    }

    /**
     * Resets the cached payment result and swaps in an empty layout. It also drops pending
     * countdown messages and cancels the Timer so no further ticks are posted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writing "error" back keeps an old result from being toasted the next time this screen
        // resumes.
        CacheShare.putValue(activity, "paydoup", "payresdp", "error");
        setContentView(R.layout.view_null);
        if (timeHandler!=null){
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler=null;
        }
        if (mTimer!=null){
            mTimer.cancel();
            mTimer=null;
        }
    }
    /**
     * Retention dialog: confirming pays for chooseBean with the current method right away,
     * checking only that a plan is chosen. Closing dismisses the dialog and finishes the activity.
     */
    private void showvip(){
       DialogVipTan dialogVipTan=new DialogVipTan(activity);
       dialogVipTan.showTanDialog();
       dialogVipTan.setClick(new DialogVipTan.onClick() {
           @Override
           public void toVip() {
               // With no plan loaded or picked, only a toast is shown, and the dialog is dismissed
               // either way.
               if (chooseBean != null) {
                  if (payMethod==0){
                      getWxConfig();
                  }else{
                      buy_member_ai(chooseBean.getGuige_name());
                  }

               } else {
                   ToastHelper.showCenterToast("请选择服务类型");
               }
               dialogVipTan.dismiss();
           }

           @Override
           public void toClose() {
               dialogVipTan.dismiss();
               finish();
           }
       });
    }
}
