/*
 * Banner on the submit screen that announces one unfinished or unpaid order and opens the matching
 * page when tapped. bindOrder stores the order type, plus the order id for unpaid DAIJIA orders,
 * and sets the title and button text. handleClick later switches on that same stored type to pick
 * the destination, reading current orders from the app's location service. An OrderCompletedEvent
 * from the adEventBus turns an unfinished DAIJIA banner into an unpaid one in place, without an
 * order id, so its tap falls back to looking up the unpaid order. The view registers on the bus at
 * construction and unregisters only through unregisterBus.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.shouqi.order.OrderNavigator;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UnfinishedOrderType;
import cn.obbetor.android.client.model.UnfinishedOrder;
import cn.obbetor.android.client.order.common.event.OrderCompletedEvent;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryDetailActivityNew;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;
import cn.obbetor.android.client.module.park.ui.activity.ParkOrderActivity;
import cn.obbetor.android.client.module.shouqi.api.response.OrderListResponse;
import cn.obbetor.android.client.module.shouqi.ui.current.SQOrderActivity;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.ui.event.DismissEvent;
import cn.obbetor.android.client.util.AppUtil;

@ViewMapping(R.layout.item_submit_banner)
public class UnFinishedOrderView extends FrameLayout implements View.OnClickListener {

    @ViewMapping(R.id.root_layout)
    private RelativeLayout rootLayout;

    @ViewMapping(R.id.title)
    private TextView titleText;
    @ViewMapping(R.id.tvBtn)
    private TextView actionText;
    @ViewMapping(R.id.banner_img)
    private ImageView bannerImage;
    /**
     * A code from UnfinishedOrderType, set by bindOrder and changed by onOrderEvent; handleClick
     * maps it back with fromType.
     */
    private int orderType;
    /**
     * Non-empty only for DAIJIA_UNPAYED orders bound with an id; when empty, the detail page is
     * found through the location service instead.
     */
    private String orderId = "";
    private Context context;

    public UnFinishedOrderView(@NonNull Context context) {
        this(context, null);
    }

    public UnFinishedOrderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        AppGlobals.adEventBus.register(this);
        addView(ViewMapUtil.map(this));
        // The image is hidden for every order type, so the banner shows only the two texts.
        bannerImage.setVisibility(View.GONE);
        rootLayout.setOnClickListener(this);
    }

    public void unregisterBus() {
        AppGlobals.adEventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so one burst of taps opens a page once.
        if (AppUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.root_layout:
                handleClick();
                break;
        }
    }

    private void handleClick() {
        switch (UnfinishedOrderType.fromType(orderType)) {
            case DAIJIA_UNFINISHED:
                // Starts the order list from the current top activity rather than from this view's
                // context.
                AppGlobals.jumper.jumpToOrders().startActivity(EDJApp.getInstance().getTopActivity());
                break;
            case DAIJIA_UNPAYED:
                // With a stored id, the detail page opens directly, and only when the top activity
                // exists and is valid; without an id, openHistoryDetail looks up the unpaid order.
                if (!TextUtils.isEmpty(orderId)) {
                    Activity topActivity = EDJApp.getInstance().getTopActivity();
                    if (topActivity != null && AppUtil.isActivityValid(topActivity)) {
                        Intent intent = new Intent(context, OrderHistoryDetailActivityNew.class);
                        intent.putExtra("order_id", orderId);
                        EDJApp.getInstance().getTopActivity().startActivity(intent);
                    }
                } else {
                    openHistoryDetail();
                }
                break;
            case SQ_UNFINISHED: {
                showShouqiOrder();
                break;
            }
            case SQ_UNPAYED: {
                // Opens only a finished order that the location service still returns; null opens
                // nothing.
                OrderListResponse.OrderItem currentOrder = EDJApp.getInstance().getLocationService().findFinishedShouqiOrder();
                if (currentOrder != null) {
                    SQOrderActivity.startWithOrder(currentOrder);
                }
                break;
            }

            case PARK_UNFINISHED: {


                // Uses the first park order; an empty list opens nothing.
                if (EDJApp.getInstance().getLocationService().getOrderDataList().isEmpty()) {
                    break;
                }
                OrderInfo.OrderData currentOrder = EDJApp.getInstance().getLocationService().getOrderDataList().get(0);
                if (currentOrder != null) {
                    ParkOrderActivity.start(currentOrder.id, true);
                }
                break;
            }
        }
    }

    /**
     * 打开待支付订单的详情页
     */
    private void openHistoryDetail() {
        // Opens the detail page only when there is a location service and an unpaid order with a
        // non-empty id; otherwise nothing happens.
        if (EDJApp.getInstance().getLocationService() != null) {
            OrderListItem currentOrder = EDJApp.getInstance().getLocationService().getUnpaidOrder();
            if (currentOrder != null && !TextUtils.isEmpty(currentOrder.orderId)) {
                Intent intent = new Intent(EDJApp.getInstance().getTopActivity(), OrderHistoryDetailActivityNew.class);
                intent.putExtra("order_id", currentOrder.orderId);
                EDJApp.getInstance().getTopActivity().startActivity(intent);
            }
        }
    }

    /**
     * 以最后一个首汽订单的起终点信息打开订单页
     */
    private void showShouqiOrder() {
        // DismissEvent(true) is posted before the lookup, so listeners are dismissed even when no
        // order is found.
        AppGlobals.adEventBus.post(new DismissEvent(true));

        if (EDJApp.getInstance().getLocationService().getUnfinishedOrders() != null && EDJApp.getInstance().getLocationService().getUnfinishedOrders().size() > 0) {
            // The index is size minus one; for example, with three unfinished orders, the one at
            // index 2 is opened.
            int index = EDJApp.getInstance().getLocationService().getUnfinishedOrders().size() - 1;

            OrderListResponse.OrderItem currentOrder = EDJApp.getInstance().getLocationService().getUnfinishedOrders().get(index);
            double startLat = currentOrder.getBookingStartLatitude();
            double startLon = currentOrder.getBookingStartLongitude();
            String startAddr = currentOrder.getBookingStartAddr();
            double endLat = currentOrder.getBookingEndLatitude();
            double endLon = currentOrder.getBookingEndLongitude();
            String endAddr = currentOrder.getBookingEndAddr();
            // The partner order number is passed as orderId and the service's own number as
            // orderNo.
            String orderId = currentOrder.getPartnerOrderNo();
            String orderNo = currentOrder.getOrderNo();

            OrderNavigator.openOrderActivity(EDJApp.getInstance().getTopActivity(), startLat, startLon, startAddr, endLat, endLon, endAddr, orderId, orderNo, true);

        }

    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderEvent(OrderCompletedEvent e) {
        // Only an unfinished DAIJIA banner changes. orderId stays as bound, which is empty for
        // that type, so a later tap goes through openHistoryDetail.
        if (UnfinishedOrderType.fromType(orderType) == UnfinishedOrderType.DAIJIA_UNFINISHED) {
            orderType = UnfinishedOrderType.DAIJIA_UNPAYED.getCode();
            titleText.setText("您有待支付的订单");
            actionText.setText("去支付");
        }
    }

    public void bindOrder(UnfinishedOrder info) {
        orderType = info.orderType;
        // The id is kept only for unpaid DAIJIA orders; any other bind clears it, so an id from an
        // earlier bind is not reused.
        if (orderType == UnfinishedOrderType.DAIJIA_UNPAYED.getCode() && !TextUtils.isEmpty(info.orderId)) {
            orderId = info.orderId;
        } else {
            orderId = "";
        }
        Logger.d("UnFinishedOrderModel__", "mOrderType:" + orderType);
        // Unpaid types get the pay prompt and unfinished types get the view prompt; a type outside
        // these cases keeps the previous texts.
        switch (UnfinishedOrderType.fromType(orderType)) {
            case DAIJIA_UNPAYED:
            case SQ_UNPAYED:
                titleText.setText("您有待支付的订单");
                actionText.setText("去支付");
                break;

            case DAIJIA_UNFINISHED:
            case SQ_UNFINISHED:
            case PARK_UNFINISHED:
                titleText.setText("您有进行中的订单");
                actionText.setText("去查看");
                break;
        }
    }
}
