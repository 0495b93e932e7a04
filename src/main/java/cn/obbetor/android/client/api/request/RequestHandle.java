/*
 * Wraps one API call so it can be sent, retried and cancelled, and turns the server's JSON answer
 * into a typed result for two listeners. send stores a closure in sender and runs it; retry reruns
 * that closure. Each run makes a fresh POST JsonRequest on the shared queue. sendCount and
 * cancelled are shared by all runs and decide whether a late callback still delivers.
 */
package cn.obbetor.android.client.api.request;

import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

/**
 * One call: POSTs the parameters (see BaseRequest), then, for an answer with code 0, parses its member
 * "data" (or the member named by key; "" = the whole answer) into the type and hands it to the listener.
 * Any other code comes to onError as an ApiError; so do network and parse failures.
 */
public class RequestHandle {
    private final Gson gson;
    private final Map<String, String> params;
    private JsonRequest request;
    private JSONObject response;
    /**
     * Volatile so that a cancel made on one thread is seen by the delivery callback on another.
     */
    private volatile boolean cancelled;
    private Runnable sender;
    /**
     * Numbers each run; a callback delivers only if its number is still the latest, e.g. after
     * send and retry only run 2 delivers.
     */
    private int sendCount;

    public RequestHandle(Map<String, String> params) {
        this(null, params);
    }

    public RequestHandle(Gson gson, Map<String, String> params) {
        // A null Gson falls back to GsonRequest.GSON.
        this.gson = gson != null ? gson : GsonRequest.GSON;
        this.params = params;
    }

    public <T> void send(Type type, ResponseListener<T> listener) {
        send(type, "data", null, null, listener);
    }

    public <T> void send(Type type, String key, ResponseListener<T> listener) {
        send(type, key, null, null, listener);
    }

    public <T> void send(Type type, RetryPolicy retryPolicy, ResponseListener<T> listener) {
        send(type, "data", retryPolicy, null, listener);
    }

    /** first sees the result before listener (e.g. to complete it). */
    public <T> void send(Type type, ResponseListener<T> first, ResponseListener<T> listener) {
        send(type, "data", null, first, listener);
    }

    /**
     * The closure captures every argument, so retry repeats the same type, key, policy and
     * listeners.
     */
    private <T> void send(final Type type, final String key, final RetryPolicy retryPolicy,
                          final ResponseListener<T> first, final ResponseListener<T> listener) {
        sender = new Runnable() {
            @Override
            public void run() {
                queue(type, key, retryPolicy, first, listener);
            }
        };
        sender.run();
    }

    /** Sends the last call again, to the same listeners. */
    public void retry() {
        if (sender != null) {
            // Cancelling first stops the old request; cancelled must then be cleared, or the new
            // run's callbacks would drop their result.
            cancel();
            cancelled = false;
            sender.run();
        }
    }

    private <T> void queue(final Type type, final String key, RetryPolicy retryPolicy,
                           final ResponseListener<T> first, final ResponseListener<T> listener) {
        final int sentNo = ++sendCount;
        JsonRequest sent = new JsonRequest(Request.Method.POST, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                // Stored even when the run is cancelled or stale, so getResponse can hold an
                // answer no listener saw.
                response = json;
                if (cancelled || sentNo != sendCount) {
                    return;
                }
                // A missing code counts as 0, that is, success.
                if (json.optInt("code", 0) != 0) {
                    deliverError(ApiError.from(json), first, listener);
                    return;
                }
                T result;
                try {
                    result = parse(json, type, key);
                } catch (Exception e) {
                    // Parse failures reach the listeners through the same path as network errors.
                    deliverError(new ParseError(e), first, listener);
                    return;
                }
                // first always runs before listener, for success and for errors alike.
                if (first != null) {
                    first.onSuccess(RequestHandle.this, result);
                }
                if (listener != null) {
                    listener.onSuccess(RequestHandle.this, result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!cancelled && sentNo == sendCount) {
                    deliverError(error, first, listener);
                }
            }
        });
        request = sent;
        if (retryPolicy != null) {
            sent.setRetryPolicy(retryPolicy);
        }
        // The second argument is ignored by RequestQueue.add; errors come through the request's
        // own error listener.
        RequestManager.getRequestQueue().add(sent, null);
    }

    private <T> void deliverError(VolleyError error, ResponseListener<T> first, ResponseListener<T> listener) {
        if (first != null) {
            first.onError(this, error);
        }
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T parse(JSONObject json, Type type, String key) {
        Object value = TextUtils.isEmpty(key) ? json : json.opt(key);
        Class<?> raw = TypeToken.get(type).getRawType();
        // When the member is missing or null, collection, JSONArray and String types give null;
        // any other type is parsed from the whole answer instead.
        if (value == null || value == JSONObject.NULL) {
            if (Collection.class.isAssignableFrom(raw) || raw == JSONArray.class || raw == String.class) {
                return null;
            }
            value = json;
        }
        if (raw == Void.class) {
            return null;
        }
        // Returned only if the value has that class; asking for JSONArray when data is an object
        // gives null.
        if (raw == JSONObject.class || raw == JSONArray.class || raw == Object.class) {
            return raw.isInstance(value) ? (T) value : null;
        }
        if (raw == String.class) {
            // Numbers and objects become their text, e.g. 5 gives "5".
            return (T) value.toString();
        }
        return gson.fromJson(value.toString(), type);
    }

    public void cancel() {
        // The flag is set even before any send, so a later send delivers nothing until retry
        // clears it.
        cancelled = true;
        if (request != null) {
            request.cancel();
        }
    }

    public boolean isCanceled() {
        return cancelled;
    }

    /** The whole JSON answer, once it has come. */
    public JSONObject getResponse() {
        return response;
    }
}
