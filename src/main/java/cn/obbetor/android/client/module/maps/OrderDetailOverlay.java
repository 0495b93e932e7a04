/*
 * Draws one order's trip on a Baidu map and manages a single status bubble for it. createOverlays
 * returns marker options for the accept, arrive or drive, finish and completion points and the
 * driver's live position. Each marker stores its MarkerType in a Bundle, which onMarkerClick reads
 * back to pick a bubble. Each show*InfoWindow method builds styled text and then calls
 * showInfoWindow, and most of them first record infoWindowState, which onInfoWindowClick later
 * reads to choose the page to open. When arrived is true the overlay switches to a finished-trip
 * mode: refreshOverlay adds labelled time markers straight to the map, and marker taps only bring
 * the tapped marker to the front. release hides the bubble, clears the overlays and recycles the
 * icons.
 */
package cn.obbetor.android.client.module.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.response.OrderItem;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.model.beans.OrderFee;
import cn.obbetor.android.client.model.beans.OrderStatesInfo;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.module.order.ui.history.HistoryOrderDetailActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryDetailActivityNew;
import cn.obbetor.android.client.module.share.PriceDetailWebViewActivity;
import cn.obbetor.android.client.order.booking.BookOrderManager;
import cn.obbetor.android.client.ui.view.DebugView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.TimeUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情图层
 */
public class OrderDetailOverlay extends BaseOverlay implements InfoWindow.OnInfoWindowClickListener {

    /**
     * 状态气泡样式类型
     */
    enum InfoWindowState {
        /**
         * Set by most show*InfoWindow methods before showInfoWindow runs; showInfoWindow reads it
         * to style the bubble and onInfoWindowClick reads it to decide which page to open.
         */
        ACCEPTED, WAITING, DRIVING, DESTINATION, COMPLETED
    }

    /**
     * Stored in each marker's extra Bundle under the key "type" and cast back in onMarkerClick;
     * ARRIVED is used for both the arrive-point and drive-point markers.
     */
    enum MarkerType {
        ACCEPTED, ARRIVED, DESTINATION, DRIVING, COMPLETED
    }

    /**
     * Optional gate supplied by the host; when no callback is set, every click is allowed. Both
     * methods must return non-null, because their Boolean results are unboxed by the negation in
     * the click handlers.
     */
    public interface OverlayCallback {

        /**
         * 是否允许点击Mark
         */
        Boolean allowMarkerClick();

        /**
         * 是否允许点击泡泡
         */
        Boolean allowInfoWindowClick();
    }

    /**
     * Null means clicks are not gated.
     */
    private OverlayCallback callback;

    /**
     * The same map passed to the base class; used to show and hide the bubble and to add
     * arrived-mode markers.
     */
    private BaiduMap baiduMap;

    private OrderItem orderDetail;

    /**
     * Source of positions, times and fees; most methods here do nothing or hide the bubble when it
     * is null.
     */
    private OrderTraceInfo traceInfo;

    /**
     * 接单时间覆盖物图标
     */
    private BitmapDescriptor acceptIcon;

    /**
     * 代驾开始时间覆盖物图标
     */
    private BitmapDescriptor arrivedIcon;

    /**
     * 司机位置覆盖物图标
     */
    private BitmapDescriptor drivingIcon;

    /**
     * 代驾结束时间图标
     */
    private BitmapDescriptor completeIcon;

    /**
     * 目的地时间覆盖物图标
     */
    private BitmapDescriptor destinationIcon;

    /**
     * 状态信息泡
     */
    private InfoWindow infoWindow;

    /**
     * 当前泡样式
     */
    private InfoWindowState infoWindowState;

    /**
     * Used to inflate icon and bubble layouts, to resolve colours and dp sizes, and to start the
     * history page.
     */
    private Context context;

    /**
     * 是否能进入订单费用明细页面
     */
    private boolean feeDetailEnabled;

    private Logger log = Logger.create("OrderDetailOverlayNew");

    /**
     * Starts above the z-index values 0 to 2 that this class assigns, so each arrived-mode tap
     * (11, 12, ...) raises the tapped marker above all earlier ones.
     */
    private int zIndexCounter = 10;

    /**
     * 司机头像
     */
    private Bitmap driverAvatar;

    /**
     * Boxed, but the constructors always assign a primitive, so it is never null; true selects the
     * finished-trip display.
     */
    private Boolean arrived; // 是否代驾结束

    /**
     * Passed to the base class and printed on release; the shorter constructor uses "".
     */
    private String detailId;

    public OrderDetailOverlay(Context context, BaiduMap map, OrderItem orderDetail, OrderTraceInfo traceInfo,
            Bitmap bitMap, boolean arrived) {
        // Delegates with an empty detail id.
        this(context, map, orderDetail, traceInfo, bitMap, arrived, "");
    }

    public OrderDetailOverlay(Context context, BaiduMap map, OrderItem orderDetail, OrderTraceInfo traceInfo,
            Bitmap bitmap, boolean arrived, String detailId) {
        super(map, detailId);
        this.detailId = detailId;
        this.baiduMap = map;
        this.context = context;
        // Routes marker taps on this map to onMarkerClick.
        map.setOnMarkerClickListener(this);
        this.orderDetail = orderDetail;
        this.traceInfo = traceInfo;
        this.arrived = arrived;
        // May be null; createDriverIcon then keeps the default driver image.
        this.driverAvatar = bitmap;
    }

