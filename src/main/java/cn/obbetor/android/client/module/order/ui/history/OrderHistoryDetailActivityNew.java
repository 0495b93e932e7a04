/*
 * Shows the detail screen for one order, whose id comes from the "order_id" intent extra at
 * creation and again on each new intent. Order updates arrive through an OrderDetailListener
 * registered with the app's location service. Only updates whose sid matches orderId reach the
 * CurrentOrderController; they replace the stored order, status code and cancel type, and may open
 * a notice dialog or post payment events. The activity also subscribes to the app event bus for
 * payment, evaluation, loading, panel and close events, and most of these reload the order detail.
 * Back, finish and destroy send tracking reports built from the stored order's map URL and payment
 * channel code, which are empty strings while no order has arrived.
 */
package cn.obbetor.android.client.module.order.ui.history;

import cn.obbetor.android.client.module.payment.PaymentManager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.HttpApi;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.RedPacketManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.event.EvaluateSuccessEvent;
import cn.obbetor.android.client.core.event.OrderRefreshEvent2;
import cn.obbetor.android.client.core.event.CloseActivityEvent;
import cn.obbetor.android.client.core.event.ProcessPaymentEvent;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.order.booking.BookOrderManager;
import cn.obbetor.android.client.order.booking.OrderEventListener;
import cn.obbetor.android.client.order.booking.event.LoadingEvent;
import cn.obbetor.android.client.order.booking.event.MapLoadedEvent;
import cn.obbetor.android.client.order.response.ChangeInfoResponse;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.map.SyncOrderManager;
import cn.obbetor.android.client.model.beans.EDJOrderTraceInfo;
import cn.obbetor.android.client.module.order.ui.current.BooleanEvent;
import cn.obbetor.android.client.module.order.ui.current.CurrentOrderController;
import cn.obbetor.android.client.module.order.ui.current.view.CurrentOrderView;
import cn.obbetor.android.client.ui.view.OrderTabsView;
import cn.obbetor.android.client.module.payment.PayChannel;
import cn.obbetor.android.client.module.payment.event.PaymentDetailEvent;
import cn.obbetor.android.client.module.payment.event.PaymentFlagEvent;
import cn.obbetor.android.client.module.payment.event.PaymentInfoEvent;
import cn.obbetor.android.client.module.payment.event.PaymentNoticeEvent;
import cn.obbetor.android.client.module.payment.event.PaymentStateEvent;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.dialog.DialogQueue;
import cn.obbetor.android.client.ui.view.EDJBaseMapView;
import cn.obbetor.android.client.util.ViewAnimator;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.StatusBarUtils;

import com.android.volley.VolleyError;

public class OrderHistoryDetailActivityNew extends BaseActivity {
    /**
     * Compared against OrderState.getCode() in updateOrderStatus, after the completed states are
     * checked and before the appointment states.
     */
    private static final int ORDER_STATUS_CANCELED = -1;
    private CurrentOrderController presenter;
    private OrderDetailListener orderListener;
    private OrderTabsView tabsView;

    /**
     * Stays null until the first matching listener callback, which is why the reporting code and
     * fetchOrderDetail check it.
     */
    private OrderDetailResponse order;
    public String orderId;
    /**
     * Set by finishActivity just before it calls onBackPressed, so that path reports only the
     * finish event and not a second back event.
     */
    private boolean finishing;
    private long startTime;
    /**
     * Holds the latest OrderState code, 0 until the first update, and is sent as a string in every
     * tracking report.
     */
    private int orderStatus;
    private ConstraintLayout naviContainer ;
    /**
     * Last visibility applied to the navigation container, used to ignore repeated panel events
     * with the same value.
     */
    boolean panelVisible;
    private ViewStub noOrderViewStub;
    private ImageView backButton;
    private ImageView goBottomButton;
    private ConstraintLayout offsetView;
    private CurrentOrderView currentOrderView;
    /**
     * Reset on each new intent so that only the first onResume after creation or a new intent asks
     * the loader for the order detail.
     */
    boolean hasResumed = false;

