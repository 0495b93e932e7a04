/*
 * Draws an order's drive and return routes as textured dotted polylines. updateOrderTrace stores a
 * new trace and code and redraws only when the trace differs from the stored one; given null, it
 * clears everything. createOverlays then chooses the lines: each point list needs more than two
 * points to be drawn. The arrow texture is green or gray depending on the order state and the
 * order code. The getters read the stored trace without redrawing.
 */
package cn.obbetor.android.client.module.maps;

import android.graphics.Color;
import android.text.TextUtils;

import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.model.beans.EDJOrderTraceInfo;
import cn.obbetor.android.client.order.response.OrderState;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：各种状态路径点
 * */
public class OrderTraceOverlay extends BaseOverlay {

    private EDJOrderTraceInfo orderTrace;// 后台带过来的轨迹点信息
    private String orderCode;// 后台带过来的订单状态信息

    /**
     * 轨迹点的最小数量，不超过该数不画轨迹
     */
    private final int minPointCount = 2;

    public OrderTraceOverlay(BaiduMap map) {
        super(map);

    }

    /**
     * 设置行车轨迹点信息
     * 
     * @param trace
     *            　后台带过来的点信息
     * @param orderCode
     *            　后台带过来的订单状态code
     * */
    public void updateOrderTrace(EDJOrderTraceInfo trace, String orderCode) {
        // A null trace removes the drawn lines before the trace is forgotten, so nothing stale
        // stays on the map.
        if (trace == null) {
            clearOverlays();
            orderTrace = null;
        } else {
            // Redrawing depends on the trace's equals. If an equal trace arrives with a different
            // order code, the code is not stored and the lines keep their old textures.
            if (!trace.equals(orderTrace)) {

                Logger.d("trace", "updateOrderTrace orderTrace:" + orderTrace,
                        new Object[0]);
                orderTrace = trace;
                this.orderCode = orderCode;
                refreshOverlays();
            }
        }
    }

