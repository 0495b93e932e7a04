package com.velleria.zebra.trade.common.widget.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.velleria.zebra.trade.R;
import com.velleria.zebra.trade.common.util.DensityUtils;
import com.velleria.zebra.trade.common.util.ResourceUtils;

public class ProgressWebView extends ZebraJSWebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(-1,
                DensityUtils.dip2px(context, 3.0f), 0, 0));
        Drawable drawable = ResourceUtils.getDrawable(this.context, R.drawable.progressbar_bg);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
        setWebChromeClient(new ProgressChromeClient(new WebChromeClient()));
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(new ProgressChromeClient(client));
    }

    public class ProgressChromeClient extends WebChromeClient {

        WebChromeClient delegate;

        public ProgressChromeClient(WebChromeClient client) {
            delegate = client;
        }


        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE)
                    progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            delegate.onProgressChanged(webView, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
            return delegate.onJsAlert(webView, s, s1, jsResult);
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            delegate.onReceivedTitle(webView, s);
        }

        @Override
        public void onReceivedIcon(WebView webView, Bitmap bitmap) {
            delegate.onReceivedIcon(webView, bitmap);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView webView, String s, boolean b) {
            delegate.onReceivedTouchIconUrl(webView, s, b);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
            delegate.onShowCustomView(view, customViewCallback);
        }

        @Override
        public void onShowCustomView(View view, int i, WebChromeClient.CustomViewCallback customViewCallback) {
            delegate.onShowCustomView(view, i, customViewCallback);
        }

        @Override
        public void onHideCustomView() {
            delegate.onHideCustomView();
        }

        @Override
        public boolean onCreateWindow(WebView webView, boolean b, boolean b1, Message message) {
            return delegate.onCreateWindow(webView, b, b1, message);
        }

        @Override
        public void onRequestFocus(WebView webView) {
            delegate.onRequestFocus(webView);
        }

        @Override
        public void onCloseWindow(WebView webView) {
            delegate.onCloseWindow(webView);
        }

        @Override
        public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
            return delegate.onJsConfirm(webView, s, s1, jsResult);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
            return delegate.onJsPrompt(webView, s, s1, s2, jsPromptResult);
        }

        @Override
        public boolean onJsBeforeUnload(WebView webView, String s, String s1, JsResult jsResult) {
            return delegate.onJsBeforeUnload(webView, s, s1, jsResult);
        }

        @Override
        public void onExceededDatabaseQuota(String s, String s1, long l, long l1, long l2, WebStorage.QuotaUpdater quotaUpdater) {
            delegate.onExceededDatabaseQuota(s, s1, l, l1, l2, quotaUpdater);
        }

        @Override
        public void onReachedMaxAppCacheSize(long l, long l1, WebStorage.QuotaUpdater quotaUpdater) {
            delegate.onReachedMaxAppCacheSize(l, l1, quotaUpdater);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissions.Callback callback) {
            delegate.onGeolocationPermissionsShowPrompt(s, callback);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            delegate.onGeolocationPermissionsHidePrompt();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(PermissionRequest permissionRequest) {
            delegate.onPermissionRequest(permissionRequest);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequestCanceled(PermissionRequest permissionRequest) {
            delegate.onPermissionRequestCanceled(permissionRequest);
        }

        @Override
        public boolean onJsTimeout() {
            return delegate.onJsTimeout();
        }

        @Override
        public void onConsoleMessage(String s, int i, String s1) {
            delegate.onConsoleMessage(s, i, s1);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return delegate.onConsoleMessage(consoleMessage);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return delegate.getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return delegate.getVideoLoadingProgressView();
        }

        @Override
        public void getVisitedHistory(ValueCallback<String[]> valueCallback) {
            delegate.getVisitedHistory(valueCallback);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            return delegate.onShowFileChooser(webView, valueCallback, fileChooserParams);
        }
    }



    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
