/*
 * Hosts a web page in a WebView and links page script to native app features. The launch helpers
 * pack the address, title, content and flags into an Intent. onCreate builds the title bar,
 * creates the WebView and JavaScript bridge, reads those extras, registers the named bridge
 * handlers and then loads the address. Share data arrives from the page through setShareData,
 * initShareData or the bridge, and shareTo uses it when the share button or the page asks. All
 * file picks and the payment screen start an activity for result, and onActivityResult routes each
 * result back by request code.
 */
package cn.obbetor.android.client.module.share;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.analytics.tracker.EventTracker;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.util.RequestUtil;
import cn.obbetor.android.base.util.WebViewJavascriptBridge;
import cn.obbetor.android.base.util.WebViewJavascriptBridge.WVJBHandler;
import cn.obbetor.android.base.util.WebViewJavascriptBridge.WVJBResponseCallback;
import cn.obbetor.android.base.util.WebViewJavascriptBridgeListener;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.ParamKeys;
import cn.obbetor.android.client.common.event.LoadUrlEvent;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.config2.UpgradeManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.tracking.BannerEventBuilder;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.net.status.NetworkStatus;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.FileUtils2;

import cn.obbetor.android.client.module.order.ui.current.OrderTraceActivity;
import cn.obbetor.android.client.module.payment.ShopPaymentActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.sharesdk.framework.ShareSDK;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.upyun.api.utils.Base64Coder;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also listens for clicks on the title bar buttons. initWebView exposes it to page
 * script as jsHandler, which is how the injected script reaches setShareData.
 */
public class EDJWebViewActivity extends BaseActivity implements OnClickListener {
    protected WebView webView;
    protected final int startOffset = 0;
    protected final int pageLimit = 10;
    protected EDJEmptyView emptyView;
    protected View progressBar = null;
    /**
     * Boxed flag read from the "isanimation" extra. closeActivity unboxes it to choose the exit
     * animation, so parseIntentExtras must set it before the activity can close.
     */
    protected Boolean animateEnter;
    /**
     * Start address. parseIntentExtras trims it and extends http addresses with query parameters,
     * and onCreate loads it once.
     */
    protected String url;
    protected String title;
    protected String content;
    /**
     * ShareManager singleton, taken in onCreate after the first loadUrl call. shareTo and
     * showShareButtons both depend on it.
     */
    protected ShareManager shareDialog;
    /**
     * Tracking event from the "action_event" extra, handed to the share manager in shareTo. It
     * stays null when the address is empty or the launcher passed none.
     */
    protected BannerEventBuilder actionEvent;

    protected Logger logger = Logger.create("EDJWebViewActivity");

    /**
     * Bridge created in initWebView. registerJsHandlers adds its named handlers to it, so it must
     * exist before that call.
     */
    protected WebViewJavascriptBridge jsBridge;
    // 首次不需要刷新
    protected boolean needRefreshOnResume = false;
    /**
     * Map from parameter name to values, refilled from the start address by parseQueryParams.
     */
    protected Map<String, String[]> queryParams = new HashMap<String, String[]>();
    /**
     * Share fields filled by the page. shareTo falls back to pageTitle and pageUrl when the title
     * or link is empty.
     */
    protected String shareTitle;
    protected String shareLink;
    protected String shareDesc;
    protected String shareImgUrl;
    /**
     * Comes from "is_show_share_btn" and defaults to true when the extra is missing, so the share
     * button shows unless the caller turns it off.
     */
    protected boolean showShareButton;
    /**
     * Request code for the three older openFileChooser callbacks, which expect a single Uri. The
     * distinct codes let onActivityResult send each result to the right waiting callback.
     */
    private static final int LEGACY_FILE_CHOOSER_REQUEST_CODE = 1;
    /**
     * Request code for onShowFileChooser, whose callback expects a Uri array.
     */
    public static final int FILE_CHOOSER_LOLLIPOP_REQUEST_CODE = 100;
    /**
     * Request code for the file pick started by the openFileChooser bridge handler. Its file goes
     * back to the page as Base64 through wvjbUploadCallback.
     */
    public static final int FILE_CHOOSER_UPLOAD_REQUEST_CODE = 200;
    /**
     * Waiting single-Uri callback. onActivityResult answers it once and then nulls it.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Waiting Uri-array callback. A new chooser request first answers any old one with null, so
     * the WebView is never left waiting on a replaced callback.
     */
    private ValueCallback<Uri[]> uploadCallback;
    /**
     * Name given by the page for a bridge upload. It is echoed back in the upload response.
     */
    private String uploadName;
    /**
     * Bridge callback held between the openFileChooser handler and sendFileToJs. It is cleared
     * only after the file data has been sent.
     */
    private WVJBResponseCallback wvjbUploadCallback;
    /**
     * 页面标题
     */
    protected String pageTitle;
    /**
     * 页面地址
     */
    protected String pageUrl;

