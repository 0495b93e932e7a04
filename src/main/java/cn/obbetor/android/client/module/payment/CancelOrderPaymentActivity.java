/*
 * Shows the fees a customer owes after a cancelled order and takes payment for them. The static
 * start method opens the screen with an order id. Each onResume fetches that order's fee detail
 * through OrderApi2, and showCancelFee fills the views. The pay button either jumps to the history
 * order page when nothing is owed or opens the payment dialog. After that, requestPay asks
 * PaymentManager for a prepay and paymentHandler drives the rest: a prepay success starts the SDK
 * payment, and each result ends in onPaySuccess, a toast or nothing. WeChat results arrive through
 * the event bus and others through onActivityResult, and both feed the same handler.
 */
package cn.obbetor.android.client.module.payment;

import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventAction;

import cn.obbetor.android.client.config.ParamKeys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConfig;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AlipayResult;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.event.PayResultEvent;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.net.model.CancelFeeInfo;
import cn.obbetor.android.client.api.OrderApi2;
import cn.obbetor.android.client.model.beans.OrderFeeDetail;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.order.ui.current.OrderTraceActivity;
import cn.obbetor.android.client.module.order.ui.history.HistoryOrderDetailActivity;
import cn.obbetor.android.client.module.payresult.JdPayResponse;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/*
 * 司机取消订单后客户去支付的页面，呈现司机所产生的费用（等待费、取消费）
 * */
