package cn.obbetor.android.client.module.order.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;

import java.util.List;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.ui.view.EDJBaseMapView;
import stubserver.State;

/**
 * A finished order from the history list: its detail shows the route's ends (each its address over its sign), the
 * driver and fee, and takes a rating from a row of stars, right below the fee, that reaches the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the markers' pictures are drawn
public class OrderHistoryDetailActivityNewTest extends ServerTest {
    @Test
    public void finishedOrderTakesARating() {
        State.Order o = TestOrders.order(server, server.state.user("13800000322"), 501);
        o.paid = o.fee;
        HomeActivity home = OrderFlow.login(OrderFlow.home(), server, "13800000322");
        Activity detail = OrderFlow.openPastOrder(home, o.endAddress);
        assertTrue(detail instanceof OrderHistoryDetailActivityNew);
        View root = detail.getWindow().getDecorView();
        OrderFlow.waitFor(() -> AppFlow.texts(root).contains(o.driver.name));
        assertTrue(AppFlow.texts(root).toString(), AppFlow.texts(root).contains("58"));   // paid: the total, read-only
        BaiduMap map = ((EDJBaseMapView) detail.findViewById(R.id.mapview_path)).getBaiduMap();
        OrderFlow.waitFor(() -> map.getMarkersInBounds(map.getMapStatus().bound).size() >= 2);   // both ends in sight
        List<Marker> shown = map.getMarkersInBounds(map.getMapStatus().bound);
        for (int sign : new int[]{R.drawable.map_sign_up, R.drawable.map_sign_down}) {   // its sign at the foot, the address above
            Bitmap icon = BitmapFactory.decodeResource(detail.getResources(), sign);
            assertTrue(shown.stream().map(m -> m.getIcon().getBitmap()).anyMatch(b -> b.getHeight() > icon.getHeight()
                    && b.getPixel(b.getWidth() / 2, b.getHeight() - 1) == icon.getPixel(0, 0)));
        }
        int[] first = new int[2], last = new int[2];
        detail.findViewById(R.id.level1).getLocationOnScreen(first);
        detail.findViewById(R.id.level5).getLocationOnScreen(last);
        assertTrue(first[1] == last[1] && first[0] < last[0]);   // the stars stand in a row
        int[] fee = new int[2];
        detail.findViewById(R.id.id_tv_goto_detail).getLocationOnScreen(fee);
        assertTrue(first[1] - fee[1] < 2 * detail.findViewById(R.id.level1).getHeight());   // right below the fee: no empty fee lines between
        AppFlow.tap(detail.findViewById(R.id.level4));
        Dialog stars = AppFlow.dialog();
        AppFlow.click(stars.getWindow().getDecorView(), "提交评价");
        OrderFlow.waitFor(() -> o.comment != null);
        assertEquals(4, o.commentLevel);
    }
}
