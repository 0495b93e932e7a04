/*
 * Chooses which markers to show for a parking order according to the order's stage, plus an
 * arrow-textured trace polyline. setOrder, setDriver, setParkPoint and setTrace store state that
 * createOverlays reads. setOrder must come before createOverlays, because orderData is
 * dereferenced without a check. The stage checks form one if-else chain, so only the first
 * matching stage adds markers, and a status matching none yields only the trace. The icons are
 * built once in the constructor, including myLocationIcon rendered from an inflated layout.
 */
package cn.obbetor.android.client.park.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.maps.BaseOverlay;
import cn.obbetor.android.client.module.park.data.ParkOrderStatusCode;
import cn.obbetor.android.client.module.park.data.response.DriverInfo;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;
import cn.obbetor.android.client.module.park.data.response.ParkTrace;
import cn.obbetor.android.client.module.park.data.response.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示大头针
 */
public class ParkOrderOverlay extends BaseOverlay {

    private BitmapDescriptor meetIcon;
    private BitmapDescriptor driverIcon;
    private BitmapDescriptor carIcon;
    private BitmapDescriptor parkIcon;
    /**
     * Set together with orderStatus in setOrder; the stage helpers on it drive most branches of
     * createOverlays.
     */
    private OrderInfo.OrderData orderData;
    private DriverInfo driverInfo;
    private Point parkPoint;
    private List<LatLng> tracePoints;
    private BitmapDescriptor myLocationIcon;
    /**
     * Copy of order.status taken in setOrder; it is compared directly against ParkOrderStatusCode
     * values for the paying and accepted take-car stages.
     */
    private int orderStatus;
    private BitmapDescriptor arrowIcon;
    private static final String TAG = "ParkOrderOverlay";