@ViewMapping(R.layout.activity_cancel_order_payment)
public class CancelOrderPaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Written by readIntentExtras on every intent and read there only to pick cancelRoleUrl. Being
     * static, it holds the value last read by any instance.
     */
    private static String source;
    /**
     * Static guard so start cannot launch the screen twice. It is set in start and cleared in
     * onCreate, in onNewIntent, or at once when there is no top activity to launch from.
     */
    private static boolean launching = false;
    /**
     * 等待计时
     */
    private TextView waitFeeTimeText;
    /**
     * 司机姓名
     */
    private TextView driverText;
    /**
     * 出发地
     */
    private TextView startAddressText;
    /**
     * 等待费用
     */
    private TextView waitFeeText;
    /**
     * 取消费用
     */
    private TextView cancelFeeText;
    /**
     * 优惠金额
     */
    private TextView lastMoneyText;
    /**
     * 还需支付
     */
    private Button payButton;
    /**
     * 时间
     */
    private TextView timeText;
    /**
     * 优惠金额
     */
    private RelativeLayout lastMoneyLayout;
    /**
     * 取消方的文本信息
     */
    private TextView cancelRoleText;
    /**
     * Rules page opened when cancelRoleText is tapped, chosen in readIntentExtras from source and
     * bookingType.
     */
    private String cancelRoleUrl;
    /**
     * 取消原因
     */
    private TextView cancelReasonText;
    /**
     * 司机电话
     */
    private String driverPhone;
    /**
     * Order whose fees are loaded and paid. It is also the key of the prepay fee map and the id
     * handed to the trace and history pages.
     */
    private String orderId;
    /**
     * 支付费用
     */
    private double prepayAmount;

    /**
     * Null until a load returns data, and again once a new intent brings another order. While it
     * is null, a failed load shows the error page. Once it is set, a failed load only toasts and
     * the old figures stay visible.
     */
    private CancelFeeInfo cancelFeeDetail;
    private String bookingType;
    /**
     * Kept only so onDestroy can dismiss a dialog that is still showing.
     */
    private PaymentDialog payDialog;

    /**
     * True from the moment a channel is picked in the payment dialog until a result message or a
     * failed prepay clears it. While it is true, onBackPressed ignores the back key.
     */
    private boolean paying = false;
    /**
     * 地点布局
     */
    private View addressContainer;
    private EDJEmptyView emptyView;
    private RelativeLayout rootView;
    /**
     * Handle of the latest fee request, cancelled before a new one is issued so only one is held.
     */
    private RequestHandle feeRequest;

    /**
     * Set by onNewIntent for the order already shown, so that the next onResume does not reload.
     */
    private boolean resumedFromNewIntent = false;

    /**
     * Receives prepay and pay results from PaymentManager, plus WeChat results reposted by
     * onWxPayResult, all on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler paymentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 2000：显示加载框
            if (msg.what == 2000) {
                // Message 2000 only shows the waiting view and does not release it.
                showWaiting2();
            } else {
                // Every other message first releases the waiting view shown by 2000 or by
                // loadOrderFee.
                releaseBaseViews();
                switch (msg.what) {
                    // 支付失败
                    case PaymentManager.MSG_PAY_FAILED:
                        paying = false;
                        Logger.d("PAYMENT", "MSG_PAY_FAILED");
                        ToastUtil.showMessage(getString(R.string.payment_failed));
                        break;

                    // 预支付成功
                    case PaymentManager.MSG_PREPAY_SUCCESS:
                        onPrePaySuccess((Bundle) msg.obj);
                        break;

                    // 预支付失败
                    case PaymentManager.MSG_PREPAY_FAILED:
                        // The toast text is the server's "message" entry in the Bundle carried by
                        // msg.obj.
                        paying = false;
                        Logger.d("PAYMENT", "MSG_PREPAY_FAILED");
                        Bundle data = (Bundle) msg.obj;
                        ToastUtil.showMessage(data.getString("message"));
                        break;
                    // 支付宝支付结果
                    case PaymentManager.MSG_PAY_ALIPAY:

                        paying = false;
                        Logger.d("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS");
                        try {
                            // Parsing or a null status throws into the catch below, which only
                            // logs, so the user sees nothing in that case.
                            AlipayResult payResult = new AlipayResult((String) msg.obj);
                            // resultStatus 为“9000”代表支付成功
                            if (payResult.getResultStatus().equals("9000")) {
                            	Logger.d("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 1");
                                onPaySuccess();
                            } else {
                            	Logger.d("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 2");
                                String result = payResult.getMemo();
                                // An empty memo gives no toast at all.
                                if (!TextUtils.isEmpty(result)) {
                                    ToastUtil.showMessage(result);
                                }
                            }
                        } catch (Exception e) {
                        	Logger.d("PAYMENT", "MSG_PAY_ZHIFUBAO_SUCCESS 3");
                            e.printStackTrace();
                        }
                        break;
                    // 微信支付结果
                    case 2031:

                        paying = false;
                        Logger.d("PAYMENT", "MSG_PAY_WX_SUCCESS");
                        // arg1 holds resp.errCode from onWxPayResult. 0 is success, -2 shows
                        // nothing, and any other code shows the generic failure toast.
                        if (msg.arg1 == 0) {
                        	Logger.d("PAYMENT", "MSG_PAY_WX_SUCCESS 1");
                            onPaySuccess();
                        } else {
                            if (msg.arg1 != -2) {
                            	Logger.d("PAYMENT", "MSG_PAY_WX_SUCCESS 2");
                                ToastUtil.showMessage(getString(R.string.payment_failed));
                            }
                        }
                        break;
                    // Treated as success with no further check on the message.
                    case PaymentManager.MSG_PAY_UP_SUCCESS:
                        paying = false;
                        Logger.d("PAYMENT", "MSG_PAY_UP_SUCCESS");
                        onPaySuccess();
                        break;

                    // 京东支付结果
                    case 2033:
                        paying = false;
                        try {
                            // arg1 1 is success and -5 shows nothing. Any other value toasts
                            // msg.obj, and the cast of obj sits inside the try.
                            switch (msg.arg1) {
                                case 1:
                                    onPaySuccess();
                                    break;

                                case -5:
                                    break;
                                default:
                                    ToastUtil.showMessage((String) msg.obj);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    // Only toasts and leaves paying unchanged, so the back key stays blocked.
                    case 2021:
                        ToastUtil.showMessage(getString(R.string.open_wx_pay));
                        break;
                    default:
                        break;
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be applied before initViews looks up the views.
        applyMapView();
        setTitleText("订单支付");
        setLeftAndRightText("", "");
        setLeftButtonBackground(R.drawable.btn_title_back);
        initViews();
        // Clears the guard that start set, now that the screen is up.
        launching = false;
        startTime = System.currentTimeMillis();
        EventReporter.report(EventPage.CancelPayment.getValue(), EventAction.Visit.getValue());
    }

    /**
     * Views are looked up before readIntentExtras and bindListeners run, because bindListeners
     * attaches listeners to them.
     */
    public void initViews() {
        timeText = (TextView) findViewById(R.id.tv_time);
        driverText = (TextView) findViewById(R.id.tv_driver);
        startAddressText = (TextView) findViewById(R.id.tv_start_address);
        waitFeeText = (TextView) findViewById(R.id.tv_wait_fee);
        cancelFeeText = (TextView) findViewById(R.id.tv_cancel_fee);
        lastMoneyLayout = (RelativeLayout) findViewById(R.id.rl_last_money);
        lastMoneyText = (TextView) findViewById(R.id.tv_last_money);
        cancelRoleText = (TextView) findViewById(R.id.tv_cancel_role);
        cancelReasonText = (TextView) findViewById(R.id.tv_cancel_reason);
        waitFeeTimeText = (TextView) findViewById(R.id.tv_wait_fee_time);
        payButton = (Button) findViewById(R.id.btn_pay);
        addressContainer = findViewById(R.id.view_address_container);
        emptyView = (EDJEmptyView) findViewById(R.id.view_empty);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        readIntentExtras();
        bindListeners();

    }

    /**
     * Called from initViews and again from onNewIntent, so all three fields and cancelRoleUrl
     * always follow the current intent.
     */
    public void readIntentExtras() {
        // 接收搭载的参数
        if (getIntent() != null) {
            orderId = getIntent().getStringExtra("orderId");
            source = getIntent().getStringExtra("source");
            bookingType = getIntent().getStringExtra("bookingType");
            // The booking rules page is used only for source "170" with the Appointment booking
            // code. Every other combination, including null extras, gets the general rules page.
            if ("170".equals(source) && OrderType.Appointment.getCode().equals(bookingType)) {
                cancelRoleUrl = AppConfig.getBookingCancelRuleUrl();
            } else {
                cancelRoleUrl = AppConfig.getCancelRuleUrl();
            }

        }

    }

    public void bindListeners() {

        cancelRoleText.setOnClickListener(this);
        payButton.setOnClickListener(this);
        driverText.setOnClickListener(this);
        addressContainer.setOnClickListener(this);
        // Retry reloads the fees, and loadOrderFee hides the empty view again.
        emptyView.setOnRetryListener(new EDJEmptyView.OnRetryListener() {

            @Override
            public void onRetry() {
                loadOrderFee();
            }
        });
    }

    /**
     * Passes only the order id from cancelFeeInfo. The screen reloads the fees itself in onResume.
     */
    public static void start(CancelFeeInfo cancelFeeInfo, String source, String bookingType) {
        if (launching) {
            return;
        }
        launching = true;
        // Static, so it needs the app's current top activity as the context to start from.
        Activity act = EDJApp.getInstance().getTopActivity();
        if (act != null) {
            Intent intent = new Intent(act, CancelOrderPaymentActivity.class);
            intent.putExtra("orderId", cancelFeeInfo.orderId);
            intent.putExtra("source", source);
            intent.putExtra("bookingType", bookingType);
            act.startActivity(intent);
        } else {
            // No activity could be started, so the guard is released at once to allow a later
            // call.
            launching = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Captured before readIntentExtras overwrites orderId, so the old and new ids can be
        // compared.
        String shownOrderId = orderId;
        setIntent(intent);
        readIntentExtras();
        // Only a new intent for the order already shown keeps its fees and skips the reload.
        resumedFromNewIntent = TextUtils.equals(shownOrderId, orderId);
        if (!resumedFromNewIntent) {
            cancelFeeDetail = null;
        }
        launching = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume that directly follows onNewIntent for the same order skips the reload. The flag
        // is cleared on every resume, so later resumes such as returning from the pay SDK or the
        // trace page reload the fees.
        if (!resumedFromNewIntent) {
            loadOrderFee();
        }
        resumedFromNewIntent = false;
    }

    /**
     * Resets the page to the content view with a waiting view, then fetches the fee detail. The
     * callbacks either render it, keep the old figures, or show the error page.
     */
    public void loadOrderFee() {
        emptyView.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
        showWaiting2();
        if (feeRequest != null) {
            feeRequest.cancel();
        }

        feeRequest = OrderApi2.fetchCompletedOrderFee(orderId, new ResponseListener<OrderFeeDetail>() {

            @Override
            public void onSuccess(RequestHandle requestHandle, OrderFeeDetail feeDetail) {
                releaseBaseViews();
                // The waiting view is released first, then no views are touched once the activity
                // is destroyed.
                if (destroyed) {
                    return;
                }

                // A null detail when figures are already shown changes nothing and gives no toast.
                if (feeDetail == null) {
                    if (cancelFeeDetail == null) {
                        showLoadError();
                        return;
                    }
                } else {
                    // Only the cancel part of the detail is kept. It becomes the source for
                    // startPay and any later failed load.
                    cancelFeeDetail = feeDetail.cancelFeeDetail;
                    showCancelFee(cancelFeeDetail);
                }
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                releaseBaseViews();
                if (cancelFeeDetail == null) {
                    showLoadError();
                } else {
                    // With figures already shown, a network error only toasts and keeps them
                    // visible.
                    ToastUtil.showMessage(error.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Hides the content and shows emptyView, whose retry runs loadOrderFee and undoes this.
     */
    private void showLoadError() {
        rootView.setVisibility(View.GONE);
        emptyView.setMessage("获取账单信息失败");
        emptyView.setImage(R.drawable.placeholder_server_error);
        emptyView.setVisibility(View.VISIBLE);
    }


    /**
     * A null info changes nothing. Almost every amount, and prepayAmount, is updated only when
     * cancelFee is present.
     */
    public void showCancelFee(CancelFeeInfo cancelFeeInfo) {

        if (cancelFeeInfo != null) {
            driverPhone = cancelFeeInfo.driverPhone;
            timeText.setText(TimeUtils.formatMinuteDateTime(cancelFeeInfo.orderTime));
            driverText.setText(cancelFeeInfo.driverName);
            startAddressText.setText(cancelFeeInfo.startAddress);
            CancelFeeInfo.CancelFee cancelFee = cancelFeeInfo.cancelFee;
            CancelFeeInfo.OrderFee orderFee = cancelFeeInfo.orderFee;
            CancelFeeInfo.WaitFee waitFee = cancelFeeInfo.waitFee;
            if (cancelFee != null) {
                cancelFeeText.setText(String.format(Locale.getDefault(), "%s元", cancelFee.cancelFee));
                waitFeeText.setText(String.format(Locale.getDefault(), "%s元", cancelFee.waitFee));
                if (waitFee != null) {
                    // Minutes come from waitSeconds / 60, so 120 seconds shows 2.
                    waitFeeTimeText.setText(String.format(getResources().getString(
                            R.string.wait_fee_with_time), waitFee.waitSeconds / 60));
                }
                if (orderFee != null) {
                    // prepayAmount is set only when both cancelFee and orderFee exist. It is the
                    // amount shown in the dialog and sent to requestPay.
                    prepayAmount = orderFee.needPay;
                    // A discount of 5 shows "-5.00元". A zero or negative discount hides the row.
                    if (orderFee.discount > 0) {
                        lastMoneyLayout.setVisibility(View.VISIBLE);
                        lastMoneyText.setText(String.format(Locale.getDefault(),
                                "-%.2f元", orderFee.discount));
                    } else {
                        lastMoneyLayout.setVisibility(View.GONE);
                    }
                }
                String cancelReason = cancelFeeInfo.cancelReason;
                if (!TextUtils.isEmpty(cancelReason)) {
                    cancelReasonText.setVisibility(View.VISIBLE);
                    String reason = "";
                    // When the reason ends with ";", every semicolon is removed, so "a;b;" becomes
                    // "ab". A reason like "a;b" is shown as it is.
                    if (cancelReason.endsWith(";")) {
                        reason = cancelReason.replace(";", "");
                    }else {
                    	reason = cancelReason;
                    }
                    cancelReasonText.setText(reason);
                }
                if (cancelFeeInfo.orderFee != null) {
                    // Button text comes from the order_need_pay format string filled with needPay.
                    payButton.setText(String.format(getString(R.string.order_need_pay), cancelFeeInfo.orderFee.needPay));
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_driver:
                EventReporter.report(EventPage.CancelPaymentCallDriver.getValue(), EventAction.Click.getValue());
                callDriver();
                break;
            case R.id.view_address_container:
                openOrderTrace();
                break;
            case R.id.tv_cancel_role:
                EDJBaseWebViewActivity.start(this, cancelRoleUrl, true, false);
                break;
            case R.id.btn_pay:
                EventReporter.report(EventPage.CancelPaymentPay.getValue(), EventAction.Click.getValue());
                startPay();
                break;
        }
    }

    /**
     * Dials only when driverPhone passes isMobileNumber; otherwise the tap does nothing.
     */
    private void callDriver() {
        if (AppUtil.isMobileNumber(driverPhone)) {
            AppUtil.dial(driverPhone);
        }
    }

    /**
     * Does nothing until a load has stored cancelFeeDetail with an orderFee. A needPay of exactly
     * 0.0 skips payment and goes straight to the history order page.
     */
    private void startPay() {
        if (cancelFeeDetail != null && cancelFeeDetail.orderFee != null) {
            if (cancelFeeDetail.orderFee.needPay == 0.0D) {
                openHistoryOrderDetail();
            } else {
                showPayChannelDialog();
            }
        }
    }

    public void showPayChannelDialog() {
        // The callback runs when the user picks a channel. It marks paying before the prepay
        // request, so back is blocked from then on.
        payDialog = PaymentDialog.show(this, prepayAmount, new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer payChannel) {
                paying = true;
                requestPay(orderId, prepayAmount, payChannel);
            }
        }, false);
    }

    private void requestPay(String orderId, double amount, int payChannel) {
        // 金额转成分
        String cent = String.valueOf(Math.round(amount * 100));
        HashMap<String, String> feeInfo = new HashMap<String, String>();
        // The prepay fee map has one entry, from the order id to the amount in cents.
        feeInfo.put(orderId, cent);
        Logger.d("PAYMENT", "fee:" + cent + " pay channel:" + payChannel + " orderId:" + orderId);
        PaymentManager
                .getInstance()
                .prePay(paymentHandler, cent, payChannel, ParamKeys.PayType.PAY, feeInfo);
    }

    private void onPrePaySuccess(Bundle data) {
        int status = data.getInt("code");
        final int company = data.getInt("company");
        final String payInfo = data.getString("data");
        Logger.d("PAYMENT", "prePaySuccess");
        // Payment goes ahead only with a non-null "data" string and code 0. Otherwise paying is
        // cleared with no toast.
        if (payInfo != null && status == 0) {
            Logger.d("PAYMENT", "prePaySuccess company:" + company + " payInfo:" + payInfo);
            PaymentManager.getInstance().pay(this, paymentHandler, company, payInfo);

        } else {
            paying = false;
        }

    }

    private void onPaySuccess() {
        Logger.d("PAYMENT", "paySuccess orderId:" + orderId);
        ArrayList<String> orderIdList = new ArrayList<String>();
        orderIdList.add(orderId);
        // Tells PaymentManager which orders were paid, before the toast, the statistics and
        // leaving the page.
        PaymentManager.getInstance().notifyPaySuccess(ParamKeys.PayType.PAY,
                orderIdList);
        ToastUtil.showMessage("您的订单支付成功");
        reportPaySuccess();
        openHistoryOrderDetail();
    }

    /**
     * 支付完成统计
     */
    private void reportPaySuccess() {
        HashMap<String, Object> value = new HashMap<String, Object>();
        value.put("phoneNumber", UserSession.getUserInfo().phone);
        value.put("currentTimes", TimeUtils.formatNow());
        // Amount in cents, truncated toward zero by the int cast, so 12.5 becomes 1250.
        value.put("money", (int) (prepayAmount * 100));
        value.put("unit", "CNY");
        StatisticsHelper.onEvent(this, "id.pay",
                value);
    }

    private void openOrderTrace() {
        // Without an order id the address tap does nothing.
        if (!TextUtils.isEmpty(orderId)) {
            OrderTraceActivity.start(this, orderId, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including null data, goes to PaymentManager first, which may post result
        // messages to paymentHandler.
        PaymentManager.getInstance().handleActivityResult(paymentHandler, data);
        if (data != null) {
            String result = "";
            // For result code 1024 the extra "jdpay_Result" is parsed as JSON with gson. A success
            // toast appears only when payStatus equals "JDP_PAY_SUCCESS".
            if (1024 == resultCode) {
                result = data.getStringExtra("jdpay_Result");
                JdPayResponse jdPayResponse = AppGlobals.gson.fromJson(result, JdPayResponse.class);
                if (jdPayResponse != null && "JDP_PAY_SUCCESS".equals(jdPayResponse.payStatus)) {
                    Toast.makeText(this, "京东支付成功", Toast.LENGTH_SHORT).show();
                }
                Logger.create("OrderPaymentActivity").debug(result);
            }
        } else {
            // A result with no data shows a toast after PaymentManager has seen it.
            Toast.makeText(this, "返回为NULL", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 订阅微信支付结果
     *
     * @param event
     */
    @Event(runOn = ThreadType.MAIN)
    public void onWxPayResult(PayResultEvent event) {
        // A null event, or an event with no data, is ignored.
        BaseResp resp = event == null ? null : event.getData();
        if (resp != null) {
            // Reposts the WeChat response to paymentHandler as message 2031, with errCode in arg1
            // and errStr in obj, so it shares the handler's result path.
            Message message = paymentHandler.obtainMessage();
            message.what = 2031;
            message.obj = resp.errStr;
            message.arg1 = resp.errCode;
            paymentHandler.sendMessage(message);
        }
    }

    public void openHistoryOrderDetail() {
        Intent intent = new Intent(CancelOrderPaymentActivity.this,
                HistoryOrderDetailActivity.class);
        // The history page reads the id under "order_id", not the "orderId" key this screen uses.
        intent.putExtra("order_id", orderId);
        startActivity(intent);
        // Finishing here means back from the history page does not return to the paid screen.
        finish();
    }

    /**
     * 关闭按钮被点击
     */
    @Override
    protected void finishActivity() {
        super.finishActivity();
        EventReporter.report(EventPage.CancelPaymentFinish.getValue(), EventAction.Click.getValue());
    }

    @Override
    public void onBackPressed() {
        // While a payment is in progress the back key is swallowed, and no back event is reported.
        if (!paying) {
            super.onBackPressed();
            EventReporter.report(EventPage.CancelPaymentBack.getValue(), EventAction.Click.getValue());
        }
    }

    /**
     * Set in onCreate and read in onDestroy to report how long the screen stayed open.
     */
    long startTime;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        long endTime = System.currentTimeMillis();
        // Stay time in whole seconds: 95,500 ms gives 95.
        long duration = (endTime - startTime) / 1000;
        EventReporter.reportSec(EventPage.CancelPayment.getValue(), EventAction.StayTime.getValue(), duration);
        // Dismisses the payment dialog if it was ever shown, then drops the reference.
        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }
    }

}
