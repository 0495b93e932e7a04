/*
 * Forwards page titles and load progress to an optional Callback, and answers a page's file input
 * by launching a system picker limited to images. The host activity must pass its onActivityResult
 * calls here, because that is where the picked Uri reaches the page's pending ValueCallback. Only
 * one request is kept pending at a time.
 */
package cn.obbetor.android.client.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Chrome client of the app's web views: reports title and progress, and lets pages pick a file. */
public class ChromeClient extends WebChromeClient {

    public interface Callback {
        void onReceivedTitle(String title);

        void onProgressChanged(int progress);
    }

    /**
     * The host matches its activity results against this code before they are handed back here.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 100;

    private final Activity activity;
    private Callback callback;
    /**
     * Non-null only while a picker launched from here is open.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public ChromeClient(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (callback != null) callback.onReceivedTitle(title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (callback != null) callback.onProgressChanged(newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Returning false tells the WebView that no chooser was shown.
        if (activity == null) return false;
        // An older request that is still pending is answered with no file first, so it is not left
        // waiting when a new one replaces it.
        if (filePathCallback != null) filePathCallback.onReceiveValue(null);
        filePathCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only images are offered, whatever the page asks for.
        intent.setType("image/*");
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST_CODE);
            return true;
        } catch (Exception e) {
            filePathCallback = null;
            return false;
        }
    }

    /** Hands the picked file (or none) back to the page. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving when no request is pending, are ignored.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) return;
        // A cancelled pick or an empty result gives null; RESULT_CANCELED reaches the page as
        // onReceiveValue(null).
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Each request is answered once, then cleared.
        filePathCallback = null;
    }
}
