package cn.obbetor.android.client.module.order.ui.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.model.beans.DriverInfo;
import stubserver.State;

/** A chosen driver's page: the server's comments on him are listed, and c.driver.info decides whether he can be ordered. */
@RunWith(RobolectricTestRunner.class)
public class DriverDetailsActivityTest extends ServerTest {
    @Test
    public void showsTheServersCommentsAndAvailability() throws Exception {
        State.Order rated = TestOrders.order(server, server.state.user("13800000651"), 501);
        rated.comment = "准时礼貌,驾驶平稳";
        rated.commentLevel = 4;
        State.Driver d = rated.driver;
        // the driver as the map's nearby list gave him, marked busy then
        DriverInfo info = new DriverInfo(new JSONObject().put("driver_id", d.id).put("name", d.name)
                .put("new_level", String.valueOf(d.level)).put("year", String.valueOf(d.year)).put("domicile", "北京")
                .put("state", "1").put("distance", d.distance + "米"));
        DriverDetailsActivity screen = Robolectric.buildActivity(DriverDetailsActivity.class,
                new Intent().putExtra("info", info)).setup().get();
        assertEquals(d.name, ((TextView) screen.findViewById(R.id.nearby_name)).getText().toString());

        ListView comments = screen.findViewById(R.id.driver_listView);
        AppFlow.await(() -> rows(comments).size() == 2);
        assertTrue(rows(comments).get(0).contains("准时礼貌,驾驶平稳"));
        assertTrue(rows(comments).get(1).contains("服务很好"));
        Button order = screen.findViewById(R.id.image_available);
        AppFlow.await(order::isEnabled);
        assertFalse("该司机工作中".contentEquals(order.getText()));
    }

    /** The texts of the comment rows as the list's adapter makes them (header and footer rows left out). */
    private static java.util.List<String> rows(ListView list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof cn.obbetor.android.client.model.beans.EvaluateInfo) {
                out.add(AppFlow.texts(a.getView(i, null, list)).toString());
            }
        }
        return out;
    }
}
