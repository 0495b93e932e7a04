/*
 * Builds and dispatches the park-module server calls. Each static method fills a String map whose
 * "method" entry is a path, mostly taken from ParkApiMethod, adds optional arguments only when
 * TextUtils.isEmpty reports them non-empty, and sends at once. Two dispatch styles coexist:
 * RequestHandle methods pass a response class and a ResponseListener to send, while the rest build
 * a GET GsonRequest, or a JsonRequest for AppPay, and add it to the shared RequestManager queue.
 * Each method returns the dispatched request; getCurrentOrder returns null and sends nothing when
 * no user is logged in.
 */
package cn.obbetor.android.client.module.park.data;

import android.text.TextUtils;

import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.GsonRequest;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.RequestManager;
import cn.obbetor.android.client.api.request.RequestQueue;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.model.beans.Reason;
import cn.obbetor.android.client.module.park.data.response.AccountInfo;
import cn.obbetor.android.client.module.park.data.response.AddressInfo;
import cn.obbetor.android.client.module.park.data.response.DriverInfo;
import cn.obbetor.android.client.module.park.data.response.FeeInfo;
import cn.obbetor.android.client.module.park.data.response.GoBackResponse;
import cn.obbetor.android.client.module.park.data.response.HistoryResponse;
import cn.obbetor.android.client.module.park.data.response.MsgResponse;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;
import cn.obbetor.android.client.module.park.data.response.ParkConfig;
import cn.obbetor.android.client.module.park.data.response.ServerPoint;
import cn.obbetor.android.client.module.park.data.response.ServiceInfo;
import cn.obbetor.android.client.module.park.data.response.TakenResponse;
import cn.obbetor.android.client.config2.UserSession;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * All members are static, so nothing here uses an instance of this BaseRequest subclass.
 */
public class ParkRequestFactory extends BaseRequest {


    /**
     * serviceId is left out when null or empty, so the server then receives only the method path;
     * send is given ServiceInfo as the response type along with the listener.
     */
    public static RequestHandle getServiceOrder(String serviceId, ResponseListener<ServiceInfo> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", ParkApiMethod.GET_SERVICE_ORDER);
        if (!TextUtils.isEmpty(serviceId)) {
            params.put("serviceId", serviceId);
        }
        RequestHandle handle = new RequestHandle(params);
        handle.send(ServiceInfo.class, listener);
        return handle;
    }

    /**
     * Same shape as getServiceOrder: the optional orderId goes under the key orderId, and the
     * response type is DriverInfo.
     */
    public static RequestHandle getDriverInfoByOrderId(String orderId, ResponseListener<DriverInfo> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", ParkApiMethod.GET_DRIVER_INFO_BY_ORDERID);
        if (!TextUtils.isEmpty(orderId)) {
            params.put("orderId", orderId);
        }
        RequestHandle handle = new RequestHandle(params);
        handle.send(DriverInfo.class, listener);
        return handle;
    }

    /**
     * Differs from getDriverInfoByOrderId only in path and key: workNo is sent under workNo when
     * non-empty, to the by-driver-number path.
     */
    public static RequestHandle getDriverInfoByWorkNo(String workNo, ResponseListener<DriverInfo> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", ParkApiMethod.GET_DRIVER_INFO_BY_NO);
        if (!TextUtils.isEmpty(workNo)) {
            params.put("workNo", workNo);
        }
        RequestHandle handle = new RequestHandle(params);
        handle.send(DriverInfo.class, listener);
        return handle;
    }

    /**
     * Carries nothing but the method entry; the GET request expects a MsgResponse body.
     */
    public static GsonRequest<MsgResponse> praiseAddress(Response.Listener<MsgResponse> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        RequestQueue queue = RequestManager.getRequestQueue();
        params.put("method", ParkApiMethod.PRAISE);
        GsonRequest<MsgResponse> priaseRequest = new GsonRequest<MsgResponse>(Request.Method.GET, MsgResponse.class, params, listener,
                errorListener);
        // The queue's add takes the error listener as well as the request. The same listener is
        // also passed to the request constructor, and every queue-based method here repeats this
        // pattern.
        queue.add(priaseRequest, errorListener);
        return priaseRequest;
    }

    /**
     * addressInfo must not be null, because its latitude and longitude are read unconditionally
     * and turned into strings by concatenation, so 31.2 becomes "31.2". The session token is
     * always added here, unlike in the other methods. hotIcon is sent under name and id under
     * type, each only when non-empty.
     */
    public static RequestHandle getAddressList(AddressInfo2 addressInfo, String hotIcon, String id, ResponseListener<AddressInfo> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", ParkApiMethod.ADDRESS_LIST);

        params.put("lat", "" + addressInfo.latitude);
        params.put("lng", "" + addressInfo.longitude);
        params.put("token", UserSession.getToken());
        if (!TextUtils.isEmpty(hotIcon)) {
            params.put("name", hotIcon);
        }
        if (!TextUtils.isEmpty(id)) {
            params.put("type", id);
        }
        RequestHandle handle = new RequestHandle(params);
        handle.send(AddressInfo.class, listener);
        return handle;
    }

