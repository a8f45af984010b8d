/*
 * Runs the screen for buying a zishu package: it loads the package tiers, checks membership and
 * the current zishu count with the server, lets the user pick WeChat Pay or Alipay, and starts the
 * payment. onCreate builds the views and then fires the network requests. Before each request, the
 * base URL of the shared RetrofitManagers singleton is pointed at the pay service. The chosen tier
 * lives in chooseBean and payUseBean, and the chosen method lives in payMethod; payfinalMethod
 * reads both. Alipay results come back from a worker thread through mHandler, while WeChat results
 * are read in onResume from a CacheShare flag.
 */
package com.talrafen.doudi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.adapter.GuiGeZishuAdapter;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.base.CenterLayoutManager;
import com.talrafen.doudi.bean.PayBean;
import com.talrafen.doudi.bean.UserJifenBean;
import com.talrafen.doudi.bean.VipBean;
import com.talrafen.doudi.bean.WxPayBean;
import com.talrafen.doudi.utils.baseutil.CacheShare;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.baseutil.UserInfoSp;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.dialogutil.DialogZishuWarn;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.wxpay.PrepayIdInfo;
import com.talrafen.doudi.wxpay.WXPayUtils;
import com.talrafen.doudi.wxpay.WeiXinConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipZishuActivity extends BaseActivity {
    TextView tvCount;
    RecyclerView guigeView;
    CenterLayoutManager guigeLayoutManager;
    GuiGeZishuAdapter payAdapter;
    /**
     * Holds the same list that the adapter shows, because the item-click callback indexes into it
     * by adapter position.
     */
    private List<PayBean> pieceData;
    DialogLoading switchLoading;
    /**
     * Both are set together, on first load and on each tier tap, and payment reads only
     * payUseBean. It stays null until the tier list arrives, which leads to the "please choose a
     * service type" toast.
     */
    private PayBean chooseBean, payUseBean;
    private ImageView ivWechat, ivAliPay;
    /**
     * 0 selects WeChat and 1 selects Alipay. As an int field it starts at 0, so the WeChat path
     * runs until the Alipay row is tapped.
     */
    private int payMethod;
    private Activity activity;
    /**
     * Becomes 1 only in getPayGuiGe's onStatus callback; onResume refreshes the zishu count only
     * while it is 1.
     */
    int isInit;
    /**
     * One listener serves every clickable view wired in initView and dispatches on the view id.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.weixin_lay:
                    setSelectImage(0);
                    break;
                case R.id.zfb_lay:
                    setSelectImage(1);
                    break;
                case R.id.open_vip_tv:
                    // Payment starts only when the cached teen-mode value is empty; otherwise a
                    // toast says payment is blocked while teen mode is on.
                    if (TextUtils.isEmpty(SharePManager.getKEY_CACHED_SHAONIAN())) {
                        payfinalMethod();
                    } else {
                        ToastHelper.showCenterToast("青少年模式开启中，无法进行支付");
                    }

                    break;
                case R.id.zishu_log_tv:
                    intent = new Intent(activity, ZishuLogActivity.class);
                    startActivity(intent);
                    break;

                case R.id.chongzhi_xieyi_lay:
                    intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("type", "15");
                    startActivity(intent);
                    break;


            }
        }
    };
    /**
     * Overwritten by each payment attempt, with the pre-pay order number for WeChat or the order
     * string returned for Alipay.
     */
    private String orderNum = "";
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 获取handler消息中的msg.what
            if (msg.what == 191) {

                String resultInfo = (String) msg.obj;
                // 判断返回码是否为9000 (支付成功的情况下为9000 )
                if (TextUtils.equals(resultInfo, "9000")) {

                    ToastHelper.showCenterToast("支付成功");

                    getIsVip();


                } else if (TextUtils.equals(resultInfo, "8000")) {


                    ToastHelper.showCenterToast("支付结果确认中");

                } else if (TextUtils.equals(resultInfo, "6001")) {


                    ToastHelper.showCenterToast("取消支付");

                } else {

                    ToastHelper.showCenterToast("支付失败");
                }

            } else {

                ToastHelper.showCenterToast("支付失败");


            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_zishu);
        activity = this;
        ImmersionBar.with(this).init();
        // initView has to run before the requests, because their callbacks write into tvCount and
        // guigeView.
        initView();
        getPayGuiGe();
        getIsVip();
        getZishu();
    }

    private void initView() {
        RelativeLayout weixinLay = (RelativeLayout) findViewById(R.id.weixin_lay);
        RelativeLayout zfbLay = (RelativeLayout) findViewById(R.id.zfb_lay);
        ImageView ivHead = (ImageView) findViewById(R.id.zishu_iv_head);
        TextView tvName = (TextView) findViewById(R.id.zishu_name_tv);
        TextView zishuLogTv = (TextView) findViewById(R.id.zishu_log_tv);
        tvCount = (TextView) findViewById(R.id.zishuvip_count_tv);
        ivWechat = (ImageView) findViewById(R.id.wechat_select);
        ivAliPay = (ImageView) findViewById(R.id.ali_select);
        guigeView = findViewById(R.id.pay_guige_view);
        // Shows the cached count at once; getZishu replaces it when the server answers.
        tvCount.setText(String.valueOf(SharePManager.getCache_Zishu()));
        LinearLayout chongzhiXieyiLay = findViewById(R.id.chongzhi_xieyi_lay);
        TextView tvOpenVip = findViewById(R.id.open_vip_tv);
        ImageView ivBack = findViewById(R.id.iv_back);
        tvName.setText(SharePManager.getCachedUsername());
        ivBack.setOnClickListener(click);
        weixinLay.setOnClickListener(click);
        chongzhiXieyiLay.setOnClickListener(click);
        zfbLay.setOnClickListener(click);
        zishuLogTv.setOnClickListener(click);
        tvOpenVip.setOnClickListener(click);
        // The layout manager is attached before any tiers arrive, so setGuiGData only has to
        // attach the adapter.
        setHLayoutManager();
        getPayGuiGe();
    }

    /**
     * Sends the user id, version and channel, caches is_member on success, and shows the blocking
     * dialog when the user is not a member. onStatus ignores error statuses.
     */
    private void getIsVip() {
        Map<String, String> map = new HashMap<>();
        String user = SharePManager.getCachedUserid();
        map.put("id_user", user);
        map.put("versions", getString(R.string.update_version));
        map.put("qudao", getString(R.string.youmeng_channel));
        RxManager rxManager = new RxManager();
        RetrofitManagers rFactory = RetrofitManagers.getInstance();
        // The singleton is shared, so every request method resets its base URL before calling
        // getRequestService.
        rFactory.setHEADER_URL("https://pay-api.example/service/");
        rxManager.addObserver(rFactory.doRequest(rFactory.getRequestService().isVip(map), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean vipBean) {
                if (vipBean != null) {
                    SharePManager.setCachedVip(vipBean.getIs_member());
                    // is_member 0 opens a dialog where both buttons close this screen; confirm
                    // also opens VipActivity first.
                    if (vipBean.getIs_member() == 0) {
                        showNoVipWarn();
                    }
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }


        }));
    }

    private void showNoVipWarn() {
        DialogZishuWarn dialogZishuWarn = new DialogZishuWarn(activity);
        dialogZishuWarn.showWarn(1, "您尚未开通会员，请购买会员后使用。");
        dialogZishuWarn.setOnClick(new DialogZishuWarn.OnClick() {
            @Override
            public void onCancle(int type) {
                finish();
            }

            @Override
            public void onConfirm(int type) {
                Intent it = new Intent(activity, VipActivity.class);
                startActivity(it);
                finish();
            }
        });
    }

    /**
     * Fetches the zishu count, caches it in SharePManager and displays it. It runs from onCreate,
     * and from onResume only when isInit is 1.
     */
    private void getZishu() {
        Map<String, String> map = new HashMap<>();
        String user = SharePManager.getCachedUserid();
        map.put("id_user", user);
        map.put("versions", getString(R.string.update_version));
        map.put("qudao", getString(R.string.youmeng_channel));
        RxManager rxManager = new RxManager();
        RetrofitManagers rFactory = RetrofitManagers.getInstance();
        rFactory.setHEADER_URL("https://pay-api.example/service/");
        rxManager.addObserver(rFactory.doRequest(rFactory.getRequestService().getJifenCount(map), new RxObserverListener<UserJifenBean>() {
            @Override
            public void onSuccess(UserJifenBean userJifenBean) {
                if (userJifenBean != null) {
                    SharePManager.setCache_Zishu(userJifenBean.getZishu());
                    tvCount.setText(String.valueOf(userJifenBean.getZishu()));
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }


        }));

    }

    /**
     * Keeps the dialog in switchLoading so that getPayGuiGe's completion and error callbacks can
     * dismiss it.
     */
    private void showLoad() {
        switchLoading = new DialogLoading(activity);
        switchLoading.showLoading();

    }

    /**
     * The qudao value here is the fixed "zishu_android", not the channel resource that getIsVip
     * and getZishu send. A null or empty list leaves the adapter unset.
     */
    private void getPayGuiGe() {
        Map map = new HashMap();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("qudao", "zishu_android");
        map.put("versions", getString(R.string.update_version));
        LogUtil.log("支付规格参数" + map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers rFactory = RetrofitManagers.getInstance();
        rFactory.setHEADER_URL("https://pay-api.example/service/");

        rxManager.addObserver(rFactory.doRequest(rFactory.getRequestService().getPayGuiGe(map), new RxObserverListener<List<PayBean>>() {
            @Override
            public void onSuccess(List<PayBean> payBeans) {
                if (payBeans != null && !payBeans.isEmpty()) {
                    setGuiGData(payBeans);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // The null check is needed because switchLoading exists only after showLoad has
                // run.
                if (switchLoading != null) {
                    switchLoading.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (switchLoading != null) {
                    switchLoading.dismiss();
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

                // A non-success status sets the flag that lets onResume re-request the zishu
                // count.
                isInit = 1;

            }


        }));

    }

    /**
     * Horizontal list; the null item animator stops the select refresh from animating.
     */
    private void setHLayoutManager() {
        guigeLayoutManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        guigeView.setLayoutManager(guigeLayoutManager);
        guigeView.setItemAnimator(null);
        guigeView.setNestedScrollingEnabled(true);
        guigeView.setHasFixedSize(true);
        guigeView.setFocusable(false);

    }

    /**
     * Replaces the adapter and preselects position 0. For example, with three tiers, tapping
     * position 2 marks it selected, sets chooseBean and payUseBean to pieceData.get(2) and scrolls
     * to it.
     */
    private void setGuiGData(List<PayBean> dataBeanList) {
        this.pieceData = dataBeanList;
        payAdapter = new GuiGeZishuAdapter(activity, this.pieceData);
        guigeView.setAdapter(payAdapter);
        PayBean bean = dataBeanList.get(0);
        payAdapter.setSelect(0);
        chooseBean = bean;
        payUseBean = chooseBean;
        payAdapter.setOnItemClick(new GuiGeZishuAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                payAdapter.setSelect(position);
                chooseBean = pieceData.get(position);
                payUseBean = chooseBean;
                guigeLayoutManager.smoothScrollToPosition(guigeView, new RecyclerView.State(), position);
            }
        });
    }

    /**
     * 0 marks WeChat and 1 marks Alipay; any other value changes neither the icons nor payMethod.
     */
    private void setSelectImage(int select) {
        if (select == 0) {
            payMethod = 0;
            ivWechat.setImageResource(R.mipmap.ic_pay_select);
            ivAliPay.setImageResource(R.mipmap.ic_pay_normal);
        } else if (select == 1) {
            payMethod = 1;
            ivWechat.setImageResource(R.mipmap.ic_pay_normal);
            ivAliPay.setImageResource(R.mipmap.ic_pay_select);
        }
    }

    /**
     * payMethod 0 goes to the WeChat flow. Any other value goes to Alipay, but only if an app
     * answers the Alipay scheme.
     */
    private void payfinalMethod() {
        if (payUseBean != null) {
            if (payMethod == 0) {
                getWxConfig();
            } else {

                if (isAliPayInstalled()) {
                    buy_member_ai(payUseBean.getGuige_name());
                } else {
                    ToastHelper.showCenterToast("请先安装支付宝客户端");
                }

            }
        } else {
            ToastHelper.showCenterToast("请选择服务类型");

        }

    }

    /**
     * Builds an ACTION_VIEW intent for the Alipay URI scheme and returns true when the package
     * manager resolves an activity for it.
     */
    public boolean isAliPayInstalled() {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);

        ComponentName componentName = it.resolveActivity(getPackageManager());
        return componentName != null;
    }

    /**
     * Fetches the WeChat merchant config, stores the app id from resources plus the merchant id
     * and key in SharePManager, then calls toPayPre with the config id. A status of 1002 sends the
     * same request again; other statuses are ignored.
     */
    private void getWxConfig() {

        String platformId = SharePManager.getCachedUserid();
        Map<String, String> map = new HashMap<>();
        map.put("id_user", platformId);
        map.put("versions", activity.getString(R.string.update_version));

        RxManager rxManager = new RxManager();
        RetrofitManagers rFactory = RetrofitManagers.getInstance();
        rFactory.setHEADER_URL("https://pay-api.example/service/");

        rxManager.addObserver(rFactory.doRequest(rFactory.getRequestService().getWxConfig(map), new RxObserverListener<WeiXinConfig>() {
            @Override
            public void onSuccess(WeiXinConfig wxConfigBean) {


                if (wxConfigBean != null) {
                    SharePManager.setWX_APP_ID(getString(R.string.wx_id));
                    SharePManager.setWX_SHANGHU_ID(wxConfigBean.getMchid());
                    SharePManager.setWX_ZHIFU_KEY(wxConfigBean.getKey());

                    toPayPre(wxConfigBean.getId_sys_wx_config());
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

                if ("1002".equals(errorBean.getStatus())) {
                    getWxConfig();

                }

            }


        }));
    }

    /**
     * Requests a pre-pay order for the selected tier under the given config id and the cached
     * openid. On success it records the order, tier and discounted price through UserInfoSp, then
     * calls WXPayUtils.Pay with the order number and nonce. Status 1002 shows a retry toast.
     */
    private void toPayPre(String idsysconfig) {
        String platformId = SharePManager.getCachedUserid();

        Map map = new HashMap<>();
        map.put("id_user", platformId);
        map.put("guige_name", payUseBean.getGuige_name());
        map.put("id_sys_wx_config", idsysconfig);
        map.put("openid", SharePManager.getCACHED_WX_OPPENID());
        map.put("qudao", "zishu_android");
        map.put("qudao2", getString(R.string.youmeng_channel));
        map.put("device", "android");
        map.put("versions", activity.getString(R.string.update_version));

        LogUtil.log("支付参数" + map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers rFactory = RetrofitManagers.getInstance();
        rFactory.setHEADER_URL("https://pay-api.example/service/");
        rxManager.addObserver(rFactory.doRequest(rFactory.getRequestService().toPrePay(map), new RxObserverListener<PrepayIdInfo>() {
            @Override
            public void onSuccess(PrepayIdInfo beenBean) {
                if (beenBean != null) {
                    orderNum = beenBean.getOrderNo();
                    WxPayBean wxPayBean = new WxPayBean();
                    wxPayBean.setUserid(SharePManager.getCachedUserid());
                    wxPayBean.setOrderid(orderNum);
                    wxPayBean.setItem(payUseBean.getGuige_name());
                    wxPayBean.setAmount(payUseBean.getZhekou_money());
                    // Saved before WXPayUtils.Pay is called, holding the user id, order id, tier
                    // name and zhekou amount.
                    UserInfoSp.putObject(activity, wxPayBean);
                    WXPayUtils wxPayUtils = new WXPayUtils();
                    wxPayUtils.Pay(beenBean.getOrderNo(), beenBean.getNonce_str());
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                if ("1002".equals(errorBean.getStatus())) {
                    ToastHelper.showCenterToast("支付失败，请重试");
                }
            }


        }));


    }

    /**
     * Asks the server for an Alipay order string for the tier; an empty reply stops here.
     * PayTask.pay blocks, so it runs on a new thread, and the result reaches the UI through
     * mHandler.
     */
    private void buy_member_ai(String guige_name) {

        String id_user = SharePManager.getCachedUserid();
        Map<String, String> map = new HashMap<>();
        map.put("id_user", id_user);
        map.put("guige_name", guige_name);
        map.put("openid", SharePManager.getCACHED_WX_OPPENID());
        map.put("qudao", "zishu_android");
        map.put("qudao2", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));

        RxManager rxManager = new RxManager();
        RetrofitManagers rFactory = RetrofitManagers.getInstance();
        rFactory.setHEADER_URL("https://pay-api.example/service/");

        rxManager.addObserver(rFactory.doRequest(rFactory.getRequestService().buy_member_ai(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String s) {

                if (!TextUtils.isEmpty(s)) {
                    orderNum = s;

                    //字符串s是支付宝返回的orderinfo，SDK会对其进行、解析并支付（网络请求），所以支付操作必须在子线程进行。
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(activity);

                            // 调用支付接口，获取支付结果
                            String result = alipay.pay(s, true);

                            if (!TextUtils.isEmpty(result)) {
                                // Splits on ';', takes the first segment containing resultStatus,
                                // and strips "resultStatus={" and "}". For example,
                                // "resultStatus={9000};memo={}" splits into "resultStatus={9000}"
                                // and "memo={}", and the first becomes "9000". If no segment
                                // matches, the full string is passed on and shown as a failure.
                                String[] resultSM = result.split(";");
                                if (resultSM != null && resultSM.length > 0) {
                                    for (int i = 0; i < resultSM.length; i++) {
                                        String resul1 = resultSM[i];
                                        if (resul1.indexOf("resultStatus") != -1) {
                                            resul1 = resul1.replace("resultStatus={", "");
                                            resul1 = resul1.replace("}", "");
                                            result = resul1;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // An empty result from the SDK is replaced with "500", which the
                                // handler shows as a failure.
                                result = "500";
                            }
                            // 把支付结果码发送到mHandler
                            Message msg = new Message();
                            msg.what = 191;
                            msg.obj = result;
                            // Read into a local and null-checked because onDestroy sets mHandler
                            // to null, so a payment that finishes after the screen is gone sends
                            // nothing.
                            Handler handler = mHandler;
                            if (handler != null) {
                                handler.sendMessage(msg);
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


        }));


    }


    /**
     * Runs only for a logged-in user. It reads the CacheShare flag "paydoup"/"payresdp" (default
     * "error") and shows a toast for "succesful", "fail" or "cancle". It then resets the flag to
     * "error", so each outcome is toasted only once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            String result = CacheShare.getValue(activity, "paydoup", "payresdp", "error");

            if ("succesful".equals(result)) {
                ToastHelper.showCenterToast("支付成功");
                CacheShare.putValue(activity, "paydoup", "payresdp", "error");
            } else if ("fail".equals(result)) {
                ToastHelper.showCenterToast("支付失败");
                CacheShare.putValue(activity, "paydoup", "payresdp", "error");
            } else if ("cancle".equals(result)) {
                ToastHelper.showCenterToast("取消支付");
                CacheShare.putValue(activity, "paydoup", "payresdp", "error");
            }
            // Membership is rechecked on every resume. The zishu count is refreshed only when
            // isInit is 1.
            getIsVip();
            if (isInit == 1) {
                getZishu();
            }
        }

    }


    /**
     * Clears queued messages and drops the handler, so a late Alipay result finds it null and
     * posts nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

}
