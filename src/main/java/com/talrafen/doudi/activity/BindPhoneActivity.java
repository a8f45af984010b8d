/*
 * Lets the user bind a phone number to the account. The click listener first checks the typed
 * number, and the code when binding. getCode then requests an SMS code with a keyed parameter map
 * and starts a countdown on the get-code button when the server answers status 1001. toPhoneBind
 * sends the number and code to the shared bind endpoint; a non-null user reply is cached in
 * SharePManager and the activity finishes with result 101, which BindSWActivity checks. Each
 * request opens a new loading dialog held in the loading field, and the error and status callbacks
 * dismiss it.
 */
package com.talrafen.doudi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.talrafen.doudi.R;
import com.talrafen.doudi.base.BaseActivity;
import com.talrafen.doudi.bean.UserBean;
import com.talrafen.doudi.utils.baseutil.CodeTimerUtil;
import com.talrafen.doudi.utils.baseutil.ExampleUtil;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.StringUtil;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.dialogutil.DialogLoading;
import com.talrafen.doudi.utils.network.EncryDataUtils;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号绑定
 */
public class BindPhoneActivity extends BaseActivity {
    /**
     * Holds this activity so the anonymous listener and request callbacks can pass it as a
     * Context.
     */
    private Activity activity;
    EditText phoneEt;
    EditText codeEt;
    /**
     * Refreshed from the input fields on each click; getCode's status callback reads phoneNum
     * again for its toast.
     */
    String phoneNum;
    String codeNum;
    TextView tvGetCode;
    TextView tvBind;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        activity=this;//给当前activity对象赋值
        ImmersionBar.with(this).init();
        phoneEt = findViewById(R.id.shoujihao_et);
        codeEt = findViewById(R.id.yanzhengma_et);
        tvGetCode = findViewById(R.id.huoqu_yanzhengma);
        tvBind = findViewById(R.id.bind_phone_tv);
        RelativeLayout backLay = findViewById(R.id.back_lay);
        backLay.setOnClickListener(click);
        tvBind.setOnClickListener(click);
        tvGetCode.setOnClickListener(click);
    }
    View.OnClickListener click= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.bind_phone_tv:
                    // Spaces are removed before the checks, so "138 0000 0000" counts as 11
                    // characters; only the length is tested.
                    phoneNum = phoneEt.getText().toString().replace(" ", "");
                    // The code is taken exactly as typed, with no space stripping.
                    codeNum = codeEt.getText().toString();
                    if (TextUtils.isEmpty(phoneNum)) {
                        ToastHelper.showCenterToast("请输入手机号");
                    } else if (phoneNum.replace(" ", "").length() != 11) {
                        ToastHelper.showCenterToast("请输入正确的手机号");
                    }else if (TextUtils.isEmpty(codeNum)){
                        ToastHelper.showCenterToast("请输入验证码");
                    } else {
                        toPhoneBind();
                    }
                    break;
                case R.id.huoqu_yanzhengma:
                    // Same number checks as the bind button, but no code is needed to request one.
                    phoneNum = phoneEt.getText().toString().replace(" ", "");
                    if (TextUtils.isEmpty(phoneNum)) {
                        ToastHelper.showCenterToast("请输入手机号");
                    } else if (phoneNum.replace(" ", "").length() != 11) {
                        ToastHelper.showCenterToast("请输入正确的手机号");
                    } else {
                        getCode();
                    }
                    break;
                case R.id.back_lay:
                    finish();
                    break;

            }
        }
    };

    private DialogLoading loading;
    /**
     * Each call replaces the loading field with a new dialog; callbacks dismiss whichever dialog
     * the field holds when they run.
     */
    private void showLoadDialog() {
        loading = new DialogLoading(activity);
        loading.showLoading();
    }
    /**
     * 手机号绑定
     */
    private void toPhoneBind() {
        showLoadDialog();
        Map<String,String> map=new HashMap<>();
        map.put("phone_user",StringUtil.toVoidNull(phoneNum));
        map.put("code",StringUtil.toVoidNull(codeNum));
        map.put("versions", getString(R.string.update_version));
        // add_type "0" marks a phone bind; BindSWActivity sends "1" to the same toBindWxPhone
        // endpoint for WeChat.
        map.put("add_type","0");
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("device", "android");
        // 验证码不写入日志
        Map<String,String> logMap=new HashMap<>(map);
        logMap.remove("code");
        LogUtil.log("绑定参数"+logMap.toString());
        RxManager manager=new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        // The base URL is set on the shared RetrofitManagers instance before its request service
        // builds this call.
        instance.setHEADER_URL("https://service.example/api/");
        manager.addObserver(instance.doRequest(instance.getRequestService().toBindWxPhone(map), new RxObserverListener<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                // A null user leaves the screen open and the cached values unchanged.
                if (userBean!=null) {
                    SharePManager.setCachedPhone(userBean.getPhone());
                    SharePManager.setCachedUserHead(userBean.getWechat_photo());
                    SharePManager.setCachedUsername(userBean.getNick_name());
                    Intent intent=new Intent(activity,BindSWActivity.class);
                    // The caller reacts only to request code 100 with result 101; the intent
                    // carries no extras.
                    setResult(101,intent);
                    finish();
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
                if (loading != null) {
                    loading.dismiss();
                }
                // A null server message falls back to a generic completion text.
                ToastHelper.showCenterToast((errorBean.getMessage()==null?"操作完成":errorBean.getMessage())+"");
            }
        }));
    }
    /**
     * 获取验证码
     */
    private void getCode() {
        showLoadDialog();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phoneNum);
        map.put("versions", getString(R.string.update_version));
        // Milliseconds are divided by 1000 with integer division, so 12345 ms becomes 12 seconds.
        map.put("date_time", String.valueOf(System.currentTimeMillis() / 1000L));
        // The string is built before "key" is added, so the key is derived from the phone, version
        // and timestamp entries only.
        String param = ExampleUtil.formatUrlMap(map, true, true);
        // The action name is passed with the parameter string, and the result is sent as the "key"
        // entry.
        String key = EncryDataUtils.encryData(param, "send_verification_code");
        map.put("key", key);
        LogUtil.log("验证码参数"+map.toString());
        RxManager manager = new RxManager();
        RetrofitManagers instance = RetrofitManagers.getInstance();
        instance.setHEADER_URL("https://service.example/api/");
        manager.addObserver(instance.doRequest(instance.getRequestService().getCode(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String psAutRequestBean) {
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A transport error always tells the user to tap again, whatever the cause.
                ToastHelper.showCenterToast("验证码获取失败，请再次点击获取");
                if (loading != null) {
                    loading.dismiss();
                }
            }
            @Override
            public void onStatus(ErrorBean bean) {
                if (loading != null) {
                    loading.dismiss();
                }
                // Only status "1001" counts as sent; any other status shows the server message, or
                // a retry prompt when it is empty.
                if ("1001".equals(bean.getStatus())) {
                    ToastHelper.showCenterToast("短信验证码已发送至" + phoneNum);
                    // The helper gets the button with 60000 ms and 1000 ms, a one-minute span in
                    // one-second steps.
                    CodeTimerUtil timerUtil=new CodeTimerUtil(tvGetCode,60000L,1000L);
                    timerUtil.start();
                } else {
                    if (ExampleUtil.isEmpty(bean.getMessage()))
                        ToastHelper.showCenterToast("请再次点击获取");
                    else ToastHelper.showCenterToast(bean.getMessage());
                }
            }
        }));
    }
}
