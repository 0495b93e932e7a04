/*
 * Bottom panel of the submit-order screen. initViews finds the address, estimate and coupon child
 * views, makes this class the listener of each, requests a first estimate and shows or hides the
 * city error view. Address edits lead to refreshEstimate, which asks the estimate view for a
 * price. A valid estimate pushes its fee into the coupon view, and a picked coupon goes back into
 * the estimate view. Subclasses use the protected checks (login, unpaid orders, dynamic fee,
 * nearby fee) and the estimate cache helpers before and after submitting. Registration on the
 * event bus starts in initViews and must be ended by onDestroy.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.config2.UserSession;

import cn.obbetor.android.client.config2.AppState;

import cn.obbetor.android.client.order.cache.EstimateCostCache;

import cn.obbetor.android.client.module.account.LoginActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.event.ConfigChangedEvent;
import cn.obbetor.android.client.common.event.DynamicFeeChangedEvent;
import cn.obbetor.android.client.entity.order.pay.OrderPay;
import cn.obbetor.android.client.order.response.CancelFeeDetail;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.payment.CancelOrderPaymentActivity;
import cn.obbetor.android.client.module.payment.OrderPaymentActivity;
import cn.obbetor.android.client.module.shouqi.data.bean.order.SQOrderInfo;
import cn.obbetor.android.client.module.shouqi.ui.current.SQOrderActivity;
import cn.obbetor.android.client.ui.event.MyTaskChangedEvent;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import org.json.JSONObject;

/**
 * Submit-order panel that wires three child views together. AddressInfo2 changes request a new
 * estimate, a valid estimate updates the coupon amount, and a chosen coupon goes back to the
 * estimate view.
 */
public class BaseNewSubmitOrderView extends SimpleSubmitOrderView implements SubmitOrderNewAddressView.AddressSelectionListener, SubmitOrderNewCouponView.CouponCallback, SubmitOrderNewEstimatePriceView.EstimatePriceListener {

    /**
     * Only stored by setMapView and returned by getMapView.
     */
    protected HomeMapView mapView;
    /**
     * Overrides the address view's own start in getStartAddress; stays null until setStartAddress
     * or onAddressesChanged supplies a non-null value.
     */
    private AddressInfo2 selectedStartAddress = null;
    private AddressInfo2 selectedEndAddress = null;
    /**
     * Inflated the first time the city is found disabled, then only toggled between VISIBLE and
     * GONE.
     */
    private View cityErrorView;

    public BaseNewSubmitOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected View rootView;
    protected SubmitOrderNewAddressView addressView;
    protected SubmitOrderNewEstimatePriceView estimatePriceView;
    protected SubmitOrderNewCouponView couponView;
    protected View submitContainer;

    /**
     * Listeners are attached before refreshEstimate, so the first estimate result reaches
     * onEstimateUpdated. Registration on the bus comes last and is balanced by onDestroy.
     */
    @Override
    protected void initViews() {
        setBackgroundResource(R.drawable.submit_order_bg_mask);

        rootView = findViewById(R.id.view_root);
        addressView = (SubmitOrderNewAddressView) findViewById(R.id.address_view);
        estimatePriceView = (SubmitOrderNewEstimatePriceView) findViewById(R.id.estimate_price_view);
        couponView = (SubmitOrderNewCouponView) findViewById(R.id.coupon_view);
        submitContainer = findViewById(R.id.view_submit_container);

        // Each child view is null-checked, so a layout may leave any of the three out.
        if (addressView != null) {
            addressView.setListener(this);
        }
        if (couponView != null) {
            couponView.setCallback(this);
        }
        if (estimatePriceView != null) {
            estimatePriceView.setOrderConfig(getOrderConfig());
            estimatePriceView.setListener(this);
        }
        refreshEstimate();
        updateCityState();
        AppGlobals.eventBus.register(this);
    }

