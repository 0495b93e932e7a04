/*
 * Shows the live fee breakdown of a running order. The order trace and the order come from the
 * launching intent; the fee list and total are drawn from the trace, and the payment area is set
 * from the order's pay channel state. The activity adds itself to the app's order manager in
 * onCreate and removes itself in onDestroy. Each order-loaded, order-updated or trace-updated
 * callback stores the new data and redraws through updateView. When an update for the same order
 * shows a valid order at its destination, the page hands off to the payment or history screen and
 * finishes.
 */
package cn.obbetor.android.client.module.order.ui.current;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConfig;
import cn.obbetor.android.client.core.config.EventBus;
import cn.obbetor.android.client.data.core.model.OrderFeeItem;
import cn.obbetor.android.client.data.event.beans.OrderFeeItemList;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.module.order.OrderManager;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.module.order.ui.history.HistoryOrderDetailActivity;
import cn.obbetor.android.client.module.payment.OrderPaymentActivity;
import cn.obbetor.android.client.module.share.PriceWebViewActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

/**
 * 实时费用明细页面
 */
public class RealTimeFeeDetailActivity extends BaseActivity implements View.OnClickListener, OrderManager.OrderListener {
    private ListView collectionFeeList;//常规费用列表
    private TextView totalFeeView;//交易总额
    private TextView commentView;//价格说明链接
    /**
     * Starts as the intent's order and is replaced by each non-null order from the manager. It
     * also supplies the price parameter and the order id that trace updates are matched against.
     */
    private Order orderDetail;
    private EDJEmptyView emptyView;

    /**
     * Source of the fee list and the total. If it is null or has no orderFee, updateView shows the
     * error view instead of the content.
     */
    public OrderTraceInfo orderTraceInfo;

    private CollectionFeeAdapter collectionFeeAdapter; // 常规费用列表适配器

    private ScrollView scrollView;//滚动视图

    private LinearLayout paymentButtonGroup; //支付按钮组合

    private TextView paymentDescView;//支付描述
    private LinearLayout aliPayButton; //支付宝支付
    private TextView alipayDetailView; // 支付宝支付说明

    private LinearLayout wxPayButton;// 微信支付
    private TextView wxpayDetailView;//微信支付说明

    private LinearLayout unionPayButton;//银联支付
    private TextView unionpayDetailView;//银联支付说明


    /**
     * Boxed flag, set to false in onCreate before any callback is registered and set to true in
     * onDestroy. The fee-list bus callback reads it to take itself off the bus.
     */
    private Boolean destroyed;//是否结束

    /**
     * Makes onResume register the bus callback once per activity instance, rather than again on
     * each return to the foreground.
     */
    private boolean feeCallbackRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        setContentLayout(R.layout.activity_realtime_fee_detail);
        setTitleText(getString(R.string.realtime_fee_detail));//标题
        setLeftButtonBackground(R.drawable.btn_title_back);

        // Views must be found before updateView touches them, and extras must be loaded before
        // updateView reads orderTraceInfo and orderDetail. The order listener is added only after
        // this first draw.
        initViews();
        loadIntentExtras();
        updateView();
        registerOrderListener();

