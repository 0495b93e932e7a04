/*
 * Runs the 司机要求 dialog from the estimate step on the home panel, with the phone-sized screen from
 * @Config so the lists lay out several rows. The test ticks one requirement, then opens
 * DriverListActivity and DriverDetailsActivity through OrderPanel.controller. It drives their
 * lifecycles itself and then returns to the dialog. Confirming the dialog must send the asks to
 * the server's estimate, and the submitted order must carry the same asks and the listed driver.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.module.daijiarequire.DriverListActivity;
import cn.obbetor.android.client.module.order.ui.driver.DriverDetailsActivity;
import stubserver.State;

/**
 * 司机要求 from the estimate: 驾龄5年以上, then 指定司机 from the nearby drivers (a row opens the driver's details; the
 * chosen one replaces the other asks); 确定 estimates again with the asks, and the order carries them and that driver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")   // a phone's screen: the list shows several drivers
public class ChosenDriverTest extends ServerTest {
    @Test
    public void chosenDriverGoesIntoTheEstimateAndTheOrder() throws Exception {
        OrderPanel panel = OrderPanel.open(server, "13800000634");
        panel.tap("日常");
        panel.pick(true, "天安门");
        panel.pick(false, "北京站");
        panel.await("预估");

        OrderPanel.tap(panel.view(R.id.daijia_require));
        View asks = AppFlow.dialog().getWindow().getDecorView();
        AppFlow.await(() -> AppFlow.find(asks, "指定司机") != null);
        // The dialog's rows are awaited and given time to lay out before the first row of
        // lv_choice is read.
        AppFlow.settle(600);
        ListView choices = asks.findViewById(R.id.lv_choice);
        OrderPanel.tap(choices.getChildAt(0).findViewById(R.id.radio_require));   // 驾龄5年以上
        OrderPanel.tap(asks.findViewById(R.id.driver_rl));                        // 请指定
        // nextOf takes the intent the home started for the list, and controller builds the
        // activity from it, so ending its lifecycle with pause, stop and destroy falls to the
        // test.
        ActivityController<? extends Activity> list = OrderPanel.controller(AppFlow.nextOf(panel.home, DriverListActivity.class));
        ListView rows = list.get().findViewById(R.id.lv_driver_choice);
        // More than one row is required so that the scroll and the checked-state loop compare the
        // chosen driver against other drivers.
        AppFlow.await(() -> rows.getChildCount() > 1);
        String name = ((TextView) rows.getChildAt(0).findViewById(R.id.id_tv_driver_name)).getText().toString();
        String id = ((TextView) rows.getChildAt(0).findViewById(R.id.id_tv_driver_id)).getText().toString();

        OrderPanel.tap(rows.getChildAt(0).findViewById(R.id.radio_single));
        // Scrolling a full height down and back makes the ListView reuse row views; the loop then
        // proves that no reused row keeps the tapped driver's check, by comparing each row's id
        // text with id.
        rows.scrollListBy(rows.getHeight());                                      // a look down the list and back: rows are recycled
        AppFlow.settle(300);
        rows.scrollListBy(-rows.getHeight());
        AppFlow.settle(300);
        for (int i = 0; i < rows.getChildCount(); i++) {                          // only the tapped driver is checked
            View row = rows.getChildAt(i);
            assertEquals(id.contentEquals(((TextView) row.findViewById(R.id.id_tv_driver_id)).getText()),
                    ((RadioButton) row.findViewById(R.id.radio_single)).isChecked());
        }
        OrderPanel.tap(rows.getChildAt(0));                                       // the row: the driver's details
        ActivityController<? extends Activity> details = OrderPanel.controller(AppFlow.nextOf(list.get(), DriverDetailsActivity.class));
        assertEquals(name, ((TextView) details.get().findViewById(R.id.nearby_name)).getText().toString());
        AppFlow.await(() -> AppFlow.texts(details.get().getWindow().getDecorView()).toString().contains("服务很好"));
        // For an activity built by a controller, finish alone does not run its lifecycle, so the
        // test steps it down by hand before it goes back to the list.
        details.get().finish();
        details.pause().stop().destroy();

        OrderPanel.tap(list.get().findViewById(R.id.tv_sure));
        assertTrue(list.get().isFinishing());
        list.pause().stop().destroy();
        TextView chosen = asks.findViewById(R.id.tv_driver);
        // The dialog shows the chosen driver's id once the list returns. The toast says 指定司机
        // cannot be combined with other asks, which is why the earlier 驾龄 tick does not survive.
        AppFlow.await(() -> id.contentEquals(chosen.getText()));
        assertEquals("“指定司机”不能与其他代驾要求同时选择", ShadowToast.getTextOfLatestToast());

        // These are the asks the server must receive: the driver's id, with age and english both
        // at "N" even though 驾龄5年以上 was ticked before.
        Map<String, String> expected = new HashMap<>();
        expected.put("specifiedDriverId", id);
        expected.put("age", "N");
        expected.put("english", "N");
        OrderPanel.tap(asks.findViewById(R.id.tv_sure));
        // Any recorded estimate whose asks equal expected ends the wait, so earlier estimates
        // without the asks do not matter.
        AppFlow.await(() -> server.state.driverAsks.containsValue(expected));   // estimated again with the asks
        panel.await("预估");
        OrderPanel.tap(panel.view(R.id.payment));
        OrderPanel.choose("自己支付");
        OrderPanel.tap(panel.view(R.id.btn_submit));
        AppFlow.await(() -> server.state.orders.size() == 1);
        State.Order o = server.state.orders.values().iterator().next();
        assertEquals(id, o.driver.id);
        assertEquals(name, o.driver.name);   // the driver listed, not another under that id
        assertEquals(expected, o.driverAsks);
    }
}
