/*
 * Runs a sign-in screen that logs a user in either by phone number plus SMS code or through the
 * WeChat client. onClick checks the typed phone number and the agreement flag before calling
 * getCode, toLogin or toWechat. Each network call builds a string map, points the RetrofitManagers
 * singleton at one base address and subscribes through a new RxManager, with a DialogLoading shown
 * while it waits. A successful login writes the returned user fields into SharePManager and calls
 * getIsVip, whose status callback opens MainActivity and finishes this screen. onResume starts
 * toWxLogin when a WeChat openid is cached but no user id is.
 */
package com.talrafen.doudi.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bytedance.ads.convert.BDConvert;
import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.UserBean;
import com.talrafen.doudi.bean.VipBean;
import com.talrafen.doudi.mainpage.MainActivity;
import com.talrafen.doudi.utils.baseutil.AnimUtil;
import com.talrafen.doudi.utils.baseutil.AppManager;
import com.talrafen.doudi.utils.baseutil.CodeTimerUtil;
import com.talrafen.doudi.utils.baseutil.ExampleUtil;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.StringUtil;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.baseutil.UUIDUtils;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.network.EncryDataUtils;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.utils.permission.DialogPermisiion;
import com.talrafen.doudi.utils.permission.PermissionUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivTongYi;
    /**
     * Agreement checkbox state, flipped only by setImage. Each click that requests a code, logs in
     * or opens WeChat is refused while it is false, with a shake of infoLay and a toast instead.
     */
    private boolean isGouXuan = false;
    private EditText phoneEt;
    private EditText codeEt;
    private TextView getCodeTv;
    private Activity activity;
    /**
     * Written in onClick with spaces stripped and read later by getCode, toLogin and the code-sent
     * toast, so it must be set before those run.
     */
    private String phoneNum;
    /**
     * Typed SMS code, taken as entered without trimming; onClick only checks that it is non-empty.
     */
    private String codeNum;
    /**
     * Created in regToWx at the end of onCreate; toWechat dereferences it, so it is usable only
     * after onCreate has run.
     */
    private IWXAPI api;
    private String APPID;

    Context context;
    /**
     * Holds only the most recently shown dialog, because showLoadDialog replaces it on each call;
     * every callback dismisses whichever dialog this field points at when the callback runs.
     */
    private DialogLoading loading;
    /**
     * Set to Build.VERSION.RELEASE in onCreate and sent as the "ua" parameter with spaces removed;
     * it stays empty until onCreate assigns it.
     */
    private String ua = "";
    private LinearLayout infoLay;
    private TextView tvSkip;

    /**
     * Creates the WeChat API object and registers APPID with it; both activity and APPID must
     * already be assigned, which onCreate does before calling this.
     */
    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(activity, APPID, true);
        //将应用的appId注册到微信
        api.registerApp(APPID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        context = this;
        ImmersionBar.with(this).init();
        ua = Build.VERSION.RELEASE;
        // APPID has to be read before regToWx on the last line, since both the factory call and
        // registration use it.
        APPID = getResources().getString(R.string.wx_id);
        // Registers this screen with AppManager; onDestroy removes it again, keeping the two calls
        // paired.
        AppManager.get().addActivity(this);
        initView();
        regToWx();
    }

    /**
     * Binds the layout views and sends every clickable one to onClick. isGouXuan is reset to false
     * here, so the agreement starts out unaccepted each time the screen is created.
     */
    private void initView() {
        infoLay = findViewById(R.id.info_lay);
        tvSkip = findViewById(R.id.skiplogin_text);
        phoneEt = findViewById(R.id.shoujihao_et);
        codeEt = findViewById(R.id.yanzhengma_et);
        getCodeTv = findViewById(R.id.huoqu_yanzhengma);
        ImageView wxLoginIv = findViewById(R.id.wx_login_iv);
        TextView loginTv = findViewById(R.id.login_btn_tv);
        TextView userTv = findViewById(R.id.yonghuxieyi_tv);
        TextView privateTv = findViewById(R.id.yinsizhengce_tv);
        ivTongYi = findViewById(R.id.gouxuan_iv);
        ivTongYi.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        getCodeTv.setOnClickListener(this);
        loginTv.setOnClickListener(this);
        userTv.setOnClickListener(this);
        privateTv.setOnClickListener(this);
        isGouXuan = false;
        wxLoginIv.setOnClickListener(this);
    }

    /**
     * Initialises BDConvert with this activity; each caller runs it only on the path where
     * phone-state access is allowed, and always right before toJiHuo.
     */
    private void initByte() {
        BDConvert.INSTANCE.init(context, activity);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.huoqu_yanzhengma:
                // Spaces are removed before the length check, so "123 4567 8901" becomes
                // "12345678901", which has 11 characters and passes; any other length is rejected
                // with a toast.
                phoneNum = phoneEt.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastHelper.showCenterToast("请输入手机号");
                } else if (phoneNum.replace(" ", "").length() != 11) {
                    ToastHelper.showCenterToast("请输入正确的手机号");
                } else {
                    if (isGouXuan) {
                        getCode();
                    } else {
                        // The agreement row is animated through AnimUtil.setLeftRight and a toast
                        // is shown, so the user sees why nothing was sent.
                        AnimUtil.setLeftRight(infoLay, 200);
                        ToastHelper.showCenterToast("请先同意用户协议");
                    }
                }
                break;
            case R.id.wx_login_iv:
                // The WeChat button checks only the agreement flag; it needs no phone number.
                if (isGouXuan){
                    toWechat();
                }else {
                    AnimUtil.setLeftRight(infoLay, 200);
                    ToastHelper.showCenterToast("请先同意用户协议");
                }

                break;
            case R.id.gouxuan_iv:
                setImage();
                break;
            case R.id.login_btn_tv:
                // Validation repeats the get-code checks and adds a non-empty check on the code
                // before toLogin can run.
                phoneNum = phoneEt.getText().toString().replace(" ", "");
                codeNum = codeEt.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastHelper.showCenterToast("请输入手机号");
                } else if (phoneNum.replace(" ", "").length() != 11) {
                    ToastHelper.showCenterToast("请输入正确的手机号");
                } else if (TextUtils.isEmpty(codeNum)) {
                    ToastHelper.showCenterToast("请输入验证码");
                } else {
                    if (isGouXuan){
                        toLogin();
                    }else {
                        AnimUtil.setLeftRight(infoLay, 200);
                        ToastHelper.showCenterToast("请先同意用户协议");
                    }

                }
                break;
            case R.id.yonghuxieyi_tv:
                // WebActivity receives "1" or "2" as its "type" extra; the two text views send
                // different values so it can tell which page to show.
                toOther("1");
                break;
            case R.id.yinsizhengce_tv:
                toOther("2");
                break;
            case R.id.skiplogin_text:
                // Skipping goes straight to MainActivity without any login request or cached user
                // data.
                toMainActivity();
                break;

        }
    }

    private void toOther(String type) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }


    /**
     * Flips the agreement flag and swaps the checkbox image to blue when it is accepted and grey
     * when it is not, so the image always mirrors isGouXuan.
     */
    private void setImage() {
        isGouXuan = !isGouXuan;
        if (isGouXuan) {
            ivTongYi.setImageResource(R.mipmap.ic_choose_blue);
        } else {
            ivTongYi.setImageResource(R.mipmap.ic_choose_grey);
        }
    }

    private void showLoadDialog() {
        loading = new DialogLoading(activity);
        loading.showLoading();
    }

    /**
     * Requests an SMS code for phoneNum. The loading dialog is dismissed in onError and in
     * onStatus, and only onStatus can start the resend countdown.
     */
    private void getCode() {
        showLoadDialog();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phoneNum);
        map.put("versions", getString(R.string.update_version));
        // Seconds since the epoch, using integer division of milliseconds, so 12,345 ms becomes
        // "12".
        map.put("date_time", String.valueOf(System.currentTimeMillis() / 1000));
        // The key is computed from the map as it stands at this point: phone, versions and
        // date_time. qudao is added on the next line and so is not part of the signed input;
        // moving that put above this line would change the key.
        map.put("key", EncryDataUtils.encryData(ExampleUtil.formatUrlMap(map, true, true), "send_verification_code"));
        map.put("qudao", getString(R.string.youmeng_channel));
        LogUtil.log("验证码参数" + map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://service.example/peiyin_doudi/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().getCode(map), new RxObserverListener<String>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A transport error only shows a retry toast; no countdown starts, so the user can
                // click again right away.
                ToastHelper.showCenterToast("验证码获取失败，请再次点击获取");
                if (loading != null) {
                    loading.dismiss();
                }

            }

            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onStatus(ErrorBean meta) {
                if (loading != null) {
                    loading.dismiss();
                }
                // Only status "1001" confirms the send and starts CodeTimerUtil on the get-code
                // text. Any other status shows the server message, or a retry prompt when
                // ExampleUtil.isEmpty reports the message empty.
                if ("1001".equals(meta.getStatus())) {
                    ToastHelper.showCenterToast("短信验证码已发送至" + phoneNum);
                    CodeTimerUtil codeTimerUtil = new CodeTimerUtil(getCodeTv, 60 * 1000, 1000);
                    codeTimerUtil.start();
                } else {
                    if (ExampleUtil.isEmpty(meta.getMessage())) {
                        ToastHelper.showCenterToast("请再次点击获取");
                    } else {
                        ToastHelper.showCenterToast(meta.getMessage());
                    }

                }


            }
        }));
    }

    /**
     * Shows a toast when the WeChat client is missing; otherwise it sends a SendAuth request with
     * scope snsapi_userinfo and a fixed state string. This class does not handle the reply; login
     * resumes in onResume once an openid is cached.
     */
    private void toWechat() {
        if (!api.isWXAppInstalled()) {
            ToastHelper.showCenterToast("您的设备未安装微信客户端");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        }
    }

    /**
     * Phone-code login. Device identifiers come from SharePManager, where toJiHuo stores them.
     * Each identifier except oaid goes through StringUtil.toVoidNull and then has its spaces
     * removed; oaid is put in exactly as read.
     */
    private void toLogin() {
        String user_OAID = SharePManager.getUSER_OAID();
        String user_MODEL = SharePManager.getUSER_MODEL();
        String user_MAC = SharePManager.getUSER_MAC();
        String user_ANDROID = SharePManager.getUSER_ANDROID();
        String user_IMEI = SharePManager.getUSER_IMEI();
        String user_IMEI1 = SharePManager.getUSER_IMEI1();
        showLoadDialog();
        Map<String, String> map = new HashMap<>();
        map.put("phone", StringUtil.toVoidNull(phoneNum));
        map.put("code", StringUtil.toVoidNull(codeNum));
        map.put("versions", getString(R.string.update_version));
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("device", "android");
        map.put("imei", StringUtil.toVoidNull(user_IMEI).replace(" ", ""));
        map.put("ua", StringUtil.toVoidNull(ua).replace(" ", ""));
        map.put("imei1", StringUtil.toVoidNull(user_IMEI1).replace(" ", ""));
        // device_id is filled from the same IMEI value as "imei", not from the cached device id.
        map.put("device_id", StringUtil.toVoidNull(user_IMEI).replace(" ", ""));
        map.put("androidid", StringUtil.toVoidNull(user_ANDROID).replace(" ", ""));
        map.put("mac", StringUtil.toVoidNull(user_MAC).replace(" ", ""));
        map.put("phone_model", StringUtil.toVoidNull(user_MODEL).replace(" ", ""));
        map.put("oaid", user_OAID);
        LogUtil.log("登录参数" + map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://service.example/peiyin_doudi/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().toLogin(map), new RxObserverListener<UserBean>() {

            @Override
            public void onSuccess(UserBean userBean) {
                // The user id must be cached before getIsVip, because getIsVip reads it back from
                // SharePManager to build its request.
                if (userBean != null) {
                    SharePManager.setCachedUserid(userBean.getUuid());
                    SharePManager.setCachedPhone(userBean.getPhone());
                    SharePManager.setCachedUserHead(userBean.getWechat_photo());
                    SharePManager.setCachedUsername(userBean.getNick_name());
                    SharePManager.setCACHED_WX_OPPENID(userBean.getOpenid());
                    SharePManager.setCACHED_WX_UNIONID(userBean.getUnionid());
                    getIsVip();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The failure toast appears only when a loading dialog exists; it always does
                // here, since showLoadDialog ran earlier in toLogin.
                if (loading != null) {
                    ToastHelper.showToast("登录失败");
                    loading.dismiss();
                }
            }

            @Override
            public void onStatus(ErrorBean meta) {
                if (loading != null) {
                    loading.dismiss();
                }
                // Status "1001" does nothing here because navigation is left to getIsVip. Any
                // other status shows the message, or an empty toast when it is null, and calls
                // SharePManager.clearCache.
                if ("1001".equals(meta.getStatus())) {

                } else {
                    String message = meta.getMessage() == null ? "" : meta.getMessage();
                    ToastHelper.showCenterToast(message + "");
                    SharePManager.clearCache();
                }
            }
        }));
    }

    /**
     * WeChat login. It works like toLogin, but the identity fields are the cached unionid, openid,
     * photo and nickname instead of phone and code. onResume calls it when no user id is cached
     * but an openid is.
     */
    private void toWxLogin() {
        String user_OAID = SharePManager.getUSER_OAID();
        String user_MODEL = SharePManager.getUSER_MODEL();
        String user_MAC = SharePManager.getUSER_MAC();
        String user_ANDROID = SharePManager.getUSER_ANDROID();
        String user_IMEI = SharePManager.getUSER_IMEI();
        String user_IMEI1 = SharePManager.getUSER_IMEI1();
        showLoadDialog();
        Map<String, String> map = new HashMap<>();
        map.put("unionid", SharePManager.getCACHED_WX_UNIONID());
        map.put("openid", SharePManager.getCACHED_WX_OPPENID());
        map.put("wechat_photo", SharePManager.getCachedUserHead());
        map.put("nick_name", SharePManager.getCachedUsername());
        map.put("versions", getString(R.string.update_version));
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("device", "android");
        map.put("imei", StringUtil.toVoidNull(user_IMEI).replace(" ", ""));
        map.put("ua", StringUtil.toVoidNull(ua).replace(" ", ""));
        map.put("imei1", StringUtil.toVoidNull(user_IMEI1).replace(" ", ""));
        map.put("device_id", StringUtil.toVoidNull(user_IMEI).replace(" ", ""));
        map.put("androidid", StringUtil.toVoidNull(user_ANDROID).replace(" ", ""));
        map.put("mac", StringUtil.toVoidNull(user_MAC).replace(" ", ""));
        map.put("phone_model", StringUtil.toVoidNull(user_MODEL).replace(" ", ""));
        map.put("oaid", user_OAID);
        LogUtil.log("登录参数" + map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://service.example/peiyin_doudi/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().toWxLogin(map), new RxObserverListener<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                if (userBean != null) {
                    SharePManager.setCachedUserid(userBean.getUuid());
                    SharePManager.setCachedPhone(userBean.getPhone());
                    SharePManager.setCachedUserHead(userBean.getWechat_photo());
                    SharePManager.setCachedUsername(userBean.getNick_name());
                    SharePManager.setCACHED_WX_OPPENID(userBean.getOpenid());
                    SharePManager.setCACHED_WX_UNIONID(userBean.getUnionid());
                    // Same order as in toLogin: the user id is cached first so that getIsVip can
                    // read it.
                    getIsVip();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loading != null) {
                    ToastHelper.showToast("登录失败");
                    loading.dismiss();
                }
            }

            @Override
            public void onStatus(ErrorBean meta) {
                if (loading != null) {
                    loading.dismiss();
                }
                if ("1001".equals(meta.getStatus())) {
                } else {
                    String message = meta.getMessage() == null ? "" : meta.getMessage();
                    ToastHelper.showCenterToast(message + "");
                    // Any status other than "1001" shows the message and calls
                    // SharePManager.clearCache, just as the phone login does.
                    SharePManager.clearCache();
                }
            }
        }));
    }




    /**
     * Asks AppManager to finish an existing MainActivity before starting a new one, then finishes
     * this screen so that back does not return to login.
     */
    private void toMainActivity() {
        AppManager.get().finishAppoint(MainActivity.class);
        startActivity(new Intent(activity, MainActivity.class));
        finish();
    }

    /**
     * Fetches membership for the cached user id. onSuccess stores is_member when a body is
     * present. onStatus opens MainActivity whatever status arrives, and onError is not overridden,
     * so navigation depends on onStatus alone.
     */
    private void getIsVip() {
        Map<String,String> map = new HashMap<>();
        map.put("id_user",SharePManager.getCachedUserid());
        map.put("versions",getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://service.example/peiyin_doudi/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().isVip(map), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean vipBean) {
               if (vipBean != null){
                   SharePManager.setCachedVip(vipBean.getIs_member());
               }
            }

            @Override
            public void onStatus(ErrorBean meta) {
                toMainActivity();
            }
        }));
    }

    /**
     * Runs on every resume, the first included, so returning from the WeChat client with an openid
     * cached and no user id starts toWxLogin automatically.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(SharePManager.getCachedUserid())){
            if (!TextUtils.isEmpty(SharePManager.getCACHED_WX_OPPENID())){
                toWxLogin();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        AppManager.get().removeActivity(this);
        setContentView(R.layout.view_null);
    }

    /**
     * Asks for device-data consent once, when IS_FIRST_LANUCH is 0, and sets it to 1 after either
     * choice. Closing the dialog stores IS_ALLOW false and uses OAID-only activation; agreeing
     * moves on to initPermission. Later calls reuse the stored IS_ALLOW. type 1 leads to toLogin,
     * and any other value to toWechat.
     */
    private void showQuanXian(int type) {
        DialogPermisiion dialogPermisiion = new DialogPermisiion(activity);
        if (SharePManager.getIS_FIRST_LANUCH() == 0) {

            dialogPermisiion.showPermissionDialog();
            dialogPermisiion.setOnClick(new DialogPermisiion.OnClick() {
                @Override
                public void onClose() {
                    SharePManager.setIS_ALLOW(false);
                    toOaidJiHuo(type);
                    SharePManager.setIS_FIRST_LANUCH(1);
                }

                @Override
                public void onAgree() {
                    initPermission(type);
                    SharePManager.setIS_FIRST_LANUCH(1);
                }
            });
        } else {
            if (SharePManager.getIS_ALLOW()) {
                initByte();
                toJiHuo(type);
            } else {
                toOaidJiHuo(type);
            }
        }

    }

    /**
     * Requests READ_PHONE_STATE only when it is not yet granted. A grant, or an existing grant,
     * stores IS_ALLOW true and runs initByte plus toJiHuo. A refusal stores false and uses
     * toOaidJiHuo.
     */
    private void initPermission(int type) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    SharePManager.setIS_ALLOW(true);
                    initByte();
                    toJiHuo(type);
                }

                @Override
                public void onFailed(boolean b) {
                    SharePManager.setIS_ALLOW(false);
                    toOaidJiHuo(type);
                }
            }, Manifest.permission.READ_PHONE_STATE);
        } else {
            SharePManager.setIS_ALLOW(true);
            initByte();
            toJiHuo(type);
        }
    }

    /**
     * 有权限的情况下激活接口
     */
    public void toJiHuo(int type) {
        // Caches the Android id and OAID and blanks the cached model, MAC, device id and both IMEI
        // values, so a later toLogin or toWxLogin sends empty strings for those. The activation
        // map carries oaid, Android id, user id, ua, channel and version, while its other
        // identifier fields are blank.
        String user_OAID = SharePManager.getUSER_OAID();
        String androidId = UUIDUtils.getAndroidId(activity);
        SharePManager.setUSER_ANDROID(androidId);
        SharePManager.setUSER_MODEL("");
        SharePManager.setUSER_OAID(user_OAID);
        SharePManager.setUSER_MAC("");
        SharePManager.setCachedDeviceID("");
        SharePManager.setUSER_IMEI("");
        SharePManager.setUSER_IMEI1("");
        RxManager rxManager = new RxManager();
        Map<String, String> map = new HashMap<>();
        map.put("device_id", StringUtil.toVoidNull("").replace(" ", ""));
        map.put("id_sys", StringUtil.toVoidNull("").replace(" ", ""));
        map.put("oaid", user_OAID);
        map.put("id_user", StringUtil.toVoidNull(SharePManager.getCachedUserid()));
        map.put("ua", StringUtil.toVoidNull(ua).replace(" ", ""));
        map.put("device", "android");
        map.put("mac", StringUtil.toVoidNull("").replace(" ", ""));
        map.put("imei", StringUtil.toVoidNull("").replace(" ", ""));
        map.put("imei1", StringUtil.toVoidNull("").replace(" ", ""));
        map.put("androidid", StringUtil.toVoidNull(androidId).replace(" ", ""));
        map.put("phone_model", StringUtil.toVoidNull("").replace(" ", ""));
        map.put("qudao", activity.getResources().getString(R.string.youmeng_channel));
        map.put("versions", activity.getResources().getString(R.string.update_version));
        LogUtil.log("1437参数是" + map.toString());
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://service.example/peiyin_doudi/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().toJihuo(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String s) {

            }

            // Both onStatus and onError go on to toLogin for type 1 and toWechat otherwise, so the
            // activation result never stops the login flow.
            @Override
            public void onStatus(ErrorBean meta) {
                if (type == 1) {
                    toLogin();
                } else {
                    toWechat();
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (type == 1) {
                    toLogin();
                } else {
                    toWechat();
                }

            }
        }));
    }

    /**
     * 没有权限激活
     */
    public void toOaidJiHuo(int type) {
        // Activation without phone-state access. It posts to the same endpoint as toJiHuo, but
        // only oaid, user id, ua, device, channel and version carry values, and it writes nothing
        // to SharePManager.
        String user_OAID = SharePManager.getUSER_OAID();
        RxManager rxManager = new RxManager();
        Map<String, String> map = new HashMap<>();
        map.put("device_id", "");
        map.put("id_sys", "");
        map.put("oaid", user_OAID);
        map.put("id_user", StringUtil.toVoidNull(SharePManager.getCachedUserid()));
        map.put("ua", StringUtil.toVoidNull(ua).replace(" ", ""));
        map.put("device", "android");
        map.put("mac", "");
        map.put("imei", "");
        map.put("imei1", "");
        map.put("androidid", "");
        map.put("phone_model", "");
        map.put("qudao", activity.getResources().getString(R.string.youmeng_channel));
        map.put("versions", activity.getResources().getString(R.string.update_version));
        LogUtil.log("激活参数" + map.toString());
        RetrofitManagers manager = RetrofitManagers.getInstance();
        manager.setHEADER_URL("https://service.example/peiyin_doudi/");
        rxManager.addObserver(manager.doRequest(manager.getRequestService().toJihuo(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onStatus(ErrorBean meta) {
                // Continues the same way as toJiHuo: type 1 logs in by phone, and any other value
                // opens WeChat.
                if (type == 1) {
                    toLogin();
                } else {
                    toWechat();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // An error still continues the login, so a failed activation only drops that
                // request.
                if (type == 1) {
                    toLogin();
                } else {
                    toWechat();
                }
            }
        }));
    }
}
