/*
 * Singleton for payments. requestPay and prePay get a pay order from PayApi.unifiedPay and post
 * the answer to the caller's Handler. pay hands the pay info to the Alipay SDK on a worker thread,
 * or to the WeChat or UnionPay SDK. handleActivityResult turns UnionPay's result into a message.
 * startPayStatusQuery polls the server up to ten times, 3 s apart, and posts a PaymentFlagEvent.
 * The shared state is the static paying flag, which send clears on the codes that end an SDK step,
 * and the queries map of running polls, guarded by synchronizing on it.
 */
package cn.obbetor.android.client.module.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.android.app.sdk.AliPay;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.ParamKeys;
import cn.obbetor.android.client.module.payment.event.PaymentFlagEvent;
import cn.obbetor.android.client.order.model.StatusResponse;

/**
 * Payments: asks the cashier API for a pay order, hands it to the payment SDK of the channel and
 * reports the result to the screen's handler (2061/2060 order result or error, 2030 Alipay,
 * 2031 WeChat, 2032 UnionPay success, 2020 failure).
 */
public class PaymentManager {

    /**
     * Message codes for the caller's handler: prePay sends 2010 or 2011, pay sends 2020, 2030 or
     * 2032, and requestPay sends 2060 or 2061.
     */
    public static final int MSG_PREPAY_FAILED = 2010;
    public static final int MSG_PREPAY_SUCCESS = 2011;
    public static final int MSG_PAY_FAILED = 2020;
    public static final int MSG_PAY_ALIPAY = 2030;
    public static final int MSG_PAY_UP_SUCCESS = 2032;
    public static final int MSG_ORDER_ERROR = 2060;
    public static final int MSG_ORDER_RESULT = 2061;
    /** Channels as the screens number them. */
    public static final int CHANNEL_ALIPAY = 1;
    public static final int CHANNEL_WECHAT = 2;
    public static final int CHANNEL_UNIONPAY = 3;
    /**
     * pay routes this code through Alipay, like CHANNEL_ALIPAY.
     */
    public static final int CHANNEL_DEFAULT = 5;
    /**
     * pay routes this code through UnionPay, like CHANNEL_UNIONPAY.
     */
    public static final int CHANNEL_UNION_AGG = 8;

    /**
     * At most 10 queries. The first runs at once and each of the other 9 follows a 3 s wait, so a
     * poll that never sees a paid status gives up after about 27 s plus response times.
     */
    private static final long QUERY_INTERVAL_MS = 3000L;
    private static final int QUERY_MAX_TIMES = 10;
    private static PaymentManager instance;

    /**
     * Maps order id to the number of failed queries of a running poll; a key being present is what
     * keeps the poll alive. Every access synchronizes on this map.
     */
    private final Map<String, Integer> queries = new HashMap<String, Integer>();
    /**
     * volatile so that isPaying reads the latest value whatever thread last wrote it.
     */
    private static volatile boolean paying;

