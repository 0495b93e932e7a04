/*
 * Sends two requests through the app's API layer to the stub server and blocks with AppFlow.await
 * until a callback fills a one-element array. A lambda can write into such an array, though not
 * into a plain local variable. The nearby-drivers call must leave parsed drivers and arrival
 * minutes in app-wide state. The login with a wrong code must end in an ApiError that carries the
 * server's code and text.
 */
package cn.obbetor.android.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.obbetor.android.client.AppFlow;
import cn.obbetor.android.client.ServerTest;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.model.beans.DriverInfo;
import stubserver.State;

/** One call through the request layer to the server stand-in, and its rule for answers with an error code. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest extends ServerTest {
    @Test
    public void nearbyDriversArriveParsed() {
        final JSONObject[] answer = new JSONObject[1];
        // The call must return a request object, and any error callback fails the test at once.
        assertNotNull(DriverApi.getNearbyDrivers("", "", "", null, new LatLng(39.92, 116.41), true, "0", "", 0,
                response -> answer[0] = response, error -> { throw new AssertionError(error); }));
        AppFlow.await(() -> answer[0] != null);

        // Asks the stub state for the same eight drivers near the same point; the first driver's
        // id and name must match, so both lists must be in the same order.
        List<State.Driver> expected = server.state.driversNear(39.92, 116.41, 8);
        List<DriverInfo> drivers = AppState.getDriverList();
        assertEquals(expected.size(), drivers.size());
        assertEquals(expected.get(0).id, drivers.get(0).getDriverId());
        assertEquals(expected.get(0).name, drivers.get(0).getName());
        // The minutes in the raw JSON answer must equal what the app stored in its nearby info.
        assertEquals(answer[0].optInt("minutes_to_arrive"), AppGlobals.locationApi.getNearbyInfo().getMinutesToArrive());
    }

    @Test
    public void errorCodeReachesOnErrorWithServersMessage() {
        // The server holds 1234 for this phone while the app sends 0000, so the login must be
        // refused.
        server.state.loginCodes.put("13800000001", "1234");
        final VolleyError[] error = new VolleyError[1];
        ApiRequests.login("13800000001", "0000", "1", "", new ResponseListener<String>() {
            @Override
            public void onSuccess(RequestHandle handle, String token) {
                throw new AssertionError("logged in with a wrong code");
            }

            @Override
            public void onError(RequestHandle handle, VolleyError e) {
                error[0] = e;
            }
        });
        AppFlow.await(() -> error[0] != null);
        assertTrue(error[0] instanceof ApiError);
        // Both the code 1 and the message come from the server's refusal, not from the app.
        assertEquals(1, ((ApiError) error[0]).code);
        assertEquals("验证码错误，请重新输入", error[0].getMessage());
    }
}
