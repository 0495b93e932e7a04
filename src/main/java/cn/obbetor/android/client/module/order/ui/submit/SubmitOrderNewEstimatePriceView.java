/*
 * Shows the estimated price for an order being submitted, together with a surge-fee line, a
 * long-distance subsidy line and a coupon line. requestEstimate stores the addresses and order
 * config, marks the view as calculating, cancels any earlier request and sends a new one through
 * OrderApi2. Its success and error callbacks set estimateCost and the status flags, then call
 * refresh. refresh is the one rendering path: it picks the price text from the flags, then updates
 * the fee lines, coupons and outer layout, and notifies the listener. The constructor registers
 * with the event bus, so unregister has to be called when the view is dropped.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.config2.AppState;

import cn.obbetor.android.client.config.AppGlobals;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.app.event.NearbyEvent;
import cn.obbetor.android.client.core.event.RefreshEvent;
import cn.obbetor.android.client.core.events.VisibilityEvent;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config.AppConfig;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig.SubmitOrderConfigItem;
import cn.obbetor.android.client.module.share.EstimateCostWebViewActivity;
import cn.obbetor.android.client.api.OrderApi2;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.SpanBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 预估价显示视图.
 */
@ViewMapping(R.layout.view_submit_order_new_estimate_price)
public class SubmitOrderNewEstimatePriceView extends FrameLayout implements View.OnClickListener {
    /**
     * Its bottom padding is set by updateLayout, depending on which lines are showing.
     */
    @ViewMapping(R.id.view_container)
    private View container; // 本视图的整体容器。

    /**
     * The constructor attaches the click listener, and setClickEnabled swaps it on or off as the
     * state changes.
     */
    @ViewMapping(R.id.view_estimate_price)
    private View estimatePriceLayout; // 显示"计算中..."，"约xxx元"，"点击重试"的布局。

    @ViewMapping(R.id.tv_estimate_price)
    private TextView estimatePriceText;

    /**
     * Its bottom margin is reset on every showArrow call: 5dp beside a price and 3dp beside the
     * retry text.
     */
    @ViewMapping(R.id.iv_arrow)
    private ImageView arrowView; // 箭头。
    /**
     * Written by both updateDynamicFee and showCoupons; the later call decides whether a trailing
     * ";" is present.
     */
    @ViewMapping(R.id.tv_dynamic)
    private TextView dynamicFeeText;

    // 优惠券信息
    @ViewMapping(R.id.tv_coupon)
    private TextView couponText;  // 优惠券

    /**
     * Its top margin is 5dp only when the surge line is also visible, as computed in updateLayout.
     */
    @ViewMapping(R.id.tv_remote)
    private TextView remoteFeeText;

    /**
     * Always the first entry of the list last passed to showCoupons.
     */
    private CouponResponse couponSelected;

    // 额外费用，随着预估价一起显示。
    private double extraFee;

    // 补贴。
    private double subsidy;

    /**
     * setCoupon compares against this by reference, so passing the same object again does not
     * trigger a new estimate.
     */
    private CouponResponse coupon; // 优惠券。
    private EstimateCost estimateCost; // 计算后的费用
    /**
     * Holds the same handle as pendingRequest after each request; reset cancels only this one.
     */
    private RequestHandle estimateRequest; // 预估请求

    private EstimatePriceListener listener; // 监听预估价事件的监听器。
    /**
     * Cleared by both response callbacks and by reset. While set, refresh shows "计算中..." and
     * disables clicks.
     */
    private boolean calculating; // 是否正在计算中，初始值为false。
    /**
     * Gates both the subsidy sent with an estimate and the long-distance line. Changing it does
     * not redraw until the next refresh.
     */
    private boolean subsidyEnabled = true;
    private AddressInfo2 startAddress; // 起始点位置。
    private AddressInfo2 endAddress; // 结束点位置。
    private SubmitOrderConfigItem orderConfig; // 下单类型的配置。
    /**
     * When toggled, setUseCoupon asks the listener to start a fresh estimate.
     */
    private boolean useCoupon = true;

