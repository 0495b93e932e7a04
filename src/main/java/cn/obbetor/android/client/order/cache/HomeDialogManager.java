/*
 * Decides, shortly after launch, whether to send the user from the home screen into an unfinished
 * order. showFirstTimeDialog cancels any earlier scheduled check and runs checkUnfinishedOrders
 * one second later. That method reads order state from the app's location service and tests order
 * kinds in a fixed priority: active daijia, ongoing shouqi, park, unpaid daijia, and finally
 * unpaid shouqi through reportOrderStatus. It posts an UnfinishedOrderEvent for the first kind
 * found. It opens that order's screen only while HomeActivity.sCreated is set, and clearJumpFlag
 * clears that flag half a second later, so one home creation leads to at most one jump.
 */
package cn.obbetor.android.client.order.cache;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UnfinishedOrderType;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.event.UnfinishedOrderEvent;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryDetailActivityNew;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;
import cn.obbetor.android.client.module.park.ui.activity.ParkOrderActivity;
import cn.obbetor.android.client.module.shouqi.api.response.OrderListResponse;
import cn.obbetor.android.client.module.shouqi.ui.current.SQOrderActivity;
import cn.obbetor.android.client.model.UnfinishedOrder;
import cn.obbetor.android.client.shouqi.order.OrderNavigator;
import cn.obbetor.android.client.ui.dialog.DialogPriority;
import cn.obbetor.android.client.ui.dialog.DialogQueue;
import cn.obbetor.android.client.ui.event.DismissEvent;
import cn.obbetor.android.client.util.AppUtil;

public class HomeDialogManager {

    /**
     * showFirstTimeDialog posts to this handler. cancelPendingDialogs clears it together with
     * dialogHandler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler dialogHandler = new Handler(Looper.getMainLooper());


    private boolean enabled = true;
    private boolean dialogShown = false;
    private long showDelay;

    /**
     * 是否不在首页
     */
    private boolean isNotOnHome() {
        return !(EDJApp.getInstance().getTopActivity() instanceof HomeActivity);
    }

    /**
     * 是否有未完成的停车订单
     */
    private boolean hasParkOrder() {
        // A missing location service counts as zero park orders.
        int parkListSize = (EDJApp.getInstance().getLocationService() == null ? 0 :
                EDJApp.getInstance().getLocationService().getOrderDataList().size());

        return parkListSize > 0;
    }

    /**
     * 是否存在未完成的代驾订单
     */
    private boolean hasActiveDaijiaOrder() {
        // Any exception while counting is logged and read as "no active order", so the check falls
        // through to the lower-priority kinds.
        try {
            int activeOrders = (EDJApp.getInstance().getLocationService() == null ? 0 :
                    EDJApp.getInstance().getLocationService().countOngoingOrders());
            return activeOrders > 0;
        } catch (Exception e) {
            AppUtil.logException(e);
            return false;
        }
    }

    /**
     * 是否有正在进行的SQ订单
     */
    private boolean hasShouqiOrder() {
        int shouqiOrdersSize = (EDJApp.getInstance().getLocationService() == null ? 0 :
                EDJApp.getInstance().getLocationService().getUnfinishedOrders().size());

        return shouqiOrdersSize > 0;
    }

    /**
     * 是否存在未支付的SQ订单
     */
    private boolean hasUnpaidShouqiOrder() {
        // When logged out, this always reports false without touching the location service.
        if (!UserSession.isLoggedIn()) {
            return false;
        }
        return EDJApp.getInstance().getLocationService() != null
                && EDJApp.getInstance().getLocationService().findFinishedShouqiOrder() != null;
    }

    /**
     * 是否存在未支付的代驾订单
     */
    private boolean hasUnpaidDaijiaOrder() {
        if (!UserSession.isLoggedIn()) {
            return false;
        }

        return EDJApp.getInstance().getLocationService().getUnpaidOrder() != null;
    }

