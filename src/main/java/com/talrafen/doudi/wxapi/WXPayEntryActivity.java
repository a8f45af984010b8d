/*
 * Uses the same SDK handshake as the sign-in callback: onCreate passes the intent to handleIntent
 * and finishes when it is not handled. Only pay answers are recorded, and every answer and every
 * request ends the activity.
 */
package com.talrafen.doudi.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.talrafen.doudi.R;
import com.talrafen.doudi.utils.baseutil.CacheShare;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay's answer: the outcome is written where the membership, points and word-count
 * screens read it when they resume ("succesful", "fail" or "cancle").
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_id), false);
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
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // ERR_OK and ERR_USER_CANCEL each get their own value; every other code, error or not,
            // is stored as fail.
            String result = resp.errCode == BaseResp.ErrCode.ERR_OK ? "succesful"
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "cancle" : "fail";
            // Written under key payresdp in the paydoup store, so a later pay answer overwrites
            // the earlier one.
            CacheShare.putValue(this, "paydoup", "payresdp", result);
        }
        finish();
    }
}
