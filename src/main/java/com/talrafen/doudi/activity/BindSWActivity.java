/*
 * Shows whether a phone number and a WeChat account are bound, with setInfo reading both from
 * SharePManager, and starts binding for whichever is not. Tapping the phone row opens
 * BindPhoneActivity for a result and refreshes when it returns 101. Tapping the WeChat row sends a
 * SendAuth request through the registered IWXAPI. onCreate sets isWxLogin false when no openid is
 * cached; once an openid appears, onResume sets it true and calls toWxBind, which posts the cached
 * WeChat identity to the shared bind endpoint. A failed bind status clears the cached WeChat
 * values and resets isWxLogin, so a later openid can start another attempt.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.UserBean;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号绑定设置
 */
public class BindSWActivity extends BaseActivity {
    private Activity activity;
    /**
     * Mirror what setInfo last read from the cache; the click handler ignores taps on a row that
     * is already bound.
     */
    private boolean isWx,isPhone;
    private TextView tvPhonestate;
    private TextView tvWxstate;
    private ImageView ivPhone;
    private ImageView ivWx;
    private LinearLayout phoneLay;
    private LinearLayout wxLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_sw);
        activity=this;//给当前activity对象赋值
        // APPID must be read before regToWx, which passes it to createWXAPI and registerApp.
        APPID=getResources().getString(R.string.wx_id);
        ImmersionBar.with(this).init();
        RelativeLayout backLay=findViewById(R.id.back_lay);
        tvPhonestate=findViewById(R.id.tv_phone_state);
        tvWxstate=findViewById(R.id.tv_wx_state);
        ivPhone=findViewById(R.id.iv_phone_img);
        ivWx=findViewById(R.id.iv_wx_img);
        phoneLay=findViewById(R.id.phone_lay);
        wxLay=findViewById(R.id.wx_lay);
        regToWx();
        // With no cached openid, isWxLogin is false, so the first onResume that finds an openid
        // will start the bind; if one is already cached, onResume does nothing.
        if (TextUtils.isEmpty(SharePManager.getCACHED_WX_OPPENID())){
            isWxLogin=false;
        }else {
            isWxLogin=true;
        }
        setInfo();
        backLay.setOnClickListener(click);
        phoneLay.setOnClickListener(click);
        wxLay.setOnClickListener(click);
    }

    private IWXAPI api;
    private String APPID;

    /**
     * Builds the IWXAPI that the WeChat row uses for isWXAppInstalled and sendReq, so it runs in
     * onCreate before any click.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(activity, APPID, true);
        api.registerApp(APPID);
    }
    View.OnClickListener click=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.phone_lay:
                    if (!isPhone){
                        Intent intent=new Intent(activity,BindPhoneActivity.class);
                        startActivityForResult(intent,100);
                    }
                    break;
                case R.id.wx_lay:
                    if (!isWx){
                        // The auth request is sent only when the WeChat client is installed;
                        // otherwise a toast explains why nothing happens.
                        if (!api.isWXAppInstalled()) {
                            ToastHelper.showCenterToast("您的设备未安装微信客户端");
                        }else {
                            SendAuth.Req req = new SendAuth.Req();
                            // snsapi_userinfo asks for user-info authorization rather than a
                            // silent login.
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            api.sendReq(req);
                        }
                    }
                    break;
                case R.id.back_lay:
                    finish();
                    break;

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with result 101, set on a successful phone bind, triggers a refresh;
        // backing out leaves the display as it was.
        if (requestCode == 100&&resultCode==101) {
            setInfo();
        }
    }

    /**
     * A row counts as bound when its cached value is non-empty: its image is hidden and the text
     * turns grey, otherwise the image shows and the text reads 未绑定 in red. The phone row shows the
     * cached number itself.
     */
    private void setInfo() {
        if(!TextUtils.isEmpty(SharePManager.getCACHED_WX_OPPENID())){
            ivWx.setVisibility(View.GONE);
            isWx=true;
            tvWxstate.setText("已绑定");
            tvWxstate.setTextColor(Color.parseColor("#BEBEBE"));
        }else {
            ivWx.setVisibility(View.VISIBLE);
            isWx=false;
            tvWxstate.setText("未绑定");
            tvWxstate.setTextColor(Color.parseColor("#FF6161"));
        }
        if (!TextUtils.isEmpty(SharePManager.getCachedPhone())){
            ivPhone.setVisibility(View.GONE);
            isPhone=true;
            tvPhonestate.setText(SharePManager.getCachedPhone());
            tvPhonestate.setTextColor(Color.parseColor("#BEBEBE"));
        }else {
            ivPhone.setVisibility(View.VISIBLE);
            isPhone=false;
            tvPhonestate.setText("未绑定");
            tvPhonestate.setTextColor(Color.parseColor("#FF6161"));
        }
    }
    /**
     * The initial true is overwritten in onCreate before the first onResume reads it.
     */
    private boolean isWxLogin=true;

    @Override
    protected void onResume() {
        super.onResume();
        // Example: with no openid at start, isWxLogin is false; when a later resume finds an
        // openid, the flag is set true before toWxBind, so further resumes do not send the bind
        // again.
        if (!isWxLogin){
            if (!TextUtils.isEmpty(SharePManager.getCACHED_WX_OPPENID())){
                isWxLogin=true;
                toWxBind();
            }
        }
    }
    private DialogLoading loading;
    private void showLoadDialog() {
        loading = new DialogLoading(activity);
        loading.showLoading();
    }
    /**
     * 微信绑定
     */
    private void toWxBind() {
        showLoadDialog();
        Map<String,String> map=new HashMap<>();
        // Sends the cached WeChat identity with add_type "1", which separates it from the phone
        // bind's "0" on the same endpoint.
        map.put("unionid", SharePManager.getCACHED_WX_UNIONID());
        map.put("openid",SharePManager.getCACHED_WX_OPPENID());
        map.put("wechat_photo",SharePManager.getCachedUserHead());
        map.put("nick_name",SharePManager.getCachedUsername());
        map.put("versions", getString(R.string.update_version));
        map.put("add_type","1");
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("device", "android");
        LogUtil.log("绑定参数"+map.toString());
        RxManager manager=new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://service.example/api/");
        manager.addObserver(instance.doRequest(instance.getRequestService().toBindWxPhone(map), new RxObserverListener<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                // The server's values, including unionid and openid, are written back to the cache
                // before setInfo redraws both rows.
                if (userBean!=null) {
                    SharePManager.setCachedPhone(userBean.getPhone());
                    SharePManager.setCachedUserHead(userBean.getWechat_photo());
                    SharePManager.setCachedUsername(userBean.getNick_name());
                    SharePManager.setCACHED_WX_UNIONID(userBean.getUnionid());
                    SharePManager.setCACHED_WX_OPPENID(userBean.getOpenid());
                    setInfo();
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loading != null) {
                    loading.dismiss();
                }
            }
            @Override
            public void onStatus(ErrorBean errorBean) {
                // Status "1001" only closes the dialog; any other status clears the cached WeChat
                // fields and sets isWxLogin false, so a fresh openid is needed before onResume
                // binds again.
                if ("1001".equals(errorBean.getStatus())){
                    if (loading != null) {
                        loading.dismiss();
                    }
                }else {
                    SharePManager.setCachedUserHead("");
                    SharePManager.setCachedUsername("");
                    SharePManager.setCACHED_WX_UNIONID("");
                    SharePManager.setCACHED_WX_OPPENID("");
                    isWxLogin=false;
                    if (loading != null) {
                        loading.dismiss();
                    }
                }
                // The server message, or a generic completion text, is shown for both success and
                // failure statuses.
                ToastHelper.showCenterToast((errorBean.getMessage()==null?"操作完成":errorBean.getMessage())+"");
            }
        }));
    }
}
