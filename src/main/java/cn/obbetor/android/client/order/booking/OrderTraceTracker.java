/*
 * Runs one polling chain per order number. finishTrace seeds an empty trace when none is stored
 * and makes the first request. Each success merges the response into the stored trace, notifies
 * the listener and schedules the next request after the delay the response asks for. Each error
 * retries after 5 seconds. The map is the only switch: once an entry is removed or the map is
 * cleared, that chain stops at its next check, and stopAll also drops queued loads.
 */
package cn.obbetor.android.client.order.booking;

import android.os.Handler;
import android.os.Looper;

import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.model.beans.EDJOrderTraceInfo;
import cn.obbetor.android.client.model.beans.OrderTraceResponse;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each tracked order's driving trace up to date: it polls c.order.trace from the last point
 * on, at the interval the server asks for, as long as the trace is kept (the listener removes it
 * once the order has reached its destination).
 */
public class OrderTraceTracker {

    public interface TraceListener {
        void onTraceUpdated(String driverId, String orderNumber, String orderID, EDJOrderTraceInfo traceInfo);
    }

    /**
     * Posts to the main looper, so each scheduled load starts on the main thread, whichever thread
     * scheduled it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by order number; each value is the trace built up so far, and its trajectTime is sent
     * as the point to continue from.
     */
    private final Map<String, EDJOrderTraceInfo> traces = new HashMap<>();
    private TraceListener listener;

    public void setListener(TraceListener listener) {
        this.listener = listener;
    }

    /** Tracks the order's trace until it is finished. */
    public void finishTrace(final String bookingId, final String orderNumber, final String orderId) {
        if (!traces.containsKey(orderNumber)) {
            traces.put(orderNumber, new EDJOrderTraceInfo());
        }
        load(bookingId, orderNumber, orderId);
    }

    private void load(final String bookingId, final String orderNumber, final String orderId) {
        EDJOrderTraceInfo current = traces.get(orderNumber);
        if (current == null) {
            return;
        }
        // Sending the stored trajectTime asks only for points after the last one received.
        OrderApi.getOrderTrace(orderId, current.trajectTime, new ResponseListener<OrderTraceResponse>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, OrderTraceResponse response) {
                EDJOrderTraceInfo info = traces.get(orderNumber);
                if (info == null) {
                    return;
                }
                // The stored object is updated, not replaced, so the listener and getTrace see the
                // same instance.
                info.copyTrace(response);
                if (listener != null) {
                    listener.onTraceUpdated(bookingId, orderNumber, orderId, info);
                }
                scheduleNext(bookingId, orderNumber, orderId, info.next);
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                // The fixed 5-second retry does not depend on any earlier next value.
                scheduleNext(bookingId, orderNumber, orderId, 5);
            }
        });
    }

    private void scheduleNext(final String bookingId, final String orderNumber, final String orderId, int seconds) {
        // This check is what ends a chain after removeTrace or stopAll; a load already queued also
        // finds no entry and returns.
        if (!traces.containsKey(orderNumber)) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                load(bookingId, orderNumber, orderId);
            }
        }, Math.max(1, seconds) * 1000L);
    }

    public EDJOrderTraceInfo getTrace(String orderNumber) {
        return traces.get(orderNumber);
    }

    public void removeTrace(String orderNumber) {
        traces.remove(orderNumber);
    }

    public void stopAll() {
        traces.clear();
        // A null token removes every pending load this handler holds, not just one order's.
        handler.removeCallbacksAndMessages(null);
    }
}
