/*
 * Receives the refreshed list of in-progress orders after a destination change and hands it to the
 * app's location service. Errors are ignored, and nothing happens when no location service exists.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.order.response.OrdersResponse;

import com.android.volley.VolleyError;

class DestinationRefreshCallback implements ResponseListener<OrdersResponse> {
    DestinationRefreshCallback(ModifyDestinationDialog dialog) {
        this.dialog = dialog;
    }

    final ModifyDestinationDialog dialog;

    @Override
    public void onSuccess(RequestHandle requestHandle, OrdersResponse baseResponse) {
        // The location service can be absent. In that case the response is dropped without any
        // refresh.
        if (EDJApp.getInstance().getLocationService() == null) {
            return;
        }
        EDJApp.getInstance().getLocationService().refreshOrders(baseResponse.orders);
    }

    @Override
    public void onError(RequestHandle requestHandle, VolleyError baseResponse) {
    }
}
