/*
 * Hosts one WebView per fragment and loads the url that withUrl stored in the arguments. Each
 * navigation the page starts is offered to the fragment's WebHander first. If WebHander declines,
 * the WebView loads the url itself, so no link is handed to an outside app. Activity and
 * permission results that reach the fragment are forwarded to the same WebHander. loadUrl, reload
 * and evaluateJavascript need the WebView, which exists only between onCreateView and
 * onDestroyView.
 */
package com.tordarex.muyi.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordarex.muyi.R;
import com.tordarex.muyi.base.BaseFragment;
import com.tordarex.muyi.util.WebHander;

/**
 * Shows one web page. mynet:// links are handled by this fragment's WebHander, other links load
 * in place.
 */
public class WebFragment extends BaseFragment {

    private static final String ARG_URL = "url";

    /**
     * Created with the fragment and kept when the view is recreated, unlike webView.
     */
    private final WebHander webHander = new WebHander();
    private WebView webView;

    public static WebFragment newInstance(String url) {
        return withUrl(new WebFragment(), url);
    }

    /**
     * Puts url in the fragment's arguments; shared with TabFragment.newInstance.
     */
    protected static <T extends WebFragment> T withUrl(T fragment, String url) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        webView = (WebView) view.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!webHander.handler(Uri.parse(url), WebFragment.this, view)) {
                    view.loadUrl(url);
                }
                // Always returns true. The url was either handled by WebHander or loaded again
                // above, so the WebView never continues the original navigation on its own.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // The fragment must have been created through newInstance or withUrl, because the url
        // comes from its arguments.
        webView.loadUrl(getArguments().getString(ARG_URL));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detach before destroy, as WebView requires.
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        // Cleared here, so loadUrl, reload and evaluateJavascript can only be used again after the
        // next onCreateView.
        webView = null;
        super.onDestroyView();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void reload() {
        webView.reload();
    }

    public void evaluateJavascript(String js) {
        webView.evaluateJavascript(js, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webHander.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        webHander.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