    private void hideNoOrderView() {
        if (noOrderViewStub == null) {
            noOrderViewStub = findViewById(R.id.viewstub_no_order_view);
        }
        noOrderViewStub.setVisibility(View.GONE);
    }

    /**
     * Registers at most one listener, and that listener captures the presenter as it is at this
     * moment, so the presenter must be created before this runs.
     */
    private void registerOrderListener() {
        if (orderListener == null) {
            orderListener = new OrderDetailListener(presenter);
            EDJApp.getInstance().getLocationService().addOrderListener(orderListener);
        }
    }

    private void initViews() {
        hideNavBar();
        setContentLayout(R.layout.activity_orders);
        naviContainer = findViewById(R.id.id_rl_navi_container);
        offsetView = findViewById(R.id.id_cl_offset_view);
        backButton = findViewById(R.id.id_btn_back);
        backButton.setOnClickListener(this);
        tabsView = findViewById(R.id.order_tabs_view);
        tabsView.setVisibility(View.GONE);
        goBottomButton = findViewById(R.id.id_iv_go_bottom);
        goBottomButton.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.clearOrderView();
            }
        });
        currentOrderView = findViewById(R.id.view_current_order);
    }

    /**
     * The extra is left out when orderId is empty, so onCreate then reads a null id and
     * fetchOrderDetail returns early. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward,
     * and that instance receives the id through onNewIntent. Any exception from startActivity is
     * printed and swallowed.
     */
    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, OrderHistoryDetailActivityNew.class);
        if (!TextUtils.isEmpty(orderId)) {
            intent.putExtra("order_id", orderId);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected EDJBaseMapView getMapView() {
        // Reads currentOrderView, which initViews assigns during onCreate.
        return currentOrderView.pathMapView;
    }

    @Override
    protected void finishActivity() {
        // Both values stay empty strings when no order has loaded yet.
        String url = "";
        String paymentChannelId = "";
        if (order != null) {
            url = order.getOrderMapUrl();
            paymentChannelId = order.getPaymentChannel().getCode();
        }

        EventReporter.reportState(url, paymentChannelId, EventPage.CallingFinish.getValue(), EventAction.Click.getValue(), orderStatus + "");
        // finishing must be set before onBackPressed runs so that its back-event report is
        // skipped.
        finishing = true;
        onBackPressed();
    }

    @Override
    public void onRightButtonClick() {
        // Rapid repeated taps are ignored.
        if (AppUtil.isFastClick()) {
            return;
        }
        String url = "";
        String paymentChannelId = "";
        if (order != null) {
            url = order.getOrderMapUrl();
            paymentChannelId = order.getPaymentChannel().getCode();
        }
        // Only a COMPLAIN cancel type produces a report. cancelType is null until
        // updateOrderStatus first assigns it, and CANCEL_ORDER or UNKNOW report nothing. For an
        // order in the Driving state the type is COMPLAIN, so a Complain click is reported.
        if (cancelType == OrderCancelType.COMPLAIN) {
            EventReporter.reportState(url, paymentChannelId, EventPage.Complain.getValue(), EventAction.Click.getValue(), orderStatus + "");
        }
    }

    /**
     * Requests the safe-enter data for orderId rather than the order itself, and an empty id skips
     * the request. On success, non-null data is cached in AppState under the id and, once an order
     * has loaded, the presenter's police status is refreshed from the order's SOS flag. On error,
     * any cached entry for the id is removed.
     */
    private void fetchOrderDetail() {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        HttpApi.getSafeEnterData(orderId, new ResponseListener<SafeEnterData>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, SafeEnterData data) {
                if (data != null) {
                    AppState.putSafeEnterData(orderId, data);
                }

                if (order != null) {
                    presenter.updatePoliceStatus(orderId, order.isSosEnabled());
                }

            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                AppState.removeSafeEnterData(orderId);
            }
        });
    }

    private void showNoOrderView() {
        if (noOrderViewStub == null) {
            noOrderViewStub = findViewById(R.id.viewstub_no_order_view);
            noOrderViewStub.inflate();
        }
        noOrderViewStub.setVisibility(View.VISIBLE);
    }

    /**
     * With no session token no request is made and the callback goes straight to onEmpty.
     * Otherwise RedPacketManager chooses which callback to run. Each display callback hands the
     * same id back to the matching RedPacketManager show method, while onComplete and onEmpty only
     * log.
     */
    private void showRedPacketDialog(final String orderId) {
        final DialogQueue queue = new DialogQueue();
        final RedPacketManager.RedPacketCallback callback = new RedPacketManager.RedPacketCallback() {
            @Override
            public void onInsidePush() {
                Logger.d("RedPacket", "评论成功展示端内push", new Object[0]);
                RedPacketManager.getInstance().showInsidePush(orderId);
            }

            @Override
            public void onDirectPopup() {
                Logger.d("RedPacket", "评论成功展示天降红包", new Object[0]);
                RedPacketManager.getInstance().showPredictRedPacket(orderId);
            }

            @Override
            public void onBlackGold() {
                Logger.d("RedPacket", "评论成功展示黑金红包", new Object[0]);
                RedPacketManager.getInstance().showBlackGoldDialog(orderId);
            }

            @Override
            public void onManualPopup() {
                Logger.d("RedPacket", "评论成功展示手动领取红包", new Object[0]);
                RedPacketManager.getInstance().showManualRedPacket(orderId);
            }

            @Override
            public void onComplete() {
                Logger.d("RedPacket", "评论成功处理订单信息", new Object[0]);
            }

            @Override
            public void onEmpty() {
                Logger.d("RedPacket", "评论成功展示无红包", new Object[0]);
            }
        };
        if (!TextUtils.isEmpty(UserSession.getToken())) {
            RedPacketManager.getInstance().requestRedPacket(false, orderId, queue, callback);
        } else {
            callback.onEmpty();
        }
    }

    /**
     * The show and hide animations differ only in the fourth argument, 1 here and 0 in
     * hideNaviContainer, and both pass the container's current height.
     */
    public void showNaviContainer() {
        ViewAnimator.animateTranslation(naviContainer, new DecelerateInterpolator(), 500, 1, naviContainer.getHeight());
    }

    public void hideNaviContainer() {
        ViewAnimator.animateTranslation(naviContainer, new DecelerateInterpolator(), 500, 0, naviContainer.getHeight());
    }

    @Override
    public void onBackPressed() {
        // Skipped when finishActivity started the back press, because that path has already sent
        // its own report.
        if (!finishing) {
            String url = "";
            String paymentChannelId = "";
            if (order != null) {
                url = order.getOrderMapUrl();
                paymentChannelId = order.getPaymentChannel().getCode();
            }
            EventReporter.reportState(url, paymentChannelId, EventPage.CallingBack.getValue(), EventAction.Click.getValue(), orderStatus + "");
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The back button goes through finishActivity rather than straight to onBackPressed so
        // that the finish event is reported.
        if (view.getId() == R.id.id_btn_back) {
            finishActivity();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        // initViews must run first because it sets the content layout and finds offsetView and
        // currentOrderView, which the status bar setup and the presenter then use.
        initViews();
        StatusBarUtils.setTranslucentForOffsetView(this, 0, offsetView);
        StatusBarUtils.setLightMode(this);
        presenter = new CurrentOrderController(this, currentOrderView);
        // The listener captures the presenter, so it is registered only after the presenter
        // exists. Reading orderId afterwards still works because the listener reads the activity's
        // orderId on each callback.
        registerOrderListener();
        if (getIntent() != null) {
            orderId = getIntent().getStringExtra("order_id");
        }
        OrderHistoryDetailActivityNew.this.overridePendingTransition(R.anim.enter_right_toleft, R.anim.activity_stick);

        // Subscribes this activity's @Event methods to the app bus; onDestroy unsubscribes them.
        AppGlobals.adEventBus.register(this);
        fetchOrderDetail();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener only when both the location service and the listener exist.
        if (EDJApp.getInstance().getLocationService() != null && orderListener != null) {
            EDJApp.getInstance().getLocationService().removeOrderListener(orderListener);
        }

        long endTime = System.currentTimeMillis();
        String url = "";
        String paymentChannelId = "";
        if (order != null) {
            url = order.getOrderMapUrl();
            paymentChannelId = order.getPaymentChannel().getCode();
        }
        EventReporter.reportSecAndState(url, paymentChannelId, EventPage.Calling.getValue(),
                EventAction.StayTime.getValue(), (endTime - startTime) / 1000, orderStatus + "");

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        presenter.onDestroy();
        AppGlobals.adEventBus.unregister(this);
        SyncOrderManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing hasResumed makes the next onResume load the detail for the new id.
        hasResumed=false;
        orderId = intent.getStringExtra("order_id");
        fetchOrderDetail();
        // The presenter and listener from onCreate are kept, and new ones are made only when
        // missing.
        if (presenter == null) {
            currentOrderView = findViewById(R.id.view_current_order);
            presenter = new CurrentOrderController(this, currentOrderView);
        }
        registerOrderListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
        // Paired with resumeAll in onResume; onDestroy releases the manager.
        SyncOrderManager.getInstance().pauseAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume posts a refresh event with a null payload, while the detail load below runs
        // only on the first resume for the current id.
        AppGlobals.adEventBus.post(new OrderRefreshEvent2(null));
        if(!hasResumed) {
            EDJApp.getInstance().getLocationService().getOrderDetailLoader().loadOrderDetail(orderId, false, true);
        }
        presenter.onResume();
        SyncOrderManager.getInstance().resumeAll();
        hasResumed=true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    enum OrderCancelType {
        CANCEL_ORDER, COMPLAIN, UNKNOW
    }

    private OrderCancelType cancelType;

    /**
     * Stores the raw code, then maps the state to the action used by the right button. Calling1 to
     * Calling3 match the first branch, which leaves cancelType unchanged, and a state that matches
     * no branch also leaves it unchanged. The checks run in order, so a state whose code is -1
     * becomes UNKNOW at that branch even if a later branch names it.
     */
    private void updateOrderStatus(OrderState orderState) {
        orderStatus = orderState.getCode();
        if (orderState == OrderState.Calling1 ||
                orderState == OrderState.Calling2 ||
                orderState == OrderState.Calling3) {
        } else if (orderState == OrderState.Accepted) {
            cancelType = OrderCancelType.CANCEL_ORDER;
        } else if (orderState == OrderState.Waiting) {
            cancelType = OrderCancelType.CANCEL_ORDER;
        } else if (orderState == OrderState.Driving) {
            cancelType = OrderCancelType.COMPLAIN;
        } else if (orderState == OrderState.Destination) {
            cancelType = OrderCancelType.COMPLAIN;
        } else if (orderState == OrderState.Completed ||
                orderState == OrderState.Completed1 ||
                orderState == OrderState.Settled) {
            cancelType = OrderCancelType.COMPLAIN;
        } else if (orderState.getCode() == ORDER_STATUS_CANCELED) {
            cancelType = OrderCancelType.UNKNOW;
        } else if (orderState == OrderState.AppointmentCalling) {
            cancelType = OrderCancelType.CANCEL_ORDER;
        } else if (orderState == OrderState.AppointmentAccepted) {
            cancelType = OrderCancelType.CANCEL_ORDER;
        } else if (orderState == OrderState.CanceledByDriver ||
                orderState == OrderState.CanceledByDriverNew) {
            cancelType = OrderCancelType.COMPLAIN;
        } else if (orderState == OrderState.AppointmentCancelledCauseUser) {
            cancelType = OrderCancelType.UNKNOW;
        } else if (orderState == OrderState.AppointmentCancelledCauseDriver) {
            cancelType = OrderCancelType.UNKNOW;
        } else if (orderState == OrderState.Canceled) {
            cancelType = OrderCancelType.UNKNOW;
        }
    }

    /**
     * At most one notice dialog is kept open. It is dismissed when the order type changes, before
     * a new one is shown, and in onDestroy.
     */
    public Dialog dialog;

    /**
     * The stored order is replaced, and the screen updated, only when the order's sid equals this
     * activity's orderId. All other callbacks do nothing.
     */
    private class OrderDetailListener implements OrderEventListener {
        private CurrentOrderController presenter;

        OrderDetailListener(CurrentOrderController presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onOrderStatusChanged(final String orderId, String orderSid, final OrderDetailResponse order,
                                         boolean update) {
            Logger.d("订单流", " >>> OrdersActivity.didUpdateOrderDetailInfo,新订单详情回调，更新界面", new Object[0]);
            // Filtering uses the sid inside the order, not the orderId argument. Updates for any
            // other order, or any update while orderId is empty, are dropped.
            if (TextUtils.isEmpty(OrderHistoryDetailActivityNew.this.orderId) || !OrderHistoryDetailActivityNew.this.orderId.equals(order.getDaijiaOrderSid())) {
                return;
            }
            // A change of order type closes the current notice dialog before the new order is
            // stored.
            if (OrderHistoryDetailActivityNew.this.order != null && OrderHistoryDetailActivityNew.this.order.getOrderType() != order.getOrderType()) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
            OrderHistoryDetailActivityNew.this.order = order;

            if (!TextUtils.isEmpty(OrderHistoryDetailActivityNew.this.orderId) && OrderHistoryDetailActivityNew.this.orderId.equals(order.getDaijiaOrderSid())) {
                presenter.didUpdateOrderDetail(order);
                updateOrderStatus(order.getOrderType());
                // Dialog info in the order opens a notice dialog, replacing any dialog already
                // shown. Its buttons are handled by DialogUtils.handleDialogAction with the
                // button's URL.
                if (OrderHistoryDetailActivityNew.this.order.getDialogInfo() != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = DialogUtils.showNoticeDialog(OrderHistoryDetailActivityNew.this, OrderHistoryDetailActivityNew.this.order.getDialogInfo(), (noticeDialog, btn) ->
                            DialogUtils.handleDialogAction(noticeDialog, btn.url));
                }


                // 订单已结束但仍待支付时，发出支付相关事件
                boolean finished = BookOrderManager.isFinishedDetail(order);
                boolean showPayButton = order.isOrderPending();
                // Both events are posted only when the detail counts as finished and the order is
                // still pending. The detail event carries the sid twice: as its constructor
                // argument and inside a JSON message string whose order_id is the sid written
                // without quotes.
                if (finished && showPayButton) {
                    AppGlobals.adEventBus.post(new PaymentInfoEvent(PayChannel.PayOrder));

                    PaymentDetailEvent event = new PaymentDetailEvent(order.getDaijiaOrderSid());
                    event.setStatus(PayChannel.PayOrder);
                    event.setMessage("{\"code\":99,\"message\":\"\",\"order_id\":" + order.getDaijiaOrderSid() + "}");
                    AppGlobals.adEventBus.post(event);
                }
                // Reads the activity's presenter field rather than the listener's copy, and
                // null-checks each link before widening the map's visible span.
                CurrentOrderController activityPresenter = OrderHistoryDetailActivityNew.this.presenter;
                if (activityPresenter != null && activityPresenter.orderView != null && activityPresenter.orderView.pathMapView != null) {
                    activityPresenter.orderView.pathMapView.adjustVisibleSpan(true);
                }
            }
        }

        @Override
        public void onOrderLoaded(String orderId, String orderNo, ChangeInfoResponse changeInfo) {
        }

        @Override
        public void onOrderCancelled(String orderId, String orderNo) {
        }

        @Override
        public void onOrderSelected(OrderListItem order) {
        }

        @Override
        public void onOrderTraceUpdated(String bookingId, String orderId, String requestId, EDJOrderTraceInfo edjOrderTraceInfo) {
        }

        @Override
        public void onOrderError(String orderNumber, String orderId) {
        }

        @Override
        public void onOrderFinished(String orderNumber, String orderId) {
        }
    }


    @Event(runOn = ThreadType.MAIN)
    public void onCloseEvent(CloseActivityEvent event) {
        finish();
    }
    @Event(runOn = ThreadType.MAIN)
    public void onPanelVisibilityEvent(BooleanEvent event) {
        // An event carrying the current value is ignored, so the container is not animated twice
        // in the same direction.
        if (event.getValue() == panelVisible) {
            return;
        }
        if (event.getValue()) {
            this.showNaviContainer();
        } else {
            this.hideNaviContainer();
        }
        panelVisible = event.getValue();

    }

    @Event(runOn = ThreadType.BACKGROUND)
    public void onOnlinePayResult(PaymentStateEvent event) {
        // Runs on a background thread, and only PayOrder results with non-empty data are handled.
        // A confirmed result shows the loading indicator, starts the payment status query and
        // reloads the detail. Otherwise, a retry count of exactly 101 only reloads the detail. The
        // red packet request runs after either branch, and also when neither applies.
        if (event != null && !TextUtils.isEmpty(event.getData())) {
            if (event.getStatus() == PayChannel.PayOrder) {
                if (event.isConfirmed()) {
                    AppGlobals.adEventBus.post(new LoadingEvent(true, "获取订单支付状态..."));
                    PaymentManager.getInstance().startPayStatusQuery(event.getData());
                    EDJApp.getInstance().getLocationService().getOrderDetailLoader().loadOrderDetail(event.getData(), true, true);
                } else if (event.getRetryCount() == 101) {
                    EDJApp.getInstance().getLocationService().getOrderDetailLoader().loadOrderDetail(event.getData(), true, true);
                }

                showRedPacketDialog("onlinePaySuccess");
            }
        }
    }

    @Event(runOn = ThreadType.BACKGROUND)
    public void onPayQueryResult(PaymentFlagEvent event) {
        // Ends the query started in onOnlinePayResult. It reloads the detail, hides the loading
        // indicator, shows a failure toast when the flag is disabled, and then stops the status
        // query for the same data.
        EDJApp.getInstance().getLocationService().getOrderDetailLoader().loadOrderDetail(event.getData(), false, true);
        AppGlobals.adEventBus.post(new LoadingEvent(false));
        if (!event.isEnabled()) {
            ToastUtil.showMessage("获取失败，请稍候再试");
        }
        PaymentManager.getInstance().stopPayStatusQuery(event.getData());

    }

    @Event(runOn = ThreadType.MAIN)
    public void onEvaluateSuccess(EvaluateSuccessEvent event) {
        // Reloads the evaluated order's detail and then requests a red packet.
        if (event != null && !TextUtils.isEmpty(event.getData())) {
            EDJApp.getInstance().getLocationService().getOrderDetailLoader().loadOrderDetail(event.getData(), false, true);
            showRedPacketDialog("evaluateSuccess");
        }
    }

    @Event(runOn = ThreadType.BACKGROUND)
    public void onProcessPayment(final ProcessPaymentEvent event) {
        // Requires both data and reason to be non-empty. A successful cancelBooking call reloads
        // the order detail, and a failure shows the error's message as a toast.
        if (event != null && !TextUtils.isEmpty(event.getData()) && !TextUtils.isEmpty(event.getReason())) {
            OrderApi.cancelBooking(event.getData(), event.getComment(), event.getReason(), event.getType(),
                    response -> EDJApp.getInstance().getLocationService().getOrderDetailLoader().loadOrderDetail(event.getData(), false, true),
                    error -> ToastUtil.showMessage(error.getMessage())
            );
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLoadingEvent(LoadingEvent event) {
        // A null event hides the indicator, just as a false one does.
        if (event != null && event.getData()) {
            showWaiting2();
        } else
            hideWaiting();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPaymentComplete(PaymentNoticeEvent event) {
        // Reuses the presenter's resume step to refresh the view once payment completes.
        presenter.onResume();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onEventNoop(MapLoadedEvent event) {
    }
}
