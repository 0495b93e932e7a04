/*
 * Submits orders of several kinds through OrderApi, turns each server result code into a toast,
 * dialog, retry or move to the orders screen, and then routes payment results back through a
 * Handler. Each submit method passes its own resubmit as a Runnable into handleSubmitResult, and a
 * dialog button can run it after setting flags on the request model. Results from
 * PaymentManager.pay and WeChat responses arrive as PayHandler messages. These clear the progress
 * dialog, reset isPaying and dispatch to the pay-result methods. Static flags such as
 * skipNextPayResult and the pending* fields, plus the event-bus registration made in the
 * constructor, are shared with the instance that getInstance lazily creates.
 */
package cn.obbetor.android.client.order.cache;

import cn.obbetor.android.client.module.payment.PaymentManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.StorageNew;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.ParamKeys;
import cn.obbetor.android.client.core.event.PayDoneEvent;
import cn.obbetor.android.client.core.event.OrderRefreshEvent;
import cn.obbetor.android.client.core.event.PayFlagEvent;
import cn.obbetor.android.client.core.event.CloseLoadingEvent;
import cn.obbetor.android.client.core.event.PayStateEvent;
import cn.obbetor.android.client.core.event.ShowLoadingEvent;
import cn.obbetor.android.client.data.event.WxPayEvent;
import cn.obbetor.android.client.core.event.OrderRefreshRequestEvent;
import cn.obbetor.android.client.core.event.OrderFetchedEvent;
import cn.obbetor.android.client.config2.AlipayResult;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.booking.OrderInfo2;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.account.RechargeActivity;
import cn.obbetor.android.client.module.order.data.BaseSubmitOrderReqModel;
import cn.obbetor.android.client.module.order.data.PackageOrderInfo;
import cn.obbetor.android.client.module.order.data.SubmitAppointmentReqModel;
import cn.obbetor.android.client.module.order.data.SubmitMultiReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialOrderEvent;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.ListenerUtil;
import cn.obbetor.android.client.util.LoadingDialog;
import cn.obbetor.android.client.util.DialogUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action6;

public class OrderSubmitManager {

    /**
     * Set back to false by the payment-result branches of PayHandler and by a failed prepay in
     * onPrePayResult; no code shown here sets it to true.
     */
    public static boolean isPaying = false; // 是否是支付中
    /**
     * One-shot flag set by a PayFlagEvent. The next non-order pay success, or company-5 balance or
     * appointment success, resets it and skips the order refresh or navigation it would otherwise
     * do.
     */
    public static boolean skipNextPayResult;
    /**
     * This and the next two fields are written by gotoOrderPage on each successful submit that
     * opens the orders screen: the returned pay info, the submit id and the first order number (""
     * when there is none).
     */
    public static String pendingPayInfo = "";
    public static String pendingSubmitId = "";
    public static String pendingOrderNumber = "";
    /**
     * Created on the first getInstance call.
     */
    private static OrderSubmitManager instance;
    /**
     * Reassigned by the constructor; PaymentManager.pay and onWxPayResp both deliver results
     * through it so they are handled in PayHandler.handleMessage.
     */
    private static PayHandler handler;
    private static String defaultCompany = "0";
    /**
     * Built once per construction against whichever activity was on top at that moment, then
     * reused for every payment.
     */
    private static LoadingDialog paymentDialog;

    /**
     * Lazily filled by loadOrderConfig from configStorage, or with a freshly saved default.
     */
    private SubmitOrderConfig orderConfig;
    private StorageNew<SubmitOrderConfig> configStorage = new StorageNew<>(SubmitOrderConfig.class, "StorageNew_SubmitOrderConfig");
    /**
     * Gates onWxPayResp: WeChat responses are ignored until a prepay result has been received or
     * the flag is set from outside.
     */
    private boolean prePaySuccess;
    private String orderId;
    /**
     * Latest order from OrderFetchedEvent; when non-null, onPaySuccess takes its early-return
     * branch.
     */
    private OrderInfo2 currentOrder;
    /**
     * Replaced from the "femalInfo" bundle entry by every balance or appointment pay result, so it
     * reflects the most recent one.
     */
    private OrderInfo2 femaleInfo;