    /**
     * Starts the page from an Activity with no tracking event by passing null to launchWithAction.
     */
    public static void launch(Activity ctx, String title, String content,
                              String url,
                              boolean toolbar, Boolean isanimation, boolean isShowShareButton) {
        launchWithAction(ctx, title, content, url, toolbar, isanimation, isShowShareButton, null);
    }

    /**
     * Extra keys here must match the ones parseIntentExtras reads. isanimation must not be null,
     * because the if below unboxes it.
     */
    public static void launchWithAction(Activity ctx, String title, String content,
                                        String url,
                                        boolean toolbar, Boolean isanimation, boolean isShowShareButton,
                                        BannerEventBuilder actionEvent) {
        Intent intent = new Intent(ctx.getApplicationContext(),
                EDJWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("url", url);
        intent.putExtra("toolbar", toolbar);
        intent.putExtra("isanimation", isanimation);
        intent.putExtra("is_show_share_btn", isShowShareButton);
        intent.putExtra("action_event", actionEvent);
        ctx.startActivity(intent);
        // Slide-in transition only when the caller asked for one. closeActivity plays the matching
        // exit when animateEnter is true.
        if (isanimation) {
            ctx.overridePendingTransition(R.anim.enter_right_toleft,
                    R.anim.activity_stick);
        }
    }

    /**
     * Context variant of launch with a null tracking event. It plays no enter transition, since
     * overridePendingTransition belongs to Activity.
     */
    public static void launchFromContext(Context ctx, String title,
                                         String content, String url,
                                         boolean toolbar, Boolean isanimation, boolean isShowShareButton) {
        launchFromContextWithAction(ctx, title, content, url, toolbar, isanimation, isShowShareButton, null);
    }

    /**
     * Same extras as launchWithAction, but it starts from any Context. isanimation only takes
     * effect later, through the exit animation in closeActivity.
     */
    public static void launchFromContextWithAction(Context ctx, String title,
                                                   String content, String url,
                                                   boolean toolbar, Boolean isanimation, boolean isShowShareButton,
                                                   BannerEventBuilder actionEvent) {
        Intent intent = new Intent(ctx.getApplicationContext(),
                EDJWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("url", url);
        intent.putExtra("toolbar", toolbar);
        intent.putExtra("isanimation", isanimation);
        intent.putExtra("is_show_share_btn", isShowShareButton);
        intent.putExtra("action_event", actionEvent);
        ctx.startActivity(intent);
    }

    /**
     * Sends no content or tracking event, so parseIntentExtras sets content to "" and actionEvent
     * to null.
     */
    public static void launchWithUrl(Activity ctx, String title,
                                     String url,
                                     boolean toolbar, Boolean isanimation, boolean isShowShareButton) {
        Intent intent = new Intent(ctx.getApplicationContext(),
                EDJWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("toolbar", toolbar);
        intent.putExtra("isanimation", isanimation);
        intent.putExtra("is_show_share_btn", isShowShareButton);
        // CLEAR_TOP removes activities above an existing instance in the task instead of stacking
        // another copy on top of them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
        if (isanimation) {
            ctx.overridePendingTransition(R.anim.enter_right_toleft,
                    R.anim.activity_stick);
        }
    }

    /**
     * Order matters here. initWebView creates the views and the bridge, parseIntentExtras produces
     * url and title, registerJsHandlers needs the bridge, and loadUrl needs the finished url.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_edj_webview);
        // Clears both title bar texts and uses icons instead: back on the left, close on the
        // right.
        setLeftAndRightText("", "");
        setLeftButtonBackground(R.drawable.btn_title_back);
        rightButton.setBackgroundResource(R.drawable.btn_title_close);
        rightButton.setVisibility(View.VISIBLE);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        initWebView();

        parseIntentExtras(this.getIntent());

        registerJsHandlers();

        // The share button starts visible unless the launcher passed false. The page can still
        // toggle it later through the bridge.
        if (showShareButton) {
            showShareMenu();
        }

        setTitleText(title);

        // Adds " Obbetor/<version>" to the default user agent, so the served page can recognise
        // the app and its version.
        String userAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(userAgent + " Obbetor/" + UpgradeManager.getVersionName());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The three openFileChooser overloads have no @Override because the public WebChromeClient
        // does not declare them. Each stores the single-Uri callback and opens a generic chooser
        // for any file type under the legacy request code.
        webView.setWebChromeClient(new WebChromeClient() {

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                fileCallback = valueCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(intent, "选择操作"),
                        LEGACY_FILE_CHOOSER_REQUEST_CODE);
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                fileCallback = valueCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(intent, "选择操作"),
                        LEGACY_FILE_CHOOSER_REQUEST_CODE);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                fileCallback = valueCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(intent, "选择操作"),
                        LEGACY_FILE_CHOOSER_REQUEST_CODE);
            }

            // Any earlier waiting callback is answered with null before being replaced. If no
            // activity can handle the chooser intent, the callback is dropped and false is
            // returned, so the WebView does not wait for an answer.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                boolean ret = true;
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(null);
                    uploadCallback = null;
                }
                uploadCallback = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, FILE_CHOOSER_LOLLIPOP_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    uploadCallback = null;
                    ToastUtil.showLongMessage("Cannot Open File Chooser");
                    ret = false;
                }
                return ret;
            }
        });
        webView.loadUrl(url);

        webView.requestFocus();

        shareDialog = ShareManager.getInstance();
        // Offline, the empty view shows and the activity never registers on the event bus, so
        // LoadUrlEvent is not delivered. onDestroy still calls unregister.
        if (!AppUtil.isNetworkAvailable(this)) {
            ToastUtil.showMessage(getString(R.string.check_network));
            showEmptyView();
        } else {
            hideEmptyView();
            AppGlobals.eventBus.register(this);
        }
    }

    /**
     * needRefreshOnResume is set by the gotoDriverTrace handler. It causes one reload on return
     * and is then cleared, so later resumes do not reload.
     */
    @Override
    protected void onResume() {
        if (needRefreshOnResume) {
            reloadPage();
            needRefreshOnResume = false;
        }
        super.onResume();
    }

    /**
     * Stops ShareSDK with the application context and leaves the event bus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ShareSDK.stopSDK(getApplicationContext());

        AppGlobals.eventBus.unregister(this);
    }

    /**
     * Resets the empty view before showing it, so it never shows a leftover state.
     */
    protected void showEmptyView() {
        emptyView.reset();
        emptyView.setVisibility(View.VISIBLE);
    }

    protected void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    protected String buildUrlWithParams(String url) {
        String token = UserSession.getToken();
        // The platform value is "android" followed by the OS release, for example "android13".
        String platform = "android" + android.os.Build.VERSION.RELEASE;

        if (!url.contains("?")) {
            url = url + "?";
        }

        if (!url.endsWith("?")) {
            url = url + "&";
        }

        url = url + "app_ver=" + UpgradeManager.getVersionName() + "&os=" + platform;

        // The token is added only when it is non-empty and UrlConfig.isAppHost accepts the
        // address. The check runs on the address after the version and OS have been added.
        if (!TextUtils.isEmpty(token) && UrlConfig.isAppHost(url)) {
            url = url + "&token=" + UserSession.getToken();
        }

        return url;
    }

    /**
     * Finds the WebView and builds the bridge with a MarkerClickHandler and a page listener. The
     * listener toggles the progress bar and pulls share data once each page finishes. The progress
     * bar and empty view are looked up last, before any page load can call the listener.
     */
    protected void initWebView() {
        webView = ((WebView) findViewById(R.id.web_view));

        jsBridge = new WebViewJavascriptBridge(this, webView, new MarkerClickHandler(),
                new WebViewJavascriptBridgeListener() {
                    @Override
                    public void onPageStarted(WebView webView, String url) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView v, String url) {
                        progressBar.setVisibility(View.GONE);
                        // The subclass hook runs first. Then the title and address are recorded,
                        // which shareTo uses when the page has given no share title or link.
                        onPageReady();
                        pageTitle = v.getTitle();
                        pageUrl = v.getUrl();
                        // Asks the page to pass its wxData fields to jsHandler.setShareData. Below
                        // KitKat this is done by loading a javascript: URL, and from KitKat on by
                        // evaluateJavascript, whose result is ignored. If the page has no wxData,
                        // the script fails in the page and the earlier share fields stay.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            v.loadUrl("javascript:jsHandler.setShareData( wxData.imgUrl, wxData.title, wxData.desc, wxData.link)");
                        } else {
                            // Debuggable builds turn on remote WebView debugging. The setting is
                            // static, so it applies to every WebView in the process.
                            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                                WebView.setWebContentsDebuggingEnabled(true);
                            }
                            v.evaluateJavascript("javascript:jsHandler.setShareData( wxData.imgUrl, wxData.title, wxData.desc, wxData.link)", new ValueCallback<String>() {

                                public void handleJsResult(String value) {

                                }

                                @Override
                                public void onReceiveValue(String s) {
                                    handleJsResult(s);
                                }
                            });
                        }
                    }
                });
        // Exposes this activity to page script under the name the injected share script calls.
        webView.addJavascriptInterface(this, "jsHandler");

        progressBar = findViewById(R.id.progressbar);
        emptyView = (EDJEmptyView) findViewById(R.id.layout_no_data);
    }

