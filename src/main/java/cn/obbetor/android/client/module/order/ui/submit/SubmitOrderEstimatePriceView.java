/*
 * Shows the estimated price row on the order submit page. refreshPrice picks one display state in
 * a fixed priority: multiple drivers, calculating, a loaded estimate, failure with retry, or
 * hidden. showEstimate draws a result, with the subsidy taken off, and keeps the text in priceSpan
 * so that later refreshes can reuse it. requestEstimate cancels pending requests, shows the
 * calculating state and works out the subsidy, booking source and coupon number. A tap opens the
 * fee detail page for a valid estimate, or asks the callback to retry after a failure. Changes to
 * the coupon, the deduction flag or the multi-order flag also ask the callback for a new estimate.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.core.event.ConfigChangedEvent;
import cn.obbetor.android.client.app.event.NearbyEvent;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.share.PriceDetailWebViewActivity;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.SpanBuilder;

/**
 * 下单页的预估价视图
 */
@ViewMapping(R.layout.view_submit_order_estimate_price)
public class SubmitOrderEstimatePriceView extends FrameLayout implements View.OnClickListener {

    /**
     * When true, the coupon deduction line is hidden and requestEstimate attaches no coupon
     * number.
     */
    private boolean deductHidden = false;
    /**
     * Decides whether a nearby-location event also calls onEstimateRefresh.
     */
    private boolean notifyOnNearby = false;

    @ViewMapping(R.id.view_container)
    private View containerView;

    /**
     * 价格部分
     */
    @ViewMapping(R.id.view_estimate_price)
    private View priceView;

    @ViewMapping(R.id.tv_estimate_price)
    private TextView priceText;

    @ViewMapping(R.id.iv_arrow)
    private ImageView arrowView;
    /**
     * 显示抵扣后金额部分下面
     */
    @ViewMapping(R.id.tv_bouns_deduct)
    private TextView deductText;


    /**
     * Supplies source and bookingType to isMultiBooking, tracking and the detail page. A tap on a
     * valid estimate reads it without a null check.
     */
    private SubmitOrderConfig.SubmitOrderConfigItem orderItem;
    /**
     * When true, requestEstimate keeps the subsidy at 0 even when the location API offers one.
     */
    private boolean skipSubsidy;
    /**
     * Needed only for the Multi booking type in isMultiBooking.
     */
    private boolean multiEnabled = true;
    private EstimateCost estimateCost;
    private boolean calculating;
    /**
     * Cancelled by reset and at the start of each requestEstimate.
     */
    private JsonRequest estimateRequest;
    private JsonRequest couponRequest;

    private boolean autoCoupon = true;
    private EstimatePriceCallback callback;
    /**
     * Takes priority over every other state in refreshPrice.
     */
    private boolean multiOrder = false;
    private boolean estimateFailed = false;
    /**
     * Sent as a string value in the detail-click tracking event.
     */
    private int feelDetailType;
    /**
     * Compared by reference in setCoupon.
     */
    private CouponResponse coupon;
    /**
     * Taken off the fee through getRealFee in showEstimate. It is reset to 0 by reset and at the
     * start of each requestEstimate.
     */
    private double subsidy;
    private double originalPrice;

