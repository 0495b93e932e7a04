/*
 * Shared base for order payment screens, built on the activity_edj_payment layout with fee lists,
 * driver info and Alipay, WeChat and UnionPay buttons. Button clicks go to startPay. WeChat
 * callbacks from the event bus, PaymentManager results and activity results all end up as messages
 * that handleMessage2 switches on. Subclasses fill in the hooks parseIntent, startPay,
 * showFeeDetails, showDriverInfo, onPaymentFinished and getPayAmount. onCreate and onNewIntent
 * both re-parse the intent and queue 2050 before 1500, so driver info is drawn before fee details.
 * Every success path goes through onPaymentSucceeded.
 */
package cn.obbetor.android.client.module.payment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.ParamKeys;
import cn.obbetor.android.client.data.event.WxPayEvent;
import cn.obbetor.android.client.config2.AlipayResult;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.model.config.NoticeConfig;
import cn.obbetor.android.client.data.model.config.NoticeItem;
import cn.obbetor.android.client.module.order.ui.history.HistoryOrderDetailActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ListenerUtil;
import cn.obbetor.android.client.util.TimeUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class BasePaymentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values for viewState. Its starting value of -1 matches none of them, so the first
     * showErrorState, showLoadingState or showContent call always changes the views.
     */
    public class PaymentState {
        public static final int STATE_FAILED = 0;
        public static final int STATE_LOADED = 1;
        public static final int STATE_LOADING = 2;
    }
    protected Logger logger6 = Logger.create(getClass().getSimpleName());
    protected LinearLayout aliPayButton;
    protected TextView alipayDetailView;
    protected LinearLayout wxPayButton;
    protected TextView wxPayDetailView;
    protected LinearLayout unionPayButton;
    protected TextView unionPayDetailView;
    protected EDJEmptyView emptyView;
    protected ListView collectionFeeList;
    protected ListView settleFeeList;
    protected TextView totalView;
    protected TextView driverNameView;
    protected TextView endTimeView;
    protected LinearLayout paymentToCommentLayout;
    protected ScrollView scrollView;
    /**
     * Set in onDestroy and checked by the async NoticeConfig callback, so late results don't write
     * to this screen's views.
     */
    protected boolean destroyed3;
    /**
     * When false, the pay buttons show an explanation dialog instead of starting a payment.
     */
    protected Boolean paymentEnabled = true;
    protected String orderId;
    protected int viewState = -1;

    /**
     * Does nothing without an orderId. Otherwise it opens that order's history detail with
     * CLEAR_TOP and finishes this screen. It is reached through message 2002.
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
     * The single orderId is wrapped in a list for notifyPaySuccess. The order is: notify
     * PaymentManager, then trackPaySuccess (toast plus statistics), then the subclass hook, which
     * may finish the activity.
     */
    private void onPaymentSucceeded() {
        ArrayList<String> paymentOrderIds = new ArrayList<String>();
        paymentOrderIds.add(orderId);
        PaymentManager.getInstance().notifyPaySuccess(ParamKeys.PayType.PAY, paymentOrderIds);

        trackPaySuccess();
        onPaymentFinished();
    }

    @Event(runOn = ThreadType.MAIN)
    void onPayEvent(WxPayEvent event) {
        BaseResp resp = event == null ? null : event.getData();
        if (resp != null) {
            Message message = handler.obtainMessage();
            message.what = 2031;
            message.obj = resp.errStr;
            message.arg1 = resp.errCode;
            handler.sendMessage(message);
        }
    }

    protected void onRightButtonClick2() {
    }

    /**
     * The base returns 0. trackPaySuccess casts this value to int for the "money" statistic.
     */
    protected double getPayAmount() {
        return 0;
    }

    protected void setCommentVisible(boolean visible) {
        if (visible) {
            paymentToCommentLayout.setVisibility(View.VISIBLE);
        } else {
            paymentToCommentLayout.setVisibility(View.GONE);
        }
    }

	protected void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
	}

    /**
     * Changes opacity only, 1 when true and 0.3 when false. The buttons stay visible and clickable
     * either way.
     */
    protected void setPayButtonsAlpha(boolean visible) {
        if (visible) {
            ViewHelper.setAlpha(aliPayButton, 1f);
            ViewHelper.setAlpha(wxPayButton, 1f);
            ViewHelper.setAlpha(unionPayButton, 1f);
        } else {
            ViewHelper.setAlpha(aliPayButton, 0.3f);
            ViewHelper.setAlpha(wxPayButton, 0.3f);
            ViewHelper.setAlpha(unionPayButton, 0.3f);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay_ali:
            case R.id.btn_pay_wx:
            case R.id.btn_pay_upay: {
                // The fast-click check runs before the enabled check, so a rapid second tap shows
                // neither the dialog nor a payment.
                if (AppUtil.isFastClick()) {
                    return;
                }
                if (!paymentEnabled) {
                    DialogUtils.showSingleButtonResDialog(this, R.string.realpay_pay_title, R.string.realpay_pay_message,
                            R.string.common_ok, new ConfirmDialog.DialogClickListener() {

                                @Override
                                public void onClick(Dialog dialog, ConfirmDialog.DialogButton response) {
                                    dialog.dismiss();
                                }
                            });
                    return;
                }
                // Maps the tapped button to a PaymentManager channel constant. The outer case
                // admits only these three ids, so companyCode is never null at startPay.
                Integer companyCode = null;
                switch (v.getId()) {
                    case R.id.btn_pay_ali:
                        companyCode = PaymentManager.CHANNEL_ALIPAY;
                        break;
                    case R.id.btn_pay_wx:
                        companyCode = PaymentManager.CHANNEL_WECHAT;
                        break;
                    case R.id.btn_pay_upay:
                        companyCode = PaymentManager.CHANNEL_UNIONPAY;
                        break;
                }
                startPay(companyCode);
                break;
            }
            case R.id.btnRight: {
                onRightButtonClick2();
                break;
            }
            case R.id.ll_payment_to_comment:{
                if (AppUtil.isFastClick()) {
                    return;
                }
                onCommentClick();
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed3 = false;
        parseIntent();
        setContentLayout(R.layout.activity_edj_payment);
        setTitleText("订单支付");
        setLeftAndRightText("", "");
        rightButton.setOnClickListener(this);
        setLeftButtonBackground(R.drawable.btn_title_back);
        initViews();
        // Needed for onPayEvent to receive WxPayEvent. It is paired with unregister in onDestroy.
        AppGlobals.adEventBus.register(this);

        EventTracker.track("pay");
        logger6.debug("onCreate, mPaymentOrderId=" + orderId);

        // Queued rather than called directly, so showDriverInfo then showFeeDetails run after
        // onCreate returns. onResume queues 1500 again, so fee details are drawn twice on first
        // start and again on each later resume.
        handler.sendEmptyMessage(2050);
        handler.sendEmptyMessage(1500);

        // Each notice item with non-empty text replaces the detail line under one button, chosen
        // by type: 1 Alipay, 2 WeChat, 3 UnionPay. Other types are ignored, and the text is
        // rendered as HTML.
        ConfigManager.getInstance().load(NoticeConfig.class, new ListenerUtil.ResultCallback2<NoticeConfig, ConfigManager.LoadResult>() {
            @Override
            public void onResult(NoticeConfig config, ConfigManager.LoadResult loadResult) {
                if (destroyed3 || config == null || config.items == null || config.items.size() == 0) return;
                for (NoticeItem item : config.items) {
                    if (TextUtils.isEmpty(item.text)) continue;
                    if (item.type == 2) {
                        wxPayDetailView.setText(Html.fromHtml(item.text));
                    } else if (item.type == 1) {
                        alipayDetailView.setText(Html.fromHtml(item.text));
                    } else if (item.type == 3) {
                        unionPayDetailView.setText(Html.fromHtml(item.text));
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets a NoticeConfig result that arrives after destruction return without touching views.
        destroyed3 = true;
        AppGlobals.adEventBus.unregister(this);
    }

    protected void initViews() {
        emptyView = findViewById(R.id.layout_no_data);
        scrollView = findViewById(R.id.sv_payment);
        collectionFeeList = findViewById(R.id.lv_collection_fee);
        settleFeeList = findViewById(R.id.lv_settle_fee);
        totalView = findViewById(R.id.tv_total);

        paymentToCommentLayout = findViewById(R.id.ll_payment_to_comment);
        paymentToCommentLayout.setOnClickListener(this);

        aliPayButton = findViewById(R.id.btn_pay_ali);
        wxPayButton = findViewById(R.id.btn_pay_wx);
        unionPayButton = findViewById(R.id.btn_pay_upay);
        aliPayButton.setOnClickListener(this);
        wxPayButton.setOnClickListener(this);
        unionPayButton.setOnClickListener(this);

        alipayDetailView = findViewById(R.id.tv_alipay_detail);
        wxPayDetailView = findViewById(R.id.tv_wxpay_detail);
        unionPayDetailView = findViewById(R.id.tv_unionpay_detail);

        driverNameView = findViewById(R.id.tv_driver_name);
        endTimeView = findViewById(R.id.tv_end_time);
        // The content stays hidden until showContent makes the scroll view visible.
        scrollView.setVisibility(View.GONE);
    }

    protected void setPayButtonsVisible(boolean visible) {
        if (visible) {
            aliPayButton.setVisibility(View.VISIBLE);
            wxPayButton.setVisibility(View.VISIBLE);
            unionPayButton.setVisibility(View.VISIBLE);
        } else {
            aliPayButton.setVisibility(View.GONE);
            wxPayButton.setVisibility(View.GONE);
            unionPayButton.setVisibility(View.GONE);
        }
    }

    protected void showPaymentError() {
        scrollView.setVisibility(View.GONE);
        emptyView.setMessage("获取账单信息失败\n请按司机APP显示的金额付费");
		emptyView.setImage(R.drawable.placeholder_server_error);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to PaymentManager with the handler, whatever the request and
        // result codes are.
        PaymentManager.getInstance().handleActivityResult(handler, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that parseIntent reads the new Intent's extras. The same
        // refresh as onCreate is then queued.
        setIntent(intent);
        parseIntent();
        handler.sendEmptyMessage(2050);
        handler.sendEmptyMessage(1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessage(1500);
    }

    protected void parseIntent() {

    }

    @Override
    protected void handleMessage2(Message msg) {
        // Message 2000 only shows the waiting dialog and skips super. Every other message first
        // calls releaseBaseViews, then super.handleMessage2, then the local cases.
        if (msg.what == 2000) {
            // 等待对话框显示
            showWaiting2();
            return;
        } else {
            releaseBaseViews();
        }

        super.handleMessage2(msg);

        switch (msg.what) {
            case 1500:
                showFeeDetails();
                break;
            case 2031: {
                int code = msg.arg1;
                if (code == 0) {
                    onPaymentSucceeded();
                } else if (code != -2) {    //用户取消是静默处理的
                    ToastUtil.showMessage(getString(R.string.payment_failed));
                }
                break;
            }
            case PaymentManager.MSG_PAY_UP_SUCCESS: {
                onPaymentSucceeded();
                break;
            }
            case PaymentManager.MSG_PAY_FAILED: {
                ToastUtil.showMessage(getString(R.string.payment_failed));
                break;
            }
            case 2021: {
                ToastUtil.showMessage(getString(R.string.open_wx_pay));
                break;
            }
            case 2050: {
                showDriverInfo();
                break;
            }
            case PaymentManager.MSG_PREPAY_SUCCESS: {
                // obj is a Bundle with "code", "company" and "data" keys, which startPayFromBundle
                // reads.
                Bundle data = (Bundle) msg.obj;
                startPayFromBundle(data);
                break;
            }
            case 2002:{
                openOrderDetail();
                break;
            }
            case PaymentManager.MSG_PAY_ALIPAY:{
                try {
                    // obj is the raw result string. Only resultStatus "9000" counts as success.
                    // Otherwise a non-empty memo is toasted, and a parse exception is only
                    // printed.
                    AlipayResult result = new AlipayResult((String) msg.obj);
                    logger6.debug("AliPayResult" + result.getMemo());
                    if (result.getResultStatus().equals("9000")) {
                        onPaymentSucceeded();
                    } else {
                        if(!TextUtils.isEmpty(result.getMemo())){
                            ToastUtil.showMessage(result.getMemo());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case PaymentManager.MSG_PREPAY_FAILED:{
                // obj must be a Bundle here; its "message" string is shown as is.
                ToastUtil.showMessage(((Bundle) msg.obj).getString("message"));
                break;
            }
        }
    }

    /**
     * Starts the channel payment only when code is 0 and data is present; otherwise it does
     * nothing. The company from the prepay result becomes the channel passed to pay.
     */
    private void startPayFromBundle(Bundle data) {
        int code = data.getInt("code");    //0=成功
        int company = data.getInt("company");
        String payInfo = data.getString("data");
        if (payInfo != null && code == 0) {
            Integer companyCode = company;
            PaymentManager.getInstance().pay(this, handler, companyCode, payInfo);
        }
    }

    /**
     * The hooks below are empty in this class. Subclasses override the ones their screen needs,
     * and the click and message handlers call them.
     */
    protected void onCommentClick(){

    }

    protected void onPaymentFinished() {

    }

    protected void startPay(Integer companyCode) {

    }

    protected void onDataRefresh() {

    }

    protected void showFeeDetails() {

    }

    protected void showDriverInfo(){

    }


    /**
     * Each state method first compares viewState, so repeated calls leave the views alone. For
     * example, a second showErrorState does not reset the empty view.
     */
    protected void showErrorState(){
        if (viewState != PaymentState.STATE_FAILED) {
            showPaymentError();
            viewState = PaymentState.STATE_FAILED;
        }
    }

    protected void showLoadingState(){
        if(PaymentState.STATE_LOADING!=viewState){
            showLoadingView();
            viewState = PaymentState.STATE_LOADING;
        }
    }


    protected void showLoadingView(){
        scrollView.setVisibility(View.GONE);
        emptyView.showLoading();
        emptyView.setVisibility(View.VISIBLE);
    }

    protected void showContent() {
        if (PaymentState.STATE_LOADED != viewState) {
            hideEmptyView();
            scrollView.setVisibility(View.VISIBLE);
            viewState = PaymentState.STATE_LOADED;
        }
    }

    /**
     * Null or empty text hides tv_pay_documents; otherwise it is shown with the text. The view is
     * looked up by id on each call.
     */
    protected void setPayDocuments(String payDocuments) {
        if (TextUtils.isEmpty(payDocuments)) {
            findViewById(R.id.tv_pay_documents).setVisibility(View.GONE);
        } else {
            TextView payDocumentsView = findViewById(R.id.tv_pay_documents);
            payDocumentsView.setVisibility(View.VISIBLE);
            payDocumentsView.setText(payDocuments);
        }
    }

    protected void trackPaySuccess() {
        Toast.makeText(this, "您的订单支付成功", Toast.LENGTH_SHORT).show();
        HashMap<String, Object> map = new HashMap<>();
        map.put("phoneNumber", UserSession.getUserInfo().phone);
        map.put("currentTimes", TimeUtils.formatNow());
        // The cast truncates any fraction. For example, 1234.7 becomes 1234.
        map.put("money", (int) getPayAmount());
        map.put("unit", "CNY");
        StatisticsHelper.onEvent(this, "id.pay", map);
    }

}