    /**
     * Set only by an ApiError with code 6, and cleared at the start of each request and on reset.
     */
    private boolean insufficientFunds = false; // 余额不足的标志位。
    /**
     * When true and no cost is held, refresh shows the retry text, and a click asks the listener
     * for a new estimate.
     */
    private boolean estimateFailed = false; // 是否预估失败。

    /**
     * Overrides every other state in refresh and disables the dynamic-fee and remote-fee logic.
     */
    private boolean noEstimate = false; // 是否不显示预估价(叫多名司机无预估价)

    /**
     * Only consulted for Multi bookings in isDynamicFeeApplicable.
     */
    private boolean multiAllowed = true; // 是否允许多名价格信息

    private RequestHandle pendingRequest;

    /**
     * Read when choosing the coupon code for a request and when deciding whether Multi bookings
     * hide the coupon line.
     */
    private boolean couponEnabled = true;
    /**
     * Set by refreshCoupons and read by showCoupons; onCouponUpdate reuses the last value without
     * recomputing it.
     */
    private boolean couponVisible = true; // 默认展示优惠券

    // 强制隐藏优惠券
    private boolean forceHidden = false;

    /**
     * All callbacks run on the thread that triggers them; refresh calls onCouponsUpdated every
     * time it runs.
     */
    public interface EstimatePriceListener {

        /**
         * 预估价计算完成。
         *
         * @param cost 计算所得费用。
         */
        void onEstimateUpdated(EstimateCost cost);

        /**
         * 用户请求开启预估价计算。
         *
         * @param value 本对象。
         */
        void onEstimateRequested(SubmitOrderNewEstimatePriceView value);

        /**
         * 预估价获取失败，余额不足。
         *
         * @param value 发生本事件的{@link SubmitOrderNewEstimatePriceView}对象。
         */
        void onEstimateFailedRecharge(SubmitOrderNewEstimatePriceView value);

        /**
         * 即将打开预估价详情。
         */
        void onPickerOpening();

        // 回调通知界面刷新优惠券
        void onCouponsUpdated();
    }

    /**
     * ViewMapUtil.map inflates the layout and fills the annotated fields, so it must run before
     * estimatePriceLayout is used on the next lines.
     */
    public SubmitOrderNewEstimatePriceView(Context context, AttributeSet attr) {
        super(context, attr);

        final View v = ViewMapUtil.map(this);
        this.addView(v);

        estimatePriceLayout.setOnClickListener(this);
        AppGlobals.eventBus.register(this);
    }

    /**
     * Counterpart to the register call in the constructor. Without it, the event bus keeps
     * delivering events to this view.
     */
    public void unregister(){
        AppGlobals.eventBus.unregister(this);
    }


    /**
     * 设置显示类型。
     *
     * @param value 显示类型的配置。
     */
    public void setOrderConfig(final SubmitOrderConfigItem value) {
        // Only redraws; it does not start a new estimate.
        orderConfig = value;

        refresh();
    }

    public EstimatePriceListener getListener() {
        return listener;
    }

    public void setListener(EstimatePriceListener listener) {
        this.listener = listener;
    }

    /**
     * 设置额外费用。
     * 额外费用，随着预估价一起显示。
     */
    public void setExtraFee(final double value) {
        // The value is added into the shown price through getRealFee, and it is passed to the
        // detail page on click.
        extraFee = value;

        // 重新刷新预估价数字的显示。
        refresh();
    }

    /**
     * A change asks the listener to re-request before redrawing. A null coupon counts as a change
     * when one was set before.
     */
    public void setCoupon(CouponResponse coupon) {
        if (this.coupon != coupon) {
            this.coupon = coupon;
            Logger.d("COUPON", "**** setCoupon:" + coupon);

            // 通知重新发起预估
            if (getListener() != null) {
                getListener().onEstimateRequested(this);
            }

            refresh();
        }
    }

    /**
     * Equal values only log; a real change notifies the listener and redraws.
     */
    public void setUseCoupon(boolean useCoupon) {
        Logger.d("COUPON", "**** useCoupon:" + useCoupon);
        if (this.useCoupon == useCoupon) {
            Logger.d("COUPON", "**** useCoupon1");
        } else {
            this.useCoupon = useCoupon;

            // 通知重新发起预估
            if (getListener() != null) {
                getListener().onEstimateRequested(this);
            }

            refresh();
        }
    }

