/*
 * Hosts a WebView that loads a URL from the launching Intent and links page script to native
 * features. The URL is extended with client info and, on the app's own hosts, the session token.
 * The start methods build the Intent. onCreate reads it through parseIntent, wires the views and
 * bridge handlers, then loads the page. Page script calls back either through methods exposed as
 * jsHandler or through named WebViewJavascriptBridge handlers. The share fields are shared state
 * filled by jsMethod or initShareData and read by share, while city-selector results and a flag
 * set by gotoDriverTrace lead to reloads through onActivityResult and onResume.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.data.ApplicationStatusManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.util.WebViewJavascriptBridge;
import cn.obbetor.android.base.util.WebViewJavascriptBridgeListener;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.maintain.MaintainActivity;
import cn.obbetor.android.client.activity.order.CitySelectorActivity;
import cn.obbetor.android.client.activity.payment.ShopPaymentActivity;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.controller.event.UrlLoadEvent;
import cn.obbetor.android.client.data.ActivityTracker;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.config.ParamKeys;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.sharesdk.framework.ShareSDK;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When each page finishes loading, a script reads the page's wxData object and passes it to
 * jsMethod. The bottom back, forward and refresh buttons are routed through onClick.
 */
public class EDJWebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * JS方法
     */
    /**
     * send data-init-sharedata
     */
    private static final String JS_METHOD_INIT_SHARE_DATA = "javascript:jsHandler.jsMethod( wxData.imgUrl, wxData.title, wxData.desc, wxData.link)";

    /**
     * Assigned in onCreate after the first loadUrl; share and showShareBtns both use it and mark
     * each share as coming from the web view.
     */
    private ShareManager shareHelper;

    // 点击按钮执行js
    private String shareImgUrl;

    /**
     * These share values are filled by jsMethod or parseShareData; share and the click tracking
     * fall back to the current page URL when shareLink is empty.
     */
    private String shareTitle;

    private String shareDesc;

    private String shareLink;

    /**
     * Shown over the page only when onCreate finds no network.
     */
    private EDJEmptyView emptyView;

    private View toolbarView; // web view 下方的工具栏
    private View progressBar; // 网页官在进度条
    private View backButton; // 返回上一页，
    private View forwardButton; // 转到下一页
    private View refreshButton; // 刷新当前页面
    private WebView webView;
    /**
     * Created in initViews around webView, so registerBridgeHandlers, which registers every named
     * handler on it, must run after initViews.
     */
    private WebViewJavascriptBridge jsBridge;

    /**
     * Log lines that include the page URL mask the token value before printing.
     */
    private Logger logger = Logger.create("EDJWebViewActivity");

    /**
     * web view加载的页面的title，从intent中获取
     */
    private String pageTitle;
    /**
     * web view加载的页面的content，从intent中获取
     */
    private String pageContent;
    /**
     * web view加载的页面的url
     */
    private String pageUrl; // todo 确保url的正确性，用户输入可能给不标准
    /**
     * 从别的页面启动、退出时的动画
     */
    private Boolean animateTransition;

    /**
     * Read from the Intent with a default of true, so callers that omit the extra get the share
     * button; the showShareMenu and hideShareMenu handlers can still change the button's
     * visibility later.
     */
    private boolean showShareButton; //是否现实分享按钮

    private final int unusedCode = 0;

    /**
     * Request code for ShopPaymentActivity. onActivityResult acts only on code 0, so a payment
     * result does not reload this page.
     */
    private final int paymentRequestCode = 10;

    /**
     * 从各种页面启动web view
     *
     * @param activity
     * @param title
     * @param content
     * @param url
     * @param toolbar   是否显示底部工具栏（后退、前进、刷新）
     * @param animation 启动、退出activity时候是否有切换效果
     * @param is_show_share_btn
     */
    public static void start(Activity activity, String title, String content, String url, boolean toolbar, Boolean animation, boolean is_show_share_btn) {
        // The caller's activity gets the slide-in transition only when animation is true;
        // animation must be non-null because it is unboxed both in putExtra and in the if.
        Intent intent = new Intent(activity, EDJWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("url", url);
        intent.putExtra("toolbar", toolbar);
        intent.putExtra("isanimation", animation);
        intent.putExtra("is_show_share_btn", is_show_share_btn);
        activity.startActivity(intent);
        if (animation) {
            activity.overridePendingTransition(R.anim.enter_right_toleft, R.anim.activity_stick);
        }
    }

    /**
     * A Context cannot override the pending transition, so here the animation flag only reaches
     * the new activity, which uses it for its own exit animation in onKeyUp.
     */
    public static void start(Context context, String title, String content, String url, boolean toolbar,
                             Boolean animation, boolean is_show_share_btn) {
        Intent intent = new Intent(context, EDJWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("url", url);
        intent.putExtra("toolbar", toolbar);
        intent.putExtra("isanimation", animation);
        intent.putExtra("is_show_share_btn", is_show_share_btn);
        context.startActivity(intent);
    }

    /**
     * Sends no content extra, so parseIntent falls back to an empty pageContent. With
     * FLAG_ACTIVITY_CLEAR_TOP, if this activity is already in the task, the activities above it
     * are closed and it is relaunched with this Intent.
     */
    public static void start(Activity activity, String title, String url, boolean toolbar,
                             Boolean animation, boolean is_show_share_btn) {
        Intent intent = new Intent(activity, EDJWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("toolbar", toolbar);
        intent.putExtra("isanimation", animation);
        intent.putExtra("is_show_share_btn", is_show_share_btn);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        if (animation) {
            activity.overridePendingTransition(R.anim.enter_right_toleft, R.anim.activity_stick);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_edj_webview);
        setBtnText("", "");
        setLeftBtnBak(R.drawable.btn_title_back);
        // initViews must come first because parseIntent sets toolbarView's visibility and
        // registerBridgeHandlers needs jsBridge.
        initViews();
        parseIntent(getIntent());
        registerBridgeHandlers();

        // Runs after parseIntent, so on the price page the city-selector listener that parseIntent
        // set on btnRight is replaced by the share listener whenever this flag is true.
        if (showShareButton) {
            showShareButton();
        }
        setTopTopic(pageTitle);

        // Adds client info to the WebView's default user agent, so every request the page makes
        // carries it, not only the first URL; DOM storage lets page scripts use localStorage.
        String userAgent = webView.getSettings().getUserAgentString();
        userAgent += "" + ActivityTracker.getClientInfo();
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setDomStorageEnabled(true);
        // The page is loaded even without a network; the empty view shown below then covers it.
        webView.loadUrl(pageUrl);
        webView.requestFocus();
        shareHelper = ShareManager.getInstance();

        // The event bus is registered only when a network is available, so UrlLoadEvent reaches
        // onUrlLoad only in that case.
        if(!AppUtil.isNetworkAvailable(this))
        {
            showNoNetwork();
            showEmptyView();
        }else
        {
            hideEmptyView();
            AppGlobals.eventBus.register(this);
        }
    }

    @Override
    protected void onResume() {
        // needRefreshOnResume is set by the gotoDriverTrace handler before it opens
        // MaintainActivity; clearing it right after the reload gives exactly one reload per
        // request.
        if (needRefreshOnResume) {
            reloadPage();
            needRefreshOnResume = false;
        }
        super.onResume();
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // ShareSDK is stopped for this context, and the event bus is unregistered whether or not
        // onCreate registered it.
        super.onDestroy();
        ShareSDK.stopSDK(this);
        AppGlobals.eventBus.unregister(this);
    }

    private void showEmptyView()
    {
        emptyView.reset();
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView()
    {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from the city selector started in parseIntent; only a successful
        // result with that code rebuilds and reloads the price URL.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    String city = data.getStringExtra("city");
                    setBtnText("", city);
                    // The price URL is rebuilt from scratch with the new city, so the previous
                    // city parameter, client info and token are regenerated by buildUrl rather
                    // than carried over.
                    pageUrl = buildUrl(UrlConfig.getPriceUrl() + "?city=" + city);
                    // The regex masks the token value up to the next ampersand: a URL ending in
                    // ?token=abc&x=1 is logged as ?token=***&x=1.
                    logger.debug("webUrl = " + pageUrl.replaceAll("token=[^&]*", "token=***"));
                    webView.loadUrl(pageUrl);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 在url后追加客户端信息，url在app自己的域名上时再追加token
     */
    private String buildUrl(String url) {
        String token = UserSession.getToken();
        String clientType = "android" + android.os.Build.VERSION.RELEASE;
        if (!url.contains("?")) {
            url += "?";
        }
        if (!url.endsWith("?")) {
            url += "&";
        }
        url += "" + ActivityTracker.getClientInfo() + "" + clientType;
        // The host check runs on the finished URL, and the token is read again from UserSession;
        // it is added only when one is stored and UrlConfig.isAppHost accepts the URL, so other
        // sites do not receive it here.
        if (!TextUtils.isEmpty(token) && UrlConfig.isAppHost(url)) {
            url += "&token=" + UserSession.getToken();
        }
        return url;
    }

    private void initViews() {
        webView = (WebView)findViewById(R.id.web_view);
        // The listener shows the progress bar and disables refresh while a page loads, then
        // restores both and updates the navigation buttons when it finishes; DebugLogHandler is
        // passed to the bridge as its third argument.
        jsBridge = new WebViewJavascriptBridge(this, webView, new DebugLogHandler(), new WebViewJavascriptBridgeListener() {
            @Override
            public void onPageStarted(WebView view, String url) {
                progressBar.setVisibility(View.VISIBLE);
                refreshButton.setEnabled(false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                refreshButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                updateNavButtons();
                // evaluateJavascript exists only from API 19, so older devices run the same script
                // by loading it as a javascript: URL; the script's return value is ignored in both
                // paths.
                if(Build.VERSION.SDK_INT < 19){
                    view.loadUrl(JS_METHOD_INIT_SHARE_DATA);
                }
                else {
                    // Remote WebView debugging follows the installed app's debuggable flag, so it
                    // stays off unless the app is built debuggable.
                    WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                    view.evaluateJavascript(JS_METHOD_INIT_SHARE_DATA, new ValueCallback<String>() {

                        @Override
                        public void onReceiveValue(String s) {
                            handleResult(s);
                        }
                        public void handleResult(String s) {

                        }
                    });
                }
            }
        });

        // Exposes this activity to page script as window.jsHandler; from API 17, only the methods
        // annotated with @JavascriptInterface (jsMethod and showShareBtns) are reachable. The
        // injected share script depends on this exact name.
        webView.addJavascriptInterface(this, "jsHandler");

        progressBar = findViewById(R.id.progressbar);
        toolbarView = findViewById(R.id.view_toolbar);
        backButton = findViewById(R.id.btn_back);
        forwardButton = findViewById(R.id.btn_forward);
        refreshButton = findViewById(R.id.btn_refresh);
        emptyView = (EDJEmptyView)findViewById(R.id.layout_no_data);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    /**
     * Page script calls this on a WebView background thread, so the work moves to the UI thread
     * before touching the share fields. If all four values are empty, the stored ones stay.
     * Otherwise all four are replaced, so passing only imgUrl leaves shareTitle, shareDesc and
     * shareLink null.
     */
    @JavascriptInterface
    public void jsMethod(final String imgUrl, final String title, final String desc, final String link) {
        //防止除主线程更新UI的情况
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(imgUrl) || !TextUtils.isEmpty(title) ||
                        !TextUtils.isEmpty(desc) || !TextUtils.isEmpty(link)) {
                    shareImgUrl = imgUrl;
                    shareTitle = title;
                    shareDesc = desc;
                    shareLink = link;
                }

                logger.debug("执行了jsMethod.jsMethod(), imgUrl = " + imgUrl + ", title = " + title + ", desc = " + desc + ", link = " + link);
            }
        });
    }

    /**
     * Does nothing while the web view has no current URL.
     */
    @JavascriptInterface
    public void showShareBtns(final String title, final String content, final String imgUrl,
            final String webUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                    shareHelper.setFromWeb(true);
                    // The share sheet uses the values sent by script, with the current page URL
                    // when webUrl is empty. The click tracking below uses the stored shareTitle
                    // and shareLink instead, which can differ from what was shared.
                    String url = webUrl;
                    if (TextUtils.isEmpty(url)) {
                        url = webView.getUrl();
                    }

                    // Success and failure are not reported back to the page; a cancel only records
                    // share.close.
                    shareHelper.share(title, content, imgUrl, url, "1", "pull", new ShareManager
                            .ShareMenuCallback() {
                        @Override
                        public void onSuccess(String orderId) {

                        }

                        @Override
                        public void onFailed(String orderId) {

                        }

                        @Override
                        public void onCancel() {
                            EventTracker.track("share.close");
                        }
                    });
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("title", shareTitle);
                    map.put("sharelink", TextUtils.isEmpty(shareLink) ? webView.getUrl() : shareLink);
                    EventTracker.track("sharebutton.click", map);

                    logger.debug("执行了jsMethod.showShareBtns(), title = " + title + ", content = " + content + ", img_url = " + imgUrl + ", web_url = " + webUrl);
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware back key always closes the activity instead of stepping back through web
        // history; only the toolbar back button walks history. The exit animation plays only when
        // the launcher asked for animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (animateTransition) {
                overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            goBack();
            break;
        case R.id.btn_forward:
            goForward();
            break;
        case R.id.btn_refresh:
            reloadPage();
            break;
        }
        // Runs after any click, but WebView navigation completes asynchronously, so onPageFinished
        // updates the buttons again once the new page has loaded.
        updateNavButtons();
    }

    /**
     * The event bus delivers this on the main thread. A URL in the event is loaded exactly as
     * given, without buildUrl, so no client info or token is added; a null event or empty data
     * reloads the current page instead.
     */
    @Event(runOn = ThreadType.MAIN)
    void onUrlLoad(UrlLoadEvent event) {
        String url = null;

        if (event == null) {
            url = null;
        } else {
            url = event.getData();
        }

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            reloadPage();
        }
    }

    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    private void goForward() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    private void reloadPage() {
        webView.reload();
    }

    private void updateNavButtons() {
        backButton.setEnabled(webView.canGoBack());
        forwardButton.setEnabled(webView.canGoForward());
    }

    /**
     * Reads the extras in the order URL, title, content, then flags.
     */
    private void parseIntent(Intent intent) {
        pageUrl = intent.getStringExtra("url");

        // Any URL that contains the configured price URL is treated as the price page. The visit
        // is tracked, and when a current address is known the city is shown on the right button
        // and appended as a city parameter before buildUrl runs.
        if (pageUrl != null && pageUrl.contains(UrlConfig.getPriceUrl())) {
            EventTracker.track("price.cost");
            Address address = ApplicationStatusManager.getCurrentAddress();

            if (address != null) {
                setBtnText("", address.getCity());
                // Appended with a question mark, so buildUrl then adds an ampersand before the
                // client parameters.
                pageUrl += "?city=" + address.getCity();

                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EDJWebViewActivity.this, CitySelectorActivity.class);
                        // Request code 0 is the one onActivityResult handles by reloading with the
                        // chosen city.
                        startActivityForResult(intent, 0);
                    }
                });
            }
        }
        // buildUrl is skipped for a null or empty URL, since url.contains would throw on null.
        if (!TextUtils.isEmpty(pageUrl)) {
            pageUrl = buildUrl(pageUrl);
        }
        pageTitle = intent.getStringExtra("title");
        if (pageTitle == null) {
            pageTitle = "";
        }
        pageContent = intent.getStringExtra("content");
        if (pageContent == null) {
            pageContent = "";
        }
        boolean showSelectedColor = false;
        // Missing extras default to no toolbar, no exit animation and a visible share button.
        boolean bToolbar = intent.getBooleanExtra("toolbar", showSelectedColor);
        animateTransition = intent.getBooleanExtra("isanimation", false);
        showShareButton = intent.getBooleanExtra("is_show_share_btn", true);

        /**
         * 底部工具条显示控制（前进、后退、刷新）
         */
        toolbarView.setVisibility((bToolbar) ? View.VISIBLE : View.GONE);

        // An empty URL shows a toast instead of the debug log; onCreate still passes it to loadUrl
        // afterwards.
        if (TextUtils.isEmpty(pageUrl)) {
            ToastUtil2.show(this, "");
        } else {
            logger.debug("" + pageUrl.replaceAll("token=[^&]*", "token=***"));
        }
    }

    /**
     * Sizes btnRight to 20 by 30 dp converted to pixels, so on a screen with density 2.0 it
     * becomes 40 by 60 px, and sets it to start a share with no page callback.
     */
    public void showShareButton() {
        ViewGroup.LayoutParams params = btnRight.getLayoutParams();
        params.width = DensityUtil.dp2px(this, 20);
        params.height = DensityUtil.dp2px(this, 30);
        btnRight.setLayoutParams(params);
        btnRight.setBackgroundResource(R.drawable.right_button);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               share(null);
            }
        });
    }

    /**
     * Called by the hideShareMenu handler; only visibility changes, so showShareMenu can bring
     * back the same button.
     */
    public void hideShareButton() {
        if (btnRight != null) {
            btnRight.setVisibility(View.GONE);
        }
    }

    /**
     * 解析分享数据
     *
     * @param objects
     */
    public void parseShareData(String objects) {

        // {"imgUrl":"图片地址", "title":"标题", "desc":"描述", "link":"链接url"}

        try {
            // Missing keys become empty strings. Malformed JSON throws before any assignment, so
            // all four share fields keep their earlier values.
            JSONObject json = new JSONObject(objects);

            shareTitle = json.optString("title", "");
            shareLink = json.optString("link", "");
            shareDesc = json.optString("desc", "");
            shareImgUrl = json.optString("imgUrl", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 处理顺机的跳转请求
    public void handleGoto(String response) {

        // Turns the trimmed page value into an int via AppUtil.parseInt and passes it to
        // AppGlobals.orderApi.openPage; malformed JSON is only printed and nothing opens.
        try {
            String jsonString = response;

            JSONObject jobject = new JSONObject(jsonString);

            String flag = jobject.optString("page");

            if (flag.trim().startsWith("")) {

                String id = flag.trim().substring("".length());

                int oid = AppUtil.parseInt(id);

                AppGlobals.orderApi.openPage(this, oid);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void share(final WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
        // Does nothing, and never answers responseCallback, while the web view has no current URL.
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            shareHelper.setFromWeb(true);
            // The link falls back to the current page URL when no shareLink is stored. Failure
            // answers failed, and cancel answers cancel and also records share.close. A null
            // callback, as from the title-bar button, skips all answers.
            shareHelper.share(shareTitle, shareDesc, shareImgUrl, TextUtils.isEmpty(shareLink) ? webView.getUrl() : shareLink, "1", "pull", new ShareManager.ShareMenuCallback() {

                @Override
                public void onSuccess(String orderId) {
                    if (responseCallback != null) {
                        responseCallback.callback("");
                    }
                }

                @Override
                public void onFailed(String reason) {
                    if (responseCallback != null) {
                        responseCallback.callback("failed");
                    }
                }

                @Override
                public void onCancel() {
                    EventTracker.track("share.close");
                    if (responseCallback != null) {
                        responseCallback.callback("cancel");
                    }
                }
            });
            // Tracked as soon as the sheet is requested, before the user chooses, so every request
            // counts as a click whatever the outcome.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title", shareTitle);
            map.put("sharelink", TextUtils.isEmpty(shareLink) ? webView.getUrl() : shareLink);
            EventTracker.track("sharebutton.click", map);
        }
    }

    /**
     * Each name is the handler page script calls through the bridge. Most handlers send a fixed
     * acknowledgement first and then act. shareTo answers only once the share outcome is known,
     * and gotoDriverTrace never answers. getPosition and sign answer only when their JSON work
     * succeeds.
     */
    private void registerBridgeHandlers() {
        jsBridge.registerHandler("showShareMenu", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                if (jsCallback != null) {
                    jsCallback.callback("showShareMenu answer");
                }

                showShareButton();
            }
        });

        jsBridge.registerHandler("hideShareMenu", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                if (jsCallback != null) {
                    jsCallback.callback("hideShareMenu answer");
                }
                hideShareButton();
            }
        });

        jsBridge.registerHandler("shareTo", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                share(jsCallback);
            }
        });

        // The page's data string becomes the title bar text exactly as sent, even when empty.
        jsBridge.registerHandler("title", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                if (jsCallback != null) {
                    jsCallback.callback("title answer");
                }

                setTopTopic(data);
            }
        });

        jsBridge.registerHandler("goto", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                // goto is the one acknowledging handler that answers after acting, so the page
                // hears back only once handleGoto has returned.
                if (!TextUtils.isEmpty(data)) {
                    logger.debug("goto response:" + data);
                    handleGoto(data);
                }

                if (jsCallback != null) {
                    jsCallback.callback("goto answer");
                }
            }
        });

        jsBridge.registerHandler("initShareData", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                if (jsCallback != null) {
                    jsCallback.callback("initShareData answer");
                }

                if (!TextUtils.isEmpty(data)) {
                    logger.debug("initShareData response:" + data);
                    parseShareData(data);
                }
            }
        });

        // Name, phone and token go only to pages whose current URL UrlConfig.isAppHost accepts;
        // any other page gets an empty object.
        jsBridge.registerHandler("getUser", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {

                if (jsCallback != null) {
                    JSONObject user = UrlConfig.isAppHost(webView.getUrl()) ? buildUserJson() : new JSONObject();

                    jsCallback.callback(!(user instanceof JSONObject) ? user.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) user));
                }
            }
        });

        // Malformed data throws before the callback, so the page gets no answer. Otherwise the
        // fields are signed only for app hosts, and other pages receive an empty object.
        jsBridge.registerHandler("sign", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (jsCallback != null) {
                        JSONObject jsonObject = UrlConfig.isAppHost(webView.getUrl()) ? signParams(json) : new JSONObject();
                        jsCallback.callback(!(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens MaintainActivity for order_id and stores need_fresh, which defaults to false, so
        // onResume reloads this page once after the user returns.
        jsBridge.registerHandler("gotoDriverTrace", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        String orderId = json.optString("order_id");
                        needRefreshOnResume = json.optBoolean("need_fresh", false);
                        MaintainActivity.start(EDJWebViewActivity.this, orderId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        jsBridge.registerHandler("initPaymentData", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                if (jsCallback != null) {
                    jsCallback.callback("initPaymentData answer");
                }

                if (!TextUtils.isEmpty(data)) {
                    logger.debug("initPaymentData response:" + data);

                    startPayment(data);
                }
            }
        });

        // Latitude and longitude are sent as strings, and city_id only when present; with no
        // current address the page gets no answer.
        jsBridge.registerHandler("getPosition", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                try {
                    Address address = ApplicationStatusManager.getCurrentAddress();
                    if (address != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("latitude", "" + address.getLat());
                        jsonObject.put("longitude", "" + address.getLng());
                        String cityId = address.getCityId();
                        if (!TextUtils.isEmpty(cityId)) {
                            jsonObject.put("city_id", cityId);
                        }

                        if (jsCallback != null) {
                            jsCallback.callback(!(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) jsonObject));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        jsBridge.registerHandler("initDialData", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                if (jsCallback != null) {
                    jsCallback.callback("initDialData answer");
                }

                // The non-empty data is used directly as the phone number for callPhone.
                if (!TextUtils.isEmpty(data)) {
                    logger.debug("initDialData response:" + data);

                    callPhone(data);
                }
            }
        });
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call,
     * so no call permission is needed.
     */
    private void callPhone(String data) {
        if (!TextUtils.isEmpty(data)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Both order_id and payInfo must be non-empty, or no payment screen opens. source defaults to
     * the CARCARE platform code and is passed as a string, so a source of 3 in the JSON becomes
     * "3".
     */
    private void startPayment(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String orderId = json.optString("order_id", "");
            String completeUrl = json.optString("complete_url", "");
            String payInfo = json.optString("payInfo", "");
            String sourceStr = "" + json.optInt("source", ParamKeys.Platform.CARCARE.getCode());

            if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(payInfo)) {
                Intent intent = new Intent(this, ShopPaymentActivity.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("complete_url", completeUrl);
                intent.putExtra("payInfo", payInfo);
                intent.putExtra("source", sourceStr);
                startActivityForResult(intent, paymentRequestCode);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the getPosition handler, this puts lat and lng as numbers under shorter keys, and it
     * reads the current address once for each field.
     */
    private JSONObject buildPositionJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("lat", ApplicationStatusManager.getCurrentAddress().getLat());
            jsonObject.put("lng", ApplicationStatusManager.getCurrentAddress().getLng());
            jsonObject.put("city_id", ApplicationStatusManager.getCurrentAddress().getCityId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Gives the page the user's name and phone, the session token and a fixed platform value; the
     * getUser handler calls this only for app hosts.
     */
    private JSONObject buildUserJson() {
        JSONObject userJson = new JSONObject();

        try {
            userJson.put("name", UserSession.getUserInfo().getName());
            userJson.put("phone", UserSession.getUserInfo().getPhone());
            userJson.put("token", UserSession.getToken());
            userJson.put("platform", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userJson;
    }

    /**
     * Set only by gotoDriverTrace and cleared by onResume after its single reload.
     */
    private boolean needRefreshOnResume = false;

    /**
     * The page's keys are added after appkey and token, so a page value for either key replaces it
     * in the signed set. Hashtable rejects null values, so a missing stored token throws
     * NullPointerException here. Nested values are signed as their JSON text from optString. The
     * response carries only sig and appkey, not the page's fields.
     */
    private JSONObject signParams(JSONObject data) {
        JSONObject jsonObject = new JSONObject();
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("appkey", "YOUR_APP_KEY");
        params.put("token", UserSession.getToken());
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = data.optString(key);
            params.put(key, value);
        }
        try {
            jsonObject.put("sig", AppUtil.sign(params));
            jsonObject.put("appkey", "YOUR_APP_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;

    }

    /**
     * Passed to the bridge constructor in initViews; it logs whatever data reaches it and never
     * answers the page.
     */
    class DebugLogHandler implements WebViewJavascriptBridge.WVJBHandler {

        @Override
        public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
            String str = "user click marker: " + data;
            logger.debug("DebugLog, " + str);
        }
    }

}
