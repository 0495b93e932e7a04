/*
 * Volley request whose parameters are signed before it is built and whose answer must be a JSON
 * object. The public constructors chain into the private one: the first takes its url from
 * BaseRequest.getUrl, the second signs the map with BaseRequest.signParams, and the private one
 * puts the signed map into the url for GET or keeps it for the body through getParams.
 */
package cn.obbetor.android.client.api.request;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.util.Map;

/** Sends a call (url from the "method" parameter, signed common parameters) and hands the whole JSON answer over. */
public class JsonRequest extends Request<JSONObject> {
    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public JsonRequest(int method, Map<String, String> params, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        this(method, BaseRequest.getUrl(params), params, listener, errorListener);
    }

    public JsonRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        this(method, BaseRequest.signParams(params), url, listener, errorListener);
    }

    private JsonRequest(int method, Map<String, String> signed, String url, Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener) {
        super(method, buildUrl(method, url, signed), errorListener);
        this.params = signed;
        this.listener = listener;
    }

    /**
     * Static because it runs inside the super call, before any field is set. For GET, each signed
     * pair is appended as an encoded query parameter, e.g. {a=1, b=x y} adds ?a=1&b=x%20y; other
     * methods get the url unchanged.
     */
    static String buildUrl(int method, String url, Map<String, String> signed) {
        if (method != Method.GET) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    static String bodyOf(NetworkResponse response) throws Exception {
        // Uses the charset from the Content-Type header, or UTF-8 when the header names none.
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // A body that is not a JSON object fails here and becomes a ParseError.
        try {
            return Response.success(new JSONObject(bodyOf(response)), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // With a null listener the answer is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