    /**
     * 获取分享用参数
     *
     * @param imgUrl 分享图片地址
     * @param title  分享标题
     * @param desc   分享描述
     * @param link   分享链接地址
     */
    @JsApi
    public void setShareData(final String imgUrl, final String title, final String desc, final String link) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(imgUrl) || !TextUtils.isEmpty(title)
                        || !TextUtils.isEmpty(desc) || !TextUtils.isEmpty(link)) {
                    shareImgUrl = imgUrl;
                    shareTitle = title;
                    shareDesc = desc;
                    shareLink = link;
                }
                logger.debug("执行了jsMethod.jsMethod(), imgUrl = " + imgUrl
                        + ", title = " + title + ", desc = " + desc + ", link = " + link);
            }
        });
    }

    /**
     * Remembers the page's name for the upload and opens a chooser for any file type. If no
     * chooser activity exists, only the name is cleared.
     */
    public void openFileChooserForUpload(String name) {
        uploadName = name;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "选择操作"), FILE_CHOOSER_UPLOAD_REQUEST_CODE);
        } catch (android.content.ActivityNotFoundException ex) {
            uploadName = null;
            ex.printStackTrace();
        }
    }

    /**
     * Turns the picked Uri into a path, reads its bytes and sends them Base64-encoded. For
     * example, name "a" with the bytes "hi" gives {'name':'a', 'data':'aGk='}. The callback is
     * answered and cleared only when both the path and the bytes were obtained. Otherwise the page
     * gets no answer.
     */
    private void sendFileToJs(String name, Uri uri) {
        String path = FileUtils2.getPath(this, uri);
        if (path != null) {
            byte[] content = FileUtils2.readBytes(path);
            if (content != null) {
                wvjbUploadCallback.callback("{'name':'" + name + "', 'data':'" + new String(Base64Coder.encode(content)) + "'}");
                wvjbUploadCallback = null;
            }
        }
    }

    /**
     * @param title   分享标题
     * @param content 分享描述
     * @param imgUrl  分享图片地址
     * @param webUr   分享链接地址
     */
    @JsApi
    public void showShareButtons(final String title, final String content, final String imgUrl, final String webUr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                    shareDialog.setFromWeb(true);
                    shareDialog.share(title, content, imgUrl,
                            TextUtils.isEmpty(webUr) ? webView.getUrl() : webUr,
                            "1", "pull", new ShareManager.ShareMenuCallback() {
                                @Override
                                public void onCancel() {
                                    EventTracker.track("share.close");
                                }

                                @Override
                                public void onSuccess(String result) {
                                }

                                @Override
                                public void onFailed(String result) {
                                }
                            });

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("title", shareTitle);
                    params.put("sharelink", TextUtils.isEmpty(shareLink) ? webView.getUrl() : shareLink);
                    EventTracker.track("sharebutton.click", params);
                    logger.debug("执行了jsMethod.showShareBtns(), title = " + title + ", content = "
                            + content + ", img_url = " + imgUrl + ", web_url = " + webUr);
                }
            }
        });
    }

    /**
     * Hides the soft keyboard before finishing. The exit animation mirrors the entry slide when
     * animateEnter is true.
     */
    private void closeActivity() {
        AppUtil.hideSoftInput(this);
        finish();
        if (animateEnter)
            overridePendingTransition(R.anim.activity_stick,
                    R.anim.out_righttoleft);
    }

    /**
     * The back key goes back in the web history when it can. When goBackOrClose closes the
     * activity instead, it returns false, so super.onKeyUp still runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && goBackOrClose()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The btnLeft button goes back or closes, and btnLeft1 closes at once. Every click that
     * reaches here also calls the onPageReady hook.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft: {
                goBackOrClose();
            }
            break;
            case R.id.btnLeft1: {
                closeActivity();
            }
            break;
            default:
                break;
        }
        onPageReady();
    }

    /**
     * Routes results by request code. On success, an upload file is sent to the page. From
     * Lollipop on, only the Uri-array callback is answered; before Lollipop, only the single-Uri
     * one is, and an array result shows a failure toast. On cancel, each waiting WebView callback
     * gets null so the page can pick again. A cancelled bridge upload leaves uploadName and the
     * bridge callback as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == FILE_CHOOSER_UPLOAD_REQUEST_CODE) {
                sendFileToJs(uploadName, data.getData());
                uploadName = null;
            } else if (requestCode == LEGACY_FILE_CHOOSER_REQUEST_CODE || requestCode == FILE_CHOOSER_LOLLIPOP_REQUEST_CODE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (requestCode == FILE_CHOOSER_LOLLIPOP_REQUEST_CODE && uploadCallback != null) {
                        uploadCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                        uploadCallback = null;
                    }
                } else if (requestCode == LEGACY_FILE_CHOOSER_REQUEST_CODE) {
                    if (fileCallback != null) {
                        Uri result = data == null ? null : data.getData();
                        fileCallback.onReceiveValue(result);
                        fileCallback = null;
                    }
                } else {
                    ToastUtil.showLongMessage("Failed to Upload Image");
                }
            }
        } else {
            if (requestCode == FILE_CHOOSER_LOLLIPOP_REQUEST_CODE && uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
            if (requestCode == LEGACY_FILE_CHOOSER_REQUEST_CODE && fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }
    }

    /**
     * Runs on the main thread through the event bus. It loads the address carried by the event, or
     * reloads the current page when the event or its data is null or empty.
     */
    @Event(runOn = ThreadType.MAIN)
    protected void handleLoadUrlEvent(LoadUrlEvent event) {
        String url = (event == null ? null : event.getData());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            reloadPage();
        }
    }

    /**
     * 返回上一个页面
     */
    protected boolean goBackOrClose() {
        boolean isBack = false;
        if (webView.canGoBack()) {
            webView.goBack();
            isBack = true;
        } else {
            closeActivity();
        }
        return isBack;
    }

    /**
     * 返回上一个页面
     */
    protected void goBack() {
        if (webView.canGoBack())
            webView.goBack();
    }

    /**
     * 返回下一个页面
     */
    protected void goForward() {
        if (webView.canGoForward())
            webView.goForward();
    }

    /**
     * Reloads the current WebView page. onResume and handleLoadUrlEvent both use this.
     */
    protected void reloadPage() {
        webView.reload();
    }

    /**
     * Hook for subclasses; called after a page finishes loading and after title bar clicks.
     */
    protected void onPageReady() {
    }

    /**
     * Clears the map first so parameters from an earlier address do not survive. Any parse
     * exception is printed and swallowed. It is handed the whole address, not only its query part.
     */
    protected void parseQueryParams(String query) {
        queryParams.clear();
        try {
            RequestUtil.parseParameters(queryParams, query, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void parseIntentExtras(Intent intent) {
        url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            url = url.trim();
            if (url.startsWith("obbetor://")) {
                try {
                    String strPage = url.trim().substring("obbetor://".length());
                    int pageId = Integer.parseInt(strPage);
                    AppGlobals.orderApi.openPage(this, pageId);
                    this.finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (url.startsWith("http")) {
                url = buildUrlWithParams(url);
            }
        }
        title = intent.getStringExtra("title");
        if (title == null) {
            title = "";
        }
        content = intent.getStringExtra("content");
        if (content == null) {
            content = "";
        }
        intent.getBooleanExtra("toolbar", false);
        animateEnter = intent.getBooleanExtra("isanimation", false);
        showShareButton = intent.getBooleanExtra("is_show_share_btn", true);
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showMessage("地址为空");
        } else {
            logger.debug("WEBVIEW, url:" + url);

            // 解析URL中的参数
            parseQueryParams(url);

            BannerEventBuilder actionEvent = (BannerEventBuilder) intent.getSerializableExtra("action_event");
            this.actionEvent = actionEvent;
        }
    }

    /**
     * Sizes the title bar share button to 20 by 30 dp, converted to pixels. Its click shares with
     * no bridge callback.
     */
    public void showShareMenu() {
        ViewGroup.LayoutParams params = shareButton.getLayoutParams();
        params.width = DensityUtil.dp2px(this, 20);
        params.height = DensityUtil.dp2px(this, 30);
        shareButton.setLayoutParams(params);

        shareButton.setBackgroundResource(R.drawable.right_button);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                shareTo(null);
            }
        });
    }

    /**
     * Null-guarded, since the page can call it through the bridge at any time.
     */
    public void hideShareMenu() {
        if (shareButton != null) {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces all four share fields from JSON keys title, link, desc and imgUrl, and missing keys
     * become "". Unlike setShareData, empty values do overwrite earlier ones. Malformed JSON
     * leaves the fields unchanged.
     */
    public void initShareData(String data) {
        try {
            JSONObject response = new JSONObject(data);
            shareTitle = response.optString("title", "");
            shareLink = response.optString("link", "");
            shareDesc = response.optString("desc", "");
            shareImgUrl = response.optString("imgUrl", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Off until the page requests it through the bridge. After that, each download URL is handed
     * to an external ACTION_VIEW handler, and a missing handler is swallowed.
     */
    public void enableWebViewDownload() {
        if (webView != null) {
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLenght) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void gotoPage(String data) {
        try {
            JSONObject response = new JSONObject(data);
            String strPage = response.optString("page");
            if (strPage.trim().startsWith("obbetor://")) {
                strPage = strPage.trim().substring("obbetor://".length());
                int pageId = AppUtil.parseInt(strPage);
                AppGlobals.orderApi.openPage(this, pageId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the page's data and uses pageTitle and pageUrl when no share title or link was given.
     * The optional bridge callback gets "cancel", "ok" or "failed". When no address is loaded,
     * nothing happens and the callback is never answered. The tracking link falls back to the
     * current WebView address, not pageUrl.
     */
    public void shareTo(final WVJBResponseCallback callback) {
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            shareDialog.setFromWeb(true);
            shareDialog.setActionEvent(actionEvent);
            final String title = TextUtils.isEmpty(shareTitle) ? pageTitle : shareTitle;
            final String link = TextUtils.isEmpty(shareLink) ? pageUrl : shareLink;
            shareDialog.share(title, shareDesc, shareImgUrl, link, "1", "pull", new ShareManager.ShareMenuCallback() {
                @Override
                public void onCancel() {
                    EventTracker.track("share.close");
                    if (callback != null) {
                        callback.callback("cancel");
                    }
                }

                @Override
                public void onSuccess(String result) {
                    if (callback != null) {
                        callback.callback("ok");
                    }
                }

                @Override
                public void onFailed(String result) {
                    if (callback != null) {
                        callback.callback("failed");
                    }
                }
            });

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("title", shareTitle);
            params.put("sharelink", TextUtils.isEmpty(shareLink) ? webView.getUrl() : shareLink);
            EventTracker.track("sharebutton.click", params);
        }
    }

    /**
     * Several handlers answer the callback with a fixed "<name> answer" before acting. Data
     * handlers answer with JSON. getUser and sign return real data only when the current page is
     * on an app host, and an empty object otherwise.
     */
    protected void registerJsHandlers() {
        jsBridge.registerHandler("showShareMenu", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback callback) {
                if (callback != null) {
                    callback.callback("showShareMenu answer");
                }
                showShareMenu();
            }
        });
        jsBridge.registerHandler("hideShareMenu", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback callback) {
                if (callback != null) {
                    callback.callback("hideShareMenu answer");
                }
                hideShareMenu();
            }
        });
        // The callback is handed on to shareTo, which answers it with the share result.
        jsBridge.registerHandler("shareTo", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback callback) {
                shareTo(callback);
            }
        });
        // The page's data becomes the title bar text.
        jsBridge.registerHandler("title", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback callback) {
                if (callback != null) {
                    callback.callback("title answer");
                }
                setTitleText(data);
            }
        });
        jsBridge.registerHandler("goto", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback callback) {
                if (!TextUtils.isEmpty(data)) {
                    logger.debug("goto response:" + data);
                    gotoPage(data);
                }
                if (callback != null) {
                    callback.callback("goto answer");
                }
            }
        });
        jsBridge.registerHandler("enableWebViewDownload", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback callback) {
                if (callback != null) {
                    callback.callback("enableWebViewDownload answer");
                }
                enableWebViewDownload();
            }
        });
        jsBridge.registerHandler("initShareData", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback callback) {
                if (callback != null) {
                    callback.callback("initShareData answer");
                }
                if (!TextUtils.isEmpty(data)) {
                    logger.debug("initShareData response:" + data);
                    initShareData(data);
                }
            }
        });
        jsBridge.registerHandler("getUser", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback callback) {
                if (callback != null) {
                    // Pages outside the app hosts get "{}" instead of the user's name, phone and
                    // token.
                    JSONObject user = UrlConfig.isAppHost(webView.getUrl()) ? buildUserJson() : new JSONObject();
                    callback.callback((user instanceof JSONObject)
                            ? NBSJSONObjectInstrumentation.toString(user) : user.toString());

                }
            }
        });
        jsBridge.registerHandler("getNetType", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback callback) {
                if (callback != null) {
                    JSONObject netType = buildNetTypeJson();
                    callback.callback((netType instanceof JSONObject)
                        ? NBSJSONObjectInstrumentation.toString(netType) : netType.toString());
                }
            }
        });
        // Signs the page's parameters. Malformed JSON is printed and the callback gets no answer.
        jsBridge.registerHandler("sign", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback callback) {
                try {
                    JSONObject request = NBSJSONObjectInstrumentation.init(data);
                    if (callback != null) {
                        JSONObject signed = UrlConfig.isAppHost(webView.getUrl()) ? signParams(request) : new JSONObject();
                        callback.callback((signed instanceof JSONObject)
                                ? NBSJSONObjectInstrumentation.toString(signed) : signed.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Opens order tracking for the order_id in the data and answers no callback. "need_fresh"
        // set to true makes onResume reload this page once on return.
        jsBridge.registerHandler("gotoDriverTrace", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback callback) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject request = NBSJSONObjectInstrumentation.init(data);
                        String orderId = request.optString("order_id");
                        needRefreshOnResume = request.optBoolean("need_fresh", false);
                        OrderTraceActivity.start(getApplicationContext(), orderId, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Answers at once, then starts payment when data is present. The result of the payment
        // screen is not routed back to the page.
        jsBridge.registerHandler("initPaymentData", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback callback) {
                if (callback != null) {
                    callback.callback("initPaymentData answer");
                }
                if (!TextUtils.isEmpty(data)) {
                    logger.debug("initPaymentData response:" + data);
                    initPayment(data);
                }
            }
        });
        // Sends latitude and longitude as strings, and city_id only when it is non-empty. There is
        // no answer when there is no current address or building the JSON fails.
        jsBridge.registerHandler("getPosition", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback callback) {
                try {
                    AddressInfo2 address = AppGlobals.priceApi.getCurrentAddress();
                    if (address != null) {
                        JSONObject json = new JSONObject();
                        json.put("latitude", "" + address.latitude);
                        json.put("longitude", "" + address.longitude);
                        String cityId = address.cityId;
                        if (!TextUtils.isEmpty(cityId)) {
                            json.put("city_id", cityId);
                        }
                        if (callback != null) {
                            callback.callback((json instanceof JSONObject)
                                    ? NBSJSONObjectInstrumentation.toString(json) : json.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The data is used directly as the phone number to dial.
        jsBridge.registerHandler("initDialData", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback callback) {
                if (callback != null) {
                    callback.callback("initDialData answer");
                }
                if (!TextUtils.isEmpty(data)) {
                    logger.debug("initDialData response:" + data);
                    callPhone(data);
                }
            }
        });
        // Acts only when there is a callback to answer. The callback is stored first, because the
        // file data arrives later through onActivityResult and sendFileToJs.
        jsBridge.registerHandler("openFileChooser", new WVJBHandler() {
            @Override
            public void handle(String data, WVJBResponseCallback callback) {
                if (callback != null) {
                    wvjbUploadCallback = callback;
                    openFileChooserForUpload(data);
                }
            }
        });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and places no call. An empty number
     * does nothing.
     */
    protected void callPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Starts the payment screen only when order_id and payInfo are both non-empty. source defaults
     * to the CARCARE platform code and is passed as a string. Request code 10 matches no case in
     * onActivityResult, so its result is ignored.
     */
    protected void initPayment(String data) {
        try {
            JSONObject response = new JSONObject(data);

            String orderId = response.optString("order_id", "");
            String completeUrl = response.optString("complete_url", "");
            String payInfo = response.optString("payInfo", "");
            String source = "" + response.optInt("source", ParamKeys.Platform.CARCARE.getCode());
            if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(payInfo)) {
                Context context = this.getApplicationContext();
                Intent intent = new Intent(context, ShopPaymentActivity.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("complete_url", completeUrl);
                intent.putExtra("payInfo", payInfo);
                intent.putExtra("source", source);
                startActivityForResult(intent, 10);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current address three times and stores its values as they are, not as strings,
     * under lat, lng and city_id.
     */
    protected JSONObject buildLocationJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("lat", AppGlobals.priceApi.getCurrentAddress().latitude);
            json.put("lng", AppGlobals.priceApi.getCurrentAddress().longitude);
            json.put("city_id", AppGlobals.priceApi.getCurrentAddress().cityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The token and platform "Android" are included so the page can act for the signed-in user.
     * Only the getUser handler calls this, and only for app hosts.
     */
    protected JSONObject buildUserJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", UserSession.getUserInfo().name);
            json.put("phone", UserSession.getUserInfo().phone);
            json.put("token", UserSession.getToken());
            json.put("platform", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Starts from appkey and token, then adds every key the page sent. A page key named appkey or
     * token replaces the default. For example, {"order_id":"7"} is signed as appkey, token and
     * order_id=7. The result carries only sig and the appkey.
     */
    protected JSONObject signParams(JSONObject params) {
        JSONObject json = new JSONObject();
        Hashtable<String, String> map = new Hashtable<String, String>();
        map.put("appkey", String.valueOf(10000002));
        map.put("token", UserSession.getToken());
        for (Iterator key = params.keys(); key.hasNext(); ) {
            String name = (String) key.next();
            map.put(name, params.optString(name));
        }
        try {
            json.put("sig", AppUtil.sign(map));
            json.put("appkey", String.valueOf(10000002));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reports "unknown" when NetworkStatus returns no type.
     */
    protected JSONObject buildNetTypeJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("net_status", TextUtils.isEmpty(NetworkStatus.getNetType()) ? "unknown" : NetworkStatus.getNetType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Handler given to the bridge constructor. It only logs the data and never answers the
     * callback.
     */
    class MarkerClickHandler implements WVJBHandler {
        @Override
        public void handle(String data, WVJBResponseCallback callback) {
            String message = "user click marker: " + data;
            logger.debug("DebugLog, " + message);

        }
    }
}
