/*
 * Holds the order-submission panel (addresses, fare estimate, coupon, tip) and keeps its fare
 * estimate current. onReady finds the sub-views, registers itself as their listener, and may
 * request a first estimate and register on AppGlobals.adEventBus. Address callbacks, retries,
 * dialog refusals and a repeating price timer all lead to requestEstimate, which sends the current
 * addresses, contact phone and payType to the estimate view. Subclasses can gate a submit with
 * checkLogin, checkOrderLimit, confirmNearbyInfo and confirmDynamicFee. release undoes the
 * listeners, both timers and the bus registration.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.config.model.CityData;
import cn.obbetor.android.client.core.config.model.SpecialOrderContents;
import cn.obbetor.android.client.core.event.ScreenStatusEvent;
import cn.obbetor.android.client.core.event.ShowPopEvent;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.EstimateCostCache;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.data.ContactInfo;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig.SubmitOrderConfigItem;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryActivity;
import cn.obbetor.android.client.module.order.ui.specialorder.PriceTimerEvent;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.ui.event.DismissEvent;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.ActivityNavigator;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ListenerUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Submit panel with two ways of getting its parts. When the config item is a config view, the
 * sub-views come from the AppState.viewCache registry. Otherwise they are found among this view's own
 * children.
 */
public class BaseSubmitOrderView extends SimpleSubmitOrderView implements SubmitOrderCouponView.SubmitOrderCouponCallback, SpecialEstimateView.EstimateListener, StartAddressView.AddressListener, EndAddressView.AddressListener, SubmitOrderAddressView.AddressChangeListener {

    /**
     * Set by setMapView and returned by getMapView.
     */
    protected HomeMapView mapView2;

    /**
     * Only looked up in the non-config-view branch of onReady, so in config-view mode it stays
     * null and the null checks below skip it.
     */
    protected SubmitOrderAddressView addressView;
    protected StartAddressView startAddressView;
    protected EndAddressView endAddressView;
    protected SpecialEstimateView estimateView;
    protected SubmitOrderCouponView couponView;
    protected DaijiaRequireView requireView;

    /**
     * Repeating timer that refreshes the estimate every priceIntervalMillis. It is created lazily
     * and set to null when stopped, because a cancelled Timer cannot take new tasks.
     */
    private Timer priceTimer;

    protected InputFriendPhoneView friendPhoneView;
    protected SelectDriverNumView driverNumView;

    protected TipView tipView;

    protected View submitContainer;

    /**
     * Read from SpecialOrderContents each time the price timer starts. It is used as both the
     * initial delay and the period.
     */
    public long priceIntervalMillis;

    /**
     * Stops startPriceTimer from scheduling a second repeating task while one is active. It is
     * cleared by stopPriceTimer.
     */
    private boolean timerStarted;

    /**
     * Dialog shown by confirmDynamicFee. It is closed by a button press, dismissDialog, a
     * screen-off event or the two-minute fixedTimer.
     */
    protected Dialog dialog;
    /**
     * One-shot timer that auto-closes dialog. It is nulled by cancelFixedTimer so the next
     * confirmDynamicFee builds a fresh one.
     */
    private Timer fixedTimer;

    /**
     * 缓存的联系人信息,刷新估价时使用
     */
    protected ContactInfo contactInfo;
    /**
     * Null until setPendingItem runs. onReady and requestEstimate then fall back to the common
     * item from OrderSubmitManager.
     */
    private SubmitOrderConfigItem configItem;

    /**
     * Last addresses seen by the callbacks. They are compared by reference, so passing the same
     * object again does not re-notify the listener.
     */
    protected AddressInfo2 startPoint = null;
    protected AddressInfo2 endPoint = null;
    protected int addressType = 1;
    /**
     * Set by setPaymentType and passed as the centerType argument of every estimate request.
     */
    protected int payType = 0;
    protected int tip = 0;

    public static boolean sharedFlag;
    /**
     * When true, onAddressesChanged skips the estimate refresh. onAddressChanged and
     * onAddressSelected also skip posting ShowPopEvent.
     */
    private boolean userDisabled = false;

