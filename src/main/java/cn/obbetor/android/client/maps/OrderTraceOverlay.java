/*
 * Draws an order's route as up to two polylines: the approach line from arrivalPoints and the
 * driving line from drivePoints, each in its own color. Each updateOrderTrace removes the previous
 * line by its stored graphic id and redraws it from the full point list. Once any drive point has
 * arrived, the approach line is frozen and neither redrawn nor removed until clear resets the
 * state.
 */
package cn.obbetor.android.client.maps;

import cn.obbetor.android.client.beans.LatLng;
import cn.obbetor.android.client.beans.OrderTraceInfo;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class OrderTraceOverlay extends GraphicsOverlay {
    /**
     * Becomes true after the first non-empty drive list; from then on the approach line is left as
     * it is.
     */
    private boolean arrived = false;
    /**
     * Graphic ids returned by setData; -1 means no line is recorded.
     */
    private long acceptedLine = -1;
    private long arrivalLine = -1;
    Symbol accpetSymbol, arrivalSymbol;
    MapView mapview;

    public OrderTraceOverlay(MapView mapView) {
        super(mapView);
        mapview = mapView;
        init();
    }

    private void init() {
        // Both lines are fully opaque (alpha 255) and 10 wide; only their RGB values differ.
        accpetSymbol = createSymbol(255, 115, 206, 206, 10);// a,r,g,b,size;

        arrivalSymbol = createSymbol(255, 17, 178, 255, 10);
    }

    public void clear() {
        // Resetting the ids and the flag along with the graphics lets the next trace redraw both
        // lines from scratch.
        removeAll();
        acceptedLine = -1;
        arrivalLine = -1;
        arrived = false;
    }

    public void updateOrderTrace(OrderTraceInfo orderTrace) {
        if (orderTrace != null) {
            if (!arrived) {
                if (acceptedLine != -1) {
                    removeGraphic(acceptedLine);
                }
                // A polyline needs at least two points, so with zero or one point the old line is
                // removed and nothing is drawn.
                if (orderTrace.getArrivalPoints().size() > 1) {
                    acceptedLine = drawLine(getGeoPointArray(orderTrace.getArrivalPoints()), accpetSymbol);
                }
            }
            if (arrivalLine != -1) {
                removeGraphic(arrivalLine);
            }
            if (orderTrace.getDrivePoints().size() > 1) {
                arrivalLine = drawLine(getGeoPointArray(orderTrace.getDrivePoints()), arrivalSymbol);
            }
            // A single drive point is enough to freeze the approach line, although the driving
            // line needs two.
            if (orderTrace.getDrivePoints().size() > 0) {
                arrived = true;
            }
        }

    }

    private GeoPoint[] getGeoPointArray(List<LatLng> points) {
        // Converts each point in order, keeping the polyline's vertex order.
        GeoPoint[] result = new GeoPoint[points.size()];
        for (int i = 0; i < points.size(); i++) {
            result[i] = points.get(i).toGeoPoint();
        }
        return result;
    }

    private long drawLine(GeoPoint[] points, Symbol symbol) {
        Geometry lineGeometry = new Geometry();
        lineGeometry.setPolyLine(points);

        Graphic lineGraphic = new Graphic(lineGeometry, symbol);
        // setData returns the id that removeGraphic needs later to delete this line.
        return setData(lineGraphic);
    }

    private Symbol createSymbol(int a, int r, int g, int b, int size) {
        Symbol symbol = new Symbol();
        Symbol.Color lineColor = symbol.new Color();
        lineColor.red = r;
        lineColor.green = g;
        lineColor.blue = b;
        lineColor.alpha = a;
        symbol.setLineSymbol(lineColor, size);

        return symbol;
    }
}
