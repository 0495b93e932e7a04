/*
 * Baidu map view for a park order. A ParkOrderOverlay places the markers, and an info window over
 * the driver shows status text chosen from the order's state. setOrder stores the order and passes
 * it to the overlay. updateDriver stores the driver and replays the stored order. Both end in
 * updateOrder, which picks the window text and camera move, refreshes the overlays, and refits
 * them only when the status code changes. The overlay and info window fields are created only in
 * setupMap, so that must have run before any of these calls.
 */
package cn.obbetor.android.client.module.park.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.park.overlay.ParkOrderOverlay;
import cn.obbetor.android.client.module.park.data.ParkOrderStatusCode;
import cn.obbetor.android.client.module.park.data.response.DriverInfo;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;
import cn.obbetor.android.client.module.park.data.response.ParkTrace;
import cn.obbetor.android.client.module.park.data.response.Point;
import cn.obbetor.android.client.ui.view.EDJBaseMapView;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.MapViewUtils;
import cn.obbetor.android.client.util.TimeUtils;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class ParkMapView extends EDJBaseMapView implements View.OnClickListener {
    private DriverInfo driverInfo;

    private OrderInfo.OrderData orderData;

    private Point destinationPoint;

    private ParkOrderOverlay markerManager;
    private TextView infoWindowText;
    private View infoWindowView;
    private ImageView iconView;
    /**
     * Reused for the driving-time text; it is cleared of text and spans on each use instead of
     * being reallocated.
     */
    SpannableStringBuilder statusText = new SpannableStringBuilder();

    public ParkMapView(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }

    public void showMyLocation(double lat, double lng) {
        // Inflates a new marker view on every call, then sets the configuration and data before
        // turning the location layer on.
        BitmapDescriptor ic_navi_normal = BitmapDescriptorFactory.fromView(LayoutInflater.from(context).inflate(R.layout.sq_location_marker, null));
        MyLocationData locationData = new MyLocationData.Builder().latitude(lat).longitude(lng).build();
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, ic_navi_normal);
        baiduMap.setMyLocationConfiguration(configuration);
        baiduMap.setMyLocationData(locationData);
        baiduMap.setMyLocationEnabled(true);
    }

    /**
     * Status code from the previous updateOrder. It starts at 0, so the first update refits the
     * markers unless that status is also 0.
     */
    private int lastStatus;

    /**
     * The Handler binds to the calling thread's looper. After 200 ms, PostLocateTask hands a
     * LocateRunnable to postRunnable, which ends in showMyLocation. The int coordinates widen to
     * double there.
     */
    public void postLocate(int lat, int lng) {
        Handler handler = new Handler();
        handler.postDelayed(new PostLocateTask(this, lat, lng), 200);
    }

    @Override
    protected void setupMap() {
        super.setupMap();
        // 隐藏地图工具
        mapTools.setVisibility(View.GONE);
        markerManager = new ParkOrderOverlay(getContext(), baiduMap);

        // 信息窗口
        infoWindowView = LayoutInflater.from(context).inflate(R.layout.park_order_info_window, null);
        // One inflated view backs every info window, so text set on infoWindowText shows whenever
        // the window is next displayed.
        infoWindowText = (TextView) infoWindowView.findViewById(R.id.tv_content);
        iconView = (ImageView) infoWindowView.findViewById(R.id.iv_icon);
        // Only the icon reacts to taps; it opens the navigation chooser for destinationPoint.
        iconView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        MapViewUtils.showNavigationChooser(getContext(), destinationPoint);
    }

    public void runPendingRunnables() {
        baiduMap.hideInfoWindow();
    }

    /**
     * Set after the first camera move to the key location, so later updates while the order is
     * still unaccepted do not move the camera again.
     */
    private boolean keyPointShown;

    public void updateOrder(OrderInfo.OrderData orderData) {
        // 前往泊车点
        if (orderData.beforeParkDriving()) {
            // The icon is visible only while beforeParkDriving holds and is hidden in every other
            // state.
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        // With status PARK_CAR_PAY and no accepted driver, the camera moves to the key location
        // once. Every other case turns the my-location layer off.
        if (ParkOrderStatusCode.PARK_CAR_PAY.getValue() == orderData.status && !orderData.isDriverAccept()) {
            if (!keyPointShown) {
                moveCamera(orderData.getKeyLatLng(), false, true);{
                    keyPointShown = true;
                }
            }
        } else {
            baiduMap.setMyLocationEnabled(false);
        }
        // At most one branch below runs per call, in this order. The first one also needs a
        // destination point before it shows the window. showDriverInfoWindow does nothing while
        // driverInfo is null.
        if (ParkOrderStatusCode.PARK_CAR_PAY.getValue() == orderData.status && orderData.isDriverAccept()) {
            infoWindowText.setText("见面地点");
            if (destinationPoint != null) {
                showDriverInfoWindow(driverInfo);
            }
        } else if (orderData.isParkDriving() || orderData.isTakeCarDriving()) {
            statusText.clear();
            statusText.clearSpans();
            String p = "已行驶" + TimeUtils.minutesDiffText(orderData.drivingTime, TimeUtils.formatNow());
            statusText.append(p);
            // The tint starts at index 3, after the three-character prefix, so only the
            // elapsed-time part is coloured. With a five-character time text, p has length 8 and
            // the span covers 3 to 8.
            statusText.setSpan(new ForegroundColorSpan(Color.parseColor("#09a6ed")), 3, p.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            infoWindowText.setText(statusText);
            showDriverInfoWindow(driverInfo);
        } else if (orderData.isEnterPark()) {
            runPendingRunnables();
        } else if (orderData.isParkFinish()) {
            infoWindowText.setText("车辆已停好");
            showDriverInfoWindow(driverInfo);
        } else if (orderData.isDriverArrival()) {
            infoWindowText.setText("正在等待交车");
            showDriverInfoWindow(driverInfo);
        } else if (ParkOrderStatusCode.TAKE_CAR_PAYING.getValue() == orderData.status) {
            // Centres on the destination when one is known. Otherwise it uses the location of the
            // order stored by setOrder, not the argument.
            if (destinationPoint != null) {
                moveCamera(destinationPoint.getLatLng(), false, true);
            } else {

                moveCamera(this.orderData.getMyLatLng(), false, true);
            }
        } else if (ParkOrderStatusCode.TAKE_CAR_ACCEPTE.getValue() == orderData.status) {
            infoWindowText.setText("赶往停车场");
            showDriverInfoWindow(driverInfo);
        } else if (ParkOrderStatusCode.ARRIVAL_CUSTOMER.getValue() == orderData.status) {
            infoWindowText.setText("赶往停车场");
        } else if (orderData.isServiceFinish()) {
            runPendingRunnables();
        }
        // Overlays refresh on every call, but fitMarkers runs only when the status differs from
        // the previous call, so repeated updates with one status skip it.
        markerManager.refreshOverlays();
        if (orderData.status != lastStatus) {
            markerManager.fitMarkers();
        }
        lastStatus = orderData.status;
    }

    /**
     * Replays the stored order so the info window is re-anchored at the new driver position.
     * Before setOrder has run, only the overlay learns the driver.
     */
    public void updateDriver(DriverInfo driverInfo) {
        this.driverInfo = driverInfo;
        markerManager.setDriver(driverInfo);
        if (this.orderData != null) {
            updateOrder(this.orderData);
        }
    }

    /**
     * Map interaction stays on only after a driver accepts. Otherwise the info window and all
     * overlays are cleared before the overlay receives the new order.
     */
    public void setOrder(OrderInfo.OrderData orderData) {
        this.orderData = orderData;
        // 只有在代驾过程中才开启地图交互
        if (orderData.isDriverAccept()) {
            setEnabled(true);
        } else {
            setEnabled(false);
            baiduMap.hideInfoWindow();
            markerManager.clearOverlays();
        }
        markerManager.setOrder(orderData);
        updateOrder(orderData);
    }

    /**
     * A null point is ignored, keeping any earlier destination.
     */
    public void setDestination(Point destinationAddress) {
        if (destinationAddress != null) {
            this.destinationPoint = destinationAddress;
            markerManager.setParkPoint(destinationPoint);
        }
    }

    public void showTrace(List<ParkTrace> traceList) {
        markerManager.setTrace(traceList);
    }

    /**
     * Anchors the shared info window at the driver's position, with a -35 dp vertical offset
     * converted to pixels.
     */
    public void showDriverInfoWindow(DriverInfo driverInfo) {
        if (driverInfo == null) {
            return;
        }
        LatLng latLng = driverInfo.getDriverLatLng();
        InfoWindow infoWindow = new InfoWindow(infoWindowView, latLng, DensityUtil.dp2px(getContext(), -35.0F));
        baiduMap.showInfoWindow(infoWindow);
    }
}
