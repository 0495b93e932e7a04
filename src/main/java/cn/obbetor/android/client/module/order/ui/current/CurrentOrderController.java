/*
 * Runs the current-order screen. It keeps three snapshots of one order: the list item, the detail
 * response and the in-progress summary. From these it picks a status and draws either the
 * calling/waiting layout or the accepted layout on a CurrentOrderView and its map. Most entry
 * points (updateAllOrderData, didUpdateOrderDetail, didUpdateOrderSummary, the match and refresh
 * methods, event-bus callbacks) end in updateView. updateView stores the snapshots and posts one
 * delayed render to the main thread, which hands it on to the map view. The host must forward
 * lifecycle calls: onResume clears paused, renders and starts a one-second path timer; onPause
 * sets paused, which makes renders and driver loads return early, and stops the timer; onDestroy
 * unregisters from the event bus and releases shared map state.
 */
package cn.obbetor.android.client.module.order.ui.current;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.DriverApi;
import cn.obbetor.android.client.api.HttpApi;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.daijia.DaijiaOrderInfo;
import cn.obbetor.android.client.daijia.DriverInfo2;
import cn.obbetor.android.client.order.response.ChangeInfoResponse;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.order.response.OrderPollingResponse;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.order.booking.BookOrderManager;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.core.event.OrderEvent;
import cn.obbetor.android.client.order.cache.LocationManager2;

import cn.obbetor.android.client.order.common.event.SafeInfoEvent;
import cn.obbetor.android.client.map.SyncOrderManager;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.EDJOrderTraceInfo;
import cn.obbetor.android.client.module.order.ui.current.view.CurrentOrderView;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;
import cn.obbetor.android.client.module.safecenter.model.UpdateSafeInfo;
import cn.obbetor.android.client.ui.view.EDJOrderPathMapView;
import cn.obbetor.android.client.util.AppUtil;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.jk.ad.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 当前订单数据控制
 */
public class CurrentOrderController {

    /**
     * Static, so it is shared by every controller. It binds to the looper of whichever thread
     * first initializes this class, so work posted by updateAllOrderData and showOrderPath runs on
     * that thread, not necessarily the main one.
     */
    private static final Handler threadHandler = new Handler(Looper.myLooper());
    private final String logTag = CurrentOrderController.class.getSimpleName();
    /**
     * updateView replaces all three snapshots together; setOrderInfo, setOrderDetail and
     * setOrderSummary each replace one without rendering.
     */
    private OrderListItem orderInfo; // 订单信息
    private OrderDetailResponse orderDetail; // 订单详情
    private ChangeInfoResponse orderSummary; // 执行中订单信息
    /**
     * loadDriverInfo reuses this for a repeated request with the same driver id instead of calling
     * the server again.
     */
    private DriverInfo lastDriverInfo; // 上次获取到的司机信息
    /**
     * startRefreshTimer creates the task and timer and stopRefreshTimer sets both to null, so a
     * resume after a pause builds fresh ones.
     */
    private TimerTask refreshTask;
    private Timer refreshTimer;
    /**
     * The render runnable, updateViewStatus, loadNearbyDrivers and the driver-info callback all
     * skip view work while this is true.
     */
    private boolean paused = false; // 活动是否挂起
    /**
     * Set by updateView when the new detail is a different object reference. The render runnable
     * consumes it: it resets driversShown and forces one updateViewStatus.
     */
    private boolean orderChanged = true; // 订单信息更新
    /**
     * Stops updateViewIfCalling from reloading drivers on every render; cleared again whenever
     * orderChanged fires.
     */
    private boolean driversShown = false; // 司机已显示在地图上
    private Activity activity;
    public CurrentOrderView orderView; // 订单相关的view

    /**
     * True at start and after each detail change. The next render then sets the map mode and
     * resets the map once and turns it back to false.
     */
    private boolean needUpdateView = true;

    /**
     * Only updateView uses this handler, so clearing all its callbacks there drops any render
     * still waiting.
     */
    private Handler mainHandler = new Handler(Looper
            .getMainLooper());

    /**
     * Holds at most one nearby-drivers request; it is cancelled before a new one is sent and in
     * onDestroy.
     */
    private JsonRequest pendingRequest;
    /**
     * These two positions keep their previous values if building them in loadNearbyDrivers throws.
     */
    private LatLng startLatLng;
    private LatLng locationLatLng;

    /**
     * Registers with the event bus at once, so onDestroy must be called to unregister. orderView
     * and its pathMapView must be non-null here, since the shared SyncOrderManager is set up with
     * that map.
     */
    public CurrentOrderController(Activity activity, CurrentOrderView orderView) {
        this.activity = activity;
        this.orderView = orderView;
        registerEventBus();
        SyncOrderManager.getInstance().init(activity, orderView.pathMapView.getBaiduMap(),
                orderView.pathMapView.getMapView());
    }