    /**
     * 是否有待处理的代驾订单
     */
    private boolean hasPendingDaijiaOrder() {
        try {
            // Turns the presence of an unpaid order into 0 or 1. A missing service or an exception
            // counts as none.
            int pendingOrders = (EDJApp.getInstance().getLocationService() == null
                    || EDJApp.getInstance().getLocationService().getUnpaidOrder() == null ? 0 : 1);
            return pendingOrders > 0;
        } catch (Exception e) {
            AppUtil.logException(e);
            return false;
        }
    }

    /**
     * 上报订单状态
     */
    private void reportOrderStatus() {
        // Runs only when no higher-priority kind matched. The finished shouqi order is looked up a
        // second time because hasUnpaidShouqiOrder returns only a boolean. An event is posted on
        // both branches.
        UnfinishedOrder m = new UnfinishedOrder();
        if (hasUnpaidShouqiOrder()) {
            m.orderType = UnfinishedOrderType.SQ_UNPAYED.getCode();
            if (HomeActivity.sCreated) {
                OrderListResponse.OrderItem item = EDJApp.getInstance().getLocationService().findFinishedShouqiOrder();
                if (item != null && AppUtil.isActivityValid(EDJApp.getInstance().getTopActivity())) {
                    SQOrderActivity.startWithOrder(item);
                }
            }
        } else {
            m.orderType = UnfinishedOrderType.NO_UNFINISHED.getCode();
        }
        AppGlobals.adEventBus.post(new UnfinishedOrderEvent(m));
        clearJumpFlag();
    }

    /**
     * 启动后是否需要跳转
     */
    private void checkUnfinishedOrders() {
        // Without a token the flag is cleared at once rather than after the usual delay, and no
        // event is posted.
        if (TextUtils.isEmpty(UserSession.getToken())) {
            //如果为空清除标记
            HomeActivity.sCreated = false;
            return;
        }
        UnfinishedOrder m = new UnfinishedOrder();
        if (hasActiveDaijiaOrder()) {
            m.orderType = UnfinishedOrderType.DAIJIA_UNFINISHED.getCode();
            AppGlobals.adEventBus.post(new UnfinishedOrderEvent(m));
            // The event is posted even when no jump happens, so listeners learn the order type
            // whether or not the screen opens.
            if (HomeActivity.sCreated && AppUtil.isActivityValid(EDJApp.getInstance().getTopActivity())) {
                AppGlobals.jumper.jumpToOrders().startActivity(EDJApp.getInstance().getTopActivity());
            }
            clearJumpFlag();
        } else if (hasShouqiOrder()) {
            m.orderType = UnfinishedOrderType.SQ_UNFINISHED.getCode();
            AppGlobals.adEventBus.post(new UnfinishedOrderEvent(m));
            if (HomeActivity.sCreated && AppUtil.isActivityValid(EDJApp.getInstance().getTopActivity())) {
                openShouqiOrder();
            }
            clearJumpFlag();
        } else if (hasParkOrder()) {
            m.orderType = UnfinishedOrderType.PARK_UNFINISHED.getCode();
            AppGlobals.adEventBus.post(new UnfinishedOrderEvent(m));
            if (HomeActivity.sCreated) {
                // hasParkOrder has just seen a non-empty list, so index 0 picks the first park
                // order.
                OrderInfo.OrderData orderData = EDJApp.getInstance().getLocationService().getOrderDataList().get(0);
                if (orderData != null && AppUtil.isActivityValid(EDJApp.getInstance().getTopActivity())) {
                    ParkOrderActivity.start(orderData.id, true);
                }
            }
            clearJumpFlag();
        } else if (hasPendingDaijiaOrder()) {
            if (EDJApp.getInstance().getLocationService() != null) {
                OrderListItem pendingOrder = EDJApp.getInstance().getLocationService().getUnpaidOrder();
                // If the unpaid order has disappeared since the check, nothing is posted and the
                // jump flag is left as it is.
                if (pendingOrder != null) {
                    m.orderType = UnfinishedOrderType.DAIJIA_UNPAYED.getCode();
                    m.orderId = pendingOrder.orderId;
                    AppGlobals.adEventBus.post(new UnfinishedOrderEvent(m));
                    if (HomeActivity.sCreated && UserSession.isLoggedIn()) {
                        if (EDJApp.getInstance().getTopActivity() != null && AppUtil.isActivityValid(EDJApp.getInstance().getTopActivity())) {
                            // The detail screen receives the order id under the "order_id" extra.
                            Intent intent = new Intent(EDJApp.getInstance().getTopActivity(), OrderHistoryDetailActivityNew.class);
                            intent.putExtra("order_id", m.orderId);
                            EDJApp.getInstance().getTopActivity().startActivity(intent);
                        }
                    }
                    clearJumpFlag();
                }
            }
        } else {
            reportOrderStatus();
        }
    }

