/*
 * Shows a thin horizontal loading bar across the top of the web page. The constructor builds the
 * bar as a child view and installs a chrome client. Every client set afterwards is wrapped in
 * ProgressChromeClient, which drives the bar from load progress and forwards each callback to the
 * wrapped client. onScrollChanged moves the bar to the current scroll offset, so it stays at the
 * top of the visible area instead of scrolling away with the content.
 */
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

    /**
     * Child of the web view, positioned through AbsoluteLayout params; shared by the inner client,
     * which updates its progress, and by onScrollChanged, which moves it.
     */
    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The horizontal style gives a determinate bar with the default range of 0 to 100, which
        // matches the progress values the WebView reports.
        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        // Full width and 3 dp high, placed at x 0, y 0; the x and y of these params are rewritten
        // on each scroll.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(context, 3.0f), 0, 0));
        // this.context was already set during the superclass constructor's settings setup, so it
        // is non-null here.
        Drawable drawable = ResourceUtils.getDrawable(this.context, R.drawable.progressbar_bg);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
        // This goes through the override below, which wraps this wrapper once more. The plain
        // WebChromeClient at the innermost level keeps the bar working even if no caller ever sets
        // a client.
        setWebChromeClient(new ProgressChromeClient(new WebChromeClient()));
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Callers still get their callbacks through the wrapper while the bar keeps following
        // progress. The client must not be null, since every wrapped callback calls into it.
        super.setWebChromeClient(new ProgressChromeClient(client));
    }

    /**
     * Non-static inner class, so it can reach the enclosing view's progressBar.
     */
    public class ProgressChromeClient extends WebChromeClient {

        WebChromeClient delegate;

        public ProgressChromeClient(WebChromeClient client) {
            delegate = client;
        }


        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Example: a value of 40 makes a hidden bar visible and fills it to 40; a value of 100
            // then hides it until the next load reports less than 100.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                // Only GONE is checked, so a bar set INVISIBLE elsewhere stays invisible while its
                // progress still updates.
                if (progressBar.getVisibility() == GONE)
                    progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            // Forwarded after the bar update, so the wrapped client also sees every progress
            // value.
            delegate.onProgressChanged(webView, newProgress);
        }

        /**
         * This and each override below forward their arguments unchanged and return the wrapped
         * client's answer. The wrapped client alone decides whether a JavaScript dialog, window,
         * permission or file chooser is handled.
         */
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            return delegate.onJsAlert(webView, url, message, jsResult);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            delegate.onReceivedTitle(webView, title);
        }

        @Override
        public void onReceivedIcon(WebView webView, Bitmap bitmap) {
            delegate.onReceivedIcon(webView, bitmap);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
            delegate.onReceivedTouchIconUrl(webView, url, precomposed);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
            delegate.onShowCustomView(view, customViewCallback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback customViewCallback) {
            delegate.onShowCustomView(view, requestedOrientation, customViewCallback);
        }

        @Override
        public void onHideCustomView() {
            delegate.onHideCustomView();
        }

        @Override
        public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
            return delegate.onCreateWindow(webView, isDialog, isUserGesture, message);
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
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
            return delegate.onJsConfirm(webView, url, message, jsResult);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            return delegate.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        }

        @Override
        public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult jsResult) {
            return delegate.onJsBeforeUnload(webView, url, message, jsResult);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            delegate.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            delegate.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            delegate.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            delegate.onGeolocationPermissionsHidePrompt();
        }

        /**
         * TargetApi only silences lint; the framework calls these permission callbacks only on
         * Lollipop and later.
         */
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
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            delegate.onConsoleMessage(message, lineNumber, sourceID);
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
        // Children of a WebView scroll with its content, so the bar is moved back to the scroll
        // offset. After scrolling 500 px down, y becomes 500 and the bar is drawn at the top of
        // the viewport.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        // Setting the params again requests a new layout, which editing their fields in place does
        // not do.
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
