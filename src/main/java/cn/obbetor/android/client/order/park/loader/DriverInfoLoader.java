/*
 * Supplies the load step for PollingLoader. Each call asks the park request factory for the driver
 * of the given order id. The result goes to the listener when one is set.
 */
package cn.obbetor.android.client.order.park.loader;

import com.android.volley.VolleyError;

import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.module.park.data.ParkRequestFactory;
import cn.obbetor.android.client.module.park.data.response.DriverInfo;

/** Polls the driver of a park order. */
public class DriverInfoLoader extends PollingLoader {

    public interface Listener {
        void onDriverInfo(DriverInfo driverInfo);
    }

    /**
     * Read when each response arrives, so a listener set or cleared mid-request decides whether
     * that result is delivered.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void load(String orderId) {
        ParkRequestFactory.getDriverInfoByOrderId(orderId, new ResponseListener<DriverInfo>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, DriverInfo result) {
                if (listener != null) {
                    // The result is passed on as received, null included.
                    listener.onDriverInfo(result);
                }
            }

            // Errors are dropped: the listener hears only about successful responses.
            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
            }
        });
    }
}