    public ParkOrderOverlay(Context context, BaiduMap baiduMap) {
        super(baiduMap);

        meetIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.map_lbs_meet);
        driverIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.map_driver_coming);
        carIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_map_sq_car);
        parkIcon = BitmapDescriptorFactory.fromResource(R.drawable.lbs_transparency);
        tracePoints =  new ArrayList<>();

        // Inflated without a parent and rendered once into a bitmap, so the icon is a fixed
        // snapshot of the layout.
        View view = LayoutInflater.from(context).inflate(R.layout.park_location_marker, null);
        myLocationIcon = BitmapDescriptorFactory.fromView(view);

        arrowIcon = BitmapDescriptorFactory.fromAsset("icon_road_blue_arrow.png");

    }

    public void setOrder(OrderInfo.OrderData order) {
        this.orderData = order;
        // order must be non-null, since its status is read immediately.
        orderStatus = order.status;
    }

    @Override
    public List<OverlayOptions> createOverlays() {

        List<OverlayOptions> list = new ArrayList<>();

        // 添加轨迹显示
        if (tracePoints.size() > 1) {
            // Added before any stage check, so the trace shows in every stage whenever it has two
            // or more points.
            list.add(new PolylineOptions()
                    .width(10).customTexture(arrowIcon).points(tracePoints));
        }

        // The branches are tested in order and stop at the first match, so reordering them can
        // change which markers a status gets.
        if(orderData.beforeParkDriving()) {

            // 我的位置
            list.add(new MarkerOptions().position(orderData.getMyLatLng())
                    .icon(myLocationIcon).zIndex(0));

            // 服务点
            if(parkPoint!=null) {
                // parkPoint supplies two positions: getLatLng for the service point here and
                // getParkLatLng for the parking spot.
                list.add(new MarkerOptions().position(parkPoint.getLatLng())
                        .icon(meetIcon).zIndex(0));
            }

            // 代驾司机位置
            if(driverInfo!=null) {
                list.add(new MarkerOptions().position(driverInfo.getDriverLatLng())
                        .icon(driverIcon).zIndex(0));
            }

        } else if (orderData.isParkDriving() || orderData.isEnterPark()){
            // 驶入爱车或者驶入停车场状态

            // 代驾司机位置
            if(driverInfo!=null) {
                // In these stages the driver's position is drawn with carIcon rather than
                // driverIcon.
                list.add(new MarkerOptions().position(driverInfo.getDriverLatLng())
                        .icon(carIcon).zIndex(0));
            }

            // 停车位置
            if(parkPoint != null) {
                // The parking spot uses parkIcon with getParkLatLng, unlike the service point
                // above.
                list.add(new MarkerOptions().position(parkPoint.getParkLatLng())
                        .icon(parkIcon).zIndex(0));
            }


        } else if(orderData.isParkFinish()){

            // 服务点
            if(parkPoint!=null) {
                list.add(new MarkerOptions().position(parkPoint.getLatLng())
                        .icon(meetIcon).zIndex(0));
            }

            // 爱车位置
            if(orderData!=null) {
                // The car position comes from the order itself, not from the driver.
                list.add(new MarkerOptions().position(orderData.getCarLatLng())
                        .icon(carIcon).zIndex(0));
            }

            // 停车位置
            if(parkPoint !=null) {
                list.add(new MarkerOptions().position(parkPoint.getParkLatLng())
                        .icon(parkIcon).zIndex(0));
            }

        } else if(ParkOrderStatusCode.TAKE_CAR_PAYING.getValue() == orderStatus) {

            // 支付状态
            // 服务点
            if(parkPoint!=null) {
                // Reached only when none of the earlier helpers matched and the stored orderStatus
                // equals TAKE_CAR_PAYING.
                list.add(new MarkerOptions().position(parkPoint.getLatLng())
                        .icon(meetIcon).zIndex(0));
            }

            // 我的位置
            list.add(new MarkerOptions().position(orderData.getMyLatLng())
                    .icon(myLocationIcon).zIndex(0));

        } else if(ParkOrderStatusCode.TAKE_CAR_ACCEPTE.getValue() == orderStatus) {

            // 提车接单状态
            // 服务点
            if(parkPoint!=null) {
                // In the accepted take-car stage the service point is shown with carIcon instead
                // of meetIcon.
                list.add(new MarkerOptions().position(parkPoint.getLatLng())
                        .icon(carIcon).zIndex(0));
            }
            // 停车位置
            if(parkPoint != null) {
                list.add(new MarkerOptions().position(parkPoint.getParkLatLng())
                        .icon(parkIcon).zIndex(0));
            }

            // 代驾司机位置
            if(driverInfo!=null) {
                list.add(new MarkerOptions().position(driverInfo.getDriverLatLng())
                        .icon(driverIcon).zIndex(0));
            }



        } else if(orderData.isTakeCarDriving() ||
                orderData.isDriverArrival()){

            // 提车行驶或司机到达

            // 服务点
            if(parkPoint!=null) {
                // Mirrors the parking-drive case: the service point uses meetIcon, and the
                // driver's position uses carIcon.
                list.add(new MarkerOptions().position(parkPoint.getLatLng())
                        .icon(meetIcon).zIndex(0));
            }

            // 代驾司机位置
            if(driverInfo!=null) {
                list.add(new MarkerOptions().position(driverInfo.getDriverLatLng())
                        .icon(carIcon).zIndex(0));
            }

        } else if(orderData.isServiceFinish()) {

            // 服务完成状态
            // 服务点
            if(parkPoint!=null) {
                // Same two markers as the accepted take-car stage, but with no driver marker.
                list.add(new MarkerOptions().position(parkPoint.getLatLng())
                        .icon(carIcon).zIndex(0));
            }
            // 停车位置
            if(parkPoint != null) {
                list.add(new MarkerOptions().position(parkPoint.getParkLatLng())
                        .icon(parkIcon).zIndex(0));
            }

        }
        return list;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }

    /**
     * Passing null hides the driver marker on the next createOverlays.
     */
    public void setDriver(DriverInfo driverInfo) {
        this.driverInfo = driverInfo;
    }

    /**
     * Passing null hides every marker that depends on the parking point.
     */
    public void setParkPoint(Point point) {
        parkPoint = point;
    }

    /**
     * Rebuilds the trace in place, replacing earlier points; fewer than two points suppress the
     * polyline.
     */
    public void setTrace(List<ParkTrace> traceList) {
        tracePoints.clear();
        for (ParkTrace parkTrace : traceList) {
            LatLng latLng = new LatLng(parkTrace.lat, parkTrace.lng);
            tracePoints.add(latLng);
        }
    }

}
