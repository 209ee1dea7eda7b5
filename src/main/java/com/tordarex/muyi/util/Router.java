/*
 * Forwards a url to the current MainFragment's openUrl, so AppUtils must hold a MainFragment
 * first.
 */
package com.tordarex.muyi.util;

public class Router {

    public static void handle(String url) {
        AppUtils.getMainFragment().openUrl(url);
    }
}