    public BaseSubmitOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyDefaultPadding() {
        DensityUtil.dp2px(getContext(), 8.0F);
    }

    /**
     * An empty string stands in for a missing contact phone, so the estimate view always receives
     * a non-null phone.
     */
    private void refreshContactPhone(){
        if (contactInfo != null && !TextUtils.isEmpty(contactInfo.phone)) {
            requestEstimate(contactInfo.phone, payType, addressType);
        } else {
            requestEstimate("",payType,addressType);
        }
    }
    @Override
    protected void onReady() {
        // Falls back to the common item when setPendingItem has not run before the view is ready.
        if(configItem == null){
            configItem = OrderSubmitManager.getOrderConfig().getCommonItem();
        }

        if (configItem.isConfigView()) {
            startAddressView = (StartAddressView) AppState.viewCache.get(R.id.start_place);
            endAddressView = (EndAddressView) AppState.viewCache.get(R.id.end_place);
            estimateView = (SpecialEstimateView) AppState.viewCache.get(R.id.estimate_price_view);
            // In config-view mode the estimate list starts hidden; setExpanded(true) shows it
            // again.
            if (estimateView != null) {
                estimateView.setVisibility(View.GONE);
            }
            couponView = (SubmitOrderCouponView) AppState.viewCache.get(R.id.coupon_view);

            tipView = (TipView) AppState.viewCache.get(R.id.tip_view);
            requireView = (DaijiaRequireView) AppState.viewCache.get(R.id.daijia_require);
            if(requireView != null){
                requireView.setVisibility(View.GONE);
            }

            friendPhoneView = (InputFriendPhoneView) AppState.viewCache.get(R.id.input_friend_phone);
            driverNumView = (SelectDriverNumView) AppState.viewCache.get(R.id.select_driver_num);
        } else {
            addressView = (SubmitOrderAddressView) findViewById(R.id.address_view);
            // Estimate, coupon and tip views are resolved only for single items. Otherwise
            // estimateView stays null and requestEstimate returns at once.
            if (configItem.isSingle()) {
                estimateView = (SpecialEstimateView) findViewById(R.id.estimate_price_view);
                couponView = (SubmitOrderCouponView) findViewById(R.id.coupon_view);
                tipView = (TipView) findViewById(R.id.tip_view);
            }
        }

        // Looked up among this view's own children in both modes.
        submitContainer = findViewById(R.id.view_submit_container);

        if (addressView != null) {
            addressView.setListener(this);
        }
        if (startAddressView != null) {
            startAddressView.setListener(this);
        }
        if (endAddressView != null)
            endAddressView.setAddressListener(this);
        if (couponView != null) {
            couponView.setCallback(this);
        }
        if (estimateView != null) {

            // The estimate and tip views are configured with getDefaultItem (from the parent
            // class), not with configItem directly.
            estimateView.setOrderConfig(getDefaultItem());
            estimateView.setListener(this);
        }
        if (tipView != null) {
            // Both address views are passed on, though depending on the mode one of them is null.
            tipView.setEndAddressView(endAddressView);
            tipView.setAddressView(addressView);
            tipView.setCurrentItem(getDefaultItem());
        }
        // The first estimate and the bus registration only happen when the item has both a source
        // and a bookingType.
        if (configItem.source != null && configItem.bookingType != null) {
            Logger.d("special_", "source:" + configItem.source);
            Logger.d("special_", "channel:" + configItem.bookingType);

            // Example: source "60" with the Appointment booking code skips the first request;
            // source "60" with any other booking type still requests.
            if (!(configItem.source.equals("60") && configItem.bookingType.equals(OrderType.Appointment.getCode()))) {
                if (contactInfo != null && !TextUtils.isEmpty(contactInfo.phone)) {
                    requestEstimate(contactInfo.phone, payType, addressType);
                } else {
                    requestEstimate("",payType,addressType);
                }
            }
            applyDefaultPadding();
            // Registration is what lets onScreenStatus and onPriceTimerEvent receive events.
            AppGlobals.adEventBus.register(this);
        }
    }

