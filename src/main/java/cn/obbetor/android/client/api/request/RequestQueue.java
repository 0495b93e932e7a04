package cn.obbetor.android.client.api.request;

import com.android.volley.Request;
import com.android.volley.Response;

/** The app's queue: adds requests to Volley's queue, and cancels them by tag. */
public class RequestQueue {
    private final com.android.volley.RequestQueue queue;

    public RequestQueue(com.android.volley.RequestQueue queue) {
        this.queue = queue;
    }

    public <T> Request<T> add(Request<T> request, Response.ErrorListener errorListener) {
        return queue.add(request);
    }

    public void cancelAll(Object tag) {
        queue.cancelAll(tag);
    }
}
