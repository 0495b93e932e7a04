/*
 * Lets the user pay, in one go, the fee for the orders that OrderManager reports as pending,
 * through one of three pay channels, and closes the screen on success. onCreate queues code 3001.
 * That code's loadPayInfo copies the fee and order map into payFee and payOrders, then queues
 * 1500, whose refreshPayViews shows the amount and order count and enables the buttons only for a
 * positive fee. A tap sends payFee and payOrders to PaymentManager.prePay with this handler.
 * handleMessage2 passes a MSG_PREPAY_SUCCESS bundle to startPayment and turns each channel's
 * result code into onPaySuccess or a toast. onWxPayResult feeds WeChat results into the same
 * handler as code 2031, and an order status change queues 3001 again to reload.
 */
package cn.obbetor.android.client.module.payment;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.config.ParamKeys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.AlipayResult;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.event.PageResumeEvent;
import cn.obbetor.android.client.core.event.PayResultEvent;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.module.order.OrderManager;
import cn.obbetor.android.client.module.order.ui.complain.ComplainFeeActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.event.PageCloseEvent;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.TimeUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MultiPaymentActivity extends BaseActivity implements View.OnClickListener,
        OrderManager.OrderListener { // 多笔支付

    /**
     * Pending orders as copied from OrderManager; the keys are what onPaySuccess reports and what
     * openComplain passes on, and the whole map goes to prePay.
     */
    private HashMap<String, String> payOrders = new HashMap<String, String>();
    /**
     * Amount of the pending pay, reset by each load; refreshPayViews clamps a negative value to 0.
     */
    private int payFee;

    private Logger logger = Logger.create("MultiPaymentActivity");

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_payment);
        TextView tvOrderDocuments = (TextView) findViewById(R.id.tv_pay_documents);
        // Stays empty until refreshPayViews fills in the order count.
        tvOrderDocuments.setText("");
        findViewById(R.id.btn_pay_upay).setOnClickListener(this);
        findViewById(R.id.btn_pay_wx).setOnClickListener(this);
        findViewById(R.id.btn_pay_ali).setOnClickListener(this);
        findViewById(R.id.tv_see_order_list).setOnClickListener(this);
        findViewById(R.id.tv_complain).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        AppGlobals.eventBus.register(this);
        // Without an OrderManager, no listener is added and loadPayInfo queues nothing, so the
        // views keep their layout state.
        if (EDJApp.getInstance().getOrderManager() != null) {
            EDJApp.getInstance().getOrderManager().addOrderListener(this);
        }
        EventTracker.track("pay");

        // Loading is queued on handler rather than called here, the same path that
        // onOrderStatusChanged uses to reload.
        handler.sendEmptyMessage(3001);
    }

    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.activity_drivers_viewpager_fade_in, 0);

        AppGlobals.eventBus.post(new PageResumeEvent(null));
        EDJApp.getInstance().addActivity(this);

    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops onWxPayResult, and removing the listener stops status changes from
        // queuing reloads once the screen is destroyed.
        AppGlobals.eventBus.unregister(this);
        payOrders.clear();
        if (EDJApp.getInstance().getOrderManager() != null) {
            EDJApp.getInstance().getOrderManager().removeOrderListener(this);
        }
        overridePendingTransition(0, R.anim.activity_drivers_viewpager_fade_out);
    }

    public void onBackPressed() {
        close();
    }

    /**
     * Back and the close button both end here, so each exit through them posts PageCloseEvent;
     * openComplain and openOrderHistory finish without posting it.
     */
    private void close() {
        finish();
        // Called after finish to drop the exit animation.
        overridePendingTransition(0, 0);
        eventBus.post(new PageCloseEvent(true));
    }

    protected void handleMessage2(final Message msg) {
        super.handleMessage2(msg);
        // Code 2000 only shows the waiting view; every other code, known or not, first calls
        // releaseBaseViews.
        if (msg.what == 2000) {
            showWaiting2();
        } else {
            releaseBaseViews();
            switch (msg.what) {
                case 3001:
                    loadPayInfo();
                    break;
                case 1500:
                    refreshPayViews();
                    break;
                case PaymentManager.MSG_PREPAY_FAILED:
                    // The failure bundle carries its text under "message".
                    ToastUtil.showMessage(((Bundle) msg.obj).getString("message"));
                    break;
                case 210:
                    handlePayMethod((Bundle) msg.obj);
                    break;
                case PaymentManager.MSG_PREPAY_SUCCESS:
                    startPayment((Bundle) msg.obj);
                    break;
                case PaymentManager.MSG_PAY_FAILED:
                    ToastUtil.showMessage(getString(R.string.payment_failed));
                    break;
                case PaymentManager.MSG_PAY_ALIPAY:
                    try {
                        AlipayResult result = new AlipayResult((String) msg.obj);
                        logger.debug("AliPayResult" + result.getMemo());
                        // Only status "9000" counts as success; any other status shows the memo if
                        // there is one, and a result string that fails to parse is printed and
                        // dropped.
                        if (result.getResultStatus().equals("9000")) {

                            onPaySuccess();

                        } else if (!TextUtils.isEmpty(result.getMemo())) {
                            ToastUtil.showMessage(result.getMemo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2021:
                    ToastUtil.showMessage(getString(R.string.open_wx_pay));
                    break;
                case 2031:
                    // arg1 holds the WeChat errCode set by onWxPayResult: 0
                    // (BaseResp.ErrCode.ERR_OK) is success, -2 shows nothing, and any other code
                    // shows the generic failure toast.
                    if (msg.arg1 == 0) {
                        onPaySuccess();
                    } else if (msg.arg1 != -2) {
                        ToastUtil.showMessage(getString(R.string.payment_failed));
                    }
                    break;
                case PaymentManager.MSG_PAY_UP_SUCCESS:

                    onPaySuccess();
                    break;
                case 2033:
                    try {
                        // arg1 1 is success and -5 is ignored; any other value toasts msg.obj,
                        // which must be a String, and a failed cast is caught and printed.
                        switch (msg.arg1) {
                            case -5:
                                break;
                            case 1:
                                // 成功
                                onPaySuccess();
                                break;
                            default:
                                // 失败
                                ToastUtil.showMessage((String) msg.obj);
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the main thread (the handler's message 3001), where the pay taps and pay results read
     * payFee and payOrders, and posts 1500 so that views are updated. payFee is reset to 0 first,
     * so without a pending pay the buttons end up disabled. With no session, nothing is posted.
     */
    private void loadPayInfo() {
        payFee = 0;
        if (EDJApp.getInstance().getOrderManager() != null) {
            if (EDJApp.getInstance().getOrderManager().hasPendingPay()) {

                payFee = EDJApp.getInstance().getOrderManager().getPayFee();
                HashMap<String, String> orders = EDJApp.getInstance().getOrderManager()
                        .getPayOrders();
                // payOrders is cleared and refilled only when a pay is pending; otherwise it keeps
                // its earlier entries while payFee is 0.
                payOrders.clear();
                for (Map.Entry<String, String> entry : orders.entrySet()) {
                    payOrders.put(entry.getKey(), entry.getValue());
                }
            }

            handler.sendEmptyMessage(1500);
        }
    }

    private void setPayButtonsEnabled(boolean enable) {
        ImageButton btnPayUp = (ImageButton) findViewById(R.id.btn_pay_upay);
        ImageButton btnPayWx = (ImageButton) findViewById(R.id.btn_pay_wx);
        ImageButton btnPayAli = (ImageButton) findViewById(R.id.btn_pay_ali);

        // Buttons are both dimmed to 0.3 alpha and disabled, so a dimmed button also ignores taps.
        if (enable) {
            com.nineoldandroids.view.ViewHelper.setAlpha(btnPayAli, 1.0f);
            com.nineoldandroids.view.ViewHelper.setAlpha(btnPayWx, 1.0f);
            com.nineoldandroids.view.ViewHelper.setAlpha(btnPayUp, 1.0f);
        } else {
            com.nineoldandroids.view.ViewHelper.setAlpha(btnPayAli, 0.3f);
            com.nineoldandroids.view.ViewHelper.setAlpha(btnPayWx, 0.3f);
            com.nineoldandroids.view.ViewHelper.setAlpha(btnPayUp, 0.3f);
        }
        btnPayUp.setEnabled(enable);
        btnPayWx.setEnabled(enable);
        btnPayAli.setEnabled(enable);
    }

    private void refreshPayViews() {
        // A negative fee is clamped to 0, so it displays as 0 and the buttons stay disabled.
        if (payFee <= 0) {
            payFee = 0;
        }
        // Shown in yuan with the fen kept. For example, 1250 displays as 12.5 and 11600 as 116.
        String payText = String.format(getString(R.string.format_pay_fee),
                java.math.BigDecimal.valueOf(payFee, 2).stripTrailingZeros().toPlainString());
        TextView tvPayFee = (TextView) findViewById(R.id.tv_pay_fee);
        tvPayFee.setText(payText);

        // The count is the number of entries in payOrders; for example, 3 orders fill 3 into
        // multipay_first.
        String documentText = String.format(getString(R.string.multipay_first), payOrders.size());
        TextView tvOrderDocuments = (TextView) findViewById(R.id.tv_pay_documents);
        tvOrderDocuments.setText(documentText);

        setPayButtonsEnabled(payFee > 0);
    }

    private void handlePayMethod(Bundle data) {
        String option = data.getString("method");
        if (!TextUtils.isEmpty(option)) {

        }
    }

    private void startPayment(Bundle orderPayInfo) {

        // Payment starts only when code is 0 and data is non-null; any other reply is dropped
        // without a message. For example, code 0 with company CHANNEL_ALIPAY and signed data calls
        // pay with that channel index and this handler.
        int code = orderPayInfo.getInt("code");
        int payIndex = orderPayInfo.getInt("company");
        String signedData = orderPayInfo.getString("data");

        if (signedData != null) {

            if (code == 0) {
                PaymentManager.getInstance().pay(this, handler, payIndex, signedData);
            }
        }
    }

    private void onPaySuccess() {
        // The ids are the keys of payOrders; with no orders, an empty list is reported.
        ArrayList<String> orderIds = new ArrayList<String>();
        for (String id : payOrders.keySet()) {
            orderIds.add(id);
        }
        PaymentManager.getInstance().notifyPaySuccess(ParamKeys.PayType.PAY, orderIds);

        // 统计代价
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNumber", UserSession.getUserInfo().phone);
        params.put("currentTimes", TimeUtils.formatNow());
        // payFee is already in fen, as the other screens report it.
        params.put("money", payFee);
        params.put("unit", "CNY");
        StatisticsHelper.onEvent(MultiPaymentActivity.this, "id.pay", params);

        showPaySuccessToast();
        close();

    }

    private void showPaySuccessToast() {
        ToastUtil.showMessage(R.string.pay_success);
    }

    public void onClick(View v) {
        Integer payIndex = null;
        switch (v.getId()) {
            case R.id.btn_close:
                close();
                break;
            case R.id.btn_pay_upay:
            case R.id.btn_pay_wx:
            case R.id.btn_pay_ali:
                // A tap that AppUtil.isFastClick flags returns before prePay is reached.
                if (AppUtil.isFastClick()) {
                    return;
                }
                // The outer case admits only the three pay ids, so this switch always sets
                // payIndex and its default never runs.
                switch (v.getId()) {
                    case R.id.btn_pay_upay:
                        payIndex = PaymentManager.CHANNEL_UNIONPAY;
                        break;
                    case R.id.btn_pay_wx:
                        payIndex = PaymentManager.CHANNEL_WECHAT;
                        break;
                    case R.id.btn_pay_ali:
                        payIndex = PaymentManager.CHANNEL_ALIPAY;
                        break;
                    default:
                        break;
                }
                // The amount is sent in fen, as payFee holds it. For example, payFee 1200 is sent
                // as "1200".
                PaymentManager.getInstance().prePay(handler, payFee + "", payIndex, ParamKeys.PayType.PAY, payOrders);
                break;
            case R.id.tv_complain:
                openComplain();
                break;
            case R.id.tv_see_order_list:
                openOrderHistory();
                break;

            default:
                break;
        }

    }

    private void openComplain() {
        Intent intent = new Intent();

        intent.setClass(MultiPaymentActivity.this, ComplainFeeActivity.class);
        // Only one order is passed on: the first key in HashMap iteration order, which is
        // unspecified, so with several orders any one of them may be chosen. With no orders,
        // nothing starts and the screen stays open.
        if (payOrders != null && payOrders.size() > 0) {
            boolean startActivity = false;
            for (String orderId : payOrders.keySet()) {
                intent.putExtra("order_id", orderId);
                startActivity = true;
                break;
            }

            if (startActivity) {

                startActivity(intent);
                finish();
            }
        }
    }

    private void openOrderHistory() {
        Intent intent = new Intent(this, OrderHistoryActivity.class);
        startActivity(intent);
        finish();
    }

    @Event(runOn = ThreadType.MAIN)
    void onWxPayResult(final PayResultEvent event) {
        BaseResp resp = null;

        // A null event, or an event without a response, queues nothing.
        if (event == null) {
            resp = null;
        } else {
            resp = event.getData();
        }

        if (resp != null) {
            // The result goes through handler as code 2031, so handleMessage2 treats it alongside
            // the other channels' results.
            Message msg = handler.obtainMessage();
            msg.what = 2031;
            msg.arg1 = resp.errCode;
            msg.obj = resp.errStr;
            handler.sendMessage(msg);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called, and requestCode and resultCode are ignored; PaymentManager gets
        // only handler and the returned Intent, which may be null.
        PaymentManager.getInstance().handleActivityResult(handler, data);
    }

    /**
     * Of the OrderListener callbacks, only onOrderStatusChanged acts; the rest are empty.
     */
    @Override
    public void onOrderCreated(String orderNo) {

    }

    @Override
    public void onOrderInfoChanged(String orderNo, String orderInfo) {

    }

    @Override
    public void onOrderCancelled(String orderNo) {

    }

    @Override
    public void onOrderAccepted(String orderNo, Order order) {

    }

    @Override
    public void onOrderStatusChanged(String orderNo, Order status) {

        // Reloads fee and orders through the same 3001 path that onCreate uses.
        handler.sendEmptyMessage(3001);
    }

    @Override
    public void onOrderStarted(String orderNo) {

    }

    @Override
    public void onOrderFinished(String orderNo) {

    }

    @Override
    public void onOrderPayStateChanged(String orderNo, String orderInfo) {

    }

    @Override
    public void onOrderTraceUpdated(String orderNo, OrderTraceInfo location) {

    }

    @Override
    public void onOrderDriverArrived(String orderNo) {

    }

    @Override
    public void onOrderEnded(String orderNo) {

    }

}
