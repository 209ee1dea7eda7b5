/*
 * Receives WeChat's payment callbacks and passes the outcome on as a local broadcast. Both
 * onCreate and onNewIntent hand the incoming intent to the shared AppUtils.WXAPI, which calls back
 * onReq or onResp here. AppUtils.WXAPI must therefore already be created when WeChat starts this
 * activity. onResp finishes the activity for every response type, and only a pay response sends a
 * broadcast.
 */
package com.tordarex.cqlm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tordarex.muyi.util.AppUtils;

/**
 * WeChat answers a payment here (<application id>.wxapi.WXPayEntryActivity). The result goes to
 * WebHander as the local broadcast "com.tordarex.pay" with PayState 1 paid, 3 cancelled, 2 failed.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.WXAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that a later getIntent returns this callback and not the
        // one that first started the activity.
        setIntent(intent);
        AppUtils.WXAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Starts as failed, so every code other than ERR_OK or ERR_USER_CANCEL (for example
            // ERR_AUTH_DENIED) is reported as 2.
            int payState = 2;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                payState = 1;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                payState = 3;
            }
            Intent intent = new Intent("com.tordarex.pay");
            intent.putExtra("PayState", payState);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
