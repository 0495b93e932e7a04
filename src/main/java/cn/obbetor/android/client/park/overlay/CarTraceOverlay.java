/*
 * Draws a vehicle's travelled route on a Baidu map, together with a car marker and a meeting-point
 * marker. Callers set state through setTrace, updateCarPosition and updateServerPosition, and
 * createOverlays turns whatever is set into options. A car marker, a meeting marker, and an
 * arrow-textured polyline are produced; the polyline appears once at least two trace points exist.
 * Each position stays null, and its marker is skipped, until it is first set. Marker and polyline
 * click handlers both return false.
 */
package cn.obbetor.android.client.park.overlay;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.maps.BaseOverlay;
import cn.obbetor.android.client.module.park.data.response.ParkTrace;
import cn.obbetor.android.client.module.park.data.response.ServerPoint;
import cn.obbetor.android.client.module.park.data.response.ServiceInfo;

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
 * 车辆轨迹覆盖物
 */
public class CarTraceOverlay extends BaseOverlay {

    /**
     * The three icons are built once in the constructor and reused by every createOverlays call.
     */
    private BitmapDescriptor meetIcon;
    private BitmapDescriptor carIcon;
    /**
     * Owned list that setTrace rebuilds in place, so the same instance is handed to each
     * PolylineOptions.
     */
    private List<LatLng> tracePoints;
    private LatLng carPosition;
    private LatLng serverPosition;
    private BitmapDescriptor arrowIcon;

    public CarTraceOverlay(BaiduMap baiduMap) {
        super(baiduMap);
        meetIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.map_lbs_meet);
        carIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_map_sq_car);

        tracePoints = new ArrayList<>();

        arrowIcon = BitmapDescriptorFactory.fromAsset("icon_road_blue_arrow.png");
    }

    public void setTrace(List<ParkTrace> traceList) {
        // Clearing first makes repeated calls replace the trace rather than append to it; an empty
        // traceList leaves no polyline.
        tracePoints.clear();
        for (ParkTrace parkTrace : traceList) {
            LatLng latLng = new LatLng(parkTrace.lat, parkTrace.lng);
            tracePoints.add(latLng);
        }
    }

    @Override
    public List<OverlayOptions> createOverlays() {
        List<OverlayOptions> list = new ArrayList<>();
        if(carPosition != null) {
            list.add(new MarkerOptions().position(carPosition)
                    .icon(carIcon).zIndex(0));
        }
        if(serverPosition != null) {
            list.add(new MarkerOptions().position(serverPosition)
                    .icon(meetIcon).zIndex(0));
        }
        // A polyline needs two points, so with zero or one trace point only the markers are
        // produced.
        if (tracePoints.size() > 1) {
            list.add(new PolylineOptions()
                    .width(10).customTexture(arrowIcon).points(tracePoints));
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
     * Picks the car position by priority: take first, then park only if its carLocationLat is
     * non-zero, then rePark. Example: take is null and park has carLocationLat 0, so rePark's
     * position is used. If none applies, carPosition keeps its previous value.
     */
    public void updateCarPosition(ServiceInfo serviceInfo) {
        ServiceInfo.Service service = serviceInfo.take;
        if (service != null) {
            carPosition = service.getCarLatLng();
        } else {
            service = serviceInfo.park;

            if(service != null && service.carLocationLat != 0) {
                carPosition = serviceInfo.park.getCarLatLng();
            } else {
                service = serviceInfo.rePark;

                if(service != null) {
                    carPosition = service.getCarLatLng();
                }
            }
        }
    }

    public void updateServerPosition(ServerPoint serverPoint) {
        // Replaces serverPosition; the meeting marker moves on the next createOverlays.
        serverPosition = serverPoint.serverPoint.getLatLng();
    }
}