    @Override
    public List<OverlayOptions> createOverlays() {
        // Requires state info and at least one of the two point lists; otherwise it logs and
        // returns null, so refreshOverlays draws nothing.
        if (orderTrace != null && orderTrace.orderStatesInfo != null
                && (orderTrace.getDriveLatLngs() != null || orderTrace.getBackLatLngs() != null)) {
            int driveSize = orderTrace.getDriveLatLngs() != null ? orderTrace.getDriveLatLngs().size() : 0;
            int backSize = orderTrace.getBackLatLngs() != null ? orderTrace.getBackLatLngs().size() : 0;
            Logger.d("trace", " >>> driveSize:" + driveSize + " backSize:"
                    + backSize, new Object[0]);

            // The comparison is strict, so a list needs at least three points. For example,
            // driveSize 3 and backSize 2 draw only the drive line.
            if (driveSize > minPointCount || backSize > minPointCount) {

                List<OverlayOptions> list = new ArrayList<OverlayOptions>();

                // 不同车辆状态显示轨迹点
                if (orderTrace.orderStatesInfo.getOrderState() == OrderState.Driving) {

                    // In the Driving state the drive line gets the green arrow texture only when
                    // orderCode is "30300" or "30310"; a null, empty or any other code gives gray.
                    if (driveSize > minPointCount) {
                        List<LatLng> drivepoints = orderTrace
                                .getDriveLatLngs();
                        int width = 16;
                        // All four lines share the same style: width 16, dotted, a partly
                        // transparent colour, focus on and zIndex 0. Only the texture tells them
                        // apart.
                        PolylineOptions driveline = new PolylineOptions()
                                .points(drivepoints)
                                .width(width)
                                .dottedLine(true)
                                .color(Color.argb(178, 12, 194, 151))
                                .focus(true)
                                .zIndex(0)
                                .customTexture(
                                        TextUtils.isEmpty(orderCode)
                                                || (!orderCode.equals("30300") && !orderCode
                                                .equals("30310")) ?
                                                BitmapDescriptorFactory.fromAsset("icon_road_gray_arrow.png") :
                                                BitmapDescriptorFactory.fromAsset("icon_road_green_arrow.png"));
                        list.add(driveline);
                    }

                    // In the Driving state the return line turns green only for orderCode "30320",
                    // so for any one code at most one of the two lines is green.
                    if (backSize > minPointCount) {
                        List<LatLng> backpoints = orderTrace.getBackLatLngs();
                        int width = 16;
                        PolylineOptions backline = new PolylineOptions()
                                .points(backpoints)
                                .width(width)
                                .dottedLine(true)
                                .color(Color.argb(178, 12, 194, 151))
                                .focus(true)
                                .zIndex(0)
                                .customTexture(
                                        TextUtils.isEmpty(orderCode)
                                                || !orderCode.equals("30320") ? BitmapDescriptorFactory
                                                .fromAsset("icon_road_gray_arrow.png")
                                                : BitmapDescriptorFactory
                                                .fromAsset("icon_road_green_arrow.png"));
                        list.add(backline);
                    }

                } else if (orderTrace.orderStatesInfo.getOrderState() != null
                        && (orderTrace.orderStatesInfo.getOrderState() == OrderState.Destination
                        || orderTrace.orderStatesInfo.getOrderState() == OrderState.Completed
                        || orderTrace.orderStatesInfo.getOrderState() == OrderState.Completed1
                        || orderTrace.orderStatesInfo.getOrderState() == OrderState.Settled)) {

                    // In the Destination, Completed, Completed1 and Settled states both lines use
                    // the gray texture whatever the code.
                    if (driveSize > minPointCount) {
                        List<LatLng> drivepoints = orderTrace
                                .getDriveLatLngs();
                        int width = 16;
                        PolylineOptions driveline = new PolylineOptions()
                                .points(drivepoints)
                                .width(width)
                                .dottedLine(true)
                                .color(Color.argb(178, 12, 194, 151))
                                .focus(true)
                                .zIndex(0)
                                .customTexture(
                                        BitmapDescriptorFactory
                                                .fromAsset("icon_road_gray_arrow.png"));

                        list.add(driveline);
                    }

                    if (backSize > minPointCount) {
                        List<LatLng> backpoints = orderTrace.getBackLatLngs();
                        int width = 16;
                        PolylineOptions backline = new PolylineOptions()
                                .points(backpoints)
                                .width(width)
                                .dottedLine(true)
                                .color(Color.argb(178, 12, 194, 151))
                                .focus(true)
                                .zIndex(0)
                                .customTexture(
                                        BitmapDescriptorFactory
                                                .fromAsset("icon_road_gray_arrow.png"));

                        list.add(backline);
                    }

                }

                // For any other state, including null, no branch adds a line and the empty list is
                // returned, so nothing is drawn.
                Logger.d("trace", " >>> 路径:" + list.size(), new Object[0]);

                return list;
            }
            // Reached when both lists have two or fewer points.
            return null;
        }

        Logger.d("订单流", "轨迹数量为空", new Object[0]);
        return null;
    }

    /**
     * 代驾路上是否有轨迹点
     */
    public boolean hasDrivePoints() {
        // Returns true with a single point, although createOverlays needs at least three before it
        // draws the drive line.
        return orderTrace != null && orderTrace.getDriveLatLngs() != null
                && orderTrace.getDriveLatLngs().size() > 0;
    }

    /**
     * 获取路面上的图标
     */
    public List<BitmapDescriptor> getArrowIcons() {
        // New descriptors are created on every call, green first and gray second, the same two
        // textures used for the lines.
        ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
        icons.add(BitmapDescriptorFactory
                .fromAsset("icon_road_green_arrow.png"));
        icons.add(BitmapDescriptorFactory
                .fromAsset("icon_road_gray_arrow.png"));
        return icons;
    }

    /**
     * @return 获取后台传过来的订单轨迹信息
     */
    public EDJOrderTraceInfo getOrderTrace() {
        return orderTrace;
    }

    /**
     * 获取司机路上的点的轨迹
     */
    public List<LatLng> getDriveLatLngs() {
        // Returns null when no trace is stored; otherwise returns the trace's own list, which may
        // itself be null.
        if (orderTrace != null) {
            return orderTrace.getDriveLatLngs();
        }

        return null;
    }


	@Override
	public boolean onMarkerClick(Marker marker) {

		return false;
	}

	@Override
	public boolean onPolylineClick(Polyline polyline) {

		return false;
	}

}