        EventTracker.track("cost");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A callback is registered on the first resume only. It fills each payment channel's
        // description from the fee list, which is parsed as HTML.
        if (feeCallbackRegistered) {
            return;
        }
        feeCallbackRegistered = true;
        EventBus.getInstance().register(OrderFeeItemList.class, new ResultCallback2<OrderFeeItemList, EventBus.EventBusListener>() {
            @Override
            public void onResult(OrderFeeItemList feeList, EventBus.EventBusListener listener) {
                // Once the page has ended the callback takes itself off the bus.
                if (destroyed) {
                    listener.unregister();
                    return;
                }
                // A null event, a null list or an empty list leaves the current descriptions
                // unchanged.
                if (feeList == null || (feeList.items == null || feeList.items.size() == 0)) {
                    return;
                }

                // Items with an empty description are skipped, so any earlier text stays. Pay
                // types other than 1, 2 and 3 are ignored. If several items share a pay type, the
                // last non-empty one is what remains shown.
                for (OrderFeeItem item : feeList.items) {
                    if (TextUtils.isEmpty(item.description)) {
                        continue;
                    }
                    if (item.payType == 2) { // 微信
                        wxpayDetailView.setText(Html.fromHtml(item.description));
                    } else if (item.payType == 1) { // 支付宝
                        alipayDetailView.setText(Html.fromHtml(item.description));
                    } else if (item.payType == 3) { // 银联
                        unionpayDetailView.setText(Html.fromHtml(item.description));
                    }
                }
            }
        });
    }

    /**
     * If the app has no order manager, no order callbacks reach this page.
     */
    private void registerOrderListener() {
        if (EDJApp.getInstance().getOrderManager() != null) {
            EDJApp.getInstance().getOrderManager().addOrderListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // The same null check as at registration, so removal runs only when a manager exists to
        // remove from.
        if (EDJApp.getInstance().getOrderManager() != null) {
            EDJApp.getInstance().getOrderManager().removeOrderListener(this);
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.sv_payment);
        collectionFeeList = (ListView) findViewById(R.id.lv_collection_fee);
        totalFeeView = (TextView) findViewById(R.id.tv_total);
        emptyView = (EDJEmptyView) findViewById(R.id.emptyView);

        //支付方式
        paymentButtonGroup = (LinearLayout) findViewById(R.id.ll_payment_button_group);
        paymentDescView = (TextView) findViewById(R.id.tv_payment_desc);

        //支付宝支付
        aliPayButton = (LinearLayout) findViewById(R.id.btn_pay_ali);
        aliPayButton.setOnClickListener(this);
        alipayDetailView = (TextView) findViewById(R.id.tv_alipay_detail);

        //微信支付
        wxPayButton = (LinearLayout) findViewById(R.id.btn_pay_wx);
        wxPayButton.setOnClickListener(this);
        wxpayDetailView = (TextView) findViewById(R.id.tv_wxpay_detail);

        //银联支付
        unionPayButton = (LinearLayout) findViewById(R.id.btn_pay_unionpay);
        unionPayButton.setOnClickListener(this);
        unionpayDetailView = (TextView) findViewById(R.id.tv_unionpay_detail);

        //价格说明
        commentView = (TextView) findViewById(R.id.tv_realtimefee_tocomment);
        // Opens the price web page for the preferred city. If no city name is known yet, it shows
        // a short toast and stays put. Without an order, null is passed as the price parameter.
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressInfo2 curCity = LocationManager2.getInstance().getPreferredAddress();//当前城市
                if (curCity == null || TextUtils.isEmpty(curCity.getCityName())) {
                    Toast.makeText(RealTimeFeeDetailActivity.this, "还未获取到当前位置", Toast.LENGTH_SHORT).show();
                    return;
                }
                PriceWebViewActivity.startPriceWebView(RealTimeFeeDetailActivity.this, "", AppConfig.getPriceUrl(orderDetail != null ? orderDetail.priceParam : null), curCity.getCityName());
            }
        });
    }

    /**
     * 加载意图传入的内容
     */
    private void loadIntentExtras() {
        // Either extra may be missing. A missing trace makes updateView show the load error; a
        // missing order skips the pay-channel text.
        orderTraceInfo = (OrderTraceInfo) getIntent().getSerializableExtra("order_trace_info");
        orderDetail = (Order) getIntent().getSerializableExtra("order_detail_info");
    }

    /**
     * 更新界面数据
     */
    private void updateView() {
        // Runs on create and again after every manager callback that brings new data, so each step
        // here must be safe to repeat.
        if (orderTraceInfo == null || orderTraceInfo.orderFee == null) {
            showLoadError();
        } else {
            hideErrorView();
            scrollView.setVisibility(View.VISIBLE);
            // Every redraw scrolls back to the top, including redraws caused by trace updates.
            scrollView.smoothScrollTo(0, 0);
            refreshCollectionFees(orderTraceInfo);
            // An empty total leaves the previous total text in place.
            if (!TextUtils.isEmpty(orderTraceInfo.orderFee.getTotalFee())) {
                totalFeeView.setText(orderTraceInfo.orderFee.getTotalFee());
            }

            /** 根据订单信息决定支付按钮是否显示 */
            if (orderDetail != null) {
                // States 0, 1 and 2 select the other-channel description, and any other value
                // selects the cash one. For example, state 3 gives the cash text. In both branches
                // the three pay buttons end up hidden and dimmed to 0.3.
                int payPermitState = orderDetail.payChannelState;
                if (1 == payPermitState || 2 == payPermitState || 0 == payPermitState) {
                    setPayButtonsVisible(false);
                    setPayButtonsAlpha(false);
                    paymentDescView.setText(getString(R.string.realpay_pay_channel_other));
                } else {
                    setPayButtonsVisible(false);
                    setPayButtonsAlpha(false);
                    paymentDescView.setText(getString(R.string.realpay_pay_channel_cash));
                }
            } else {
                // Without an order the description text is left as it is, and only the buttons are
                // hidden and dimmed.
                setPayButtonsAlpha(false);
                setPayButtonsVisible(false);
            }
        }
    }

    /**
     * 支付按钮透明度设置
     */
    private void setPayButtonsAlpha(boolean alpha) {
        // True gives full opacity and false gives 0.3. The nineoldandroids ViewHelper applies the
        // alpha to each of the three buttons.
        if (alpha) {
            com.nineoldandroids.view.ViewHelper.setAlpha(aliPayButton, 1.0f);
            com.nineoldandroids.view.ViewHelper.setAlpha(wxPayButton, 1.0f);
            com.nineoldandroids.view.ViewHelper.setAlpha(unionPayButton, 1.0f);
        } else {
            com.nineoldandroids.view.ViewHelper.setAlpha(aliPayButton, 0.3f);
            com.nineoldandroids.view.ViewHelper.setAlpha(wxPayButton, 0.3f);
            com.nineoldandroids.view.ViewHelper.setAlpha(unionPayButton, 0.3f);
        }
    }

    /**
     * 设置支付按钮是否显示
     */
    private void setPayButtonsVisible(boolean visible) {
        // GONE also removes the buttons from layout, so they take no space.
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

    /**
     * 重新显示常规费用列表
     */
    private void refreshCollectionFees(OrderTraceInfo orderTraceInfo) {
        // If the fee list is missing, nothing changes and the previously shown list stays.
        if (orderTraceInfo == null || orderTraceInfo.orderFee == null || orderTraceInfo.orderFee.collectionFee == null)
            return;
        // The adapter is built on first use and reused afterwards. Its data is swapped and it is
        // notified, so the ListView redraws without a new adapter.
        if (collectionFeeAdapter == null) {
            collectionFeeAdapter = new CollectionFeeAdapter(this, orderTraceInfo.orderFee.collectionFee);
            collectionFeeList.setAdapter(collectionFeeAdapter);
        } else {
            collectionFeeAdapter.setData(orderTraceInfo.orderFee.collectionFee);
            collectionFeeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        final AddressInfo2 curCity;
        switch (v.getId()) {
            // btnLeft is the back button whose background onCreate sets. btnRight repeats the
            // price-page flow of commentView, including the toast when no city is known.
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
                curCity = LocationManager2.getInstance().getPreferredAddress();//当前城市
                if (curCity == null || TextUtils.isEmpty(curCity.getCityName())) {
                    Toast.makeText(RealTimeFeeDetailActivity.this, "还未获取到当前位置", Toast.LENGTH_SHORT).show();
                    return;
                }
                PriceWebViewActivity.startPriceWebView(this, "", AppConfig.getPriceUrl(orderDetail != null ? orderDetail.priceParam : null), curCity.getCityName());
                break;
            // All three pay buttons open the same one-button notice, which only dismisses itself.
            // No payment is started from this page.
            case R.id.btn_pay_ali:
            case R.id.btn_pay_wx:
            case R.id.btn_pay_unionpay:
                DialogUtils.showSingleButtonResDialog(this,//提示对话框
                        R.string.realpay_pay_title,
                        R.string.realpay_pay_message,
                        R.string.common_ok, new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                dialog.dismiss();
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * 获取数据出错界面要显示的内容
     */
    private void showLoadError() {
        // Hides any waiting indicator, removes the scroll content and shows the empty view with
        // the server-error image and message.
        String loadError = "获取实时费用失败";//加载不成功的情况
        hideWaiting();
        scrollView.setVisibility(View.GONE);
        emptyView.setMessage(loadError);
        emptyView.setImage(R.drawable.placeholder_server_error);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideErrorView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Order events this page does not react to are left empty.
     */
    @Override
    public void onOrderCreated(String orderId) {
    }

    @Override
    public void onDriverAccepted(String orderId) {
    }

    @Override
    public void onOrderCreateFailed(String orderId, String message) {
    }

    @Override
    public void onOrderDetailLoaded(String orderId, Order orderBean) {
        // A null order is ignored. The id is not compared, so any loaded order replaces the shown
        // one.
        if (orderBean != null) {
            orderDetail = orderBean;
            updateView();
        }
    }

    @Override
    public void onOrderDetailUpdated(String orderId, Order orderBean) {
        if (orderBean != null) {
            // Computed before orderDetail is replaced, because it compares against the old id. It
            // needs a non-empty incoming id and either no current order or a matching id. For
            // example, with no current order and incoming id "A" it is true.
            boolean sameOrder = !TextUtils.isEmpty(orderBean.orderId) && (orderDetail == null || orderBean.orderId.equals(orderDetail.orderId));
            orderDetail = orderBean;
            updateView();
            if (sameOrder) {
                // The page is left only when the order is at Destination and passes
                // OrderManager.isOrderValid. If payment is needed, the payment screen opens;
                // otherwise the history detail screen opens. In both cases this page finishes.
                Boolean isFinish = orderBean.getStatus() == OrderState.Destination;
                Boolean isValid = OrderManager.isOrderValid(orderBean);
                if (isFinish && isValid) {
                    if (OrderManager.needsPayment(orderBean)) {
                        OrderPaymentActivity.startWithInfo(orderBean, true);
                        RealTimeFeeDetailActivity.this.finish();
                    } else {
                        Intent myIntent = new Intent(RealTimeFeeDetailActivity.this, HistoryOrderDetailActivity.class);
                        // CLEAR_TOP brings an existing history detail activity to the top of the
                        // task and finishes any activities above it.
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        myIntent.putExtra("order_id", orderBean.orderId);
                        myIntent.putExtra("from", "CurrentOrders");
                        myIntent.putExtra("isFromOrderHistoryActivity", false);
                        startActivity(myIntent);
                        RealTimeFeeDetailActivity.this.finish();
                    }
                }
            }
        }
    }

    @Override
    public void onDriverArrived(String orderId) {
    }

    @Override
    public void onOrderCompleted(String orderId) {
    }

    @Override
    public void onOrderDeleted(String orderId) {
    }

    @Override
    public void onOrderCanceled(String orderId) {
    }

    @Override
    public void onOrderCancelFailed(String orderId, String message) {
    }

    @Override
    public void onOrderTraceUpdated(String orderId, OrderTraceInfo orderTraceInfo) {
        // Only traces for the current order's id are taken, so other orders' traces leave the fees
        // unchanged. Until an order is known, every trace is dropped.
        if (!TextUtils.isEmpty(orderId) && orderDetail != null && orderId.equals(orderDetail.orderId) && orderTraceInfo != null) {
            this.orderTraceInfo = orderTraceInfo;
            updateView();
        }
    }
}