    private Activity getActivity(){
        return activity;
    }
    /**
     * 获取当前订单状态
     */
    private OrderState getOrderStatus() {

        // Precedence is detail status, then summary status, then list item; with none of the three
        // the order counts as Accepted. For example, with a null detail and a summary in Driving,
        // the result is Driving. Any exception from a getter gives Calling1, which sends the
        // render down the calling branch.
        OrderState type;
        try {
            type = orderInfo != null ? orderInfo.getOrderState() : OrderState.Accepted;
            if (orderDetail != null) {
                type = orderDetail.getOrderType();
            } else if (orderSummary != null) {
                type = orderSummary.getOrderState();
            }
        } catch (Exception e) {
            type = OrderState.Calling1;
        }

        return type;
    }

    /**
     * Only asks the view to start its find-driver display; a null view is ignored.
     */
    private void refreshOrderView() {
        if (orderView == null) {
            return;
        }
        orderView.startFindDriver();
    }

    private void registerEventBus() {
        // The @Event methods below receive OrderEvent and SafeInfoEvent through this registration;
        // onDestroy undoes it.
        AppGlobals.adEventBus.register(this);
    }


    /**
     * Runs once per second on the Timer's own thread. It does no view work itself but goes through
     * showOrderPath, which posts the map update to threadHandler.
     */
    private void refreshPath() {
        if (orderDetail == null) {
            return;
        }
        // 显示路径
        showOrderPath(orderDetail.orderInfo);
    }

    private void updateViewStatus() {

        if (orderDetail == null) {
            return;
        }

        try {
            if (paused || orderView == null) {
                return;
            }

            // Any non-calling state gives map mode 5. While calling, a Single payment channel
            // gives mode 4 and every other channel gives mode 3.
            if (orderDetail.getOrderType() != OrderState.Calling1 && orderDetail.getOrderType() != OrderState.Calling2
                    && orderDetail.getOrderType() != OrderState.Calling3) {
                orderView.pathMapView.setMapMode(EDJOrderPathMapView.MAP_MODE_5);
            } else if (OrderType.Single.equals(orderDetail.getPaymentChannel())) {
                orderView.pathMapView.setMapMode(EDJOrderPathMapView.MAP_MODE_4);
            } else {
                orderView.pathMapView.setMapMode(EDJOrderPathMapView.MAP_MODE_3);
            }

            // The camera moves to the summary's start position, and Remote orders pass true as the
            // second flag. An exception here, such as a null start position, is caught so the
            // render continues.
            if (orderSummary != null) {
                boolean isRemote = OrderType.Remote.equals(orderDetail.getPaymentChannel());
                orderView.pathMapView.moveCamera(orderSummary.getStartPos().toLatLng(), isRemote, true);
            }
        } catch (Exception e) {

        }
    }

    private void refreshOrderTip() {
        if (orderView == null) {
            return;
        }
        orderView.showSpecialTip();
    }

