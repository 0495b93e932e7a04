package cn.obbetor.android.base.util;

import android.webkit.WebView;

/** Page events that WebViewJavascriptBridge's WebViewClient passes on. */
public abstract class WebViewJavascriptBridgeListener {

    public void onPageStarted(WebView view, String url) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    /** Returns true when the url was handled and the WebView must not load it. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
