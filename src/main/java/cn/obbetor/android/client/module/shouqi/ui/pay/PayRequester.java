package cn.obbetor.android.client.module.shouqi.ui.pay;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.ParamKeys;
import cn.obbetor.android.client.core.event.OrderRefreshRequestEvent;
import cn.obbetor.android.client.core.event.RefreshEvent;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import cn.obbetor.android.client.module.payment.PayCallback;
import cn.obbetor.android.client.module.payment.PayChannel;
import cn.obbetor.android.client.module.payment.PayScene;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.order.model.PayInfo;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/** Pays an amount of an order through the cashier: common.pay.pay_type_list, then EDJPaymentActivity. */
public class PayRequester {

    /**
     * owed: the amount is due on the order (scene PayOrder), else a prepay (PrePay). REAL_PAY asks for
     * a real payment (need_pay). started gets the scene once the cashier opens; after a payment the
     * waiting screens hear RefreshEvent.
     */
    public static void pay(boolean owed, String orderId, double fee, String payKind, ResultCallback<Integer> started) {
        open(owed ? PayChannel.PayOrder : PayChannel.PrePay, orderId, fee, ParamKeys.REAL_PAY_KEY.equals(payKind) ? 1 : 0,
                paidCallback(PayRequester::paid), started);
    }

    /** Runs paid after a payment or a balance payment; an error ends the paying state. */
    public static PayCallback paidCallback(final Runnable paid) {
        return new PayCallback() {
            @Override
            public void onPaySuccess(String id) {
                paid.run();
            }

            @Override
            public void onBalancePay(String id, String sdk, JSONObject invoke) {
                paid.run();
            }

            @Override
            public void onPayError(String id, ApiError error) {
                OrderSubmitManager.isPaying = false;
            }
        };
    }

    private static void paid() {
        OrderSubmitManager.isPaying = false;
        ToastUtil.showMessage("支付成功");
        AppGlobals.adEventBus.post(new OrderRefreshRequestEvent(null));
        AppGlobals.eventBus.post(new RefreshEvent(null));
    }

    /** Asks the cashier for the pay channels of the order and opens it; nothing opens without a pay item. */
    public static void open(final PayChannel scene, final String orderId, double fee, final int needPay,
                            final PayCallback payCallback, final ResultCallback<Integer> started) {
        final int type = PayScene.DaijiaOrderPayment.getValue();
        PayApi.getPayTypeList(scene.getValue(), type, orderId, null, null, 1, 0, String.valueOf(fee), null,
                new ResponseListener<PayInfo>() {
                    @Override
                    public void onSuccess(RequestHandle handle, PayInfo payInfo) {
                        if (payInfo == null || payInfo.getPayItem() == null) {
                            return;
                        }
                        EDJPaymentActivity.start(orderId, payInfo, scene.getValue(), type, needPay, 0, null, 0.0, "", payCallback);
                        if (started != null) {
                            started.onResult(scene.getValue());
                        }
                    }

                    @Override
                    public void onError(RequestHandle handle, VolleyError error) {
                        ToastUtil.showMessage(error.getMessage());
                    }
                });
    }
}
