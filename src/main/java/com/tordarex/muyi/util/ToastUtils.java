/*
 * Shows a toast with the given text, short by default or for a given Toast duration constant.
 */
package com.tordarex.muyi.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context ctx, String text) {
        show(ctx, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context ctx, String text, int duration) {
        Toast.makeText(ctx, text, duration).show();
    }
}
