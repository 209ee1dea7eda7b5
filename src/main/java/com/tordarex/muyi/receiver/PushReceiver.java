package com.tordarex.muyi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tordarex.muyi.activity.MainActivity;
import com.tordarex.muyi.activity.SplashActivity;
import com.tordarex.muyi.util.AppUtils;

/**
 * Receives JPush's intents. A custom message reaches MainActivity while it is in the foreground; an
 * opened notification is routed by MainActivity, or kept in AppUtils until the app has launched.
 */
public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = PushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.i(TAG, "[JPush] Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            if (MainActivity.isForeground) {
                Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
                msgIntent.putExtras(bundle);
                LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // MainActivity is running while its MainFragment is attached; it takes the extras in
            // onNewIntent. Otherwise they wait in AppUtils for MainActivity's onCreate.
            Intent start;
            if (AppUtils.getMainFragment() != null && AppUtils.getMainFragment().getActivity() != null) {
                start = new Intent(context, MainActivity.class);
                start.putExtras(bundle);
            } else {
                AppUtils.notificationParams = bundle;
                start = new Intent(context, SplashActivity.class);
            }
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(start);
        }
    }
}
