/*
 * Builds the tip strip on the order-submit screen from up to three lines: a surge-price notice, a
 * coupon hint and a long-distance subsidy hint. A root container is shown whenever any of those
 * lines is visible. Inputs arrive through setters (current config item, passenger count,
 * long-distance flag, tip and coupon switches, address views) and through adEventBus events for
 * coupon, config and nearby changes. Most setters and all three event handlers end in refresh,
 * which recomputes the surge line, then the remote line, then the root visibility. Surge figures
 * are read from AppState.dynamicFeeInfo and the subsidy from
 * AppGlobals.locationApi.getNearbyInfo() each time, and the view stays registered on the bus from
 * construction until unregisterBus is called.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.core.event.ConfigChangedEvent;
import cn.obbetor.android.client.common.event.CouponUpdateEvent;
import cn.obbetor.android.client.app.event.NearbyEvent;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.util.SpanBuilder;

import java.util.ArrayList;
import java.util.Locale;

public class TipView extends FrameLayout {
    private TextView dynamicPriceView;
    private TextView couponView;
    private TextView remoteView;
    /**
     * Set by the caller; when true, the remote subsidy line stays hidden even if the nearby info
     * reports a long distance.
     */
    private boolean longDistance;
    /**
     * Gates the remote line only for Multi orders; OneKey orders ignore it in canShowDynamicFee.
     */
    private boolean showTip = true;
    private SubmitOrderConfig.SubmitOrderConfigItem currentItem;
    private EndAddressView endAddressView;
    private SubmitOrderAddressView addressView;
    private View rootView;
    /**
     * When true, setIgnoreCoupon hides the coupon line, and for Multi orders showCoupons replaces
     * the coupon text with surge text only.
     */
    private boolean ignoreCoupon;
    /**
     * True when more than one passenger is set; it hides the remote tip and switches the coupon
     * text to a count of usable coupons.
     */
    private boolean multiPassenger;
    private int passengerCount;

    public TipView(@NonNull Context context) {
        this(context, null);
    }

    public TipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        AppGlobals.adEventBus.register(this);
        initView(context);
    }

    public void initView(Context context) {
        View childView = LayoutInflater.from(context).inflate(R.layout.view_tip, this);
        dynamicPriceView = childView.findViewById(R.id.tv_dynamic_price);
        couponView = childView.findViewById(R.id.tv_coupon);
        remoteView = childView.findViewById(R.id.tv_remote);
        rootView = childView.findViewById(R.id.ll_root_view);
    }

    public void setLongDistance(boolean longDistance) {
        this.longDistance = longDistance;
        refresh();
    }

    public void setShowTip(boolean show) {
        showTip = show;
        updateCouponVisibility(true);
        refresh();
    }

    /**
     * Used only by updateRemoteTip to gate the subsidy line. It is true for OneKey and Multi
     * booking types with a single passenger and a source other than "170", and Multi also needs
     * showTip. A null current item gives false.
     */
    private boolean canShowDynamicFee() {
        boolean shown = false;
        if (null != currentItem) {
            shown = OrderType.OneKey.getCode().equals(
                    currentItem.bookingType) && !multiPassenger && !"170".equals(currentItem.source);
            shown |= OrderType.Multi.getCode().equals(
                    currentItem.bookingType) && !multiPassenger && showTip && !"170".equals(currentItem.source);
        }
        return shown;
    }

    private void updateRemoteTip() {
        boolean canShowDynamicFee = canShowDynamicFee();
        if (canShowDynamicFee) {
            // getNearbyInfo is called again for each check. A null result, a short trip, or
            // longDistance already set all leave the line hidden.
            if (AppGlobals.locationApi.getNearbyInfo() != null) {
                if (AppGlobals.locationApi.getNearbyInfo().isLongDistance() && !longDistance) {
                    NearbyInfo info = AppGlobals.locationApi.getNearbyInfo();
                    remoteView.setVisibility(View.VISIBLE);
                    rootView.setVisibility(View.VISIBLE);
                    String text = getResources().getString(R.string.remote_dynamic_fee_tip);
                    // start marks where the appended amount begins, so only the figure is red; for
                    // example, getCalculateSubsidy 12.5 appends "约12.50元" in a locale that uses a
                    // dot decimal.
                    int start = text.length();
                    text += String.format(Locale.getDefault(), "约%.2f元", info.getCalculateSubsidy());
                    int color = getResources().getColor(R.color.edj_red);
                    remoteView.setText(new SpanBuilder(text).setForegroundColor(color, start,
                            text.length()).build());
                } else {
                    remoteView.setVisibility(GONE);
                }
            } else {
                remoteView.setVisibility(GONE);
            }
        } else {
            remoteView.setVisibility(GONE);
        }
    }

    public void updateCouponVisibility(boolean visible) {
        // The coupon line shows only if the caller allows it, CouponManager.isEnabled(4) holds,
        // and an end address is still missing. endAddressView is checked first, and addressView is
        // checked only when endAddressView is absent or already has a destination.
        boolean show = CouponManager.getInstance().isEnabled(4);
        if (visible && show) {
            // 终点尚未选择时才展示优惠券提示
            if (endAddressView != null && endAddressView.getDestAddress() == null) {
                couponView.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
            } else if (addressView != null && addressView.getEndAddress() == null) {
                couponView.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
            } else {
                couponView.setVisibility(GONE);
            }
        } else {
            couponView.setVisibility(GONE);
        }
        // Rechecked here so the root hides when the coupon line was the last visible one.
        updateRootVisibility();
    }

    public void unregisterBus() {
        AppGlobals.adEventBus.unregister(this);
    }

    /**
     * Order matters: the surge and remote lines must settle before updateRootVisibility reads
     * their visibility.
     */
    public void refresh() {
        updateDynamicPrice();
        updateRemoteTip();
        updateRootVisibility();
    }

    /**
     * This is the only place the root is hidden, because the other methods only ever force it
     * visible; it must therefore run after them for an empty strip to collapse.
     */
    public void updateRootVisibility() {
        if (couponView.getVisibility() == View.VISIBLE
                || remoteView.getVisibility() == View.VISIBLE
                || dynamicPriceView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the strip to its defaults (coupon hint allowed, no long-distance suppression,
     * coupons not ignored); refresh runs twice, once through each of the last two setters.
     */
    public void resetTip() {
        updateCouponVisibility(true);
        setLongDistance(false);
        setIgnoreCoupon(false);
    }

    public void updateCoupons() {
        ArrayList<CouponResponse> coupons = CouponManager.getInstance().getCoupons();
        boolean enabled = CouponManager.getInstance().isEnabled(4);
        boolean available =
                CouponManager.getInstance().isAvailable(4);

        // With coupons present, text is built when isEnabled(4) or isAvailable(4) holds;
        // otherwise, or with a null or empty list, the coupon line is hidden. Building the text
        // never makes the line visible; only updateCouponVisibility does that.
        if (coupons != null && coupons.size() > 0) {
            if (enabled) {
                showCoupons(coupons);
            } else {
                if (!available) {
                    couponView.setVisibility(View.GONE);
                } else {
                    showCoupons(coupons);
                }
            }
        } else {
            couponView.setVisibility(View.GONE);
        }
    }

    public void setMultiDriver(boolean multi) {
        multiPassenger = multi;
        refresh();
    }

    public void setPassengerCount(int count) {
        passengerCount = count;
        // Example: a count of 3 marks multi passenger, while 1 or 0 clears it.
        multiPassenger = count > 1;
        refresh();
    }

    public void updateDynamicPrice() {
        // Applies to OneKey, Multi and Single booking types whose source is not "170". Source
        // "170" skips the surge line but still updates coupons, and any other type, or a null
        // item, changes nothing here.
        if (null != currentItem && !"170".equals(currentItem.source)
                && (OrderType.OneKey.getCode().equals(
                currentItem.bookingType) || OrderType.Multi.getCode().equals(
                currentItem.bookingType) || OrderType.Single.getCode().equals(currentItem.bookingType))) {

            DynamicFeeInfo feeInfo = AppState.dynamicFeeInfo;
            if (feeInfo != null && feeInfo.isValid()) {
                dynamicPriceView.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
                // isRate picks between the temporary-adjustment label and the per-order-surcharge
                // label; the amount and unit are then appended and colored from start onward.
                String fee = AppState.dynamicFeeInfo.isRate() ? "需求过旺临时调价"
                        : "需求过旺每单加价";
                int start = fee.length();
                fee += AppState.dynamicFeeInfo.getFeeAmount()
                        + AppState.dynamicFeeInfo.getFeeUnit();
                int color = getResources().getColor(R.color.edj_red);
                dynamicPriceView.setText(new SpanBuilder(fee).setForegroundColor(color, start,
                        fee.length()).build());
            } else {
                dynamicPriceView.setVisibility(View.GONE);
            }
            updateCoupons();
        } else if (null != currentItem && "170".equals(currentItem.source)) {
            updateCoupons();
            dynamicPriceView.setVisibility(View.GONE);
        }
    }

    public void setEndAddressView(EndAddressView endAddressView) {
        this.endAddressView = endAddressView;
    }

    public void setAddressView(SubmitOrderAddressView addressView) {
        this.addressView = addressView;
    }

    public void setCurrentItem(SubmitOrderConfig.SubmitOrderConfigItem item) {
        if (null == item) {
            // A null item falls back to the common item from the stored order config, so callers
            // can clear the selection without leaving the tips without an item.
            currentItem = OrderSubmitManager.getOrderConfig().getCommonItem();
        } else {
            currentItem = item;
        }

        refresh();
    }

    public void setIgnoreCoupon(boolean value) {
        ignoreCoupon = value;
        // Ignoring coupons hides the coupon line; clearing the flag lets updateCouponVisibility
        // decide again.
        updateCouponVisibility(!ignoreCoupon);
        refresh();
    }

    public void showCoupons(ArrayList<CouponResponse> coupons) {
        // Does nothing for a null item, or for a female OneKey item that is neither Multi nor
        // Single; every other item gets the surge and coupon text.
        if (null != currentItem && !(currentItem.isFemaleOneKey() && !(
                OrderType.Multi.getCode().equals(
                        currentItem.bookingType) || OrderType.Single.getCode().equals(
                        currentItem.bookingType)))) {
            DynamicFeeInfo feeInfo = AppState.dynamicFeeInfo;
            // Unlike updateDynamicPrice, this appends a trailing ";" and colors only up to just
            // before it. It does not hide the surge line when no valid fee exists.
            if (feeInfo != null && feeInfo.isValid()) {
                dynamicPriceView.setVisibility(View.VISIBLE);
                String fee = AppState.dynamicFeeInfo.isRate() ? "需求过旺临时调价"
                        : "需求过旺每单加价";
                int start = fee.length();
                fee += AppState.dynamicFeeInfo.getFeeAmount()
                        + AppState.dynamicFeeInfo.getFeeUnit() + ";";
                int color = getResources().getColor(R.color.edj_red);
                dynamicPriceView.setText(new SpanBuilder(fee).setForegroundColor(color, start,
                        fee.length() -
                                1
                ).build
                        ());
            }
            // Only the first coupon is described; both callers in this class pass a non-empty
            // list.
            CouponResponse item = coupons.get(0);
            if (null != item) {
                // couponType 2 gets the "最高可抵扣" wording and other types the plain wording; the
                // coupon's value text after it is colored red.
                String value = 2 == item.couponType ? "代驾券最高可抵扣" : "代驾券可抵扣";
                int colorWord = value.length();
                value += item.getTextValue(false).toString();
                int color = getResources().getColor(R.color.edj_red);
                couponView.setText(new SpanBuilder(value).setForegroundColor(color, colorWord,
                        value.length())
                        .build());
                //选中多人叫单时候的优惠券加价文案处理，多人叫单时不展示优惠券只展示需求过旺文案
                if (OrderType.Multi.getCode().equals(currentItem.bookingType) && ignoreCoupon) {
                    if (AppState.dynamicFeeInfo != null) {
                        String fee = AppState.dynamicFeeInfo.isRate() ? "需求过旺临时调价"
                                : "需求过旺每单加价";
                        int start = fee.length();
                        fee += AppState.dynamicFeeInfo.getFeeAmount()
                                + AppState.dynamicFeeInfo.getFeeUnit();
                        color = getResources().getColor(R.color.edj_red);
                        dynamicPriceView.setText(new SpanBuilder(fee).setForegroundColor(color,
                                start,
                                fee.length()).build());
                        couponView.setVisibility(View.GONE);
                    }
                }
                if (multiPassenger && !ignoreCoupon) {
                    // Shows the smaller of the coupon count and the passenger count; for example,
                    // 2 coupons and 3 passengers give "在线支付可用2张券". The span starts at index 6,
                    // just after the six-character prefix, and stops before the last character, so
                    // "2张" is red.
                    String ponType = "在线支付可用" + (coupons.size() < passengerCount
                            ? (coupons.size()) : passengerCount) + "张券";

                    color = getResources().getColor(R.color.edj_red);
                    couponView.setText(new SpanBuilder(ponType).setForegroundColor(color,
                            6,
                            ponType.length() - 1).build());
                }
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onCouponEvent(CouponUpdateEvent e) {
        // Coupon text is rebuilt only when coupons are enabled and present; visibility and the
        // other lines are recomputed either way.
        boolean enabled = CouponManager.getInstance().isEnabled(4);
        ArrayList<CouponResponse> coupons = CouponManager.getInstance().getCoupons();

        if (enabled && coupons != null && coupons.size() > 0) {
            showCoupons(coupons);
        }
        updateCouponVisibility(true);
        refresh();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderEvent(ConfigChangedEvent e) {
        refresh();
    }

    /**
     * Nearby info feeds the remote subsidy line, so a nearby update triggers a full refresh.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onDynamicFeeEvent(NearbyEvent e) {
        refresh();
    }
}