    /**
     * Lazily created; synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    /** Asks the cashier for a pay order; the result goes to the handler as 2061 or 2060. */
    public void requestPay(final Handler handler, int scene, int type, final String orderId, String channels,
                           int rechargeFee, int needPay, String option, double agentPayFee, String callbackUrl) {
        // agentPayFee is sent as its decimal string, so 12.5 goes as "12.5".
        PayApi.unifiedPay(scene, type, orderId, channels, rechargeFee, needPay, String.valueOf(agentPayFee), callbackUrl,
                option, new ResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(RequestHandle requestHandle, JSONObject result) {
                        // The whole response is wrapped with the order id so the screen knows
                        // which order it belongs to.
                        send(handler, MSG_ORDER_RESULT, new PayOrderResult(orderId, result));
                    }

                    @Override
                    public void onError(RequestHandle requestHandle, VolleyError error) {
                        // The error message carries the order id and the VolleyError, which the
                        // Bundle stores as a Serializable.
                        Bundle data = new Bundle();
                        data.putString("order_id", orderId);
                        data.putSerializable("error", error);
                        send(handler, MSG_ORDER_ERROR, data);
                    }
                });
    }

    /**
     * Asks the cashier for a pay order of one channel for the given orders (order id to cents).
     * The handler gets 2011 with code, company (the channel) and data (the SDK pay info), or 2010
     * with message.
     */
    public void prePay(final Handler handler, String amountCents, final int channel, ParamKeys.PayType type,
                       Map<String, String> orderFees) {
        // RECHARGE gives scene 3 and type 3; SQPAY gives scene 1 and type 2; any other type gives
        // scene 1 and type 1.
        boolean recharge = type == ParamKeys.PayType.RECHARGE;
        int scene = recharge ? PayChannel.PayRecharge.getValue() : PayChannel.PayOrder.getValue();
        int payScene = recharge ? PayScene.PersonRechargePayment.getValue()
                : type == ParamKeys.PayType.SQPAY ? PayScene.SQOrderPayment.getValue() : PayScene.DaijiaOrderPayment.getValue();
        // Only the map's keys are sent, comma-joined, so {"a"->"100", "b"->"200"} gives "a,b" in
        // the map's iteration order; a null map gives "".
        String orderIds = orderFees == null ? "" : TextUtils.join(",", orderFees.keySet());
        // A one-entry channel list marked checked: channel 2 with amountCents "1500" gives
        // [{"channel":2,"fee":"1500","checked":1}].
        String channels = "[{\"channel\":" + channel + ",\"fee\":\"" + amountCents + "\",\"checked\":1}]";
        // For a recharge, cents are turned into whole units with the fraction dropped: "1550"
        // gives 15, and non-numeric text gives 0. Other types leave it at 0.
        int rechargeFee = 0;
        if (recharge) {
            try {
                rechargeFee = (int) (Double.parseDouble(amountCents) / 100);
            } catch (NumberFormatException e) {
                rechargeFee = 0;
            }
        }
        PayApi.unifiedPay(scene, payScene, orderIds, channels, rechargeFee, 1, "", "", "",
                new ResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(RequestHandle requestHandle, JSONObject result) {
                        Bundle data = new Bundle();
                        data.putInt("code", 0);
                        data.putInt("company", channel);
                        // "data" holds the response's invoke field as a string, or null when the
                        // response or the field is missing.
                        data.putString("data", result == null ? null : result.optString("invoke", null));
                        send(handler, MSG_PREPAY_SUCCESS, data);
                    }

                    @Override
                    public void onError(RequestHandle requestHandle, VolleyError error) {
                        Bundle data = new Bundle();
                        // The message comes from VolleyError.getMessage and may be null.
                        data.putString("message", error.getMessage());
                        send(handler, MSG_PREPAY_FAILED, data);
                    }
                });
    }

    /** True from handing a pay order to an SDK until its result arrived. */
    public static boolean isPaying() {
        return paying;
    }

    /** Hands a pay order to the SDK of the channel. */
    public void pay(final Activity activity, final Handler handler, int channel, final String payInfo) {
        // Set before the checks; each failure path below goes through send with MSG_PAY_FAILED,
        // which clears it again.
        paying = true;
        if (activity == null || TextUtils.isEmpty(payInfo)) {
            send(handler, MSG_PAY_FAILED, null);
            return;
        }
        switch (channel) {
            case CHANNEL_ALIPAY:
            case CHANNEL_DEFAULT:
                // The Alipay pay call runs on a new thread, and its result string is posted as
                // 2030, which also clears paying.
                new Thread() {
                    public void run() {
                        String result = new AliPay(activity, handler).pay(payInfo);
                        send(handler, MSG_PAY_ALIPAY, result);
                    }
                }.start();
                break;
            case CHANNEL_WECHAT:
                // A WeChat result arrives later through its own callback screen; only a failure to
                // send the request is reported here.
                if (!payWithWechat(activity, payInfo)) {
                    send(handler, MSG_PAY_FAILED, null);
                }
                break;
            case CHANNEL_UNIONPAY:
            case CHANNEL_UNION_AGG:
                // UnionPay opens its own screen; its result comes back through
                // handleActivityResult.
                UPPayAssistEx.startPay(activity, null, null, payInfo, "00");
                break;
            // Channel codes not listed above fail at once.
            default:
                send(handler, MSG_PAY_FAILED, null);
                break;
        }
    }

    /** WeChat answers through its own callback screen, which posts WxPayEvent. */
    private boolean payWithWechat(Activity activity, String payInfo) {
        // payInfo must be JSON with the WeChat fields; a parse error or any exception returns
        // false, and pay then reports failure.
        try {
            JSONObject json = new JSONObject(payInfo);
            PayReq req = new PayReq();
            req.appId = json.optString("appid");
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.packageValue = json.optString("package");
            req.sign = json.optString("sign");
            // The API is created and registered with the app id taken from the pay info before the
            // request is sent.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
            api.registerApp(req.appId);
            return api.sendReq(req);
        } catch (Exception e) {
            return false;
        }
    }

    /** The UnionPay screen returns its result as the "pay_result" extra. */
    public void handleActivityResult(Handler handler, Intent data) {
        // Intents without the pay_result extra are ignored; a value other than success or fail,
        // case-insensitively, sends nothing.
        if (data == null || data.getExtras() == null || !data.hasExtra("pay_result")) {
            return;
        }
        String result = data.getStringExtra("pay_result");
        if ("success".equalsIgnoreCase(result)) {
            send(handler, MSG_PAY_UP_SUCCESS, null);
        } else if ("fail".equalsIgnoreCase(result)) {
            send(handler, MSG_PAY_FAILED, null);
        }
    }

    /** Tells the server that the orders were paid. */
    public void notifyPaySuccess(ParamKeys.PayType type, List<String> orderIds) {
        // Nothing is sent for a null or empty list.
        if (orderIds == null || orderIds.isEmpty()) {
            return;
        }
        // A null type is sent as PAY's name, and the ids are comma-joined.
        Map<String, String> params = BaseRequest.createParams("method", "c.order.pay.notify",
                "type", type == null ? ParamKeys.PayType.PAY.name() : type.name(),
                "order_ids", TextUtils.join(",", orderIds));
        // No listener is given, so the server's answer is not handled here.
        new RequestHandle(params).send(JSONObject.class, (ResponseListener<JSONObject>) null);
    }

    /** Polls the pay status of an order until it is paid; then posts PaymentFlagEvent(orderId, true). */
    public void startPayStatusQuery(final String orderId) {
        // An empty id is ignored, and a poll already running for the same id is not started twice.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        synchronized (queries) {
            if (queries.containsKey(orderId)) {
                return;
            }
            queries.put(orderId, 0);
        }
        queryOnce(orderId);
    }

    private void queryOnce(final String orderId) {
        PayApi.queryPayStatus(orderId, PayChannel.PayOrder.getValue(), PayScene.DaijiaOrderPayment.getValue(),
                new ResponseListener<StatusResponse>() {
                    @Override
                    public void onSuccess(RequestHandle requestHandle, StatusResponse result) {
                        // A status of "2" counts as paid; any other status, a null result or an
                        // error moves on to the next try.
                        if (result != null && "2".equals(result.status)) {
                            finish(orderId, true);
                        } else {
                            next(orderId);
                        }
                    }

                    @Override
                    public void onError(RequestHandle requestHandle, VolleyError error) {
                        next(orderId);
                    }
                });
    }

    /**
     * Counts one failed try. Below ten tries it schedules the next query 3 s later; at the tenth
     * it removes the poll and posts PaymentFlagEvent(orderId, false).
     */
    private void next(final String orderId) {
        synchronized (queries) {
            Integer times = queries.get(orderId);
            // A missing key means the poll was stopped or already finished, so nothing more is
            // scheduled.
            if (times == null) {
                return;
            }
            if (times + 1 >= QUERY_MAX_TIMES) {
                queries.remove(orderId);
                AppGlobals.adEventBus.post(new PaymentFlagEvent(orderId, false));
                return;
            }
            queries.put(orderId, times + 1);
        }
        // The runnable checks the key again, so stopPayStatusQuery during the 3 s wait cancels the
        // next query.
        EDJApp.handler.postDelayed(new Runnable() {
            public void run() {
                boolean running;
                synchronized (queries) {
                    running = queries.containsKey(orderId);
                }
                if (running) {
                    queryOnce(orderId);
                }
            }
        }, QUERY_INTERVAL_MS);
    }

    private void finish(String orderId, boolean paid) {
        synchronized (queries) {
            // remove returns null when the poll was already stopped or ended, so each started poll
            // posts at most one PaymentFlagEvent.
            if (queries.remove(orderId) == null) {
                return;
            }
        }
        AppGlobals.adEventBus.post(new PaymentFlagEvent(orderId, paid));
    }

    /**
     * After removal, a query still in flight finds no key in finish or next, and its result is
     * dropped.
     */
    public void stopPayStatusQuery(String orderId) {
        synchronized (queries) {
            queries.remove(orderId);
        }
    }

    private static void send(Handler handler, int what, Object obj) {
        // These three codes end an SDK step, so paying is cleared even when the handler is null.
        if (what == MSG_PAY_FAILED || what == MSG_PAY_ALIPAY || what == MSG_PAY_UP_SUCCESS) {
            paying = false;
        }
        if (handler != null) {
            // With a null handler the message is dropped, but the paying flag has already been
            // updated.
            Message msg = handler.obtainMessage(what);
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }
}