    /**
     * Epoch milliseconds stamped by gotoOrderPage when a submit succeeds; stays 0 until the first
     * success.
     */
    private long lastSubmitTime = 0; // 下单提交时间

    public OrderSubmitManager() {
        AppGlobals.adEventBus.register(this);
        handler = new PayHandler();
        paymentDialog = new LoadingDialog(EDJApp.getInstance().getTopActivity());
    }

    /**
     * Used only by result code 11 to decide whether to show the unpaid-order toast.
     */
    private boolean hasCurrentOrder() {
        return EDJApp.getInstance().getLocationService().getCurrentOrder() != null;
    }

    public static SubmitOrderConfig getOrderConfig() {
        return OrderSubmitManager.getInstance().loadOrderConfig();
    }

    /**
     * Synchronized so that two threads making the first call cannot each build an instance and
     * register twice on the bus.
     */
    public synchronized static OrderSubmitManager getInstance() {
        if (instance == null) {
            instance = new OrderSubmitManager();
        }
        return instance;
    }

    /**
     * Does nothing when no dialog exists; PayHandler calls it for every message except 2000.
     */
    protected static void clearPayDialog() {
        if (paymentDialog != null) {
            paymentDialog.dismiss2();
        }
    }

    /**
     * Posts loading and refresh events first, so they fire on every path, including the ones that
     * return early below.
     */
    private void onPaySuccess() {

        AppGlobals.adEventBus.post(new ShowLoadingEvent(true));
        AppGlobals.adEventBus.post(new CloseLoadingEvent(null));
        AppGlobals.adEventBus.post(new OrderRefreshRequestEvent(null)); // 刷新订单

        // With a cached current order, reporting, toast and navigation happen only when femaleInfo
        // carries an order id; either way the method returns here and leaves skipNextPayResult
        // untouched.
        if (currentOrder != null) {
            ArrayList<String> list = new ArrayList<String>();
            if (femaleInfo != null && femaleInfo.getOrderId() != null) {
                list.add(currentOrder.getOrderId());
                // 付款成功 上报PAY 事件
                PaymentManager.getInstance().notifyPaySuccess(ParamKeys.PayType.PAY, list);
                ToastUtil.showMessage("您的订单支付成功");
                OrdersActivity.launch(EDJApp.getInstance().getTopActivity(), "", true); //"" 默认
            }

            return;
        }

        // Consumed once: a PayFlagEvent suppresses exactly one following success on this path.
        if (skipNextPayResult) {
            skipNextPayResult = false;
            return;
        }

        // orderId keeps the last femaleInfo id; the orders screen is then opened with "" as its
        // order number.
        if (femaleInfo != null && femaleInfo.getOrderId() != null) {
            orderId = femaleInfo.getOrderId();
        }
        AppGlobals.adEventBus.post(new OrderRefreshRequestEvent(null));
        OrdersActivity.launch(EDJApp.getInstance().getTopActivity(), "", true); //"" 默认
    }

    /**
     * Package-private read of the time written by gotoOrderPage.
     */
    long getLastSubmitTime() {
        return lastSubmitTime;
    }

    public void hidePayDialog() {
        if (paymentDialog != null) {
            paymentDialog.showDefault();
        }
    }