    /**
     * orderId is put without an emptiness check, so a null or empty id is placed in the map as
     * given.
     */
    public static RequestHandle getServerPoint(String orderId, ResponseListener<ServerPoint> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", ParkApiMethod.GET_DRIVER_POINT);
        params.put("orderId", orderId);
        RequestHandle handle = new RequestHandle(params);
        handle.send(ServerPoint.class, listener);
        return handle;
    }

    /**
     * The path here is the literal string c.order.trace rather than a ParkApiMethod constant. send
     * receives List.class, while the listener is typed on a list of Double lists.
     */
    public static RequestHandle getTrace(String orderId, ResponseListener<List<List<Double>>> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "c.order.trace");
        params.put("orderId", orderId);
        RequestHandle handle = new RequestHandle(params);
        handle.send(List.class, listener);
        return handle;
    }


    /**
     * Asks the timeout-fee path about the given takenId, which is put unchecked, and expects
     * FeeInfo.
     */
    public static RequestHandle checkNeedPayBeforeTakeCar(String takenId, ResponseListener<FeeInfo> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", ParkApiMethod.GET_TIMEOUT_FEE);
        params.put("takenId", takenId);
        RequestHandle requestHandle = new RequestHandle(params);
        requestHandle.send(FeeInfo.class, listener);
        return requestHandle;
    }

    /**
     * The orderId argument is sent under the key parkingId, with no emptiness check; the reply
     * type is TakenResponse.
     */
    public static RequestHandle takeCar(String orderId, ResponseListener<TakenResponse> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("method", ParkApiMethod.CREATE_TAKE);
        params.put("parkingId", orderId);
        RequestHandle requestHandle = new RequestHandle(params);
        requestHandle.send(TakenResponse.class, listener);
        return requestHandle;
    }

    /**
     * Sends no arguments beyond the method path; the reply type is HistoryResponse.
     */
    public static GsonRequest getHistoryOrderList(Response.Listener<HistoryResponse> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        RequestQueue queue = RequestManager.getRequestQueue();
        params.put("method", ParkApiMethod.HISTORY_LIST);
        GsonRequest<HistoryResponse> historyRequest = new GsonRequest<HistoryResponse>(Request.Method.GET, HistoryResponse.class, params,
                listener, errorListener);
        queue.add(historyRequest, errorListener);
        return historyRequest;
    }

    /**
     * orderId is put unchecked, and the reply type is GoBackResponse.
     */
    public static GsonRequest goBackTakeCar(String orderId, Response.Listener<GoBackResponse> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", ParkApiMethod.GOBACK);
        params.put("orderId", orderId);
        RequestQueue queue = RequestManager.getRequestQueue();
        GsonRequest<GoBackResponse> request = new GsonRequest<GoBackResponse>(Request.Method.GET, GoBackResponse.class, params, listener, errorListener);
        queue.add(request, errorListener);
        return request;
    }

    /**
     * Coordinates become text through lat + "", which uses Double.toString. So 31.5 becomes
     * "31.5", while a magnitude below 0.001, such as 0.0001, becomes "1.0E-4". Both values are
     * always sent.
     */
    public static GsonRequest<OrderInfo> oneKeyPark(double lat, double lng, Response.Listener<OrderInfo> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        RequestQueue queue = RequestManager.getRequestQueue();
        params.put("method", ParkApiMethod.ONE_KEY_PARK);
        params.put("lat", lat + "");
        params.put("lng", lng + "");
        GsonRequest<OrderInfo> oneKeyParkRequest = new GsonRequest<OrderInfo>(Request.Method.GET, OrderInfo.class, params, listener,
                errorListener);
        queue.add(oneKeyParkRequest, errorListener);
        return oneKeyParkRequest;
    }

    /**
     * The address argument is sent under driverWorkNo, and only when non-empty; without it, only
     * the method path goes out. The reply type is OrderInfo.
     */
    public static GsonRequest createPark(String address, Response.Listener<OrderInfo> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", ParkApiMethod.CREATE_PARK);
        if (!TextUtils.isEmpty(address)) {
            params.put("driverWorkNo", address);
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        GsonRequest<OrderInfo> priaseRequest = new GsonRequest<OrderInfo>(Request.Method.GET, OrderInfo.class, params, listener,
                errorListener);
        queue.add(priaseRequest, errorListener);
        return priaseRequest;
    }

    /**
     * Returns null without sending when UserSession reports no login, so callers must check the
     * result for null before using it. orderId is optional and is left out when empty.
     */
    public static GsonRequest getCurrentOrder(String orderId, Response.Listener<OrderInfo> listener, Response.ErrorListener errorListener) {
        if (!UserSession.isLoggedIn()) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", ParkApiMethod.CURRENT_ORDER);
        if (!TextUtils.isEmpty(orderId)) {
            params.put("orderId", orderId);
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        GsonRequest<OrderInfo> priaseRequest = new GsonRequest<OrderInfo>(Request.Method.GET, OrderInfo.class, params, listener,
                errorListener);
        queue.add(priaseRequest, errorListener);
        return priaseRequest;
    }

    /**
     * orderId is put unchecked; the request is built on MsgResponse, and the listener receives a
     * MsgResponse.
     */
    public static GsonRequest<Reason> cancelOrder(String orderId, Response.Listener<MsgResponse> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        RequestQueue queue = RequestManager.getRequestQueue();
        params.put("method", ParkApiMethod.USER_CANCEL);
        params.put("orderId", orderId);
        GsonRequest cancelRequest = new GsonRequest<MsgResponse>(Request.Method.GET, MsgResponse.class, params, listener, errorListener);
        queue.add(cancelRequest, errorListener);
        return cancelRequest;
    }

    /**
     * ParkBouns.requestParkBouns calls this and copies ParkBounsList.bounsList into its cache;
     * only the method path is sent.
     */
    public static GsonRequest getBounsList(Response.Listener<ParkBounsList> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", ParkApiMethod.GET_COUPON_LIST);
        RequestQueue queue = RequestManager.getRequestQueue();
        GsonRequest<ParkBounsList> cancelRequest = new GsonRequest<ParkBounsList>(Request.Method.GET, ParkBounsList.class, params, listener, errorListener);
        queue.add(cancelRequest, errorListener);
        return cancelRequest;
    }

    /**
     * Both strings are put unchecked. driverWorkNo comes before takenId in the parameter list, so
     * swapping them at a call site would still compile and would send each value under the other
     * key.
     */
    public static GsonRequest rePark(String driverWorkNo, String takenId, Response.Listener<OrderInfo> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", ParkApiMethod.REPARK);
        params.put("takenId", takenId);
        params.put("driverWorkNo", driverWorkNo);
        RequestQueue queue = RequestManager.getRequestQueue();
        GsonRequest<OrderInfo> priaseRequest = new GsonRequest<OrderInfo>(Request.Method.GET, OrderInfo.class, params, listener,
                errorListener);
        queue.add(priaseRequest, errorListener);
        return priaseRequest;
    }

    /**
     * Unlike the other queue methods, this one uses JsonRequest, so the listener receives the raw
     * JSONObject instead of a Gson model. driverNumber and orderNo are sent only when non-empty,
     * as driverWorkNo and orderId.
     */
    public static JsonRequest AppPay(String driverNumber, String orderNo, int channel, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", ParkApiMethod.APP_PAY);
        if (!TextUtils.isEmpty(driverNumber)) {
            params.put("driverWorkNo", driverNumber);
        }
        if (!TextUtils.isEmpty(orderNo)) {
            params.put("orderId", orderNo);
        }
        // channel + "" is never empty, so thirdPayChannel is always sent; channel 0, for example,
        // goes out as "0".
        if (!TextUtils.isEmpty(channel + "")) {
            params.put("thirdPayChannel", channel + "");
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        JsonRequest priaseRequest = new JsonRequest(Request.Method.GET, params, listener, errorListener);
        queue.add(priaseRequest, errorListener);
        return priaseRequest;
    }


    /**
     * orderId is optional and is sent only when non-empty; the reply type is AccountInfo.
     */
    public static GsonRequest getAccount(String orderId, Response.Listener<AccountInfo> listener,
            Response.ErrorListener errorListener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("method", ParkApiMethod.GET_ACCOUNT);
        if (!TextUtils.isEmpty(orderId)) {
            param.put("orderId", orderId);
        }
        RequestQueue queue = RequestManager.getRequestQueue();
        GsonRequest<AccountInfo> accuntListRequest = new GsonRequest<AccountInfo>(Request.Method.GET, AccountInfo.class, param, listener,
                errorListener);
        queue.add(accuntListRequest, errorListener);
        return accuntListRequest;
    }

    /**
     * Sends only the method path and expects a ParkConfig.
     */
    public static RequestHandle getConfig(ResponseListener<ParkConfig> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", ParkApiMethod.GET_PARK_CONFIG);
        RequestHandle handle = new RequestHandle(params);
        handle.send(ParkConfig.class, listener);
        return handle;
    }
}
