/*
 * Opens the trace screen directly on a server order's id and finds its MapView by walking the view
 * tree. It collects the points of every Polyline on the map by reading the map's private overlay
 * list. It waits until the end point is drawn, then checks that the start and the midpoint of
 * start and end are there too.
 */
package cn.obbetor.android.client.module.order.ui.current;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import stubserver.State;

/** A finished order's route: the screen draws the server's recorded trace (c.order.trace), start to end, as a line on the map. */
@RunWith(RobolectricTestRunner.class)
public class OrderTraceActivityTest extends ServerTest {
    @Test
    public void drawsTheServersRoute() throws Exception {
        State.Order o = TestOrders.order(server, TestOrders.login(server, "13800000341"), 501);
        OrderTraceActivity screen = Robolectric.buildActivity(OrderTraceActivity.class,
                new Intent().putExtra("order_id", o.id)).setup().get();
        BaiduMap map = mapView(screen.getWindow().getDecorView()).getMap();
        // Drawing depends on the server's answer, so the test polls until the end point is present
        // before making the other checks.
        AppFlow.await(() -> has(points(map), o.endLat, o.endLng));
        List<LatLng> drawn = points(map);
        assertTrue(drawn.toString(), has(drawn, o.startLat, o.startLng));
        assertTrue(drawn.toString(), has(drawn, (o.startLat + o.endLat) / 2, (o.startLng + o.endLng) / 2));   // a recorded point on the way
    }

    /**
     * Coordinates match within 1e-6 degrees on each axis, so 39.9000004 matches 39.9 but 39.90001
     * does not. Exact equality could fail on values rebuilt through arithmetic, such as the
     * midpoint.
     */
    private static boolean has(List<LatLng> points, double lat, double lng) {
        for (LatLng p : points) {
            if (Math.abs(p.latitude - lat) < 1e-6 && Math.abs(p.longitude - lng) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    /** The points of the lines that the map stand-in holds (its overlay list has no public getter, as in the SDK). */
    private static List<LatLng> points(BaiduMap map) {
        List<LatLng> out = new ArrayList<>();
        try {
            Field f = BaiduMap.class.getDeclaredField("overlays");
            f.setAccessible(true);
            // Iterates a copy of the list, so the live overlay list is not walked while the map
            // may be changing it.
            for (Object overlay : new ArrayList<>((List<?>) f.get(map))) {
                if (overlay instanceof Polyline) {
                    out.addAll(((Polyline) overlay).getPoints());
                }
            }
        } catch (ReflectiveOperationException e) {
            // Wrapping the reflection failure in AssertionError fails the test plainly, without a
            // checked exception on the caller.
            throw new AssertionError(e);
        }
        return out;
    }

    /**
     * Searches depth-first in child order and returns the first MapView found, or null, which the
     * caller dereferences without a check.
     */
    private static MapView mapView(View v) {
        if (v instanceof MapView) {
            return (MapView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MapView found = mapView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
