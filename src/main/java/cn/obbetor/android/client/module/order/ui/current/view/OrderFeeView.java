/*
 * Shows the fee panel for one driving order, inflated from a ViewStub, as either a normal fee
 * breakdown or a cancellation-fee panel, and starts payment for it. bindOrder picks the state and
 * fills each row from fee items looked up by string keys such as "total", "online_tip",
 * "coupon_fee", "integral" and "prepay". Changes the user makes in the tip and e-coin dialogs are
 * not applied here; they are posted as ProcessPaymentEvent on AppGlobals.adEventBus with the order
 * id. Payment outcomes are posted the same way as PaymentStateEvent. The view fields must be
 * looked up in onViewCreated before bindOrder fills them, and the click handlers act on the order
 * that bindOrder last stored.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import cn.obbetor.android.client.module.payment.PayCallback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.order.model.PayInfo;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.event.ProcessPaymentEvent;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.constants.UpdateAction;
import cn.obbetor.android.client.daijia.DaijiaOrderCancelInfo;
import cn.obbetor.android.client.daijia.DaijiaOrderFeeInfo;
import cn.obbetor.android.client.model.beans.OrderFeeDetail;
import cn.obbetor.android.client.module.coupon.ui.CouponDialog;
import cn.obbetor.android.client.module.payment.AutoPayActivity;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import cn.obbetor.android.client.module.payment.EcoinDialog;
import cn.obbetor.android.client.module.payment.PayChannel;
import cn.obbetor.android.client.module.payment.PayOrderResult;
import cn.obbetor.android.client.module.payment.PayScene;
import cn.obbetor.android.client.module.payment.PaymentManager;
import cn.obbetor.android.client.module.payment.TipDialog;
import cn.obbetor.android.client.module.payment.event.PaymentStateEvent;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.ui.view.BaseStubView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.PriceFormatter;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

public class OrderFeeView extends BaseStubView implements View.OnClickListener {
    /**
     * These three values are the only states showState reacts to; any other int passed to it
     * changes nothing.
     */
    private final int stateNormal = 2;
    private final int stateCancel = 3;
    private final int stateHidden = 1;
    /**
     * Cleared at the start of every bindOrder and set again only for canceled orders, so it never
     * carries over to an order that is not canceled.
     */
    private DaijiaOrderCancelInfo cancelInfo;
    /**
     * Holds the last tip posted from the tip dialog. It starts at -1, so the first pick is posted
     * unless it is -1 itself. Picking the same value again posts nothing.
     */
    private double lastTip = -1;
    private ConstraintLayout feeDetailLine;
    private ConstraintLayout gratuityLine;
    private ConstraintLayout couponLine;
    private ConstraintLayout ebLine;
    private TextView prepayContent;
    private ConstraintLayout prepayLine;
    private ImageView prepayInfo;
    private LinearLayout prepayLineContainer;
    private TextView prepayTitle;
    private ConstraintLayout needPayContainer;
    private DaijiaOrderFeeInfo orderFeeInfo;
    private LinearLayout ebLineContainer;
    private TextView cancelReason;
    private ImageView ebInfo;
    private TextView detailSkip;
    private TextView cancelFeeText;
    private LinearLayout cancelFeeDetailLine;
    private LinearLayout cancelRuleLine;
    private OrderDetailResponse order;
    private LinearLayout normalFeeContainer;
    private LinearLayout cancelFeeContainer;
    private TextView feeDoubt;
    private ImageView cancelIcon;
    private TextView gotoPay;
    /**
     * The order sid copied in bindOrder. Every ProcessPaymentEvent and PaymentStateEvent raised
     * from this view is keyed by it.
     */
    private String orderId;

    private TextView needPayMoney;
    private TextView gotoDetail;

    private TextView feeContent;
    private TextView feeTitle;
    private TextView gratuityContent;
    private TextView gratuityTitle;
    private TextView couponContent;
    private TextView couponTitle;
    private TextView ebContent;
    private TextView ebTitle;
    /**
     * Set by bindOrder before it calls showState. showState calls it without a null check, so
     * showState must not run before the first bindOrder.
     */
    private FeeViewListener listener;

    public OrderFeeView(ViewStub stub, Context context) {
        super(stub, context);
    }

    /**
     * Value "1" marks a fee query raised from the fee-doubt button; onGotoPay posts the same
     * action with "2" when the user pays an abnormal order anyway.
     */
    private void postFeeDoubt() {
        ProcessPaymentEvent event = new ProcessPaymentEvent(orderId);
        event.setAction(UpdateAction.UpdateFeeDoubt);
        event.setValue("1");
        AppGlobals.adEventBus.post(event);
    }


    /**
     * Uses the user token as the preference key, so the auto-pay screen opens once per token. The
     * first call starts it and stores true, and later calls find true and skip it. apply() writes
     * the flag asynchronously.
     */
    private void showAutoPayOnce() {
        if (!AppGlobals.balanceTipPrefs.getBoolean(UserSession.getToken(), false)) {
            AutoPayActivity.start();
            AppGlobals.balanceTipPrefs.edit().putBoolean(UserSession.getToken(), true).apply();
        }
    }

    /**
     * The start time is taken before the dialog opens so that the callback can report how long it
     * stayed open.
     */
    private void showTipDialog() {
        final long startTime = System.currentTimeMillis();
        EventReporter.report(EventPage.TipFeeDialog.getValue(), EventAction.Visit.getValue());


        // Needs orderFeeInfo.tipInfo to be non-null. onClick only checks orderFeeInfo itself
        // before calling this.
        OrderFeeDetail.TipInfo tipInfo = orderFeeInfo.tipInfo;
        TipDialog.show(tipInfo.tip, tipInfo.randomTip, tipInfo.tipArray, tip -> {

            long endTime = System.currentTimeMillis();
            // Integer division gives whole seconds: 4,500 ms open is reported as 4. Stay time is
            // reported even when the tip did not change.
            EventReporter.reportSec(EventPage.TipFeeDialog.getValue(), EventAction.StayTime.getValue(), (endTime - startTime) / 1000);
            if (tip == lastTip) {
                return;
            }
            lastTip = tip;

            ProcessPaymentEvent event = new ProcessPaymentEvent(orderId);
            event.setAction(UpdateAction.UpdateTip);
            // The tip is sent multiplied by 100 as text: a tip of 5 is sent as 500 times the unit,
            // not as 5.
            event.setValue((tip * 100) + "");
            AppGlobals.adEventBus.post(event);

        });
    }

    public void hideView() {
        setVisibility(View.GONE);
    }

    /**
     * When both infos exist, cancel info wins: its totalCost is paid instead of the fee info's
     * needPay. With no order nothing happens.
     */
    public void onGotoPay() {
        if (order != null) {
            // For an abnormal order the fee-doubt event with value "2" is posted first, and
            // payment still goes ahead right after it.
            if (order.isOrderAbnormal()) {
                ProcessPaymentEvent event = new ProcessPaymentEvent(orderId);
                event.setAction(UpdateAction.UpdateFeeDoubt);
                event.setValue("2");
                AppGlobals.adEventBus.post(event);
            }

            if (order.getCancelInfo() != null) {
                payOrder(order.getCancelInfo().totalCost);
            } else if (order.getOrderFeeInfo() != null) {
                payOrder(order.getOrderFeeInfo().needPay);
            }
        }
    }

    /**
     * Every listener goes to onClick, which dispatches by view id. The fields must already be
     * assigned, which is why onViewCreated calls this last.
     */
    public void bindClickListeners() {
        feeDetailLine.setOnClickListener(this);
        gratuityLine.setOnClickListener(this);
        couponLine.setOnClickListener(this);
        ebLine.setOnClickListener(this);
        gotoDetail.setOnClickListener(this);
        cancelFeeText.setOnClickListener(this);
        cancelRuleLine.setOnClickListener(this);
        cancelFeeDetailLine.setOnClickListener(this);
        ebInfo.setOnClickListener(this);
        gotoPay.setOnClickListener(this);
        feeDoubt.setOnClickListener(this);
        prepayInfo.setOnClickListener(this);
    }

    public void showCouponDialog() {
        new CouponDialog(getContext()).show(order, orderFeeInfo).show();
    }

    public void showIntegralDialog() {
        // Passes the "integral" fee item to the dialog and posts the fee the user picks as
        // UpdateEcoin. The shown amount only changes after a later bindOrder.
        EcoinDialog.showDialog(orderFeeInfo.findFeeItem("integral"), fee -> {
            ProcessPaymentEvent event = new ProcessPaymentEvent(orderId);
            event.setAction(UpdateAction.UpdateEcoin);
            event.setValue(fee + "");
            AppGlobals.adEventBus.post(event);
        });
    }


    @Override
    public void onClick(View view) {
        // Taps that AppUtil.isFastClick rejects are dropped before dispatch, so a double tap does
        // not open two dialogs or start two payments.
        if (AppUtil.isFastClick()) {
            return;
        }


        // Most cases check that bindOrder has stored order or orderFeeInfo, so taps before the
        // first bind do nothing.
        switch (view.getId()) {
            case R.id.id_iv_prepay_info:
                if (orderFeeInfo != null) {
                    AppGlobals.orderApi.openUrlFromGlobal(orderFeeInfo.getFeeRemark("prepay"));
                }
                break;
            case R.id.id_cl_gratuity_line://小费
                if (orderFeeInfo != null) {
                    showTipDialog();
                }
                break;
            case R.id.id_cl_coupon_line:
                if (orderFeeInfo != null) {
                    showCouponDialog();
                }
                break;
            case R.id.id_cl_eb_line://e币使用
                if (orderFeeInfo != null) {
                    showIntegralDialog();
                }
                break;
            case R.id.id_tv_goto_detail:
            // Both detail links share one branch. A canceled order with a charged fee opens
            // detailUrl, one without a charged fee opens prepayUrl, and otherwise the fee info's
            // detailUrl opens.
            case R.id.id_tv_cancel_fee_detail://查看详情
                if (order != null && order.getCancelInfo() != null) {
                    if (order.getCancelInfo().isFeeCharged()) {
                        AppGlobals.orderApi.openUrlFromGlobal(order.getCancelInfo().detailUrl);
                    } else {
                        AppGlobals.orderApi.openUrlFromGlobal(order.getCancelInfo().prepayUrl);
                    }
                } else if (orderFeeInfo != null) {
                    AppGlobals.orderApi.openUrlFromGlobal(orderFeeInfo.detailUrl);
                }
                break;
            case R.id.id_tv_cancel_rule://查看规则
                if (order != null && order.getCancelInfo() != null) {
                    AppGlobals.orderApi.openUrlFromGlobal(order.getCancelInfo().cancelRuleUrl);
                }
                break;
            case R.id.id_tv_goto_pay:
                onGotoPay();
                break;
            case R.id.id_tv_fee_doubt:
                postFeeDoubt();
                break;
            case R.id.id_iv_eb_info:
                if (orderFeeInfo != null) {
                    AppGlobals.orderApi.openUrlFromGlobal(orderFeeInfo.getFeeRemark("integral"));
                }
                break;
        }
    }


    /**
     * Looks up every view the panel uses and then registers click handling. bindOrder relies on
     * all of these fields being set, so the stub must be inflated first.
     */
    @Override
    public void onViewCreated(View mView) {
        normalFeeContainer = mView.findViewById(R.id.id_ll_normal_fee_container);
        cancelFeeContainer = mView.findViewById(R.id.id_ll_cancel_fee_container);

        needPayContainer = mView.findViewById(R.id.id_cl_need_pay_money_container);

        feeDetailLine = mView.findViewById(R.id.id_cl_fee_detail_line);
        gratuityLine = mView.findViewById(R.id.id_cl_gratuity_line);
        couponLine = mView.findViewById(R.id.id_cl_coupon_line);
        ebLine = mView.findViewById(R.id.id_cl_eb_line);

        ebLineContainer = mView.findViewById(R.id.id_ll_eb_line_container);

        prepayLineContainer = mView.findViewById(R.id.id_ll_prepay_line_container);
        prepayTitle = mView.findViewById(R.id.id_tv_prepay_title);
        prepayContent = mView.findViewById(R.id.id_tv_prepay_content);
        prepayLine = mView.findViewById(R.id.id_cl_prepay_line);
        prepayInfo = mView.findViewById(R.id.id_iv_prepay_info);

        feeTitle = mView.findViewById(R.id.id_tv_fee_title);
        feeContent = mView.findViewById(R.id.id_tv_fee_content);

        gratuityTitle = mView.findViewById(R.id.id_tv_gratuity_title);
        gratuityContent = mView.findViewById(R.id.id_tv_gratuity_content);

        couponTitle = mView.findViewById(R.id.id_tv_coupon_title);
        couponContent = mView.findViewById(R.id.id_tv_coupon_content);

        ebTitle = mView.findViewById(R.id.id_tv_eb_title);
        ebContent = mView.findViewById(R.id.id_tv_eb_content);

        needPayMoney = mView.findViewById(R.id.id_tv_need_pay_momey);
        gotoDetail = mView.findViewById(R.id.id_tv_goto_detail);


        cancelReason = mView.findViewById(R.id.id_tv_cancel_reason);
        cancelRuleLine = mView.findViewById(R.id.id_tv_cancel_rule);
        cancelFeeText = mView.findViewById(R.id.id_tv_cancel_fee);
        cancelFeeDetailLine = mView.findViewById(R.id.id_tv_cancel_fee_detail);
        detailSkip = mView.findViewById(R.id.id_tv_detail_skip);
        ebInfo = mView.findViewById(R.id.id_iv_eb_info);

        gotoPay = mView.findViewById(R.id.id_tv_goto_pay);
        feeDoubt = mView.findViewById(R.id.id_tv_fee_doubt);
        cancelIcon = mView.findViewById(R.id.id_iv_cancel_icon);

        bindClickListeners();
    }


    @Override
    public int getLayoutId() {
        // Takes the layout id from the ViewStub itself, so the layout is chosen where the stub is
        // declared.
        return getViewStub().getLayoutResource();
    }

    /**
     * Normal shows the breakdown and the amount-to-pay row and hides the cancel panel; cancel does
     * the opposite and also hides the amount-to-pay row. Both tell the listener the fee is shown,
     * while hidden hides the whole view and calls onHideFee.
     */
    public void showState(int state) {


        switch (state) {

            case stateNormal://正常费用
                setVisibility(View.VISIBLE);
                listener.onShowFee();
                normalFeeContainer.setVisibility(View.VISIBLE);
                cancelFeeContainer.setVisibility(View.GONE);
                needPayContainer.setVisibility(View.VISIBLE);
                break;
            case stateCancel://取消费用
                setVisibility(View.VISIBLE);
                listener.onShowFee();
                normalFeeContainer.setVisibility(View.GONE);
                cancelFeeContainer.setVisibility(View.VISIBLE);
                needPayContainer.setVisibility(View.GONE);
                break;
            case stateHidden:
                setVisibility(View.GONE);
                listener.onHideFee();
                break;
        }

    }

    /**
     * show=true shows the cancel fee amount and its detail link and hides the icon. show=false
     * hides the amount, shows the icon, and keeps the detail link only when isCancel is true. For
     * example, (false, false) leaves only the icon visible.
     */
    public void updateCancelVisibility(boolean show, boolean isCancel) {
        if (show) {
            cancelFeeText.setVisibility(View.VISIBLE);
            cancelFeeDetailLine.setVisibility(View.VISIBLE);
            cancelIcon.setVisibility(View.GONE);
        } else {
            cancelFeeText.setVisibility(View.GONE);
            if (isCancel) {
                cancelFeeDetailLine.setVisibility(View.VISIBLE);
            } else {
                cancelFeeDetailLine.setVisibility(View.GONE);
            }
            cancelIcon.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each call rebuilds the panel from the given order. readOnly hides the pay and fee-doubt
     * buttons, and in the normal state it also hides the row breakdown, leaving only the total.
     */
    public void bindOrder(boolean readOnly, OrderDetailResponse order, FeeViewListener listener) {
        cancelInfo = null;
        this.listener = listener;
        // An order with no sid, or with neither fee info nor cancel info, hides the panel and
        // returns. It returns before order, orderId and orderFeeInfo are overwritten, so they keep
        // their previous values.
        if (TextUtils.isEmpty(order.getDaijiaOrderSid()) || (order.getOrderFeeInfo() == null && order.getCancelInfo() == null)) {
            showState(stateHidden);
            return;
        }
        setVisibility(View.VISIBLE);
        this.order = order;
        orderId = order.getDaijiaOrderSid();
        this.orderFeeInfo = order.getOrderFeeInfo();
        // 显示异常按钮
        if (order.isOrderAbnormal()) {
            gotoPay.setText("费用正常，去支付");
        } else {
            gotoPay.setText("去支付");
        }


        // Only these two order types get the cancel panel. Any other type is shown as a normal fee
        // or hidden.
        if (order.getOrderType() == OrderState.Canceled || order.getOrderType() == OrderState.CanceledByDriverNew) {
            // The cancel state is shown before cancelInfo is checked. When it is null, the panel
            // is visible but its texts and buttons are not updated here.
            showState(stateCancel);
            cancelInfo = order.getCancelInfo();

            if (cancelInfo != null) {
                cancelReason.setText(cancelInfo.cancelReason);
                cancelFeeText.setText(PriceFormatter.formatPriceWithUnit(cancelInfo.totalCost));
                // When the fee was charged, its amount and detail link are shown. When it was not
                // charged, the amount is hidden and the detail link shows only for orders where
                // isOrderCanceled is true; for those the link text is replaced as well.
                if (cancelInfo.isFeeCharged()) {
                    updateCancelVisibility(true, order.isOrderCanceled());

                } else {
                    updateCancelVisibility(false, order.isOrderCanceled());

                    if (order.isOrderCanceled()) {
                        detailSkip.setText("预付款查询");
                    }
                }

                if (readOnly) {
                    gotoPay.setVisibility(View.GONE);
                    feeDoubt.setVisibility(View.GONE);
                } else {
                    // A zero total leaves nothing to pay, so both buttons are hidden. Otherwise
                    // pay shows, and fee-doubt shows only for abnormal orders.
                    if (cancelInfo.totalCost != 0) {
                        gotoPay.setVisibility(View.VISIBLE);
                        feeDoubt.setVisibility(order.isOrderAbnormal() ? View.VISIBLE : View.GONE);

                    } else {
                        gotoPay.setVisibility(View.GONE);
                        feeDoubt.setVisibility(View.GONE);
                    }


                }
            }
        } else if (order.getDaijiaOrderInfo() != null && order.getOrderFeeInfo() != null) {
            showState(stateNormal);

            if (readOnly) {
                gotoPay.setVisibility(View.GONE);
                feeDoubt.setVisibility(View.GONE);
                normalFeeContainer.setVisibility(View.GONE);
                // Read-only mode shows orderFeeInfo.total here, while the editable path below
                // shows needPay.
                needPayMoney.setText(PriceFormatter.formatPrice(orderFeeInfo.total));
            } else {

                // Each row below appears only if its fee item key exists in orderFeeInfo, so a key
                // missing from the data hides that row.
                if (orderFeeInfo.findFeeItem("total") == null) {
                    feeDetailLine.setVisibility(View.GONE);
                } else {
                    feeDetailLine.setVisibility(View.VISIBLE);
                    feeTitle.setText(orderFeeInfo.getFeeTitle("total"));
                    // The three trailing spaces are part of the text, placed after the amount and
                    // its unit.
                    feeContent.setText(PriceFormatter.formatPriceWithSuffix(orderFeeInfo.getFeeAmount("total"), orderFeeInfo.getFeeUnit("total")) + "   ");
                }


                //在线打赏
                if (orderFeeInfo.findFeeItem("online_tip") == null) {
                    gratuityLine.setVisibility(View.GONE);

                } else {
                    gratuityLine.setVisibility(View.VISIBLE);
                    gratuityTitle.setText(orderFeeInfo.getFeeTitle("online_tip"));

                    float tip = orderFeeInfo.getFeeAmount("online_tip");
                    // A tip of 0 or less shows a prompt asking the user to choose a tip instead of
                    // an amount.
                    if (tip > 0) {
                        gratuityContent.setText(PriceFormatter.formatPriceWithSuffix(tip, orderFeeInfo.getFeeUnit("online_tip")));
                    } else {
                        gratuityContent.setText("请选择小费");
                    }
                }

                //优惠券
                if (orderFeeInfo.findFeeItem("coupon_fee") == null) {
                    couponLine.setVisibility(View.GONE);
                } else {
                    couponLine.setVisibility(View.VISIBLE);
                    couponTitle.setText(orderFeeInfo.getFeeTitle("coupon_fee"));
                    float feeAmount = orderFeeInfo.getFeeAmount("coupon_fee");
                    // Coupon discount values 0 and 3 show the amount in red with an arrow. Values
                    // 1 and 2 show grey text with an arrow. Any other value leaves the row's text
                    // and colour from the previous bind.
                    if (orderFeeInfo.getCouponDiscount() == 0 || orderFeeInfo.getCouponDiscount() == 3) {
                        // The unit is joined into the format string, so 12.5 with unit U becomes
                        // "12.50U". The red span covers the whole text.
                        SpannableString ss = new SpannableString(String.format(Locale.getDefault(), "%.2f" + orderFeeInfo.getFeeUnit("coupon_fee"), feeAmount));
                        ForegroundColorSpan span = new ForegroundColorSpan(getContext().getResources().getColor(R.color.red_FF4B14));
                        ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        couponContent.setText(ss);
                        Drawable drawable = getContext().getResources().getDrawable(R.drawable.add_arrow);
                        couponContent.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

                    } else if (orderFeeInfo.getCouponDiscount() == 1) {
                        couponContent.setTextColor(getContext().getResources().getColor(R.color.color_7d7e80));
                        Drawable drawable = getContext().getResources().getDrawable(R.drawable.add_arrow);
                        couponContent.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                        couponContent.setText("无可用代驾劵");
                    } else if (orderFeeInfo.getCouponDiscount() == 2) {
                        couponContent.setTextColor(getContext().getResources().getColor(R.color.color_7d7e80));
                        Drawable drawable = getContext().getResources().getDrawable(R.drawable.add_arrow);
                        couponContent.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                        couponContent.setText("不使用代驾券");
                    }
                }

                if (orderFeeInfo.findFeeItem("integral") == null) {
                    ebLineContainer.setVisibility(View.GONE);
                } else {
                    ebLineContainer.setVisibility(View.VISIBLE);
                    ebTitle.setText(orderFeeInfo.getFeeTitle("integral"));
                    float eCoin = orderFeeInfo.getFeeAmount("integral");
                    // An e-coin amount of exactly 0 shows grey "not using" text. Any other amount
                    // shows the number with its unit, and the text colour set by an earlier bind
                    // stays as it was.
                    if (eCoin == 0) {
                        ebContent.setTextColor(getContext().getResources().getColor(R.color.color_7d7e80));
                        Drawable drawable = getContext().getResources().getDrawable(R.drawable.add_arrow);
                        ebContent.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                        ebContent.setText("不使用e币");
                    } else {
                        ebContent.setText(PriceFormatter.formatPriceWithSuffix(eCoin, orderFeeInfo.getFeeUnit("integral")));
                    }
                }

                //预付费提示
                if (orderFeeInfo.findFeeItem("prepay") == null) {
                    prepayLineContainer.setVisibility(View.GONE);
                } else {
                    prepayLineContainer.setVisibility(View.VISIBLE);
                    prepayTitle.setText(orderFeeInfo.getFeeTitle("prepay"));
                    prepayContent.setTextColor(getContext().getResources().getColor(R.color.red_FF4B14));
                    prepayContent.setText(PriceFormatter.formatPriceWithSuffix(orderFeeInfo.getFeeAmount("prepay"), orderFeeInfo.getFeeUnit("prepay")));
                }
                // In the editable normal state the pay button is always shown, even when needPay
                // is 0; payOrder sends that case down its zero-amount path.
                gotoPay.setVisibility(View.VISIBLE);
                feeDoubt.setVisibility(order.isOrderAbnormal() ? View.VISIBLE : View.GONE);

                needPayMoney.setText(PriceFormatter.formatPrice(orderFeeInfo.needPay));
            }
        } else {
            showState(stateHidden);
        }

    }

    /**
     * An amount of zero or less skips the payment screen and asks PaymentManager to settle the
     * order directly, with the result coming back as a message to PayResultHandler. A positive
     * amount first asks PayApi.unifiedPay for payment info and then opens EDJPaymentActivity.
     */
    public void payOrder(float needPay) {


        //需要支付的费用为0
        if (needPay <= 0) {
            JsonObject payExtra = new JsonObject();
            payExtra.addProperty("scene", PayChannel.PayOrder.getValue());
            payExtra.addProperty("type", PayScene.DaijiaOrderPayment.getValue());
            payExtra.addProperty("order_id", orderId);
            payExtra.addProperty("pay_channel_list", "");
            payExtra.addProperty("recharge_fee", "");
            // need_pay is sent as 0 here. The positive path adds need_pay=1 only after the server
            // returns a pay item.
            payExtra.addProperty("need_pay", 0);
            String extraJsonStr = AppGlobals.gson.toJson(payExtra, JsonObject.class);
            PaymentManager.getInstance().requestPay(new PayResultHandler(),
                    PayChannel.PayOrder.getValue(), PayScene.DaijiaOrderPayment.getValue(),
                    orderId, "", 0, 0, extraJsonStr, 0.0, "");
        } else {
            //构建支付需要的一些基本参数 start
            JsonObject payExtra = new JsonObject();
            payExtra.addProperty("scene", PayChannel.PayOrder.getValue()); // 支付
            payExtra.addProperty("type", PayScene.DaijiaOrderPayment.getValue());
            payExtra.addProperty("order_id", orderId);
            payExtra.addProperty("select_pay_channel", "");
            payExtra.addProperty("pay_channel_list", "");
            payExtra.addProperty("query_habit", 1);
            payExtra.addProperty("recharge_fee", "");
            // A one-element array holds the JSON so that the anonymous listener below can replace
            // it; a captured local String could not be reassigned.
            String extraJsonStr[] = new String[]{AppGlobals.gson.toJson(payExtra, JsonObject.class)};

            //构建支付需要的一些基本参数 end
            PayApi.unifiedPay(PayChannel.PayOrder.getValue(),
                    PayScene.DaijiaOrderPayment.getValue(), orderId, null,
                    0, 1, "0", "0", extraJsonStr[0],
                    new ResponseListener<JSONObject>() {
                        @Override
                        public void onSuccess(RequestHandle handle, JSONObject result) {
                            PayInfo response = result == null ? null : AppGlobals.gson.fromJson(result.toString(), PayInfo.class);
                            // A null result or a response without a pay item ends here with no
                            // message and no event, so the user sees nothing happen.
                            if (response != null && response.getPayItem() != null) {
                                payExtra.addProperty("need_pay", 1);

                                // The JSON is serialised again so that the payment screen gets the
                                // extra need_pay=1 added just above.
                                extraJsonStr[0] = AppGlobals.gson.toJson(payExtra, JsonObject.class);//更新额外的Json
                                EDJPaymentActivity.start(orderId, response, PayChannel.PayOrder.getValue(), PayScene.DaijiaOrderPayment.getValue(),
                                        1, 0, extraJsonStr[0], 0.0, "", new PayCallback() {
                                            @Override
                                            public void onBalancePay(String orderId, String resultInfo, JSONObject bundle) {
                                                ToastUtil.showMessage("支付成功");
                                                // Only balance_type 1 triggers the one-time auto-pay
                                                // prompt. A missing key reads as -1 and skips it.
                                                // The success event is posted in every case.
                                                int balanceType = bundle.optInt("balance_type", -1);
                                                if (balanceType == 1) {
                                                    showAutoPayOnce();
                                                }
                                                PaymentStateEvent paymentStateEvent = new PaymentStateEvent(orderId);
                                                paymentStateEvent.setConfirmed(true);
                                                paymentStateEvent.setStatus(PayChannel.PayOrder);
                                                AppGlobals.adEventBus.post(paymentStateEvent);
                                            }

                                            @Override
                                            public void onPayCancel(String orderId) {
                                                PaymentStateEvent paymentStateEvent = new PaymentStateEvent(orderId);
                                                paymentStateEvent.setStatus(PayChannel.PayOrder);
                                                paymentStateEvent.setConfirmed(false);
                                                AppGlobals.adEventBus.post(paymentStateEvent);
                                            }

                                            @Override
                                            public void onPayError(String orderId, ApiError error) {
                                                // Only error code 100 is posted, and it is posted as
                                                // confirmed. Other codes post no event; the payment
                                                // screen's own handling is not part of this
                                                // listener.
                                                if (error.code == 100) {
                                                    PaymentStateEvent paymentStateEvent = new PaymentStateEvent(orderId);
                                                    paymentStateEvent.setStatus(PayChannel.PayOrder);
                                                    paymentStateEvent.setConfirmed(true);
                                                    AppGlobals.adEventBus.post(paymentStateEvent);
                                                }
                                            }

                                            @Override
                                            public void onPrePay(String orderId) {

                                            }
                                        });
                            }
                        }

                        @Override
                        public void onError(RequestHandle handle, VolleyError error) {
                            // The server message is shown for every failure. Only an ApiError with
                            // code 100 also posts a confirmed payment state.
                            ToastUtil.showMessage(error.getMessage());

                            if (error instanceof ApiError && ((ApiError) error).code == 100) {
                                PaymentStateEvent paymentStateEvent = new PaymentStateEvent(orderId);
                                paymentStateEvent.setStatus(PayChannel.PayOrder);
                                paymentStateEvent.setConfirmed(true);
                                AppGlobals.adEventBus.post(paymentStateEvent);
                            }
                        }
                    });

        }
    }

    /**
     * showState calls onShowFee for the normal and cancel states and onHideFee for the hidden
     * state, so a host can resize around the panel.
     */
    public interface FeeViewListener extends Serializable {
        public void onHideFee();

        public void onShowFee();
    }

    /**
     * Static so that it holds no reference to the view. Built with the no-argument Handler
     * constructor, so it binds to the Looper of the thread that calls payOrder, and that thread
     * must have one.
     */
    public static class PayResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case PaymentManager.MSG_ORDER_ERROR:
                    // The error message carries a Bundle with the "order_id" and a serialised
                    // "error". Any other shape fails at these casts.
                    Bundle data = (Bundle) msg.obj;
                    String orderId = data.getString("order_id");
                    VolleyError error = (VolleyError) data.getSerializable("error");

                    PaymentStateEvent paymentStateEvent = new PaymentStateEvent(orderId);
                    paymentStateEvent.setStatus(PayChannel.PayOrder);

                    ToastUtil.showMessage(error.getMessage());
                    if (error instanceof ApiError) {
                        // The ApiError code is stored as the retry count, and the payment counts
                        // as confirmed only when that code is 100. A non-API error is always
                        // posted as unconfirmed.
                        paymentStateEvent.setRetryCount(((ApiError) error).code);
                        paymentStateEvent.setConfirmed(((ApiError) error).code == 100);

                    } else {
                        paymentStateEvent.setConfirmed(false);
                    }
                    AppGlobals.adEventBus.post(paymentStateEvent);
                    break;
                case PaymentManager.MSG_ORDER_RESULT:
                    PayOrderResult payResult = (PayOrderResult) msg.obj;

                    // A result without pay info posts nothing. A successful result posts a
                    // confirmed event for the order id carried in the result.
                    if (payResult != null && payResult.getPayInfo() != null) {
                        paymentStateEvent = new PaymentStateEvent(payResult.getOrderId());
                        paymentStateEvent.setStatus(PayChannel.PayOrder);
                        paymentStateEvent.setConfirmed(true);
                        AppGlobals.adEventBus.post(paymentStateEvent);
                    }

                    break;
            }
        }
    }

}
