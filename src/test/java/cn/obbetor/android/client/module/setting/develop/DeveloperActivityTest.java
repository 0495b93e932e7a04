/*
 * Covers two developer screens: the simulated position and the API log. The first test types into
 * the latitude and longitude fields and checks that a blank entry is refused with a toast. It then
 * checks that valid numbers become the price API's location address and survive a reopened screen.
 * The second test makes a real config fetch against the test server and waits for its callback, so
 * the log has an entry before DeveloperActivity opens ApiStatisticsActivity. Each test gets its
 * own server, started in setUp and stopped in tearDown.
 */
package cn.obbetor.android.client.module.setting.develop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ad.model.HomeBanner;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.util.ObjectCache;
import stubserver.StubServer;

/** Developer options: a simulated position typed in becomes the app's location (an empty one is refused),
 *  and the API log lists the requests the app has made. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppFlow.startServer();
        ObjectCache.initCache(RuntimeEnvironment.getApplication());   // as LoadingActivity does at the start
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void simulatedPositionBecomesTheAppsLocation() {
        DeveloperActivity screen = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        AppFlow.tap(screen.findViewById(R.id.check_setting_position));
        EditText lat = screen.findViewById(R.id.edt_latitude);
        EditText lng = screen.findViewById(R.id.edt_longitude);

        // A single space counts as empty, with longitude left untouched, so saving must be refused
        // with the input-position toast and the screen must stay open.
        lat.setText(" ");
        AppFlow.tap(screen.findViewById(R.id.btn_setting_pos));
        assertEquals(screen.getString(R.string.setting_input_customer_position), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        lat.setText("31.2304");
        lng.setText("121.4737");
        AppFlow.tap(screen.findViewById(R.id.btn_setting_pos));
        assertEquals("保存模拟定位成功", ShadowToast.getTextOfLatestToast());
        AddressInfo2 located = AppGlobals.priceApi.getLocationAddress();
        // The tolerance of 1e-9 means the typed decimal text must reach the stored double
        // unchanged.
        assertEquals(31.2304, located.latitude, 1e-9);
        assertEquals(121.4737, located.longitude, 1e-9);
        // A successful save starts HomeActivity and finishes this screen.
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // reopened, the screen shows the saved position
        DeveloperActivity again = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        // A fresh screen must read the saved latitude back as the same text that was typed.
        assertEquals("31.2304", ((EditText) again.findViewById(R.id.edt_latitude)).getText().toString());
    }

    @Test
    public void apiLogListsTheAppsRequests() {
        // A one-element array lets the lambda record the callback, since it cannot assign a local
        // variable.
        boolean[] done = new boolean[1];
        // Fetching HomeBanner through ConfigManager makes the request the API log should then
        // list.
        ConfigManager.getInstance().fetch(HomeBanner.class, (banner, result) -> done[0] = true);
        AppFlow.await(() -> done[0]);

        DeveloperActivity developer = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        AppFlow.tap(developer.findViewById(R.id.rl_setting_api_log));
        ApiStatisticsActivity screen = (ApiStatisticsActivity) AppFlow.next(developer);
        ListView list = screen.findViewById(R.id.listview);
        // The list fills its rows after the screen opens, so the test waits for at least one child
        // before reading.
        AppFlow.await(() -> list.getChildCount() > 0);
        List<String> rows = AppFlow.texts(list);
        // The rows are flattened into text in order, and each request name is followed by its
        // count, which is why the count sits at the next index.
        int row = rows.indexOf("c.config.init --> home.banner");
        assertTrue(rows.toString(), row >= 0);
        assertEquals("1", rows.get(row + 1));   // one call, no failure
    }
}
