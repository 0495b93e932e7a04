/*
 * Builds an EDJBaseWebView as the whole content and reads the url, navigation and share flags from
 * the extras that putExtras writes. It installs a back interceptor that finishes the screen, calls
 * handleIntent and then loads the url. The url field follows the page through loadUrl and
 * onPageLoaded and is what getCurrentUrl returns. Each resume refreshes the navigation bar's right
 * button, and activity results are passed on to the web view.
 */
package cn.obbetor.android.client.module.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJBaseWebView;

/** Screen that shows one H5 page in an EDJBaseWebView; subclasses adjust the view in handleIntent. */
public class EDJBaseWebViewActivity extends BaseActivity {

    /**
     * Keys shared by putExtras and onCreate; the writer and the reader must use the same ones.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_SHAREABLE = "shareable";
    public static final String EXTRA_SHOW_NAVI = "show_navi";

    protected EDJBaseWebView webView;
    protected String url;
    private boolean shareable;

    public static void putExtras(Intent intent, String url, boolean shareable, boolean showNavi) {
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SHAREABLE, shareable);
        intent.putExtra(EXTRA_SHOW_NAVI, showNavi);
    }

    public static void start(Context context, String url, boolean shareable, boolean showNavi) {
        Intent intent = new Intent(context, EDJBaseWebViewActivity.class);
        putExtras(intent, url, shareable, showNavi);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new EDJBaseWebView(this);
        setContentView(webView);
        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_URL);
        // Navigation shows unless the extra says otherwise.
        webView.setNaviEnabled(intent.getBooleanExtra(EXTRA_SHOW_NAVI, true));
        // A page closed by the web view (closeWebPage) closes this screen; subclasses may set their own in handleIntent.
        webView.setBackInterceptor(new EDJBaseWebView.BackInterceptor() {
            @Override
            public boolean shouldIntercept() {
                return false;
            }

            @Override
            public void onClose() {
                finish();
            }
        });
        // Runs after the default interceptor, so a subclass can replace it, and before loading, so
        // its setup applies to the first page.
        handleIntent(intent);
        shareable = intent.getBooleanExtra(EXTRA_SHAREABLE, false);
        if (shareable) webView.setRightEnabled(true).showShareButton();
        // With no url nothing loads; a subclass can still call loadUrl itself.
        if (url != null) loadUrl(url);
    }

    /** Lets subclasses read their extras and set up the web view before the page loads. */
    protected void handleIntent(Intent intent) {
    }

    /** Whether the navigation bar shows the city button. */
    protected boolean hasCity() {
        return false;
    }

    public void loadUrl(String url) {
        this.url = url;
        webView.setUrl(url).loadCurrentUrl();
    }

    protected void onPageLoaded(String url) {
        this.url = url;
    }

    public String getCurrentUrl() {
        return url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The base hasCity is false, so here the right button follows shareable alone.
        webView.setRightEnabled(shareable || hasCity()).refreshNavi();
        webView.onResumeWeb();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to the web view, whatever the request code.
        webView.onChromeActivityResult(requestCode, resultCode, data);
    }
}
