/*
 * Drives the account screen's first common-place slot from start to finish. The test logs in a
 * server user and seeds a preferred location, so the address search has a city to work in. It then
 * opens the editor from the slot, types a query and picks the first result. Finally it checks that
 * the server's user record holds that place and that the slot shows its name. Robolectric does not
 * carry an activity result back to its caller, so the test passes the editor's result to the
 * account screen itself before reading the slot.
 */
package cn.obbetor.android.client.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.TestOrders;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.cache.LocationManager2;
import stubserver.State;

/** Profile: a common place picked from the account screen is saved through c.my.infosave and shown in its slot. */
@RunWith(RobolectricTestRunner.class)
public class EditCommonAddressTextActivityTest extends ServerTest {
    @Test
    public void pickedCommonPlaceIsSavedToTheProfile() {
        State.User user = TestOrders.login(server, "13800000636");
        AddressInfo2 here = AddressInfo2.of(39.9087, 116.4605);
        here.name = here.address = "国贸";
        here.cityName = "北京";
        here.cityId = "1";
        // Creates the location manager before the price API is given the address; the await below
        // then holds until that same manager reports a preferred address.
        LocationManager2.getInstance();
        AppGlobals.priceApi.setAddress(here, true, 0, false);
        AppFlow.await(() -> LocationManager2.getInstance().getPreferredAddress() != null);

        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        AppFlow.settle(300);
        AppFlow.tap(account.findViewById(R.id.layout_common_place1));
        Activity editor = AppFlow.next(account);
        assertTrue(editor instanceof EditCommonAddressTextActivity);
        ((EditText) editor.findViewById(R.id.ui_edit_city_input)).setText("望京");
        ListView results = editor.findViewById(R.id.ui_edit_city_list);
        // Search results fill in after the text changes, so the test waits for at least one row
        // before it reads item 0.
        AppFlow.await(() -> results.getAdapter().getCount() > 0);
        AddressInfo2 picked = (AddressInfo2) results.getAdapter().getItem(0);
        results.performItemClick(null, 0, 0);

        // The empty check runs first, so get(0) cannot throw while the server has not yet stored
        // any address.
        AppFlow.await(() -> !user.addresses.isEmpty() && picked.name.equals(user.addresses.get(0).get("name")));
        Map<String, Object> saved = user.addresses.get(0);
        assertEquals(picked.latitude, (Double) saved.get("lat"), 1e-6);
        AppFlow.await(editor::isFinishing);
        // Delivers the editor's result code and intent to the account screen, keyed by the intent
        // the account screen started, as the system would.
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent,
                shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(picked.name, ((TextView) account.findViewById(R.id.tv_common_place1_name)).getText().toString());
    }
}
