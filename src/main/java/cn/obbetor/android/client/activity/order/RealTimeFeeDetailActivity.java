/*
 * Shows an order's live fee breakdown and total, taken from an OrderTraceInfo and an Order passed
 * as serializable intent extras. It keeps them current through the shared booking helper's
 * callbacks. refreshFee is the one place that redraws: with no fee data it shows an error view.
 * Otherwise it fills the fee list and total and sets the pay buttons from the order's pay channel.
 * onOrderDetailLoaded, onOrderStatusChanged and onOrderTraceLoaded replace the cached order or
 * trace and call refreshFee again. A status change to Destination leaves for the history detail or
 * payment screen. The listener is added in onCreate and removed in onDestroy.
 */
package cn.obbetor.android.client.activity.order;

import cn.obbetor.android.client.data.ApplicationStatusManager;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.current.CollectionFeeAdapter;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.activity.EDJWebViewActivity;
import cn.obbetor.android.client.activity.payment.EDJPaymentActivity;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.b.a.OrderStatus;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.OrderTraceInfo;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.m.a.BookingManager;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;

import com.nineoldandroids.view.ViewHelper;

public class RealTimeFeeDetailActivity extends BaseActivity implements View.OnClickListener, BookingManager.BookingCallback {

    private ScrollView scrollView;
    private ListView feeListView;
    private TextView totalText;
    private Order orderDetail;
    private EDJEmptyView emptyView;
    private CollectionFeeAdapter feeAdapter;
    public OrderTraceInfo orderTraceInfo;

