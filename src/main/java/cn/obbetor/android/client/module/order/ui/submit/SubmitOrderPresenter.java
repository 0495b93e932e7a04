/*
 * Drives the order-submission screen: it builds the config-driven entry lists from cached server
 * config or bundled asset JSON, tracks the chosen pay type, driver count, appointment time,
 * estimate and coupon, and shows selector dialogs for payment and driver count. Submission runs
 * through submitOrder, then checkInputs, then submitAppointment, which either hands off to an
 * AppointmentSubmitTask or builds a request in submitOneKey (submitSpecialPrice builds a similar
 * request); failure states are routed to popup handlers or a prepayment request. Part of the state
 * lives in static fields (contactInfo, configItem, cachedStartAddress, orderNumber), so it is
 * visible to every instance and to other classes. Most methods that touch the view fetch it
 * through getView() first and return without effect when it is null.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.booking.AppointmentSubmitTask;
import cn.obbetor.android.client.order.booking.OrderInfo2;
import cn.obbetor.android.client.order.booking.OrderSubmitBase;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.router.PageRoute;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.config.model.ConfigGroup;
import cn.obbetor.android.client.data.config.model.ConfigItem;
import cn.obbetor.android.client.core.config.model.ConfigResponse;
import cn.obbetor.android.client.core.event.CloseLoadingEvent;
import cn.obbetor.android.client.core.event.GoOrderEvent;
import cn.obbetor.android.client.core.event.OrderOptionEvent;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.order.response.UiWrapper;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.Extra;
import cn.obbetor.android.client.model.beans.Notice;
import cn.obbetor.android.client.model.beans.homeViews.UiView;
import cn.obbetor.android.client.model.beans.homeViews.ViewItem;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.mvp.BasePresenter;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.module.payment.PayChannel;
import cn.obbetor.android.client.module.payment.PayScene;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.api.request.BaseActivityInfo;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.api.asset.AssetJsonReader;
import cn.obbetor.android.client.order.model.PayInfo;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.ui.view.TimeSelectorDialog;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.ActivityNavigator;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ListenerUtil;
import cn.obbetor.android.client.util.OrderGuard;
import cn.obbetor.android.client.util.PlaceViewLayoutHelper;
import cn.obbetor.android.client.util.SpanBuilder;
import cn.obbetor.android.client.util.TimeUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Presenter for SubmitOrderView; because getView() can yield null, each callback either captures
 * the view fetched at entry or re-checks before drawing.
 */
public class SubmitOrderPresenter extends BasePresenter<SubmitOrderView> {
    /**
     * Holds the hint dialog from showCostDialog; while it is non-null a repeated call returns
     * early, so two hints never stack, and the click listener resets it to null on either button.
     */
    private Dialog dialog;

    /**
     * Takes the estimate carried by a loading-finished event and ignores events without data. When
     * the estimate has a positive deduction, a CouponResponse is built from its bonus serial,
     * bonus id and deduct amount (as text via String.valueOf), so openPayDetail later has a coupon
     * to forward even though no coupon request was made.
     */
    void onEstimateLoaded(CloseLoadingEvent event) {
        if (event == null || event.getData() == null) return;
        estimateCost = event.getData();
        if (estimateCost != null && estimateCost.getDeductMoney() > 0) {
            coupon = new CouponResponse();
            coupon.couponSN = estimateCost.bonus_sn;
            coupon.couponId = estimateCost.bouns_id;
            coupon.couponMoney = String.valueOf(estimateCost.getDeductMoney());
        }
        // Redraws the warning, fee tip and confirm message from the estimate just stored.
        showEstimateCost();
    }

    /**
     * Writes the current estimate into three view slots: the warning gets the estimated distance,
     * the tip gets the fee followed by the currency string resource, and the message gets the fee
     * formatted to two decimals, so a fee of 38.5 is shown as 38.50 in the message.
     */
    public void showEstimateCost() {
        SubmitOrderView view = getView();
        if (view == null) return;
        if (estimateCost != null) {
            view.showWarning(estimateCost.estimate_distance);
        } else view.showWarning(null);
        String str = estimateCost.fee + EDJApp.getInstance().getString(R.string.yuan);
        // The absolute size of 30 is applied over the range from 0 to length minus one, so the
        // final character of the text, which comes from the appended unit string, falls outside
        // the enlarged range.
        view.showTip(new SpanBuilder(str).setAbsoluteSize(30, 0, str.length() - 1).build());
        if (estimateCost != null) {
            double tip = estimateCost.fee;
            view.showMessage("确认支付" + String.format(Locale.getDefault(), "%.2f元", tip));
        } else {
            view.showMessage((String) null);
        }
    }

    /**
     * Returns true only when the network is up, the user is logged in, a first activity exists and
     * AppUtil reports not busy. The network is checked first, so an offline logged-out user sees
     * only the network tip; a logged-out user online is sent to login; a missing activity or busy
     * state returns false with no message.
     */
    public boolean checkSubmitPrecondition() {
        Activity activity = EDJApp.getInstance().getFirstActivity();
        boolean noActivity = activity == null;
        // Folds the busy flag into the same boolean so a single negation decides the final result.
        noActivity = noActivity || AppUtil.isBusy();

        if (!AppUtil.isNetworkAvailable(activity)) {
            DialogUtils.showNetworkErrorTip(activity);
        } else if (!UserSession.isLoggedIn()) {
            ActivityNavigator.startLogin(activity);
        } else {
            return !noActivity;
        }

        return false;
    }

    /**
     * Created lazily by loadDefaultForceViews on its first fallback and reused on later fallbacks.
     */
    private AssetJsonReader fileReader;
    /**
     * Items of every group whose url resolves to the Daijia route; cleared and rebuilt on each
     * loadViews, then copied into AppState.daijiaItems.
     */
    private List<ConfigItem> daijiaViews = new ArrayList<ConfigItem>();
    /**
     * Daijia items read from the local forceDestLocalViews.json asset; used only as a keyId lookup
     * that fills in addresses of server items, and replaced only when a cached server config
     * exists.
     */
    private List<ConfigItem> forceDestLocalViews = new ArrayList<>();
    /**
     * Items of groups whose url resolves to the CarLife route, published into
     * AppState.carLifeItems by loadViews.
     */
    private List<ConfigItem> carLifeViews = new ArrayList<ConfigItem>();
    /**
     * Starts at 3 for authenticated users and 1 otherwise. Elsewhere 0 means nothing chosen
     * (showPayType prompts, submitSpecialPrice refuses), 2 is the value isCashPaySelected tests,
     * and getPayTypeValue maps each value to the request value.
     */
    public int payType = UserSession.isAuthenticated() ? 3 : 1;
    public boolean isWaitingOrder = false;
    public String orderId;
    public int driverCount = 0;
    public OrderInfo2 orderData;
    public String bookingType = OrderType.OneKey.getCode();//默认一键下单
    public EstimateCost estimateCost;
    public CouponResponse coupon;
    public boolean isAppointmentChanged = false;
    public UiView uiView;
    /**
     * Extra parameters taken from the last error popup or redirect; passed into every
     * OrderSubmitManager.submitOneKey call, and replaced or cleared to null by the two error
     * handlers.
     */
    public HashMap<String, String> appParams = null;
    /**
     * Epoch milliseconds picked in the time selector; 0 means not picked, which checkInputs and
     * isEndAddressValid treat as missing.
     */
    public long appointmentTime;
    public String paymentText;
    /**
     * Position in the pay selector list; since the list order depends on authentication, the same
     * index maps to different payType values.
     */
    public int payTypeIndex = 0;
    public boolean isSubmitting;
    public boolean hasPendingRequest;
    /**
     * Millisecond timestamp read by isClickTooFast; confirmOrder sets it when it draws an
     * appointment route.
     */
    public long lastClickTime;
    public long lastAddressTime;
    public boolean isReady;
    public boolean isFinished;
    public boolean contactChanged;
    public boolean multiDriverClicked;
    public boolean skipEndAddress;
    public String orderExtra;
    public SpecialEstimateView estimateView;

