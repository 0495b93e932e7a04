/*
 * Shows the user's in-progress orders as a row of tabs, with one order's map and status panel
 * visible at a time. On the first resume it fetches the order list from the server and hands it to
 * the app's location service. It then builds the tabs, picks the order named in the intent or else
 * the first tab, and loads it through loadOrder. loadOrder pulls the cached list item, detail and
 * change info, works out the order state and the right-button action, and pushes everything to
 * CurrentOrderController. Later changes arrive through an OrderEventHandler registered with the
 * location service and through event-bus handlers.
 */
package cn.obbetor.android.client.module.order.ui.current;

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
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.util.NotificationUtils;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.core.event.CancelHintEvent;
import cn.obbetor.android.client.core.event.CloseActivityEvent;
import cn.obbetor.android.client.core.event.EvaluateSuccessEvent;
import cn.obbetor.android.client.core.event.ExitOrdersEvent;
import cn.obbetor.android.client.core.event.HomePageEvent;
import cn.obbetor.android.client.core.event.OrderChangedEvent;
import cn.obbetor.android.client.core.event.OrderDataEvent;
import cn.obbetor.android.client.core.event.ProcessPaymentEvent;
import cn.obbetor.android.client.config2.RedPacketManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.order.response.ChangeInfoResponse;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.order.response.OrdersResponse;
import cn.obbetor.android.client.model.beans.EDJOrderTraceInfo;
import cn.obbetor.android.client.module.order.ui.current.view.CurrentOrderView;
import cn.obbetor.android.client.ui.view.OrderTabsListener;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.ui.view.OrderTabsView;
import cn.obbetor.android.client.module.payment.PayChannel;
import cn.obbetor.android.client.module.payment.event.PaymentDetailEvent;
import cn.obbetor.android.client.module.payment.event.PaymentFlagEvent;
import cn.obbetor.android.client.module.payment.event.PaymentInfoEvent;
import cn.obbetor.android.client.module.payment.event.PaymentNoticeEvent;
import cn.obbetor.android.client.module.payment.event.PaymentStateEvent;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.order.booking.BookOrderManager;
import cn.obbetor.android.client.order.booking.NoDriverAlertAction;
import cn.obbetor.android.client.order.booking.NoDriverDialogHandler;
import cn.obbetor.android.client.order.booking.OrderCanceler;
import cn.obbetor.android.client.order.booking.OrderEventListener;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.HomeDialogManager;
import cn.obbetor.android.client.order.booking.event.LoadingEvent;
import cn.obbetor.android.client.order.booking.event.MapLoadedEvent;
import cn.obbetor.android.client.core.event.OrderInfoEvent;
import cn.obbetor.android.client.order.booking.pending.PendingDialogManager;
import cn.obbetor.android.client.order.location.event.LocationEvent;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.dialog.DialogQueue;
import cn.obbetor.android.client.ui.view.EDJBaseMapView;
import cn.obbetor.android.client.util.ViewAnimator;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.ui.widgets.NewStyleDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.StatusBarUtils;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.MyLocationData;
import com.jk.ad.utils.LogUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Registered as the tab view's listener in initViews and as an event-bus subscriber from onCreate
 * until onDestroy.
 */
public class OrdersActivity extends BaseActivity implements OrderTabsListener {
    /**
     * 订单布局view
     */
    private CurrentOrderView orderView;
    /**
     * Created once on the first updateOrderViews call. It turns the navigation container's height
     * into the order view's top margin whenever that container lays out.
     */
    private View.OnLayoutChangeListener layoutChangeListener;
    /**
     * Rebuilt by setupCanceler on every cancel click, so it is bound to whichever order was
     * current at that moment; onOrderSelected dismisses its dialog when one exists.
     */
    private OrderCanceler canceler;
    /**
     * Created in onCreate and used without null checks by the lifecycle callbacks and loadOrder,
     * so it must exist before onResume starts loading orders.
     */
    private CurrentOrderController controller;
    /**
     * 订单事件监听器
     */
    private OrderEventHandler eventListener;
    /**
     * Bound lazily in onSizeChanged from the controller's map view when nothing was set through
     * setPathListener.
     */
    private OrderPathListener pathListener;

    /**
     * Holds the most recent no-driver alert action built by showNoDriverAlert.
     */
    private cn.obbetor.android.client.order.booking.OrderAction currentAction;
    /**
     * Code of the last state computed by setBottomAction, finishActivity, onRightButtonClick,
     * onBackPressed or onDestroy. The click, back and stay-time reports send it as their state
     * value.
     */
    private int lastStateCode;

    /**
     * 页面初始化完成标识 false未初始化
     */
    boolean initialDone = false;
    /**
     * Set in onCreate; onDestroy subtracts it to report the time spent on the page in whole
     * seconds.
     */
    private long startTime;
    /**
     * One entry per tab, in tab order. selectedIndex, badge flags and the 1-based numbers in toast
     * texts all refer to positions in this list.
     */
    private ArrayList<RecentOrder> orderTabs = new ArrayList<>();
    /**
     * Changed only by updateSelectedIndex when the order is found, so it keeps its old value after
     * a lookup that misses.
     */
    private int selectedIndex;
    /**
     * Change info and detail cached for the selected order. loadOrder refreshes them, and so do
     * the onOrderLoaded and onOrderStatusChanged callbacks for the selected tab.
     */
    private ChangeInfoResponse changeInfo;
    private OrderDetailResponse orderDetail;
    private ViewStub emptyViewStub;
    /**
     * Set by finishActivity just before it calls onBackPressed, so the back handler skips its own
     * back-click report; reset in the exit dialog's callback.
     */
    private boolean leavingByButton;
    private OrderListItem currentOrder;
    private LinearLayout titleLayer;
    private OrderTabsView tabsView;
    /**
     * Chosen by setBottomAction from the order state and read by onRightButtonClick to decide
     * between cancelling and complaining.
     */
    private OrderAction buttonAction;
    private ImageView goBottomButton;
    private ConstraintLayout naviContainer;
    /**
     * Read from the "from_history" intent extra; when true, back exits straight to home without
     * the confirmation dialog.
     */
    private boolean fromHistory = false;
    /**
     * Notice dialog opened from the order detail's dialog info. It is dismissed before a new one
     * is shown or when the selected order's type changes.
     */
    private Dialog dialog;
    private ConstraintLayout offsetView;
    private ImageView backButton;
    /**
     * Always consulted by handleFirstResume; its shouldLoadOrders returns true, so the first
     * resume always goes to the network.
     */
    private OrderListLoader orderListLoader = new OrderListLoader();
    /**
     * 导航面板是否展开
     */
    private boolean flowExpanded;
    /**
     * One flag per state group, so reportOrderStateOnce sends at most one report per group for the
     * life of this activity instance.
     */
    private boolean sentWaitingReport;
    private boolean sentDrivingReport;
    private boolean sentCallingReport;
    private boolean sentAcceptedReport;
    private boolean sentDestinationReport;

    // 待处理对话框管理器
    private PendingDialogManager pendingDialogs = new PendingDialogManager();