    /**
     * A disabled config item means the city is not served. Padding is cleared and the error view
     * is shown, created on first need. Otherwise an 8dp padding is applied on the left, right and
     * bottom, and any existing error view is hidden.
     */
    private void updateCityState() {
        if (!SubmitOrderConfig.isEnabled(getOrderConfigItem())) {
            // 未开通城市
            setPadding(0, 0, 0, 0);
            if (cityErrorView != null) {
                cityErrorView.setVisibility(VISIBLE);
            } else {
                // Inflated without attaching so that the overridden addView below can attach it
                // with the bottom-gravity params from createLayoutParams.
                cityErrorView = LayoutInflater.from(getContext())
                        .inflate(R.layout.activity_appointment_error_city, this, false);
                addView(cityErrorView);
            }
        } else {
            // 已开通城市
            int padding = DensityUtil.dp2px(getContext(), 8f);
            setPadding(padding, 0, padding, padding);
            if (cityErrorView != null) {
                cityErrorView.setVisibility(GONE);
            }
        }
    }

    @Override
    public AddressInfo2 getEndAddress() {
        // The explicit selection wins. For example, with selectedEndAddress null and an address
        // view present, the address view's end is returned; with no address view, the result is
        // null.
        return selectedEndAddress != null? selectedEndAddress : (addressView != null ? addressView.getEndAddress() : null);
    }

    @Override
    public AddressInfo2 getStartAddress() {
        return selectedStartAddress != null ? selectedStartAddress : (addressView != null ? addressView.getStartAddress() : null);
    }

    @Override
    public void startAddressLocating() {
        if (addressView != null) {
            addressView.startLocating();
        }
    }

    @Override
    public void stopAddressLocating() {
        if (addressView != null) {
            addressView.stopLocating();
        }
    }

    @Override
    public void setStartAddress(AddressInfo2 start) {
        // The estimate is refreshed only when the address view exists, because refreshEstimate
        // reads both addresses from it.
        selectedStartAddress = start;
        if (addressView != null) {
            addressView.setStartAddress(start);
            refreshEstimate();
        }
    }

    /**
     * Unlike setStartAddress, this only records the override; it neither updates the address view
     * nor requests an estimate.
     */
    public void setEndAddress(AddressInfo2 end) {
        selectedEndAddress = end;
    }

    @Override
    public int getBottomHeight() {
        // Reports 0 while the city is disabled, so callers get no panel height then; otherwise the
        // measured height.
        return !SubmitOrderConfig.isEnabled(getOrderConfigItem()) ? 0 : getHeight();
    }

    @Override
    public void onConfigItemChanged(SubmitOrderConfig.SubmitOrderConfigItem item) {
        // Only hands the new config to the estimate view; no new estimate is requested here.
        super.onConfigItemChanged(item);
        if (estimatePriceView != null) {
            estimatePriceView.setOrderConfig(getOrderConfig());
        }
    }

    @Override
    public void onDestroy() {
        if (couponView != null) {
            couponView.unregister();
        }
        if (addressView != null) {
            addressView.release();
        }
        if (estimatePriceView != null) {
            estimatePriceView.unregister();
        }
        AppGlobals.eventBus.unregister(this);
    }

    @Override
    public void onAddressesChanged(AddressInfo2 start, AddressInfo2 end) {
        // The estimate is refreshed from the address view's own addresses before the overrides are
        // updated.
        refreshEstimate();
        // The check compares references and skips null, so handing back the same start object, or
        // a null one, does not notify submitListener.
        boolean addressChanged = start != null && start != selectedStartAddress;
        if (addressChanged) {
            selectedStartAddress = start;
            submitListener.onStartAddressChanged(start);

        }
        // A changed end is only recorded; submitListener hears about start changes alone.
        if (end != null && end != selectedEndAddress) {
            selectedEndAddress = end;
        }
    }

    @Override
    public void onCouponSelected(CouponResponse coupon) {
        if (estimatePriceView != null) {
            estimatePriceView.setCoupon(coupon);
        }
    }

