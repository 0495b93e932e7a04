/*
 * Sets up a WebView for an H5 page and exposes a JavaScript object whose choosePhoto call opens a
 * photo sheet on the UI thread. The sheet is built once per view and then reused. Each bitmap the
 * sheet's chooser delivers starts a new WlbUploader.
 */
package com.telvolia.agent.h5;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// The agent's H5 page host: JavaScript on, links stay inside, and the page may ask for a photo to upload.
public class WlbWebView extends WebView {
    private WlbPhotoPickSheet photoSheet;

    public WlbWebView(Context context) {
        this(context, null);
    }

    public WlbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gives the toast helper its application context before any page can run.
        WlbToastUtil.init(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every navigation in this same view and returns true, so no other app
                // handles the link.
                view.loadUrl(url);
                return true;
            }
        });
        // Pages reach the bridge as the global object WlbAgent.
        addJavascriptInterface(new Bridge(), "WlbAgent");
    }

    private class Bridge {
        @JavascriptInterface
        public void choosePhoto() {
            // JavaScript interface methods run on a WebView background thread, so the sheet is
            // shown through post on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    showPhotoSheet();
                }
            });
        }
    }

    private void showPhotoSheet() {
        // The sheet needs a FragmentActivity; in any other context the request is dropped without
        // notice.
        if (!(getContext() instanceof FragmentActivity)) {
            return;
        }
        // The sheet is created on first use and kept, so later requests reuse the same sheet and
        // chooser.
        if (photoSheet == null) {
            photoSheet = new WlbPhotoPickSheet((FragmentActivity) getContext());
            photoSheet.setPhotoChooser(new WlbPhotoFragment.PhotoChooser() {
                @Override
                public void onPhotoChoose(Bitmap bitmap) {
                    new WlbUploader(bitmap).execute();
                }
            });
        }
        photoSheet.show();
    }
}
