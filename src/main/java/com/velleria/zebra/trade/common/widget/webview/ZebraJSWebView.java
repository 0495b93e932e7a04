/*
 * Configures a JavaScript-enabled WebView for page display and routes the bridge's messages to an
 * optional observer. Each constructor calls the matching base constructor, whose setup has already
 * run, and then applies these settings. Where both set the same option, the value set here wins.
 * Schemas and actions from page script reach handleSchema and handleAction, which pass them to the
 * JsObserver if one is set.
 */
package com.velleria.zebra.trade.common.widget.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;

import com.velleria.zebra.trade.common.util.LogUtil;
import com.velleria.zebra.trade.common.jsinteract.ZebraAction;
import com.velleria.zebra.trade.common.schema.ZebraSchema;

public class ZebraJSWebView extends ZebraWebview {

    /**
     * Kept for subclasses, which read it after construction.
     */
    protected Context context;

    public ZebraJSWebView(Context context) {
        super(context);
        initSettings(context);
    }

    public ZebraJSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings(context);
    }

    public ZebraJSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings(context);
    }

    public ZebraJSWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSettings(context);
    }

    private void initSettings(Context context) {
        this.context = context;
        LogUtil.d("ZebraJSWebView", "Start WebPage :" + getClass());

        WebSettings webSettings = getSettings();

        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        webSettings.setSavePassword(false);
        // Overrides the false set by the base class setup, which runs first.
        webSettings.setSupportZoom(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes, stored in the application's cache directory.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = this.context.getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // Appends the SDK token to the default agent, so pages can tell they run inside this view.
        webSettings.setUserAgentString(buildUserAgent(webSettings));

        requestFocus();
        setHorizontalScrollBarEnabled(false);
        setScrollbarFadingEnabled(true);
        setVerticalScrollBarEnabled(true);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Over-scroll mode is changed only on Gingerbread and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // Long clicks are not consumed here
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
    }

    protected JsObserver observer;

    /**
     * Each call replaces the previous observer; only one receives messages at a time.
     */
    public void setJsObserver(JsObserver jsObserver) {
        this.observer = jsObserver;
    }

    @Override
    public void handleSchema(ZebraSchema schema) {
        // With no observer the schema is dropped. The call arrives on the WebView's JavaScript
        // bridge thread, so observers must move UI work to the main thread.
        if (observer != null) {
            observer.onSchema(schema);
        }
    }

    @Override
    public String handleAction(ZebraAction action) {
        if (observer != null) {
            observer.onAction(action);
        }
        // The reply to page script is the same whether or not an observer exists, since onAction
        // returns nothing.
        return "";
    }

    public interface JsObserver {
        void onSchema(ZebraSchema schema);

        void onAction(ZebraAction action);
    }

}
