package com.tordarex.muyi;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tordarex.muyi.util.AppUtils;

/**
 * Gives AppUtils its context, starts push and registers the app with WeChat under the app id of the
 * settings (res/values/config.xml).
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
        JPushInterface.init(this);

        String wxAppId = getString(R.string.wx_app_id);
        AppUtils.WXAPI = WXAPIFactory.createWXAPI(this, wxAppId, true);
        AppUtils.WXAPI.registerApp(wxAppId);
    }
}