    @Override
    public void onEstimateUpdated(EstimateCost estimate) {
        // A null or invalid estimate leaves the coupon view's amount as it was.
        if (couponView != null && estimate !=null && estimate.isValid()) {
            couponView.onAmountChanged(estimate.getFee());
        }
    }

    @Override
    public void onEstimateRequested(SubmitOrderNewEstimatePriceView view) {
        refreshEstimate();
    }

    @Override
    public void onEstimateFailedRecharge(SubmitOrderNewEstimatePriceView view) {
    }

    @Override
    public void onPickerOpening() {
        submitListener.onOpenPicker();
    }

    @Override
    public void onCallClicked() {
    }

    @Override
    public void onCouponsUpdated() {
        // A change in the coupon list makes the submit controller reload its state.
        getSubmitController().refresh();
    }

    @Override
    public void addView(View child) {
        // Every single-argument addView call on this view, including the city error view, gets
        // full-width, wrap-height params pinned to the bottom.
        super.addView(child, createLayoutParams());
    }

    /**
     * Runs on the main thread because updateCityState changes padding and view visibility.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onRefreshEvent(ConfigChangedEvent event) {
        updateCityState();
    }

    protected void setSubmitVisible(boolean visible) {
        submitListener.onSubmitVisibilityChanged(visible);
    }

    /**
     * A clock hook that subclasses can override; refreshEstimate reads it twice, once to check it
     * and once for the request.
     */
    protected long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    protected void refreshEstimate() {
        // A request is made only when both child views and both addresses are present and the
        // clock is nonzero; otherwise nothing is requested and the previous estimate stays.
        if (addressView != null && estimatePriceView != null && addressView.getStartAddress() != null && addressView.getEndAddress() != null && currentTimeMillis() != 0) {
            estimatePriceView.requestEstimate(getOrderConfig(), addressView.getStartAddress(), addressView.getEndAddress(), currentTimeMillis());
        }
    }

    /**
     * A logged-out user is sent to the login screen over the top activity, and false tells the
     * caller to stop.
     */
    protected boolean checkLoginAndTip() {
        if (!UserSession.isLoggedIn()) {
            LoginActivity.start(EDJApp.getInstance().getTopActivity());
            return false;
        }
        return true;
    }

    /**
     * An unpaid order outranks an unpaid cancel fee, so at most one dialog is shown, and its
     * target is chosen by which argument is non-null.
     */
    protected boolean checkNoUnpaidOrder() {
        OrderPay nonOrderPay = EDJApp.getInstance().getOrderManager().getUnpaidOrder(null);
        CancelFeeDetail umBalance = EDJApp.getInstance().getOrderManager().getUnpaidCancelFee();
        if (nonOrderPay != null) {
            showUnpaidDialog(nonOrderPay, null);
            return false;
        } else if (umBalance != null) {
            showUnpaidDialog(null, umBalance);
            return false;
        }
        return true;
    }

    protected boolean checkShouqiOrder() {
        // 有待支付的首汽订单时先提示支付
        final SQOrderInfo order = EDJApp.getInstance().getOrderManager().getUnpaidSQOrder();
        if (order != null) {
            showShouqiUnpaidDialog(order);
            return false;
        }
        return true;
    }

