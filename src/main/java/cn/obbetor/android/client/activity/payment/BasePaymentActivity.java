/*
 * Base payment screen that loads order data, shows the fee panel, starts a payment on one of three
 * channels and reacts to the result. onCreate binds the views, registers on the event bus and with
 * the BookingManager, then posts handler messages that refresh the driver and fee views. Results
 * from every channel come back as handler messages, whether through onActivityResult, the event
 * bus or PaymentManager, and handlerEDMessage dispatches them by code. A success confirms the
 * payment with the server and then calls the onPayFinished hook. Subclasses supply the data by
 * overriding the empty hooks (loadOrderData, loadFeeDetail, startPay, getPayAmount and others),
 * and viewState records which panel is showing.
 */
package cn.obbetor.android.client.activity.payment;

import cn.obbetor.android.client.config.AppGlobals;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.activity.order.ComplainFeeActivity;
import cn.obbetor.android.client.activity.order.HistoryOrderDetailActivity;
import cn.obbetor.android.client.beans.OrderTraceInfo;
import cn.obbetor.android.client.controller.event.OrderEvent;
import cn.obbetor.android.client.config2.AlipayResult;
import cn.obbetor.android.client.data.ApiUrls;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.payment.PaymentManager;
import cn.obbetor.android.client.manager.booking.BookingManager;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the click listener for the three pay buttons, the comment row and the title's right
 * button; of the BookingCallback methods only onOrderUpdated does anything here.
 */
public class BasePaymentActivity extends BaseActivity implements View.OnClickListener, BookingManager.BookingCallback {
    /**
     * Codes that the switchTo* methods compare with viewState.
     */
    public class PaymentState {
        public static final int STATE_ERROR = 0;
        public static final int STATE_CONTENT = 1;
        public static final int STATE_LOADING = 2;
    }

    /**
     * Set false in onCreate and true in onDestroy; asynchronous callbacks check it so they do not
     * touch views after the activity is gone.
     */
    protected boolean destroyed;

    protected static final int STATE_ERROR = 0;
    protected LinearLayout aliPayButton;
    protected ListView mCollectionFeeListView;

    protected ListView mSettleFeeListView;
    protected LinearLayout buttonGroup;
    protected EDJEmptyView emptyView;
    protected ScrollView scrollView;
    protected LinearLayout upPayButton;
    protected String orderId;

    /**
     * Taken from the app in onCreate and may be null, so both registering and removing the
     * callback are guarded.
     */
    protected BookingManager paymentManager;

    protected Logger logger = Logger.create(getClass().getSimpleName());

    /**
     * When false, pay button taps show an explanatory dialog instead of reaching startPay; dimming
     * the buttons alone does not block clicks.
     */
    protected Boolean payEnabled = true;

    /**
     * Starts at -1, which matches none of the PaymentState codes, so the first switchTo* call
     * always applies its panel.
     */
    protected int viewState = -1;

    protected LinearLayout wxPayButton;
    protected TextView totalText;
    protected LinearLayout commentLayout;

