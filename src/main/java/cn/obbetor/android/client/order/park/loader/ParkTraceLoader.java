/*
 * On each PollingLoader tick, asks for the order's trace as a list of number triples. It turns
 * each usable triple into a ParkTrace and delivers the whole list to the listener. Failed requests
 * are ignored, and the next tick simply asks again.
 */
package cn.obbetor.android.client.order.park.loader;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.module.park.data.ParkRequestFactory;
import cn.obbetor.android.client.module.park.data.response.ParkTrace;

/** Polls the driving trace of a park order; points come as [lng, lat, time]. */
public class ParkTraceLoader extends PollingLoader {

    public interface Listener {
        void onParkTraces(List<ParkTrace> traceList);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void load(String orderId) {
        ParkRequestFactory.getTrace(orderId, new ResponseListener<List<List<Double>>>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, List<List<Double>> points) {
                if (listener == null || points == null) {
                    return;
                }
                List<ParkTrace> traces = new ArrayList<ParkTrace>();
                for (List<Double> point : points) {
                    // Null or short points are skipped, so the list can be shorter than the
                    // answer, or empty.
                    if (point != null && point.size() >= 3) {
                        // Index 1 goes first, then index 0, then the time as text; for example,
                        // [116.4, 39.9, 1.7E9] gives (39.9, 116.4, "1.7E9").
                        traces.add(new ParkTrace(point.get(1), point.get(0), String.valueOf(point.get(2))));
                    }
                }
                listener.onParkTraces(traces);
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
            }
        });
    }
}
