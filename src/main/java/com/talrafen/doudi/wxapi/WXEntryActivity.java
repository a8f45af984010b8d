/*
 * onCreate hands the launching intent to the WeChat SDK, which calls back onReq or onResp on this
 * activity. The activity finishes when the intent is not handled, on any request, on a failed or
 * cancelled answer, and after signIn ends. signIn runs two blocking HTTP calls in sequence,
 * because the token call returns the access token and openid that the user-info call needs.
 */
package com.talrafen.doudi.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * WeChat's answer to a sign-in request. An authorised code is exchanged with WeChat's OAuth
 * service for the user's openid, unionid, nickname and photo, which are cached; the screen that
 * asked (login or account binding) reads them when it resumes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Base of both OAuth calls; each full URL passes through RetrofitManagers.serverUrl before it
     * is used.
     */
    private static final String OAUTH = "https://api.weixin.qq.com/sns/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_id), false);
        // When the SDK does not handle the intent, no callback will come, so the activity closes.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) resp).code;
            // A separate thread is needed because OkHttp's execute blocks, and Android refuses
            // network calls on the main thread.
            new Thread(() -> signIn(code)).start();
        } else {
            // Any answer that is not a successful SendAuth.Resp ends here; a user cancel gets its
            // own toast and every other case gets the general failure toast.
            ToastHelper.showCenterToast(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "已取消授权" : "微信授权失败");
            finish();
        }
    }

    private void signIn(String code) {
        try {
            OkHttpClient client = new OkHttpClient();
            // Exchanges the authorisation code, together with the app id and secret from
            // resources, for an access token and openid.
            JsonObject token = get(client, HttpUrl.get(RetrofitManagers.serverUrl(OAUTH + "oauth2/access_token")).newBuilder()
                    .addQueryParameter("appid", getString(R.string.wx_id))
                    .addQueryParameter("secret", getString(R.string.wx_secret))
                    .addQueryParameter("code", code)
                    .addQueryParameter("grant_type", "authorization_code").build());
            JsonObject user = get(client, HttpUrl.get(RetrofitManagers.serverUrl(OAUTH + "userinfo")).newBuilder()
                    .addQueryParameter("access_token", token.get("access_token").getAsString())
                    .addQueryParameter("openid", token.get("openid").getAsString()).build());
            // A missing field throws inside the try, so any values cached before it stay, the rest
            // are skipped and the failure toast shows.
            SharePManager.setCACHED_WX_OPPENID(user.get("openid").getAsString());
            SharePManager.setCACHED_WX_UNIONID(user.get("unionid").getAsString());
            SharePManager.setCachedUsername(user.get("nickname").getAsString());
            SharePManager.setCachedUserHead(user.get("headimgurl").getAsString());
        } catch (Exception e) {
            ToastHelper.showCenterToast("微信授权失败");
        }
        // Posted to the UI thread and reached after success and failure alike, so the activity
        // always closes once signIn ends.
        runOnUiThread(this::finish);
    }

    /**
     * Fetches a URL and parses the body as a JSON object; a body with an errcode other than 0
     * becomes an exception carrying errmsg, and a body that is not a JSON object also throws.
     * try-with-resources closes the response even when parsing throws.
     */
    private static JsonObject get(OkHttpClient client, HttpUrl url) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (body.has("errcode") && body.get("errcode").getAsInt() != 0) {
                throw new IllegalStateException(body.get("errmsg").getAsString());
            }
            return body;
        }
    }
}