    /**
     * Shows a two-button hint that ordering the same-city trip through another entry is cheaper.
     * The appointment config item is used when enabled, otherwise the common item; when the chosen
     * item is null nothing is shown. The right button resets the view and posts a GoOrderEvent
     * carrying null on the ad event bus.
     */
    public void showCostDialog(final SpecialEstimateView specialEstimateView) {
        final SubmitOrderView view = getView();
        if (view == null)
            return;

        Activity activity = EDJApp.getInstance().getFirstActivity();
        if (activity == null) return;

        // The %s is filled with one of two fixed labels depending on whether the appointment item
        // is enabled.
        final String dialogHint = "目的地与出发地在相同城市，使用%s更划算";

        SubmitOrderConfig.SubmitOrderConfigItem appointmentItem = OrderSubmitManager.getOrderConfig().getConfigAppointmentItem();

        boolean isAppointment = SubmitOrderConfig.isEnabled(appointmentItem);

        String content = String.format(dialogHint, isAppointment ? "预约代驾" : "日常代驾");

        SubmitOrderConfig.SubmitOrderConfigItem configItem = appointmentItem;
        if (isAppointment == false) {
            configItem = OrderSubmitManager.getOrderConfig().getCommonItem();
        }

        if (configItem != null) {
            // A dialog already on screen blocks a second one; the check sits after the config
            // lookup, so the lookup still runs.
            if (dialog != null) return;
            dialog = DialogUtils.showTwoButtonDialog(activity, "提示", content, "取消", "去下单"
                    , new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton buttonAction) {
                            // Cleared before dismissing on either button, so the next
                            // showCostDialog call can open a fresh dialog.
                            SubmitOrderPresenter.this.dialog = null;
                            if (buttonAction == ConfirmDialog.DialogButton.RIGHT) {
                                view.reset();
                                AppGlobals.adEventBus.post(new GoOrderEvent(null));
                            }
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Copies the hint of the layout item typed "end_place" onto the end-address view; nothing
     * changes when the view is null or no such item exists.
     */
    public void showEndHint(EndAddressView endAddressView) {
        if (endAddressView != null) {
            ViewItem item = PlaceViewLayoutHelper.findViewItemByType("end_place");
            if (item != null) {
                endAddressView.setHint(item.hint);
            }
        }
    }

    /**
     * Static and shared by all instances; values above 1 make isEndAddressValid pass, rule out
     * isOneKeyOrder and select the "41800" fashion in submitSpecialPrice. resetState puts it back
     * to 1.
     */
    public static int orderNumber = 1;


    /**
     * Passenger contact shared statically; fillDefaultContact seeds it with the user's own phone.
     * showPayDialog, submitAppointment, submitOneKey and submitSpecialPrice read contactInfo.phone
     * directly, so it must be set before they run.
     */
    public static ContactInfo contactInfo;
    /**
     * Current order entry config, read by showPayDialog, resetState, isOneKeyOrder and both submit
     * builders; bindOrderView and selectDriverCount take a parameter of the same name that shadows
     * it.
     */
    public static SubmitOrderConfig.SubmitOrderConfigItem configItem;
    /**
     * When set, both submit builders send this address instead of the start view's address; a
     * successful submit clears it.
     */
    public static AddressInfo2 cachedStartAddress;

    /**
     * True when fewer than 800 ms have passed since lastClickTime; with lastClickTime 10000 and
     * the clock at 10500 the gap is 500, so it returns true.
     */
    public boolean isClickTooFast() {
        return System.currentTimeMillis() - lastClickTime < 800;
    }

    /**
     * Maps the internal pay type to the request value used for unauthenticated users: 1 gives 0, 2
     * gives 1, 3 gives 2, and anything else, including 0, gives 0.
     */
    public int getPayTypeValue() {
        if (payType == 1) {
            return 0;
        }
        if (payType == 3) {
            return 2;
        }
        if (payType == 2) {
            return 1;
        }
        return 0;
    }

    /**
     * Reports the click, then sends a logged-out user to login, doing nothing when no activity
     * exists. A logged-in user who needs verification, or who is not yet verified, gets a
     * statistics event and the safety-center page through orderApi.openUrl; both branches do the
     * same thing. A verified user only sees a toast.
     */
    public void verifyFemale(Context mContext) {
        EventReporter.report(EventPage.FemaleVerify.getValue(),
                EventAction.Click.getValue());
        if (!UserSession.isLoggedIn()) {
            Activity activity = EDJApp.getInstance().getFirstActivity();
            if (activity == null) {
                return;
            }
            ActivityNavigator.startLogin(activity);
            return;
        }
        if (UserSession.getUserInfo().needsFemaleVerify()) {
            StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.female.verify.click",
                    "female_verify");
            AppGlobals.orderApi.openUrl(mContext, safetyCenterUrl);
        } else if (!UserSession.getUserInfo().isFemaleVerified()) {
            StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.female.verify.click",
                    "female_verify");
            AppGlobals.orderApi.openUrl(mContext, safetyCenterUrl);
        } else {
            ToastUtil.showMessage(mContext.getResources().getString(R.string.sory_for_verify));
        }
    }

    private static final String safetyCenterUrl = "https://h5.example/safety-center/index.html#/rn-auth?mFromHome=1";


    /**
     * Rebuilds the entry lists through loadViews, finds the banner UiView for the given config
     * item, shows the reservation container only when one is found, preloads the Daijia items,
     * then shows the banner and the end-address hint. Returns without change when the view or
     * config item is null.
     */
    public void bindOrderView(LinearLayout rootReservationView, boolean isCallItemFirst,
                              SubmitOrderConfig.SubmitOrderConfigItem configItem, Context mContext,
                              EndAddressView mEndAddressView) {
        SubmitOrderView view = getView();
        if (view == null) {
            return;
        }
        if (configItem == null) {
            return;
        }
        loadViews(mContext);

        // Stored in the field so the banner can be redrawn; null means no banner and the container
        // is hidden.
        uiView = PlaceViewLayoutHelper.findUiViewByAction(configItem);

        if (uiView != null) {
            rootReservationView.setVisibility(View.VISIBLE);
        } else {
            rootReservationView.setVisibility(View.GONE);
        }
        // Must follow loadViews, which has just refilled AppState.daijiaItems that this preload
        // reads.
        PlaceViewLayoutHelper.preloadViews(mContext, AppState.daijiaItems, isCallItemFirst);
        view.showBanner(uiView);
        showEndHint(mEndAddressView);
    }

    /**
     * Deduplicates groups by url, then appends Daijia and CarLife items. For Daijia groups each
     * item with a non-empty keyId takes the address of the local force item with the same keyId,
     * when that item has one. The inner loop walks the whole list, so items appended by earlier
     * Daijia groups are matched again each time.
     */
    public void addViewsFromResponse(ConfigResponse response) {
        if (response.groups != null && response.groups.size() > 0) {
            // Despite its name, groupViewsByLevel only drops later groups whose url repeats an
            // earlier one.
            List<ConfigGroup> groupConfigs = groupViewsByLevel(response.groups);
            if (groupConfigs != null && groupConfigs.size() > 0) {
                for (ConfigGroup config : groupConfigs) {
                    if (config.items == null) {
                        continue;
                    }
                    if (PageRoute.Daijia.getCode() == PageRoute.parseIdFromUrl(config.url)) {
                        daijiaViews.addAll(config.items);
                        // 用本地 forceDestLocalViews 中同 keyId 的地址补全
                        for (int i = 0; i < daijiaViews.size(); i++) {
                            if (!TextUtils.isEmpty(daijiaViews.get(i).keyId)) {
                                ConfigItem forceItem = findForceView(daijiaViews.get(i).keyId);
                                if (forceItem != null && forceItem.address != null) {
                                    daijiaViews.get(i).address = forceItem.address;
                                }
                            }
                        }
                    }
                    // A group is checked against both routes independently, so one group lands in
                    // at most one list only because the two route codes differ.
                    if (PageRoute.parseIdFromUrl(config.url) == PageRoute.CarLife.getCode()) {
                        carLifeViews.addAll(config.items);
                    }
                }
            }
        }

    }

    /**
     * Clears the four lists, then merges the cached server config after loading the local force
     * items, or falls back to the bundled default asset when no config is cached. If no Daijia
     * item results either way, the default asset is loaded again; finally both lists are published
     * to AppState and the home tab items are rebuilt.
     */
    public void loadViews(Context mContext) {
        SubmitOrderView view = getView();
        if (view == null) {
            return;
        }
        daijiaViews.clear();
        carLifeViews.clear();
        AppState.daijiaItems.clear();
        AppState.carLifeItems.clear();

        ConfigResponse response = (ConfigResponse) ConfigManager.getInstance().getCached(ConfigResponse.class);
        if (response != null) {
            // Loaded before addViewsFromResponse because that method looks up keyIds in this list.
            forceDestLocalViews = loadJsonViews(mContext, "forceDestLocalViews.json"); //将assets目录下json文件内容转为ConfigResponse对象，只留代驾
            addViewsFromResponse(response);
        } else {
            loadDefaultForceViews(response, mContext);
        }

        // Also covers a cached config without any Daijia group: the default asset supplies Daijia
        // items, while CarLife items already taken from the server stay and the asset's CarLife
        // items are appended.
        if (daijiaViews == null || daijiaViews.size() <= 0) {
            loadDefaultForceViews(response, mContext);
        }

        AppState.daijiaItems.addAll(daijiaViews);
        AppState.carLifeItems.addAll(carLifeViews);
        // Runs after the AppState lists are refilled so the home tab items are built from the new
        // data.
        OrderSubmitManager.getOrderConfig().initHomeTabItem();
    }

    /**
     * Reads the bundled default asset, parses it with gson and appends its groups through
     * addDaijiaViews. The response argument is overwritten before use, so the value passed in has
     * no effect. A read or parse failure, or a null parse result that makes addDaijiaViews throw,
     * is caught and printed, leaving the lists as they were.
     */
    private void loadDefaultForceViews(ConfigResponse response, Context mContext) {
        if (fileReader == null) {
            fileReader = new AssetJsonReader(mContext);
        }
        try {
            String json = fileReader.read("forceDestDefaultViews.json");
            response = AppGlobals.gson.fromJson(json, ConfigResponse.class); // 将assets目录下json文件内容转为ConfigResponse对象
            addDaijiaViews(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the Daijia items of the named asset in a new list; on a read or parse failure it
     * returns whatever was collected, possibly empty, and never null. A fresh reader is made per
     * call instead of the shared field.
     */
    public List<ConfigItem> loadJsonViews(Context mContext, String jsonName) {
        AssetJsonReader fileReader = new AssetJsonReader(mContext);
        List<ConfigItem> configItems = new ArrayList<ConfigItem>();
        try {
            String json = fileReader.read(jsonName);
            ConfigResponse response = AppGlobals.gson.fromJson(json, ConfigResponse.class); // 将assets目录下json文件内容转为ConfigResponse对象

            if (response != null && response.groups != null && response.groups.size() > 0) {
                for (ConfigGroup config : response.groups) {
                    if (config.items == null) {
                        continue;
                    }
                    if (PageRoute.Daijia.getCode() == PageRoute.parseIdFromUrl(config.url)) {
                        configItems.addAll(config.items);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return configItems;

    }

    /**
     * Appends Daijia and CarLife items without the url deduplication or keyId address fill-in of
     * addViewsFromResponse; the response itself must be non-null.
     */
    public void addDaijiaViews(ConfigResponse response) {
        if (response.groups != null && response.groups.size() > 0) {
            for (ConfigGroup config : response.groups) {
                if (config.items == null) {
                    continue;
                }
                int type = PageRoute.parseIdFromUrl(config.url);
                if (type == PageRoute.Daijia.getCode()) {
                    daijiaViews.addAll(config.items);
                }
                if (type == PageRoute.CarLife.getCode()) {
                    carLifeViews.addAll(config.items);
                }
            }
        }
    }

    /**
     * Keeps the first group for each url in the original order, so urls a, b, a yield groups a, b.
     * Groups after the first must have a non-null url, since it becomes the receiver of equals in
     * containsGroupCode.
     */
    private List<ConfigGroup> groupViewsByLevel(List<ConfigGroup> configs) { //按 actionUrl 去重，保留首个
        List<ConfigGroup> temp = new ArrayList<>();
        for (ConfigGroup groupConfig : configs) {
            if (!containsGroupCode(groupConfig.url, temp)) {
                temp.add(groupConfig);
            }
        }
        return temp;
    }

    /**
     * Linear scan over the groups kept so far, making the deduplication quadratic in the number of
     * groups.
     */
    private boolean containsGroupCode(String code, List<ConfigGroup> groupConfigs) {
        for (ConfigGroup config : groupConfigs) {
            if (code.equals(config.url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first local force item whose non-empty keyId equals the given one, or null when
     * the list is null or nothing matches; callers pass only non-empty keys.
     */
    private ConfigItem findForceView(String keyId) {
        if (forceDestLocalViews == null) {
            return null;
        }
        for (int i = 0; i < forceDestLocalViews.size(); i++) {
            if (!TextUtils.isEmpty(forceDestLocalViews.get(i).keyId) && keyId.equals(forceDestLocalViews.get(i).keyId)) {
                return forceDestLocalViews.get(i);
            }
        }
        return null;
    }

    /**
     * Picks a label for the current pay type: 0 asks to choose, 1 depends on authentication, 2 and
     * 3 have their own strings, and other values leave it null. A nonzero type is then replaced by
     * the server's payTypeNames entry when that map exists, so a missing entry yields null. The
     * label is kept in paymentText for confirmOrder's title, shown as a toast, and the raw pay
     * type goes to setCarCount.
     */
    void showPayType(Context mContext, PaymentView mPayTypeView) {
        SubmitOrderView view = getView();
        if (view == null) {
            return;
        }
        if (mPayTypeView == null) {
            return;
        }
        String hint = null;
        switch (payType) {
            case 0:
                hint = mContext.getResources().getString(R.string.choose_pay_type);
                break;
            case 1:
                boolean isVipOrder = UserSession.isAuthenticated();
                hint = isVipOrder ? mContext.getResources().getString(R.string.person_pay_text) : mContext
                        .getResources().
                                getString(R.string.mine_pay_text);
                break;
            case 2:
                hint = mContext.getResources().getString(R.string.cash_pay_text);
                break;
            case 3:
                hint = mContext.getResources().getString(R.string.vip_pay_text);
                break;
        }

        if (payType != 0 && UserSession.getUserInfo() != null && UserSession.getUserInfo().payTypeNames != null) {
            hint = UserSession.getUserInfo().payTypeNames.get(payType);
        }

        paymentText = hint;
        view.showToast(hint);
        view.setCarCount(payType);

    }

    /**
     * Reports click and visit events tagged with the config's source, booking type and a "1"/"0"
     * flag, then shows driver-count options starting at 2. With maxDriverCount 4 the loop runs for
     * i of 1, 2 and 3, giving "2", "3" and "4"; picking index 1 stores driverCount 1 and shows 3
     * drivers, hence the two added ones. The config item must be non-null, and the local
     * bookingType shadows the field.
     */
    public void selectDriverCount(boolean zhenghe, boolean isBottomLayout, SubmitOrderConfig.SubmitOrderConfigItem configItem) {
        final SubmitOrderView view = getView();
        if (view == null)
            return;
        String zhenHeSource = zhenghe ? "1" : "0";
        String source = configItem.source;
        String bookingType = configItem.bookingType;
        EventReporter.reportConfirm(source, bookingType, EventPage.SelectDriver.getValue(), EventAction.Click.getValue(),
                zhenHeSource);
        List<String> driverCountList = new ArrayList<String>();
        for (int i = 1, count = UserSession.getUserInfo().maxDriverCount; i < count; i++) {
            driverCountList.add(String.valueOf(i + 1));
        }
        EventReporter.reportConfirm(source, bookingType, EventPage.SelectDriver.getValue(), EventAction.Visit.getValue(),
                zhenHeSource);
        SelectorDialog.setTrackSource(zhenHeSource);
        SelectorDialog.showSelector(false, driverCount, SelectorDialog.typeDriver, "选择司机数量", "", driverCountList, new
                ListenerUtil.ItemCallback<SelectorDialog, Integer, String>() {
                    @Override
                    public void onItemSelected(SelectorDialog sender, Integer index, String item) {
                        driverCount = index;
                        EventReporter.reportSelectValueAndState(source, bookingType, EventPage.SelectDriver.getValue(), EventAction.Open
                                .getValue(), zhenHeSource, String.valueOf(driverCount + 1 + 1));
                        view.showHint(driverCount + 1 + 1 + "名司机");
                        view.dismissDialog2();
                        view.showProgress(driverCount + 1 + 1);
                        view.clearInput();
                    }
                }, new ListenerUtil.ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                    }
                });
        // Runs as soon as the selector is shown, not when an option is picked.
        view.showCountdown(0);
    }


    /**
     * Builds the pay option list in the order the selection callback decodes: for CallMore,
     * authenticated users get types 3, 1 and 2 and others get 1 and 2; elsewhere authenticated
     * users get 3 and 1, others get 1, and type 2 is appended when the contact phone differs from
     * the user's. Server names replace the built-in labels when available. Needs the static
     * configItem and contactInfo to be set.
     */
    public void showPayDialog(final Context mContext, final PaymentView mPayTypeView) {
        final SubmitOrderView view = getView();
        if (view == null)
            return;
        if (UserSession.getUserInfo() == null) return;
        List<String> payList = new ArrayList<String>();

        int actionId = PageRoute.parseIdFromUrl(configItem.actionUrl);
        if (actionId == PageRoute.CallMore.getCode()) {
            if (UserSession.isAuthenticated()) {
                payList.add(UserSession.getUserInfo() != null && UserSession.getUserInfo().payTypeNames != null ?
                        UserSession.getUserInfo().payTypeNames.get(3) : mContext.getResources().getString(R
                        .string.vip_pay_text));
                payList.add(UserSession.getUserInfo() != null && UserSession.getUserInfo().payTypeNames != null ?
                        UserSession.getUserInfo().payTypeNames.get(1) : mContext.getResources().getString
                        (R.string.person_pay_text));
                payList.add(UserSession.getUserInfo() != null && UserSession.getUserInfo().payTypeNames != null ?
                        UserSession.getUserInfo().payTypeNames.get(2) : mContext.getResources().getString
                        (R.string.cash_pay_text));
            } else {
                payList.add(UserSession.getUserInfo() != null && UserSession.getUserInfo().payTypeNames != null ?
                        UserSession.getUserInfo().payTypeNames.get(1) : mContext.getResources().getString(R
                        .string.mine_pay_text));
                payList.add(UserSession.getUserInfo() != null && UserSession.getUserInfo().payTypeNames != null ?
                        UserSession.getUserInfo().payTypeNames.get(2) : mContext.getResources().getString(R
                        .string.cash_pay_text));
            }
        } else {
            if (UserSession.isAuthenticated()) {
                payList.add(UserSession.getUserInfo() != null && UserSession.getUserInfo().payTypeNames != null ?
                        UserSession.getUserInfo().payTypeNames.get(3) : mContext.getResources().getString(R
                        .string.vip_pay_text));
                payList.add(UserSession.getUserInfo() != null && UserSession.getUserInfo().payTypeNames != null ?
                        UserSession.getUserInfo().payTypeNames.get(1) : mContext.getResources().getString
                        (R.string.person_pay_text));
            } else {
                payList.add(UserSession.getUserInfo() != null && UserSession.getUserInfo().payTypeNames != null ?
                        UserSession.getUserInfo().payTypeNames.get(1) : mContext.getResources().getString(R
                        .string.mine_pay_text));
            }
            // 为他人叫车时追加现金支付
            if (!(UserSession.getUserInfo().phone.equals(contactInfo.phone))) {
                payList.add(UserSession.getUserInfo() != null && UserSession.getUserInfo().payTypeNames != null ?
                        UserSession.getUserInfo().payTypeNames.get(2) : mContext.getResources().getString(R
                        .string.cash_pay_text));
            }
        }


        EventReporter.report(EventPage.SelectPay.getValue(), EventAction.Visit.getValue());

        String hint;
        // The subtitle uses the server default tip for CallMore and for ordering on someone else's
        // behalf, and the self tip when the contact is the user; each falls back to a string
        // resource when the server text is empty.
        if (actionId == PageRoute.CallMore.getCode()) {
            if (UserSession.getUserInfo().payTips != null && !TextUtils.isEmpty(UserSession.getUserInfo().payTips.defaultTip)) {
                hint = UserSession.getUserInfo().payTips.defaultTip;
            } else {
                hint = mContext.getResources().getString(R.string.daijia_require_subtitle);
            }

        } else {
            if (contactInfo.phone.equals(UserSession.getUserInfo().phone)) {
                if (UserSession.getUserInfo().payTips != null && !TextUtils.isEmpty(UserSession.getUserInfo().payTips.selfTip)) {
                    hint = UserSession.getUserInfo().payTips.selfTip;
                } else {
                    hint = mContext.getResources().getString(R.string.daijia_require_vip_subtitle);
                }
            } else {
                if (UserSession.getUserInfo().payTips != null && !TextUtils.isEmpty(UserSession.getUserInfo().payTips.defaultTip)) {
                    hint = UserSession.getUserInfo().payTips.defaultTip;
                } else {
                    hint = mContext.getResources().getString(R.string.daijia_require_subtitle);
                }
            }
        }


        SelectorDialog.showSelector(false, payTypeIndex, SelectorDialog.typePay, "请选择支付方式", hint, payList, new
                ListenerUtil.ItemCallback<SelectorDialog, Integer, String>() {
                    @Override
                    public void onItemSelected(SelectorDialog sender, Integer index, final String item) {
                        payTypeIndex = index;
                        int payTypeOld = payType == 2 ? 1 : 0; //原支付方式为2就是1 不是2就是0

                        // Must stay in step with the list built above: authenticated index 0, 1, 2
                        // give types 3, 1, 2; otherwise index 0, 1 give 1, 2. Any other index
                        // leaves payType unchanged.
                        if (UserSession.isAuthenticated()) {
                            if (index == 0) {
                                payType = 3;
                            } else if (index == 1) {
                                payType = 1;
                            } else if (index == 2) {
                                payType = 2;
                            }
                        } else {
                            if (index == 0) {
                                payType = 1;
                            } else if (index == 1) {
                                payType = 2;
                            }
                        }

                        // The sum is 1 only when exactly one side is type 2: moving from 3 to 2
                        // gives 0 plus 1 and clears the input, while 2 to 2 gives 2 and 3 to 1
                        // gives 0, so neither clears it.
                        final int payTypeNew = payType == 2 ? 1 : 0; //现在的支付方式


                        // Both the statistic and the label refresh read the payType just assigned,
                        // so they must follow the mapping above.
                        showPayTypeStatistic(mContext, payType);
                        showPayType(mContext, mPayTypeView);
                        // 现金支付被选中或取消时清空输入
                        if (payTypeOld + payTypeNew == 1) {
                            view.clearInput();
                        }

                        // Enabled only when type 2 is chosen and the view reports it is paying,
                        // per isCashPaySelected.
                        view.setSubmitEnabled(isCashPaySelected());

                    }

                }, new ListenerUtil.ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        // On a true result the close event carries "1" or "0" depending on whether
                        // the view's inputs are valid.
                        if (result) {
                            String valid = view.isValid() ? "1" : "0";
                            EventReporter.reportState(EventPage.SelectPay.getValue(), EventAction.Close.getValue(), valid);
                        }
                    }
                });


    }

    /**
     * Resolves the name reported for a chosen pay type: built-in strings for 1, 2 and 3, otherwise
     * empty, then the server map entry whenever the map exists, with no nonzero check, so an
     * absent entry reports null.
     */
    private void showPayTypeStatistic(Context mContext, int payType) {
        String payName = "";

        switch (payType) {
            case 1:
                payName = mContext.getResources().getString(R.string.mine_pay_text);
                break;
            case 2:
                payName = mContext.getResources().getString(R.string.cash_pay_text);
                break;
            case 3:
                payName = mContext.getResources().getString(R.string.vip_pay_text);
                break;
            default:
                payName = "";
                break;
        }

        if (UserSession.getUserInfo() != null && UserSession.getUserInfo().payTypeNames != null) {
            payName = UserSession.getUserInfo().payTypeNames.get(payType);
        }

        EventReporter.reportSelected(EventPage.SelectPay.getValue(), EventAction.Open.getValue(), payName);
    }

    /**
     * Runs checkInputs and submits through submitAppointment only when it reports true; as shown,
     * checkInputs calls back exactly once and synchronously, so submission happens inside this
     * call.
     */
    public void submitOrder(final Context mContext, final SubmitOrderConfig.SubmitOrderConfigItem orderItem,
                            final StartAddressView mStartAddressView,
                            final EndAddressView mEndAddressView,
                            final SpecialEstimateView mSpecialEstimateView,
                            final SubmitOrderCouponView mCouponView

    ) {
        final SubmitOrderView view = getView();
        if (view == null)
            return;
        checkInputs(mContext, new ListenerUtil.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean checkStatus) {
                if (checkStatus) {

                    submitAppointment(orderItem,
                            mStartAddressView,
                            mEndAddressView, mSpecialEstimateView,
                            mCouponView);
                }
            }
        }, orderItem, mStartAddressView, mEndAddressView, mSpecialEstimateView);
    }


    private void readData(JSONObject resultJson) {
        resultJson.optJSONObject("data");
    }

    /**
     * Gates run in order and the first failure reports false and stops: an appointment without a
     * time opens the picker, then login, no pending order, no pending sq order, a start address,
     * and for appointments an end address. The time gate comes first, so a logged-out user is
     * still asked for a time.
     */
    private void checkInputs(Context mContext, final ListenerUtil.ResultCallback<Boolean> submitCallback, SubmitOrderConfig
            .SubmitOrderConfigItem orderItem, StartAddressView mStartAddressView, EndAddressView
                                     mEndAddressView, SpecialEstimateView mSpecialEstimateView) {

        if (orderItem.isAppointmentOrder() && appointmentTime == 0) {
            showTimePicker(orderItem);
            submitCallback.onResult(false);
            return;
        }

        if (!OrderGuard.ensureLoggedIn()) {
            submitCallback.onResult(false);
            return;
        }

        if (!OrderGuard.ensureNoPendingOrder()) {
            submitCallback.onResult(false);
            return;
        }

        if (!OrderGuard.ensureNoPendingSqOrder()) {
            submitCallback.onResult(false);
            return;
        }


        // A null start view passes; only a present view without an address fails.
        if (mStartAddressView != null && mStartAddressView.getAddress() == null) {
            ToastUtil.showLongMessage(mContext.getString(R.string.txt_input_start_address));
            submitCallback.onResult(false);
            return;
        }
        if (orderItem.isAppointmentOrder() && mEndAddressView != null && mEndAddressView.getDestAddress() == null) {
            ToastUtil.showLongMessage(mContext.getString(R.string.txt_input_address_end));
            submitCallback.onResult(false);
            return;
        }

        submitCallback.onResult(true);
    }


    private TimeSelectorDialog timeDialog;

    /**
     * Maps the order kind to a selector type: appointment 0, female appointment 3, long distance
     * 2; other kinds are logged and keep -1. The dialog is created once with its callback and
     * later calls only update the type and show it, so the callback keeps the view captured on the
     * first call.
     */
    public void showTimePicker(SubmitOrderConfig.SubmitOrderConfigItem orderItem) {
        final SubmitOrderView view = getView();
        if (view == null) {
            return;
        }
        int type = -1;
        if (orderItem.isAppointment()) {
            type = 0;
        } else if (orderItem.isFemaleAppointment()) {
            type = 3;
        } else if (orderItem.isLongDistance()) {
            type = 2;
        } else {
            Logger.create("TimeSelector").debug("不支持的type", new Object[0]);
        }


        if (timeDialog == null) {
            timeDialog = TimeSelectorDialog.create("", type, true, new ListenerUtil.ResultCallback<Long>() {
                @Override
                public void onResult(Long time) {
                    appointmentTime = time;
                    // The picked time is shown with a month, day, hour and minute pattern, then
                    // the input is cleared and the price refreshed for the new time.
                    view.showError(TimeUtils.formatDateWithPattern(new Date(time), "MM月dd日 HH:mm"));
                    view.clearInput();
                    view.refreshPrice();
                }
            });
        } else {
            timeDialog.setType(type);
            timeDialog.show();
        }
    }


    /**
     * For an authenticated user ordering for themselves, the pay type is saved under the user's
     * phone, which resetState reads back later. Appointment orders then go through
     * AppointmentSubmitTask, whose success shows the estimate detail; all other orders go through
     * submitOneKey with sureSubmit "0".
     */
    public void submitAppointment(final SubmitOrderConfig.SubmitOrderConfigItem orderItem, final StartAddressView
            mStartAddressView, final EndAddressView mEndAddressView, SpecialEstimateView mSpecialEstimateView,
                                  final SubmitOrderCouponView mCouponView) {
        final SubmitOrderView view = getView();
        if (view == null) {
            return;
        }
        if (orderItem == null)
            return;

        if (UserSession.isAuthenticated()) {
            if (UserSession.getUserInfo() != null && !TextUtils.isEmpty(UserSession.getUserInfo().phone)) {
                // contactInfo must be non-null here for authenticated users, since its phone is
                // compared directly.
                if (contactInfo.phone.equals(UserSession.getUserInfo().phone)) {
                    AppGlobals.appConfigPrefs.edit().putInt(UserSession.getUserInfo().phone, payType).apply();
                }
            }

        }

        if (orderItem.isAppointmentOrder()) {
            // The remark view is fetched from the shared view cache by id and passed on as found,
            // possibly null.
            RemarkView remarkView = ((RemarkView) AppState.viewCache.get(R.id.root_remark_view));
            new AppointmentSubmitTask(orderItem,
                    mStartAddressView,
                    mEndAddressView,
                    remarkView,
                    appointmentTime,
                    mSpecialEstimateView,
                    new OrderSubmitBase.OrderSubmitCallback() {
                        @Override
                        public void setLoading(boolean loading) {
                            view.setLoading(loading);
                        }

                        @Override
                        public void onSubmitResult(boolean success, String orderId, EstimateCost estimateCost,
                                             CouponResponse coupon) {
                            if (success) {
                                view.showEstimateDetail(orderId, estimateCost);
                            }
                        }
                    }).submitAppointment(orderItem);
        } else {
            submitOneKey(mStartAddressView, mEndAddressView, mSpecialEstimateView, mCouponView, "0");
        }

    }

    /**
     * Builds a one-key request from coupons, the estimate's channel, sub-business and source, the
     * static config's business, pay type, estimate ids, contact, addresses, seq and orderNumber,
     * then shows loading, closes the page and submits. On success the estimate is shown, coupons
     * refreshed and the cached start address cleared; failure states are dispatched to the error
     * handlers below.
     */
    public void submitOneKey(final StartAddressView mStartAddressView, final EndAddressView mEndAddressView,
                             final SpecialEstimateView mSpecialEstimateView,
                             final SubmitOrderCouponView mCouponView, final String sureSubmit) {
        final SubmitOrderView view = getView();
        if (view == null)
            return;
        final SubmitOneKeyReqModel model = new SubmitOneKeyReqModel();
        model.coupons = mCouponView == null ? null : mCouponView.getCoupons();
        model.sureSubmit = sureSubmit;

        if (estimateCost != null && !TextUtils.isEmpty(estimateCost.channel)) {
            model.bookingType = OrderType.fromCode(estimateCost.channel);
        }

        if (configItem != null) {
            model.business = configItem.business;
        }

        if (estimateCost != null) {
            model.subBusiness = estimateCost.subBussiness;
            model.channel = estimateCost.channel;
            model.source = estimateCost.source;
        }


        // This must stay after the estimateCost block because it overwrites subBusiness for
        // long-distance one-key orders.
        if (AppGlobals.locationApi.getNearbyInfo() != null) {
            if (AppGlobals.locationApi.getNearbyInfo().isLongDistance() && isOneKeyOrder()) {
                model.subBusiness = "20300";
            }
        }

        // Authenticated users send the view's selected index, others the value mapped by
        // getPayTypeValue.
        if (UserSession.isAuthenticated())
            model.payType = view.getSelectedIndex();
        else
            model.payType = getPayTypeValue();

        // A pending resubmit reuses the estimate ids and estimate stored statically on
        // SpecialEstimateView and clears the flag, so only one submission reuses them; otherwise
        // fresh ids come from the estimate view, which must be non-null, and the current estimate
        // is stored for a later resubmit.
        if (SubmitNeedEndAddressView.isResubmit) {
            model.estimateIds = SpecialEstimateView.subBussinessSeqs;
            model.estimateCost = SpecialEstimateView.defaultEstimate;
            SubmitNeedEndAddressView.isResubmit = false;

        } else {
            model.estimateIds = mSpecialEstimateView.buildSubBussinessSeqJson();
            SpecialEstimateView.defaultEstimate = model.estimateCost = estimateCost;
        }


        model.phone = contactInfo.phone;
        model.customerPhones = UserSession.getUserInfo().phone;

        // Ordering for oneself sends a fixed self label as phoneName; otherwise the contact's
        // phone doubles as the name.
        if (UserSession.getUserInfo().phone.equals(contactInfo.phone)) {
            model.phoneName = "自己";
        } else {
            model.phoneName = contactInfo.phone;
        }

        model.isCashPay = isCashPaySelected();

        if (cachedStartAddress != null) {
            model.startAddress = cachedStartAddress;
        } else {
            model.startAddress = mStartAddressView == null ? null : mStartAddressView.getAddress();
        }


        model.endAddress = mEndAddressView == null ? null : mEndAddressView.getDestAddress();

        // The seq is copied only when the chosen estimate has a non-empty one.
        if (model.estimateCost != null && !TextUtils.isEmpty(model.estimateCost.seq))
            model.seq = model.estimateCost.seq;
        model.number = orderNumber;
        // Loading is shown and the page closed before the request; the callback works on the view
        // captured at entry.
        view.setLoading(true);
        view.closePage();
        OrderSubmitManager.getInstance().submitOneKey(model, model.estimateCost, appParams, null,
                new OrderSubmitManager.SubmitCallback() {

                    @Override
                    public void onSubmitResult(boolean priceSuccess, String estimetId, String eSettleOrderId, int state, String
                            errorCode, JSONObject resultJson) {


                        view.setLoading(false);

                        if (priceSuccess) {
                            if (mSpecialEstimateView != null) {
                                view.hideLoading();
                            }
                            view.showEstimate(estimetId, estimateCost);
                            if (mCouponView != null) {
                                mCouponView.refreshCoupons();
                            }
                            cachedStartAddress = null;
                            return;
                        }

                        // States strictly between 1240000 and 1300000 go to handlePayError's
                        // redirect branch; 1340006 and above fall outside this range and reach the
                        // checks below.
                        if (state > 1240000 && state < 1300000) {
                            handlePayError(resultJson, state, view);
                            return;
                        }

                        // 100965 and any state not listed get no handling beyond turning loading
                        // off.
                        if (state != 100965) {
                            if (state == 1340006) {
                                handlePayError(resultJson, state, view);
                            } else if (state == 1340007) {
                                handlePayError(resultJson, state, view);
                            } else if (state == 1340008) {
                                handleSubmitError(resultJson, state, view);
                            }
                        }
                    }
                });


    }

    /**
     * Like submitOneKey but with sureSubmit "1" and the SpecialPrice booking type; ordering for
     * oneself with pay type 0 is refused with a report and toast. isMySelf sends the contact phone
     * plus the user's phone as customer, otherwise only the user's phone. The callback adds
     * stopping the price timer and has no handling for 1340008.
     */
    public void submitSpecialPrice(final StartAddressView mStartAddressView, final EndAddressView mEndAddressView,
                                   final SpecialEstimateView mSpecialEstimateView,
                                   final SubmitOrderCouponView mCouponView,
                                   boolean isMySelf) {
        final SubmitOrderView view = getView();
        if (view == null)
            return;

        if (isMySelf && payType == 0) {
            EventReporter.report(EventPage.SubmitNoSelectPay.getValue(), EventAction.Click.getValue());
            ToastUtil.showLongMessage("请选择支付方式后下单");
            return;
        }

        final SubmitOneKeyReqModel model = new SubmitOneKeyReqModel();
        model.coupons = mCouponView == null ? null : mCouponView.getCoupons();
        model.sureSubmit = "1";
        model.bookingType = OrderType.SpecialPrice;
        if (isMySelf) {
            model.phone = contactInfo.phone;
            model.customerPhones = UserSession.getUserInfo().phone;
        } else {
            model.phone = UserSession.getUserInfo().phone;
        }

        if (cachedStartAddress != null) {
            model.startAddress = cachedStartAddress;
        } else {
            model.startAddress = mStartAddressView == null ? null : mStartAddressView.getAddress(); //输入的出发地
        }

        model.endAddress = mEndAddressView == null ? null : mEndAddressView.getDestAddress();
        // Set from isOrderForSelf, independent of the isMySelf argument, which only chooses the
        // phones and the pay-type guard.
        model.isMySelf = isOrderForSelf();
        model.isCashPay = isCashPaySelected();
        if (SubmitNeedEndAddressView.isResubmit) {
            model.estimateIds = SpecialEstimateView.subBussinessSeqs;
            model.estimateCost = SpecialEstimateView.defaultEstimate;
            SubmitNeedEndAddressView.isResubmit = false;
        } else {
            model.estimateIds = mSpecialEstimateView.buildSubBussinessSeqJson();
            SpecialEstimateView.defaultEstimate = model.estimateCost = estimateCost;
        }


        // Loading and page close come before the business, sub-business and pay-type fields are
        // filled; those fields do not depend on the view state.
        view.setLoading(true);
        view.closePage();

        if (configItem != null) {
            model.business = configItem.business;
        }

        if (estimateCost != null) {
            model.subBusiness = estimateCost.subBussiness;
            model.channel = estimateCost.channel;
            model.source = estimateCost.source;
        }

        // With orderNumber 1 and the contact being the user the fashion is "40300"; orderNumber 2,
        // or another contact, gives "41800".
        if (orderNumber <= 1 && isOrderForSelf()) {
            model.fashion = "40300";
        } else
            model.fashion = "41800";

        if (UserSession.isAuthenticated())
            model.payType = view.getSelectedIndex();
        else
            model.payType = getPayTypeValue();

        // Hands the contact to HomeActivity's static field before the request is sent.
        HomeActivity.contactInfo = contactInfo;
        OrderSubmitManager.getInstance().submitOneKey(model, model.estimateCost, appParams, null, new OrderSubmitManager
                .SubmitCallback() {
            @Override
            public void onSubmitResult(boolean priceSuccess, String eSettleOrderId, String estimetId, int state,
                                       String errorCode, JSONObject resultJson) {

                view.setLoading(false);
                if (priceSuccess) {
                    if (mSpecialEstimateView != null) {
                        view.hideLoading();
                    }

                    view.showEstimate(eSettleOrderId, estimateCost);
                    view.stopPriceTimer();
                    if (mCouponView != null)
                        mCouponView.refreshCoupons();
                    cachedStartAddress = null;
                    return;
                }

                if (state > 1240000 && state < 1300000) {
                    handlePayError(resultJson, state, view);
                    return;
                }

                if (state != 100965) {
                    if (state == 1340006) {
                        handlePayError(resultJson, state, view);
                    } else if (state == 1340007) {
                        handlePayError(resultJson, state, view);
                    }
                }


            }
        });
    }

    /**
     * Parses the response's data object as a UiWrapper; with a popup and extra it replaces or
     * clears appParams, then requests prepayment with the PrePay channel and the order-payment
     * scene. Missing data or a parse failure ends silently; the state argument is not read.
     */
    private void handleSubmitError(JSONObject resultJson, int state, final SubmitOrderView view) {
        UiWrapper wrapper;
        int payChannel = PayChannel.PrePay.getValue();
        int payScene = PayScene.DaijiaOrderPayment.getValue();
        final JSONObject data = resultJson.optJSONObject("data");
        if (data == null) return;

        String dataStr = data.toString();
        try {
            wrapper = !TextUtils.isEmpty(dataStr) ?
                    AppGlobals.gson.fromJson(dataStr, UiWrapper.class) : null;
        } catch (Exception e) {
            e.printStackTrace();
            wrapper = null;
        }

        if (wrapper != null && wrapper.uiConfig != null) {
            Notice popup = wrapper.uiConfig.popup;
            if (popup != null && popup.extra != null) {
                // Non-empty parameters replace appParams; empty ones clear and null it so the next
                // submit sends none. The extra's parameter map must be non-null here.
                if (!popup.extra.appParams.isEmpty()) {
                    appParams = popup.extra.appParams;
                } else {
                    if (appParams != null) {
                        appParams.clear();
                        appParams = null;
                    }
                }

                // 跳转至支付渠道完成所需支付
                Extra extra = popup.extra;
                // The estimate id is passed as the order id and the extra's fee fills
                // requestPayment's orderSeq parameter.
                requestPayment(payChannel, payScene, extra.estimateId, extra.fee, view);
            }
        }
    }

    /**
     * Parses the response's data object as a UiWrapper and branches on state: 1340006 and 1340007
     * take appParams from the popup and pass the ui config to addItem, while states strictly
     * between 1240000 and 1300000 take them from the redirect and pass the raw response text to
     * addItemWithLabel. Other states do nothing, and missing data or a parse failure leaves
     * appParams untouched.
     */
    private void handlePayError(JSONObject resultJson, int state, final SubmitOrderView view) {
        UiWrapper wrapper;
        final JSONObject data = resultJson.optJSONObject("data");
        if (data == null) return;

        String dataStr = data.toString();
        try {
            wrapper = !TextUtils.isEmpty(dataStr) ?
                    AppGlobals.gson.fromJson(dataStr
                            , UiWrapper.class) : null;
        } catch (Exception e) {
            e.printStackTrace();
            wrapper = null;
        }

        if (wrapper != null && wrapper.uiConfig != null) {
            if (state == 1340006 || state == 1340007) {
                Notice popup = wrapper.uiConfig.popup;
                // A null popup, null extra or empty parameter map all clear appParams to null.
                if (popup != null && popup.extra != null && !popup.extra.appParams.isEmpty()) {
                    appParams = popup.extra.appParams;
                } else {
                    if (appParams != null) {
                        appParams.clear();
                        appParams = null;
                    }
                }
                view.addItem(wrapper.uiConfig, state);
            } else if (state > 1240000 && state < 1300000) {
                Notice redirect = wrapper.uiConfig.redirect;
                if (redirect != null && redirect.extra != null && !redirect.extra.appParams.isEmpty()) {
                    appParams = redirect.extra.appParams;
                } else {
                    if (appParams != null) {
                        appParams.clear();
                        appParams = null;
                    }
                }

                view.addItemWithLabel(wrapper.uiConfig, resultJson.toString(), state);
            }
        }
    }


    /**
     * Creates a contact with an empty name and the user's phone only when none exists and the user
     * is logged in; an existing contact is kept.
     */
    public void fillDefaultContact() {
        if (contactInfo == null && UserSession.isLoggedIn()) {
            contactInfo = new ContactInfo();
            contactInfo.name = "";
            contactInfo.phone = UserSession.getUserInfo().phone;
        }

    }


    /**
     * Switches the screen into the confirm step: coupon, end and start views are set to call mode
     * while the view reports paying, otherwise they take the order item. It records the address
     * time, reports the visit, shows paymentText as the title and clears the map's start keyword;
     * for non-female appointment orders it draws the route from the start view's address to
     * addressInfo2.
     */
    public void confirmOrder(HomeMapView mapView, AddressInfo2 addressInfo2,
                             SubmitOrderConfig.SubmitOrderConfigItem orderItem,
                             SubmitOrderCouponView mCouponView, SpecialEstimateView mSpecialEstimateView,
                             EndAddressView mEndAddressView, StartAddressView mStartAddressView) {
        {
            final SubmitOrderView view = getView();
            if (view == null)
                return;
            view.hideLoading();
            view.showConfig(orderItem);

            if (mCouponView != null) {
                if (view.isPaying()) {
                    mCouponView.setCallItemSelected(true);
                } else {
                    mCouponView.setOrderConfig(orderItem);
                }
                mCouponView.setUseCoupon(true);
                mCouponView.setVisibility(View.VISIBLE);
                mCouponView.onFlowStepChanged(View.GONE);
            }


            lastAddressTime = System.currentTimeMillis();
            if (orderItem.isFemaleOrder()) {
                StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.female.sure", "female_sure");
            }


            // While paying the report uses source "0" and the Multi booking code; otherwise the
            // item's own source and booking type.
            EventReporter.report(view.isPaying() ? "0" : orderItem.source,
                    view.isPaying() ? OrderType.Multi.getCode() : orderItem.bookingType,
                    EventPage.SureSubmit.getValue(), EventAction.Visit.getValue());
            view.dismissDialog2();
            // paymentText is whatever showPayType last set, null if it has not run.
            view.showTitle(paymentText);
            if (mEndAddressView != null) {
                mEndAddressView.updateSuggestVisibility(false, false);
                if (view.isPaying()) {
                    mEndAddressView.refreshCallItem(true);
                } else {
                    mEndAddressView.setOrderConfig(orderItem);
                }

            }
            if (mStartAddressView != null) {
                if (view.isPaying()) {
                    mStartAddressView.setCallMode(true);
                } else {
                    mStartAddressView.setOrderItem(orderItem);
                }
            }
            mapView.setStartKeyword("");
            // lastClickTime is set only when a route is drawn, so isClickTooFast measures 800 ms
            // from this moment.
            if (orderItem.isAppointmentOrderExceptFemale() && mStartAddressView != null) {
                mapView.showOrderRoute(mStartAddressView.getAddress(), addressInfo2);
                lastClickTime = System.currentTimeMillis();

            }
        }
    }

    /**
     * True when logged out or no contact exists; otherwise true only when the contact phone equals
     * the user's. A logged-in user with contact phone different from their own gets false.
     */
    public boolean isOrderForSelf() {
        return !(UserSession.isLoggedIn() && contactInfo != null) || UserSession.getUserInfo().phone.equals(contactInfo.phone);
    }

    /**
     * Shows end-address suggestions according to whether the item is a home item and the
     * showOnlyDest flag; the start view is not read.
     */
    public void updateEndAddress(SubmitOrderConfig.SubmitOrderConfigItem orderItem, StartAddressView
            mStartAddressView, EndAddressView mEndAddressView, boolean showOnlyDest) {
        if (mEndAddressView != null) {
            mEndAddressView.updateSuggestVisibility(orderItem.isHomeItem(), showOnlyDest);
        }
    }

    /**
     * True only when the static config exists, orderNumber is at most 1, the order is for oneself
     * and the booking code is OneKey or Multi with source "0". It decides the long-distance
     * sub-business override in submitOneKey.
     */
    boolean isOneKeyOrder() {
        boolean oneKeyOrderEnabled = false;

        if (configItem != null) {
            String bookingTypeTemp = configItem.bookingType;
            String sourceTemp = configItem.source;
            oneKeyOrderEnabled = orderNumber <= 1
                    && isOrderForSelf()
                    && (OrderType.OneKey.getCode().equals(bookingTypeTemp) && "0".equals(sourceTemp)
                    || OrderType.Multi.getCode().equals(bookingTypeTemp) && "0".equals(sourceTemp)
            );
        }

        return oneKeyOrderEnabled;

    }

    /**
     * Restores the per-order defaults, then the pay type: CallMore entries get 0, meaning none
     * chosen; authenticated users get the value saved by submitAppointment, default 3, with index
     * 0 for 3 and 1 for any other value; others get 1 at index 0. The static configItem must be
     * non-null, and orderNumber is reset for every instance.
     */
    void resetState() {
        bookingType = OrderType.OneKey.getCode();
        orderNumber = 1;
        driverCount = 0;
        payTypeIndex = 0;
        isWaitingOrder = false;
        isAppointmentChanged = false;
        isSubmitting = false;
        hasPendingRequest = false;

        if (PageRoute.parseIdFromUrl(configItem.actionUrl) == PageRoute.CallMore.getCode()) {
            payType = 0;
            payTypeIndex = 0;
        } else {
            if (UserSession.isAuthenticated()) {
                payType = AppGlobals.appConfigPrefs.getInt(UserSession.getUserInfo().phone,
                        3);
                if (payType == 3) {
                    payTypeIndex = 0;
                } else {
                    payTypeIndex = 1;
                }
            } else {
                payType = 1;
                payTypeIndex = 0;
            }
        }
    }


    public void bindEstimateView(SpecialEstimateView view) {
        estimateView = view;
    }

    /** An order option change redraws the current estimate, if there is one. */
    public void handleOrderEvent(OrderOptionEvent event) {
        if (estimateCost != null) {
            showEstimateCost();
        }
    }

    /**
     * Forwards the order data, estimate and coupon, possibly the one built in onEstimateLoaded, to
     * OrderSubmitManager with the "PAY_DETAIL" tag.
     */
    public void openPayDetail() {
        OrderSubmitManager.onSubmitFinished(orderData, estimateCost, coupon, 1, "PAY_DETAIL", null);
    }


    /**
     * Returns false when no static config exists, otherwise whether it is an appointment order
     * other than a female one.
     */
    public boolean isAppointmentNonFemale() {
        if (SubmitOrderPresenter.configItem == null) {
            return false;
        }
        return SubmitOrderPresenter.configItem.isAppointmentOrderExceptFemale();
    }

    /**
     * Unlike showPayDialog and resetState, tolerates a null config or empty action url and returns
     * false for them.
     */
    public boolean isCallMoreOrder() {
        return configItem != null && !TextUtils.isEmpty(configItem.actionUrl) &&
                PageRoute.parseIdFromUrl(configItem.actionUrl) == PageRoute.CallMore.getCode();
    }


    /**
     * True only for pay type 2 while the view reports paying; false once the view is detached.
     */
    public boolean isCashPaySelected() {
        SubmitOrderView view = getView();
        if (view == null) return false;

        return payType == 2 && view.isPaying();
    }


    /**
     * Records the address time and marks the presenter as waiting for an order; the arguments are
     * not read and nothing happens while the view is detached.
     */
    public void markAddressChosen(AddressInfo2 addressInfo, SubmitOrderConfig.SubmitOrderConfigItem orderItem) {
        SubmitOrderView view = getView();
        if (view == null)
            return;

        lastAddressTime = System.currentTimeMillis();

        isWaitingOrder = true;
    }

    /**
     * Multiple orders always pass. Appointment orders need an end address and a picked time; other
     * orders pass when the end address is not forced or one is present, so a forced end address
     * with none chosen gives false. The local name holds the negation of forceEndAddress().
     */
    public boolean isEndAddressValid(SubmitOrderConfig.SubmitOrderConfigItem orderItem, EndAddressView
            mEndAddressView) {
        if (orderNumber > 1) return true;

        boolean isEndAddressForce = !SubmitOrderConfig.forceEndAddress();

        if (orderItem.isAppointmentOrder()) {
            return mEndAddressView != null &&
                    (mEndAddressView.getDestAddress() != null) && appointmentTime != 0;
        } else {
            return isEndAddressForce || (mEndAddressView != null &&
                    (mEndAddressView.getDestAddress() != null));
        }
    }

    /**
     * Without network shows a toast and returns. Otherwise calls unifiedPay with the given
     * channel, scene and order id; a response without a pay item is ignored, and a valid one is
     * shown through the view's showOrder. The payType parameter here carries the pay channel and
     * shadows the field.
     */
    private void requestPayment(final int payType, final int payScene, final String orderId, final String
            orderSeq, final SubmitOrderView orderView) {
        if (!AppUtil.isNetworkAvailable(EDJApp.getInstance())) {
            ToastUtil.showMessage(R.string.check_network);
            return;
        }
        PayApi.unifiedPay(payType, payScene, orderId, null, 0, 1, "0", "0", null,
                new ResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(RequestHandle handle, JSONObject result) {
                        PayInfo payInfo = result == null ? null : AppGlobals.gson.fromJson(result.toString(), PayInfo.class);
                        if (payInfo == null || payInfo.getPayItem() == null) {
                            return;
                        }

                        if (orderView != null) {
                            orderView.showOrder(orderId, payInfo, payType, payScene, 0, orderSeq, "");
                        }
                    }

                    @Override
                    public void onError(RequestHandle handle, VolleyError error) {
                        ToastUtil.showMessage(error.getMessage());
                    }
                });
    }

    /**
     * Cancels the booking for orderId; either outcome disables the view and shows a toast, and
     * only success resets the view and turns map auto-locating back on.
     */
    public void cancelOrder(final HomeMapView mapView) {
        final SubmitOrderView view = getView();
        if (view == null)
            return;
        OrderApi.cancelBooking(orderId, "1", "", "", new Response.Listener<BaseActivityInfo>() {
            @Override
            public void onResponse(BaseActivityInfo response) {
                view.setEnabled(false);
                ToastUtil.showMessage(response.message);
                view.reset();
                mapView.setAutoLocate(true);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                view.setEnabled(false);
                ToastUtil.showMessage("取消失败");

            }
        });
    }
}
