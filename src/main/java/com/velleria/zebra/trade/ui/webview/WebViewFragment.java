/*
 * Hosts a ProgressWebView built in code, loads the url from its arguments, and registers itself as
 * the view's observer for page commands. Each command runs on the WebView's thread. uploadFile
 * goes to the WebFileUpload bound to this view, ocr opens ChooseDialogActivity, close finishes the
 * host activity, and anything else is logged. The host is the activity passed to setActivity, else
 * the attached one. After onDestroyView, commands and navigation calls are ignored.
 */
package com.velleria.zebra.trade.ui.webview;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velleria.zebra.trade.common.jsinteract.ZebraAction;
import com.velleria.zebra.trade.common.schema.ZebraSchema;
import com.velleria.zebra.trade.common.util.LogUtil;
import com.velleria.zebra.trade.common.widget.webview.ProgressWebView;
import com.velleria.zebra.trade.common.widget.webview.ZebraJSWebView;
import com.velleria.zebra.trade.ui.ocr.ChooseDialogActivity;

// The library's web page: loads the url and carries out the page's commands (uploadFile, ocr, close).
public class WebViewFragment extends Fragment implements ZebraJSWebView.JsObserver {
    private static final String ARG_URL = "url";
    /**
     * Null before onCreateView and after onDestroyView; each method that uses it checks for null
     * first.
     */
    private ProgressWebView webView;
    /**
     * Made anew with each view and released with it, so upload answers go to the current WebView.
     */
    private WebFileUpload fileUpload;
    /**
     * An activity set by the embedding code, preferred over getActivity() and kept until it is
     * replaced.
     */
    private Activity activity;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new ProgressWebView(inflater.getContext(), null);
        // Any WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.setJsObserver(this);
        fileUpload = new WebFileUpload(webView);
        // A fragment made without newInstance has no arguments and shows a blank view.
        String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        if (url != null) webView.loadUrl(url);
        return webView;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the WebView is destroyed, so later upload events no longer reach
        // this view's WebFileUpload.
        if (fileUpload != null) fileUpload.release();
        if (webView != null) webView.destroy();
        // Nulled so that onSchema and the navigation methods treat the fragment as having no page.
        webView = null;
        super.onDestroyView();
    }

    private Activity host() {
        return activity != null ? activity : getActivity();
    }

    @Override
    public void onSchema(final ZebraSchema schema) {
        // Commands without an action, or arriving when there is no view, are dropped.
        if (schema == null || schema.action == null || webView == null) {
            return;
        }
        // Posting runs the command on the WebView's thread, whichever thread delivered it.
        webView.post(() -> {
            Activity a = host();
            // The fragment may have lost its activity by the time the post runs; then the command
            // is dropped.
            if (a == null) return;
            switch (schema.action) {
                case "uploadFile":
                    fileUpload.request(a, schema);
                    break;
                case "ocr":
                    ChooseDialogActivity.start(a);
                    break;
                case "close":
                    a.finish();
                    break;
                default:
                    LogUtil.warn("WebViewFragment", "unknown schema " + schema.action);
            }
        });
    }

    @Override
    public void onAction(ZebraAction action) {
        // Page actions are only logged here; a null action is logged as "null".
        LogUtil.d("WebViewFragment", "action " + (action == null ? null : action.action));
    }

    public void reload() {
        if (webView != null) webView.reload();
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) webView.goBack();
    }

    // True when the page went back a step, so the screen stays.
    public boolean handleBackPressed() {
        // After navigating from page A to page B, back returns to A and true keeps the screen. On
        // A the method returns false, leaving the back press to the caller.
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * Deletes all Web Storage data for the app's WebViews, not only this fragment's; it needs no
     * instance.
     */
    public static void clearCache() {
        WebStorage.getInstance().deleteAllData();
    }
}
