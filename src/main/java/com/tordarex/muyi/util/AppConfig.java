package com.tordarex.muyi.util;

import com.tordarex.muyi.R;

public class AppConfig {

    /**
     * JSON object string whose entries are added to the app info request.
     */
    public static String getUrlParams() {
        return AppUtils.getContext().getString(R.string.url_params);
    }

    /**
     * Built-in server base url, used until the server names another host.
     */
    public static String getHost() {
        return AppUtils.getContext().getString(R.string.server_host);
    }
}
