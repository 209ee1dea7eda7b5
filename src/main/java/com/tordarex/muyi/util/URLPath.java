package com.tordarex.muyi.util;

public class URLPath {

    /**
     * Prefixes a relative path with the host stored by SplashActivity, or the built-in one.
     * Empty paths and absolute http(s) urls are returned unchanged.
     */
    public static String getURLPath(String path) {
        if (!StringUtils.isNotEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String host = SharedPreferencesUtils.getString("Host", AppConfig.getHost());
        if (!StringUtils.isNotEmpty(host)) {
            host = AppConfig.getHost();
        }
        return host + path;
    }
}
