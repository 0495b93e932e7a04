package cn.obbetor.android.client.order.booking.detail;

import android.text.TextUtils;

import com.android.volley.VolleyError;

import java.util.HashSet;
import java.util.Set;

import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.order.response.OrderDetailResponse;

/** Fetches the detail of a daijia order from the server and hands it to its listener. */
public class DaijiaOrderDetailLoader {

    public interface Listener {
        void onOrderDetailUpdate(OrderDetailResponse orderDetail, boolean isUpdateDetail);
    }

    private Listener listener;
    private final Set<String> loading = new HashSet<String>();

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Requests the detail of an order. Unless forced, an order whose request is still running is
     * not requested again. isUpdateDetail is passed on to the listener.
     */
    public void loadOrderDetail(final String orderId, boolean force, final boolean isUpdateDetail) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        synchronized (loading) {
            if (!force && loading.contains(orderId)) {
                return;
            }
            loading.add(orderId);
        }
        OrderApi.getProgressOrderDetail(orderId, new ResponseListener<OrderDetailResponse>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, OrderDetailResponse result) {
                done(orderId);
                if (result != null && listener != null) {
                    listener.onOrderDetailUpdate(result, isUpdateDetail);
                }
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                done(orderId);
            }
        });
    }

    private void done(String orderId) {
        synchronized (loading) {
            loading.remove(orderId);
        }
    }
}
