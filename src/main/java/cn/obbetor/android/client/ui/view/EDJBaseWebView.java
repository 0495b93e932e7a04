/*
 * Hosts a WebView inside a frame that also carries a navigation bar (back, close, title, right
 * button), a progress bar and a no-network view, and it links page scripts to native features.
 * Construction inflates the layout, finds the views, configures the WebView, attaches the chrome
 * client and builds the JavaScript bridge, in that order. Callers store a URL with setUrl and then
 * call loadCurrentUrl. That call passes the URL through checkUrl, which appends app_ver, os and,
 * for app hosts, token, and parses the query into urlParams before the page loads. Page scripts
 * then call the named bridge handlers or the jsHandler interface to change the bar, share, pay,
 * pick contacts, log in or out, and post event-bus events. The view registers on the event bus
 * when attached; on detach it unregisters and destroys the WebView, after which webView is null.
 */
package cn.obbetor.android.client.ui.view;

import cn.obbetor.android.client.module.payment.PayCallback;

import cn.obbetor.android.client.ui.view.EDJEmptyView;
import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.util.RequestUtil;
import cn.obbetor.android.base.util.WebViewJavascriptBridge;
import cn.obbetor.android.base.util.WebViewJavascriptBridge.WVJBHandler;
import cn.obbetor.android.base.util.WebViewJavascriptBridge.WVJBResponseCallback;
import cn.obbetor.android.base.util.WebViewJavascriptBridgeListener;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.order.model.ForbidSettings;
import cn.obbetor.android.client.order.model.OrderRequestParams;
import cn.obbetor.android.client.order.model.PayInfo;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.order.coupon.event.CouponRefreshEvent;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.common.event.SafeInfoEvent;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.event.order.OrderCancelEvent;
import cn.obbetor.android.client.events.TextEvent;
import cn.obbetor.android.client.common.ShareImageTarget;
import cn.obbetor.android.client.common.event.DataEvent;
import cn.obbetor.android.client.config2.AddressCache;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.ParamKeys;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import cn.obbetor.android.client.model.beans.TypeEvent;
import cn.obbetor.android.client.module.account.WxTicketHelper;
import cn.obbetor.android.client.module.account.event.LogoutEvent;
import cn.obbetor.android.client.module.account.event.RechargeEvent;
import cn.obbetor.android.client.module.account.event.UserInfoChangedEvent;
import cn.obbetor.android.client.module.account.event.WeixinOauthEvent;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.module.order.ui.current.OrderTraceActivity;
import cn.obbetor.android.client.module.order.ui.packagetime.PackageTimeSubmitActivity;
import cn.obbetor.android.client.module.order.ui.packagetime.WashCarSubmitActivity;
import cn.obbetor.android.client.module.order.ui.specialorder.MainPageRefreshEvent;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import cn.obbetor.android.client.module.payment.PayChannel;
import cn.obbetor.android.client.module.payment.PaymentManager;
import cn.obbetor.android.client.module.payment.ShopPaymentActivity;
import cn.obbetor.android.client.module.payment.event.PaymentDetailEvent;
import cn.obbetor.android.client.module.payment.event.PaymentStateEvent;
import cn.obbetor.android.client.module.safecenter.model.UpdateSafeInfo;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.module.shouqi.data.OrderResponse;
import cn.obbetor.android.client.module.shouqi.api.model.CancelOrderResponse;
import cn.obbetor.android.client.ui.upload.ImageUploader;
import cn.obbetor.android.client.util.ActivityNavigator;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ContactPicker;
import cn.obbetor.android.client.util.FileUtils2;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.util.UrlUtil;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.upyun.api.utils.Base64Coder;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back and close buttons only; the right button gets its
 * listener separately through showShareButton or showRightButtonText.
 */