    /**
     * Delivered on the main thread; the response's errCode goes in arg1 and errStr in obj under
     * code 2031, so this channel is handled by the same dispatch as the others. A null event or
     * null data is ignored.
     */
    @Event(runOn = ThreadType.MAIN)
    void handleWxPayResult(OrderEvent event) {
        BaseResp resp = event == null ? null : event.getData();
        if (resp != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = 2031;
            msg.obj = resp.errStr;
            msg.arg1 = resp.errCode;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Hands the result to PaymentManager with mHandler so a channel's reply returns as a
        // handler message; super is not called.
        PaymentManager.getInstance().handleActivityResult(mHandler, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.destroyed = false;

        // Runs before setView and initViews, so an override must read only the intent and cached
        // data and must not touch any view.
        loadOrderData();

        setView(R.layout.activity_edj_payment);
        setTopTopic("订单支付");
        setBtnText("", "");
        btnRight.setOnClickListener(this);
        setLeftBtnBak(R.drawable.btn_title_back);
        initViews();
        // Registered only after initViews, so events never arrive before the views exist;
        // onDestroy undoes both this registration and the booking callback.
        AppGlobals.eventBus.register(this);
        paymentManager = EDJApp.getInstance().getBookingManager();
        if (paymentManager != null) {
            paymentManager.addCallback(this);
        }
        // Records a tracking event named "pay" each time the screen is created.
        EventTracker.track("pay");

        logger.debug("onCreate, mPaymentOrderId=" + orderId);

        // 刷新司机信息
        mHandler.sendEmptyMessage(2050);
        // 刷新费用信息
        mHandler.sendEmptyMessage(1500);
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() would still return the launch intent and loadOrderData
        // would reread the old extras.
        setIntent(intent);
        loadOrderData();
        // 刷新司机信息
        mHandler.sendEmptyMessage(2050);
        // 刷新费用信息
        mHandler.sendEmptyMessage(1500);
    }

    @Override
    protected void onResume() {
        // Fees are reloaded on every resume, for example after returning from a payment app or the
        // complaint screen; on first launch this runs in addition to the reload posted by
        // onCreate.
        super.onResume();
        // 刷新费用信息
        mHandler.sendEmptyMessage(1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
        AppGlobals.eventBus.unregister(this);
        if (paymentManager != null) {
            paymentManager.removeCallback(this);
        }
    }

    @Override
    protected void handlerEDMessage(android.os.Message msg) {

        // Code 2000 only shows the waiting indicator; every other code hides it first, passes the
        // message to super.handleMessage and then dispatches on the code below.
        if (msg.what == 2000) {
            showWaiting();// 开始loading
        } else {
            hideWaiting();// 关闭loading

            super.handleMessage(msg);

            switch (msg.what) {
                // 刷新费用信息
                case 1500:
                    loadFeeDetail();
                    break;
                case 2002:
                    openOrderDetail();
                    break;
                // msg.obj must be a Bundle; its "message" string is shown as a toast.
                case 2010: {
                    Bundle bundle = (Bundle) msg.obj;
                    String message = bundle.getString("message");
                    ToastUtil2.show(getApplicationContext(), message);
                    break;
                }
                // The Bundle carries "code", "company" and "data" for starting the payment on the
                // chosen channel.
                case 2011:
                    Bundle b = (Bundle) msg.obj;
                    bundlePaymentCallback(b);
                    break;
                case 2020:
                    ToastUtil2.show(this, getString(R.string.payment_failed));
                    break;
                case 2021:
                    ToastUtil2.show(this, getString(R.string.open_wx_pay));
                    break;
                // msg.obj is the raw result string, parsed by AlipayResult; status "9000" counts
                // as success, any other status toasts the memo if one is present, and parse errors
                // are only printed.
                case 2030: {
                    try {
                        AlipayResult payResult = new AlipayResult((String) msg.obj);
                        logger.debug("AlipayResult" + payResult.getMemo());
                        if (payResult.getResultStatus().equals("9000")) {
                            onPaySuccess();
                        } else {
                            if(!TextUtils.isEmpty(payResult.getMemo()))
                                ToastUtil2.show(this, payResult.getMemo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Posted by handleWxPayResult: arg1 0 means success, -2 produces no message, and
                // any other code shows the generic failure toast.
                case 2031:
                    if (msg.arg1 == 0) {
                        onPaySuccess();
                    } else if (msg.arg1 != -2) {
                        ToastUtil2.show(this, getString(R.string.payment_failed));
                    }
                    break;
                case 2032:
                    onPaySuccess();
                    break;
                // arg1 1 means success, -5 is silent, and any other value toasts msg.obj as a
                // String; a cast failure is caught and printed.
                case 2033: {
                    try {
                        switch (msg.arg1) {
                            case 1:
                                onPaySuccess();
                                break;
                            case -5:
                                break;
                            default:
                                ToastUtil2.show(this, (String) msg.obj);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // 刷新司机信息
                case 2050:
                    refreshDriverView();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Starts payment only when "code" is 0 and "data" is present; for example code 0 with data
     * starts the channel mapped from "company" by PayChannel.fromValue, while a nonzero code does
     * nothing. PaymentManager reports back through mHandler.
     */
    private void bundlePaymentCallback(Bundle b) {
        int code = b.getInt("code");
        int company = b.getInt("company");
        String data = b.getString("data");
        b.getString("message");
        if (data != null && code == 0) {
            ApiUrls.PayChannel payChannel = ApiUrls.PayChannel.fromValue(company);
            PaymentManager.getInstance().startPayment(this, mHandler, payChannel, data);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden row takes no space.
     */
    protected void setCommentVisible(boolean visible){
        if(visible){
            commentLayout.setVisibility(View.VISIBLE);
        }else{
            commentLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Changes only appearance, using nineoldandroids ViewHelper: 1.0 for full and 0.3 for dimmed;
     * the buttons still receive clicks.
     */
    protected void setPayButtonsAlpha(boolean enabled) {
        if (enabled) {
            com.nineoldandroids.view.ViewHelper.setAlpha(aliPayButton, 1.0f);
            com.nineoldandroids.view.ViewHelper.setAlpha(wxPayButton, 1.0f);
            com.nineoldandroids.view.ViewHelper.setAlpha(upPayButton, 1.0f);
        } else {
            com.nineoldandroids.view.ViewHelper.setAlpha(aliPayButton, 0.3f);
            com.nineoldandroids.view.ViewHelper.setAlpha(wxPayButton, 0.3f);
            com.nineoldandroids.view.ViewHelper.setAlpha(upPayButton, 0.3f);
        }
    }

    protected void setPayButtonsVisible(boolean visible) {
        if (visible) {
            aliPayButton.setVisibility(View.VISIBLE);
            wxPayButton.setVisibility(View.VISIBLE);
            upPayButton.setVisibility(View.VISIBLE);
        } else {
            aliPayButton.setVisibility(View.GONE);
            wxPayButton.setVisibility(View.GONE);
            upPayButton.setVisibility(View.GONE);
        }

    }

    /**
     * A null or empty message hides the tv_pay_documents text; otherwise it is shown with the
     * message.
     */
    protected void setPrePayMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            findViewById(R.id.tv_pay_documents).setVisibility(View.GONE);
        } else {
            TextView tvMessage = (TextView) findViewById(R.id.tv_pay_documents);
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        }
    }


    /**
     * Opens the complaint screen for the current order on top; this screen stays in the back
     * stack.
     */
    private void openComplainFee() {
        Intent intent = new Intent();
        intent.setClass(this, ComplainFeeActivity.class);
        intent.putExtra("order_id", orderId);
        startActivity(intent);
    }

    /**
     * No-op without an orderId; otherwise opens the order detail with CLEAR_TOP and finishes,
     * removing this screen from the stack.
     */
    private void openOrderDetail() {
        if (!TextUtils.isEmpty(orderId)) {
            Intent intent = new Intent(this, HistoryOrderDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("order_id", orderId);
            intent.putExtra("from", "CurrentOrders");
            startActivity(intent);
            finish();
        }
    }


    /**
     * Confirms the single current order with the server (the reply arrives through mHandler), then
     * shows the success toast and statistics, and only then calls onPayFinished, which may leave
     * the screen.
     */
    private void onPaySuccess() {
        ArrayList<String> order_ids = new ArrayList<String>();
        order_ids.add(orderId);
        PaymentManager.getInstance().confirmPayment(mHandler, UserSession.getToken(), ApiUrls.PayBizType.PAY, order_ids);
        showPaySuccess();
        onPayFinished();

    }


    /**
     * The statistics event "id.pay" records the phone, current time, getPayAmount() and "CNY";
     * UserSession.getUserInfo() must be non-null here.
     */
    protected void showPaySuccess() {
        Toast.makeText(this, "您的订单支付成功", Toast.LENGTH_SHORT).show();

        HashMap<String, Object> arg = new HashMap<String, Object>();
        arg.put("phoneNumber", UserSession.getUserInfo().getPhone());
        arg.put("currentTimes", TimeUtils.formatNow());
        arg.put("money", getPayAmount());
        arg.put("unit", "CNY");


        StatisticsHelper.onEvent(this, "id.pay", arg);
    }

    @Override
    public void onOrderCreated(String orderId) {
    }

    @Override
    public void onOrderMessage(String orderId, String message) {
    }

    @Override
    public void onOrderCancelled(String orderId) {
    }

    @Override
    public void onOrderStatusChanged(String orderId, Order order) {
    }

    @Override
    public void onOrderUpdated(String orderId, Order order) {
        // Status Completed or Completed1 together with online pay status 0 posts 2002 to open the
        // order detail; any other completed order posts 1500 to reload fees; an unfinished order
        // is ignored.
        if (order != null) {
            Boolean isFinished = order.getStatus() == OrderState.Completed || order.getStatus() == OrderState.Completed1;
            Boolean isZero = order.getOnlinePayStatus() == 0;
            if (isFinished && isZero) {
                mHandler.sendEmptyMessage(2002);
            } else if (isFinished) {
                mHandler.sendEmptyMessage(1500);
            }
        }
    }

    @Override
    public void onDriverArrived(String orderId) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_payment_to_comment:
                // isFastClick guards against repeated taps opening the comment screen twice.
                if (!AppUtil.isFastClick()) {
                    openComment();
                }
                break;

            case R.id.btn_pay_ali:
            case R.id.btn_pay_wx:
            case R.id.btn_pay_upay:
                if (!AppUtil.isFastClick()) {
                    // Dialog path: it only dismisses itself, and the return keeps startPay from
                    // running.
                    if (!payEnabled) {
                        DialogUtils.showSingleButtonDialog(this, R.string.realpay_pay_title, R.string.realpay_pay_message,
                                R.string.common_ok, new ConfirmDialog.DialogClickListener() {

                                    @Override
                                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                        dialog.dismiss();
                                    }
                                });
                        return;
                    }
                    // The outer case admits only these three ids, so payChannel is always set
                    // before startPay.
                    ApiUrls.PayChannel payChannel = null;
                    switch (v.getId()) {
                        case R.id.btn_pay_ali:
                            payChannel = ApiUrls.PayChannel.ZFB;
                            break;
                        case R.id.btn_pay_wx:
                            payChannel = ApiUrls.PayChannel.WX;
                            break;
                        case R.id.btn_pay_upay:
                            payChannel = ApiUrls.PayChannel.UP;
                            break;
                    }
                    startPay(payChannel);
                }
                break;

            // The title's right button has no fast-click guard and delegates its meaning to
            // onActionClick.
            case R.id.btnRight:
                onActionClick();
                break;
        }
    }

    protected void onActionClick() {
    }

    @Override
    public void onOrderFinished(String orderId) {
    }

    @Override
    public void onOrderRejected(String orderId) {
    }

    @Override
    public void onBookingError(String orderId, String message) {
    }

    @Override
    public void onOrderTraceUpdated(String order_id, OrderTraceInfo info) {
    }

    /**
     * Acts only on a change of state; two calls in a row call showLoading once.
     */
    protected void switchToLoading() {
        if (PaymentState.STATE_LOADING != viewState) {
            showLoading();
            viewState = PaymentState.STATE_LOADING;
        }
    }

    protected void switchToError() {
        if (viewState != PaymentState.STATE_ERROR) {
            showError();
            viewState = PaymentState.STATE_ERROR;
        }
    }

    /**
     * Hides the empty view and reveals the fee content that initViews kept hidden.
     */
    protected void switchToContent() {
        if (PaymentState.STATE_CONTENT != viewState) {
            hideEmptyView();
            scrollView.setVisibility(View.VISIBLE);
            viewState = PaymentState.STATE_CONTENT;
        }
    }

    /**
     * 初始化View控件
     */
    protected void initViews() {
        emptyView = (EDJEmptyView) findViewById(R.id.layout_no_data);
        scrollView = (ScrollView) findViewById(R.id.sv_payment);
        mCollectionFeeListView = (ListView) findViewById(R.id.lv_collection_fee);
        mSettleFeeListView = (ListView) findViewById(R.id.lv_settle_fee);
        totalText = (TextView) findViewById(R.id.tv_total);
        buttonGroup = (LinearLayout) findViewById(R.id.ll_payment_button_group);
        commentLayout = (LinearLayout) findViewById(R.id.ll_payment_to_comment);
        commentLayout.setOnClickListener(this);
        aliPayButton = (LinearLayout) findViewById(R.id.btn_pay_ali);
        wxPayButton = (LinearLayout) findViewById(R.id.btn_pay_wx);
        upPayButton = (LinearLayout) findViewById(R.id.btn_pay_upay);
        aliPayButton.setOnClickListener(this);
        wxPayButton.setOnClickListener(this);
        upPayButton.setOnClickListener(this);
        // The fee content stays hidden until switchToContent runs after a successful fee load.
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Called from onCreate before views exist and again from onNewIntent after setIntent.
     */
    protected void loadOrderData() {

    }

    /**
     * Runs after the payment has been confirmed and the success toast has been shown.
     */
    protected void onPayFinished() {

    }

    /**
     * Called for message 2050, posted by onCreate and onNewIntent.
     */
    protected void refreshDriverView() {
    }

    protected void openComment(){
        
    }

    /**
     * Called for message 1500, posted on create, new intent, resume and completed-order updates.
     */
    protected void loadFeeDetail() {

    }

    protected void updateActionButton() {
    }

    /**
     * Amount used in the statistics event; the base returns 0.
     */
    protected int getPayAmount() {
        return 0;
    }

    /**
     * Receives one of ZFB, WX or UP, chosen in onClick.
     */
    protected void startPay(ApiUrls.PayChannel payChannel) {
    }


    /**
     * Shows the default empty view in place of the fee content.
     */
    protected void showLoading() {
        scrollView.setVisibility(View.GONE);
        emptyView.showDefault();
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * The error panel shows a fixed message with the server-error image and hides the fee content.
     */
    protected void showError() {
        scrollView.setVisibility(View.GONE);
        emptyView.setMessage("获取账单信息失败\n请按司机APP显示的金额付费");
        emptyView.setImage(R.drawable.placeholder_server_error);
        emptyView.setVisibility(View.VISIBLE);
    }

    protected void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

}
