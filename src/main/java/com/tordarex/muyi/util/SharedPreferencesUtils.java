/*
 * Reads and writes typed values in the app's private preferences file named config. It goes
 * through AppUtils' application context, so AppUtils.init must have run.
 */
package com.tordarex.muyi.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private static final String NAME = "config";

    private static SharedPreferences getPreferences() {
        return AppUtils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int def) {
        return getPreferences().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        // apply returns at once and writes to disk in the background. Reads see the new value
        // straight away.
        getPreferences().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    // A null value removes the key.
    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
