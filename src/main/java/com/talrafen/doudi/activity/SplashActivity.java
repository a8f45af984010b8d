/*
 * Drives app launch in four steps: privacy consent, an optional phone-state permission request,
 * device activation with the server, then either a splash ad or direct entry. getIsInitYinsi
 * fetches an integer flag, stored through setShowYinsi. showYinsiTan then shows the agreement
 * dialogs on first use, or goes straight to activation. Full activation with device fields runs
 * when READ_PHONE_STATE is granted, and otherwise an oaid-only one. Activation leads to
 * loadAndShowSplashAd. The ad's close or failure callbacks, like the paths that skip it, end in
 * gotoMainActivity. That method opens login when no user id is cached and main otherwise. Steps
 * share state through SharePManager preferences. onIdsValid stores the oaid asynchronously, and
 * activation sends whatever oaid is stored when it runs.
 */
package com.talrafen.doudi.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.base.DemoHelper;
import com.talrafen.doudi.mainpage.MainActivity;
import com.talrafen.doudi.utils.adutil.TTAdManagerHolder;
import com.talrafen.doudi.utils.adutil.UIUtils;
import com.talrafen.doudi.utils.baseutil.ExampleUtil;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.StringUtil;
import com.talrafen.doudi.utils.baseutil.UUIDUtils;
import com.talrafen.doudi.utils.dialogsplash.DialogYinSiConfirm;
import com.talrafen.doudi.utils.dialogsplash.DialogYinSiZhCe;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.utils.permission.DialogPermisiion;
import com.talrafen.doudi.utils.permission.PermissionUtil;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity implements DemoHelper.AppIdsUpdater {
    /**
     * Container that receives the rendered splash ad view.
     */
    private FrameLayout mSplashContainer;
    /**
     * Load listener. initListeners creates it before loadSplashAd is called.
     */
    private TTAdNative.CSJSplashAdListener mCSJSplashAdListener;
    /**
     * Set only on render success, so onDestroy destroys its mediation manager only when an ad
     * rendered.
     */
    private CSJSplashAd mCsjSplashAd;
    /**
     * Interaction listener, created with the load listener so it is non-null when attached to the
     * rendered ad.
     */
    private CSJSplashAd.SplashAdListener mCSJSplashInteractionListener;
    private Activity activity;
    private Context context;
    /**
     * Holds the Android release string (for example "13"), not a browser user agent. It is sent as
     * "ua" with spaces removed.
     */
    private String ua="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activity=this;
        context=this;
        mSplashContainer =  findViewById(R.id.splash_container);
        // Launch flags are cleared on every start. gotoMainActivity sets IS_LANUCH to true when
        // leaving.
        SharePManager.setIS_LANUCH(false);
        SharePManager.setIS_SY_TAN(false);
        SharePManager.setIS_INIT_Chat(false);
        ImmersionBar.with(this).init();
        ua=android.os.Build.VERSION.RELEASE;
        //显示隐私权限弹框
        getIsInitYinsi();
        // Clears Glide's in-memory image cache at launch.
        Glide.get(this).clearMemory();
    }




    /**
     * Reports whether READ_PHONE_STATE is currently granted. This decides between full and
     * oaid-only activation.
     */
    private boolean isAllow(){
//拿着READ_PHONE_STATE权限去检查申请权限许可
        int result = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    //隐私政策
    private void showXieYi(){
        // Two-stage consent. Accepting the first dialog agrees. Its other path opens a confirm
        // dialog, where accepting also agrees and exit finishes the activity without navigating.
        DialogYinSiZhCe shareDialog=new DialogYinSiZhCe(activity);
        shareDialog.showWarn();
        shareDialog.setOnClick(new DialogYinSiZhCe.OnClick() {
            @Override
            public void onToMain() {
                agreeXieyi();
            }
            @Override
            public void onShowNext() {
                DialogYinSiConfirm confirm= new DialogYinSiConfirm(activity);
                confirm.showWarn();
                confirm.setOnClick(new DialogYinSiConfirm.OnClick() {
                    @Override
                    public void onToMain() {
                        agreeXieyi();
                    }

                    @Override
                    public void onExit() {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Persists consent so showYinsiTan skips the dialogs on later launches. With flag 1 it starts
     * the device-id lookup, with this activity as the callback, and then the permission step. Any
     * other flag enters the app with no activation and no ad.
     */
    private void agreeXieyi() {
        SharePManager.setIS_READ_XIEYI(true);
        if (SharePManager.getShowYinsi()==1) {
            new DemoHelper(this).getDeviceIds(this,true,false,false);//初始化
            showQuanXian();
        }else {
            gotoMainActivity();
        }
    }

    /**
     * Full activation. It stores androidId, brand plus model, the current oaid and an empty mac in
     * preferences, and clears the device id and IMEI keys. It then sends them with channel and
     * version. Brand "Acme" and model "X 10" give "AcmeX X 10" joined as "AcmeX 10", which is sent
     * as "AcmeX10" after spaces are removed.
     */
    private void toJiHuo() {
        String mac="";
        String oaid=SharePManager.getUSER_OAID();
        String model=UUIDUtils.getDeviceBrand()+UUIDUtils.getSystemModel();
        String and= UUIDUtils.getAndroidId(this);

        SharePManager.setUSER_ANDROID(  and);
        SharePManager.setUSER_MODEL(model);
        SharePManager.setUSER_OAID(oaid);
        SharePManager.setUSER_MAC(mac);

        SharePManager.setCachedDeviceID("");
        SharePManager.setUSER_IMEI("");
        SharePManager.setUSER_IMEI1("");
        RxManager rxManager = new RxManager();
        Map<String, String> map = new HashMap<>();
        map.put("device_id", "");
        map.put("id_sys", "");//uuid
        map.put("oaid",oaid);//唯一值
        map.put("id_user", StringUtil.toVoidNull(SharePManager.getCachedUserid()));
        map.put("ua",StringUtil.toVoidNull(ua).replace(" ",""));//设备信息
        map.put("device","android");//设备
        map.put("mac",StringUtil.toVoidNull(mac).replace(" ",""));//mac地址
        map.put("imei", StringUtil.toVoidNull("").replace(" ",""));//设备标识
        map.put("imei1",StringUtil.toVoidNull("").replace(" ",""));//设备标识
        map.put("androidid",StringUtil.toVoidNull(and).replace(" ",""));//设备标识
        map.put("phone_model",StringUtil.toVoidNull(model).replace(" ",""));//手机型号
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        LogUtil.log("1激活参数"+map.toString());
        RetrofitManagers instances = RetrofitManagers.getInstance();
        instances.setHEADER_URL("https://api.example/peiyin_doudi/");
        // The next step, loadAndShowSplashAd, runs from onStatus and onError.
        rxManager.addObserver(instances.doRequest(instances.getRequestService().toJihuo(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String model) {
            }
            @Override
            public void onStatus(ErrorBean error) {
                loadAndShowSplashAd();
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadAndShowSplashAd();
            }
        }));
    }


    /**
     * Fetches the integer flag for this channel and version. On success it stores the value and
     * continues to showYinsiTan. A status other than "1001" stores 1 and continues. On "1001"
     * neither branch runs. A network error stores 1 but enters the app directly, skipping consent,
     * activation and the ad.
     */
    private void getIsInitYinsi() {
        RxManager rxManager = new RxManager();
        Map<String, String> map = new HashMap<>();
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("versions",getString(R.string.update_version));
        LogUtil.log("接口参数"+map);
        RetrofitManagers instances = RetrofitManagers.getInstance();
        instances.setHEADER_URL("https://api.example/peiyin_doudi/");
        rxManager.addObserver(instances.doRequest(instances.getRequestService().getShowQuanxian(map), new RxObserverListener<Integer>() {
            @Override
            public void onSuccess(Integer model) {
                SharePManager.setShowYinsi(model);
                showYinsiTan();
            }
            @Override
            public void onStatus(ErrorBean error) {
               if (!"1001".equals(error.getStatus())) {
                   SharePManager.setShowYinsi(1);
                   showYinsiTan();
               }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                SharePManager.setShowYinsi(1);
                gotoMainActivity();
            }
        }));
    }

    /**
     * Once consent is recorded, the permission grant decides the activation type. IS_ALLOW is
     * stored so showQuanXian can reuse the choice on later launches.
     */
    private void showYinsiTan() {
        if (SharePManager.getIS_READ_XIEYI()) {
            if (isAllow()){
                initByte();
                SharePManager.setIS_ALLOW(true);
                //启动
                toJiHuo();
            }else {
                SharePManager.setIS_ALLOW(false);
                //启动
                toOaidJiHuo();
            }
        }else {
            showXieYi();
        }
    }

    /**
     * Sets the launch flags, picks LoginActivity when the cached user id is empty and MainActivity
     * otherwise, and finishes the splash screen.
     */
    private void gotoMainActivity() {
        Intent intent=new Intent();
        SharePManager.setIS_LANUCH(true);

        SharePManager.setIS_LANUCH_START(false);
        if (ExampleUtil.isEmpty(SharePManager.getCachedUserid())){
            intent.setClass(activity, LoginActivity.class);
        }else {
            intent.setClass(activity, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Oaid-only activation. It sends the stored oaid, user id, ua, channel and version with every
     * device field empty, and writes nothing to preferences.
     */
    private void toOaidJiHuo() {
        String oaid=SharePManager.getUSER_OAID();
        RxManager rxManager = new RxManager();
        Map<String, String> map = new HashMap<>();
        map.put("device_id", "");
        map.put("id_sys", "");//uuid
        map.put("oaid",oaid);//唯一值
        map.put("id_user", StringUtil.toVoidNull(SharePManager.getCachedUserid()));
        map.put("ua", StringUtil.toVoidNull(ua).replace(" ",""));//设备信息
        map.put("device","android");//设备
        map.put("mac","");//mac地址
        map.put("imei","");//设备标识
        map.put("imei1","");//设备标识
        map.put("androidid","");//设备标识
        map.put("phone_model","");//手机型号
        map.put("qudao",getString(R.string.youmeng_channel));
        map.put("versions", getString(R.string.update_version));
        LogUtil.log("2激活参数"+map.toString());
        RetrofitManagers instances = RetrofitManagers.getInstance();
        instances.setHEADER_URL("https://api.example/peiyin_doudi/");
        rxManager.addObserver(instances.doRequest(instances.getRequestService().toJihuo(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String model) {
            }
            @Override
            public void onStatus(ErrorBean error) {
                loadAndShowSplashAd();
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loadAndShowSplashAd();
            }
        }));
    }

    //加载开屏广告
    private void loadAndShowSplashAd() {
        // The ad loads only when the stored flag is 1 and the channel string is neither "vivo" nor
        // "oppo". Otherwise the app opens directly.
        if (SharePManager.getShowYinsi()==1&&!"vivo".equals(getString(R.string.youmeng_channel))
                &&!"oppo".equals(getString(R.string.youmeng_channel))) {
            //在加载之前初始化Sdk
            TTAdManagerHolder.start(this);
            //创建TTAdNative对象
            TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
            //创建广告请求的参数AdSlot
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(getResources().getString(R.string.csj_splash_id))
                    .setImageAcceptedSize(UIUtils.getScreenWidthInPx(this), UIUtils.getScreenHeightInPx(this))
                    .build();
            // Listeners must exist before loadSplashAd receives mCSJSplashAdListener. The load is
            // given a 3500 ms timeout.
            initListeners();
            //加载开屏广告
            mTTAdNative.loadSplashAd(adSlot, mCSJSplashAdListener, 3500);
        }else {
            gotoMainActivity();
        }
    }

    private void initListeners() {

        mCSJSplashAdListener = new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                LogUtil.log("splash render success");
                mCsjSplashAd = csjSplashAd;
                // The interaction listener is attached before the view is shown, so close events
                // reach onSplashAdClose.
                csjSplashAd.setSplashAdListener(mCSJSplashInteractionListener);
                View splashView = csjSplashAd.getSplashView();
                // The ad view is detached from any earlier parent and the container is emptied
                // first, since a view can have only one parent.
                UIUtils.removeFromParent(splashView);
                mSplashContainer.removeAllViews();
                //把SplashView 添加到ViewGroup中
                mSplashContainer.addView(splashView);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                LogUtil.log("splash render fail, errCode: " + csjAdError.getCode() + ", errMsg: " + csjAdError.getMsg());
                gotoMainActivity();
            }

            public void onSplashLoadSuccess() {
                LogUtil.log("splash load success");

            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                LogUtil.log("splash load fail, errCode: " + csjAdError.getCode() + ", errMsg: " + csjAdError.getMsg());
                gotoMainActivity();
            }

            // Nothing happens here. The view is displayed from onSplashRenderSuccess.
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
            }


        };
        mCSJSplashInteractionListener = new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                LogUtil.log("splash show");
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                LogUtil.log("splash click");
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                // closeType 1, 2 and 3 open the next screen. The activity finishes
                // in every case.
                if (closeType==1) {//点击跳过
                    LogUtil.log("开屏广告点击跳过");
                    gotoMainActivity();
                }else if (closeType==2){//点击倒计时结束
                    LogUtil.log("开屏广告点击倒计时结束");
                    gotoMainActivity();
                }else if (closeType==3){//点击跳转
                    LogUtil.log("点击跳转");
                    gotoMainActivity();
                }
                // Close types other than 1, 2 and 3 reach only this finish, without opening
                // another screen.
                activity.finish();
            }


        };
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the ad's mediation resources when an ad was rendered.
        if (mCsjSplashAd!=null&&mCsjSplashAd.getMediationManager() != null) {
            mCsjSplashAd.getMediationManager().destroy();
        }
        setContentView(R.layout.view_null);
    }


    /**
     * On first launch (flag 0) it shows an explanation dialog. Close leads to oaid-only
     * activation, and agree leads to the system permission request. Both set the flag to 1, so
     * later launches reuse the stored IS_ALLOW choice without a dialog.
     */
    private void showQuanXian() {
        DialogPermisiion inPutNameDialog=new DialogPermisiion(activity);
        if (SharePManager.getIS_FIRST_LANUCH()==0) {//只在首次显示
            inPutNameDialog.showPermissionDialog();
            inPutNameDialog.setOnClick(new DialogPermisiion.OnClick() {
                @Override
                public void onClose() {
                    SharePManager.setIS_ALLOW(false);
                    //启动
                    toOaidJiHuo();
                    SharePManager.setIS_FIRST_LANUCH(1);
                }
                @Override
                public void onAgree() {
                    initPermission();
                    SharePManager.setIS_FIRST_LANUCH(1);
                }
            });
        }else {
            if (SharePManager.getIS_ALLOW()){
                initByte();
                //启动
                toJiHuo();
            }else {
                //启动
                toOaidJiHuo();
            }
        }
    }

    private void initPermission() {
        // When the permission is already granted, no request is shown and full activation follows
        // at once.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    SharePManager.setIS_ALLOW(true);
                     initByte();
                    //启动
                    toJiHuo();
                }
                @Override
                public void onFailed(boolean never) {
                    SharePManager.setIS_ALLOW(false);
                    //启动
                    toOaidJiHuo();
                }
            },Manifest.permission.READ_PHONE_STATE);
        }else {
            SharePManager.setIS_ALLOW(true);
            initByte();
            //启动
            toJiHuo();
        }
    }

    /**
     * Initializes the conversion SDK. It is called only on paths where READ_PHONE_STATE is
     * granted, just before full activation.
     */
    private void initByte() {
        //字节跳动统计SDK初始化
        BDConvert.INSTANCE.init(context,activity);
    }

    @Override
    public void onIdsValid(String oaid) {
        this.runOnUiThread(()->{
            LogUtil.log("唯一值"+oaid);
            SharePManager.setUSER_OAID(oaid);
        });
    }


}
