/*
 * Hosts the app's main screen and decides what the user sees first once startup data is in the
 * static AppUtils fields. onCreate registers a local broadcast receiver. If the server-reported
 * version is newer, it shows an update dialog; otherwise, or after that dialog, it calls
 * initActivity. initActivity shows GuideActivity for a result, a splash ad, or nothing, and every
 * path that completes launch loads MainFragment, sets isLaunched and replays any held
 * notification. Push notification bundles that arrive before isLaunched are kept in
 * notificationParams; later ones are parsed at once and routed by their URL.
 */
package com.tordarex.muyi.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.tordarex.muyi.R;
import com.tordarex.muyi.base.BaseActivity;
import com.tordarex.muyi.fragment.MainFragment;
import com.tordarex.muyi.guide.GuideActivity;
import com.tordarex.muyi.util.AppUtils;
import com.tordarex.muyi.util.Router;
import com.tordarex.muyi.util.SharedPreferencesUtils;
import com.tordarex.muyi.util.StatusBarUtils;
import com.tordarex.muyi.util.StringUtils;
import com.tordarex.muyi.view.SplashView;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class MainActivity extends BaseActivity {

    private static final String TAG =MainActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance: true from onResume until onPause.
     */
    public static boolean isForeground = false;

    public static final String MESSAGE_RECEIVED_ACTION = "com.tordarex.muyi.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Marks the GuideActivity result in onActivityResult; results with any other request code go
     * to the main fragment.
     */
    private static final int REQUEST_GUIDE = 824;

    private MessageReceiver mMessageReceiver;
    /**
     * A notification bundle that arrived before launch finished, held until handleNotification can
     * route it.
     */
    private Bundle notificationParams;
    /**
     * Becomes true only after MainFragment is loaded; until then handleNotification stores bundles
     * instead of routing them.
     */
    private boolean isLaunched;

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // Unregistered in onDestroy; being local, it only receives broadcasts sent through
        // LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtils.setStatusBarLayoutStyle(this);
        registerMessageReceiver();

        // For example, a server version of 101 against an installed code of 100 shows the dialog,
        // while equal codes or a null AppUtils.app go straight to initActivity.
        if(AppUtils.app != null && AppUtils.app.getVersion() > AppUtils.getVersionCode()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so only a button can close it, and each button leads to initActivity
            // or finish.
            builder.setCancelable(false);
            builder.setTitle("发现新版本");
            builder.setMessage(AppUtils.app.getUpdateMsg());
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(AppUtils.app.getUpdateUrl()));
                    startActivity(intent);
                    // For a mandatory update, the activity closes after opening the update URL;
                    // otherwise startup continues.
                    if(AppUtils.app.isMustUpdate()) {
                        finish();
                    } else {
                        initActivity();
                    }
                }
            });
            // The "later" button is added only for optional updates, so a mandatory update offers
            // no way past the dialog.
            if(!AppUtils.app.isMustUpdate()) {
                builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initActivity();
                    }
                });
            }
            builder.show();

        } else {
            initActivity();
        }
        // Runs after initActivity. If initActivity launched synchronously, isLaunched is already
        // true and the cold-start bundle is routed now; otherwise it is stored for the deferred
        // launch to replay.
        handleNotification(AppUtils.notificationParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras of an intent delivered to the running instance go through the same store-or-route
        // logic.
        handleNotification(intent.getExtras());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Launch completes whatever the guide's result code is.
        if(requestCode == REQUEST_GUIDE) {
            initFragments();
            isLaunched = true;
            handleNotification(notificationParams);
        } else {
            // Relies on AppUtils already holding the main fragment.
            AppUtils.getMainFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 167 is the storage permission request code also used by SplashActivity; its result is not passed on.
        if(requestCode == 167) {
        } else {
            AppUtils.getMainFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void initActivity() {
        // With neither a cover nor an ad, launch happens at once, inside onCreate.
        if(AppUtils.cover == null && AppUtils.ad == null) {
            initFragments();
            isLaunched = true;
            handleNotification(notificationParams);
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The guide is shown only when the cover has images and its version differs
                    // from the saved "CoverVer"; with nothing saved, any cover version other than
                    // 0 qualifies.
                    int coverVer = SharedPreferencesUtils.getInt("CoverVer", 0);
                    if(AppUtils.cover != null && AppUtils.cover.getImages().size() > 0 && AppUtils.cover.getVersion() != coverVer) {
                        Intent intent = new Intent(MainActivity.this, GuideActivity.class);
                        startActivityForResult(intent, REQUEST_GUIDE);
                    } else if(AppUtils.ad != null) {
                        SplashView.showSplashView(MainActivity.this, AppUtils.ad.getTime(), null, new SplashView.OnSplashViewActionListener() {
                            @Override
                            public void onSplashImageClick(final String actionUrl) {
                                // Tapping the ad loads the fragments and opens its URL 250 ms
                                // later, after the new fragment has been loaded. isLaunched is not
                                // set on this path.
                                initFragments();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtils.getMainFragment().openUrl(actionUrl);
                                    }
                                }, 250);
                            }
                            @Override
                            public void onSplashViewDismiss(boolean initiativeDismiss) {
                                // Fragments load 600 ms after the splash view is dismissed, and
                                // the held notification is then replayed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initFragments();
                                        isLaunched = true;
                                        handleNotification(notificationParams);
                                    }
                                }, 600);
                            }
                        });
                        // Called after the splash view is shown, passing the ad's image, URL and
                        // version.
                        SplashView.updateSplashData(MainActivity.this, AppUtils.ad.getImage(), AppUtils.ad.getUrl(), AppUtils.ad.getVersion());
                    } else {
                        initFragments();
                        isLaunched = true;
                        handleNotification(notificationParams);
                    }
                }
            });
        }
    }

    private void initFragments() {
        // After recreation, the restored MainFragment is found here, so a second root fragment is
        // never loaded.
        if (findFragment(MainFragment.class) == null) {
            AppUtils.setMainFragment(MainFragment.newInstance());
            loadRootFragment(R.id.main_container, AppUtils.getMainFragment());
        } else {
            // Recreated: the restored MainFragment replaces the destroyed one.
            AppUtils.setMainFragment(findFragment(MainFragment.class));
        }
    }

    /**
     * Does nothing for a null bundle. Otherwise it routes the bundle after launch or holds it
     * before launch, and in both cases clears AppUtils.notificationParams so the cold-start bundle
     * is not picked up again.
     */
    private void handleNotification(Bundle bundle) {
        if(bundle != null) {
            if(isLaunched) {
                String jsonStr = bundle.getString("cn.jpush.android.EXTRA");
                if(StringUtils.isNotEmpty(jsonStr)) {
                    // The "cn.jpush.android.EXTRA" value is a JSON object string; for example,
                    // {"url":"x"} sends "x" to Router.handle.
                    String url = JSONObject.parseObject(jsonStr).getString("url");
                    Router.handle(url);
                }
            } else {
                notificationParams = bundle;
            }
            AppUtils.notificationParams = null;
        }
    }

    /**
     * Each broadcast shows a dialog. "显示" passes that broadcast's extras to handleNotification,
     * "忽略" discards them, and any exception while building the dialog is printed and dropped.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle("提示");
                builder.setMessage("有新的推送消息！是否显示？");
                builder.setPositiveButton("显示", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handleNotification(intent.getExtras());
                    }
                });
                builder.setNeutralButton("忽略", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialogInterface, int i) { }
                });
                builder.create().show();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
