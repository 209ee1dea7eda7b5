/*
 * Reads device identifiers from the platform. getDeviceId returns an empty string when the
 * platform throws SecurityException. getMacAddress returns an empty string when there is no
 * WifiManager or no connection info.
 */
package com.tordarex.muyi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Suppresses lint warnings about hardware ids and about permission checks, which are left to the
 * caller.
 */
@SuppressLint({"HardwareIds", "MissingPermission"})
public class DeviceUtils {

    public static String getSerialId() {
        return Build.SERIAL;
    }

    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            // Without READ_PHONE_STATE, or from Android 10 on, the id is not given to apps.
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? "" : info.getMacAddress();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
