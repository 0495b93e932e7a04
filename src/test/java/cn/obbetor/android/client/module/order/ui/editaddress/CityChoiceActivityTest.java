/*
 * Checks the round trip from the address screen to the city picker and back. Robolectric records
 * activity starts without running them. The test therefore takes the intent that
 * SelectAddressActivity asked for and builds CityChoiceActivity from it. Once the server's cities
 * are listed, it taps Shanghai and hands the picker's result back with receiveResult, the way
 * onActivityResult would receive it. The address screen's city label must then read the chosen
 * city.
 */
package cn.obbetor.android.client.module.order.ui.editaddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.model.net.CityItem;
import cn.obbetor.android.client.module.order.ui.submit.CityChoiceActivity;

/** City picker: the address screen's city label opens CityChoiceActivity with the server's cities (c.city.list); the tapped city comes back and becomes the search city. */
@RunWith(RobolectricTestRunner.class)
public class CityChoiceActivityTest extends ServerTest {
    @Test
    public void chosenCityReturnsToTheAddressScreen() {
        TestOrders.login(server, "13800000635");
        // These extras open the address screen in start mode, for picking the pick-up place.
        Intent start = new Intent().putExtra("keyHint", "您在哪儿上车").putExtra("addressFrom", SelectAddressActivity.MODE_START)
                .putExtra("showCommonAddr", true).putExtra("callbackKey", "city-test");
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class, start).setup().get();
        // Lets the screen's startup finish before the city label is tapped.
        AppFlow.settle(600);
        AppFlow.tap(select.findViewById(R.id.tv_city_name));
        // The recorded intent is reused twice: to build the picker, and as the key when its result
        // is returned.
        ShadowActivity.IntentForResult asked = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(CityChoiceActivity.class.getName(), asked.intent.getComponent().getClassName());

        CityChoiceActivity choice = Robolectric.buildActivity(CityChoiceActivity.class, asked.intent).setup().get();
        ListView cities = choice.findViewById(R.id.country_lvcountry);
        // The adapter stays empty until the server's city list arrives.
        AppFlow.await(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
        // -1 means not found; if a name matches more than once, the last match wins.
        int shanghai = -1;
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            CityItem c = (CityItem) cities.getAdapter().getItem(i);
            if ("上海".equals(c.getName())) {
                shanghai = i;
            }
        }
        // The city must be found at an index above 0; a missing city leaves -1 and fails here.
        assertTrue(shanghai > 0);
        // Clicked with a null view; the position is passed as the id as well.
        cities.performItemClick(null, shanghai, shanghai);
        assertTrue(choice.isFinishing());
        Intent picked = shadowOf(choice).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        // The picker finishes at once with RESULT_OK and puts the tapped city's id in a string
        // extra.
        assertEquals("2", picked.getStringExtra("cityId"));

        // Delivers the picker's result to the address screen as onActivityResult would; the label
        // update is checked right after.
        shadowOf(select).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        assertEquals("上海", ((TextView) select.findViewById(R.id.tv_city_name)).getText().toString());
    }
}
