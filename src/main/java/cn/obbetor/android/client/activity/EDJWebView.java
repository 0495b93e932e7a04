/*
 * Shows a URL in a WebView that is created on demand. It has an optional toolbar for back, forward
 * and refresh, and a title bar shown only when a title is given. The two static launchers put the
 * title, url, toolbar and isanimation extras that checkIntent reads in onCreate. The WebViewClient
 * callbacks show the progress bar while a page loads, block refresh during the load, and update
 * the back and forward buttons when the page finishes. onDestroy detaches and destroys the
 * WebView.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;

public class EDJWebView extends BaseActivity implements View.OnClickListener {
    private WebView webview;
    private FrameLayout webViewContainer;
    private View progressbar = null;

    private View btnBack;
    private View btnForward;
    private View btnRefresh;
    private View viewToolbar;

    /**
     * Read from the intent in checkIntent; onKeyUp uses it to decide whether to play an exit
     * animation.
     */
    private Boolean isAnimation;

    /**
     * isAnimation is unboxed in the if, so callers must pass a non-null value.
     */
    public static void start(Activity activity, String title, String url,
                              boolean showToolbar, Boolean isAnimation) {

        Intent intent = new Intent(activity, EDJWebView.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("toolbar", showToolbar);
        intent.putExtra("isanimation", isAnimation);
        activity.startActivity(intent);
        if (isAnimation) {
            activity.overridePendingTransition(R.anim.enter_right_toleft,
                    R.anim.activity_stick);
        }
    }

    public static void startForNotBack(Activity activity, String title, String url,
                                        boolean showToolbar, Boolean isAnimation) {

        Intent intent = new Intent(activity, EDJWebView.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("toolbar", showToolbar);
        intent.putExtra("isanimation", isAnimation);
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing EDJWebView in the task
        // instead of stacking another screen over them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        if (isAnimation) {
            activity.overridePendingTransition(R.anim.enter_right_toleft,
                    R.anim.activity_stick);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_edj_webview);
        setBtnText("", "");
        initView();
        checkIntent(getIntent());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        webViewContainer = (FrameLayout) findViewById(R.id.web_view_container);
        progressbar = findViewById(R.id.progressbar);
        viewToolbar = findViewById(R.id.view_toolbar);

        btnBack = findViewById(R.id.btn_back);
        btnForward = findViewById(R.id.btn_forward);
        btnRefresh = findViewById(R.id.btn_refresh);

        btnBack.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key always closes the activity without stepping back through page history;
        // in-page history is reachable only from the toolbar.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (isAnimation) {
                overridePendingTransition(R.anim.activity_stick,
                        R.anim.out_righttoleft);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // webview stays null when the intent had an empty url, so the toolbar does nothing in that
        // case.
        if (webview == null)
            return;
        switch (v.getId()) {
            case R.id.btn_back:
                back();
                break;
            case R.id.btn_forward:
                forward();
                break;
            case R.id.btn_refresh:
                refresh();
                break;
        }
        // Updates back and forward after each action; page loads update them again in
        // onPageFinished.
        setButtonState();
    }

    /**
     * 后退
     */
    private void back() {
        if (webview.canGoBack())
            webview.goBack();
    }

    /**
     * 前进
     */
    private void forward() {
        if (webview.canGoForward())
            webview.goForward();

    }

    /**
     * 刷新
     */
    public void refresh() {
        webview.reload();
    }

    /**
     * 按钮是否可用
     */
    private void setButtonState() {
        btnBack.setEnabled(webview.canGoBack());
        btnForward.setEnabled(webview.canGoForward());
    }

    private void checkIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        // Defaults are no toolbar and no animation when the extras are missing.
        boolean showToolbar = intent.getBooleanExtra("toolbar", false);
        isAnimation = intent.getBooleanExtra("isanimation", false);

        // An empty or missing title hides the whole top bar.
        if (!TextUtils.isEmpty(title)) {
            setTopTopic(title);
        } else {
            hideTopBar();
        }

        viewToolbar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);

        // With an empty url no WebView is created, and only a toast is shown.
        if (TextUtils.isEmpty(url)) {
            ToastUtil2.show(this, "地址为空");
        } else {
            Logger.d("WEBVIEW", "url:" + url);
            initWebView(url);
        }

    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebView(String url) {

        // The WebView is built only once; later calls just load the new url into it.
        if (webview == null) {
            webview = new WebView(this);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings()
                    .setJavaScriptCanOpenWindowsAutomatically(false);
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url,
                                          Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Refresh is disabled while a page loads and re-enabled in onPageFinished.
                    progressbar.setVisibility(View.VISIBLE);
                    btnRefresh.setEnabled(false);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Keeps the default behaviour, so links open inside this WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    btnRefresh.setEnabled(true);
                    progressbar.setVisibility(View.GONE);
                    setButtonState();
                }

            });

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            webview.setLayoutParams(params);
            // Index 0 places the WebView beneath the container's other children, such as the
            // progress bar.
            webViewContainer.addView(webview, 0);
        }
        webview.loadUrl(url);
        webview.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its container before it is stopped and destroyed, and the
        // field is cleared so onClick ignores later clicks.
        if (webview != null) {
            webViewContainer.removeView(webview);
            webview.stopLoading();
            webview.destroy();
            webview = null;
        }
        super.onDestroy();
    }
}