    public void setCouponEnabled(boolean enabled) {
        couponEnabled = enabled;
        refresh();
    }

    public void setNoEstimate(boolean value) {
        noEstimate = value;

        refresh();
    }

    public void setMultiAllowed(boolean value) {
        multiAllowed = value;
        refresh();
    }

    public boolean isInsufficientFunds() {
        return insufficientFunds;
    }

    public boolean isEstimateFailed() {
        return estimateFailed;
    }

    public EstimateCost getEstimateCost() {
        return estimateCost;
    }

    /**
     * 发起一个价格预估请求。
     *
     * @param orderConfig 预估价格的订单类型和来源。
     * @param start       起始位置。
     * @param end         结束位置。
     * @param time        用车时间。
     */
    public void requestEstimate(final SubmitOrderConfigItem orderConfig, final AddressInfo2 start, final AddressInfo2 end, long time) {
        // Telling the listener null first lets callers drop the old price before the new one
        // arrives.
        if (listener != null) {
            listener.onEstimateUpdated(null);
        }
        this.orderConfig = orderConfig;

        // Clearing the cost and setting calculating makes the next refresh show the calculating
        // text.
        this.estimateCost = null;
        this.startAddress = start;
        this.endAddress = end;
        this.calculating = true;

        estimateFailed = false; // 尝试重新计算，初始化标志位。
        insufficientFunds = false;
        // The whole view is hidden here, but refresh ends in updateLayout, which shows it again
        // because the price layout is visible while calculating.
        setVisibility(View.GONE);

        refresh();

        // Cancels the previous request so its late callback cannot overwrite the new state.
        if (estimateRequest != null) {
            estimateRequest.cancel();
        }

        // The multi flag sent to the server depends only on the source being "90".
        boolean isMulti = "90".equals(orderConfig.source);
        String type = orderConfig.bookingType;

        // The subsidy resets to zero on each request. It is taken from nearby info only when that
        // info exists and subsidyEnabled is true.
        subsidy = 0.0;
        if ((AppGlobals.locationApi.getNearbyInfo() != null)) {
            if (this.subsidyEnabled) {
                subsidy = AppGlobals.locationApi.getNearbyInfo().getCalculateSubsidy();

                // For OneKey or allowed Multi bookings, the booking type sent becomes the Remote
                // code instead of orderConfig.bookingType.
                if (this.isDynamicFeeApplicable()) {
                    type = OrderType.Remote.getCode();
                }
            }
        }


        String couponCode = "";
        if (useCoupon && coupon != null && !couponEnabled) {
            couponCode = coupon.couponSN;
        }
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        // The time is sent as whole units of 1000 of the given value by integer division, e.g.
        // 90500 becomes "90". Both handle fields get the returned handle.
        pendingRequest = estimateRequest = OrderApi2.estimateCost(start, end, type, String.valueOf(time / 1000), orderConfig.source, couponCode, subsidy, isMulti, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onEstimateResponse(response);
            }

            // Fills a fresh EstimateCost from the JSON and attaches the addresses used. refresh
            // runs before the listener is told, so the view already shows the price.
            private void onEstimateResponse(JSONObject response) {
                calculating = false;
                insufficientFunds = false;

                EstimateCost cost = new EstimateCost();
                cost.parserJson(response);

                cost.startAddress = start;
                cost.endAddress = end;

                estimateCost = cost;
                refresh();

                if (listener != null) {
                    listener.onEstimateUpdated(estimateCost);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any ApiError clears calculating. Code 6 raises the recharge callback without a
                // toast. Every other code shows the error message as a toast.
                if (error instanceof ApiError) {
                    calculating = false;
                    insufficientFunds = false;

                    ApiError err = (ApiError) error;
                    if (err.code == 6) {
                        insufficientFunds = true;
                        if (listener != null) { // 通知余额不足。
                            listener.onEstimateFailedRecharge(SubmitOrderNewEstimatePriceView.this);
                        }
                    } else {
                        // Only code -1024 enters the retry state. Other codes leave estimateFailed
                        // false, so refresh hides the price layout because no cost is held.
                        if ((err).code == -1024) { // 进入点击重试。
                            estimateFailed = true;
                        }
                        ToastUtil.showMessage(((ApiError) error).getLocalizedMessage());
                    }
                    refresh();
                } else {
                    calculating = false;
                    estimateFailed = true;
                    refresh();
                }
                // Every failure path ends by telling the listener that no cost is available.
                if (listener != null) {
                    listener.onEstimateUpdated(null);
                }
            }
        });
    }

    /**
     * 整个控件板复位，清空预估价所有相关内容。
     */
    public void reset() {
        // Clears the estimate state and extra fee. coupon, orderConfig, the flags set through
        // setters, and pendingRequest are left as they are.
        if (estimateRequest != null) {
            estimateRequest.cancel();
        }

        calculating = false;
        estimateCost = null;

        startAddress = null;
        endAddress = null;

        estimateFailed = false;
        insufficientFunds = false;
        subsidy = 0.0;

        extraFee = 0.0;

        refresh();
    }

    /**
     * A click either opens the detail page for a valid cost or asks for a retry after a failure.
     * In every other state it does nothing.
     */
    @Override
    public void onClick(View view) {
        if (AppUtil.isFastClick()) {
            return;
        }
        if (estimateCost != null && estimateCost.isValid()) {
            if (listener != null) {
                listener.onPickerOpening();
            }
            // extraFee is cut to an int for the detail page, e.g. 12.8 is passed as 12.
            EstimateCostWebViewActivity.start(EDJApp.getInstance().getTopActivity(), getContext().getString(R.string.estimate_cost_detail), AppConfig.getEstimateDetailUrl(), estimateCost, 0, 0, (int) extraFee, orderConfig.source);
        } else if (listener != null && estimateFailed) {
            listener.onEstimateRequested(this);
        }
    }

    /**
     * 将记录的各个属性的状态显示出来。
     * 这个方法将会依照逻辑来判断是否进行各个布局的隐藏。
     * - <code>estimatePriceLayout</code>：预估价对应的显示布局。
     */
    public void refresh() {
        // The states are checked in priority order: noEstimate, then calculating, then a held
        // cost, then failure, then hidden.
        if (noEstimate) {
            estimatePriceLayout.setVisibility(View.VISIBLE);
            setClickEnabled(false);
            estimatePriceText.setTextColor(getResources().getColor(R.color.c333));
            estimatePriceText.setText("叫多名司机无预估价");
            hideArrow();
        } else if (calculating) {
            estimatePriceLayout.setVisibility(View.VISIBLE);
            setClickEnabled(false);
            estimatePriceText.setTextColor(getResources().getColor(R.color.c999));
            estimatePriceText.setText("计算中...");
            hideArrow();
        } else {
            // Clicks are enabled even when the layout is hidden. onClick ignores them unless a
            // valid cost or a failure exists.
            setClickEnabled(true);
            if (estimateCost != null) { // 有价格预估
                // With a one-character unit string, a fee of 58 gives "约58元", and the span from 1
                // to length-1 enlarges just "58" to 22.
                String price = "约" + estimateCost.getRealFee(subsidy, extraFee) + getContext().getString(R.string.yuan);
                estimatePriceLayout.setVisibility(View.VISIBLE);
                estimatePriceText.setTextColor(getResources().getColor(R.color.c333));
                estimatePriceText.setText(
                        new SpanBuilder(price).setAbsoluteSize(22, 1, price.length() - 1).build());

                showArrow(5);
            } else if (estimateFailed) { // 预估失败。
                estimatePriceLayout.setVisibility(View.VISIBLE);
                estimatePriceText.setTextColor(getContext().getResources().getColor(R.color.input_blue));
                estimatePriceText.setText("点击重试");
                showArrow(3);
            } else {
                // 不显示预估价。
                estimatePriceLayout.setVisibility(View.GONE);
                estimatePriceText.setText("");
                hideArrow();
            }
        }

        // The secondary lines are updated after the price state, because updateLayout reads all of
        // their visibilities.
        updateDynamicFee();
        updateRemoteFee();
        updateLayout();
        if (listener != null) {
            listener.onCouponsUpdated();
        }
    }

    /**
     * Disabling also clears the background to transparent; enabling does not restore it.
     */
    private void setClickEnabled(boolean flag) {
        if (flag) {
            estimatePriceLayout.setOnClickListener(this);
        } else {
            estimatePriceLayout.setOnClickListener(null);
            estimatePriceLayout.setBackgroundResource(R.color.transparent);
        }

    }

    /**
     * Takes effect at the next refreshCoupons; it does not redraw.
     */
    public void setForceHidden(boolean b) {
        forceHidden = b;
    }

    public void setSubsidyEnabled(boolean subsidyEnabled) {
        this.subsidyEnabled = subsidyEnabled;
    }

    /**
     * OneKey, Multi and Single bookings show or hide the surge line. Appointment bookings from
     * source "90" hide it. Any other type leaves both the surge and coupon lines as they were.
     */
    private void updateDynamicFee() {
        if (orderConfig != null && (OrderType.OneKey.getCode().equals(orderConfig.bookingType) ||
                OrderType.Multi.getCode().equals(orderConfig.bookingType) ||
                OrderType.Single.getCode().equals(orderConfig.bookingType))) { // 一键或已选司机或默认
            if (AppState.dynamicFeeInfo != null && AppState.dynamicFeeInfo.isValid()) {
                dynamicFeeText.setVisibility(View.VISIBLE);
                String prefix;
                if (AppState.dynamicFeeInfo.isRate()) {
                    prefix = "需求过旺临时调价";
                } else {
                    prefix = "需求过旺每单加价";
                }
                // The red span starts after the prefix, so only the amount and unit are
                // highlighted.
                final int length = prefix.length();
                String text = prefix + AppState.dynamicFeeInfo.getFeeAmount() + AppState.dynamicFeeInfo.getFeeUnit();
                final int color = getResources().getColor(R.color.edj_red);
                dynamicFeeText.setText(new SpanBuilder(text).setForegroundColor(color, length, text.length()).build());
            } else {
                dynamicFeeText.setVisibility(View.GONE);
            }
            // showCoupons may rewrite the surge text afterwards, for example adding a trailing
            // ";".
            refreshCoupons();

        } else if (orderConfig != null && OrderType.Appointment.getCode().equals(orderConfig.bookingType) && orderConfig.source.equals("90")) {
            refreshCoupons();

            dynamicFeeText.setVisibility(View.GONE);
        }


    }

    /**
     * Both checks use channel 4. A channel-4 coupon shows the line unless forceHidden is set. If
     * only canShowChannelCoupon is true, couponVisible becomes false and showCoupons hides the
     * line.
     */
    public void refreshCoupons() {
        ArrayList<CouponResponse> couponList = CouponManager.getInstance().getCoupons();
        boolean hasDaijiaCoupon = CouponManager.getInstance().hasChannelCoupon(4);
        boolean hasZhuanCheCoupon = CouponManager.getInstance().canShowChannelCoupon(4);

        if (couponList != null && couponList.size() > 0) {
            if (hasDaijiaCoupon) { // 默认显示优惠券
                couponVisible = true;
                couponVisible = forceHidden ? false : true;
                showCoupons(couponList);
            } else if (hasZhuanCheCoupon) {
                // 优惠券填充（这里只取第一张为显示）
                // 隐藏代驾优惠券
                couponVisible = false;
                showCoupons(couponList);
            } else {
                couponText.setVisibility(View.GONE);
            }
        } else {
            couponText.setVisibility(View.GONE);
        }

    }

    /**
     * 展示优惠券信息（只取第一张）。
     */
    public void showCoupons(ArrayList<CouponResponse> couponList) {

        // Returns before touching the surge text, so in this case that line keeps whatever
        // updateDynamicFee wrote.
        if (!couponVisible) { // 如果拦截了代驾优惠券
            couponText.setVisibility(View.GONE);
            return;
        }
        // For other booking types nothing is changed, and the coupon line keeps its previous
        // state.
        if (OrderType.OneKey.getCode().equals(orderConfig.bookingType) || OrderType.Multi.getCode().equals(orderConfig.bookingType) || OrderType.Single.getCode().equals(orderConfig.bookingType)) {     // 一键或已选司机
            if (AppState.dynamicFeeInfo != null && AppState.dynamicFeeInfo.isValid()) {
                dynamicFeeText.setVisibility(View.VISIBLE);

                String prefix;
                if (AppState.dynamicFeeInfo.isRate()) {
                    prefix = "需求过旺临时调价";
                } else {
                    prefix = "需求过旺每单加价";
                }

                final int length = prefix.length();
                // The trailing ";" is excluded from the red span by the length-1 end.
                String text = prefix + AppState.dynamicFeeInfo.getFeeAmount() + AppState.dynamicFeeInfo.getFeeUnit() + ";";
                final int color = getResources().getColor(R.color.edj_red);
                dynamicFeeText.setText(new SpanBuilder(text).setForegroundColor(color, length, text.length() - 1).build());
            }

            // Needs a non-empty list. refreshCoupons checks this before calling, but
            // onCouponUpdate passes the manager's list directly.
            couponSelected = couponList.get(0);
            if (couponSelected != null) {
                couponText.setVisibility(View.VISIBLE);
                // The tip is computed twice, once for the text and once for the red span start, so
                // only the coupon value is red.
                String text = getCouponTip(couponSelected) + couponSelected.getTextValue(false);
                final int length = getCouponTip(couponSelected).length();
                final int color = getResources().getColor(R.color.edj_red);
                couponText.setText(new SpanBuilder(text).setForegroundColor(color, length, text.length()).build());
                // For Multi bookings with coupons enabled, the surge text is rewritten without ";"
                // and the coupon line is hidden. The surge line's visibility is not changed here.
                if (OrderType.Multi.getCode().equals(orderConfig.bookingType) && couponEnabled && AppState.dynamicFeeInfo != null) { // 多名司机时隐藏优惠券
                    String prefixMulti;
                    if (AppState.dynamicFeeInfo.isRate()) {
                        prefixMulti = "需求过旺临时调价";
                    } else {
                        prefixMulti = "需求过旺每单加价";
                    }
                    final int lengthMulti = prefixMulti.length();
                    String textMulti = prefixMulti + AppState.dynamicFeeInfo.getFeeAmount() + AppState.dynamicFeeInfo.getFeeUnit();
                    final int colorMulti = getResources().getColor(R.color.edj_red);
                    dynamicFeeText.setText(new SpanBuilder(textMulti).setForegroundColor(colorMulti, lengthMulti, textMulti.length()).build());
                    couponText.setVisibility(View.GONE);

                }
                // With 3 coupons the text is "在线支付可用3张券", and the span from 6 to 8 colours "3张".
                // If the Multi branch hid the line, it stays hidden.
                if (noEstimate) { // 叫多名司机
                    String prefixPayOnline = "在线支付可用";
                    final int lengthPayOnline = prefixPayOnline.length();
                    String textPayOnLine = prefixPayOnline + couponList.size() + "张券";
                    final int colorPayOnline = getResources().getColor(R.color.edj_red);
                    couponText.setText(new SpanBuilder(textPayOnLine).setForegroundColor(colorPayOnline, lengthPayOnline, textPayOnLine.length() - 1).build());
                }
            }
        }
    }

    /**
     * limitChannelId is parsed with Integer.parseInt, so a non-numeric value throws. Channel 4
     * gets the online-payment wording, and couponType 2 selects the "maximum" wording.
     */
    public String getCouponTip(CouponResponse coupon) {
        final int CHANNEL_ZHUANCHE_STR = 4;
        if (Integer.parseInt(coupon.limitChannelId) == CHANNEL_ZHUANCHE_STR) {
            return coupon.couponType == 2 ? "在线支付券最高可抵扣" : "在线支付券可抵扣";
        }
        return coupon.couponType == 2 ? "优惠券最高抵扣" : "优惠券可抵扣";
    }

    /**
     * Shown only when isDynamicFeeApplicable holds, nearby info exists, it reports long distance,
     * and subsidyEnabled is true. A subsidy of 12.5 renders as "约12.50元".
     */
    private void updateRemoteFee() {
        if (this.isDynamicFeeApplicable()) {
            if (AppGlobals.locationApi.getNearbyInfo() != null) {
                if (AppGlobals.locationApi.getNearbyInfo().isLongDistance() && subsidyEnabled) {
                    final NearbyInfo info = AppGlobals.locationApi.getNearbyInfo();
                    remoteFeeText.setVisibility(View.VISIBLE);
                    final String prefix = getResources().getString(R.string.remote_dynamic_fee_tip);
                    final int length = prefix.length();
                    final String text = prefix + String.format(Locale.getDefault(), "约%.2f元", info.getCalculateSubsidy());
                    final int color = getResources().getColor(R.color.edj_red);
                    remoteFeeText.setText(new SpanBuilder(text).setForegroundColor(color, length, text.length()).build());
                } else {
                    remoteFeeText.setVisibility(View.GONE);
                }
            } else {
                remoteFeeText.setVisibility(View.GONE);
            }
        } else {
            remoteFeeText.setVisibility(View.GONE);
        }
    }

    /**
     * 依据子视图各自的可见性，来调整当前的layout设置。
     */
    private void updateLayout() {
        // When all four child lines are gone, the whole view is hidden, so no empty frame remains.
        if (estimatePriceLayout.getVisibility() == View.GONE && dynamicFeeText.getVisibility() == View.GONE && remoteFeeText.getVisibility() == View.GONE && couponText.getVisibility() == View.GONE) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            int margin;
            if (dynamicFeeText.getVisibility() != View.GONE && remoteFeeText.getVisibility() != View.GONE) { // 两个都显示。
                margin = DensityUtil.dp2px(getContext(), 5.0f);
            } else {
                margin = 0;
            }
            // The cast requires remoteFeeText's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) remoteFeeText.getLayoutParams();
            params.topMargin = margin;
            remoteFeeText.setLayoutParams(params);

            int padding;
            // The container gets 5dp of bottom padding only when the price row sits above at least
            // one fee line.
            if (estimatePriceLayout.getVisibility() == View.VISIBLE && (remoteFeeText.getVisibility() == View.VISIBLE || dynamicFeeText.getVisibility() == View.VISIBLE)) {
                padding = DensityUtil.dp2px(getContext(), 5.0f);
            } else {
                padding = 0;
            }
            container.setPadding(0, 0, 0, padding);
        }
    }

    /**
     * 显示箭头。
     *
     * @param marginBottom 箭头的底部边距（dp）。
     */
    private void showArrow(int marginBottom) {
        arrowView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
        layoutParams.bottomMargin = DensityUtil.dp2px(getContext(), marginBottom);
        arrowView.setLayoutParams(layoutParams);
    }

    private void hideArrow() {
        arrowView.setVisibility(View.GONE);
    }

    /**
     * True only for OneKey without noEstimate, or Multi without noEstimate and with multiAllowed.
     * Single, Appointment and a null config give false.
     */
    private boolean isDynamicFeeApplicable() {
        if (orderConfig != null) { // 补贴/动态费用适用于多名/一键
            boolean ok = false;

            if (OrderType.OneKey.getCode().equals(orderConfig.bookingType)) {
                if (!noEstimate) {
                    ok = true;
                }
            }
            if (OrderType.Multi.getCode().equals(orderConfig.bookingType)) {
                if (!noEstimate) {
                    if (multiAllowed) {
                        ok = true;
                    }
                }

            }
            return ok;
        } else {
            return false;
        }
    }

    /**
     * Nearby info affects the subsidy and the remote type, so the view redraws and asks the
     * listener for a new estimate.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onNearbyEvent(NearbyEvent event) {
        refresh();
        Logger.d("COUPON", "**** NearbyEvent");
        if (null != listener) {
            listener.onEstimateRequested(this);
        }
    }

    /**
     * Only redraws; no new estimate is requested.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onFeeChanged(VisibilityEvent cmd) {
        refresh();
    }

    /**
     * Acts only when a channel-4 coupon exists, and reuses the current couponVisible instead of
     * running refreshCoupons.
     */
    @Event(runOn = ThreadType.MAIN)
    public void onCouponUpdate(RefreshEvent cmd) {
        boolean hasDaijiaCoupon = CouponManager.getInstance().hasChannelCoupon(4);
        ArrayList<CouponResponse> couponList = CouponManager.getInstance().getCoupons();
        if (hasDaijiaCoupon) {
            showCoupons(couponList);
        }
    }
}
