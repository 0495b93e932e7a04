/*
 * Runs one signed HTTP call through the shared Volley queue and blocks until the text answer
 * arrives or 30 seconds pass. The constructor copies the parameters as strings; execute signs
 * them, puts them in the query string for GET or in the body for POST, and turns any failure into
 * an InquiryResponse with code -1.
 */
package cn.obbetor.android.client.inquiry;

import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.RequestManager;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** A blocking call for InquiryBase's worker thread: sends the parameters (mode 1 POST, 2 GET) and returns the answer text. */
public class InquiryRequest {
    private static final int TIMEOUT_SECONDS = 30;
    private final Map<String, String> params = new HashMap<>();
    private final int mode;

    public InquiryRequest(Map<?, ?> params, int mode) {
        for (Map.Entry<?, ?> e : params.entrySet()) {
            // Entries with a null key or value are dropped; the rest become strings through
            // String.valueOf, so 5 becomes "5".
            if (e.getKey() != null && e.getValue() != null) {
                this.params.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        this.mode = mode;
    }

    /** Throws InquiryResponse when the call fails. */
    public String execute() {
        final Map<String, String> signed = BaseRequest.signParams(params);
        String url = BaseRequest.getUrl(params);
        // Mode 2 means GET; any other value, not only 1, means POST.
        int method = mode == 2 ? Request.Method.GET : Request.Method.POST;
        if (method == Request.Method.GET) {
            // The query begins with & when the URL already holds a ?, else with ?; every pair gets
            // a trailing &, and the last one is cut off below.
            StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
            for (Map.Entry<String, String> e : signed.entrySet()) {
                sb.append(android.net.Uri.encode(e.getKey())).append('=').append(android.net.Uri.encode(e.getValue())).append('&');
            }
            url = sb.substring(0, sb.length() - 1);
        }
        RequestFuture<String> future = RequestFuture.newFuture();
        // Volley asks getParams only for POST and PUT bodies, so for GET the signed map reaches
        // the server only through the URL; the future serves as both listener and error listener.
        StringRequest request = new StringRequest(method, url, future, future) {
            @Override
            protected Map<String, String> getParams() {
                return signed;
            }
        };
        future.setRequest(request);
        RequestManager.getRequestQueue().add(request, future);
        try {
            // Blocks the calling thread for up to 30 seconds, returning the body or throwing.
            return future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Timeouts, interruption and server errors alike become code -1 with the exception's
            // message.
            throw new InquiryResponse(-1, e.getMessage(), e);
        }
    }
}