    /**
     * Opens login on the top activity and returns false so the caller aborts the submit.
     */
    protected boolean checkLogin() {
        if (!UserSession.isLoggedIn()) {
            ActivityNavigator.startLogin(EDJApp.getInstance().getTopActivity());
            return false;
        }
        return true;
    }

    /**
     * The limit comes from the city start config and defaults to 1 when that config is missing.
     * Example: a limit of 2 with 2 ongoing orders shows the dialog and returns false.
     */
    protected boolean checkOrderLimit() {
        CityData city = StartConfigManager.getInstance().getStartConfig();
        int count = 1;
        if (city != null) {
            count = city.getMaxOrderCount();
        }
        if (EDJApp.getInstance().getLocationService().countOngoingOrders() >= count) {
            showOrderInProgressDialog(count);
            return false;
        }
        return true;

    }

    /**
     * purge drops the cancelled task from the queue. Nulling the field lets confirmDynamicFee
     * create a new Timer.
     */
    public void cancelFixedTimer() {
        if (fixedTimer != null) {
            fixedTimer.cancel();
            fixedTimer.purge();
            fixedTimer = null;
        }
    }

    /**
     * Both timers are stopped only when the dialog was actually showing.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            cancelFixedTimer();
            stopPriceTimer();
        }
    }


    /**
     * Every child added through addView(View) fills the width, wraps its height and is pinned to
     * the bottom.
     */
    protected ViewGroup.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        return layoutParams;
    }

    /**
     * Protected so the time source can be overridden. requestEstimate uses it both in its guard
     * and as the order time.
     */
    protected long currentTimeMillis() {
        return System.currentTimeMillis();
    }


    protected void startPriceTimer() {
        // Does nothing when already running, or when the default item is a female or long-distance
        // order.
        if (timerStarted || getDefaultItem().isFemaleOrder() || getDefaultItem().isLongDistance()) {
            return;
        }
        SpecialOrderContents config = (SpecialOrderContents) ConfigManager.getInstance().getCached(SpecialOrderContents.class);
        // A missing or disabled SpecialOrderContents config also means no timer.
        if (config == null || config.isDisabled()) {
            return;
        }
        priceIntervalMillis = config.getIntervalMillis();
        if (priceTimer == null) {
            priceTimer = new Timer();
        }
        timerStarted = true;
        priceTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. It refreshes only while HomeActivity is on top, and
                // switches to the UI thread because the refresh touches views.
                Activity activity = EDJApp.getInstance().getTopActivity();
                if (activity instanceof HomeActivity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Null is passed because onEstimateUpdated ignores its argument.
                            onEstimateUpdated(null);
                        }
                    });
                }
            }
        }, priceIntervalMillis, priceIntervalMillis);
    }


    public void stopPriceTimer() {
        // The flag is cleared first so a later startPriceTimer can schedule again.
        timerStarted = false;
        if (priceTimer != null) {
            priceTimer.cancel();
            priceTimer = null;
        }
    }

    /** Shows or hides the estimate list. */
    protected void setExpanded(boolean expanded) {
        if (estimateView != null) {
            estimateView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }

    /** Keeps the chosen tip. */
    protected void setTip(int tip) {
        this.tip = tip;
    }

    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    @Override
    public void addView(View child) {
        super.addView(child, createLayoutParams());
    }

    @Override
    public void setPendingItem(SubmitOrderConfigItem item) {
        // Keeps the parent class and the local configItem in step. The estimate view is
        // reconfigured only if it has already been resolved.
        super.setPendingItem(item);
        configItem = item;
        if(estimateView != null) {
            estimateView.setOrderConfig(getDefaultItem());
        }
    }

    @Override
    public void setPayType(AddressInfo2 startPoint) {
        // Caches the start address and pushes it into whichever start view exists in the current
        // mode.
        this.startPoint = startPoint;
        if (addressView != null) {
            addressView.setStartAddress(startPoint);
        }
        if (this.startAddressView != null) {
            this.startAddressView.setAddress(startPoint);
        }

    }

    public void setPaymentType(int type){
        this.payType = type;
    }

    protected void applyFlag(boolean flag) {
        listener.setLoading(flag);
    }

    public void setUserDisabled(boolean userDisabled) {
        this.userDisabled = userDisabled;
    }

    @Override
    public AddressInfo2 getPayType() {
        // Prefers the cached start and falls back to addressView. It returns null in config-view
        // mode when nothing was cached.
        if (startPoint != null) {
            return startPoint;
        }
        if (addressView != null) {
            return addressView.getStartAddress();
        }
        return null;
    }

    @Override
    public int getStatus() {
        // Returns 0 for a disabled item. Otherwise it returns the measured height, which is also 0
        // before the first layout.
        if (!SubmitOrderConfig.isEnabled(getCurrentItem())) {
            return 0;
        }
        return this.getHeight();
    }

    @Override
    public void clearCache() {
        // Puts the address views into locating state; onRefresh switches them back.
        if (addressView != null) {
            addressView.startLocatingState();
        }
        if (this.startAddressView != null) {
            this.startAddressView.startLocating();
        }
    }

    @Override
    public HomeMapView getMapView() {
        return this.mapView2;
    }

    @Override
    public void release() {
        if (couponView != null) {
            couponView.unregisterEventBus();
        }
        if (addressView != null) {
            addressView.onDetach();
        }
        if(estimateView != null) {
            estimateView.release();
        }
        // Both timers are stopped so no TimerTask can fire after the view is released.
        stopPriceTimer();
        cancelFixedTimer();
        AppGlobals.adEventBus.unregister(this);
    }

    @Override
    public void onRefresh() {

        if (addressView != null) {
            addressView.stopLocatingState();
        }
        // Fetched from the cache again when onReady left it null.
        if (startAddressView == null) {
            startAddressView = (StartAddressView) AppState.viewCache.get(R.id.start_place);
        }
        if (startAddressView != null) {
            startAddressView.stopLocating();
        }
        // The estimate is re-requested only while the top activity is still valid.
        if (AppUtil.isActivityValid(EDJApp.getInstance().getTopActivity())) {
            refreshContactPhone();
        }
    }

    @Override
    public AddressInfo2 getDefaultPayType() {
        // Mirrors getPayType for the end address.
        if (endPoint != null) {
            return endPoint;
        }
        if (addressView != null) {
            return addressView.getEndAddress();
        }
        return null;
    }

    private void showOrderInProgressDialog(int count) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        // Without a top activity no dialog can be shown, so a DismissEvent is posted instead.
        if (activity == null) {
            AppGlobals.adEventBus.post(new DismissEvent(true));
            return;
        }
        DialogUtils.showTwoButtonDialog(activity, "温馨提示",
                "当前进行中的订单为" + count + "个，请先结束订单！",
                "取消", "确定",
                new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                        if (button == ConfirmDialog.DialogButton.RIGHT) {
                            Intent intent = new Intent(getContext(), OrderHistoryActivity.class);
                            // NEW_TASK is needed because getContext() is not guaranteed to be an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onAddressesChanged(AddressInfo2 start, AddressInfo2 end) {
        if (!userDisabled) {
            // Requests an estimate from the views' current addresses before the cached points are
            // updated below.
            refreshContactPhone();
        }

        boolean changedStart = start != null && start != this.startPoint;
        boolean changedEnd = end != null && end != this.endPoint;
        if (changedStart) {
            startPoint = start;
            // Only a start change notifies the listener; an end change is just cached.
            listener.onPayTypeSelected(start);
        }
        if (changedEnd) {
            endPoint = end;
        }
    }
    public void setEndPoint(AddressInfo2 endPoint){
        // A new end point cancels the running price timer, so it must be started again through
        // startPriceTimer.
        this.endPoint = endPoint;
        timerStarted = false;
        stopPriceTimer();
    }
    @Override
    public void onAddressChanged(AddressInfo2 start) {

        if (!userDisabled && start != null) {
            AppGlobals.adEventBus.post(new ShowPopEvent(null));
        }
        // The argument is cached as endPoint. No estimate refresh happens here.
        boolean changedEnd = start != null && start != this.endPoint;
        if (changedEnd) {
            endPoint = start;
        }
    }

    protected void estimatePrice(String phone, EstimateCost estimateCost) {
        // forceSave is false, so long-distance and appointment items also trigger a prefetch.
        saveEstimate(phone, estimateCost, false);
    }

    @Override
    public void onCostSelected(EstimateCost currentEstimateCost) {

    }

    @Override
    public void onEstimateRefresh(SpecialEstimateView estimateView) {
    }

    @Override
    public void onCouponClick() {
    }

    @Override
    public void onCouponStateChanged() {
    }

    @Override
    public void onRetry() {
        refreshContactPhone();
    }

    @Override
    public void onCouponChanged(CouponResponse coupon) {
        // Forwarded only when the estimate view exists in the current layout.
        if (estimateView != null) {
            estimateView.onCouponChanged(coupon);
        }
    }

    @Override
    public void onCallClick() {

    }

    @Override
    public void notifyCancel() {
        // Reports to the callback through onSubmitSuccess.
        if (getCallback() != null) {
            getCallback().onSubmitSuccess();
        }

    }

    @Override
    public void onEstimateUpdated(SpecialEstimateView estimateView) {
        // The argument is ignored; only the cached contact, payType and addressType are used.
        if (contactInfo != null && !TextUtils.isEmpty(contactInfo.phone)) {
            requestEstimate(contactInfo.phone, payType, addressType);
        } else {
            requestEstimate("",payType,addressType);
        }
    }

    protected void confirmNearbyInfo(final ListenerUtil.ResultCallback<Boolean> callback) {
        NearbyInfo nearbyInfo = AppGlobals.locationApi.getNearbyInfo();
        // With no nearby info the callback gets true right away and no dialog is shown.
        if (nearbyInfo != null) {
            DialogUtils.showRemoteFeeDialog(EDJApp.getInstance().getTopActivity(), nearbyInfo, new ConfirmDialog.DialogClickListener() {
                @Override
                public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                    if (button == ConfirmDialog.DialogButton.RIGHT) {
                        callback.onResult(true);
                    } else {
                        callback.onResult(false);
                        // After a refusal the estimate is re-requested one second later. new
                        // Handler() binds to the calling thread's Looper, so this must run on a
                        // Looper thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (contactInfo != null && !TextUtils.isEmpty(contactInfo.phone)) {
                                    requestEstimate(contactInfo.phone, payType, addressType);
                                } else {
                                    requestEstimate("",payType,addressType);
                                }
                            }
                        }, 1000);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            callback.onResult(true);
        }
    }

    @Override
    public void onAddressSelected(AddressInfo2 addressInfo2) {
        if (!userDisabled && addressInfo2 != null) {
            AppGlobals.adEventBus.post(new ShowPopEvent(null));
        }
        // Unlike onAddressesChanged, the estimate refresh below runs even when userDisabled is
        // true.
        boolean changedStart = addressInfo2 != null && addressInfo2 != this.startPoint;
        if (changedStart) {
            this.startPoint = addressInfo2;
            listener.onPayTypeSelected(addressInfo2);
        }
        refreshContactPhone();
    }


    @Override
    public void onDismiss() {
        if (listener != null) {
            // Dismissing the panel notifies the listener with onSubmitStart.
            listener.onSubmitStart();
        }
    }

    protected void requestEstimate(String phone, int centerType, int type) {
        if(configItem == null) {
            configItem = OrderSubmitManager.getOrderConfig().getCommonItem();
        }
        // Without an estimate view there is nothing to update, so the method returns.
        if (estimateView == null) {
            return;
        }
        if (configItem.isConfigView()) {
            // A start address is required and the end address is optional. Example: with a start
            // but no destination, the request is still sent with a null end.
            if (startAddressView != null && startAddressView.getAddress() != null && currentTimeMillis() != 0) {
                if (endAddressView != null && endAddressView.getDestAddress() != null) {
                    estimateView.requestEstimate(getDefaultItem(), startAddressView.getAddress(), endAddressView.getDestAddress(), currentTimeMillis(), phone, centerType);
                } else {
                    estimateView.requestEstimate(getDefaultItem(), startAddressView.getAddress(), null, currentTimeMillis(), phone, centerType);
                }
            }
        } else {
            if (addressView != null && addressView.getStartAddress() != null && currentTimeMillis() != 0) {
                if (addressView.getEndAddress() != null) {
                    estimateView.requestEstimate(getDefaultItem(), addressView.getStartAddress(), addressView.getEndAddress(), currentTimeMillis(), phone, centerType);
                } else {
                    estimateView.requestEstimate(getDefaultItem(), addressView.getStartAddress(), null, currentTimeMillis(), phone, centerType);
                }
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onScreenStatus(ScreenStatusEvent event) {
        // Screen off closes the dynamic fee dialog and its auto-close timer; the price timer keeps
        // running.
        if (!event.isScreenOn()) {
            Logger.create("ScreenStatusEvent").debug("关闭弹窗", new Object[]{});
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                cancelFixedTimer();
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPriceTimerEvent(PriceTimerEvent event) {
        // Repeated events are harmless because timerStarted makes startPriceTimer a no-op while it
        // is running.
        startPriceTimer();
    }

    protected void confirmDynamicFee(final ListenerUtil.ResultCallback<Boolean> callback) {
        // Missing or invalid dynamic fee info approves at once and returns before any timer is
        // scheduled.
        if (AppState.dynamicFeeInfo == null || !AppState.dynamicFeeInfo.isValid()) {
            callback.onResult(true);
            return;
        } else {
            this.dialog = DialogUtils.showDynamicFeeDialog(EDJApp.getInstance().getTopActivity(), AppState.dynamicFeeInfo, new ConfirmDialog.DialogClickListener() {
                @Override
                public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                    // The onClick dialog parameter shadows the field. Agreeing reports
                    // DynamicAgree; refusing re-requests the estimate and reports DynamicWait.
                    if (button == ConfirmDialog.DialogButton.RIGHT) {
                        callback.onResult(true);
                        EventReporter.report(EventPage.DynamicAgree.getValue(), EventAction.Open.getValue());
                    } else {
                        callback.onResult(false);
                        if (contactInfo != null && !TextUtils.isEmpty(contactInfo.phone)) {
                            requestEstimate(contactInfo.phone, payType, addressType);
                        } else {
                            requestEstimate("",payType,addressType);
                        }
                        EventReporter.report(EventPage.DynamicWait.getValue(), EventAction.Close.getValue());
                    }
                    dialog.dismiss();
                    cancelFixedTimer();
                }
            });

        }
        // The timer is reused if it still exists; a button press cancels and nulls it.
        if (fixedTimer == null) {
            fixedTimer = new Timer();
        }
        // Close the dynamic fee dialog automatically after two minutes
        fixedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // When the dialog is auto-closed the callback is not invoked.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 120000L);

    }


    protected void saveEstimate(String phone, EstimateCost estimateCost, boolean forceSave) {
        // Nothing is cached without a phone or a cost, so an empty contact phone never reaches
        // EstimateCostCache.
        if (TextUtils.isEmpty(phone) || estimateCost == null) {
            return;
        }

        EstimateCostCache.putEstimateCost(phone, estimateCost);
        // forceSave only stores the cost. Otherwise long-distance or appointment items also
        // prefetch by phone.
        if (forceSave) {
            return;
        }

        SubmitOrderConfigItem configItem = getDefaultItem();
        if (configItem != null && (configItem.isLongDistance() || configItem.isAppointment())) {
            EstimateCostCache.prefetchCost(phone);
        }
    }

    protected void parseDynamicFee(JSONObject response) {
        if (response == null) {
            return;
        }
        // Only the "data" object is parsed. A response without it leaves AppState.dynamicFeeInfo
        // unchanged.
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return;
        }
        // The stored info is what confirmDynamicFee checks before showing its dialog.
        AppState.dynamicFeeInfo = AppGlobals.gson.fromJson(data.toString(), DynamicFeeInfo.class);
        AppGlobals.adEventBus.post(new ShowPopEvent(true));
    }

    @Override
    public void setMapView(HomeMapView mapView) {
        this.mapView2 = mapView;
    }
}
