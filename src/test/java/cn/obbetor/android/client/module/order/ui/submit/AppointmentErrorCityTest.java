package cn.obbetor.android.client.module.order.ui.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.OrderFlow;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config2.model.AppointmentRequest;
import cn.obbetor.android.client.module.account.AccountActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;

/**
 * The side menu's banner routes to the appointment (obbetor://19) by the server's "appointment" config: a city it
 * doesn't serve and a level above its limit are refused on screens that say so (the latter leads to the account);
 * the stand-in's own config lets any level in, and the booking opens on the home.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentErrorCityTest extends ServerTest {
    @Test
    public void appointmentRouteRefusesThenOpens() {
        Map<String, Object> banner = new HashMap<>();
        banner.put("id", "41");
        banner.put("html_text", "提前预约代驾");
        banner.put("url", "obbetor://19");
        server.state.menuBanner = banner;
        Map<String, Object> config = new HashMap<>();
        config.put("city_status", 0);
        server.state.appointment = config;
        server.state.user("13800000182").level = 3;
        HomeActivity home = OrderFlow.login(OrderFlow.home(), server, "13800000182");

        OrderFlow.tapMenu(home, "提前预约代驾");
        Activity city = AppFlow.launch(AppFlow.nextOf(home, AppointmentErrorCityActivity.class));
        assertTrue(AppFlow.texts(city.getWindow().getDecorView()).contains("当前城市暂未开通服务"));

        config.put("city_status", 1);
        config.put("level_limit", 2);
        reload(c -> c.levelLimit == 2);
        OrderFlow.tapMenu(home, "提前预约代驾");
        Activity level = AppFlow.launch(AppFlow.nextOf(home, AppointmentErrorLevelActivity.class));
        assertTrue(AppFlow.texts(level.getWindow().getDecorView()).contains("您的会员等级暂不能预约代驾"));
        assertTrue(AppFlow.click(level.getWindow().getDecorView(), "查看我的等级"));
        assertEquals(AccountActivity.class.getName(), shadowOf(level).getNextStartedActivity().getComponent().getClassName());

        server.state.appointment = null;   // the stand-in's own config
        reload(c -> c.levelLimit != 2);
        OrderFlow.tapMenu(home, "提前预约代驾");
        Intent booking = AppFlow.nextOf(home, HomeActivity.class);
        assertEquals(19, booking.getIntExtra("submit_order_type", 0));
    }

    /** The app fetches its config again (as on a city change) until it holds the new one. */
    private static void reload(Predicate<AppointmentRequest> loaded) {
        ConfigManager.getInstance().reload();
        AppFlow.await(() -> {
            AppointmentRequest config = ConfigManager.getInstance().getCached(AppointmentRequest.class);
            return config != null && loaded.test(config);
        });
    }
}