public class EDJBaseWebView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = EDJBaseWebView.class.getSimpleName();

    /**
     * Request code for the file picker opened by openFileChooser; onActivityResultData routes this
     * code to sendFileToPage and sends every other code to the chrome client.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 200;
    /**
     * Context given to the constructor, used to start activities and native pages; release2 sets
     * it to null when the view detaches.
     */
    protected Context context;
    /**
     * Share data written by saveShareData (initShareData handler) or jsMethod; share() falls back
     * to pageTitle and pageUrl when title or link is empty.
     */
    protected String shareTitle;
    protected String shareLink;
    protected String shareDesc;
    protected String shareImgUrl;
    /**
     * Title and URL of the last finished page, recorded in onPageFinished and used as share
     * fallbacks.
     */
    protected String pageTitle;
    protected String pageUrl;
    protected RefreshListener refreshListener;
    /**
     * Name the page passed to openFileChooser, held until the picker result arrives and cleared
     * afterwards.
     */
    private String uploadName;
    /**
     * Bridge callback from the openFileChooser handler; sendFileToPage answers it and nulls it
     * only when the file was read, otherwise it stays until the next request replaces it.
     */
    private WVJBResponseCallback fileCallback;

    /**
     * Reports page title and load progress back to this view, and receives the activity results
     * that are not file-picker results.
     */
    private ChromeClient chromeClient;
    private ProgressBar progressBar;
    private EDJEmptyView emptyView;
    private View naviBar;
    private TextView titleView;
    private TextView rightButton;
    private Button backButton;
    private Button closeButton;
    private View separatorLine;
    /**
     * ShareManager used by the last share() call; closeWebPage detaches its callback so a share
     * result after closing reaches no stale callback.
     */
    private ShareManager shareHelper;
    /**
     * Written by setUrl (cleaned), checkUrl (decorated with query params) and onPageFinished
     * (cleaned finished URL); it is the key for navStates and the value getUrl returns.
     */
    protected String currentUrl;
    /**
     * Optional hook that can veto in-web back navigation and is told once when the page closes.
     */
    private BackInterceptor backInterceptor;

    /**
     * the page listener
     */
    private PageListener pageListener;

    /**
     * Set from the inflated layout and nulled by release2, which is why several methods check it
     * for null first.
     */
    public WebView webView;

    /**
     * Created once by initBridge; later initBridge calls keep the same instance and its handlers.
     */
    protected WebViewJavascriptBridge bridge;

    /**
     * Right-button state that refreshState turns into views: non-empty rightButtonText wins over
     * the share button, and rightButtonVisible decides whether the share button shows.
     */
    protected boolean rightButtonVisible;
    protected String rightButtonText;
    protected View.OnClickListener rightButtonListener;

    /**
     * Set by setAutoRefresh or by the gotoDriverTrace handler's need_fresh flag;
     * onWindowVisibilityChanged reloads once and resets it.
     */
    protected boolean needRefresh = false;

    /**
     * Request code passed with the ShopPaymentActivity intent started by startShopPayment.
     */
    protected final int shopPaymentRequest = 10;
    /**
     * Query parameters of the last URL checked by checkUrl, each key mapped to all of its values;
     * refilled by parseUrlParams and read by getPriceChannel and getPriceSource.
     */
    Map<String, String[]> urlParams = new HashMap<String, String[]>();

    /**
     * Per-URL forbid flags sent by the page through WJB_S_Init, keyed by getUrl() at that moment;
     * the back and close clicks consult the entry for the current URL.
     */
    public HashMap<String, ForbidSettings> navStates = new HashMap<>();

    /** 导航状态 */
    protected boolean naviEnabled = true;
    /** 后退状态 */
    protected boolean backEnabled = true;
    /** 关闭状态 */
    protected boolean closeEnabled = true;

    /**
     * Runtime permission list requested by pickContact on Android 6.0 and later.
     */
    String[] contactPermissions;


    /**
     * Each constructor does the same setup; initView runs after super so the layout can inflate
     * into this frame.
     */
    public EDJBaseWebView(Context context) {

        super(context);
        contactPermissions = new String[]{ Manifest.permission.READ_CONTACTS };
        navStates.clear();
        initView(context);
    }


    public EDJBaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contactPermissions = new String[]{ Manifest.permission.READ_CONTACTS };
        navStates.clear();
        initView(context);
    }


    public EDJBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contactPermissions = new String[]{ Manifest.permission.READ_CONTACTS };
        navStates.clear();
        initView(context);
    }


    /**
     * The order matters: findViews must set webView before configureSettings, setupChromeClient
     * and initBridge use it.
     */
    private void initView(Context context) {

        this.context = context;

        // Inflates with this frame as root and attaches the children, so the later findViewById
        // calls search this view.
        LayoutInflater.from(context).inflate(R.layout.view_edj_base_webview, this);

        findViews();

        configureSettings();

        setupChromeClient();
        initBridge();


        // Network state is checked only once, at construction; nothing here hides the empty view
        // again when the network returns.
        if (!AppUtil.isNetworkAvailable(context)) {

            hideLoading();
            showEmptyView();

        } else {
            hideEmptyView();
        }
    }

    /**
     * 隐藏导航栏
     */
    private void hideNaviBar() {
        // Only naviBar is null-checked; separatorLine is assumed to exist whenever the bar does.
        if (naviBar != null) {
            naviBar.setVisibility(View.GONE);

            separatorLine.setVisibility(GONE);
        }

    }


    /** configure the settings of WebViews */
    private void configureSettings() {
        // Applied once per view; the User-Agent suffix holds the app version name, so every
        // request from this WebView carries it.
        WebSettings settings = webView.getSettings();
        // 设置Native标识
        settings.setUserAgentString(settings.getUserAgentString() + " Obbetor/" + UpgradeManager.getVersionName());
        settings.setDefaultFontSize(16);
        settings.setDefaultFixedFontSize(16);

        settings.setDomStorageEnabled(true);

        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);

        settings.setGeolocationEnabled(false);
        // 设置提供JavaScript接口支持

        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);

        // Wide viewport together with overview mode makes pages without a viewport tag lay out at
        // full width and start zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);


        // On Android 5.0 and later, mixed-content compatibility mode lets some HTTP subresources
        // load on HTTPS pages; earlier versions allow mixed content by default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /** find the views */
    private void findViews() {
        // Makes the frame focusable; the views below come from R.layout.view_edj_base_webview and
        // the code assumes every id is present.
        setFocusable(true);

        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (EDJEmptyView) findViewById(R.id.layout_no_data);
        naviBar = findViewById(R.id.navi_bar);
        backButton = (Button) findViewById(R.id.btn_back);
        closeButton = (Button) findViewById(R.id.btn_close);



        rightButton = (TextView) findViewById(R.id.btn_right);
        titleView = (TextView) findViewById(R.id.tv_title);
        separatorLine = findViewById(R.id.view_separator_line);

        // Every bar element starts visible; refreshState later hides whatever the flags disable.
        naviBar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * setup the web chrome client
     */
    private void setupChromeClient() {

        // Exposes the @JavascriptInterface methods of this view (showShareBtns, jsMethod,
        // startActivityForResult) to page script as the global jsHandler; onPageFinished relies on
        // this name.
        webView.addJavascriptInterface(this, "jsHandler");


        // Clears the WebView cache, disk files included, every time one of these views is set up;
        // the cache is shared by all WebViews in the app.
        webView.clearCache(true);

        // The chrome client is bound to whichever activity is on top when this view is built.
        chromeClient = new ChromeClient(EDJApp.getInstance().getTopActivity());
        chromeClient.setCallback(new ChromeClient.Callback() {

            @Override
            public void onReceivedTitle(String title) {
                setTitleText(title);
            }

            @Override
            public void onProgressChanged(int progress) {

                // Example: progress 40 shows the bar if it was gone and sets it to 40; progress
                // 100 hides it until the next partial value arrives.
                if (progress == 100) {

                    progressBar.setVisibility(GONE);
                } else {
                    if (progressBar.getVisibility() == GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                }


            }
        });

        webView.setWebChromeClient(chromeClient);
    }

    /**
     * release the instance
     */
    private void release2() {

        if (webView!=null){
            navStates.clear();
            ViewGroup localView = ((ViewGroup) webView.getParent());
            if (localView!=null) {
                localView.removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeJavascriptInterface("jsHandler");
            webView.removeAllViews();
            webView.destroy();
            // After this, webView is null; share, onResumeWeb, sign and enableDownload check for
            // that, and the view cannot load pages again.
            webView = null;
        }

        context = null;
    }


    /**
     * 刷新页面状态
     */
    private void refreshState() {

        if ( naviEnabled ) {


            showNaviBar();

            if ( !TextUtils.isEmpty(rightButtonText) ) {
                showRightButtonText(rightButtonText,rightButtonListener);
            } else if ( rightButtonVisible ) {
                showShareButton();
            }else{
                hideShareButton();
            }

            setNavButtons(backEnabled,closeEnabled);
        } else {
            hideNaviBar();
        }
    }

    /**
     * 重新加载
     */
    private void reloadAll() {

        initBridge();
        refreshState();
    }

    /**
     * 检查处理的条件
     */
    private boolean checkUrl(String url) {

        Logger.d(TAG,"checkUrl: " + url);

        if (!TextUtils.isEmpty(url)){
            // 解析订单入口
            if (url.startsWith("obbetor://")){
                try {
                    int type = Integer.parseInt(url.substring("obbetor://".length()));
                    AppGlobals.orderApi.openPage(context, type);
                    closeWebPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            // WebView的入口
            if ( url.startsWith("http") ) {

                // 包括了 https
                // 构造url
                url = buildUrl(url);

                currentUrl = url;
                // 解析url
                parseUrlParams(currentUrl);

                Logger.d(TAG,"mWebUrl: " + currentUrl);

                return true;
            } else if ( !url.startsWith("http") ) {
                url = "http://" + buildUrl(url);

                currentUrl = url;
                // 解析url
                parseUrlParams(url);

                Logger.d(TAG,"mWebUrl: " + currentUrl);

                return true;
            }
        }

        return false;
    }

    /**
     * 在url的锚点之前拼接 app_ver、os 参数，url在app自己的域名上时再拼接 token 参数
     * @param url
     */
    protected String buildUrl(String url) {
        StringBuilder urlbuilder = new StringBuilder();

        String hashSection = null;
        int hashIndex = url.indexOf("/#");
        if (hashIndex >= 0) {
            urlbuilder.append(url, 0, hashIndex);
            hashSection = url.substring(hashIndex);
        } else {
            hashIndex = url.indexOf("#");
            if (hashIndex >= 0) {
                urlbuilder.append(url, 0, hashIndex);
                hashSection = url.substring(hashIndex);
            }else{
                urlbuilder.append(url);
            }
        }

        // Without a query, "?" is added; then "&" is added unless the text ends in "?", so "h/p"
        // and "h/p?" both get "?app_ver=" and "h/p?a=1" gets "&app_ver=".
        if (urlbuilder.toString().contains("?") == false) {
            urlbuilder.append("?");
        }

        String urlAfterCompete = urlbuilder.toString();
        if (urlAfterCompete.endsWith("?") == false) {
            urlbuilder.append("&");
        }

        String token = UserSession.getToken();
        String os = "android" +  android.os.Build.VERSION.RELEASE;

        urlbuilder.append("app_ver=")
                .append(UpgradeManager.getVersionName())
                .append("&os=")
                .append(os);

        // The token is added only when a token exists and the URL, taken as http if it has no
        // scheme, is on one of the app's hosts per UrlConfig.isAppHost.
        if ( !TextUtils.isEmpty(token) && UrlConfig.isAppHost(url.startsWith("http") ? url : "http://" + url) ) {
            urlbuilder.append("&token=")
                    .append(token);
        }



        if ( !TextUtils.isEmpty(hashSection) ) {
            urlbuilder.append(hashSection);
        }

        return urlbuilder.toString();
    }

    /**
     * is apk download?
     * @param url
     * @return
     */
    public static boolean isApkDownload(String url) {
        return endsWithApk(url) && (StartConfigManager.getInstance().getStartConfig()!=null) && (StartConfigManager.getInstance().getStartConfig().allowApkDownload());
    }


    /**
     * include the .apk
     * @param str
     * @return
     */
    private static boolean endsWithApk(String str) {
        if (TextUtils.isEmpty(str)){
            return false;
        }

        if ( str.endsWith(".apk") ) {
            return true;
        }

        return false;
    }


    /** 设置是否开启导航 */
    public EDJBaseWebView setNaviEnabled(boolean naviEnabled) {
        this.naviEnabled = naviEnabled;
        return this;
    }

    /** 设置是否有右按钮 */
    public EDJBaseWebView setRightEnabled(boolean rightEnabled) {

        rightButtonVisible = rightEnabled;
        return this;
    }

    /**
     * apply the right button by JSON string
      * @param response
     */
    protected void applyRightButtonJson(String response) {

        try {

            JSONObject object = new JSONObject(response);
            String text = object.optString("text","");
            final String uri = object.optString("uri","");

            if ( TextUtils.isEmpty(text) ) {
                return ;
            }


            setNaviEnabled(true)
            .setRightEnabled(false)
            .setRightButton(text, TextUtils.isEmpty(uri)?null:new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if ( uri.trim().startsWith("obbetor://") ) {

                        AppGlobals.orderApi.openLink(context,uri);
                    }
                    else {

                        EDJBaseWebViewActivity.start(context, uri, true, false);
                    }
                }
            }).refreshNavi();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * set the right button in web view page
     * @param text
     * @param listener
     */
    public EDJBaseWebView setRightButton( String text, View.OnClickListener listener ) {
        rightButtonText = text;
        rightButtonListener = listener;

        return this;
    }

    /** 设置是否开启返回按钮 */
    public EDJBaseWebView setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
        return this;
    }

    /** 设置是否开启关闭按钮 */
    public EDJBaseWebView setCloseEnabled(boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
        return this;
    }

    /** 刷新当前url */
    protected void reloadCurrentUrl() {
        if ( !TextUtils.isEmpty( webView.getUrl() ) ) {

            webView.reload();

            Logger.d(TAG,"reloadUrl : " + webView.getUrl());
        }
    }

    /**
     * on the web page resumed.
     */
    public void onResumeWeb() {

        if ( webView!=null && !TextUtils.isEmpty( webView.getUrl() ) ) {
            try {

                JSONObject object = new JSONObject();
                object.put("url",webView.getUrl());
                callBridgeHandler("WJB_S_WebOnResume", object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /** 加载当前url */
    public void loadCurrentUrl() {

        if ( checkUrl(currentUrl) ) {

            loadUrl(currentUrl);

            reloadAll();
        }
    }


    /** 显示导航栏 */
    protected void showNaviBar() {
        if (naviBar != null) {
            naviBar.setVisibility(View.VISIBLE);

            separatorLine.setVisibility(VISIBLE);
        }

    }


    /** 隐藏无通信时候的view */
    protected void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /** 显示网络不佳的时候的view */
    protected void showEmptyView() {

        emptyView.showNetworkError();
        emptyView.setVisibility(View.VISIBLE);
    }

    /** 显示加载的动画 */
    protected void showLoading() {

    }

    /** 隐藏加载的动画 */
    protected void hideLoading() {

    }



    /**
     * 右上角的分享按钮
     */
    public void showShareButton() {

        // 存在Title文本的时候, 不能展示默认的分享按钮
        if ( !TextUtils.isEmpty(rightButtonText) ) {
            return ;
        }

        if ( this.rightButton != null ) {
            rightButton.setText("分享");
            rightButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    share(null);

                }
            });
        }
    }

    /**
     * 右上角的文字按钮
     */
    protected void showRightButtonText(String text,View.OnClickListener listener) {

        if ( this.rightButton != null ) {
            rightButtonVisible = true;
            rightButton.setText(text);
            rightButton.setOnClickListener(listener);
        }
    }

    /**
     * 隐藏分享按钮
     */
    public void hideShareButton() {

        // 存在Title文本的时候, 必须展示
        if ( !TextUtils.isEmpty(rightButtonText) ) {
            return ;
        }

        if ( this.rightButton != null ) {
            rightButtonVisible = false;
            this.rightButton.setVisibility(View.GONE);
        }
    }


    /**
     * 刷新
     */
    public void refreshNavi() {

        refreshState();
    }


    /**
     * Expects {"title","link","desc","imgUrl"}; a missing key becomes "", which overwrites any
     * earlier value, while invalid JSON leaves all four untouched.
     */
    public void saveShareData(String result) {

        try {
            JSONObject obj = new JSONObject(result);

            shareTitle = obj.optString("title", "");
            shareLink = obj.optString("link","");
            shareDesc = obj.optString("desc","");
            shareImgUrl = obj.optString("imgUrl","");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first value of priceChannel from the last parsed URL, or null if absent; an
     * empty value array ends in the catch and also returns null.
     */
    public String getPriceChannel(){
        if (urlParams != null && urlParams.containsKey("priceChannel")){
            try {
                return urlParams.get("priceChannel")[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getPriceSource(){
        if (urlParams != null && urlParams.containsKey("priceSource")){
            try {
                return urlParams.get("priceSource")[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * share to app
     */
    public void share(final WVJBResponseCallback callback) {

        if ( webView == null || TextUtils.isEmpty( webView.getUrl() ) ) {
            return ;
        }

        shareHelper = ShareManager.getInstance();
        shareHelper.setFromWeb(true);

        String title = TextUtils.isEmpty(shareTitle)? pageTitle: shareTitle;

        String shareLinkTemp = TextUtils.isEmpty(shareLink)? pageUrl: shareLink;

        shareHelper.share(title, shareDesc,shareImgUrl,shareLinkTemp,"1","pull",new ShareManager.ShareMenuCallback() {
            @Override
            public void onSuccess(String menuId) {

                if (callback != null){
                    callback.callback("ok");
                }

            }

            @Override
            public void onFailed(String menuId) {
                if (callback != null){
                    callback.callback("failed");
                }
            }

            @Override
            public void onCancel() {
                EventTracker.track("share.close");

                if (callback != null){
                    callback.callback("cancel");
                }
            }
        });

        // Tracking records the stored shareTitle without the fallback, and the WebView's current
        // URL when no share link was set.
        HashMap<String, Object> extraInfo = new HashMap<String, Object>();
        extraInfo.put("title", shareTitle);
        extraInfo.put("sharelink", TextUtils.isEmpty(shareLink)? webView.getUrl(): shareLink);
        EventTracker.track("sharebutton.click", extraInfo);
    }

    /** Whether the page reloads the next time it becomes visible. */
    public EDJBaseWebView setAutoRefresh(boolean autoRefresh) {
        this.needRefresh = autoRefresh;
        return this;
    }

    /**
     * Only cleans and stores the URL; decoration and loading happen in loadCurrentUrl.
     */
    public EDJBaseWebView setUrl(String url) {

        Logger.d(TAG,"setUrl url = " + url);

        url = UrlUtil.clean(url);

        currentUrl = url;

        Logger.d(TAG,"setUrl StringUtil.trim(url) = " + currentUrl);

        return this;
    }

    /**
     * set the title text
     * @param title
     */
    protected void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * send data to page
     */
    private void sendFileToPage(String name, Uri uri) {

        String path = FileUtils2.getPath(context, uri);
        if (path != null) {
            byte[] data = FileUtils2.readBytes(path);
            if (data != null) {
                fileCallback.callback("{'name':'" + name + "', 'data':'" + new String(Base64Coder.encode(data)) + "'}");
                fileCallback = null;
            }
        }
    }

    public void onChromeActivityResult(int requestCode, int resultCode, Intent intent) {
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /** 加载URL */
    protected void loadUrl(String url) {

        if ( !TextUtils.isEmpty(url) ) {

            webView.loadUrl(url);
            webView.requestFocus();

            Logger.d(TAG,"loadUrl : " + webView.getUrl());
        }
    }

    /**
     * init js bridge helper function
     */
    protected void initBridge() {
        if ( bridge == null ) {
            bridge = new WebViewJavascriptBridge(EDJApp.getInstance(), webView, new DebugMarkerHandler(), new WebViewJavascriptBridgeListener(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Keeps currentUrl on the page actually shown, so navStates lookups follow
                    // in-page navigation.
                    currentUrl = UrlUtil.clean(url);

                    if ( pageListener != null ) {
                        pageListener.onPageFinished(view, url);
                    }

                    hideLoading();
                    updateRightButton();

                    pageTitle = view.getTitle();
                    pageUrl = view.getUrl();
                    // The title is shown only when it is non-empty and does not appear inside the
                    // URL, so address text reported as a title is not displayed.
                    if ( !TextUtils.isEmpty(view.getTitle()) && !view.getUrl().contains(view.getTitle()) ){
                        setTitleText(view.getTitle());
                    }

                    // Asks the page to hand its wxData share fields to jsMethod; below Android 4.4
                    // a javascript: URL is used because evaluateJavascript does not exist. If the
                    // page defines no wxData the script fails inside the page and nothing reaches
                    // native code.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                        view.loadUrl("javascript:jsHandler.jsMethod( wxData.imgUrl, wxData.title, wxData.desc, wxData.link)");
                    }else{

                        // Remote debugging is switched on only for debuggable builds; the setting
                        // is global for the process and is reapplied after every page.
                        WebView.setWebContentsDebuggingEnabled((view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

                        view.evaluateJavascript("javascript:jsHandler.jsMethod( wxData.imgUrl, wxData.title, wxData.desc, wxData.link)", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url) {
                    showLoading();

                    if ( pageListener != null ) {
                        pageListener.onPageStarted(view, url);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // 跳转打电话功能
                    if(url.startsWith("tel:")) {
                        Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startIntent(localIntent);
                        return true;
                    } else if ( url.startsWith("weixin://") ) {
                        try {
                            // 要打开的URI
                            Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            startIntent(localIntent);
                        } catch (ActivityNotFoundException localActivityNotFoundException) {
                            // 找不到启动的 Activity
                            ToastUtil.showMessage("请安装最新版微信");
                        }
                        return true;
                        // 如果URL的类型不是http或者https, 则直接使用URL打开对应的Activity
                    } else if ( url.contains("://") && (url.startsWith("http") == false || isApkDownload(url)) ) {
                        // 不用判断系统内可用 Activity
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            startIntent(intent);
                        } catch (ActivityNotFoundException localActivityNotFoundException) {

                        }
                        return true;
                    }
                    return false;
                }
            });

            // Most handlers below answer the page with a fixed text before acting; the page can
            // use that only to know the call arrived.
            bridge.registerHandler("showShareMenu", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    if (callback != null) {
                        callback.callback("showShareMenu answer");
                    }

                    showShareButton();

                }
            });

            bridge.registerHandler("hideShareMenu", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    if (callback != null) {
                        callback.callback("hideShareMenu answer");
                    }
                    hideShareButton();
                }
            });

            // Passes the page callback to share(), which answers "ok", "failed" or "cancel".
            bridge.registerHandler("shareTo", new WVJBHandler() {

                @Override
                public void handle(String data, final WVJBResponseCallback callback) {

                    share(callback);

                }
            });




            bridge.registerHandler("title", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    if (callback != null) {
                        callback.callback("title answer");
                    }
                    setTitleText(data);
                }
            });

            // Data is JSON with a "page" field; openPage acts only on app-scheme pages.
            bridge.registerHandler("goto", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    if (!TextUtils.isEmpty(data)) {
                        Logger.d(TAG, "goto response:" + data);
                        openPage(data);
                    }
                    if (callback != null) {
                        callback.callback("goto answer");
                    }
                }
            });

            bridge.registerHandler("enableWebViewDownload", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    if (callback != null) {
                        callback.callback("enableWebViewDownload answer");
                    }

                    enableDownload();

                }
            });

            bridge.registerHandler("initShareData", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    if (callback != null) {
                        callback.callback("initShareData answer");
                    }

                    if (!TextUtils.isEmpty(data)) {
                        Logger.d(TAG, "initShareData response:" + data);
                        // 存下JS的分享参数
                        saveShareData(data);

                    }

                }
            });

            // Answers with the user JSON; it is an empty object unless the user is logged in and
            // the page is on an app host.
            bridge.registerHandler("getUser", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {


                    if (callback != null) {
                        callback.callback(buildUserInfo().toString());
                    }
                }
            });

            bridge.registerHandler("getNetType", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    if (callback != null) {
                        callback.callback(buildNetInfo().toString());
                    }
                }
            });


            // Signs the page's parameters only for app-host pages and answers {} elsewhere;
            // invalid JSON gives no answer at all.
            bridge.registerHandler("sign", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (callback != null) {

                            JSONObject retJson = webView != null && UrlConfig.isAppHost(webView.getUrl()) ? signParams(jsonObject) : new JSONObject();

                            callback.callback(retJson.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Opens the order trace from the application context; need_fresh true makes this page
            // reload the next time it becomes visible.
            bridge.registerHandler("gotoDriverTrace", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String orderId = jsonObject.optString("order_id");

                            needRefresh = jsonObject.optBoolean("need_fresh", false);

                            OrderTraceActivity.start(EDJApp.getInstance(), orderId, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });


            bridge.registerHandler("initPaymentData", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    if (callback != null) {
                        callback.callback("initPaymentData answer");
                    }
                    if (!TextUtils.isEmpty(data)) {
                        Logger.d(TAG, "initPaymentData response:" + data);

                        startShopPayment(data);

                    }

                }
            });

            // Answers with latitude and longitude as strings and city_id when known; with no
            // preferred address the page gets no answer.
            bridge.registerHandler("getPosition", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {


                    try {
                        AddressInfo2 addressInfo = LocationManager2.getInstance().getPreferredAddress();
                        if (addressInfo != null) {
                            JSONObject responseJson = new JSONObject();
                            responseJson.put("latitude", "" + addressInfo.latitude);
                            responseJson.put("longitude", "" + addressInfo.longitude);
                            String cityId = addressInfo.cityId;
                            if (!TextUtils.isEmpty(cityId)) {//有可能为空
                                responseJson.put("city_id", cityId);
                            }
                            if (callback != null) {
                                callback.callback(responseJson.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            bridge.registerHandler("initDialData", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    if (callback != null) {
                        callback.callback("initDialData answer");
                    }
                    if (!TextUtils.isEmpty(data)) {
                        Logger.d(TAG, "initDialData response:" + data);

                        dialPhone(data);

                    }

                }
            });
            // Needs a callback, because the file content is returned through it later by
            // sendFileToPage.
            bridge.registerHandler("openFileChooser", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    if (callback == null) {
                        return;
                    }

                    fileCallback = callback;
                    openFileChooser(data);
                }
            });

            // showLoading and hideLoading act only when the page passes a callback, and they never
            // answer it.
            bridge.registerHandler("showLoading", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    if (callback == null) {
                        return;
                    }

                    showLoading();
                }
            });

            bridge.registerHandler("hideLoading", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    if (callback == null) {
                        return;
                    }

                    hideLoading();
                }
            });


            // The title and back handlers change view visibility directly without touching
            // backEnabled; the next refreshState resets the back button from the flags.
            bridge.registerHandler("hideTitleBackBtn", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    if (callback != null) {
                        callback.callback("hideTitleBackBtn answer");
                    }
                    backButton.setVisibility(View.GONE);
                }
            });


            bridge.registerHandler("showTitleBackBtn", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    if (callback != null) {
                        callback.callback("showShareMenu answer");
                    }

                    backButton.setVisibility(View.VISIBLE);
                }
            });

            bridge.registerHandler("showTitle", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    if (callback != null) {
                        callback.callback("showShareMenu answer");
                    }
                    titleView.setVisibility(View.VISIBLE);
                }
            });


            bridge.registerHandler("hideTitle", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    if (callback != null) {
                        callback.callback("showShareMenu answer");
                    }
                    titleView.setVisibility(View.GONE);
                }
            });


            // Stores the raw data string as the cached user's carInfo, saves the user and posts
            // UserInfoChangedEvent; nothing happens when no user is cached.
            bridge.registerHandler("receiveCarInfo", new WVJBHandler() {
                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    if (callback != null) {
                        callback.callback("receiveCarInfo answer");
                    }

                    UserInfo user = UserSession.getUserInfo();

                    if (user != null) {
                        user.carInfo = data;
                        UserSession.saveUserInfo(user);
                        AppGlobals.adEventBus.post(new UserInfoChangedEvent(null));
                    }
                }
            });


            bridge.registerHandler("nativeLoginAndRefresh", new WVJBHandler() {
                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    loginAndRefresh();
                }
            });

            bridge.registerHandler("nativeLogoff", new WVJBHandler() {
                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    logOff();
                }
            });

            bridge.registerHandler("openNewWebView", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {


                    if (!TextUtils.isEmpty(data)) {
                        Logger.d(TAG, "openNewWebView response:" + data);

                        String url = parseNewWebViewUrl(data);

                        if (!TextUtils.isEmpty(url)) {
                            EDJBaseWebViewActivity.start(context, url, true, false);
                        }
                    }
                }
            });

            // Shows or hides the bar without changing naviEnabled, so a later refreshState puts
            // the bar back as the flag says.
            bridge.registerHandler("showWebviewTitle", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    showNaviBar();
                }
            });

            bridge.registerHandler("hideWebviewTitle", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    hideNaviBar();
                }
            });

            bridge.registerHandler("openNativeCameraOrAlbum", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    if (!TextUtils.isEmpty(data)) {

                        Logger.d(TAG, "openNativeCameraOrAlbum response:" + data);
                        Logger.d("image_upload", "openNativeCameraOrAlbum response:" + data);
                        openImageChooser(data, callback);
                    }
                }
            });

            // Finishes only when this view lives directly in an EDJBaseWebViewActivity; in any
            // other host the call is ignored.
            bridge.registerHandler("closeCurrentWebView", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    Logger.d(TAG, "closeCurrentWebView");

                    Context context = getContext();

                    if (context instanceof EDJBaseWebViewActivity) {
                        ((EDJBaseWebViewActivity) context).finish();
                    }
                }
            });

            bridge.registerHandler("showRightBtn", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    Logger.d(TAG, "showRightBtn");

                    applyRightButtonJson(data);
                }
            });

            bridge.registerHandler("onApplyInvoiceSuccessful", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    Logger.d(TAG, "onApplyInvoiceSuccessful");

                    AppGlobals.adEventBus.post(new RechargeEvent());

                }
            });

            bridge.registerHandler("requestWXAuthorize", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    Logger.d(TAG, "requestWXAuthorize" + data);
                    requestWxTicket(data);
                }
            });

            bridge.registerHandler("reloadUserInfo", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    Logger.d(TAG, "reloadUserInfo" + data);
                    UserSession.refreshUserInfo((ResultCallback2) null);
                }
            });
            // Data is a TypeEvent JSON; when its reserved part is present the event is reported
            // with reserved.id, otherwise with type and event only.
            bridge.registerHandler("writeStatistics", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {


                        TypeEvent typeEvent = AppGlobals.gson.fromJson(data,TypeEvent.class);
                        if (typeEvent.reserved != null){
                            EventReporter.reportEventId(typeEvent.type,typeEvent.event,typeEvent.reserved.id);
                        }else{
                            EventReporter.report(typeEvent.type,typeEvent.event);
                        }


                }
            });

            bridge.registerHandler("WJB_S_WXShareMiniProgramme", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {


                    shareMiniProgram(data,callback);
                }
            });

            bridge.registerHandler("WJB_S_MainpageRefresh", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    try {
                        JSONObject jsonObject = new JSONObject(data);

                        String type = jsonObject.optString("type");
                        AppGlobals.adEventBus.post(new MainPageRefreshEvent(type));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });

            // Looks the order up by its id among order details held by the location service; the
            // cancel event is posted only for a known order, with channel and booking id taken
            // from that detail.
            bridge.registerHandler("cancelOrderSuccess", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    CancelOrderResponse response = AppGlobals.gson.fromJson(data,CancelOrderResponse.class);

                    if(response == null || response.getData() == null) {
                        Logger.e("订单流", " >>> H5消单回调数据为空");
                        return;
                    }
                    OrderDetailResponse o = EDJApp.getInstance().getLocationService().findOrderDetailBySid(response.getData().getOrderId());

                    if (o != null){
                        OrderCancelEvent event = new OrderCancelEvent(null);
                        event.setCancelType(response.getData().getCancelType());
                        event.setOrderId(o.getOrderId());
                        event.setChannel(o.getChannel());
                        event.setBookingId(o.getBookingId());

                        AppGlobals.adEventBus.post(event);
                    }

                }
            });

            // 首汽 H5 消单
            bridge.registerHandler("sqCancelOrderSuccess", (data, callback) -> {
                // Posts a TextEvent whose title is the order number and whose message is the
                // cancel reason; data without an order is only logged.
                OrderResponse response = AppGlobals.gson.fromJson(data,OrderResponse.class);

                if(response == null || response.getOrder() == null) {
                    Logger.e("订单流", " >>> 首汽H5消单回调数据为空");
                    return;
                }
                if (response != null) {
                    TextEvent event = new TextEvent(null);
                    event.setTitle(response.getOrder().orderNo);
                    event.setMessage(response.getOrder().reason);
                    AppGlobals.adEventBus.post(event);
                }

            });

            bridge.registerHandler("WJB_S_BuyBonus", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    AppGlobals.adEventBus.post(new CouponRefreshEvent(null));

                }
            });

            // Builds a payment from the page's order request and opens the native payment screen.
            // Missing options default to need_pay 1, query_habit 1, recharge_fee 0 and empty
            // channel strings, and the whole option object is also passed on as JSON. Any
            // exception here, such as a missing option object, is caught and shown as a payment
            // failure toast.
            bridge.registerHandler("WJB_S_UniversalPay", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                    try {
                        final OrderRequestParams orderRequest = AppGlobals.gson.fromJson(data, OrderRequestParams.class);
                        if (orderRequest == null) {
                            return;
                        }
                        int need_pay = orderRequest.option.get("need_pay") == null ? 1 : orderRequest.option.get("need_pay").getAsInt();
                        String select_pay_channel = orderRequest.option.get("select_pay_channel") == null ? "" : orderRequest.option.get("select_pay_channel").getAsString();
                        String pay_channel_list = orderRequest.option.get("pay_channel_list") == null ? "" : orderRequest.option.get("pay_channel_list").getAsString();
                        int query_habit = orderRequest.option.get("query_habit") == null ? 1 : orderRequest.option.get("query_habit").getAsInt();
                        final int recharge_fee = orderRequest.option.get("recharge_fee") == null ? 0 : orderRequest.option.get("recharge_fee").getAsInt();
                        final String optionJson = AppGlobals.gson.toJson(orderRequest.option);
                        PayApi.getPayTypeList(orderRequest.scene, orderRequest.type, orderRequest.orderId, select_pay_channel, pay_channel_list, query_habit, recharge_fee, "0", optionJson, new ResponseListener<PayInfo>() {
                            @Override
                            public void onSuccess(RequestHandle handle, PayInfo payInfo) {
                                // The payment screen opens only when the server returned a pay
                                // item; otherwise the page gets no response.
                                if (payInfo != null && payInfo.getPayItem() != null) {
                                    EDJPaymentActivity.start(orderRequest.orderId, payInfo, orderRequest.scene, orderRequest.type, need_pay, recharge_fee, optionJson, 0.0d, "", new PayCallback() {


                                        @Override
                                        public void onBalancePay(final String orderIdTmp, String typeTmp, JSONObject optionTmp) {
                                            ToastUtil.showMessage("支付成功");
                                            PaymentStateEvent event = new PaymentStateEvent(orderIdTmp);
                                            PayChannel payChannel = PayChannel.fromScene(orderRequest.scene);
                                            event.setStatus(payChannel);
                                            event.setConfirmed(true);
                                            AppGlobals.adEventBus.post(event);

                                            // The page is told through WJB_S_PayNotify only when
                                            // the paid order matches the requested one, ignoring
                                            // case. A digits-only id is sent as a number, others
                                            // quoted: "123" gives
                                            // {"code":0,"message":"","order_id":123} and "A1"
                                            // gives "order_id":"A1".
                                            if (!TextUtils.isEmpty(orderIdTmp) && orderIdTmp.equalsIgnoreCase(orderRequest.orderId)) {
                                                EDJBaseWebView.this.bridge.callHandler("WJB_S_PayNotify", "{\"code\":0,\"message\":\"\",\"order_id\":" + (TextUtils.isDigitsOnly(orderIdTmp) ? orderIdTmp : JSONObject.quote(orderIdTmp)) + "}");
                                            }
                                        }

                                        @Override
                                        public void onPaySuccess(final String orderIdTmp) {
                                            ToastUtil.showMessage("支付成功");
                                            PaymentStateEvent event = new PaymentStateEvent(orderIdTmp);
                                            PayChannel payChannel = PayChannel.fromScene(orderRequest.scene);
                                            event.setStatus(payChannel);
                                            event.setConfirmed(true);
                                            AppGlobals.adEventBus.post(event);
                                            if (!TextUtils.isEmpty(orderIdTmp) && orderIdTmp.equalsIgnoreCase(orderRequest.orderId)) {
                                                EDJBaseWebView.this.bridge.callHandler("WJB_S_PayNotify", "{\"code\":0,\"message\":\"\",\"order_id\":" + (TextUtils.isDigitsOnly(orderIdTmp) ? orderIdTmp : JSONObject.quote(orderIdTmp)) + "}");
                                            }
                                        }

                                        // A cancelled payment posts no event and tells the page
                                        // nothing.
                                        @Override
                                        public void onPayCancel(String orderIdTmp) {
                                        }

                                        @Override
                                        public void onPayError(final String orderIdTmp, ApiError errorEntity) {
                                            PaymentStateEvent event = new PaymentStateEvent(orderIdTmp);
                                            PayChannel payChannel = PayChannel.fromScene(orderRequest.scene);
                                            event.setStatus(payChannel);

                                            // Error code 100 counts as a confirmed payment and the
                                            // page is told code 0. Any other code is stored
                                            // through setRetryCount with confirmed set to false,
                                            // and the page gets nothing.
                                            if (errorEntity.code == 100) {
                                                event.setConfirmed(true);
                                                if (!TextUtils.isEmpty(orderIdTmp) && orderIdTmp.equalsIgnoreCase(orderRequest.orderId)) {
                                                    EDJBaseWebView.this.bridge.callHandler("WJB_S_PayNotify", "{\"code\":0,\"message\":\"\",\"order_id\":" + (TextUtils.isDigitsOnly(orderIdTmp) ? orderIdTmp : JSONObject.quote(orderIdTmp)) + "}");
                                                }
                                            } else {
                                                event.setRetryCount(errorEntity.code);
                                                event.setConfirmed(false);

                                            }

                                            AppGlobals.adEventBus.post(event);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(RequestHandle handle, VolleyError error) {
                                ToastUtil.showMessage(error.getMessage());

                                PaymentStateEvent event = new PaymentStateEvent(orderRequest.orderId);
                                PayChannel payChannel = PayChannel.fromScene(orderRequest.scene);
                                event.setStatus(payChannel);

                                if (error instanceof ApiError && ((ApiError) error).code == 100) {
                                    event.setConfirmed(true);

                                    if (!TextUtils.isEmpty(orderRequest.orderId) && orderRequest.orderId.equalsIgnoreCase(orderRequest.orderId)) {
                                        EDJBaseWebView.this.bridge.callHandler("WJB_S_PayNotify", "{\"code\":0,\"message\":\"\",\"order_id\":" + (TextUtils.isDigitsOnly(orderRequest.orderId) ? orderRequest.orderId : JSONObject.quote(orderRequest.orderId)) + "}");
                                    }
                                } else {
                                    if (error instanceof ApiError) {
                                        event.setRetryCount(((ApiError) error).code);
                                    }
                                    event.setConfirmed(false);
                                }
                                AppGlobals.adEventBus.post(event);
                            }
                        });
                    } catch (Exception e) {
                        Logger.e(TAG, "WJB_S_UniversalPay failed: " + e);
                        ToastUtil.showMessage("支付失败");
                    }


                }
            });

            bridge.registerHandler("WJB_S_OrderPaySuccess", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {

                }
            });


            // Posts a full safety-info refresh first, even for empty data. The rest runs only for
            // type "1": the cached user is marked verified and refreshed. When mFromHome is "1",
            // gender "1" records the "id.verify.fail" statistic, and any other gender records
            // "id.verify.success" and starts the home activity. A null cached user ends in the
            // catch.
            bridge.registerHandler("WJB_S_SafeCenterChanged", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {


                    UpdateSafeInfo info = new UpdateSafeInfo();
                    info.isAllUpdate = true;
                    AppGlobals.adEventBus.post(new SafeInfoEvent(info));

                    if (TextUtils.isEmpty(data)) {
                        return;
                    }


                    Logger.d("WJB_S_SafeCenterChanged", "data:" + data);

                    try {
                        JSONObject json = new JSONObject(data);


                        if (!json.has("type") || !"1".equals(json.optString("type"))) {
                            return;
                        }

                        UserInfo user = UserSession.getUserInfo();
                        user.verifyStatus = 1;
                        UserSession.refreshUserInfo((ResultCallback2) null);

                        if (json.has("mFromHome") && "1".equals(json.optString("mFromHome"))) {
                            if (json.has("gender") && "1".equals(json.optString("gender"))) {
                                // 男性认证
                                Logger.d("WJB_S_SafeCenterChanged", "male verify suc");
                                StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.verify.fail", "verify_fail");
                            } else {
                                // 女性认证
                                Logger.d("WJB_S_SafeCenterChanged", "female verify suc");
                                StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.verify.success", "verify_success");
                                Context context= EDJApp.getInstance().getTopActivity();
                                EDJApp.startHomeActivity(context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            bridge.registerHandler("WJB_S_PersonSelect", new WVJBHandler() {

                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    Logger.d("WJB_S_PersonSelect", "WJB_S_PersonSelect");
                    pickContact(callback);


                }
            });
            //记录H5强制设置交互信息
            bridge.registerHandler("WJB_S_Init",new WVJBHandler(){
                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    saveForbidSettings(data);
                }
            });

            // H5确认下单
            bridge.registerHandler("WJB_S_ConfirmOrder", new WVJBHandler() {
                @Override
                public void handle(String data, WVJBResponseCallback callback) {
                    startOrderSubmit(data);
                }
            });
        }

        if ( refreshListener != null ) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Needs a top activity. Below Android 6.0 the permission is granted at install, so the picker
     * opens directly; otherwise READ_CONTACTS is requested first, and a denial leaves the page
     * without an answer.
     */
    private void pickContact(final WVJBResponseCallback callback){

        final Activity activity = EDJApp.getInstance().getTopActivity();

        if ( activity == null) {

            return ;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fetchContact(activity,callback);

        } else {
            com.anthonycr.grant.PermissionHelper.request(activity, contactPermissions, 0, new com.anthonycr.grant.PermissionCallback() {
                @Override
                public void onGranted(int requestCode) {
                    fetchContact(activity,callback);
                }

                @Override
                public void onDenied(int requestCode, String permission) {
                }
            });
        }
    }

    /**
     * Answers {"name":…,"phone":…} only when a contact was picked; a cancelled pick sends nothing.
     */
    private void fetchContact(Activity activity,final WVJBResponseCallback callback){

        ContactPicker.pickContact(activity, new ResultCallback<ContactInfo>() {
            @Override
            public void onResult(ContactInfo result) {
                if (result != null) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("name", result.name);
                        json.put("phone", result.phone);
                        callback.callback(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 启动确认下单页面
     */
    public void startOrderSubmit(String data){

        if (!TextUtils.isEmpty(data)){

            try {
                JSONObject jsonObject = new JSONObject(data);
                if ( jsonObject.has("sub_business")){
                    String sub_business = jsonObject.optString("sub_business");
                    if (!TextUtils.isEmpty(sub_business) && "21400".equals(sub_business)){

                        Intent intent = new Intent(context, PackageTimeSubmitActivity.class);
                        intent.putExtra("data",data);
                        startActivityForResult(intent, -1);   // the car-life panel's context is the application
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(context,WashCarSubmitActivity.class);
            intent.putExtra("data",data);
            startActivityForResult(intent, -1);
        }
    }

    /**
     * save forbidden flags
     * @param data
     */
    public void saveForbidSettings(String data){
        if (TextUtils.isEmpty(data)){
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            ForbidSettings forbidSettings = new ForbidSettings();
            forbidSettings.forbidBack = jsonObject.optInt("forbidback");
            forbidSettings.forbidClose = jsonObject.optInt("forbidclose");
            navStates.put(getUrl(),forbidSettings);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Cleared first so old keys never mix with new ones; when parsing fails the map keeps whatever
     * was parsed before the error.
     */
    protected void parseUrlParams(String url){
        urlParams.clear();

        try {
            RequestUtil.parseParameters(urlParams,url,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.d(TAG, "parseParameters: " + urlParams);
    }

    /**
     * show the share popup window
     */
    @JavascriptInterface
    public void showShareBtns(final String title, final String content, final String img_url, final String web_url) {

        post(new Runnable() {

            @Override
            public void run() {

                if ( webView == null || TextUtils.isEmpty( webView.getUrl() ) ) {
                    return ;
                }

                final ShareManager shareHelper = ShareManager.getInstance();

                shareHelper.setFromWeb(true);
                shareHelper.share(title, content,img_url,(TextUtils.isEmpty(web_url) ? webView.getUrl() : web_url), "1", "pull", new ShareManager.ShareMenuCallback() {

                    @Override
                    public void onSuccess(String menuId) {
                        return ;
                    }

                    @Override
                    public void onFailed(String menuId) {
                        return ;
                    }

                    @Override
                    public void onCancel() {
                        EventTracker.track("share.close");

                    }

                });

                HashMap<String, Object> extraInfo = new HashMap<String, Object>();
                extraInfo.put("title", shareTitle);
                extraInfo.put("sharelink", TextUtils.isEmpty(shareLink)? webView.getUrl(): shareLink);
                EventTracker.track("sharebutton.click", extraInfo);

                Logger.d(TAG,"执行了jsMethod.showShareBtns(), title = " + title + ", content = " + content + ", img_url = " + img_url + ", web_url = " + web_url );

            }
        });
    }

    /**
     * js method use for click share button in the offical web page
     * @param imgUrl img url
     * @param title page title
     * @param desc page desc
     * @param link page link
     */
    @JavascriptInterface
    public void jsMethod( final String imgUrl, final String title, final String desc, final String link ) {

        post(new Runnable() {

            @Override
            public void run() {

                if ( !TextUtils.isEmpty(imgUrl) || !TextUtils.isEmpty(title) || !TextUtils.isEmpty(desc) || !TextUtils.isEmpty(link)) {
                    shareImgUrl = imgUrl;
                    shareTitle = title;
                    shareDesc = desc;
                    shareLink = link;
                }

                Logger.d(TAG,"执行了jsMethod.jsMethod(), imgUrl = " + imgUrl + ", title = " + title + ", desc = " + desc + ", link = " + link );

            }
        });

    }

    /**
     * start the page, as a new task when the context is not an Activity
     */
    @Override
    @JavascriptInterface
    public void startActivityForResult( Intent intent, int requestCode ) {

        Context c = context;

        if ( c instanceof Activity ) {

            ((Activity) c).startActivityForResult(intent,requestCode);
        }
        else {

            try {
                c.startActivity(intent);
            } catch (Exception e) {

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(
                        intent
                );
            }
        }
    }


    /**
     * Returns currentUrl as last set here, not the WebView's live URL.
     */
    public String getUrl() {

        return currentUrl;
    }

    /**
     * toggle back in web, if no back record, then close page
     */
    public void goBack() {

        if ( canGoBackInWeb() ) {
            reloadAll();
        } else {

            closeWebPage();
        }
    }

    /**
     * callSysBack
     */
    public void callSysBack() {

        bridge.callHandler("andriodSysBackWebPage");
    }

    /**
     * onBackClicked
     */
    public void onBackClicked() {

        //控制h5禁止返回
        if ( navStates!=null && navStates.size()!=0 ) {
            if ( navStates.get(getUrl())!=null ) {
                if ( navStates.get(getUrl()).forbidBack==1 ) {
                    bridge.callHandler("backWebPage", null, new WVJBResponseCallback() {
                        @Override
                        public void callback(String response) {

                            if (!TextUtils.isEmpty(response) && response.equals("1")) {
                            } else {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        goBack();
                                    }
                                });
                            }
                        }
                    });

                    return;
                }
            }
        }

        bridge.callHandler("backWebPage");

        goBack();
    }

    /**
     * close web page
     */
    public void closeWebPage() {

        //关闭当前webView

        if (backInterceptor != null){
            backInterceptor.onClose();
            backInterceptor = null;
        }

        if (shareHelper != null){
            shareHelper.setShareCallback((ShareManager.ShareMenuCallback)null);
        }
    }

    /**
     * 打开 obbetor:// 对应的页面
     * @param data
     */
    public void openPage(String data) {
        try {

            JSONObject jsonObj = new JSONObject(data);
            String page = jsonObj.optString("page");

            if(page.trim().startsWith("obbetor://")){
                int paramsIndex = (page.trim().substring("obbetor://".length()).indexOf("/") + 1);
                if(paramsIndex > 0){
                    int target = AppUtil.parseInt(page.trim().substring("obbetor://".length()).substring(0, paramsIndex - 1));
                    String pageParams = page.trim().substring("obbetor://".length()).substring(paramsIndex);
                    AppGlobals.orderApi.openPageWithData(context, target, pageParams);
                }else{
                    int target = AppUtil.parseInt(page.trim().substring("obbetor://".length()));
                    AppGlobals.orderApi.openPage(context, target);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * open the image chooser
     * @param action
     */
    protected void openImageChooser(String action, WVJBResponseCallback callback) {

        try {
            JSONObject o = new JSONObject(action);
            int op = o.optInt("option",0);
            ImageUploader iu = new ImageUploader();
            iu.choose(op, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * open file chooser
     */
    public void openFileChooser(String name) {
        uploadName = name;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(i, "选择操作"), FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            uploadName = null;
            e.printStackTrace();
        }
    }

    /** can go back in webview? */
    protected boolean canGoBackInWeb() {
        if (backInterceptor != null && backInterceptor.shouldIntercept()){
            return false;
        }
        if ( webView != null && webView.canGoBack() ) {
            webView.goBack();
            return true;
        }

        return false;
    }

    /**
     * set the refresh listener
     * @param r
     */
    public void setRefreshListener(RefreshListener r) {

        this.refreshListener = r;
    }

    /**
     * not logged in: open the login page and close the web page
     */
    protected  void loginAndRefresh(){
        if(UserSession.isLoggedIn() == false){

            ActivityNavigator.startLogin( EDJApp.getInstance().getTopActivity() );


            // 如果存在EDJBaseWebViewActivity, 则直接关闭
            EDJBaseWebViewActivity activity = (EDJBaseWebViewActivity) EDJApp.getInstance().getActivityOfClass(EDJBaseWebViewActivity.class);

            if ( activity!=null && !activity.isFinishing() && !activity.isDestroyed() ) {

                activity.finish();
            }

        }
    }

    /**
     * log off on the web
     */
    protected void logOff() {


        if(UserSession.isLoggedIn()){
            UserSession.logout();
        }

        AddressCache.clearAll();

        Activity a = EDJApp.getInstance().getTopActivity();

        if (a!=null) {
            ActivityNavigator.startLogin(a);
        }

        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // 关闭所有的页面
                        EDJApp.getInstance().finishActivitiesExceptMain();
                    }
                },500L);
    }


    /**
     * Passed to the bridge's constructor; it only logs the data it receives and never answers.
     */
    class DebugMarkerHandler implements WVJBHandler {
        @Override
        public void handle( String data, WVJBResponseCallback jsCallback ) {

            String debugMsg = "user click marker: " + data;

            Logger.d(TAG,"DebugLog, " + debugMsg);
        }
    }

    /**
     * Registration here pairs with unregister in onDetachedFromWindow; the event methods below run
     * on the main thread.
     */
    @Override
    protected void onAttachedToWindow() {
        Logger.d(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        AppGlobals.adEventBus.register(this);
    }

    /**
     * Triggered by LogoutEvent, yet it reloads only while a user is still logged in.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onLoginEvent(LogoutEvent event){

        if(UserSession.isLoggedIn()){
            reloadCurrentUrl();
        }
    }

    /**
     * Non-empty event data is loaded as a URL directly, without buildUrl, so it gets no app_ver,
     * os or token; empty data reloads the current page.
     */
    @Event(runOn = ThreadType.MAIN)
    protected void onDataEvent(DataEvent event) {

        String data = (event==null)? null: event.getData();

        if ( !TextUtils.isEmpty(data) ) {

            loadUrl(data);
        } else {

            reloadCurrentUrl();
        }
    }

    /**
     * Rapid repeat taps are dropped. Close follows the same pattern as back: with forbidClose 1
     * for the current URL, the page answers "1" to keep itself open, and otherwise the page is
     * only notified and closed at once.
     */
    @Override
    public void onClick( View v ) {

        if ( AppUtil.isFastClick() ) {

            return ;
        }

        if ( v.getId() == R.id.btn_back ) {

            onBackClicked();
        } else if ( v.getId() == R.id.btn_close ) {


            //控制h5禁止关闭
            if ( navStates!=null && navStates.size()!=0 ) {
                if ( !TextUtils.isEmpty(getUrl()) && navStates.get(getUrl())!=null ) {
                    if ( navStates.get(getUrl()).forbidClose==1 ) {
                        bridge.callHandler("closeWebPage", null, new WVJBResponseCallback() {
                            @Override
                            public void callback(String response) {

                                if (!TextUtils.isEmpty(response) && response.equals("1")) {
                                } else {
                                    closeWebPage();
                                }
                            }
                        });

                        return;
                    }
                }
            }

            bridge.callHandler("closeWebPage");

            closeWebPage();
        }
    }

    /**
     * Unregisters before release2 so no bus event reaches a destroyed WebView.
     */
    @Override
    protected void onDetachedFromWindow() {
        Logger.d(TAG, "onDetachedFromWindow");
        AppGlobals.adEventBus.unregister(this);
        release2();
        super.onDetachedFromWindow();
    }

    /**
     * Reloads once per needRefresh, the first time the window becomes visible after the flag is
     * set.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        Logger.d(TAG, "onWindowVisibilityChanged: " + visibility);
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE && needRefresh) {
            reloadCurrentUrl();
            needRefresh = false;
        }

    }

    /**
     * is need to refresh after web view initialize completed
     */
    public interface RefreshListener {

        /**
         * this call back will be called when the web view initialize completed
         */
        void onRefresh();
    }

    /**
     * get data of the user account info, for a page on one of the app's own hosts
     */
    protected JSONObject buildUserInfo(){
        JSONObject userInfoJson = new JSONObject();

        if(UserSession.isLoggedIn() && webView != null && UrlConfig.isAppHost(webView.getUrl())){
            try {
                userInfoJson.put("name", UserSession.getUserInfo().name);
                userInfoJson.put("phone", UserSession.getUserInfo().phone);
                userInfoJson.put("token",UserSession.getToken());
                userInfoJson.put("platform", "Android");

                AddressInfo2 address = LocationManager2.getInstance().getPreferredAddress();

                String cityId = "";
                if(address != null && address.cityId != null){
                    cityId = address.cityId;
                }
                userInfoJson.put("city_id",cityId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return userInfoJson;
    }

    /**
     * get data of the network info
     */
    protected JSONObject buildNetInfo(){
        JSONObject deviceInfoJson = new JSONObject();

        try {
            String netStatus = TextUtils.isEmpty(AppUtil.getNetworkType())? "unknown":AppUtil.getNetworkType();
            deviceInfoJson.put("net_status", netStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deviceInfoJson;
    }

    /**
     * 分享小程序
     */
    public void shareMiniProgram(String data,WVJBResponseCallback callback){
        try {
            JSONObject jsonObject = new JSONObject(data);
            String url = jsonObject.optString("image");

            Glide.with(EDJApp.getInstance())
                    .asBitmap()
                    .load(url)
                    .into(new ShareImageTarget(callback,jsonObject));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards only PayOrder events with non-empty data, and the page receives the event's
     * message, not its data.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onPayEvent(PaymentDetailEvent event){
        if (event != null && !TextUtils.isEmpty(event.getData()) && event.getStatus() == PayChannel.PayOrder){
            bridge.callHandler("WJB_S_PayNotify_V2_Cash",event.getMessage());
        }
    }

    /**
     * Returns "" when the JSON has no url and null when it is invalid; the caller treats both as
     * nothing to open.
     */
    protected String parseNewWebViewUrl(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            return jsonObject.optString("url", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * payInfo is a JSON string inside the request, and customer is a JSON string inside payInfo.
     * If customer is absent its "" fails to parse and no payment starts. source falls back to the
     * CARCARE platform code, and the screen starts only with a non-empty order_id.
     */
    protected void startShopPayment(String response) {

        try {

            JSONObject jsonObject = new JSONObject(response);
            String complete_url = jsonObject.optString("complete_url", "");
            String payInfo = jsonObject.optString("payInfo", "");
            JSONObject payInfoJson = new JSONObject(payInfo);
            String customerString = payInfoJson.optString("customer", "");
            JSONObject customerJson = new JSONObject(customerString);
            String customerName = customerJson.optString("customerName", "");
            String order_id = payInfoJson.optString("order_id", "");
            String source = "" + jsonObject.optInt("source", ParamKeys.Platform.CARCARE.getCode());
            if (!TextUtils.isEmpty(order_id) && !TextUtils.isEmpty(payInfo)) {
                Intent intent = new Intent(EDJApp.getInstance(), ShopPaymentActivity.class);
                intent.putExtra("order_id", order_id);
                intent.putExtra("complete_url", complete_url);
                intent.putExtra("payInfo", payInfo);
                intent.putExtra("source", source);
                intent.putExtra("customerName", customerName);
                startActivityForResult(intent, shopPaymentRequest);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新右按钮
     */
    protected void updateRightButton() {
        Globals.UI_HANDLER.postDelayed(new Runnable() {

            @Override
            public void run() {

                if ( rightButtonVisible ) {
                    rightButton.setVisibility(EDJBaseWebView.VISIBLE);
                }
                else {
                    rightButton.setVisibility(EDJBaseWebView.GONE);
                }
            }
        }, 200);
    }

    protected void dialPhone(String data) {

        AppUtil.dial(data);

    }

        /**
         * 签名参数
         * @param json
         * @return
         */
        protected JSONObject signParams( JSONObject json){

            JSONObject ret = new JSONObject();

            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("appkey", "YOUR_APP_KEY");
            params.put("token", UserSession.getToken());

            Iterator<String> it = json.keys();
            while ( it.hasNext() ) {
                String memberName = it.next();
                params.put(memberName, json.optString(memberName));
            }

            String sig = AppUtil.sign(params);

            try {
                ret.put("sig", sig);
                ret.put("appkey", "YOUR_APP_KEY");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

    @Event(runOn = ThreadType.MAIN)
    public void onWeixinOauth(WeixinOauthEvent event){

        if (event.getData() == 0){
            bridge.callHandler("WeixinOauthFeedback","0");
        }else{
            bridge.callHandler("WeixinOauthFeedback","-1");
        }
    }

        /** 请求发送微信的Ticket */
        protected void requestWxTicket(String data) {
            try {
                if(!TextUtils.isEmpty(data)){
                    JSONObject requestJson = new JSONObject(data);
                    String url = requestJson.optString("url");
                    WxTicketHelper.requestAuthorize(url);
                }else{
                    ToastUtil.showMessage("微信发票链接为空");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.d("requestWXTicketAuthorize", e.getMessage());
            }
        }

        /**
         * 注册bridge处理的接口方法
         */
        public void registerBridgeHandler( String handlerName, WVJBHandler handler ) {
            if ( bridge != null ) {
                bridge.registerHandler(handlerName, handler);
            }
        }

        /**
         * 调用接口callback的JS方法
         */
        public void callBridgeHandler( String handlerName, String data ) {
            if ( bridge != null ) {
                bridge.callHandler(handlerName, data);
            }
        }

        /**
         * 启动页面
         * @param intent
         */
        public void startIntent(Intent intent){

            if (!(context instanceof Activity)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        public void setBackInterceptor(BackInterceptor backInterceptor) {
            this.backInterceptor = backInterceptor;
        }

        /** 设置回退监听 */
        public interface BackInterceptor {

            /** 是否拦截，不让回退 */
            boolean shouldIntercept();

            /** 关闭页面时回调 */
            void onClose();
        }

        /** 设置网页监听 */
        public EDJBaseWebView setPageListener(PageListener pageListener) {
            this.pageListener = pageListener;
            return this;
        }

        /** 设置网页监听 */
        public interface PageListener {

            void onPageFinished( WebView webView, String url );

            void onPageStarted( WebView webView, String url );

        }

        /**
         * 设置下载监听
         */
        public void enableDownload() {

            if ( webView == null ) {
                return ;
            }

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart( String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);

                }
            });
        }

        /**
         * 设置网页按钮的情况
         */
        protected void setNavButtons( boolean hasBackButton, boolean hasCloseButton ) {

            if ( backButton != null ) {
                backButton.setVisibility((hasBackButton)? View.VISIBLE:View.GONE);
            }

            if ( closeButton != null ) {
                closeButton.setVisibility(hasCloseButton? View.VISIBLE:View.GONE);
            }
        }

    /**
     * The host activity must forward its results here. For the file picker, a null intent
     * (cancelled pick) sends nothing to the page, and uploadName is cleared either way.
     */
    public void onActivityResultData(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case FILE_CHOOSER_REQUEST_CODE:

                if (intent != null) {
                    sendFileToPage(uploadName, intent.getData());
                }

                uploadName = null;
                break;

            default:

                onChromeActivityResult(requestCode,resultCode,intent);
                break;
        }
    }

}