    public void setCallback(OverlayCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns null rather than an empty list when the order, the trace or the states info is
     * missing. Otherwise it rebuilds the status icons first, because the MarkerOptions below read
     * those icon fields. Every marker gets z-index 0 and a "type" extra.
     */
    @Override
    public List<OverlayOptions> createOverlays() {

        List<OverlayOptions> list = new ArrayList<OverlayOptions>();

        if (orderDetail == null || traceInfo == null
                || traceInfo.orderStatesInfo == null) {

            // With both objects null, the message reads "add trace mDetailInfo=null
            // mTraceInfo=null ,return".
            String msg = "add trace";
            msg = msg + (orderDetail == null ? " mDetailInfo=null" : "");
            msg = msg + (traceInfo == null ? " mTraceInfo=null" : " mTraceInfo.orderStatesInfo=null");
            msg = msg + " ,return";
            DebugView.log(msg);
            return null;
        }

        OrderStatesInfo mOrderStatesInfo = traceInfo.orderStatesInfo;
        OrderState orderState = mOrderStatesInfo.getOrderState();
        // Must run before any MarkerOptions is built, so that each marker picks up the icon
        // variant for the current state.
        updateStatusIcons(orderState);

        // Each point is optional; a missing coordinate simply omits its marker.
        Coordinate cd = mOrderStatesInfo.acceptPos;
        if (cd != null) {
            LatLng position = cd.toLatLng();
            Bundle extra = new Bundle();
            extra.putSerializable("type", MarkerType.ACCEPTED);
            list.add(new MarkerOptions()
                    .position(position).icon(acceptIcon).zIndex(0).extraInfo(extra));
        }


        // displayAllTrace chooses arrivePos or drivePos for the second marker. Both are typed
        // ARRIVED and use arrivedIcon, so tapping either one shows the waiting bubble.
        if (traceInfo.displayAllTrace()) {
            Coordinate arriveCoorinate = mOrderStatesInfo.arrivePos;
            if (arriveCoorinate != null) {
                LatLng position = arriveCoorinate.toLatLng();
                Bundle extra = new Bundle();
                extra.putSerializable("type", MarkerType.ARRIVED);
                list.add(new MarkerOptions()
                        .position(position).icon(arrivedIcon)
                        .zIndex(0).extraInfo(extra));
            }
        } else {
            Coordinate driveCoorinate = mOrderStatesInfo.drivePos;
            if (driveCoorinate != null) {
                LatLng position = driveCoorinate.toLatLng();
                Bundle extra = new Bundle();
                extra.putSerializable("type", MarkerType.ARRIVED);
                list.add(new MarkerOptions()
                        .position(position).icon(arrivedIcon)
                        .zIndex(0).extraInfo(extra));
            }
        }

        Coordinate destinationCoorinate = mOrderStatesInfo.finishPos;
        if (destinationCoorinate != null) {
            LatLng position = destinationCoorinate.toLatLng();
            Bundle extra = new Bundle();
            extra.putSerializable("type", MarkerType.DESTINATION);
            list.add(new MarkerOptions()
                    .position(position).icon(destinationIcon)
                    .zIndex(0).extraInfo(extra));
        }

        Coordinate completeCoordinate = mOrderStatesInfo.getCompletePos();
        // A completion marker needs both a completion point and an order that BookOrderManager
        // reports as finished.
        if (completeCoordinate != null && BookOrderManager.isFinishedOrderInfo(orderDetail)) {
            LatLng position = completeCoordinate.toLatLng();
            Bundle extra = new Bundle();
            extra.putSerializable("type", MarkerType.COMPLETED);
            list.add(new MarkerOptions()
                    .position(position)
                    .icon(completeIcon)
                    .zIndex(0)
                    .extraInfo(extra));
        }

        // This uses the state from the trace's states info, while showCurrentStatus uses the order
        // item's own state; the driver marker appears only for Accepted or Driving.
        if (OrderState.Accepted.equals(orderState) || OrderState.Driving.equals(orderState)) {
            LatLng cur = traceInfo.getCurrentLocation();
            // Falls back to the order's latitude and longitude strings; Double.valueOf throws on a
            // null or non-numeric string.
            if (cur == null) {
                cur = new LatLng(Double.valueOf(orderDetail.latitude), Double.valueOf(orderDetail.longitude));
            }
            // drivingIcon is created only here, not in showStatusIcons. In the Driving state it
            // shows the in-trip image without the avatar.
            drivingIcon = createDriverIcon(OrderState.Driving.equals(orderState));
            Bundle extra = new Bundle();
            extra.putSerializable("type", MarkerType.DRIVING);
            list.add(new MarkerOptions()
                    .position(cur)
                    .icon(drivingIcon)
                    .zIndex(0).extraInfo(extra));

            DebugView.log("   add detail " + list.size() + " cur " + cur.toString());
        }

        return list;
    }

    public OrderItem getOrderDetail() {
        return this.orderDetail;
    }

    public OrderTraceInfo getTraceInfo() {
        return this.traceInfo;
    }

    /**
     * 是否代驾结束
     */
    public boolean isArrived() {
        return arrived;
    }

    /**
     * Synchronized with refreshOverlay and the synchronized bubble methods on this instance. It
     * hides the bubble, clears the base overlays, then recycles each icon descriptor that exists.
     */
    public synchronized void release() {

        DebugView.log(" 1）remove detail id=" + detailId);
        baiduMap.hideInfoWindow();
        clearOverlays();
        if (acceptIcon != null) {
            acceptIcon.recycle();
        }
        if (arrivedIcon != null) {
            arrivedIcon.recycle();
        }
        if (drivingIcon != null) {
            drivingIcon.recycle();
        }
        if (completeIcon != null) {
            completeIcon.recycle();
        }
        if (destinationIcon != null) {
            destinationIcon.recycle();
        }
    }

    /**
     * 刷新覆盖物
     */
    public synchronized void refreshOverlay() {
        // In arrived mode the three time-label markers are added directly by addMarker; otherwise
        // the bubble for the current order state is opened.
        if (arrived) {
            addMarker(MarkerType.ACCEPTED);
            addMarker(MarkerType.ARRIVED);
            addMarker(MarkerType.COMPLETED);
        } else {
            showCurrentStatus();
        }
    }

    /**
     * 显示订单当前状态
     */
    private void showCurrentStatus() {
        // Uses the order item's state. Accepted and Driving place the bubble at the live location;
        // if that location is null, the bubble methods return without showing anything. Waiting
        // uses arrivePos, Destination uses finishPos, and any finished order uses the completion
        // point.
        if (traceInfo != null && traceInfo.orderStatesInfo != null && orderDetail != null) {

            LatLng currentLocation = traceInfo.getCurrentLocation();
            OrderStatesInfo statesInfo = traceInfo.orderStatesInfo;
            OrderState orderState = orderDetail.getOrderState();

            if (OrderState.Accepted.equals(orderState)) {
                showAcceptedInfoWindow(currentLocation);
            } else if (OrderState.Waiting.equals(orderState)) {
                Coordinate arrivePos = statesInfo.arrivePos;
                if(arrivePos != null){
                    showWaitingInfoWindow(arrivePos.toLatLng());
                }
            } else if (OrderState.Driving.equals(orderState)) {
                showDrivingInfoWindow(currentLocation);
            } else if (OrderState.Destination.equals(orderState)) {
                Coordinate finishPos = statesInfo.finishPos;
                if(finishPos != null){
                    showDestinationInfoWindow(finishPos.toLatLng());
                }
            } else if (BookOrderManager.isFinishedOrderInfo(orderDetail)) {
                if (statesInfo.getCompletePos() != null) {
                    showCompletedInfoWindow(statesInfo.getCompletePos().toLatLng());
                }
            }
        }
    }

    @Override
    public void onInfoWindowClick() {
        // Gated by the host first; in arrived mode bubble taps are ignored entirely.
        if (callback != null && !callback.allowInfoWindowClick()) {
            return;
        }
        if (arrived) {
            return;
        }

        // The bubble is hidden before routing, so it also disappears for the ACCEPTED and WAITING
        // styles, which open nothing.
        baiduMap.hideInfoWindow();
        InfoWindowState mCurrentInfoWindowStatus = this.infoWindowState;
        if (mCurrentInfoWindowStatus == InfoWindowState.ACCEPTED || mCurrentInfoWindowStatus == InfoWindowState.WAITING) {
            // 接单和等待状态的信息泡点击后不跳转
        } else if (mCurrentInfoWindowStatus == InfoWindowState.DRIVING) {
            // feeDetailEnabled is set by showInfoWindow only when the driving bubble has fee
            // content.
            if (feeDetailEnabled) {
                openFeeDetail();
            }
        } else if (mCurrentInfoWindowStatus == InfoWindowState.DESTINATION) {
            // For both the DESTINATION and COMPLETED styles, an order that isCompletedWithFee goes
            // to the order detail page; otherwise DESTINATION opens the fee detail and COMPLETED
            // opens the history page.
            if (BookOrderManager.isCompletedWithFee(orderDetail)) {
                openOrderDetail();
            } else {
                openFeeDetail();
            }
        } else if (mCurrentInfoWindowStatus == InfoWindowState.COMPLETED) {
            if (BookOrderManager.isCompletedWithFee(orderDetail)) {
                openOrderDetail();
            } else {
                openHistoryDetail();
            }
        }

    }

    @Override
    public boolean onMarkerClick(final Marker marker) {

        // Returning false leaves the tap unconsumed so the map can apply its default handling.
        if (marker == null) {
            return false;
        }

        if (callback != null && !callback.allowMarkerClick()) {
            return false;
        }

        if (orderDetail != null) {
            log.info("handleItemClicked, orderDetail = " + orderDetail);
        } else {
            log.info("handleItemClicked, orderDetail = null");
        }

        // In arrived mode the tap only brings the marker to the front using the incremented
        // counter; no bubble is shown.
        if (arrived) {
            marker.setZIndex(++zIndexCounter);
            return false;
        }

        // Markers added by addMarker carry no extra info, so they stop here.
        if (marker.getExtraInfo() == null) {
            return false;
        }

        // Reads the value that createOverlays stored under "type".
        MarkerType type = (MarkerType) marker.getExtraInfo().get("type");
        if (type == null) {
            return false;
        }

        switch (type) {
            case ACCEPTED:
                showAcceptInfoWindow(marker.getPosition());
                break;
            case DRIVING:
                OrderItem mDetailInfo = orderDetail;
                // A DRIVING marker shows the driving bubble only when the order item itself is in
                // Driving; otherwise it shows the accepted (distance) bubble.
                if (mDetailInfo != null && OrderState.Driving.equals(mDetailInfo.getOrderState())) {
                    showDrivingInfoWindow(marker.getPosition());
                } else {
                    showAcceptedInfoWindow(marker.getPosition());
                }
                break;
            case ARRIVED:
                showWaitingInfoWindow(marker.getPosition());
                break;
            case DESTINATION:
                showDestinationInfoWindow(marker.getPosition());
                break;
            case COMPLETED:
                showCompletedInfoWindow(marker.getPosition());
                break;
        }

        // True marks the tap as consumed.
        return true;
    }

    /**
     * True only for a logged-in user whose order has payChannel 3; the destination and completed
     * bubbles use it to choose between the pay label and the view-details label.
     */
    private Boolean isPayable() {
        if (!UserSession.isLoggedIn()) {
            return false;
        }

        OrderItem orderItem = orderDetail;
        if (orderItem == null) {
            return false;
        }

        return orderItem.payChannel == 3;
    }

    /**
     * 进入历史订单页面
     */
    private void openHistoryDetail() {
        if (orderDetail != null) {
            Intent intent = new Intent(context, HistoryOrderDetailActivity.class);
            // CLEAR_TOP reuses an existing instance of the history page in the task instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("order_id", orderDetail.orderId);
            intent.putExtra("from", "CurrentOrders");
            context.startActivity(intent);
        }
    }

    /**
     * 进入订单详情页面
     */
    private void openOrderDetail() {

        if (orderDetail != null) {
            // Starts the page from the app's top activity rather than from this context.
            OrderHistoryDetailActivityNew.start(EDJApp.getInstance().getTopActivity(), orderDetail.orderId);
        }
    }

    /**
     * 进入费用明细页面
     */
    private void openFeeDetail() {
        // Requires a fee object. The whole trace is serialized to JSON with the shared Gson and
        // passed to the price detail web page, together with the estimated-price URL, a title and
        // mode 2. A click event is reported only when the order is present.
        if (traceInfo == null || traceInfo.orderFee == null) {
            return;
        }
        String info = AppGlobals.gson.toJson(traceInfo);
        if (orderDetail != null) {
            EventReporter.reportState(orderDetail.source,
                    orderDetail.channel,
                    EventPage.FeeDetailInOrder.getValue(),
                    EventAction.Click.getValue(),
                    "" + orderDetail.orderStateCode);
        }
        PriceDetailWebViewActivity.startPriceDetailWithOrder(EDJApp.getInstance().getTopActivity(),
                "代驾费用",
                "",
                UrlConfig.getEstimatedPriceDetailUrl(),
                orderDetail.source,
                orderDetail.channel,
                info,
                2);
    }

    /**
     * 隐藏信息泡
     */
    private void hideInfoWindow() {
        // Clearing the field as well keeps it in step with what the map shows.
        baiduMap.hideInfoWindow();
        infoWindow = null;
    }

    /**
     * 创建接单时间覆盖物图标
     */
    private void createAcceptIcon() {
        // Each create*Icon method inflates the shared status-point layout, sets one pin drawable
        // and snapshots the view into the matching icon field. showStatusIcons chooses between the
        // plain and the active variant.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.overlay_status_point, null);
        ImageView iv_pin = (ImageView) view.findViewById(R.id.iv_pin);
        iv_pin.setImageResource(R.drawable.mapjiedan);
        acceptIcon = toBitmapDescriptor(view);
    }

    /**
     * Active variant of the accept pin; it is used when the order is in the Accepted state.
     */
    private void createAcceptingIcon() {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.overlay_status_point, null);
        ImageView iv_pin = (ImageView) view.findViewById(R.id.iv_pin);
        iv_pin.setImageResource(R.drawable.mapjiedaning);
        acceptIcon = toBitmapDescriptor(view);
    }

