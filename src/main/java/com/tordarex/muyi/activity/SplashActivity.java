/*
 * Startup screen that loads the app configuration before opening MainActivity. On Android M and
 * later, a missing write-external-storage permission is requested first with code 167, and request
 * is called once the result arrives, granted or not. request posts the OS and any extra URL
 * parameters to the app info endpoint. On success it fills the static AppUtils fields that
 * MainActivity reads and saves the host in preferences. Any failure shows a non-cancelable dialog
 * whose only button retries.
 */
package com.tordarex.muyi.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.tordarex.muyi.R;
import com.tordarex.muyi.base.BaseActivity;
import com.tordarex.muyi.model.Ad;
import com.tordarex.muyi.model.App;
import com.tordarex.muyi.model.Cover;
import com.tordarex.muyi.model.Tabs;
import com.tordarex.muyi.network.RequestClient;
import com.tordarex.muyi.network.Response;
import com.tordarex.muyi.util.AppConfig;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.SharedPreferencesUtils;
import com.tordarex.muyi.util.StringUtils;
import com.tordarex.muyi.util.URLPath;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Minimum time, in milliseconds, the splash stays up, counted from the start of the latest
     * request.
     */
    private int splashTime = 2000;
    /**
     * Reset on every request call, so a retry restarts the minimum splash time.
     */
    private long requestBeginTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            if (checkPermission) {
                // No request is made here; onRequestPermissionsResult starts it for request code
                // 167.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},167);
            }  else {
                request();
            }
        } else {
            request();
        }
    }

    public void request(){
        requestBeginTime = System.currentTimeMillis();
        String url = URLPath.getURLPath("/ComPublic/app/info");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("OS", "Android");
        // Extra parameters from AppConfig are merged after "OS", so a key of the same name in that
        // JSON replaces it.
        if(StringUtils.isNotEmpty(AppConfig.getUrlParams())) {
            JSONObject json = JSONObject.parseObject(AppConfig.getUrlParams());
            if(json != null) {
                params.putAll(json);
            }
        }
        RequestClient.defaultClient().post(url, params, new RequestClient.ResponseHandler() {
            @Override
            public void completed(Response response, Exception e) {
                // An exception means the request itself failed; a response that did arrive is
                // judged by its code below.
                if (e != null) {
                    e.printStackTrace();
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("网络请求失败");
                    builder.setMessage("请检查您的网络重新加载");
                    builder.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            request();
                        }
                    });
                    builder.show();
                } else if(response.getCode() != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("网络请求失败");
                    builder.setMessage(response.getMsg());
                    builder.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            request();
                        }
                    });
                    builder.show();
                } else {
                    Log.i(TAG, "[JPush] 接收Registration Id : " + JPushInterface.getRegistrationID(AppUtils.getContext()));

                    Map<String, Object> data = response.getData();
                    // These four statics are what MainActivity later reads to choose between the
                    // update dialog, guide, splash ad and tabs.
                    AppUtils.app = JSONObject.toJavaObject((JSONObject) data.get("App"), App.class);
                    AppUtils.ad = JSONObject.toJavaObject((JSONObject) data.get("Ad"), Ad.class);
                    AppUtils.cover = JSONObject.toJavaObject((JSONObject) data.get("Cover"), Cover.class);
                    AppUtils.tabs = JSONObject.toJavaObject((JSONObject) data.get("Tab"), Tabs.class);

                    // The host from the response is persisted in preferences.
                    SharedPreferencesUtils.putString("Host", AppUtils.app.getHost());

                    long requestEndTime = System.currentTimeMillis();
                    long requestTime = requestEndTime-requestBeginTime;
                    // For example, a 500 ms request waits another 1500 ms, while a 2300 ms request
                    // launches at once.
                    if(requestTime < splashTime) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launchMain();
                            }
                        }, splashTime-requestTime);
                    } else {
                        launchMain();
                    }
                }
            }
        });
    }

    private void launchMain() {
        try {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            // Finishing removes the splash from the back stack, so back does not return to it.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request goes ahead whether or not the permission was granted.
        if(requestCode == 167) {
            request();
        }
    }
}
