package cn.obbetor.android.client.module.order.ui.packagetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.submit.StartAddressView;
import cn.obbetor.android.client.ui.view.CarLifeViewTest;
import stubserver.State;

/** Package time as a user reaches it (车生活 → 洗车, the page confirms a package with its picture): time, the 套餐 choice re-estimates, 确认下单 makes the order at that fee. */
@RunWith(RobolectricTestRunner.class)
public class PackageTimeSubmitTest extends ServerTest {
    @Test
    public void packageChosenOnItsScreenMakesOrder() throws Exception {
        HomeActivity home = CarLifeViewTest.openCarLife(server, "13800138004");
        PackageTimeSubmitActivity screen = (PackageTimeSubmitActivity) CarLifeViewTest.confirmOnPage(home, CarLifeViewTest.swipeTo(home, "洗车"),
                "{\"sub_business\":\"21400\",\"select\":{\"id\":\"2\",\"package_text\":\"4小时包时\",\"photo\":\"http://" + server.host() + "/img/p.png\"},"
                        + "\"list\":[{\"id\":\"1\",\"package_text\":\"2小时包时\"},{\"id\":\"2\",\"package_text\":\"4小时包时\"}]}",
                PackageTimeSubmitActivity.class);
        View root = screen.getWindow().getDecorView();
        // the departure-time picker opens with the server's dates; 确定 takes the first time
        AppFlow.await(() -> AppFlow.dialog() != null && AppFlow.dialog().isShowing());
        AppFlow.tapAfterPause(AppFlow.dialog().findViewById(R.id.date_confirm));
        AppFlow.await(() -> AppFlow.texts(root).contains("240元"));   // the 4-hour package the page chose
        assertTrue(screen.findViewById(R.id.package_top_img).getHeight() > 0);   // the page's picture over the screen

        // 套餐: the list shows both packages; the first one at the centre is taken
        AppFlow.tapAfterPause(screen.findViewById(R.id.layout_meal));
        Dialog meals = AppFlow.dialog();
        AppFlow.settle(300);
        meals.getWindow().getDecorView().dispatchWindowFocusChanged(true);   // the laid-out dialog's window takes focus, as on a phone
        AppFlow.settle(300);
        assertTrue(AppFlow.find(meals.findViewById(R.id.meal_pv), "4小时包时").getHeight() > 0);
        AppFlow.tapAfterPause(meals.findViewById(R.id.date_confirm));
        AppFlow.await(() -> AppFlow.texts(root).contains("120元"));
        assertTrue(AppFlow.texts(root).containsAll(java.util.Arrays.asList("2小时包时", "北京市 市内服务")));

        AppFlow.tapAfterPause(screen.findViewById(R.id.order_confirm));
        AppFlow.await(() -> !server.state.orders.isEmpty());
        State.Order order = server.state.orders.values().iterator().next();
        assertEquals("01050", order.channel);
        assertEquals("13800138004", order.phone);
        assertEquals(120, order.fee, 0);   // the fee and the place the screen showed
        assertEquals("北京市", order.endAddress);
        AppFlow.await(screen::isFinishing);
    }

    /** Opened before the start address is known, the screen shows its package and waits for a start. */
    @Test
    public void opensBeforeTheStartIsKnown() {
        StartAddressView.currentAddress = null;   // no place located yet
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackageTimeSubmitActivity.class).putExtra("data",
                "{\"select\":{\"id\":\"2\",\"package_text\":\"4小时包时\"},\"list\":[{\"id\":\"2\",\"package_text\":\"4小时包时\"}]}");
        PackageTimeSubmitActivity screen = Robolectric.buildActivity(PackageTimeSubmitActivity.class, intent).setup().get();
        AppFlow.settle(300);
        assertTrue(AppFlow.texts(screen.getWindow().getDecorView()).contains("4小时包时"));
    }
}