    /**
     * 创建代驾开始时间覆盖物图标
     */
    private void createArrivedIcon() {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.overlay_status_point, null);
        ImageView iv_pin = (ImageView) view.findViewById(R.id.iv_pin);
        iv_pin.setImageResource(R.drawable.mapwait);
        arrivedIcon = toBitmapDescriptor(view);
    }

    /**
     * Active variant of the arrive pin; it is used in the Waiting state.
     */
    private void createWaitingIcon() {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.overlay_status_point, null);
        ImageView iv_pin = (ImageView) view.findViewById(R.id.iv_pin);
        iv_pin.setImageResource(R.drawable.mapwaiting);
        arrivedIcon = toBitmapDescriptor(view);
    }

    /**
     * 创建司机当前位置覆盖物图标
     */
    private BitmapDescriptor createDriverIcon(boolean isDriving) {
        // Returns the descriptor instead of assigning a field; createOverlays stores the result in
        // drivingIcon. The shadow view is always visible. While driving, the avatar view is hidden
        // and the shadow shows the in-trip image; otherwise the avatar sits over the default
        // driver frame.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.overlay_status_driver, null);
        ImageView iv_driver = (ImageView) view.findViewById(R.id.iv_driver);
        ImageView iv_driver_shadow = (ImageView) view.findViewById(R.id.iv_driver_shadow);
        iv_driver_shadow.setVisibility(View.VISIBLE);

        if (isDriving) {
            iv_driver.setVisibility(View.GONE);
            iv_driver_shadow.setImageResource(R.drawable.daijiazhong_popup);
        } else {
            iv_driver.setVisibility(View.VISIBLE);
            iv_driver_shadow.setImageResource(R.drawable.default_driver);
            if (driverAvatar != null) {
                iv_driver.setImageBitmap(driverAvatar);
            }
        }
        return toBitmapDescriptor(view);
    }

    /**
     * 创建代驾结束时间图标
     */
    private void createCompleteIcon() {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.overlay_status_point, null);
        ImageView iv_pin = (ImageView) view.findViewById(R.id.iv_pin);
        iv_pin.setImageResource(R.drawable.mapfinish);
        completeIcon = toBitmapDescriptor(view);
    }

    /**
     * Active variant of the completion pin; it is used for completed, settled and unrecognised
     * states.
     */
    private void createCompletingIcon() {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.overlay_status_point, null);
        ImageView iv_pin = (ImageView) view.findViewById(R.id.iv_pin);
        iv_pin.setImageResource(R.drawable.mapfinishing);
        completeIcon = toBitmapDescriptor(view);
    }

    /**
     * 目的地时间覆盖物图标
     */
    private void createDestinationIcon() {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.overlay_status_point, null);
        ImageView iv_pin = (ImageView) view.findViewById(R.id.iv_pin);
        iv_pin.setImageResource(R.drawable.mapdestination);
        destinationIcon = toBitmapDescriptor(view);
    }

    /**
     * Active variant of the destination pin; it is used in the Destination state.
     */
    private void createDestinationActiveIcon() {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.overlay_status_point, null);
        ImageView iv_pin = (ImageView) view.findViewById(R.id.iv_pin);
        iv_pin.setImageResource(R.drawable.mapdestinationing);
        destinationIcon = toBitmapDescriptor(view);
    }

    /**
     * 显示接单状态信息泡
     *
     * @param ll 经纬坐标
     */
    private void showAcceptedInfoWindow(LatLng ll) {
        // Shows the driver's distance from the order's realtimeDistance in metres, treating null
        // as "0". At 1000 m or more the value is shown in kilometres with one decimal, so 2500
        // becomes "2.5 公里"; below that, 850 becomes "850 米". Only the number is bold.
        if (ll == null) {
            return;
        }
        this.infoWindowState = InfoWindowState.ACCEPTED;
        SpannableStringBuilder title = new SpannableStringBuilder();
        String distanceStr = orderDetail.realtimeDistance;
        if (distanceStr == null) {
            distanceStr = "0";
        }
        int distance = AppUtil.parseInt(distanceStr);
        title.append("距离 ");
        int start = title.length();
        title.append(distance >= 1000 ? String.format("%.1f", distance / (float) 1000)
                : String.format("%d", distance));
        int end = title.length();
        title.append(distance >= 1000 ? " 公里" : " 米");
        title.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        showInfoWindow(title, null, ll);

    }

    /**
     * 显示等待状态信息泡
     *
     * @param ll 经纬坐标
     */
    private void showWaitingInfoWindow(LatLng ll) {
        if (ll == null) {
            return;
        }
        this.infoWindowState = InfoWindowState.WAITING;
        SpannableStringBuilder title = new SpannableStringBuilder();
        // Arrived mode always shows the arrival text. Otherwise a positive waitTime such as "5"
        // gives the waited-minutes text with "5分钟" in bold, zero gives the arrival text, and a
        // missing order or waitTime hides the bubble.
        if (arrived) {
            title.append("司机到达");
            showInfoWindow(title, null, ll);
        } else if (orderDetail != null && orderDetail.waitTime != null) {
            if (AppUtil.parseInt(orderDetail.waitTime) > 0) {
                title.append("司机已等待 ");
                int start = title.length();
                title.append(orderDetail.waitTime + "分钟");
                int end = title.length();
                title.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                title.append("司机到达");
            }
            showInfoWindow(title, null, ll);
        } else {
            hideInfoWindow();
        }

    }

    /**
     * 显示开车过程信息泡
     *
     * @param ll 经纬坐标
     */
    private void showDrivingInfoWindow(LatLng ll) {

        // The title comes from appendFeeText in drive mode (distance travelled plus any discount),
        // and the content is the running total fee.
        if (ll == null) {
            return;
        }
        this.infoWindowState = InfoWindowState.DRIVING;

        SpannableStringBuilder title = new SpannableStringBuilder();
        SpannableStringBuilder content = new SpannableStringBuilder();

        appendFeeText(title, true);

        if (traceInfo != null) {
            OrderFee fee = traceInfo.orderFee;
            if (fee != null && !TextUtils.isEmpty(fee.getTotalFee())) {
                // For a total of "58", "58" covers 0..2 at 20dp bold; then length becomes 3 - 2 =
                // 1, so "元" covers 2..3 at 9dp.
                content.append(fee.getTotalFee());
                int i = content.length();
                content.setSpan(new AbsoluteSizeSpan(20, true), 0, i,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setSpan(new StyleSpan(Typeface.BOLD), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int length = content.length();
                content.append("元");
                length = content.length() - length;
                content.setSpan(new AbsoluteSizeSpan(9, true), content.length() - length, content.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                content.clear();
            }
        } else {
            Logger.create("infoWindow").info("showDrivingInfoWindow, OrderTraceInfo.OrderFee = null");
            content.clear();
        }
        // The bubble is hidden only when both the title and the content are empty.
        if (title.length() <= 0 && content.length() <= 0) {
            hideInfoWindow();
        } else {
            showInfoWindow(title, content, ll);
        }
    }

    /**
     * 显示目的地状态信息泡
     *
     * @param ll 经纬坐标
     */
    private synchronized void showDestinationInfoWindow(LatLng ll) {
        // The content label depends on isPayable and the title shows the total fee. The bubble
        // appears only when trace info exists. Any exception is printed and the previous bubble
        // state is left as it was.
        if (ll == null) {
            return;
        }
        this.infoWindowState = InfoWindowState.DESTINATION;

        try {
            SpannableStringBuilder title = new SpannableStringBuilder();
            SpannableStringBuilder content = new SpannableStringBuilder();
            if (!isPayable()) {
                content.append("查看明细");
            } else {
                content.append("去支付");
            }
            appendFeeText(title, false);
            if (traceInfo != null) {
                showInfoWindow(title, content, ll);
            } else {
                hideInfoWindow();
                Logger.create("infoWindow").info("showDestinationInfoWindow, mPointsInfo = null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示代驾结束状态信息泡
     *
     * @param ll 经纬坐标
     */
    private synchronized void showCompletedInfoWindow(LatLng ll) {
        if (ll == null) {
            return;
        }
        try {
            this.infoWindowState = InfoWindowState.COMPLETED;
            SpannableStringBuilder title = new SpannableStringBuilder();
            SpannableStringBuilder content = new SpannableStringBuilder();

            // Arrived mode shows only the trip-ended title; otherwise the text matches the
            // destination bubble.
            if (arrived) {
                title.append("代驾结束");
            } else {
                if (!isPayable()) {
                    content.append("查看明细");
                } else {
                    content.append("去支付");
                }

                appendFeeText(title, false);
            }

            showInfoWindow(title, content, ll);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the prefix unstyled, then the second string at 10dp in the half-white colour.
     * addMarker uses it with a formatted time as the second string.
     */
    private SpannableStringBuilder buildFeeSpan(String prefix, String feeString) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(prefix);
        int beginTime = builder.length();
        builder.append(feeString);
        int endTime = builder.length();
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                        R.color.white_50)), beginTime, endTime,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(10, true), beginTime,
                endTime, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 拼接费用及优惠信息
     */
    private void appendFeeText(SpannableStringBuilder builder, boolean isDrive) {
        // Fills the given builder in one of two layouts; it adds nothing when the trace or its fee
        // is missing.
        if (traceInfo == null) {
            return;
        }
        OrderFee fee = traceInfo.orderFee;
        if (fee == null) {
            log.info("orderFee = null");
            return;
        }

        // Drive mode needs a drive distance. A positive bonus goes on a new line: if the
        // adjustment is 0 or more, the bonus is shown as deductible; if it is negative, the
        // combined saving is shown, so bonus 10 with adjustment -5 gives " 已优惠15元". With no bonus,
        // a negative adjustment alone is shown on the same line as its absolute value.
        if (isDrive) {
            if (TextUtils.isEmpty(fee.driveDistance)) {
                return;
            }
            builder.append("已行驶 " + fee.driveDistance);

            if (orderDetail != null && !TextUtils.isEmpty(orderDetail.bonusMoney)) {
                try {
                    int bonus = AppUtil.parseInt(orderDetail.bonusMoney);
                    int feeAdjust = traceInfo.getAdjustmentFee();
                    if (bonus > 0) {
                        builder.append("\n");
                        int start = builder.length();
                        if (feeAdjust >= 0) {
                            builder.append(" 可抵扣" + bonus + "元");
                        } else {
                            builder.append(" 已优惠" + (bonus + (Math.abs(feeAdjust))) + "元");
                        }
                        int end = builder.length();
                        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                                R.color.color_52c9ff)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (feeAdjust < 0) {
                        int start = builder.length();
                        builder.append(" 已优惠" + (Math.abs(feeAdjust) + "元"));
                        int end = builder.length();
                        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                                R.color.color_52c9ff)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Non-drive layout: total fee and "元", then the discount, then the distance on a new
            // line. feeEnd marks the end of the fee number, with 0 meaning no fee. The discount
            // range defaults to 0..0, which colours nothing.
            int feeEnd;
            int discountStart;
            int discountEnd;
            if (!TextUtils.isEmpty(fee.getTotalFee())) {
                builder.append(fee.getTotalFee());// 总费用
                feeEnd = builder.length();
                builder.append("元");
            } else {
                feeEnd = 0;
            }

            if (orderDetail != null && !TextUtils.isEmpty(orderDetail.bonusMoney)) {
                discountStart = 0;
                discountEnd = 0;
                try {
                    int priceVoucher = AppUtil.parseInt(orderDetail.bonusMoney);
                    int feeAdjust = traceInfo.getAdjustmentFee();
                    // Total "58", bonus 10, adjustment 0 gives "58元 可抵扣10元": feeEnd is 2 and the
                    // discount covers 3..10.
                    if (priceVoucher > 0) {
                        discountStart = builder.length();
                        if (feeAdjust >= 0) {
                            builder.append(" 可抵扣").append(String.valueOf(priceVoucher)).append("元");
                        } else {
                            builder.append(" 已优惠").append(String.valueOf(priceVoucher + Math.abs(feeAdjust))).append("元");
                        }
                        discountEnd = builder.length();
                    } else if (feeAdjust < 0) {
                        discountStart = builder.length();
                        builder.append(" 已优惠").append(String.valueOf(Math.abs(feeAdjust))).append("元");
                        discountEnd = builder.length();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                discountStart = 0;
                discountEnd = 0;
            }

            if (!TextUtils.isEmpty(fee.driveDistance)) {
                builder.append("\n" + fee.driveDistance + " ");
            }

            // The fee number is drawn at 17dp bold from the start of the builder; the discount is
            // always coloured but made bold only when a fee is present.
            if (feeEnd != 0) {
                builder.setSpan(
                        new AbsoluteSizeSpan(17, true),
                        0,
                        feeEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                builder.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        feeEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }

            builder.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(R.color.color_52c9ff)),
                    discountStart,
                    discountEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            if (feeEnd != 0) {
                builder.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        discountStart,
                        discountEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }
    }

    /**
     * 显示信息气泡
     *
     * @param title   标题内容
     * @param content 信息详情
     * @param ll      位置经纬度坐标
     */
    private void showInfoWindow(SpannableStringBuilder title, SpannableStringBuilder content,
            LatLng ll) {
        // Always hides the current bubble first, so this overlay shows at most one. It returns
        // with nothing shown when both texts are empty, or when the icon checked for the recorded
        // state is null. ViewMapUtil.map returns the bubble view, whose child views are then
        // reached through the layout's fields.
        hideInfoWindow();
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            return;
        }

        Logger.create("infoWindow").info(
                "showPopInfoWindow, title=%s, content=%s, mCurrentInfoWindowStatus=%s",
                title, content, infoWindowState);

        InfoWindowLayout layout = new InfoWindowLayout();
        View view = ViewMapUtil.map(layout);


        if (!TextUtils.isEmpty(title)) {
            layout.titleView.setText(title);
        } else {
            layout.titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content)) {
            layout.contentContainer.setVisibility(View.VISIBLE);
            layout.contentView.setText(content);
        } else {
            layout.contentContainer.setVisibility(View.GONE);
        }

        // Per-style adjustments. The DRIVING branch is the only place that sets feeDetailEnabled,
        // and it stays true only while that bubble has fee content.
        if (infoWindowState == InfoWindowState.ACCEPTED) {
            if (drivingIcon == null) {
                return;
            }
        } else if (infoWindowState == InfoWindowState.WAITING) {
            if (arrivedIcon == null) {
                return;
            }
            layout.actionIcon.setVisibility(View.GONE);
        } else if (infoWindowState == InfoWindowState.DRIVING) {
            if (drivingIcon == null) {
                return;
            }
            layout.contentContainer.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(content)) {
                this.feeDetailEnabled = true;
                layout.arrowIcon.setVisibility(View.VISIBLE);
                layout.contentView.setVisibility(View.VISIBLE);
                layout.actionIcon.setVisibility(View.VISIBLE);
            } else {
                this.feeDetailEnabled = false;
                layout.arrowIcon.setVisibility(View.GONE);
                layout.contentView.setVisibility(View.GONE);
                layout.actionIcon.setVisibility(View.GONE);
            }
        } else if (infoWindowState == InfoWindowState.DESTINATION) {
            if (destinationIcon == null) {
                return;
            }
            // The destination and completed styles draw the content as a white, 12sp button-like
            // label.
            layout.contentView.setTextSize(12);
            layout.contentView.setBackgroundResource(R.drawable.button50topay);
            layout.contentView.setTextColor(context.getResources().getColor(R.color.white));
            layout.actionIcon.setVisibility(View.GONE);
        } else if (infoWindowState == InfoWindowState.COMPLETED) {
            if (completeIcon == null) {
                return;
            }
            layout.actionIcon.setVisibility(View.VISIBLE);
            layout.contentView.setTextSize(12);
            layout.contentView.setBackgroundResource(R.drawable.button50topay);
            layout.contentView.setTextColor(context.getResources().getColor(R.color.white));
            layout.actionIcon.setVisibility(View.GONE);
        }

        // The view is snapshotted into a bitmap and raised 20dp above the point, and this object
        // receives the bubble's taps.
        this.infoWindow = new InfoWindow(toBitmapDescriptor(view),
                ll, -DensityUtil.dp2px(context, 20.0F), this);
        baiduMap.showInfoWindow(infoWindow);
        log.info("mCurrentInfoWindowStatus = " + infoWindowState);
    }

    /**
     * Builds one arrived-mode label marker: a centred title holding the event name and its
     * formatted time, a 20dp bottom margin and no content row. Z-index 0, 1 and 2 stack completion
     * over arrival over acceptance. No extra info is set, and the options are added straight to
     * the map.
     */
    private void addMarker(MarkerType type) {
        InfoWindowLayout layout = new InfoWindowLayout();
        View view = ViewMapUtil.map(layout);
        layout.titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) layout.bottomLayout.getLayoutParams();
        titleParams.bottomMargin = DensityUtil.dp2px(context, 20.0F);
        layout.bottomLayout.setLayoutParams(titleParams);
        layout.contentContainer.setVisibility(View.GONE);

        MarkerOptions desMarkerOptions = null;

        // Reads the field into a local; when the trace, the states info or the chosen point is
        // missing, nothing is added.
        OrderTraceInfo traceInfo = this.traceInfo;
        if (traceInfo != null && traceInfo.orderStatesInfo != null) {
            OrderStatesInfo statesInfo = traceInfo.orderStatesInfo;
            if (MarkerType.ACCEPTED == type && statesInfo.acceptPos != null) {
                SpannableStringBuilder builder = buildFeeSpan("司机接单\n", TimeUtils.formatMonthDayTime(String.valueOf(traceInfo.getAcceptTime())));
                layout.titleView.setText(builder);
                BitmapDescriptor bm = toBitmapDescriptor(view);
                desMarkerOptions = new MarkerOptions().position(statesInfo.acceptPos.toLatLng()).icon(bm).zIndex(0);
            } else if (MarkerType.ARRIVED == type && statesInfo.arrivePos != null) {
                SpannableStringBuilder builder = buildFeeSpan("代驾开始\n", TimeUtils.formatMonthDayTime(String.valueOf(traceInfo.getArriveTime())));
                layout.titleView.setText(builder);
                BitmapDescriptor bm = toBitmapDescriptor(view);
                desMarkerOptions = new MarkerOptions().position(statesInfo.arrivePos.toLatLng()).icon(bm).zIndex(1);
            } else if (MarkerType.COMPLETED == type && statesInfo.getCompletePos() != null) {
                SpannableStringBuilder builder = buildFeeSpan("代驾结束\n", TimeUtils.formatMonthDayTime(String.valueOf(this.traceInfo.getCompleteTime())));
                layout.titleView.setText(builder);
                BitmapDescriptor bm = toBitmapDescriptor(view);
                desMarkerOptions = new MarkerOptions().position(statesInfo.getCompletePos().toLatLng()).icon(bm).zIndex(2);
            }
        }

        if (desMarkerOptions != null) {
            baiduMap.addOverlay(desMarkerOptions);
        }
    }

    /**
     * 更新状态图标
     */
    private void updateStatusIcons(OrderState orderState) {
        // Does nothing without trace info; a null state reaches the fallback branch of
        // showStatusIcons.
        if (traceInfo == null) {
            return;
        }
        if (orderState != null) {
            showStatusIcons(orderState);
        } else {
            showStatusIcons((OrderState) null);
        }

    }

    /**
     * 显示状态图标
     */
    private void showStatusIcons(OrderState orderState) {
        // Assigns all four status-point icons at once and leaves drivingIcon untouched. Only the
        // pin for the current stage uses its active variant: Accepted the accept pin, Waiting the
        // arrive pin, Destination the destination pin, and all other states the completion pin.
        if (OrderState.Accepted.equals(orderState)) {
            createAcceptingIcon();
            createArrivedIcon();
            createDestinationIcon();
            createCompleteIcon();
        } else if (OrderState.Waiting.equals(orderState)) {
            createAcceptIcon();
            createWaitingIcon();
            createDestinationIcon();
            createCompleteIcon();
        } else if (OrderState.Destination.equals(orderState)) {
            createAcceptIcon();
            createArrivedIcon();
            createDestinationActiveIcon();
            createCompleteIcon();
        } else if (OrderState.Completed.equals(orderState) || OrderState.Completed1.equals(orderState)) {
            createAcceptIcon();
            createArrivedIcon();
            createDestinationIcon();
            createCompletingIcon();
        } else if (OrderState.Settled.equals(orderState)) {
            createAcceptIcon();
            createArrivedIcon();
            createDestinationIcon();
            createCompletingIcon();
        } else {
            createAcceptIcon();
            createArrivedIcon();
            createDestinationIcon();
            createCompletingIcon();
        }
    }

    /**
     * 显示接单状态信息泡
     *
     * @param ll 经纬坐标
     */
    private void showAcceptInfoWindow(LatLng ll) {
        // Shows a fixed accepted title without changing infoWindowState, so showInfoWindow styles
        // it, and onInfoWindowClick routes it, by whatever state was last recorded.
        if (ll == null) {
            return;
        }
        SpannableStringBuilder title = new SpannableStringBuilder();
        title.append("司机接单");

        showInfoWindow(title, null, ll);
    }

    /**
     * Renders the view's current appearance through BitmapDescriptorFactory.fromView; changes made
     * to the view afterwards do not affect the descriptor.
     */
    private BitmapDescriptor toBitmapDescriptor(View view) {
        return BitmapDescriptorFactory.fromView(view);
    }

    /**
     * Polyline taps are never consumed.
     */
    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
