/*
 * A Volley request that signs its parameters once, in the constructor, and parses the whole answer
 * body with a plain Gson. At construction it decides from the type whether a non-zero code becomes
 * an ApiError. parseNetworkResponse turns any failure while reading the body into a ParseError,
 * and deliverResponse hands the parsed value to the listener.
 */
package cn.obbetor.android.client.api.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import cn.obbetor.android.client.module.park.data.response.GoBackResponse;
import cn.obbetor.android.client.module.park.data.response.MsgResponse;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Sends a call like JsonRequest and parses the whole answer into the type. For BaseActivityInfo types and the
 * park answers a code other than 0 gives an ApiError instead; the park answers whose callers read the code
 * (MsgResponse itself, GoBackResponse) and other answer types (BaseResponse) carry their code.
 */
public class GsonRequest<T> extends Request<T> {
    static final Gson GSON = new Gson();
    private final Map<String, String> params;
    private final Type type;
    private final Response.Listener<T> listener;
    private final boolean checkCode;

    public GsonRequest(int method, Type type, Map<String, String> params, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        this(method, BaseRequest.getUrl(params), type, params, listener, errorListener);
    }

    public GsonRequest(int method, String url, Type type, Map<String, String> params, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        // The signature and its timestamp are fixed here; the same signed map goes to the URL
        // builder and to getParams.
        this(BaseRequest.signParams(params), method, url, type, listener, errorListener);
    }

    private GsonRequest(Map<String, String> signed, int method, String url, Type type, Response.Listener<T> listener,
                        Response.ErrorListener errorListener) {
        super(method, JsonRequest.buildUrl(method, url, signed), errorListener);
        this.params = signed;
        this.type = type;
        this.listener = listener;
        Class<?> raw = TypeToken.get(type).getRawType();
        // && binds tighter than ||: BaseActivityInfo subclasses always check the code, and
        // MsgResponse subclasses check it except for MsgResponse and GoBackResponse themselves.
        this.checkCode = BaseActivityInfo.class.isAssignableFrom(raw) || MsgResponse.class.isAssignableFrom(raw)
                && raw != MsgResponse.class && raw != GoBackResponse.class;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = JsonRequest.bodyOf(response);
            // Parsing to a JSONObject first means an answer that isn't a JSON object fails as a
            // ParseError, even when no code check is wanted.
            JSONObject json = new JSONObject(body);
            // A missing code counts as 0, which means success.
            if (checkCode && json.optInt("code", 0) != 0) {
                return Response.error(ApiError.from(json));
            }
            // The whole body is parsed, not its data field, so type describes the full answer.
            T result = GSON.fromJson(body, type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener drops the result silently.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