    /**
     * Sends the same request as submitMulti; its retry runs submitMulti with the same model, cost,
     * params and callback.
     */
    public void submitMultiCost(final SubmitMultiReqModel model, final EstimateCost cost,
                                final HashMap<String, String> otherParams, final SubmitCallback callback) {
        OrderApi.submitMultiOrder(model, cost, otherParams, null,
                new Action6<Integer, String, String, OrderInfo2, String, JSONObject>() {

                    @Override
                    public void call(Integer code, final String payInfo, final String submitId,
                                     final OrderInfo2 orderInfo, String message, final JSONObject json) {
                        // An empty list means no code bypasses the result handling in
                        // handleSubmitResult.
                        List<Integer> exts = new ArrayList<Integer>();

                        handleSubmitResult(
                                model, json, code, exts, payInfo, submitId, orderInfo, message,
                                callback,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        submitMulti(model, cost, otherParams, callback);
                                    }
                                });
                    }
                });
    }

    /**
     * Handles message what 0. Only code 0 acts; any other code is ignored without clearing
     * isPaying.
     */
    private void onBalancePayResult(Bundle bundle) {
        int code = bundle.getInt("code");
        int company = bundle.getInt("company");
        String payInfo = bundle.getString("data");
        femaleInfo = (OrderInfo2) bundle.getSerializable("femalInfo");
        if (code == 0) {
            // For company 5 the payment ends here with a toast. Any other company's payInfo is
            // passed on to PaymentManager.pay, whose outcome returns to PayHandler.
            if (company == 5) {
                AppGlobals.adEventBus.post(new ShowLoadingEvent(true));
                AppGlobals.adEventBus.post(new CloseLoadingEvent(null));
                if (skipNextPayResult) {
                    skipNextPayResult = false;
                } else {
                    AppGlobals.adEventBus.post(new OrderRefreshRequestEvent(null));

                    // The orders screen opens only when a femaleInfo came with the bundle.
                    if (femaleInfo != null) {
                        String orderNumber = "";
                        // Uses the first order number, or "" when the list is null or empty.
                        if (femaleInfo.orderNumbers != null && femaleInfo.orderNumbers.size() > 0) {
                            orderNumber = femaleInfo.orderNumbers.get(0);
                        }
                        OrdersActivity
                                .launch(EDJApp.getInstance().getTopActivity(), orderNumber, true);
                    }
                }
                ToastUtil.showMessage("余额支付成功");
            } else {
                PaymentManager.getInstance().pay(EDJApp.getInstance().getTopActivity(), handler, company, payInfo);
            }
        }


    }

    /**
     * Handles MSG_PREPAY_SUCCESS by starting the real payment with the returned company and
     * payInfo.
     */
    private void onPrePayResult(Bundle bundle) {
        // Set before the code is checked, so even an unusable prepay result opens the WeChat
        // response gate.
        prePaySuccess = true;
        int code = bundle.getInt("code");
        int company = bundle.getInt("company");
        String payInfo = bundle.getString("data");
        Logger.d("PAYMENT", "prePaySuccess", new Object[0]);
        // Needs both a non-null payInfo and code 0; otherwise the pay flow ends and isPaying is
        // cleared.
        if (payInfo != null && code == 0) {
            Logger.d("PAYMENT", "prePaySuccess company:" + company + " payInfo:" + payInfo, new Object[0]);
            PaymentManager.getInstance().pay(EDJApp.getInstance().getTopActivity(), handler, company, payInfo);
        } else {
            isPaying = false;
            return;
        }
    }

    public void setLastSubmitTime(long _lastSubmitTime) {
        lastSubmitTime = _lastSubmitTime;
    }

    /**
     * Lets callers open or close the WeChat response gate used by onWxPayResp.
     */
    public void setPrePaySuccess(boolean pay) {
        prePaySuccess = pay;
    }

    /**
     * Reads storage only while the cached copy is null. When storage also has nothing, a new
     * default config is saved so later reads find it.
     */
    public synchronized SubmitOrderConfig loadOrderConfig() {
        if (orderConfig == null) {
            orderConfig = configStorage.get();
        }

        if (orderConfig == null) {
            orderConfig = new SubmitOrderConfig();
            configStorage.save(orderConfig);
        }
        return orderConfig;
    }

    /**
     * Submits a one-key order, optionally with package info. A retry repeats this call with
     * identical arguments, including the model fields that the result dialog may have changed.
     */
    public void submitOneKey(final SubmitOneKeyReqModel model, final EstimateCost cost,
                             final HashMap<String, String> otherParams,
                             final PackageOrderInfo packageOrderInfo, final SubmitCallback callback) {
        OrderApi.submitOneKeyOrder(model, cost, otherParams, packageOrderInfo,
                new Action6<Integer, String, String, OrderInfo2, String, JSONObject>() {

                    @Override
                    public void call(Integer code, final String payInfo, final String submitId,
                                     final OrderInfo2 orderInfo, String message, final JSONObject json) {
                        // Empty, so every result code goes through the handling in
                        // handleSubmitResult.
                        List<Integer> exts = new ArrayList<Integer>();
                        handleSubmitResult(
                                model, json, code, exts, payInfo, submitId, orderInfo, message,
                                callback,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        submitOneKey(model, cost, otherParams, packageOrderInfo,
                                                callback);
                                    }
                                });
                    }
                });
    }

    /**
     * A retry calls this method again with the same arguments, so each retry is a fresh network
     * round trip.
     */
    public void submitMulti(final SubmitMultiReqModel model, final EstimateCost cost,
                            final HashMap<String, String> otherParams, final SubmitCallback callback) {
        OrderApi.submitMultiOrder(model, cost, otherParams, null,
                new Action6<Integer, String, String, OrderInfo2, String, JSONObject>() {

                    @Override
                    public void call(Integer code, final String payInfo, final String submitId,
                                     final OrderInfo2 orderInfo, String message, final JSONObject json) {
                        List<Integer> exts = new ArrayList<Integer>();
                        handleSubmitResult(
                                model, json, code, exts, payInfo, submitId, orderInfo, message,
                                callback,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        submitMulti(model, cost, otherParams, callback);
                                    }
                                });
                    }
                });
    }

    /**
     * Only the first attempt carries bonusId: the retry goes through submitMulti with null
     * otherParams.
     */
    public void submitMultiWithBonus(final SubmitMultiReqModel model, String bonusId, final EstimateCost cost,
                                     final SubmitCallback callback) {
        OrderApi.submitMultiOrderWithBonus(model, bonusId, cost,
                new Action6<Integer, String, String, OrderInfo2, String, JSONObject>() {

                    @Override
                    public void call(Integer code, final String payInfo, final String submitId,
                                     final OrderInfo2 orderInfo, String message, final JSONObject json) {
                        List<Integer> exts = new ArrayList<Integer>();
                        handleSubmitResult(
                                model, json, code, exts, payInfo, submitId, orderInfo, message,
                                callback,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        submitMulti(model, cost, null, callback);
                                    }
                                });
                    }
                });
    }

    /**
     * This API returns no JSON and no submit id, so null and "" are passed to the shared result
     * handling.
     */
    public void submitAppointment(final SubmitAppointmentReqModel model, final SubmitCallback callback) {
        OrderApi.submitAppointmentOrder(model,
                new ListenerUtil.SubmitResultCallback<Integer, String, OrderInfo2, String>() {

                    @Override
                    public void onSubmitResult(Integer code, String payInfo, OrderInfo2 orderInfo,
                                               String errorMessage) {
                        List<Integer> exts = new ArrayList<Integer>();

                        handleSubmitResult(
                                model, null, code, exts, payInfo, "", orderInfo, errorMessage,
                                callback, new Runnable() {
                                    @Override
                                    public void run() {
                                        submitAppointment(model, callback);
                                    }
                                }
                        );
                    }
                });
    }

    /**
     * Asks OrderApi.checkIsWaiting for the booking and shares the same result handling as the
     * other submit methods.
     */
    public void submitAppointmentId(final String bookingId, final boolean resubmit,
                                    final SubmitAppointmentReqModel model, final SubmitCallback callback) {

        OrderApi.checkIsWaiting(bookingId, resubmit, model,
                new ListenerUtil.SubmitResultCallback<Integer, String, OrderInfo2, String>() {
                    @Override
                    public void onSubmitResult(Integer code, final String payInfo, OrderInfo2 orderInfo,
                                               String errorMessage) {
                        List<Integer> exts = new ArrayList<>();

                        handleSubmitResult(
                                model, null, code, exts, payInfo, "", orderInfo, errorMessage, callback, new Runnable() {
                                    @Override
                                    public void run() {
                                        // 重试时使用接口返回的 payInfo
                                        submitAppointmentId(payInfo, resubmit, model, callback);
                                    }
                                }
                        );
                    }
                });
    }

    /**
     * Maps a submit result code to UI and decides whether the callback runs here or from a dialog
     * button. Codes 508, 3 and 4 return early, so their outcome is reported or retried only when
     * the user taps. For 508 and 4 the dialog sets customerLevelBlack (and for 508 also source
     * "0") on the model before retryRunnable resends it.
     */
    final void handleSubmitResult(
            final BaseSubmitOrderReqModel requestModel, final JSONObject extModel, int code,
            List<Integer> exts,
            final String payInfo, final String submitId, final OrderInfo2 orderInfo,
            final String message,
            final SubmitCallback callback, final Runnable retryRunnable) {

        // Without a visible activity nothing is shown and the callback is not invoked.
        final Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }

        // Codes placed in exts skip all UI below and go straight to the callback.
        if (!exts.contains(code)) {
            if (code == 0) {
                gotoOrderPage(payInfo, submitId, orderInfo, requestModel);
            } else if (code == -1) {
                ToastUtil.showMessage(activity.getString(R.string.check_network));
            } else if (code == 508) {// 信用不良
                // The right button marks the request and resubmits it. The left button reports
                // failure through the callback, which is not null-checked here.
                DialogUtils.showTwoButtonDialog(activity, "提示", message, "取消", "继续", new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                        dialog.dismiss();
                        if (button == ConfirmDialog.DialogButton.RIGHT) {
                            requestModel.source = "0";
                            requestModel.customerLevelBlack = OrderApi.doAction;
                            retryRunnable.run();
                        } else {
                            callback.onSubmitResult(false, payInfo, submitId, code, message, extModel);
                        }
                    }
                });
                // Returning keeps the final callback from firing a second time for this result.
                return;
            } else if (code == 3) {// 余额不足
                // Balance-short case: the only button opens RechargeActivity and then reports
                // failure.
                DialogUtils.showSingleButtonDialog(activity, activity.getString(R.string.tip_text), message,
                        activity.getString(R.string.recharge_text), new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                dialog.dismiss();
                                Intent intent = new Intent(activity, RechargeActivity.class);
                                activity.startActivity(intent);

                                callback.onSubmitResult(false, payInfo, submitId, code, message, extModel);
                            }
                        });
                return;

            } else if (code == 4) {
                // The only button resubmits; this attempt reports nothing, and the callback hears
                // from the retry instead.
                DialogUtils.showSingleButtonDialog(activity, activity.getString(R.string.tip_text), message,
                        activity.getString(R.string.common_continue), new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                dialog.dismiss();
                                requestModel.customerLevelBlack = OrderApi.doAction;
                                retryRunnable.run();
                            }
                        });
                return;

            } else if (code == 3116) {
                ToastUtil.showMessage(message);
            } else if (code == 11) {
                // The toast appears only when the location service holds a current order; the
                // callback still runs afterward.
                if (hasCurrentOrder()) {
                    ToastUtil.showMessage("您有未支付订单，请先支付再下单");
                }
            } else if (code == 100965) {
                // 由下方统一回调上报
            } else if (code == 3114) {
                // 下单失败
                DialogUtils.showSingleButtonDialog(EDJApp.getInstance().getTopActivity(), "下单失败", message, EDJApp.getInstance().getString(R.string.common_affirm), new ConfirmDialog.DialogClickListener() {

                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {

                        dialog.dismiss();
                    }
                });
            } else if (code == 3105) {

                // For an appointment resubmit, a timeout dialog is shown, and closing it while on
                // OrdersActivity returns to the home screen. Other requests just show the server
                // message.
                if (requestModel.isAppointmentResubmit) {
                    DialogUtils.showOneButtonDialog(activity, "", activity.getString(R.string.female_submit_time_out)
                            , new ConfirmDialog.DialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {

                                    dialog.dismiss();

                                    if (activity instanceof OrdersActivity) { // 如果在订单页 则回到首页
                                        EDJApp.startHomeActivity(activity);
                                        activity.finish();
                                    }
                                }
                            });
                } else {
                    ToastUtil.showMessage(message);
                }


            } else {
                // Any unlisted code shows the server message and leaves OrdersActivity for the
                // home screen.
                ToastUtil.showMessage(message);

                // 如果在订单详情页中, 则 回到首页 并 结束 订单详情页
                if (activity instanceof OrdersActivity) {
                    EDJApp.startHomeActivity(activity);
                    activity.finish();
                }
            }
        }

        // Reached by every code that did not return early. For example, code 3116 shows its toast
        // and then reports (false, ..., 3116, message).
        if (callback != null) {
            callback.onSubmitResult(code == 0, payInfo, submitId, code, message, extModel);
        }

    }

    public static void onSubmitFinished(OrderInfo2 orderInfo, EstimateCost cost, CouponResponse couponResponse,
                                        int submitState, String payInfo, String submitId) {
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderFetched(OrderFetchedEvent event) {
        if (event == null || event.getData() == null) {
            return;
        }

        currentOrder = event.getData();
    }

    /**
     * 跳转到订单页
     */
    private void gotoOrderPage(final String payInfo, final String submitId,
                               final OrderInfo2 orderInfo, BaseSubmitOrderReqModel requestModel) {
        // Stamped before the activity check, so it records the success even when no screen can be
        // opened.
        lastSubmitTime = System.currentTimeMillis();

        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        // With no location service, the app goes home and the pending fields keep their old
        // values.
        if (EDJApp.getInstance().getLocationService() == null) {
            EDJApp.startHomeActivity(activity);
        } else {
            // Orders are recorded under submitId only when at least one order number came back.
            if(orderInfo!= null && orderInfo.orderNumbers != null && orderInfo.orderNumbers.size()>0) { // 记录orderInfo
                EDJApp.getInstance().getLocationService().addOrdersFromInfo(submitId, orderInfo);
            }
            // Only an order with source "170" and appointment type skips the orders screen; a null
            // orderInfo still opens it.
            if (orderInfo == null || !("170".equals(orderInfo.getSource())
                    && OrderType.Appointment == orderInfo.getOrderType())) {
                pendingPayInfo = payInfo;
                pendingSubmitId = submitId;
                // For example, orderNumbers ["A", "B"] gives "A", while a null or empty list gives
                // "".
                pendingOrderNumber = (orderInfo != null && orderInfo.orderNumbers != null
                        && orderInfo.orderNumbers.size() > 0) ? orderInfo.orderNumbers.get(0) : "";
                OrdersActivity.launch(activity,
                        pendingOrderNumber, false);
            }
        }

        // Sent after a 500 ms delay so that list screens refresh after the navigation above has
        // been queued.
        Globals.UI_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppGlobals.adEventBus.post(new OrderRefreshEvent(null));
                AppGlobals.adEventBus.post(new SpecialOrderEvent(null));
            }
        }, 500);

    }

    /**
     * Shows the dialog as not cancelable (second argument false); PayHandler calls it with a null
     * message for what 2000.
     */
    public void showPayDialog(String message) {
        if (paymentDialog != null) {
            paymentDialog.show2(message, false);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onWxPayResp(WxPayEvent event) {
        if (!prePaySuccess) {
            return;
        }
        BaseResp resp = event == null ? null : event.getData();
        if (resp == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = 2031;
        msg.obj = resp.errStr;
        msg.arg1 = resp.errCode;
        handler.sendMessage(msg);
    }

    /**
     * Handles message what 4360. Like onBalancePayResult, but for company 5 it posts PayStateEvent
     * and never opens the orders screen.
     */
    private void onAppointPayResult(Bundle data) {
        int code = data.getInt("code");
        int company = data.getInt("company");
        String payInfo = data.getString("data");
        femaleInfo = (OrderInfo2) data.getSerializable("femalInfo");
        if (code == 0) { // 支付成功
            if (company == 5) {
                AppGlobals.adEventBus.post(new PayStateEvent(null));
                AppGlobals.adEventBus.post(new CloseLoadingEvent(null));
                if (skipNextPayResult) {
                    skipNextPayResult = false;
                } else {
                    AppGlobals.adEventBus.post(new OrderRefreshRequestEvent(null));
                }
                ToastUtil.showMessage("余额支付成功");
            } else {
                PaymentManager.getInstance().pay(EDJApp.getInstance().getTopActivity(), handler, company, payInfo);
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onSkipPayEvent(PayFlagEvent event) {
        skipNextPayResult = true;
    }

    public interface SubmitCallback {

        /**
         * success is true only for code 0; extModel is null for appointment submits.
         */
        void onSubmitResult(boolean success, String payInfo, String submitId, int code, String message, JSONObject extModel);
    }

    /**
     * Dispatches payment progress and results. Every branch runs on the handler's looper.
     */
    public class PayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // What 2000 returns before clearPayDialog, so the progress dialog stays visible.
            if (msg.what == 2000) { // 显示支付进度
                showPayDialog((String) null);
                return;
            }

            // Any other what, including values with no case below, dismisses the dialog first.
            clearPayDialog();

            switch (msg.what) {
                case PaymentManager.MSG_PAY_ALIPAY:
                    isPaying = false;
                    AppGlobals.adEventBus.post(new PayDoneEvent(null));
                    Logger.d("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS", new Object[0]);
                    try {
                        // A parse failure or a null status is caught and only logged, leaving the
                        // user with no message.
                        AlipayResult result = new AlipayResult((String) msg.obj);
                        // Only resultStatus "9000" counts as success; otherwise the memo is shown
                        // when it is non-empty.
                        if (result.getResultStatus().equals("9000")) {
                            onPaySuccess();
                        } else {
                            if (!TextUtils.isEmpty(result.getMemo())) {
                                ToastUtil.showMessage(result.getMemo());
                            }
                        }
                    } catch (Exception e) {
                        Logger.d("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 3", new Object[0]);
                        e.printStackTrace();
                    }
                    break;
                case PaymentManager.MSG_PAY_FAILED:
                    isPaying = false;
                    AppGlobals.adEventBus.post(new PayDoneEvent(null));
                    Logger.d("PAYMENT", "MSG_PAY_FAILED", new Object[0]);
                    ToastUtil.showMessage(EDJApp.getInstance().getTopActivity()
                            .getString(R.string.payment_failed));
                    break;
                // Unlike the other result branches, this one does not post PayDoneEvent.
                case PaymentManager.MSG_PAY_UP_SUCCESS:
                    isPaying = false;
                    Logger.d("PAYMENT", "MSG_PAY_UP_SUCCESS", new Object[0]);
                    onPaySuccess();
                    break;
                case 2031:
                    isPaying = false;
                    AppGlobals.adEventBus.post(new PayDoneEvent(null));
                    Logger.d("PAYMENT", "MSG_PAY_WX_SUCCESS", new Object[0]);
                    // errCode 0 is success, -2 ends silently, and any other code shows the
                    // payment-failed toast.
                    if (msg.arg1 == 0) {
                        Logger.d("PAYMENT", "MSG_PAY_WX_SUCCESS 1", new Object[0]);
                        onPaySuccess();
                    } else {
                        if (msg.arg1 != -2) {
                            Logger.d("PAYMENT", "MSG_PAY_WX_SUCCESS 2", new Object[0]);
                            ToastUtil.showMessage(EDJApp.getInstance().getTopActivity()
                                    .getString(R.string.payment_failed));
                        }
                    }
                    break;
                // isPaying is left unchanged here.
                case 2021: // 未安装微信
                    ToastUtil.showMessage(EDJApp.getInstance().getTopActivity()
                            .getString(R.string.open_wx_pay));
                    break;

                case PaymentManager.MSG_PREPAY_FAILED:
                    AppGlobals.adEventBus.post(new PayDoneEvent(null));
                    isPaying = false;
                    Logger.d("PAYMENT", "MSG_PREPAY_FAILED", new Object[0]);
                    // The failure message comes from the "message" entry of the Bundle in obj.
                    ToastUtil.showMessage(((Bundle) msg.obj)
                            .getString("message"));
                    break;
                case PaymentManager.MSG_PREPAY_SUCCESS: // 预支付结果
                    AppGlobals.adEventBus.post(new PayDoneEvent(null));
                    // May start the actual payment, whose result then comes back as another
                    // message.
                    onPrePayResult((Bundle) msg.obj);
                    break;
                case 0: // 余额支付结果
                    AppGlobals.adEventBus.post(new PayDoneEvent(null));
                    onBalancePayResult((Bundle) msg.obj);
                    break;
                // Runs the success path without touching isPaying or posting PayDoneEvent.
                case 2040:
                    onPaySuccess();
                    break;
                case 4360: // 预约单支付结果
                    onAppointPayResult((Bundle) msg.obj);
                    break;
            }
        }
    }

}
