/*
 * Builds the actual driven route of an order as one polyline on a Baidu map. A caller stores the
 * trace with setOrderTrace, and nothing is drawn until BaseOverlay.refreshOverlays calls
 * createOverlays. That method takes the trace's drive points, puts the state's start position
 * first and the finish or current position last, and returns the line options for the base class
 * to add to the map. Click callbacks only return false.
 */
package cn.obbetor.android.client.module.maps;

import android.graphics.Color;

import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.model.beans.Coordinate;
import cn.obbetor.android.client.model.beans.OrderStatesInfo;
import cn.obbetor.android.client.model.beans.OrderTraceInfo;
import cn.obbetor.android.client.ui.view.DebugView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ActualTraceOverlay extends BaseOverlay {

    private OrderTraceInfo orderTrace;

		public ActualTraceOverlay(BaiduMap map) {
        super(map);

    }

    /**
     * The isCity flag is accepted but not read; only the trace is kept, and nothing is redrawn
     * until refreshOverlays runs.
     */
    public void setOrderTrace(OrderTraceInfo trace, boolean isCity) {
        orderTrace = trace;
    }

    @Override
    public List<OverlayOptions> createOverlays() {
        if (orderTrace == null || orderTrace.orderStatesInfo == null) {
            DebugView.log("+--add trace"
                    + (orderTrace == null ? " mTraceInfo=null"
                            : " mTraceInfo.orderStatesInfo=null") + " ,return ");
            return null;
        }

        // Traces with two or fewer recorded drive points draw nothing; returning null makes
        // refreshOverlays stop after it has already cleared the old line.
        if (orderTrace.getDrivePoints().size() <= 2) {
            return null;
        }

        OrderStatesInfo statesInfo = orderTrace.orderStatesInfo;
        List<OverlayOptions> list = new ArrayList<OverlayOptions>();

        if (orderTrace.getDrivePoints().size() > 0) {
            List<LatLng> drivePoints = orderTrace.getDriveLatLngs();
            if (statesInfo.drivePos != null) {
                // The start position goes in front of the recorded points. For example, 3 recorded
                // points plus a drive position and a finish position give a 5-point line.
                drivePoints.add(0, statesInfo.drivePos.toLatLng());
            }
            if (statesInfo.finishPos != null) {
                drivePoints.add(statesInfo.finishPos.toLatLng());
            } else if (statesInfo.currentPos != null) {

                // Without a finish position, the current position is appended only when
                // Coordinate.after judges it later than the last recorded point.
                List<Coordinate> points = orderTrace.getDrivePoints();
                int size = points.size();
                if (size > 0
                        && statesInfo.currentPos.after(points.get(size - 1))) {
                    drivePoints.add(statesInfo.currentPos.toLatLng());
                }
            }

            PolylineOptions driveline = new PolylineOptions()
                    .width(10)
                    .color(Color.rgb(0x03, 0x9A, 0xCD)).points(drivePoints);

            // Logs the final point count and then each point as latitude,longitude.
            Logger.d("订单流", "真实点 >>> " + drivePoints.size(), new Object[0]);
            for (LatLng p : drivePoints){
                Logger.d("订单流", "真实点item >>> " + p.latitude + "," + p.longitude, new Object[0]);
            }

                list.add(driveline);
        }

        return list;
    }
    public OrderTraceInfo getOrderTrace() {
        return orderTrace;
    }
    
	@Override
	public boolean onMarkerClick(Marker marker) {
		
		// Returning false means the click is not handled by this overlay.
		return false;
	}

	@Override
	public boolean onPolylineClick(Polyline polyline) {
		
		return false;
	}

}
