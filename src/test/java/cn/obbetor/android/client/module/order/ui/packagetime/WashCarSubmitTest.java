package cn.obbetor.android.client.module.order.ui.packagetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import cn.obbetor.android.client.ui.view.CarLifeViewTest;
import stubserver.State;

/** Car wash as a user reaches it (车生活 → 洗车, the page confirms a wash): time, 洗车地点 from the shop list, the estimate, 提交 makes the order at that fee and shop. */
@RunWith(RobolectricTestRunner.class)
public class WashCarSubmitTest extends ServerTest {
    @Test
    public void washAtChosenShopMakesOrder() throws Exception {
        HomeActivity home = CarLifeViewTest.openCarLife(server, "13800138005");
        WashCarSubmitActivity screen = (WashCarSubmitActivity) CarLifeViewTest.confirmOnPage(home, CarLifeViewTest.swipeTo(home, "洗车"),
                "{\"sub_business\":\"21500\",\"select\":{\"channel\":\"01051\",\"sub_business\":\"21500\",\"name\":\"精致洗车\"}}",
                WashCarSubmitActivity.class);
        View root = screen.getWindow().getDecorView();
        AppFlow.await(() -> AppFlow.dialog() != null && AppFlow.dialog().isShowing());
        AppFlow.tapAfterPause(AppFlow.dialog().findViewById(R.id.date_confirm));
        AppFlow.await(() -> AppFlow.texts(root).stream().anyMatch(t -> t.matches(".+ \\d\\d:\\d\\d洗车")));   // 今天, or the next day late at night

        // 出发地: a new start is picked, and its city lookup (c.gps.location) fails on the network; the wash starts there all the same
        AppFlow.tapAfterPause(screen.findViewById(R.id.wash_start_addr));
        ActivityController<SelectAddressActivity> pick = Robolectric.buildActivity(SelectAddressActivity.class, AppFlow.started()).setup();
        ((CanClearEditText) pick.get().findViewById(R.id.edt_address_input)).setText("王府井");
        ListView places = pick.get().findViewById(R.id.lv_addresses);
        AppFlow.await(() -> places.getChildCount() > 0 && AppFlow.texts(places.getChildAt(0)).toString().contains("王府井"));
        places.performItemClick(places.getChildAt(0), 0, places.getItemIdAtPosition(0));
        UrlConfig.apiHost = "127.0.0.1:1";
        pick.pause().stop().destroy();   // the pick reaches the screen as the picker stops
        AppFlow.settle(1500);
        UrlConfig.apiHost = server.host();
        assertTrue(AppFlow.texts(root).contains("王府井百货大楼"));

        // 洗车地点 opens the shops near the start; the shop tapped comes back to the screen
        AppFlow.tapAfterPause(screen.findViewById(R.id.view_wash_end_address));
        Intent asked = AppFlow.nextOf(screen, CarWashListActivity.class);
        Activity shops = AppFlow.launch(asked);
        AppFlow.await(() -> AppFlow.find(shops.getWindow().getDecorView(), "快洗站") != null);
        AppFlow.settle(300);
        OrderFlow.tapRow(shops.findViewById(R.id.lv_car_list), "快洗站");
        assertTrue(shops.isFinishing());
        shadowOf(screen).receiveResult(asked, shadowOf(shops).getResultCode(), shadowOf(shops).getResultIntent());
        OrderFlow.waitFor(() -> AppFlow.texts(root).contains("120元"));   // the shop's estimate, asked 500 ms after the choice
        assertTrue(AppFlow.texts(root).contains("快洗站"));

        AppFlow.tapAfterPause(screen.findViewById(R.id.tv_wash_btn));
        AppFlow.await(() -> !server.state.orders.isEmpty());
        State.Order order = server.state.orders.values().iterator().next();
        assertEquals("01051", order.channel);
        assertEquals("13800138005", order.phone);
        assertEquals(120, order.fee, 0);   // the fee and the shop the screen showed
        assertEquals("快洗站", order.endAddress);
        assertEquals(39.9202, order.startLat, 0.0001);   // from the start the screen showed
        AppFlow.await(screen::isFinishing);
    }
}