    @Override
    public void onTabSelected(OrderTabsView sender, int index, boolean fromUser) {
        if (fromUser) {
            if (isValidIndex(index)) {
                loadOrder(orderTabs.get(index).orderNumber);
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Converts the new height from pixels to dp before passing it on. When no path listener is
        // set yet, the controller's map view is cast to OrderPathListener, so that view's class
        // has to implement the interface or the cast throws.
        int heightDp = DensityUtil.px2dip(this, height);
        if (pathListener == null && null != controller && null != controller.orderView) {
            CurrentOrderView orderView = controller.orderView;
            if (null != orderView.pathMapView) {
                setPathListener((OrderPathListener) orderView.pathMapView);
            }
        }
        if (null != pathListener) {
            pathListener.onPathHeightChanged(heightDp);
        }
    }

    public void setPathListener(OrderPathListener orderPathListener) {
        this.pathListener = orderPathListener;
    }

    public interface OrderNumberCallback {
        void onOrderNumber(String orderNumber);
    }

    /**
     * 订单列表加载器，负责从服务器获取订单并处理空列表
     */
    private class OrderListLoader {
        /**
         * Shows the waiting indicator and requests the in-progress list. On success the location
         * service's order list is replaced and checkLocalOrders decides what to show. If the
         * location service is missing, the app returns to the home activity instead. On failure
         * the indicator is hidden and the error text is toasted.
         */
        void loadOrders() {
            showWaiting2();
            OrderApi.getProgressOrderList(new ResponseListener<OrdersResponse>() {
                @Override
                public void onSuccess(RequestHandle requestHandle, OrdersResponse orderResponse) {
                    if (EDJApp.getInstance().getLocationService() == null) {
                        EDJApp.startHomeActivity((Context) OrdersActivity.this);
                        return;
                    }

                    EDJApp.getInstance().getLocationService().refreshOrders(orderResponse.orders);
                    checkLocalOrders();
                }

                @Override
                public void onError(RequestHandle requestHandle, VolleyError volleyError) {
                    hideWaiting();
                    ToastUtil.showMessage(volleyError.getLocalizedMessage());
                }
            });
        }

        /**
         * Reads the location service's list rather than the response, so the decision follows
         * whatever refreshOrders stored. An empty list shows the empty view and then finishes to
         * home.
         */
        private void checkLocalOrders() {
            hideWaiting();
            if (EDJApp.getInstance().getLocationService().getOrders().size() > 0) {
                restoreOrderSelection();
            } else {
                showEmptyView();
                exitPage(true);
            }
        }

        boolean shouldLoadOrders() {
            return true;
        }
    }

    /**
     * 恢复订单选择状态，根据传入的订单号选中对应Tab或退出页面
     */
    private void restoreOrderSelection() {
        OrderListUtils.addRecentOrders(orderTabs);
        String orderNumber = getIntent().getStringExtra("order_number");
        if (TextUtils.isEmpty(orderNumber)) {
            if (null != orderTabs && orderTabs.size() > 0) {
                orderNumber = orderTabs.get(0).orderNumber;
            }
        }
        if (OrderListUtils.containsOrderId(orderTabs, orderNumber)) {
            loadOrder(orderNumber);
        } else {
            if (orderTabs.size() == 0) {
                exitPage(true);
            }
        }
    }

    private void setupCanceler() {
        // The callbacks bracket the cancel request with the waiting indicator. A successful cancel
        // drops the tab and reloads the first one; a removal notice drops the tab and selects a
        // neighbour through removeOrderAndSelect.
        canceler = new OrderCanceler(OrdersActivity.this, currentOrder);
        canceler.setCancelCallback(new OrderCanceler.CancelCallback() {
            @Override
            public void onCancelStart() {
                showWaiting2();
            }

            @Override
            public void onCancelEnd() {
                hideWaiting();
            }

            @Override
            public void onCancelSuccess(String orderNumber, String bookingId) {
                removeOrder(orderNumber, bookingId);
            }

            @Override
            public void onCancelRemoved(String orderNumber, String bookingId, String message) {
                removeOrderAndSelect(orderNumber, bookingId);
            }
        });
    }

    /**
     * Later sources override earlier ones. It starts from Accepted, takes currentOrder's state if
     * present, and is then replaced by the detail's order type, or, when there is no detail, by
     * the change info's state. Any exception along the way falls back to Accepted. Example: a
     * current order in a calling state plus a detail of type Driving yields Driving.
     */
    private OrderState getBookingState() {
        OrderState result = OrderState.Accepted;
        try {
            if (null != currentOrder) {
                result = currentOrder.getOrderState();
                LogUtils.e("orderdebug", " >>> getBookingState1:" + result);
            } else {
                result = OrderState.Accepted;
                LogUtils.e("orderdebug", " >>> getBookingState2:" + result);
            }
            if (null != orderDetail) {
                result = orderDetail.getOrderType();
                LogUtils.e("orderdebug", " >>> getBookingState3:" + result);
            } else if (null != changeInfo) {
                result = changeInfo.getOrderState();
                LogUtils.e("orderdebug", " >>> getBookingState4:" + result);
            }
        } catch (Exception exception) {
            result = OrderState.Accepted;
            LogUtils.e("orderdebug", " >>> getBookingState5:" + result);
        }
        return result;
    }

    private void hideEmptyView() {
        // Looks the stub up without inflating it, unlike showEmptyView.
        if (emptyViewStub == null) {
            emptyViewStub = (ViewStub) findViewById(R.id.viewstub_no_order_view);
        }
        emptyViewStub.setVisibility(View.GONE);
    }

    /**
     * 显示积压的对话框，在 Activity 恢复前端调用
     */
    private void showPendingDialogs() {
        // Lets PendingDialogManager show dialogs queued while the page was not in front; onResume
        // calls this after the first-resume loading starts.
        if (pendingDialogs.hasPending()) {
            pendingDialogs.showPending();
        }
    }

    /**
     * 处理首次恢复时的初始化逻辑
     */
    private void handleFirstResume() {
        // initialDone makes the network load and the notification-permission prompt run only on
        // the first resume; later resumes return here.
        if (initialDone) {
            return;
        }
        // 初始化逻辑
        if (orderListLoader.shouldLoadOrders()) {
            orderListLoader.loadOrders();
        } else {
            restoreOrderSelection();
        }
        NotificationUtils.checkAndShowOpenNotificationDialog();
        initialDone = true;
    }

    private void registerOrderListener() {
        // Registers at most one handler with the location service, bound to the controller that
        // exists at that moment. It is first called from loadOrder, so no order events arrive
        // before an order has been loaded, and onDestroy removes it.
        if (eventListener == null) {
            eventListener = new OrderEventHandler(controller);
            EDJApp.getInstance().getLocationService().addOrderListener(eventListener);
        }
    }

    private void initViews() {
        // setContentLayout must come before every findViewById below. The back and right buttons
        // go through this activity's onClick, while the go-bottom arrow asks the controller to
        // clear its order view.
        hideNavBar();
        setContentLayout(R.layout.activity_orders);
        offsetView = (ConstraintLayout) findViewById(R.id.id_cl_offset_view);
        titleLayer = (LinearLayout) findViewById(R.id.id_title_layer);
        naviContainer = (ConstraintLayout) findViewById(R.id.id_rl_navi_container);
        backButton = (ImageView) findViewById(R.id.id_btn_back);
        backButton.setOnClickListener(this);
        findViewById(R.id.id_btn_right).setOnClickListener(this);
        tabsView = (OrderTabsView) findViewById(R.id.order_tabs_view);
        tabsView.setListener(this);
        goBottomButton = (ImageView) findViewById(R.id.id_iv_go_bottom);
        goBottomButton.setOnClickListener(v -> {
            if (null != controller) {
                controller.clearOrderView();
            }
        });
        // 订单视图
        orderView = (CurrentOrderView) findViewById(R.id.view_current_order);
    }

    private void showEmptyView() {
        // The stub is inflated only on the first call. After that, setVisibility on a ViewStub is
        // applied to the view it inflated.
        if (emptyViewStub == null) {
            emptyViewStub = (ViewStub) findViewById(R.id.viewstub_no_order_view);
            emptyViewStub.inflate();
        }
        emptyViewStub.setVisibility(View.VISIBLE);
    }

    /**
     * 按页面名称请求弹窗
     *
     * @param pageName 当前页面名称
     */
    private void showRedPacketDialog(String pageName) {
        // With a non-empty session token it asks RedPacketManager for popups tied to pageName, and
        // each callback shows the matching kind for the same page. Without a token it goes
        // straight to onEmpty, which does nothing, so no popup appears.
        DialogQueue queue = new DialogQueue();
        RedPacketManager.RedPacketCallback callback = new RedPacketManager.RedPacketCallback() {
            @Override
            public void onInsidePush() {
                RedPacketManager.getInstance().showInsidePush(pageName);
            }

            @Override
            public void onDirectPopup() {
                RedPacketManager.getInstance().showPredictRedPacket(pageName);
            }

            @Override
            public void onBlackGold() {
                RedPacketManager.getInstance().showBlackGoldDialog(pageName);
            }

            @Override
            public void onManualPopup() {
                RedPacketManager.getInstance().showManualRedPacket(pageName);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onEmpty() {
            }
        };

        if (!TextUtils.isEmpty(UserSession.getToken())) {
            RedPacketManager.getInstance().requestRedPacket(false, pageName, queue, callback);
        } else {
            callback.onEmpty();
        }
    }

    /**
     * 更新订单视图和标签栏
     */
    private void updateOrderViews() {
        // Shows the navigation panel, resizes the tab strip to the list size and selection, and
        // re-applies badges. The layout listener uses the container's height as the order view's
        // top margin, or 0 when the container is null.
        showNaviPanel();
        tabsView.updateTabs(orderTabs.size(), selectedIndex);
        refreshTabBadges();
        if (layoutChangeListener == null) {
            layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                int topMargin = (naviContainer != null ? naviContainer.getHeight() : 0);
                if (controller != null) {
                    controller.setOrderViewMode(topMargin);
                }
            };
        }
        naviContainer.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * 上报订单状态变化埋点，每种状态只上报一次
     *
     * @param stateCode 订单状态编码
     */
    private void reportOrderStateOnce(int stateCode) {
        // Channel and source come from getChannelCode and getSourceCode, so they follow the same
        // detail-first order. Accepted sends a fixed value instead of its code. The three calling
        // states share one flag, so only the first of them seen is reported. Codes not listed here
        // send nothing.
        String orderId = getSourceCode();
        String channel = getChannelCode();
        String stateStr = String.valueOf(stateCode);
        if (stateCode == OrderState.Accepted.getCode()) {
            if (!sentAcceptedReport) {
                EventReporter.reportState(orderId, channel, EventPage.Calling.getValue(), EventAction.Visit.getValue(), "301");
                sentAcceptedReport = true;
            }
        } else if (stateCode == OrderState.Waiting.getCode()) {
            if (!sentWaitingReport) {
                EventReporter.reportState(orderId, channel, EventPage.Calling.getValue(), EventAction.Visit.getValue(), stateStr);
                sentWaitingReport = true;
            }
        } else if (stateCode == OrderState.Driving.getCode()) {
            if (!sentDrivingReport) {
                EventReporter.reportState(orderId, channel, EventPage.Calling.getValue(), EventAction.Visit.getValue(), stateStr);
                sentDrivingReport = true;
            }
        } else if (stateCode == OrderState.Destination.getCode()) {
            if (!sentDestinationReport) {
                EventReporter.reportState(orderId, channel, EventPage.Calling.getValue(), EventAction.Visit.getValue(), stateStr);
                sentDestinationReport = true;
            }
        } else if (stateCode == OrderState.Calling1.getCode() || stateCode == OrderState.Calling2.getCode() || stateCode == OrderState.Calling3.getCode()) {
            if (!sentCallingReport) {
                // 呼叫中
                EventReporter.reportState(orderId, channel, EventPage.Calling.getValue(), EventAction.Visit.getValue(), stateStr);
                sentCallingReport = true;
            }
        }
    }


    private void refreshTabBadges() {
        // Clears every highlight and then re-marks each tab whose badged flag is set, so the strip
        // always mirrors orderTabs even after tabs are removed.
        tabsView.clearHighlights();
        for (int i = 0; i < orderTabs.size(); i++) {
            RecentOrder orderTab = orderTabs.get(i);
            if (orderTab.badged) {
                tabsView.highlightTab(i);
            }
        }
    }

    @Override
    protected EDJBaseMapView getMapView() {
        // Exposes the order view's map view to BaseActivity.
        return orderView.pathMapView;
    }

    @Override
    protected void finishActivity() {
        String sourceCode = getSourceCode();
        String channelCode = getChannelCode();
        lastStateCode = getBookingState().getCode();
        EventReporter.reportState(sourceCode, channelCode, EventPage.CallingFinish.getValue(), EventAction.Click.getValue(), "" + lastStateCode);
        leavingByButton = true;
        onBackPressed();
    }

    @Override
    public void onRightButtonClick() {
        String sourceCode = "";
        String channelCode = "";
        if (currentOrder != null) {
            sourceCode = currentOrder.source;
            channelCode = currentOrder.channel;
            lastStateCode = getBookingState().getCode();
        }
        if (buttonAction == OrderAction.CANCEL_ORDER) {
            EventReporter.reportState(sourceCode, channelCode, EventPage.CallingCancel.getValue(), EventAction.Click.getValue(), "" + lastStateCode);
            setupCanceler();
            canceler.confirmCancel("", "");
        } else if (buttonAction == OrderAction.COMPLAIN) {
            EventReporter.reportState(sourceCode, channelCode, EventPage.Complain.getValue(), EventAction.Click.getValue(), "" + lastStateCode);
            if (currentOrder != null && BookOrderManager.isDriverAssigned(currentOrder)) {
                EDJBaseWebViewActivity.start(BaseApplication.getGlobalContext(), UrlConfig.getSingleComplainUrl(currentOrder.orderId, currentOrder.bookingId), false, false);
            } else {
                ToastUtil.showMessage("请稍后重试");
            }
        }
    }

    public String getChannelCode() {
        // The detail's channel wins, then the list item's; the result is an empty string when
        // neither exists.
        if (orderDetail != null) {
            return orderDetail.getChannel();
        } else if (currentOrder != null) {
            return currentOrder.channel;
        }
        return "";
    }

    public String getSourceCode() {
        // Checks the detail first, then the change info, then the list item, and returns an empty
        // string when all are null.
        if (orderDetail != null) {
            return orderDetail.getOrderMapUrl();
        } else if (changeInfo != null) {
            return changeInfo.getOrderSource();
        } else if (currentOrder != null) {
            return currentOrder.source;
        }
        return "";
    }

    /**
     * 显示导航面板，设置状态栏颜色并显示标题栏
     */
    public void showNaviPanel() {
        // Showing passes 1 where hiding passes 0 to the same translation helper, with the
        // container height as the distance. The status bar gets a solid colour and the title layer
        // becomes visible.
        ViewAnimator.animateTranslation(naviContainer, new DecelerateInterpolator(), 200, 1, naviContainer.getHeight());
        StatusBarUtils.setStatusBarColor(this, R.color.color_fbfbfb);
        titleLayer.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏导航面板，恢复状态栏并隐藏标题栏
     */
    public void hideNaviPanel() {
        // Makes the status bar translucent over offsetView with dark mode again, as onCreate does,
        // and removes the title layer from the layout.
        ViewAnimator.animateTranslation(naviContainer, new DecelerateInterpolator(), 200, 0, naviContainer.getHeight());
        StatusBarUtils.setTranslucentForOffsetView(this, 0, offsetView);
        StatusBarUtils.setDarkMode(this);
        titleLayer.setVisibility(View.GONE);
    }

    /**
     * 加载订单详情
     * @param orderNumber 订单号
     */
    public void loadOrder(String orderNumber) {
        // Numbers not among the tabs are ignored, so a stale or unknown number never changes the
        // page.
        if (!OrderListUtils.containsOrderId(orderTabs, orderNumber)) {
            return;
        }
        if (!TextUtils.isEmpty(orderNumber)) {
            // If the service no longer has the list item, the previous currentOrder is kept, but
            // the detail and change info are still replaced with whatever the service returns for
            // this number.
            OrderListItem orderListItem = EDJApp.getInstance().getLocationService().findOrderByNumber(orderNumber);
            currentOrder = orderListItem != null ? orderListItem : currentOrder;
            orderDetail = EDJApp.getInstance().getLocationService().getOrderDetail(orderNumber);
            changeInfo = EDJApp.getInstance().getLocationService().getChangeInfo(orderNumber);
        }
        // The state sets the right-button action and back-button visibility before the tab
        // selection moves; selecting a tab also clears its badge.
        OrderState state = getBookingState();
        setBottomAction(state);
        updateSelectedIndex(orderTabs, orderNumber);
        if (isValidIndex(selectedIndex)) {
            orderTabs.get(selectedIndex).badged = false;
        }
        // The detail is fetched again only for orders with an id that are past the calling states;
        // while still calling, the cached data is used.
        if (currentOrder != null && !TextUtils.isEmpty(currentOrder.orderId) && OrderState.Calling1 != state && OrderState.Calling2 != state && OrderState.Calling3 != state) {
            EDJApp.getInstance().getLocationService().getOrderDetailLoader().loadOrderDetail(currentOrder.orderId, false, false);
        }
        Logger.d("订单流", " >>> mCurrentOrderDataController.updateData更新数据，也会调用updateView", new Object[0]);
        // The controller gets all three data sources at once. The event listener is registered
        // before the tab strip and layout listener are refreshed.
        controller.updateAllOrderData(changeInfo, orderDetail, currentOrder);
        registerOrderListener();
        updateOrderViews();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed in the three calling states unless the order is an appointment,
        // time-combo or car-wash order, or already has a driver. Example: an immediate order still
        // searching for a driver stays on the page.
        lastStateCode = getBookingState().getCode();
        boolean allowBack = BookOrderManager.isAppointmentOrder(currentOrder)
                                    || BookOrderManager.isTimeComboOrder(currentOrder)
                                    || BookOrderManager.isWashCarOrder(currentOrder)
                                    || BookOrderManager.isDriverAssigned(currentOrder);
        if (!allowBack && ((lastStateCode == OrderState.Calling1.getCode()) || (lastStateCode == OrderState.Calling2.getCode()) || (lastStateCode == OrderState.Calling3.getCode()))) {
            return;
        }

        if (!leavingByButton) {
            String sourceCode = "";
            String channelCode = "";
            if (currentOrder != null) {
                sourceCode = currentOrder.source;
                channelCode = currentOrder.channel;
            }
            if (lastStateCode == OrderState.AppointmentAccepted.getCode()) {
                EventReporter.reportState(sourceCode, channelCode, EventPage.AAccpetOrderBack.getValue(), EventAction.Click.getValue(), "" + lastStateCode);
            } else {
                EventReporter.reportState(sourceCode, channelCode, EventPage.CallingBack.getValue(), EventAction.Click.getValue(), "" + lastStateCode);
            }
        }
        // This local time marks when the exit dialog opened; the dialog callback subtracts it to
        // report the seconds spent on the prompt, for example 4,500 ms reported as 4.
        long startTime = System.currentTimeMillis();
        if (orderTabs.size() > 0 && !fromHistory) {
            if ((lastStateCode == OrderState.Calling1.getCode()) || (lastStateCode == OrderState.Calling2.getCode()) || (lastStateCode == OrderState.Calling3.getCode())) {
                EventReporter.report(EventPage.CallingTipDialog.getValue(), EventAction.Visit.getValue());
            }
            // Relies on numeric code order: any code at or above Canceled's, except
            // AppointmentAccepted, exits to home without asking. Everything lower asks first.
            if (lastStateCode >= OrderState.Canceled.getCode() && lastStateCode != OrderState.AppointmentAccepted.getCode()) {
                exitPage(true);
            } else {
                // The left button ("好的") exits to home; the other keeps the page. In calling
                // states the stay time is reported, with "0" sent for the left button and "1" for
                // any other.
                DialogUtils.showTwoButtonDialog(this, "提示", "您可以在 个人中心-订单 中查看正在进行的订单。", "好的", "留在此页", (dialog, btn) -> {
                    leavingByButton = false;
                    if (ConfirmDialog.DialogButton.LEFT == btn) {
                        exitPage(true);
                    }
                    dialog.dismiss();

                    if ((lastStateCode == OrderState.Calling1.getCode()) || (lastStateCode == OrderState.Calling2.getCode()) || (lastStateCode == OrderState.Calling3.getCode())) {
                        long endTime = System.currentTimeMillis();
                        EventReporter.reportSec(EventPage.CallingTipDialog.getValue(), EventAction.StayTime.getValue(), ((endTime - startTime) / 1000L));
                        String extra = "1";
                        if (ConfirmDialog.DialogButton.LEFT == btn) {
                            extra = "0";
                        }
                        EventReporter.reportSelectValue(EventPage.CallingTipDialog.getValue(), EventAction.Click.getValue(), "" + extra);
                    }
                });
            }
        } else {
            // With no tabs left, or when the page was opened from history, back always exits to
            // home.
            exitPage(true);
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; only the back and right buttons are routed here.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.id_btn_back) {
            finishActivity();
        } else if (id == R.id.id_btn_right) {
            onRightButtonClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews has to run before the status-bar setup, which needs offsetView, and before the
        // controller, which takes orderView. Loading itself waits for onResume.
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        initViews();
        StatusBarUtils.setTranslucentForOffsetView(this, 0, offsetView);
        StatusBarUtils.setDarkMode(this);
        controller = new CurrentOrderController(this, orderView);
        if (null != getIntent()) {
            fromHistory = getIntent().getBooleanExtra("from_history", false);
        }
        overridePendingTransition(R.anim.enter_right_toleft, R.anim.activity_stick);
        AppGlobals.adEventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed only when the location service still exists.
        if (EDJApp.getInstance().getLocationService() != null) {
            if (eventListener != null) {
                EDJApp.getInstance().getLocationService().removeOrderListener(eventListener);
            }
        }
        // Stay time is reported in whole seconds unless the order ended at Destination. For
        // example, 95,400 ms becomes 95. The controller is destroyed and the bus unregistered
        // before the base class finishes.
        long endTime = System.currentTimeMillis();
        String orderId = getSourceCode();
        String channel = getChannelCode();
        lastStateCode = getBookingState().getCode();
        if (lastStateCode != OrderState.Destination.getCode()) {
            EventReporter.reportSecAndState(orderId, channel, EventPage.Calling.getValue(), EventAction.StayTime.getValue(), ((endTime - startTime) / 1000L), "" + lastStateCode);
        }
        controller.onDestroy();
        AppGlobals.adEventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // launch uses FLAG_ACTIVITY_CLEAR_TOP, so an existing page can receive the new order
        // number here. loadOrder ignores numbers that are not already among the tabs.
        loadOrder(intent.getStringExtra("order_number"));
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the pause time with HomeDialogManager after the controller pauses.
        controller.onPause();
        HomeDialogManager.getInstance().setShowDelay(System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a CloseActivityEvent with no data before any loading starts, then runs the
        // one-time initial load, shows queued dialogs and resumes the controller.
        AppGlobals.adEventBus.post(new CloseActivityEvent(null));
        handleFirstResume();
        // 显示待处理的对话框
        showPendingDialogs();
        controller.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        controller.onStop();
    }

    private void removeOrder(String message, String orderId) {
        // After removal the first tab is loaded, or the page exits to home when no tabs remain; an
        // id that is not found removes nothing.
        int toRemoveIndex = OrderListUtils.indexOfOrderId(orderTabs, orderId);
        if (toRemoveIndex >= 0) {
            orderTabs.remove(toRemoveIndex);
        }
        if (orderTabs.size() < 1) {
            exitPage(true);
        } else {
            loadOrder(orderTabs.get(0).orderNumber);
        }
    }

    private void removeOrderAndSelect(String message, String orderId) {
        // Needs both values non-empty. After removal, the tab that took the removed position is
        // loaded, clamped to the last tab. Example: tabs [A, B, C]; removing B loads C, and
        // removing C loads B. When the id was not found or only one tab remains, the first tab is
        // loaded.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(orderId)) {
            return;
        }
        int toRemoveIndex = OrderListUtils.indexOfOrderId(orderTabs, orderId);
        if (toRemoveIndex >= 0) {
            orderTabs.remove(toRemoveIndex);
        }
        if (orderTabs.size() < 1) {
            exitPage(true);
        } else {
            if (orderTabs.size() != 1 && toRemoveIndex != -1) {
                if (toRemoveIndex >= orderTabs.size()) {
                    toRemoveIndex = orderTabs.size() - 1;
                }
                loadOrder(orderTabs.get(toRemoveIndex).orderNumber);
            } else {
                loadOrder(orderTabs.get(0).orderNumber);
            }
        }
    }

    private void removeOrderFromEvent(String message, String orderNumber) {
        // Needs both values non-empty; removes the matching tab if present, then loads the first
        // tab or exits to home when none remain.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(orderNumber)) {
            return;
        }
        int removeIndex = OrderListUtils.indexOfOrderId(orderTabs, orderNumber);
        if (isValidIndex(removeIndex)) {
            orderTabs.remove(orderTabs.get(removeIndex));
        }
        if (orderTabs.size() > 0) {
            loadOrder(orderTabs.get(0).orderNumber);
        } else {
            exitPage(true);
        }
    }

    /**
     * 显示无司机提示或处理无司机结束
     */
    private void showNoDriverAlert(final String message, final String orderNumber) {
        // Does nothing unless the order is among the tabs and a current order exists. The callback
        // handed to each action decides what happens after the alert.
        int orderIndex = OrderListUtils.indexOfOrderId(orderTabs, orderNumber);
        if (!isValidIndex(orderIndex) || currentOrder == null) {
            return;
        }
        final OrderType orderType = currentOrder.getChannelType();
        if (orderType == OrderType.Appointment) {
            currentAction = new NoDriverAlertAction(this, message, currentOrder, orderIndex, orderTabs, () -> {
                if (orderTabs.size() == 1) {
                    // bookingTime is in seconds, so it is scaled to milliseconds. With a single
                    // tab, a booking more than 1,800,000 ms (30 minutes) ahead posts a
                    // CancelHintEvent and finishes without returning home; a booking 40 minutes
                    // ahead gives 2,400,000 and takes that path.
                    if ((currentOrder.bookingTime * 1000L - System.currentTimeMillis()) > 1800000L) {
                        AppGlobals.adEventBus.post(new CancelHintEvent(currentOrder));
                        exitPage(false);
                    } else {
                        exitPage(true);
                    }
                } else {
                    removeOrderFromEvent(message, orderNumber);
                }
            });
            currentAction.execute();
        } else {
            currentAction = new NoDriverDialogHandler(this, message, currentOrder, orderIndex, orderTabs, () -> {
                if (orderTabs.size() == 1) {
                    // With a single tab, any non-Multi order posts the cancel hint and finishes
                    // without the home event, while a Multi order exits to home. With several
                    // tabs, only this order's tab is removed.
                    if (orderType != OrderType.Multi) {
                        AppGlobals.adEventBus.post(new CancelHintEvent(currentOrder));
                        exitPage(false);
                    } else {
                        exitPage(true);
                    }
                } else {
                    removeOrderFromEvent(message, orderNumber);
                }
            });
            currentAction.execute();
        }
    }

    public void exitPage(boolean toHome) {
        // Posting HomePageEvent(true) asks for the home page before this activity finishes; false
        // only finishes.
        if (toHome) {
            Logger.w("order_failed", "toHome", new Object[0]);
            AppGlobals.adEventBus.post(new HomePageEvent(true));
        }
        finish();
    }

    public void setBackButtonBackground(int resId) {
        backButton.setBackgroundResource(resId);
        backButton.setVisibility(View.VISIBLE);
    }

    private boolean isValidIndex(int index) {
        // Bounds check against the current tab list, shared by every tab lookup.
        return orderTabs != null && index >= 0 && index < orderTabs.size();
    }

    public static void launch(Context context, String orderNumber, boolean fromHistory) {
        // An empty order number is left out of the intent, so restoreOrderSelection falls back to
        // the first tab. CLEAR_TOP reuses an existing page through onNewIntent, and a failed start
        // is only printed.
        Intent intent = new Intent(context, OrdersActivity.class);
        if (!TextUtils.isEmpty(orderNumber)) {
            intent.putExtra("order_number", orderNumber);
        }
        intent.putExtra("from_history", fromHistory);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reloadOrder(OrderListItem orderListItem) {
        // A null item reloads the current order, so currentOrder must be set in that case.
        if (null == orderListItem) {
            loadOrder(currentOrder.orderNumber);
        } else {
            loadOrder(orderListItem.orderNumber);
        }
    }

    private void updateSelectedIndex(ArrayList<RecentOrder> orderTabs, String orderId) {
        // A miss keeps the previous selection, so selectedIndex can point at a different order
        // than the one just requested.
        int index = OrderListUtils.indexOfOrderId(orderTabs, orderId);
        if (index >= 0) {
            selectedIndex = index;
        }
    }

    public void setBackButtonVisibility(int visibility) {
        // Safe to call before initViews; the visibility is written only when it changes.
        if (backButton != null) {
            if (backButton.getVisibility() != visibility) {
                backButton.setVisibility(visibility);
            }
        }
    }

    /**
     * Receives order updates from the location service. Each callback looks up the event's tab:
     * the selected tab updates the controller and cached data, while any other tab is badged and
     * usually toasted.
     */
    private class OrderEventHandler implements OrderEventListener {
        private CurrentOrderController controller;

        public OrderEventHandler(CurrentOrderController controller) {
            this.controller = controller;
        }

        @Override
        public void onOrderSelected(OrderListItem orderListItem) {
            // The tabs are refreshed first because the accepted order may be new. For the selected
            // tab the state is forced to Accepted and the controller gets the item. Otherwise the
            // tab is badged and a 1-based toast is shown; index 1 gives "订单2". reloadOrder then
            // loads this order, which selects its tab and clears that badge.
            OrderListUtils.addRecentOrders(orderTabs);
            int selected = OrderListUtils.indexOfOrderId(orderTabs, orderListItem.orderNumber);
            if (isValidIndex(selected)) {
                if (selected == selectedIndex) {
                    currentOrder = orderListItem;
                    setBottomAction(OrderState.Accepted);
                    controller.setOrderInfo(orderListItem);
                    controller.onOrderInfoUpdate(orderListItem);
                }
            }
            if (selected != selectedIndex && isValidIndex(selected)) {
                orderTabs.get(selected).badged = true;
                refreshTabBadges();
                ToastUtil.showMessage(String.format("订单%d：司机已接单", selected + 1));
            }
            reloadOrder(orderListItem);
            if (canceler != null) {
                canceler.dismissDialog();
            }
        }

        @Override
        public void onOrderError(String orderNumber, String bookingId) {
            // The no-driver alert runs first, even for unknown orders. After that, the selected
            // tab asks the controller to refresh, and another tab is badged.
            showNoDriverAlert(orderNumber, bookingId);
            int selected = OrderListUtils.indexOfOrderId(orderTabs, bookingId);
            if (!isValidIndex(selected)) {
                return;
            }

            if (selected == selectedIndex) {
                controller.refreshIfOrderEqual(orderNumber, bookingId);
            } else {
                try {
                    orderTabs.get(selected).badged = true;
                    refreshTabBadges();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onOrderFinished(String location, String bookingId) {
            // Only the selected tab reacts. The current order is refreshed from the service. A
            // driver-side cancellation is routed into onOrderError before the controller updates
            // its view.
            int selected = OrderListUtils.indexOfOrderId(orderTabs, bookingId);
            if (selected == selectedIndex) {
                reportOrderStateOnce(lastStateCode);
                OrderListItem latestOrder = EDJApp.getInstance().getLocationService().findOrderByNumber(bookingId);
                if (null != latestOrder) {
                    controller.setOrderInfo(latestOrder);
                    currentOrder = latestOrder;
                }
                if (BookOrderManager.isDriverAssigned(currentOrder) && (currentOrder.getOrderState() == OrderState.CanceledByDriver || currentOrder.getOrderState() == OrderState.CanceledByDriverNew)) {
                    onOrderError(location, bookingId);
                }
                controller.updateIfOrderMatch(location, bookingId);
            }
        }

        @Override
        public void onOrderCancelled(String location, String bookingId) {
            // The alert and the failed-view update run before the bounds check, so they also run
            // when the index lookup misses.
            showNoDriverAlert(location, bookingId);
            // 当前订单无司机应答时，呼叫视图显示无司机结果
            if (OrderListUtils.indexOfOrderId(orderTabs, bookingId) == selectedIndex) {
                controller.updateViewIfFailed();
            }
            int selected = OrderListUtils.indexOfOrderId(orderTabs, bookingId);
            if (!isValidIndex(selected)) {
                return;
            }

            // The selected tab keeps the no-driver result shown above; a refresh would bring the
            // search back. Another tab is badged.
            if (selected != selectedIndex) {
                orderTabs.get(selected).badged = true;
                refreshTabBadges();
            }
        }

        @Override
        public void onOrderStatusChanged(String location, String bookingId, OrderDetailResponse orderDetail, boolean updateView) {
            Logger.d("订单流", " >>> OrdersActivity.didUpdateOrderDetailInfo,新订单详情回调，更新界面", new Object[0]);
            // A finished detail that still awaits payment posts a payment-info event and a detail
            // event for every order, not only the selected one. The event message carries the
            // order id.
            boolean finished = BookOrderManager.isFinishedDetail(orderDetail);
            boolean pendingPay = orderDetail.isOrderPending();
            if (finished && pendingPay) {
                AppGlobals.adEventBus.post(new PaymentInfoEvent(PayChannel.PayOrder));

                PaymentDetailEvent detailEvent = new PaymentDetailEvent(orderDetail.getOrderId());
                detailEvent.setStatus(PayChannel.PayOrder);
                String message = "{\"code\":99,\"message\":\"\",\"order_id\":" + orderDetail.getOrderId() + "}";
                detailEvent.setMessage(message);
                AppGlobals.adEventBus.post(detailEvent);
            }
            int selected = OrderListUtils.indexOfOrderId(orderTabs, bookingId);
            if (!isValidIndex(selected)) {
                return;
            }
            Logger.d("订单流", " >>> OrdersActivity.didUpdateOrderDetailInfo,当前处于第" + selected + "个tab", new Object[0]);
            // For the selected tab, an open notice dialog is dismissed when the order type
            // changes; the detail is then stored and the action updated. Any dialog info replaces
            // the previous notice dialog, and its buttons go through
            // DialogUtils.handleDialogAction.
            if (selected == selectedIndex) {
                if ((OrdersActivity.this.orderDetail != null) && (OrdersActivity.this.orderDetail.getOrderType() != orderDetail.getOrderType())) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
                OrdersActivity.this.orderDetail = orderDetail;
                setBottomAction(orderDetail.getOrderType());
                controller.didUpdateOrderDetail(OrdersActivity.this.orderDetail);
                if (OrdersActivity.this.orderDetail.getDialogInfo() != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = DialogUtils.showNoticeDialog(OrdersActivity.this, OrdersActivity.this.orderDetail.getDialogInfo(), (d, b) -> DialogUtils.handleDialogAction(d, b.url));
                }
            } else if (updateView) {
                // wasBadged suppresses a repeated "driver accepted" toast on a tab that was
                // already badged. The checks run in order, so the first matching message wins, and
                // a state with no message shows no toast.
                boolean wasBadged = (selected != -1 && orderTabs.get(selected).badged);
                if (selected >= 0) {
                    orderTabs.get(selected).badged = true;
                }
                refreshTabBadges();
                String tabText = "";
                if (orderDetail.getOrderType() == OrderState.Accepted && !wasBadged) {
                    tabText = String.format("订单%d：司机已接单", selected + 1);
                } else if (BookOrderManager.isFinishedDetail(orderDetail)) {
                    tabText = String.format("订单%d：订单结束", selected + 1);
                } else if (orderDetail.getOrderType() == OrderState.Waiting) {
                    tabText = String.format("订单%d：司机已到达", selected + 1);
                } else if (orderDetail.getOrderType() == OrderState.Driving) {
                    tabText = String.format("订单%d：开车", selected + 1);
                } else if (orderDetail.getOrderType() == OrderState.NoDriverResponse) {
                    tabText = String.format("订单%d：暂时没有司机为您服务", selected + 1);
                } else if (orderDetail.getOrderType() == OrderState.CanceledByUser) {
                    tabText = String.format("订单%d：用户已取消订单", selected + 1);
                } else if (orderDetail.getOrderType() == OrderState.Destination) {
                    tabText = String.format("订单%d：到达目的地", selected + 1);
                }
                if (tabText.length() > 0) {
                    ToastUtil.showMessage(tabText);
                }
            }
        }

        @Override
        public void onOrderLoaded(String location, String bookingId, ChangeInfoResponse changeInfo) {
            // The driver-cancelled dialog is checked for any known tab; only the selected tab
            // stores the change info and updates the controller and bottom action.
            int selected = OrderListUtils.indexOfOrderId(orderTabs, bookingId);
            if (!isValidIndex(selected)) {
                return;
            }
            showDriverCanceledDialog(selected, changeInfo);
            if (selected == selectedIndex) {
                OrdersActivity.this.changeInfo = changeInfo;
                controller.didUpdateOrderSummary(changeInfo);
                setBottomAction(changeInfo.getOrderState());
            }
        }

        /**
         * 处理订单轨迹信息更新
         */
        @Override
        public void onOrderTraceUpdated(String remark, String bookingId, String updateBookingId, EDJOrderTraceInfo detail) {
            // Matches on updateBookingId, and the local index shadows the field; only a match with
            // the selected tab refreshes the controller.
            int selectedIndex = OrderListUtils.indexOfOrderId(orderTabs, updateBookingId);
            if (selectedIndex == OrdersActivity.this.selectedIndex) {
                controller.refresh();
            }
        }
    }

    public void showDriverCanceledDialog(int selected, ChangeInfoResponse changeInfo) {
        // Only driver cancellations show the dialog. An empty cancel reason is replaced by driver
        // name and cancel title, with an empty name when no cancel info exists. With several tabs
        // the title carries the 1-based number; tab 0 of 3 gives "订单1已取消".
        if (changeInfo.getOrderState() == OrderState.CanceledByDriver || changeInfo.getOrderState() == OrderState.CanceledByDriverNew) {
            String errocodeDesc = changeInfo.getCancelReason();

            if (TextUtils.isEmpty(changeInfo.getCancelReason()))
                errocodeDesc = String.format("%s取消了订单\n取消原因:%s", changeInfo.getCancelInfo() != null ? changeInfo.getCancelInfo().driverName : "", changeInfo.getCancelTitle());
            String title = "订单已取消";
            if (orderTabs.size() > 1) {
                title = String.format(Locale.CHINA, "订单%d已取消", selected + 1);
            }
            // The dialog is shown on the app's top activity. The left "投诉" button opens the
            // complaint page for this order before dismissing.
            DialogUtils.showNewStyleTwoButtonDialog(EDJApp.getInstance().getTopActivity(), title, errocodeDesc, "投诉", "确定", (NewStyleDialog.DialogClickListener) (d, b) -> {
                if (b == NewStyleDialog.DialogButton.LEFT) {
                    EDJBaseWebViewActivity.start(BaseApplication.getGlobalContext(), UrlConfig.getSingleComplainUrl(changeInfo.getOrderId(), changeInfo.getBookingId()), false, false);
                }
                d.dismiss();
            });
        }
    }

    private void setBottomAction(OrderState state) {
        // lastStateCode is updated even for states not listed, which keep the previous action and
        // back-button visibility.
        lastStateCode = state.getCode();
        // All calling states offer cancel. Immediate orders without a driver also hide the back
        // button, matching onBackPressed, which swallows back in the same case.
        if (state == OrderState.Calling1 || state == OrderState.Calling2 || state == OrderState.Calling3) {
            if (BookOrderManager.isAppointmentOrder(currentOrder)
                    || BookOrderManager.isTimeComboOrder(currentOrder)
                    || BookOrderManager.isWashCarOrder(currentOrder)
                    || BookOrderManager.isDriverAssigned(currentOrder)) {
                setBackButtonVisibility(View.VISIBLE);
                buttonAction = OrderAction.CANCEL_ORDER;
            } else {
                setBackButtonVisibility(View.INVISIBLE);
                buttonAction = OrderAction.CANCEL_ORDER;

            }
        } else if (state == OrderState.Accepted) {
            setBackButtonVisibility(View.VISIBLE);
            buttonAction = OrderAction.CANCEL_ORDER;
        } else if (state == OrderState.Waiting) {
            setBackButtonVisibility(View.VISIBLE);
            buttonAction = OrderAction.CANCEL_ORDER;
        } else if (state == OrderState.Driving) {
            setBackButtonVisibility(View.VISIBLE);
            buttonAction = OrderAction.COMPLAIN;
        } else if (state == OrderState.Destination) {
            setBackButtonVisibility(View.VISIBLE);
            buttonAction = OrderAction.COMPLAIN;
        } else if (state == OrderState.Completed || state == OrderState.Completed1 || state == OrderState.Settled) {
            setBackButtonVisibility(View.VISIBLE);
            buttonAction = OrderAction.COMPLAIN;
        } else if (state.getCode() == -1) {
            setBackButtonVisibility(View.VISIBLE);
            buttonAction = OrderAction.UNKNOW;
        } else if (state == OrderState.AppointmentCalling) { // 预约单 等待司机接单
            setBackButtonVisibility(View.VISIBLE);
            buttonAction = OrderAction.CANCEL_ORDER;
        } else if (state == OrderState.AppointmentAccepted) { // 预约单 已接单
            setBackButtonVisibility(View.VISIBLE);
            buttonAction = OrderAction.CANCEL_ORDER;
        } else if (state == OrderState.CanceledByDriver || state == OrderState.CanceledByDriverNew) { // 司机取消
            setBackButtonVisibility(View.VISIBLE);
            buttonAction = OrderAction.COMPLAIN;
        } else if (state == OrderState.AppointmentCancelledCauseUser || state == OrderState.AppointmentCancelledCauseDriver
                           || state == OrderState.Canceled) {
            setBackButtonVisibility(View.VISIBLE);
            buttonAction = OrderAction.UNKNOW;
        }
    }

    /**
     * 位置变化事件处理
     */
    @Event(runOn = ThreadType.MAIN)
    public void onLocationChanged(LocationEvent event) {
        // Ignores empty location data and updates the controller's own marker.
        MyLocationData data = event.getData();
        if (null != data && null != controller) {
            controller.updateMyLocation(data);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onCloseEvent(ExitOrdersEvent event) {
        // Any ExitOrdersEvent returns to home and closes this page.
        exitPage(true);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderChanged(OrderChangedEvent event) {
        // An event without data acts like a press of the right button.
        if (event.getData() == null) {
            onRightButtonClick();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onMapLoaded(MapLoadedEvent event) {
        Logger.d("didOrderStateChanged", "MapLoadedEvent", new Object[0]);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onLoading(LoadingEvent event) {
        if (event != null && event.getData()) {
            showWaitingWithMessage(event.getMessage());
        } else {
            hideWaiting();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onEvaluateSuccess(EvaluateSuccessEvent event) {
        // Reloads the evaluated order's detail and then asks for the popups tied to a successful
        // evaluation.
        if (event != null && !TextUtils.isEmpty(event.getData())) {
            EDJApp.getInstance().getLocationService().getOrderDetailLoader().loadOrderDetail(event.getData(), true, true);
            showRedPacketDialog("evaluateSuccess");
        }
    }

    @Event(runOn = ThreadType.BACKGROUND)
    public void onProcessPayment(ProcessPaymentEvent event) {
        // Runs on a background thread and needs both an order id and a reason. A successful cancel
        // reloads that order's detail; a failure toasts the error message.
        if (event != null && !TextUtils.isEmpty(event.getData()) && !TextUtils.isEmpty(event.getReason())) {
            OrderApi.cancelBooking(event.getData(), event.getType(), event.getReason(), event.getExtra(), response -> EDJApp.getInstance().getLocationService().getOrderDetailLoader().loadOrderDetail(event.getData(), true, true), error -> ToastUtil.showMessage(error.getMessage()));
        }
    }

    @Event(runOn = ThreadType.BACKGROUND)
    public void onPaymentState(PaymentStateEvent event) {
        // Only order-payment events with an id are handled. The id has to match the cached
        // detail's order id or driver phone, or the change info's order id or number; otherwise
        // the event belongs to another order.
        if (event == null || TextUtils.isEmpty(event.getData()) || event.getStatus() != PayChannel.PayOrder) {
            return;
        }
        boolean flag = false;
        if (orderDetail != null && (orderDetail.getOrderId().equals(event.getData())
                                            || orderDetail.getOrderDriverPhone().equals(
                                                                             event.getData())))
            flag = true;
        if (changeInfo != null
                    && (changeInfo.getOrderId().equals(event.getData()) || changeInfo.getOrderNumber().equals(event.getData())))
            flag = true;

        if (!flag) {
            Logger.d("订单流", ">>> 支付完成刷新不是当前订单", new Object[0]);
            return;
        }

        // A confirmed payment shows loading, starts the status query that onPaymentFlag later
        // stops, and reloads the detail. Unconfirmed events reload only when the retry count
        // equals 101. Either way the payment-success popups are requested.
        if (event.isConfirmed()) {
            AppGlobals.adEventBus.post(new LoadingEvent(true, "获取订单支付状态..."));
            PaymentManager.getInstance().startPayStatusQuery(event.getData());
            EDJApp.getInstance().getLocationService().getOrderDetailLoader().loadOrderDetail(event.getData(), true, true);
        } else {
            if (event.getRetryCount() == 101) {
                EDJApp.getInstance().getLocationService().getOrderDetailLoader().loadOrderDetail(event.getData(), true, true);
            }
        }
        showRedPacketDialog("onlinePaySuccess");
    }

    @Event(runOn = ThreadType.BACKGROUND)
    public void onPaymentFlag(PaymentFlagEvent event) {
        // Ends the payment status flow: the detail is reloaded, loading is hidden, a failure toast
        // appears when the flag is off, and the query started in onPaymentState is stopped.
        EDJApp.getInstance().getLocationService().getOrderDetailLoader().loadOrderDetail(event.getData(), true, true);
        AppGlobals.adEventBus.post(new LoadingEvent(false));
        if (!event.isEnabled()) {
            ToastUtil.showMessage("获取失败，请稍候再试");
        }
        PaymentManager.getInstance().stopPayStatusQuery(event.getData());
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPaymentNotice(PaymentNoticeEvent event) {
        // Re-runs the controller's resume handling so it reloads its state after a payment notice.
        controller.onResume();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderInfo(OrderInfoEvent event) {
        // Both this and onOrderData reload an order's detail through the location service; this
        // one does not check for an empty id.
        EDJApp.getInstance().getLocationService().getOrderDetailLoader().loadOrderDetail(event.getOrderId(), true, true);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderData(OrderDataEvent event) {
        String orderCode = event.getData();
        if (!TextUtils.isEmpty(orderCode)) {
            EDJApp.getInstance().getLocationService().getOrderDetailLoader().loadOrderDetail(orderCode, true, true);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onFlowVisibility(BooleanEvent event) {
        // Repeated values are ignored, so the panel animates only when its expanded state really
        // changes; flowExpanded records the new state.
        if (event.getValue() == flowExpanded) {
            return;
        }
        if (event.getValue()) {
            showNaviPanel();
        } else {
            hideNaviPanel();
        }
        flowExpanded = event.getValue();
    }

    /**
     * Implemented by the order view's map view, which onSizeChanged casts to this type.
     */
    public interface OrderPathListener {
        void onPathHeightChanged(int heightDp);

        void setExtraFeeCount(int extra);

        void onMapStatusChanged();
    }

    /**
     * Right-button actions chosen by setBottomAction; UNKNOW leaves the button without an effect.
     */
    enum OrderAction {
        CANCEL_ORDER, COMPLAIN, UNKNOW
    }
}
