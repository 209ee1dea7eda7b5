/*
 * Keeps at most one progress dialog across the app in a static field. showLoading takes an
 * activity, and hideLoading removes the dialog when the work ends.
 */
package com.tordarex.muyi.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class DialogUtils {

    private static ProgressDialog loadingDialog;

    // Only one loading dialog exists; showing again replaces the previous one.
    public static void showLoading(Activity activity) {
        hideLoading();
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage("加载中...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showLoading starts fresh.
        loadingDialog = null;
    }
}