    /**
     * 打开进行中的SQ订单
     */
    private void openShouqiOrder() {
        // Posts a DismissEvent first, then opens the last entry of the unfinished shouqi list. Its
        // partner order number is passed as the order id and its order number in the status
        // position.
        AppGlobals.adEventBus.post(new DismissEvent(true));

        if (EDJApp.getInstance().getLocationService().getUnfinishedOrders() != null && EDJApp.getInstance().getLocationService().getUnfinishedOrders().size() > 0) {
            int last = EDJApp.getInstance().getLocationService().getUnfinishedOrders().size() - 1;
            OrderListResponse.OrderItem lastOrderItem = EDJApp.getInstance().getLocationService().getUnfinishedOrders().get(last);
            double start_lat = lastOrderItem.getBookingStartLatitude();
            double start_lng = lastOrderItem.getBookingStartLongitude();
            String start_address = lastOrderItem.getBookingStartAddr();
            double end_lat = lastOrderItem.getBookingEndLatitude();
            double end_lng = lastOrderItem.getBookingEndLongitude();
            String end_address = lastOrderItem.getBookingEndAddr();
            String order_id = lastOrderItem.getPartnerOrderNo();
            String status = lastOrderItem.getOrderNo();
            OrderNavigator.openOrderActivity(EDJApp.getInstance().getTopActivity(), start_lat, start_lng, start_address, end_lat, end_lng, end_address, order_id, status, true);
        }
    }

    /**
     * 清除Home启动标记
     */
    private void clearJumpFlag() {
        // Posted on Globals.UI_HANDLER rather than mainHandler, so cancelPendingDialogs does not
        // cancel the reset.
        int duration = 500;
        Globals.UI_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeActivity.sCreated = false;
            }
        }, duration);
    }

    private static HomeDialogManager instance;

    private HomeDialogManager() {
    }

    public static HomeDialogManager getInstance() {
        // Created lazily on the first call, and the same instance is returned afterwards.
        if (instance == null) {
            instance = new HomeDialogManager();
        }
        return instance;
    }

    /**
     * 标记弹窗已经展示过
     */
    public void markDialogShown() {
        dialogShown = true;
    }

    /**
     * 弹窗是否启用
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 弹窗延迟展示时间
     */
    public void setShowDelay(long delay) {
        showDelay = delay;
    }

    /**
     * 取消等待展示的弹窗
     */
    public void cancelPendingDialogs() {
        mainHandler.removeCallbacksAndMessages(null);
        dialogHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 延迟检查未完成订单
     */
    public void showFirstTimeDialog(final DialogQueue dialogQueue) {
        Logger.d("HomeDialogManager", "checkAndShowFirstTimeDialog", new Object[]{});
        // Clearing first means several calls within one second collapse into a single check, which
        // runs one second after the last call.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUnfinishedOrders();
                if (dialogQueue != null) {
                    if (!dialogQueue.contains(DialogPriority.CURRENT_ORDER)) {
                        if (dialogQueue.contains(DialogPriority.CANCEL_UNPAYMENT_DIALOG)) {
                        }
                    }
                }
            }
        }, 1000);
    }

    /**
     * 处理订单弹窗展示结果
     */
    public void handleDialogResult(DialogQueue dialogQueue, boolean isShown) {
        if (!enabled) {
            return;
        }
    }

    public void reset() {
    }

}
