package cn.obbetor.android.client.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.config2.model.AppointmentRequest;
import cn.obbetor.android.client.core.config2.model.AppointmentResponse;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.module.account.AccountActivity;
import cn.obbetor.android.client.module.account.CouponsListActivity;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.module.account.RechargeActivity;
import cn.obbetor.android.client.activity.feedback.FeedbackListActivity;
import cn.obbetor.android.client.activity.order.invoice.InvoiceHistoryActivity;
import cn.obbetor.android.client.module.message.ui.MessageListActivity;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryActivity;
import cn.obbetor.android.client.module.order.ui.submit.AppointmentErrorCityActivity;
import cn.obbetor.android.client.module.order.ui.submit.AppointmentErrorLevelActivity;
import cn.obbetor.android.client.module.setting.SettingActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.module.share.HollyChatActivity;
import cn.obbetor.android.client.module.share.PriceWebViewActivity;
import cn.obbetor.android.client.module.share.RightsWebViewActivity;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.ui.view.EDJBaseWebView;
import cn.obbetor.android.client.util.ActivityNavigator;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ListenerUtil;
import cn.obbetor.android.client.util.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DefaultUrlRouter implements UrlRouter {

    /**
     * True when the session user is not a guest; the login gate in ensureLogin reads
     * UserSession.isLoggedIn() instead.
     */
    private boolean isLoggedIn() {
        return !UserSession.getUserInfo().isGuest();
    }

    @Override
    public boolean handleUrl(Context context, String urlString) {
        // Same as openUrlFromGlobal but with the caller's context; true only when the link was
        // opened inside the app.
        return dispatchUrl(context, urlString, true);
    }

    @Override
    public void openLink(Context context, String link) {
        String url = UrlUtil.clean(link);

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // An obbetor link goes to the page dispatcher, a link beginning with "http" opens
        // EDJBaseWebViewActivity, and any other scheme is dropped without a result.
        if (url.startsWith("obbetor://")) {
            dispatchObbetorUrl(context, url);
        } else if (url.startsWith("http") || url.startsWith("https")) {
            EDJBaseWebViewActivity.start(context, url,true,true);
        }
    }

    @Override
    public void openUrl(Context context, String link) {
        String url = UrlUtil.clean(link);

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.startsWith("obbetor://")) {
            dispatchObbetorUrl(context, url);
        } else if (url.startsWith("http") || url.startsWith("https")) {
            // Same dispatch as openLink, except that web links open RightsWebViewActivity.
            RightsWebViewActivity.startRights(context, url,true,true);
        }

        // Clears the pending link once it has been routed; an empty link returns earlier and
        // leaves it set.
        AppState.pendingUrl ="";
    }

    /**
     * Splits an obbetor link into a page id and optional data after "?". With a query, only
     * EnjoyAction carries its data on, and any other id with a query opens nothing. Without a
     * query, the scheme flag is set and the id goes to AppGlobals.orderApi.openPage.
     */
    private void dispatchObbetorUrl(Context context, String link) {
        String moreUrl = normalizeUrl(link);

        // indexOf and both substrings work on the trimmed string, so their positions stay aligned.
        int indexperSand = moreUrl.trim().indexOf("?");
        if (indexperSand > 0) {
            // 去掉 "obbetor://" 前缀，取 "?" 之前的页面id
            int value = AppUtil.parseInt(moreUrl.trim().substring(10, indexperSand));
            if (value == PageRoute.EnjoyAction.getCode()) {
                // 跳过 "?" 及其后四个字符
                String valueStr = moreUrl.trim().substring(indexperSand + 5);
                AppGlobals.orderApi.openPageWithData(context, value, valueStr);
            }
        } else {
            // Only the no-query branch marks the navigation as coming from a scheme link.
            AppState.openedByScheme =true;
            int pageId = AppUtil.parseInt(moreUrl.trim().substring(10));
            AppGlobals.orderApi.openPage(context, pageId);
        }
    }

    @Override
    public Intent buildIntent(Context context, int pageId) {
        // Always asks for auto-login. A guest opening a page that needs an account gets a login
        // intent below API 23, or null on API 23 and up.
        return createIntent(context, pageId, 1);
    }

    /**
     * CLEAR_TOP, so an existing login screen in the task is brought forward and the activities
     * above it are finished.
     */
    private void setLoginIntent(Context context, Intent intent) {
        intent.setClass(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * The home intent asks to close the side menu by default; HomeMenu later overwrites
     * "close_menu" with false.
     */
    private void setHomeIntent(Context context, Intent intent) {
        intent.setClass(context, HomeActivity.class);
        intent.putExtra("close_menu", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * @param context
     * @param pageId
     * @return true 打开页面， false 页面不存在或没有
     */
    @Override
    public boolean openPage(final Context context, final int pageId) {

        // Only an intent whose component has a class name counts as a page. The following all
        // return false: null intents (guests on API 23+), routes that set no class (ECoins,
        // DriverByUnionPay), and signed-in appointment routes, whose page opens asynchronously.
        Intent intent = buildIntent(context, pageId);
        if (intent != null
                && intent.getComponent() != null
                && !TextUtils.isEmpty(intent.getComponent().getClassName())) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // If the caller's context cannot start the intent, it is rebuilt against the
                // application context with FLAG_ACTIVITY_NEW_TASK; setFlags replaces earlier flags
                // such as CLEAR_TOP.
                Context applicationContext = BaseApplication.getGlobalContext();
                intent = buildIntent(applicationContext, pageId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                applicationContext.startActivity(intent);
            }
            // True once a start was attempted, through either the caller's context or the
            // application context.
            return true;
        }
        return false;
    }

    /**
     * Handles only the two appointment routes; any other id returns at once. The decision happens
     * in a load callback, so the caller gets no result, and a null response ends the flow
     * silently.
     */
    public void openAppointment(final Context context, final int pageId) {
        Class<AppointmentRequest> clz = null;
        if (pageId == PageRoute.AppointmentOrder.getCode()
                || pageId == PageRoute.CommuteAppointment.getCode()) {
            clz = AppointmentRequest.class;
        }
        if (clz == null) {
            return;
        }
        ConfigManager.getInstance().load(clz, new ListenerUtil.ResultCallback2<AppointmentResponse, ConfigManager.LoadResult>() {
            @Override
            public void onResult(AppointmentResponse response, ConfigManager.LoadResult loadResult) {
                if (response == null) {
                    return;
                }

                // 预约单入口
                if (pageId == PageRoute.AppointmentOrder.getCode()) {

                    // cityStatus 0 marks an unsupported city: the city error page opens and
                    // "appointment.city" is tracked, and the level check is skipped.
                    if (response.cityStatus == 0) { // 不支持服务
                        Intent intent = new Intent(context, AppointmentErrorCityActivity.class);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Context applicationContext = BaseApplication.getGlobalContext();
                            // Same fallback as openPage: retry from the application context in a
                            // new task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            applicationContext.startActivity(intent);
                        }
                        EventTracker.track("appointment.city");
                        return;
                    }

                    int levelLimit = response.levelLimit;

                    // 用户等级不满足
                    if (!UserSession.hasLevelAtMost(levelLimit) && UserSession.getUserInfo().privilege <= 0) {
                        Intent intent = new Intent(context, AppointmentErrorLevelActivity.class);
                        intent.putExtra("level_limit", levelLimit);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Context applicationContext = BaseApplication.getGlobalContext();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            applicationContext.startActivity(intent);
                        }
                        EventTracker.track("appointment.user");
                        return;
                    }

                    // 打开预约单
                    Intent intent = new Intent();
                    // Home opens with the route id in "submit_order_type", the same extra that the
                    // order routes in createIntent set.
                    setHomeIntent(context, intent);
                    intent.putExtra("submit_order_type", pageId);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Context applicationContext = BaseApplication.getGlobalContext();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        applicationContext.startActivity(intent);
                    }
                    EventTracker.track("appointment.ok");

                    // 上下班预约单入口
                } else if (pageId == PageRoute.CommuteAppointment.getCode()) {

                    // The commute route has no city check and applies the same level gate.
                    int levelLimit = response.levelLimit;

                    if (!UserSession.hasLevelAtMost(levelLimit) && UserSession.getUserInfo().privilege <= 0) {
                        Intent intent = new Intent(context, AppointmentErrorLevelActivity.class);
                        intent.putExtra("level_limit", levelLimit);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Context applicationContext = BaseApplication.getGlobalContext();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            applicationContext.startActivity(intent);
                        }
                        EventTracker.track("appointment.user");
                        return;
                    }
                    // When the level check passes, this branch only records "appointment.ok" and
                    // starts no activity.
                    EventTracker.track("appointment.ok");
                }
            }
        });
    }

    @Override
    public boolean openPageById(int pageId) {
        // Uses the application context, so a start that needs a new task goes through openPage's
        // retry path.
        return openPage(BaseApplication.getGlobalContext(), pageId);
    }

    @Override
    public boolean openUrlFromGlobal(String url) {
        return dispatchUrl(BaseApplication.getGlobalContext(), url, true);
    }

    @Override
    public boolean openUrlWithFlag(String url, boolean needChangeHome) {
        return this.dispatchUrl(BaseApplication.getGlobalContext(), url, needChangeHome);
    }

    /**
     * Returns true only when the link was opened inside the app: obbetor pages through openPage,
     * or http links in the web view. A null context or an empty link returns false.
     */
    private boolean dispatchUrl(Context context, String url, boolean needChangeHome) {
        url = UrlUtil.clean(url);

        if (context != null && !TextUtils.isEmpty(url)) {

            String targetURL = normalizeUrl(url);
            if (targetURL.startsWith("obbetor://")) {
                try {
                    int pageId = Integer.parseInt(targetURL.trim().substring(10));
                    return openPage(context, pageId);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else if (targetURL.startsWith("http")) {
                EDJBaseWebViewActivity.start(context, targetURL,true,true);
            } else if (targetURL.contains("://")
                    && (!targetURL.startsWith("http") || EDJBaseWebView.isApkDownload(targetURL))) {
                // 交给外部应用处理
                try {
                    // Links reaching here do not start with "http", so any other scheme containing
                    // "://" is handed to the system. The result is false whether or not an app
                    // accepts it.
                    Intent actionView = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
                    // NEW_TASK because the context may be the application context rather than an
                    // activity.
                    actionView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(actionView);
                    return false;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            } else {
                // Links with no "://" separator are left unhandled.
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * @param context
     * @param pageId
     * @param autoLogin 0不需要自动登陆，1 需要自动登陆
     * @return
     */
    @Override
    public Intent createIntent(final Context context, final int pageId, int autoLogin) {

        Intent intent = new Intent();

        // fromCode maps unknown codes to HomeMap, so for example pageId 500 opens home with
        // "show_page" set to 500.
        PageRoute page = PageRoute.fromCode(pageId);

        switch (page) {
            /*
             * 需要登录
			 */

            case CurrentOrder:
                // Account routes share one pattern. Signed in, the target activity is set. Signed
                // out, ensureLogin has already pointed the intent at login (autoLogin 1) or home
                // (autoLogin 0), and on API 23 and up null is returned instead, so nothing opens.
                if (ensureLogin(context, intent, autoLogin)) {
                    intent.setClass(context, OrdersActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return null;
                    }
                }
                break;
            /*
             * 不需要登录，但是同时需要直接修改HomeActivity的首页地图或者司机列表页面
			 */
            case HomeMap: // 主页 ，地图
            case HomeDriverList: // 主页 ，司机列表
                setHomeIntent(context, intent);
                // "show_page" carries the raw id: 2 for the map, 3 for the driver list.
                intent.putExtra("show_page", pageId);
                break;
            case HomeMenu: // 主页，菜单
                setHomeIntent(context, intent);
                intent.putExtra("show_page", pageId);
                // Overwrites the "close_menu" true set by setHomeIntent, so only this route asks
                // home not to close the menu.
                intent.putExtra("close_menu", false);
                break;
            case Pay:
            case Balance:
                if (ensureLogin(context, intent, autoLogin)) {
                    intent.setClass(context, RechargeActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return null;
                    }
                }
                break;
            case MyAccount:
                if (ensureLogin(context, intent, autoLogin)) {
                    intent.setClass(context, AccountActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return null;
                    }
                }
                break;
            case HistoryOrder:
                if (ensureLogin(context, intent, autoLogin)) {
                    intent.setClass(context, OrderHistoryActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return null;
                    }
                }
                break;
            case PriceTable:

                // The price page needs a city; with no preferred address or an empty city name,
                // the intent falls back to plain HomeActivity.
                AddressInfo2 addressInfo = LocationManager2.getInstance().getPreferredAddress();
                if (addressInfo == null || TextUtils.isEmpty(addressInfo.getCityName())) {
                    intent.setClass(context, HomeActivity.class);
                    break;
                }
                intent.setClass(context, PriceWebViewActivity.class);
                intent.putExtra("title", context.getString(R.string.price_title));
                // The price URL is built with an empty argument, and the city is sent separately
                // in the "city" extra.
                intent.putExtra("url", UrlConfig.buildCityPriceUrlDefault(""));
                intent.putExtra("city", addressInfo.getCityName());
                break;
            case Feedback:
                if (ensureLogin(context, intent, autoLogin)) {
                    intent.setClass(context, FeedbackListActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return null;
                    }
                }
                break;
            case MessageList:
                if (ensureLogin(context, intent, autoLogin)) {
                    intent.setClass(context, MessageListActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return null;
                    }
                }
                break;
            case SearchMap:
                intent.setClass(context, SelectAddressActivity.class);
                break;
            case More: // 更多
                intent.setClass(context, SettingActivity.class);
                break;
            /*
             * 需要登录
			 */
            case Coupon:
                if (ensureLogin(context, intent, autoLogin)) {
                    intent.setClass(context, CouponsListActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return null;
                    }
                }
                break;
            // These routes set no class, so openPage reports false and starts nothing.
            case ECoins:
            case DriverByUnionPay:
                break;
            case HomeCommonOrder:// 首页普通用车
            case CallDriverForSelf:// 打代驾 给自己
            case CallDriverForOther:// 打代驾 给他人
            case LongDistance:// 远程代驾
            case ShortDistance:// 短途代驾
                setHomeIntent(context, intent);
                // The order-type routes open home with their id in "submit_order_type" and do not
                // require login.
                intent.putExtra("submit_order_type", pageId);
                break;
            case AppointmentOrder:
            case CommuteAppointment:
                if (ensureLogin(context, intent, autoLogin)) {
                    // Signed in, openAppointment opens the page asynchronously, and the returned
                    // intent has no class.
                    openAppointment(context, pageId);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return null;
                    }
                }
                break;
            case InvoiceHistory:
                if (ensureLogin(context, intent, autoLogin)) {
                    intent.setClass(context, InvoiceHistoryActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return null;
                    }
                }
                break;
            case HollyChat:
                if (ensureLogin(context, intent, autoLogin)) {
                    intent.setClass(context, HollyChatActivity.class);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return null;
                    }
                }
                break;
            default:
                // Routes with no case here, such as GoBack, CancelOrder and EnjoyAction, reopen
                // the class of the current top activity, or home if none is known.
                Activity topActivity = EDJApp.getInstance().getTopActivity();
                if (topActivity != null) {
                    intent.setClass(context, topActivity.getClass());
                } else {
                    setHomeIntent(context, intent);
                }
                break;
        }

        return intent;
    }

    /**
     * Returns true for a signed-in user and leaves the intent untouched. Otherwise it points the
     * intent at home (autoLogin 0) or login (any other value) and returns false, so callers set
     * their own target only on true.
     */
    private boolean ensureLogin(Context context, Intent intent, int autoLogin) {
        if (!UserSession.isLoggedIn()) {
            if (autoLogin == 0) {
                setHomeIntent(context, intent);
            } else {
                setLoginIntent(context, intent);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Like openPage, but passes a data string to the target; it returns true for every route.
     */
    @Override
    public boolean openPageWithData(Context context, int pageId, String data) {

        // 有些type 需要获取当前页并携带数据
        PageRoute route = PageRoute.fromCode(pageId);
        Intent intent = new Intent();
        switch (route) {
            case CurrentOrder://进行中订单
                // A guest is sent straight to login. Signed in, OrdersActivity.launch receives the
                // data; if that throws, the plain CurrentOrder intent is started from the
                // application context and the data is dropped.
                if (ensureLogin(context, intent, 1)) {
                    intent.setClass(context, OrdersActivity.class);
                } else {
                    context.startActivity(intent);
                    break;
                }
                try {
                    OrdersActivity.launch(context, data, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Context applicationContext = BaseApplication.getGlobalContext();
                    intent = this.buildIntent(applicationContext, pageId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    applicationContext.startActivity(intent);
                }
                break;
            case EnjoyAction:
                if (UserSession.isLoggedIn()) {
                    // For EnjoyAction the data is passed as the link for RightsWebViewActivity. A
                    // guest instead gets the login screen from the first tracked activity, and
                    // nothing happens if there is none.
                    RightsWebViewActivity.startRights(context, data,true,true);
                } else {
                    Activity topActivity = EDJApp.getInstance().getFirstActivity();
                    if(topActivity != null){
                        ActivityNavigator.startLogin(topActivity);
                    }
                }
                break;
            default:
                Activity topActivity = EDJApp.getInstance().getTopActivity();
                if (topActivity != null) {
                    intent.setClass(context, topActivity.getClass());
                } else {
                    setHomeIntent(context, intent);
                }
                break;
        }
        return true;
    }

    public String normalizeUrl(String urlString) {
        String url = UrlUtil.clean(urlString);
        // 有些应用传过来经过编码了就先解码，否则会异常
        if (url.contains("%3A%2F%2F")) {
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        url = UrlUtil.format(url);
        return url;
    }
}