    private LinearLayout payButtonGroup; // 支付按钮容器
    private TextView payDescText; // 支付提示
    private LinearLayout aliPayButton; // 支付宝支付
    private LinearLayout wxPayButton; // 微信支付
    private TextView commentText;
    private LinearLayout unionPayButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_realtime_fee_detail);

        setTopTopic(getString(R.string.realtime_fee_detail));
        setLeftBtnBak(R.drawable.btn_title_back);

        // Views must be bound and extras read before refreshFee, which touches both; registering
        // afterwards means callbacks only ever refine an already drawn screen.
        initViews();
        readIntentExtras();

        refreshFee();

        // 监听订单
        registerOrderListener();

        EventTracker.track("cost");
    }

    private void registerOrderListener() {
        // The helper may be null here, in which case no live updates arrive and the screen shows
        // only what the extras gave.
        if (EDJApp.getInstance().bookingHelper() != null) {
            EDJApp.getInstance().bookingHelper().addListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EDJApp.getInstance().bookingHelper() != null) {
            EDJApp.getInstance().bookingHelper().removeListener(this);
        }
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.sv_payment);
        feeListView = (ListView) findViewById(R.id.lv_collection_fee);
        totalText = (TextView) findViewById(R.id.tv_total);
        emptyView = (EDJEmptyView) findViewById(R.id.emptyView);

        payButtonGroup = (LinearLayout) findViewById(R.id.ll_payment_button_group);
        payDescText = (TextView) findViewById(R.id.tv_payment_desc);
        aliPayButton = (LinearLayout) findViewById(R.id.btn_pay_ali);
        aliPayButton.setOnClickListener(this);
        wxPayButton = (LinearLayout) findViewById(R.id.btn_pay_wx);
        wxPayButton.setOnClickListener(this);
        unionPayButton = (LinearLayout) findViewById(R.id.btn_pay_unionpay);
        unionPayButton.setOnClickListener(this);

        commentText = (TextView) findViewById(R.id.tv_realtimefee_tocomment);
        commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Address address = ApplicationStatusManager.getCurrentAddress();
                if (address != null && !TextUtils.isEmpty(address.getCity())) {
                    EDJWebViewActivity.start(RealTimeFeeDetailActivity.this, "", "", UrlConfig.getPriceUrl(),
                            false, false, false);
                } else {
                    Toast.makeText(RealTimeFeeDetailActivity.this, "还未获取到当前位置", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    private void readIntentExtras() {
        // Either extra may be absent and yield null. A null trace makes refreshFee show the error
        // view, and a null order hides the pay buttons.
        orderTraceInfo = (OrderTraceInfo) getIntent().getSerializableExtra("order_trace_info");
        orderDetail = (Order) getIntent().getSerializableExtra("order_detail_info");
    }

    /**
     * Safe to call repeatedly: each call rebuilds visibility, list data, total and pay controls
     * from the current orderTraceInfo and orderDetail.
     */
    private void refreshFee() {
        if (orderTraceInfo == null || orderTraceInfo.getOrderFee() == null) {
            showFeeError();
        } else {
            hideEmptyView();
            scrollView.setVisibility(View.VISIBLE);
            // 将ScrollView滚动到顶端
            scrollView.smoothScrollTo(0, 0);
            showCollectionFees(orderTraceInfo);
            // An empty total leaves whatever text the view already had, so an earlier total
            // survives a refresh without one.
            if (!TextUtils.isEmpty(orderTraceInfo.getOrderFee().total)) {
                totalText.setText(orderTraceInfo.getOrderFee().total);
            }

            // 需要与订单详情结合，判断支付方式
            if (orderDetail != null) {
                // Pay channels 0, 1 and 2 hide all three buttons and show the "other channel"
                // text. Any other value, for example 3, shows them with the cash text. In every
                // branch the buttons end up dimmed.
                if (1 == orderDetail.getPayChannel()
                        || 2 == orderDetail.getPayChannel() || 0 == orderDetail.getPayChannel()) {
                    setPayButtonsVisible(false);// 三个button都不显示
                    setPayButtonsAlpha(false);
                    payDescText.setText(getString(R.string.realpay_pay_channel_other));
                }
                // 现金
                else {
                    setPayButtonsVisible(true);// 三个button都显示
                    setPayButtonsAlpha(false);
                    payDescText.setText(getString(R.string.realpay_pay_channel_cash));
                }
            } else {
                // Without order details the pay channel is unknown, so the buttons are hidden and
                // the description text is left unchanged.
                setPayButtonsAlpha(false);
                setPayButtonsVisible(false);
            }
        }
    }

    /**
     * Uses ViewHelper so alpha can be set through the nineoldandroids compatibility layer; 1.0 is
     * fully opaque and 0.3 is the dimmed look.
     */
    private void setPayButtonsAlpha(boolean enabled) {
        if (enabled) {
            ViewHelper.setAlpha(aliPayButton, 1.0f);
            ViewHelper.setAlpha(wxPayButton, 1.0f);
            ViewHelper.setAlpha(unionPayButton, 1.0f);
        } else {
            ViewHelper.setAlpha(aliPayButton, 0.3f);
            ViewHelper.setAlpha(wxPayButton, 0.3f);
            ViewHelper.setAlpha(unionPayButton, 0.3f);
        }
    }

    private void setPayButtonsVisible(boolean show) {
        if (show) {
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
     * Returns quietly when there is no collection_fee list, keeping whatever rows were shown
     * before.
     */
    private void showCollectionFees(OrderTraceInfo orderTrace) {
        if (orderTrace == null || orderTrace.getOrderFee() == null) {
            return;
        }

        if (orderTrace.getOrderFee().collection_fee == null) {
            return;
        }

        // The adapter is created once and then only fed new data, so the ListView keeps a single
        // adapter across refreshes.
        if (feeAdapter == null) {
            feeAdapter = new CollectionFeeAdapter(this, orderTrace.getOrderFee().collection_fee);
            feeListView.setAdapter(feeAdapter);
        } else {
            feeAdapter.setData(orderTrace.getOrderFee().collection_fee);
            feeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btn_pay_ali:
            case R.id.btn_pay_wx:
            case R.id.btn_pay_unionpay:
                // All three pay buttons share one informational dialog whose OK button only
                // dismisses it; no payment starts from this screen.
                DialogUtils.showSingleButtonResDialog(this, R.string.realpay_pay_title,
                        R.string.realpay_pay_message, R.string.common_ok,
                        new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, ConfirmDialog.DialogButton which) {
                                dialog.dismiss();
                            }
                        });
                break;
            case R.id.btnRight:
                // The price page opens only once a current address with a city is known; otherwise
                // a short toast reports that the location is not yet available.
                Address address = ApplicationStatusManager.getCurrentAddress();
                if (address != null && !TextUtils.isEmpty(address.getCity())) {
                    EDJWebViewActivity.start(this, "", "", UrlConfig.getPriceUrl(), false, false, false);

                } else {
                    Toast.makeText(this, "还未获取到当前位置", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void showFeeError() {
        hideWaiting();
        // Hides the fee content entirely and replaces it with the server-error image and message
        // in the empty view.
        scrollView.setVisibility(View.GONE);
        emptyView.setMessage("获取实时费用失败");
        emptyView.setImage(R.drawable.placeholder_server_error);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showEmptyState() {
        hideWaiting();
        scrollView.setVisibility(View.GONE);
        emptyView.showDefault();
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onOrderAccepted(String orderId) {

    }

    @Override
    public void onOrderRejected(String orderId, String message) {

    }

    @Override
    public void onOrderCanceled(String s) {

    }

    @Override
    public void onOrderDetailLoaded(String orderId, Order order) {
        // A null order is ignored, so a failed detail load keeps the previous details and pay
        // controls.
        if (order != null) {
            this.orderDetail = order;
            refreshFee();
        }
    }

    @Override
    public void onOrderStatusChanged(String orderId, Order order) {
        if (order != null) {
            // An order with an empty id, or with an id other than the one shown, returns early.
            if (TextUtils.isEmpty(order.getOrderId())
                    || (orderDetail != null && !order.getOrderId().equals(orderDetail.getOrderId()))) {
                return;
            }
            // With no cached order any non-empty id is accepted, and that order then fixes which
            // id later updates must match.
            this.orderDetail = order;
            // 更新详情
            refreshFee();
            // Boolean results are boxed here; only reference comparison of the status constants
            // decides them.
            Boolean isFinished = order.getStatus() == OrderStatus.Destination;
            Boolean isCompleted = order.getStatus() == OrderStatus.Completed
                    || order.getStatus() == OrderStatus.Completed1;
            Boolean isFirst = true;
            // Any non-zero pay status marks the order as not first-time, which sends it down the
            // payment-screen path.
            if (order.getPayStatus() != 0) {
                isFirst = false;
            }
            // Only Destination triggers navigation. The history-detail path needs the status also
            // to count as Completed or Completed1 with pay status 0; every other Destination order
            // opens the payment screen. Either way this screen finishes.
            if (isFinished) {
                if (isCompleted && isFirst) {
                    Intent intent = new Intent(this, HistoryOrderDetailActivity.class);
                    // CLEAR_TOP removes activities above an existing history detail instance in
                    // the back stack, so the user does not return to stale order screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("order_id", order.getOrderId());
                    intent.putExtra("isFromOrderHistoryActivity", false);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, EDJPaymentActivity.class);
                    intent.putExtra("order_id", order.getOrderId());
                    intent.putExtra("driver_id", order.getDriverId());
                    intent.putExtra("driver_name", order.getDriverName());
                    intent.putExtra("picture_small", order.getPictureSmall());
                    // The text "000" is appended to the start time before formatting, so a start
                    // time of 1500 is passed as "1500000", scaled by 1000 as a string.
                    intent.putExtra("start_time", TimeUtils.formatMinuteDateTime(order.getStartTime() + "000"));
                    startActivity(intent);
                    finish();
                }
            }
        }

    }

    @Override
    public void onRequestFailed(String reason) {

    }

    @Override
    public void onPollingFailed(String reason) {

    }

    @Override
    public void onNetworkError(String reason) {

    }

    @Override
    public void onOrderMessage(String orderId, String message) {

    }

    @Override
    public void onOrderTraceLoaded(String orderId, OrderTraceInfo traceInfo) {
        // A trace is taken only when its id matches the cached order's id. If no order detail has
        // arrived yet, trace updates are dropped until one does.
        if (!TextUtils.isEmpty(orderId)
                && orderDetail != null
                && orderId.equals(orderDetail.getOrderId())
                && traceInfo != null) {
            this.orderTraceInfo = traceInfo;
            refreshFee();
        }
    }
}
