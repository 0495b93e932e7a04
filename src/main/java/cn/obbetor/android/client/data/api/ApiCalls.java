/*
 * Wraps RequestHandle sends so that callers get plain callbacks instead of a ResponseListener.
 * load decodes the answer into the given type and reports (0, result, "") on success, while send
 * ignores the answer body and reports (0, ""). On failure both report the code from codeOf and the
 * error's message, and load passes null data. Both return the handle right after sending, before
 * any answer arrives, and skip a null callback.
 */
package cn.obbetor.android.client.data.api;

import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.util.callback.ConfigCallback;

import com.android.volley.VolleyError;

import java.lang.reflect.Type;
import java.util.Map;

/** Sends a call for the older screens' APIs and answers (code, data, message) or (code, message); code -1 for the network. */
public final class ApiCalls {
    private ApiCalls() {
    }

    /**
     * An ApiError carries the server's own code; any other Volley error, such as a timeout or a
     * lost connection, maps to -1.
     */
    static int codeOf(VolleyError error) {
        return error instanceof ApiError ? ((ApiError) error).code : -1;
    }

    public static <T> RequestHandle load(Map<String, String> params, Type type, final ConfigCallback<Integer, T, String> callback) {
        RequestHandle handle = new RequestHandle(params);
        handle.send(type, new ResponseListener<T>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, T result) {
                if (callback != null) {
                    callback.onResult(0, result, "");
                }
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                if (callback != null) {
                    callback.onResult(codeOf(error), null, error.getMessage());
                }
            }
        });
        return handle;
    }

    public static RequestHandle send(Map<String, String> params, final ResultCallback2<Integer, String> callback) {
        RequestHandle handle = new RequestHandle(params);
        // Object.class lets any JSON body decode, because only success or failure matters to this
        // caller.
        handle.send(Object.class, new ResponseListener<Object>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, Object result) {
                if (callback != null) {
                    callback.onResult(0, "");
                }
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                if (callback != null) {
                    callback.onResult(codeOf(error), error.getMessage());
                }
            }
        });
        return handle;
    }
}
