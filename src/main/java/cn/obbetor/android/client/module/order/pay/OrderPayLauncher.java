/*
 * Starts payment for a booking and handles its success. launchPay can first bind a coupon through
 * OrderApi, and it opens PayRequester only when that call returns code 0. launchFreePay instead
 * notifies the server of a prepay. Both success paths end in paid, which clears the shared
 * OrderSubmitManager.isPaying flag that opening the payment set. It then posts refresh and cost
 * events and opens the current orders from the top activity.
 */
package cn.obbetor.android.client.module.order.pay;

import android.app.Activity;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.request.BaseActivityInfo;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.ParamKeys;
import cn.obbetor.android.client.core.event.OrderRefreshRequestEvent;
import cn.obbetor.android.client.event.order.OrderCostEvent;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.payment.PayChannel;
import cn.obbetor.android.client.module.shouqi.ui.pay.PayRequester;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.order.model.PrePayNotifyRequest;

import com.android.volley.Response;

/** Pays a female-driver booking: the prepay of its estimate, or what it still owes; settles it when nothing is due. */
public class OrderPayLauncher {

    /** payState 1 prepays cost.fee, 2 pays the amount owed; a chosen coupon is bound to the booking first. */
    public static void launchPay(OrderInfo order, final EstimateCost cost, CouponResponse coupon, final int payState,
                                 String from, final String payKind) {
        final String orderId = order.getOrderId();
        // Deferred so the same payment step runs either at once or after the coupon update
        // succeeds.
        final Runnable pay = new Runnable() {
            @Override
            public void run() {
                // Any payState other than 2 takes the prepay channel; the amount is cost.fee in
                // both cases, and a payKind matching REAL_PAY_KEY sends 1, anything else 0.
                PayRequester.open(payState == 2 ? PayChannel.PayOrder : PayChannel.PrePay, orderId, cost.fee,
                        ParamKeys.REAL_PAY_KEY.equals(payKind) ? 1 : 0, PayRequester.paidCallback(OrderPayLauncher::paid),
                        scene -> OrderSubmitManager.isPaying = true);
            }
        };
        if (coupon == null) {
            pay.run();
            return;
        }
        OrderApi.updateOrderPay(orderId, coupon.couponSN, coupon.couponMoney,
                response -> {
                    // A non-zero code shows the server message, and no payment opens.
                    if (response.code == 0) {
                        pay.run();
                    } else {
                        ToastUtil.showMessage(response.message);
                    }
                }, error -> ToastUtil.showMessage(error.getLocalizedMessage()));
    }

    /** Nothing to pay (a coupon covers it): tells the server the booking is prepaid with bonusSn. */
    public static void launchFreePay(String orderId, String bonusSn) {
        PrePayNotifyRequest.prePayNotify(orderId, bonusSn, new Response.Listener<BaseActivityInfo>() {
            @Override
            public void onResponse(BaseActivityInfo response) {
                if (response.code == 0) {
                    // Same success path as launchPay, so the flag reset and the screens shown
                    // match.
                    paid();
                } else {
                    ToastUtil.showMessage(response.message);
                }
            }
        }, error -> ToastUtil.showMessage(error.getLocalizedMessage()));
    }

    /** Closes FemaleOrderActivity (a null OrderCostEvent) and opens the current orders. */
    private static void paid() {
        // Reset here because opening the payment set it to true.
        OrderSubmitManager.isPaying = false;
        ToastUtil.showMessage("您的订单支付成功");
        AppGlobals.adEventBus.post(new OrderRefreshRequestEvent(null));
        AppGlobals.eventBus.post(new OrderCostEvent(null));
        Activity top = EDJApp.getInstance().getTopActivity();
        // With no activity on top, the orders screen is skipped but the events are still posted.
        if (top != null) {
            OrdersActivity.launch(top, "", true);
        }
    }
}