    /**
     * With no top activity there is nowhere to show a dialog, so a MyTaskChangedEvent(true) is
     * posted instead.
     */
    private void showShouqiUnpaidDialog(final SQOrderInfo order) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            AppGlobals.eventBus.post(new MyTaskChangedEvent(true));
        } else {
            DialogUtils.showConfirmDialog(activity, "温馨提示",
                    "当前有待支付的订单，请先完成支付！", "取消", "去支付",
                    new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                            // Only the right button ("去支付") opens the order; either button
                            // dismisses the dialog.
                            if (button == ConfirmDialog.DialogButton.RIGHT) {
                                SQOrderActivity.start(order);
                            }
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Exactly one of the two arguments is expected to be non-null, as passed by
     * checkNoUnpaidOrder.
     */
    private void showUnpaidDialog(final OrderPay nonOrderPay, final CancelFeeDetail umBalance) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            AppGlobals.eventBus.post(new MyTaskChangedEvent(true));
        } else {
            DialogUtils.showConfirmDialog(activity, "温馨提示",
                    "当前有待支付的订单，请先完成支付！", "取消", "去支付",
                    new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                            if (button == ConfirmDialog.DialogButton.RIGHT) {
                                // An unpaid order goes to order payment; otherwise the cancel fee
                                // is paid.
                                if (nonOrderPay != null) {
                                    OrderPaymentActivity.start(nonOrderPay, false);
                                } else {
                                    CancelOrderPaymentActivity.start(umBalance);
                                }
                            }
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * With no valid dynamic fee in AppState, the callback gets true at once; otherwise it gets
     * true for the right button and false for any other button, once per click.
     */
    protected void confirmWithDynamicFee(final ResultCallback<Boolean> callback) {
        if (AppState.dynamicFeeInfo != null && AppState.dynamicFeeInfo.isValid()) {
            DialogUtils.showDynamicFeeDialog(EDJApp.getInstance().getTopActivity(), AppState.dynamicFeeInfo, new ConfirmDialog.DialogClickListener() {
                @Override
                public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                    if (button == ConfirmDialog.DialogButton.RIGHT) {
                        callback.onResult(true);
                    } else {
                        callback.onResult(false);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            callback.onResult(true);
        }
    }

    /**
     * Same confirm flow as confirmWithDynamicFee, but driven by the nearby info from the location
     * API; null info confirms at once.
     */
    protected void confirmWithNearby(final ResultCallback<Boolean> callback) {
        NearbyInfo info = AppGlobals.locationApi.getNearbyInfo();
        if (info != null) {
            DialogUtils.showRemoteFeeDialog(EDJApp.getInstance().getTopActivity(), info, new ConfirmDialog.DialogClickListener() {
                @Override
                public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                    if (button == ConfirmDialog.DialogButton.RIGHT) {
                        callback.onResult(true);
                    } else {
                        callback.onResult(false);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            callback.onResult(true);
        }
    }


    protected ViewGroup.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    protected void saveOrderEstimate(String orderNumber, EstimateCost estimate) {
        saveOrderEstimateWithFlag(orderNumber, estimate, false);
    }

    /**
     * An empty order number or a null estimate stores nothing. The estimate is cached under the
     * order number. A prefetch of the cost follows only when fromFetchedFee is false and the
     * config item is short-distance, long-distance or appointment.
     */
    protected void saveOrderEstimateWithFlag(String orderNumber, EstimateCost estimate, boolean fromFetchedFee) {
        if (!TextUtils.isEmpty(orderNumber) && estimate != null) {
            EstimateCostCache.putEstimateCost(orderNumber, estimate);
            if (!fromFetchedFee) {
                SubmitOrderConfig.SubmitOrderConfigItem item = getOrderConfig();
                if (item != null && (item.isShortDistance() || item.isLongDistance() || item.isAppointment())) {
                    EstimateCostCache.prefetchCost(orderNumber);
                }
            }
        }
    }

    /**
     * Replaces the global AppState.dynamicFeeInfo with the "data" object and then posts
     * DynamicFeeChangedEvent. A null response or a missing "data" key leaves the previous info,
     * which confirmWithDynamicFee reads later.
     */
    protected void parseDynamicFee(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject dataJson = jsonObject.optJSONObject("data");
            if (dataJson != null) {
                AppState.dynamicFeeInfo = AppGlobals.gson.fromJson(
                        dataJson.toString(), DynamicFeeInfo.class);
                AppGlobals.eventBus.post(new DynamicFeeChangedEvent(null));
            }

        }

    }

    @Override
    public void setMapView(HomeMapView mapView) {
       this.mapView = mapView;
    }

    @Override
    public HomeMapView getMapView(){
        return this.mapView;
    }
}