    /**
     * 自动刷新定时器
     */
    private void startRefreshTimer() {
        // Both objects are created only if absent, so repeated onResume calls do not schedule the
        // task twice. The first run comes after 1000 ms and then every 1000 ms.
        if (refreshTask == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    refreshPath();
                }
            };
        }
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(refreshTask, 1000, 1000);
        }
    }

    /**
     * Both references are set to null because a cancelled TimerTask or Timer cannot be scheduled
     * again; startRefreshTimer then builds new ones.
     */
    private void stopRefreshTimer() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void refreshAll() {
        // Re-renders with the snapshots already held, through the same debounced path.
        updateView(orderSummary, orderDetail, orderInfo);
    }

    private void loadNearbyDrivers() {
        if (paused) {
            return;
        }
        // Shortcut: when the last known location equals the order's start point exactly (double
        // ==) and a cached driver list is non-empty, drivers in state "0" are drawn from the cache
        // without a request. If none are in state "0", the overlay is only cleared.
        if (orderInfo != null && AppState.lastLocation != null && AppState.lastLocation.latitude == orderInfo.startLat && AppState.lastLocation.longitude == orderInfo.startLng
                && AppState.getDriverList() != null  && AppState.getDriverList().size() > 0) {
            // 跟当前接口的位置相同，则不需要继续
            orderView.pathMapView.clearDriverOverlay();
            List<DriverInfo> onlineDrivers = new ArrayList<>();
            for (DriverInfo driverInfo : AppState.getDriverList()) {
                if ("0".equals(driverInfo.getState())) {
                    onlineDrivers.add(driverInfo);
                }
            }
            if (onlineDrivers.size() > 0) {
                driversShown = true;
                sortAndAddDrivers(onlineDrivers);
            }
            return;
        }
        // Without an order the start point is the preferred address. If that address is null, the
        // constructor call throws, the exception is logged, and both positions keep their earlier
        // values.
        AddressInfo2 info = LocationManager2.getInstance().getPreferredAddress();
        try {
            if (this.orderInfo == null) {
                startLatLng = new LatLng(info.latitude,info.longitude);
            } else {
                startLatLng = new LatLng(orderInfo.startLat,orderInfo.startLng);
            }

            locationLatLng = info != null ? info.toLatLng() : null;
        } catch (Exception e) {
            AppUtil.logException(e);
        }
        // These stay empty strings when there is no order, and the request is still sent.
        String source = "";
        String channel = "";
        if (this.orderInfo != null) {
            source = this.orderInfo.source;
            channel = this.orderInfo.channel;
        }

        // Cancelling the earlier request means only the newest response redraws the drivers.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        pendingRequest = DriverApi.getNearbyDrivers("", "", "", locationLatLng, startLatLng, false,
                source,
                channel, 1, data -> {
                    if (orderView != null) {
                        orderView.pathMapView.clearDriverOverlay();
                    }
                    // The success path filters AppState's driver list by isAvaliable rather than
                    // reading the callback argument.
                    List<DriverInfo> allDrivers = AppState.getDriverList();
                    List<DriverInfo> drivers = new ArrayList<>();
                    for (DriverInfo driverInfo : allDrivers) {
                        if (driverInfo.isAvaliable()) {
                            drivers.add(driverInfo);
                        }
                    }
                    if (drivers.size() > 0) {
                        driversShown = true;
                        sortAndAddDrivers(drivers);
                    }
                }, error -> {
                    // This try also catches the case where orderView itself is null.
                    try {
                        if (orderView.pathMapView != null) {
                            orderView.pathMapView.clearDriverOverlay();
                        }
                    } catch (Exception e) {
                        AppUtil.logException(e);
                    }
                });
    }

    /**
     * 更新呼叫成功后的界面
     */
    private void updateViewAfterAccepted() {

        if (orderView == null) {
            return;
        }

        if (orderDetail == null) {
            return;
        }

        // Without the app's location service nothing in this method is drawn.
        if (EDJApp.getInstance().getLocationService() == null) {
            return;
        }

        try {
            EDJOrderTraceInfo traceInfo = null;
            if (orderDetail != null) {
                // The trace is looked up by the detail's order sid; orderDetail was checked
                // non-null above.
                traceInfo = EDJApp.getInstance().getLocationService().getOrderTrace(orderDetail.getDaijiaOrderSid());
            } else if (orderSummary != null) {
                traceInfo = EDJApp.getInstance().getLocationService().getOrderTrace(orderSummary.getOrderId());
            } else if (orderInfo != null) {
                traceInfo = EDJApp.getInstance().getLocationService().getOrderTrace(orderInfo.orderId);
            }

            Logger.i("trace", " >>> updateViewAfterAccepted:" + traceInfo, new Object[0]);

            // A missing trace is only logged; the status, driver info and panel updates below
            // still run.
            if (traceInfo != null) {
                orderView.updateOrderTrace(traceInfo, getOrderId());
            } else {
                Logger.i("订单流", " >>> updateViewAfterAccepted trace信息为空", new Object[0]);
            }

            // 刷新界面
            refreshOrderView();

            orderView.hideSpecialTip();

            orderView.setFlowScrollVisible(View.VISIBLE);

            // 设置订单状态
            if (orderDetail != null) {
                orderView.changeOrderStatus(orderDetail.getOrderType());
                orderView.updateDriverInfo(orderDetail);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // This block has its own try, so it still runs when the block above threw. The map gets
        // the summary, the detail's order and driver objects, and the list item.
        if (orderView != null && orderView.pathMapView != null) {
            try {
                orderView.showAppointment();
                orderView.pathMapView.clearDriverOverlay();
                DaijiaOrderInfo daijiaOrderInfo = null;
                DriverInfo2 driverInfo2 = null;
                if (orderDetail != null) {
                    daijiaOrderInfo = orderDetail.getDaijiaOrderInfo();
                    driverInfo2 = orderDetail.getDriverInfo();
                }
                orderView.pathMapView.updateOrder(orderSummary, daijiaOrderInfo, driverInfo2, orderInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void updateViewIfCalling() {
        if (orderView == null) {
            return;
        }

        if (orderInfo == null) {
            return;
        }
        // 隐藏信息面板
        orderView.setFlowScrollVisible(View.GONE);

        // Instant orders show the special tip, always with state Calling2 and the cached polling
        // response for this order number. Booked orders hide it.
        if (BookOrderManager.isInstantOrder(orderInfo)) { // 只有立即呼叫才显示

            Logger.i("devuser", " >>> updateViewIfCalling -> isNeedShowTip", new Object[0]);

            orderView.showSpecialTip();
            OrderState orderState = OrderState.Calling2;
            OrderPollingResponse orderCache = EDJApp.getInstance().getLocationService().
                    getOrderPolling(orderInfo.orderNumber);
            orderView.updateSpecialTip(orderState, orderCache, orderInfo.orderNumber, orderInfo.source, orderInfo.getChannelType());
        } else { // 预约，则不显示

            Logger.i("devuser", " >>> updateViewIfCalling -> !isNeedShowTip", new Object[0]);

            orderView.hideSpecialTip();
        }

        // Appointment, time-combo, self-chosen wash-car and wash-car orders are just bound to the
        // view. Every other calling order gets the wait layout, the wait timer and the driver
        // search.
        if (BookOrderManager.isAppointmentOrder(orderInfo) || BookOrderManager.isTimeComboOrder(orderInfo)
                || BookOrderManager.isSelfChoseWashCarOrder(orderInfo) || BookOrderManager.isWashCarOrder(orderInfo)) {
            orderView.bindOrder(orderInfo);
            // 刷新界面
            refreshOrderView();
        } else {
            orderView.showAppointment();
            orderView.setAppointmentVisible(true);

            orderView.changeOrderStatus(OrderState.Calling2);
            refreshOrderTip();

            // 显示正在联络司机，再走等待计时
            orderView.stopFindDriver();
            if (orderInfo != null) {
                updateWaitTime(orderInfo.createTime);
            }

            // 显示司机信息
            if (!driversShown && orderInfo != null) {
                if (OrderType.Single == orderInfo.getChannelType()) {
                    loadDriverInfo(orderInfo.driverId);
                } else {
                    loadNearbyDrivers();
                }
            }

            LatLng startPos = new LatLng(0, 0);
            if (orderInfo != null) {
                startPos = new LatLng(orderInfo.startLat, orderInfo.startLng);
            }
            // 起始位置
            orderView.pathMapView.moveCamera(startPos, false, true);
        }
    }

    /**
     * Shows the no-driver state after starting the find-driver display.
     */
    public void updateViewIfFailed() {
        Logger.d(logTag, "updateViewIfFailed", new Object[0]);
        if (orderView == null) {
            return;
        }

        // 刷新界面
        refreshOrderView();
        orderView.showNoDriver();
    }

    public void onDestroy() {
        refreshOrderView();

        // Calls the view directly, so orderView must be non-null here.
        orderView.resetAllViews();

        BookOrderManager locationService = EDJApp.getInstance().getLocationService();

        if (locationService != null) {
            locationService.stopTraceLoader();
        }

        Logger.d(logTag, "onDestroy", new Object[0]);
        AppGlobals.adEventBus.unregister(this);

        if (pendingRequest != null) {
            pendingRequest.cancel();
        }

        SyncOrderManager.getInstance().release();
    }

    public void onPause() {
        paused = true;
        orderView.startMapAnim();
        // SyncOrderManager is a singleton, so pausing here affects every user of it until onResume
        // resumes it.
        SyncOrderManager.getInstance().pauseAll();

        stopRefreshTimer();

        BookOrderManager locationService = EDJApp.getInstance().getLocationService();
        // While paused, the order's trace is removed from the location service; handleOrderAction
        // on resume may act on it again.
        if (locationService != null && orderDetail != null) {
            locationService.removeTrace(orderDetail.getDaijiaOrderSid());
        }
    }

    public void onResume() {

        // paused is cleared before updateView so the render it posts is not skipped.
        paused = false;
        orderView.stopMapAnim();

        SyncOrderManager.getInstance().resumeAll();

        updateView(orderSummary, orderDetail, orderInfo);

        startRefreshTimer();

        // Order polling restarts and handleOrderAction runs only when the location service exists.
        if (EDJApp.getInstance().getLocationService() != null) {
            EDJApp.getInstance().getLocationService().restartOrderPolling();

            handleOrderAction(orderDetail);
        }
    }

    public void onStop() {
        orderView.hideAppointment();
    }

    public void refreshOrderDetail() {
        // Passes the held detail even when it is null.
        orderView.refreshFlowScrollView(orderDetail);
    }

    /**
     * 刷新对应订单视图
     *
     * @param orderSummary
     * @param orderInfo
     * @param orderDetail
     */
    private void updateView(final ChangeInfoResponse orderSummary, final OrderDetailResponse orderDetail, final OrderListItem orderInfo) {
        if (orderView == null) {
            return;
        }

        Logger.i("订单流", " >>> CurrentOrderDataController.updateView", new Object[0]);
        // Compares references, not contents. Passing the same detail object again leaves
        // orderChanged false, so driversShown survives and the map mode is not recomputed. It must
        // be computed before the field is overwritten below.
        orderChanged = this.orderDetail != orderDetail;
        this.orderSummary = orderSummary;
        this.orderDetail = orderDetail;
        this.orderInfo = orderInfo;

        // The runnable reads fields rather than the parameters, so a render that runs later always
        // sees the newest snapshots.
        Runnable runnable = () -> {
            try {
                OrderState orderStatus = getOrderStatus();
                if (paused) {
                    return;
                }
                if (orderChanged) {
                    driversShown = false;
                    needUpdateView = true;
                    orderChanged = false;
                }

                if (needUpdateView) {
                    updateViewStatus();
                    needUpdateView = false;

                    if (orderView != null && orderView.pathMapView != null) {
                        orderView.pathMapView.resetMap();
                    }
                }

                // Calling1 to Calling3 use the calling layout; every other status, including the
                // Accepted default, uses the accepted layout.
                if (orderStatus != OrderState.Calling1 && orderStatus != OrderState.Calling2
                        && orderStatus != OrderState.Calling3) {
                    updateViewAfterAccepted();
                } else {
                    updateViewIfCalling();
                }

                // 显示订单状态
                refreshOrderDetail();
                orderView.updateServiceIcon(CurrentOrderController.this.orderDetail);

                if (CurrentOrderController.this.orderDetail != null) {
                    OrderState orderState = CurrentOrderController.this.orderDetail.getOrderType();
                    orderView.changeOrderStatus(orderState);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        // Dropping queued callbacks makes a burst of calls within 100 ms produce one render with
        // the last data. For example, three calls 20 ms apart render once, about 100 ms after the
        // third.
        mainHandler.removeCallbacksAndMessages(null);

        mainHandler.postDelayed(() -> {
            orderView.pathMapView.postRunnable(runnable);
        }, 100);
    }

    /**
     * No render happens here; the next refresh or event shows the new detail.
     */
    public void setOrderDetail(OrderDetailResponse orderDetail) {
        this.orderDetail = orderDetail;
    }

    public void setOrderSummary(ChangeInfoResponse orderSummary) {
        this.orderSummary = orderSummary;
    }

    public void setOrderViewMode(int flowMode) {
        if (orderView != null) {
            orderView.scrollFlowTo(flowMode);
        }
    }
    /**
     * 更新所有订单数据
     *
     * @param orderSummary
     * @param orderDetail
     */
    public void updateAllOrderData(final ChangeInfoResponse orderSummary, final OrderDetailResponse orderDetail, final OrderListItem orderInfo) {
        // The render is only queued on threadHandler's thread, while handleOrderAction runs right
        // away on the caller's thread.
        threadHandler.post(() -> updateView(orderSummary, orderDetail, orderInfo));

        handleOrderAction(orderDetail);
    }

    private void sortAndAddDrivers(List<DriverInfo> list) {
        Logger.i("devuser", " >>> sortAndAddDriversOverlay drivers:" + list.size(), new Object[0]);

        // The list is copied, reversed and then stable-sorted by state in descending string order.
        // For example, A("0"), B("1"), C("0") becomes C, B, A after reversing and then B, C, A. So
        // "0" drivers end up last, in reverse input order.
        List<DriverInfo> drivers = new ArrayList<>(list);
        Collections.reverse(drivers);
        Collections.sort(drivers, (lhs, rhs) -> rhs.getState().compareTo(lhs.getState()));

        if (orderView != null) {
            orderView.pathMapView.showDrivers(drivers);
        }

        try {
            scaleMapByDrivers(drivers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除订单信息
     */
    public void clearOrderView() {
        if (orderView == null) {
            return;
        }
        orderView.resetFlowScroll();
    }


    private void showOrderPath(final DaijiaOrderInfo daijiaOrderInfo) {
        // Posted to threadHandler because refreshPath calls this from the Timer thread.
        threadHandler.post(new Runnable() {

            @Override
            public void run() {
                if (orderView != null && orderView.pathMapView != null) {
                    orderView.pathMapView.updateWaitingOrder(daijiaOrderInfo);
                }
            }
        });
    }


    public void updateMyLocation(MyLocationData data) {

        // Ignored when there is no view or map.
        if (orderView != null && orderView.pathMapView != null) {
            // 更新路径
            orderView.pathMapView.updateMyLocation(data);
        }
    }

    public String getOrderId() {
        // Returns the summary's getChildStateCode(), else the detail's getOrderStatus(), else an
        // empty string. updateViewAfterAccepted passes this value to updateOrderTrace.
        if (orderSummary != null) {
            return orderSummary.getChildStateCode();
        }
        if (orderDetail != null) {
            return orderDetail.getOrderStatus();
        }

        return "";
    }

    public void refreshIfOrderMatch(String orderId, String orderNumber) {
        // Both pairs must be non-empty. orderId is matched against the held bookingId and
        // orderNumber against the held orderNumber; any mismatch does nothing.
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.bookingId) || TextUtils.isEmpty(orderInfo.orderNumber) || TextUtils.isEmpty(orderId) || TextUtils.isEmpty(orderNumber)) {
            return;
        }

        if (orderInfo.bookingId.equals(orderId) && orderInfo.orderNumber.equals(orderNumber)) {
            refreshAll();
        }
    }

    public void updateIfOrderMatch(String orderId, String orderNumber) {

        if (orderInfo == null || TextUtils.isEmpty(orderInfo.bookingId) || TextUtils.isEmpty(orderInfo.orderNumber) || TextUtils.isEmpty(orderId) || TextUtils.isEmpty(orderNumber)) {
            return;
        }

        if (orderInfo.bookingId.equals(orderId) && orderInfo.orderNumber.equals(orderNumber)) {
            // This has the same effect as refreshAll: a render with the held snapshots.
            updateView(orderSummary, orderDetail, orderInfo);
        }
    }

    public void refresh() {
        updateView(orderSummary, orderDetail, orderInfo);
    }

    private void handleOrderAction(OrderDetailResponse orderDetail) {
        // Only wash-car orders (SelfChoseWashCar or WashCarOne) that have a non-empty order sid
        // are handled.
        if (orderDetail == null) {
            return;
        }

        if (TextUtils.isEmpty(orderDetail.getDaijiaOrderSid())) {
            return;
        }
        if (!(orderDetail.getPaymentChannel() == OrderType.SelfChoseWashCar || orderDetail.getPaymentChannel() == OrderType.WashCarOne)) {
            return;
        }
        // Without a location service but with an activity, the app goes to the home screen and
        // nothing else is done.
        if (EDJApp.getInstance().getLocationService() == null && getActivity() != null) {
            EDJApp.startHomeActivity(getActivity());
            return;
        }
        // A Driving detail reports the order finished with booking id, sid and driver phone; any
        // other state removes the sid's trace.
        if (orderDetail.getOrderType() == OrderState.Driving) {
            EDJApp.getInstance().getLocationService()
                    .onOrderFinished(orderDetail.getBookingId(),orderDetail.getDaijiaOrderSid(),orderDetail.getOrderDriverPhone());
        } else {
            EDJApp.getInstance().getLocationService()
                    .removeTrace(orderDetail.getDaijiaOrderSid());
        }

    }

    void setOrderInfo(OrderListItem orderInfo) {
        // Package-private and does not render.
        this.orderInfo = orderInfo;
    }

    /**
     * 显示司机信息
     *
     * @param driverId
     */
    private void loadDriverInfo(String driverId) {

        if (TextUtils.isEmpty(driverId)) {
            return;
        }
        // A cache hit draws at once and marks drivers as shown.
        if (lastDriverInfo != null && lastDriverInfo.getDriverId().equals(driverId)) {
            driversShown = true;
            showDriverOnMap(lastDriverInfo);
            return;
        }
        // No error listener is passed, so a failed request leaves the map as it was.
        DriverApi.getDriverInfo(driverId, data -> {
            if (data == null) {
                return;
            }

            if (paused || orderView == null) {
                return;
            }

            // The response is drawn only if the held order still names the same driver, so a late
            // reply for a replaced driver is dropped.
            if (orderInfo != null && !TextUtils.isEmpty(orderInfo.driverId) && driverId.equals(orderInfo.driverId)) {

                JSONObject driverInfo = data.optJSONObject("driverInfo");
                DriverInfo driver = new DriverInfo(driverInfo);
                lastDriverInfo = driver;
                driversShown = true;
                showDriverOnMap(driver);
            }
        }, null);
    }

    /**
     * 缩放地图
     *
     * @param drivers
     */
    private void scaleMapByDrivers(List<DriverInfo> drivers) {

        // Only state "0" drivers frame the map. If there are none, every driver is used. For
        // example, one "0" and two "1" drivers give one driver point, then the start point and the
        // city center, three in total.
        List<LatLng> positions = new ArrayList<>();
        // 司机位置
        for (DriverInfo info : drivers) {
            if ("0".equalsIgnoreCase(info.getState())) {
                positions.add(new LatLng(info.getLatitude(), info.getLongtitude()));
            }
        }

        if (positions.isEmpty()) {
            // 司机位置
            for (DriverInfo info : drivers) {
                positions.add(new LatLng(info.getLatitude(), info.getLongtitude()));
            }
        }

        Logger.i("devuser", " >>> scaleMapByDrivers" + "Data points1:" + positions.size(), new Object[0]);

        // The focus is the order's start point, else the current address, else the default city
        // center.
        LatLng startPos = null;
        if (orderInfo != null) {
            startPos = new LatLng(orderInfo.startLat, orderInfo.startLng);
            positions.add(startPos);
        } else if (AppGlobals.priceApi.getCurrentAddress() != null && AppGlobals.priceApi.getCurrentAddress().toLatLng() != null) {
            startPos = AppGlobals.priceApi.getCurrentAddress().toLatLng();
            positions.add(startPos);
        }

        LatLng centerPos = null;
        if (AppGlobals.priceApi.getDefaultCityInfo() != null && AppGlobals.priceApi.getDefaultCityInfo().toLatLng() != null) {
            centerPos = AppGlobals.priceApi.getDefaultCityInfo().toLatLng();
            positions.add(centerPos);
        }

        if (orderView != null && orderView.pathMapView != null) {
            orderView.pathMapView.fitBounds(positions, startPos != null ? startPos : centerPos, true);
        }
    }

    /**
     * Synchronized, so two driver callbacks cannot draw at the same time. A driver not in state
     * "0" is removed from the map, but the map is still fitted to its position.
     */
    private synchronized void showDriverOnMap(DriverInfo driver) {

        if (driver == null) {
            return;
        }

        try {
            if (driver.getState().equals("0")) {
                List<DriverInfo> list = new ArrayList<>();
                list.add(driver);
                orderView.pathMapView.showDrivers(list);
            } else {
                orderView.pathMapView.clearDriverOverlay();
            }

            List<LatLng> positions = new ArrayList<>();

            LatLng driverPos = new LatLng(driver.getLatitude(), driver.getLongtitude());
            positions.add(driverPos);

            LatLng centerPos = null;
            // Here the current address wins over the city center, and the order's start point is
            // not added, unlike scaleMapByDrivers.
            if (AppGlobals.priceApi.getCurrentAddress() != null && AppGlobals.priceApi.getCurrentAddress().toLatLng() != null) {
                centerPos = AppGlobals.priceApi.getCurrentAddress().toLatLng();
                positions.add(centerPos);
            } else if (AppGlobals.priceApi.getDefaultCityInfo() != null && AppGlobals.priceApi.getDefaultCityInfo().toLatLng() != null) {
                centerPos = AppGlobals.priceApi.getDefaultCityInfo().toLatLng();
                positions.add(centerPos);
            }

            orderView.pathMapView.fitBounds(positions, centerPos, true);
        } catch (Exception e) {
            Logger.i("订单流", "e >>> " + e.getMessage(), new Object[0]);
            e.printStackTrace();
        }
    }

    /**
     * 消息回调，运行在主线程
     *
     * @param orderEvent
     */
    @Event(runOn = ThreadType.MAIN)
    public void onOrderEvent(OrderEvent orderEvent) {

        // The event's content is not read; any OrderEvent re-renders with the held snapshots.
        updateView(orderSummary, orderDetail, orderInfo);
    }

    /**
     * 消息回调，运行在后台线程
     *
     * @param safeInfoEvent
     */
    @Event(runOn = ThreadType.BACKGROUND)
    public void onSafeInfoUpdate(SafeInfoEvent safeInfoEvent) {

        UpdateSafeInfo data = safeInfoEvent.getData();
        // A full update refetches every key in the safe-enter map that still has a value. Success
        // stores the new data and refreshes the safe center if the key is the current order's sid;
        // failure drops the cached entry.
        if (data.isAllUpdate) {
            for (final Map.Entry<String, SafeEnterData> entry : AppState.getSafeEnterDataMap().entrySet()) {
                SafeEnterData safeEnterData = AppState.getSafeEnterData(entry.getKey());
                if (safeEnterData != null) {
                    HttpApi.getSafeEnterData(entry.getKey(), new ResponseListener<SafeEnterData>() {
                        @Override
                        public void onSuccess(RequestHandle handle, SafeEnterData data) {
                            AppState.putSafeEnterData(entry.getKey(), data);

                            if (orderDetail != null && (entry.getKey()).equals(orderDetail.getDaijiaOrderSid())) {
                                if (orderView != null) {
                                    orderView.updateSafeCenter(orderDetail);
                                }
                            }
                        }

                        @Override
                        public void onError(RequestHandle handle, VolleyError error) {

                            AppState.removeSafeEnterData(entry.getKey());
                        }
                    });
                }
            }
        } else {
            // A partial update refetches only the ids that equal the current detail's sid and
            // already have cached data.
            final List<String> orderIds = data.orderIds;
            if (orderIds == null || orderIds.size() == 0) {
                return;
            }
            for (final String orderId : orderIds) {
                if (orderDetail != null && orderDetail.getDaijiaOrderSid().equals(orderId) && AppState.getSafeEnterData(orderId) != null) {
                    HttpApi.getSafeEnterData(orderId, new ResponseListener<SafeEnterData>() {
                        @Override
                        public void onSuccess(RequestHandle handle, SafeEnterData data) {
                            AppState.putSafeEnterData(orderId, data);

                            if (orderDetail != null && orderId.equals(orderDetail.getDaijiaOrderSid())) {
                                if (orderView != null) {
                                    orderView.updateSafeCenter(orderDetail);
                                }
                            }
                        }

                        @Override
                        public void onError(RequestHandle handle, VolleyError error) {
                            AppState.removeSafeEnterData(orderId);
                        }
                    });
                }
            }
        }


    }

    // 事件更新
    public void onOrderInfoUpdate(OrderListItem orderInfo) {
        // The passed item is only compared with equals and never stored; the render uses the item
        // already held.
        if (this.orderInfo != null && this.orderInfo.equals(orderInfo)) {
            refreshAll();
        }
    }

    public void refreshIfOrderEqual(String orderId, String orderNumber) {
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.bookingId) || TextUtils.isEmpty(orderInfo.orderNumber) || TextUtils.isEmpty(orderId) || TextUtils.isEmpty(orderNumber)) {
            return;
        }

        if (orderInfo.bookingId.equals(orderId) && orderInfo.orderNumber.equals(orderNumber)) {
            refreshAll();
        }
    }

    public void didUpdateOrderDetail(OrderDetailResponse orderDetail) {
        Logger.i("订单流", " >>> CurrentOrderDataController.didUpdateOrderDetailInfo,这里开始更新轨迹，刷新视图", new Object[0]);
        if (orderDetail == null) {
            return;
        }
        LogUtils.e("devuser", " >>> didUpdateOrderDetailInfo:" + orderDetail.getDaijiaOrderSid() + "-" + orderDetail.getOrderType());
        // The detail is stored before the checks so that handleOrderAction and updateView below
        // use it.
        this.orderDetail = orderDetail;
        boolean isPending = orderDetail.isOrderPending();
        boolean isCanceled = false;
        if (orderDetail.getOrderType() == OrderState.CanceledByUser
                || orderDetail.getOrderType() == OrderState.CanceledByDriver
                || orderDetail.getOrderType() == OrderState.NoDriverResponse
                || orderDetail.getOrderType() == OrderState.Canceled
                || orderDetail.getOrderType() == OrderState.CanceledByDriverNew) {
            isCanceled = true;
        }
        // && binds tighter than ||, so this reads (Settled and pending) or canceled. A canceled
        // order always checks police status, and a pending Settled one does too.
        if (orderDetail.getOrderType() == OrderState.Settled && isPending || isCanceled) {
            updatePoliceStatus(orderDetail.getDaijiaOrderSid(), orderDetail.isSosEnabled());
        }
        handleOrderAction(this.orderDetail);
        // updatePoliceStatus also renders, either at once or from its callback; the 100 ms
        // debounce merges a render that comes at once with this one.
        updateView(this.orderSummary, this.orderDetail, this.orderInfo);
    }

    public void didUpdateOrderSummary(ChangeInfoResponse orderSummary) {
        if (orderSummary == null) {
            return;
        }
        this.orderSummary = orderSummary;
        // Every summary update checks police status, keyed by the summary's order id.
        updatePoliceStatus(orderSummary.getOrderId(), orderSummary.isSos());
        handleOrderAction(this.orderDetail);
        // 刷新界面
        updateView(orderSummary, this.orderDetail, this.orderInfo);
    }

    public void updatePoliceStatus(String orderId, boolean isSos){
        SafeEnterData safeEnterData = AppState.getSafeEnterData(orderId);

        // Refetches only when a cached entry exists and its policeStatus differs from isSos. For
        // example, cached false with isSos true triggers a request; with no cached entry it just
        // renders. Every path ends in updateView.
        if (safeEnterData != null && safeEnterData.policeStatus != isSos){
            HttpApi.getSafeEnterData(orderId, new ResponseListener<SafeEnterData>() {
                @Override
                public void onSuccess(RequestHandle handle, SafeEnterData data) {
                    AppState.putSafeEnterData(orderId, data);

                    if (orderDetail != null) {
                        if (orderView != null) {
                            orderView.updateSafeCenter(orderDetail);
                        }
                    }
                    updateView(orderSummary, orderDetail, orderInfo);
                }

                @Override
                public void onError(RequestHandle handle, VolleyError error) {
                    // On failure the stale entry is dropped so later checks find no cache and skip
                    // the request.
                    AppState.removeSafeEnterData(orderId);

                    updateView(orderSummary, orderDetail, orderInfo);
                }
            });
        } else {
            updateView(orderSummary, orderDetail, orderInfo);
        }
    }

    /**
     * 更新等待时间
     */
    private void updateWaitTime(long createTime) {
        // Reads bookingId from the held order, so orderInfo must be non-null; the only caller
        // checks this first.
        orderView.updateFindDriver(createTime, orderInfo.bookingId);
    }

}
