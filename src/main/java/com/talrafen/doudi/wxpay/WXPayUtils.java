/*
 * Pay builds a PayReq from the cached credentials and the caller's prepay id and nonce, signs it
 * with sign, and hands it to the WeChat app; sign turns a field map and key into the signature
 * string. Nothing is returned, and a device without WeChat only gets a toast.
 */
package com.talrafen.doudi.wxpay;

import com.talrafen.doudi.base.MyApp;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends a WeChat Pay request for a prepaid order with the app id, merchant id and key that the
 * Vip screens cached; WeChat answers through wxapi.WXPayEntryActivity.
 */
public class WXPayUtils {

    public static void Pay(String prepayId, String nonceStr) {
        IWXAPI api = WXAPIFactory.createWXAPI(MyApp.getContext(), SharePManager.getWX_APP_ID(), true);
        if (!api.isWXAppInstalled()) {
            ToastHelper.showCenterToast("您的设备未安装微信客户端");
            return;
        }
        api.registerApp(SharePManager.getWX_APP_ID());
        PayReq req = new PayReq();
        req.appId = SharePManager.getWX_APP_ID();
        req.partnerId = SharePManager.getWX_SHANGHU_ID();
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        // Timestamp in whole seconds since the epoch; for example, 1700000999 ms of the clock
        // gives 1700000.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The TreeMap orders the keys by name, which sign depends on: appid, noncestr, package,
        // partnerid, prepayid, timestamp.
        Map<String, String> fields = new TreeMap<>();
        // The signed names differ from the PayReq field names, but each value must be exactly the
        // one set on req, or the signature will not match the request.
        fields.put("appid", req.appId);
        fields.put("partnerid", req.partnerId);
        fields.put("prepayid", req.prepayId);
        fields.put("package", req.packageValue);
        fields.put("noncestr", req.nonceStr);
        fields.put("timestamp", req.timeStamp);
        req.sign = sign(fields, SharePManager.getWX_ZHIFU_KEY());
        api.sendReq(req);
    }

    /** WeChat Pay's MD5 signature: the sorted fields, then the key, hashed, upper case. */
    static String sign(Map<String, String> fields, String key) {
        // Appends key=value& for each entry in the map's own iteration order, so callers must pass
        // a sorted map; empty values are kept, not skipped.
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        // For example, {a=1, b=2} with key k gives the text a=1&b=2&key=k before hashing.
        text.append("key=").append(key);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // %02X writes each byte as two upper-case hex digits with a leading zero, so the
                // 16 digest bytes give 32 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this path is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