    /**
     * Fields must be bound by ViewMapUtil.map before priceView is used. The view registers on the
     * app bus, so unregisterEventBus must be called later.
     */
    public SubmitOrderEstimatePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
        priceView.setOnClickListener(this);
        AppGlobals.adEventBus.register(this);
    }

    /**
     * 一键或多司机下单，且不是多人单，来源不是 170
     */
    private boolean isMultiBooking() {
        // A OneKey booking counts when it is not a multi-person order and its source is not "170".
        // A Multi booking also needs multiEnabled. With no orderItem the result is false.
        if (orderItem != null) {
            return (OrderType.OneKey.getCode().equals(orderItem.bookingType) && !multiOrder && !"170".equals(orderItem.source)) ||
                    (OrderType.Multi.getCode().equals(orderItem.bookingType) && !multiOrder && multiEnabled && !"170".equals(orderItem.source));
        } else {
            return false;
        }
    }

    private void hideArrow() {
        arrowView.setVisibility(GONE);
    }

    private void updateContainerPadding() {
        // When priceView is GONE, the whole row is hidden. When it is INVISIBLE, the row stays
        // with no padding. When it is VISIBLE, 5dp of bottom padding is added.
        if (priceView.getVisibility() == GONE) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            int paddingDp = priceView.getVisibility() == VISIBLE ? DensityUtil.dp2px(getContext(), 5.0f) : 0;
            containerView.setPadding(0, 0, 0, paddingDp);
        }
    }

    /**
     * Shows the fee of result, less the subsidy, in priceSpan. The price stays non-clickable and no
     * arrow is shown.
     */
    public void showEstimate(EstimateCost result) {
        setPriceClickable(false);
        priceView.setVisibility(VISIBLE);
        priceText.setTextColor(getResources().getColor(R.color.c333));
        priceView.setBackgroundResource(R.color.transparent);
        setEstimateRequest(estimateRequest);
        // For example, a real fee of 58 gives "约58元".
        String price = "约" + result.getRealFee(subsidy, 0) + getContext().getString(R.string.yuan);
        // The span runs from index 1 to length − 1, so only the number is set to 22. For "约58元",
        // that is "58".
        priceSpan = new SpanBuilder(price).setAbsoluteSize(22, 1, price.length() - 1).build();
        priceText.setText(priceSpan);

        // checkIsShowCostDeductionInfo
        if (result.getDeductMoney() > 0 && !deductHidden) {
            deductText.setVisibility(VISIBLE);
        } else {
            deductText.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(result.getDeductMoneyStr())) {
            String celiang = result.getDeductMoneyStr();
            String desLabel = "代驾券已抵" + celiang + getContext().getString(R.string.yuan);
            int keyWordRedColor = getResources().getColor(R.color.edj_red);
            // The prefix "代驾券已抵" is 5 characters, so red starts at index 5 and covers exactly the
            // amount. For "代驾券已抵10元", red covers "10".
            deductText.setText(new SpanBuilder(desLabel).setAbsoluteSize(10, 0, desLabel.length()).setForegroundColor(keyWordRedColor, 5, 5 + celiang.length()).build());
        }
        hideArrow();
    }

    public EstimatePriceCallback getCallback() {
        return callback;
    }

    /**
     * Only a switch to a single-driver order asks the callback for a new estimate. The display is
     * refreshed in both cases.
     */
    public void setMultiOrder(boolean multiOrder) {
        this.multiOrder = multiOrder;
        Logger.d("setMultiOrder", "**** setMultiOrder:" + multiOrder);
        if (!multiOrder && getCallback() != null) {
            getCallback().onEstimateRefresh(SubmitOrderEstimatePriceView.this);
        }
        refreshPrice();
    }

    public void setDeductHidden(boolean hidden) {
        setDeductState(hidden, true);
    }

    public void unregisterEventBus() {
        AppGlobals.adEventBus.unregister(this);
    }

    /**
     * The pending estimate request is cancelled and the state is cleared to hidden. If multiOrder
     * is still set, refreshPrice shows the multi-driver text instead.
     */
    public void reset() {
        if (estimateRequest != null) {
            estimateRequest.cancel();
        }
        calculating = false;
        estimateCost = null;
        estimateFailed = false;
        hasPrice = false;
        subsidy = 0;
        originalPrice = 0;
        refreshPrice();
    }

    /**
     * Priority order. With multiOrder and calculating both true, the multi-driver text wins. After
     * any state is chosen, the container padding and visibility are updated and onViewRefreshed is
     * called.
     */
    public void refreshPrice() {
        if (multiOrder) {
            priceView.setVisibility(VISIBLE);
            setPriceClickable(false);
            priceText.setTextColor(getResources().getColor(R.color.c333));
            priceText.setText("叫多名司机无预估价");
            deductText.setVisibility(GONE);
            hideArrow();
        } else if (calculating) {
            priceView.setVisibility(VISIBLE);
            setPriceClickable(false);
            priceText.setTextColor(getResources().getColor(R.color.c999));
            priceText.setText("计算中...");
            deductText.setVisibility(GONE);

            hideArrow();

        } else if (estimateCost != null) {
            setPriceClickable(true);
            priceView.setVisibility(VISIBLE);
            priceText.setTextColor(getResources().getColor(R.color.c333));
            setEstimateRequest(estimateRequest);
            // Reuses the span built by the last showEstimate. The deduction label is always
            // rebuilt from estimateCost in this state.
            priceText.setText(priceSpan);

            // checkIsShowCostDeductionInfo
            if (estimateCost.getDeductMoney() > 0 && !deductHidden) {
                deductText.setVisibility(VISIBLE);
            } else {
                deductText.setVisibility(GONE);
            }
            String celiang = estimateCost.getDeductMoneyStr();
            String desLabel = "代驾券已抵" + celiang + getContext().getString(R.string.yuan);
            int keyWordRedColor = getResources().getColor(R.color.edj_red);
            deductText.setText(new SpanBuilder(desLabel).setAbsoluteSize(10, 0, desLabel.length()).setForegroundColor(keyWordRedColor, 5, 5 + celiang.length()).build());
            // The arrow sits 5dp above the bottom for a loaded price and 3dp above it for the
            // retry state.
            showArrow(5);

        } else if (estimateFailed) {
            priceView.setVisibility(VISIBLE);
            priceText.setTextColor(getContext().getResources().getColor(R.color.input_blue));
            priceText.setText("点击重试");
            deductText.setVisibility(GONE);
            showArrow(3);
        } else {
            // Hiding priceView makes updateContainerPadding hide the whole row.
            priceView.setVisibility(GONE);
            priceText.setText("");
            deductText.setVisibility(GONE);
            hideArrow();
        }

        updateContainerPadding();
        if (callback != null) {
            callback.onViewRefreshed();
        }

    }

    @Override
    public void onClick(View v) {
        // A valid estimate opens the detail page. A failed estimate asks the callback to retry.
        // Any other tap does nothing.
        if (AppUtil.isFastClick()) {
            return;
        }
        if (estimateCost != null && estimateCost.isValid()) {
            // This branch calls the callback without a null check, so setEstimateCallback must
            // have been called.
            callback.onDetailClick();
            if (AppGlobals.locationApi.getNearbyInfo() != null &&
                    AppGlobals.locationApi.getNearbyInfo().isLongDistance()) {
                // Long-distance trips are reported with source "0" and the Remote booking type
                // instead of the order item's values.
                EventReporter.reportSelectValue("0", OrderType.Remote.getCode(),
                        EventPage.FeelDetail.getValue(), EventAction.Click.getValue(), feelDetailType + "");
            } else {
                EventReporter.reportSelectValue(orderItem.source, orderItem.bookingType,
                        EventPage.FeelDetail.getValue(), EventAction.Click.getValue(), feelDetailType + "");
            }

            Activity topActivity = EDJApp.getInstance().getTopActivity();
            String title = getContext().getString(R.string.estimate_cost_detail);
            PriceDetailWebViewActivity.startPriceDetailWithOrder(topActivity, title, "计费规则", UrlConfig.getEstimatedPriceDetailUrl(), orderItem.source, orderItem.bookingType, estimateCost.originalJsonString, 1);

        } else if (callback != null && estimateFailed) {
            callback.onEstimateRefresh(SubmitOrderEstimatePriceView.this);
        }
    }

    /**
     * Removing the listener stops taps in the multi-driver, calculating and showEstimate states.
     */
    private void setPriceClickable(boolean clickable) {
        if (clickable) {
            priceView.setOnClickListener(this);
        } else {
            priceView.setOnClickListener(null);
            priceView.setBackgroundResource(R.color.transparent);
        }
    }

    public void setMultiEnabled(boolean multiEnabled) {
        this.multiEnabled = multiEnabled;
        refreshPrice();
    }


    /**
     * Built by showEstimate and shown again by refreshPrice whenever estimateCost is set.
     */
    private SpannableString priceSpan;

    /**
     * Returned by getHasPrice. reset and requestEstimate clear it.
     */
    private boolean hasPrice = false;

    public boolean getHasPrice() {
        return hasPrice;
    }



    private void showArrow(int bottomMargin) {
        arrowView.setVisibility(VISIBLE);
        // The cast requires the arrow's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
        params.bottomMargin = DensityUtil.dp2px(getContext(), bottomMargin);
        arrowView.setLayoutParams(params);
    }

    public boolean getEstimateFailed() {
        return estimateFailed;
    }

    /**
     * null falls back to the common item from OrderSubmitManager.
     */
    public void setOrderItem(SubmitOrderConfig.SubmitOrderConfigItem source) {
        if (source == null) {
            this.orderItem = OrderSubmitManager.getOrderConfig().getCommonItem();
        } else {
            this.orderItem = source;
        }
        refreshPrice();
    }

    public void setEstimateCallback(EstimatePriceCallback callback) {
        this.callback = callback;
    }

    public void setFeelDetailType(int feelDetailType) {
        this.feelDetailType = feelDetailType;
    }

    public void setCoupon(CouponResponse coupon) {
        // Reference equality. The same object does nothing, but a different object with equal
        // content still triggers a refresh.
        if (this.coupon == coupon) {
            return;
        }
        this.coupon = coupon;
        Logger.d("COUPON", "**** setCoupon:" + coupon);

        if (getCallback() != null) {
            getCallback().onEstimateRefresh(SubmitOrderEstimatePriceView.this);
        }
        refreshPrice();
    }

    /**
     * hide controls the deduction line and the coupon number. isNotifyOnNearby decides whether
     * nearby events trigger onEstimateRefresh. The callback is asked for a new estimate each time.
     */
    public void setDeductState(boolean hide, boolean isNotifyOnNearby) {
        this.deductHidden = hide;
        this.notifyOnNearby = isNotifyOnNearby;
        if (getCallback() != null) {
            getCallback().onEstimateRefresh(SubmitOrderEstimatePriceView.this);
        }
        refreshPrice();
    }

    public EstimateCost getEstimateCost() {
        return estimateCost;
    }

    /**
     * 预估价回调接口
     */
    public interface EstimatePriceCallback {

        /**
         * 点击查看计费详情
         */
        void onDetailClick();

        void onEstimateResult(EstimateCost estimateCost);

        void onEstimateRequested(SubmitOrderEstimatePriceView view);

        /**
         * 刷新view显示
         */
        void onViewRefreshed();

        void onEstimateRefresh(SubmitOrderEstimatePriceView view);
    }

    public void requestEstimate(SubmitOrderConfig.SubmitOrderConfigItem selectedOrderConfigItem, AddressInfo2 startAddress, AddressInfo2 endAddress, long departureTime, boolean isOnline) {
        // The state is set to calculating before refreshPrice, so the row shows "计算中..." and hides
        // the arrow.
        orderItem = selectedOrderConfigItem;
        estimateCost = null;
        calculating = true;
        estimateFailed = false;
        hasPrice = false;
        setVisibility(View.GONE);
        refreshPrice();
        // Any earlier estimate request is cancelled, so only the newest request is left pending.
        if (estimateRequest != null) {
            estimateRequest.cancel();
        }

        String source = selectedOrderConfigItem.bookingType;

        subsidy = 0;
        // The subsidy comes from nearby info only when the location API reports one and
        // skipSubsidy is false. In that case, a multi booking also switches the source to the
        // Remote code.
        if (AppGlobals.locationApi.isSubsidyAvailable() && !skipSubsidy) {
            subsidy = AppGlobals.locationApi.getNearbyInfo().getCalculateSubsidy();

            if (isMultiBooking()) {
                source = OrderType.Remote.getCode();
            }
        }

        String couponSN = "";
        //代驾劵
        if (autoCoupon && coupon != null && !deductHidden) {
            couponSN = coupon.couponSN;
        }
        if (couponRequest != null) {
            couponRequest.cancel();
        }
    }

    private void setEstimateRequest(JsonRequest estimateRequest) {
        this.estimateRequest = estimateRequest;
    }

    public void setSkipSubsidy(boolean skipSubsidy) {
        this.skipSubsidy = skipSubsidy;
    }


    @Event(runOn = ThreadType.MAIN)
    public void onNearbyEvent(NearbyEvent nearbyEvent) {
        // The display is refreshed on every nearby event. onEstimateRefresh is called only when
        // notifyOnNearby was set through setDeductState.
        refreshPrice();
        Logger.d("COUPON", "**** NearbyEvent");
        if (callback != null && notifyOnNearby) {
            callback.onEstimateRefresh(SubmitOrderEstimatePriceView.this);
        }
    }


    @Event(runOn = ThreadType.MAIN)
    public void onOrderEvent(ConfigChangedEvent event) {
        refreshPrice();
    }




}
