/*
 * Fetches the current park order once per PollingLoader tick and hands its data to the one
 * registered listener. The result arrives later, in the Volley response callback.
 */
package cn.obbetor.android.client.order.park.loader;

import com.android.volley.Response;

import cn.obbetor.android.client.module.park.data.ParkRequestFactory;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;

/** Polls the current park order. */
public class ParkOrderLoader extends PollingLoader {

    public interface Listener {
        void onOrderData(OrderInfo.OrderData orderData);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void load(String orderId) {
        ParkRequestFactory.getCurrentOrder(orderId, new Response.Listener<OrderInfo>() {
            @Override
            public void onResponse(OrderInfo response) {
                // With no listener or a null answer, this tick's result is dropped, and the next
                // tick asks again.
                if (listener != null && response != null) {
                    listener.onOrderData(response.data);
                }
            }
        }, null);
    }
}
