package cn.obbetor.android.client.api;

import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;


/** Safety center calls. */
public class HttpApi extends BaseRequest implements ApiMethods {

    /** The safety entry for an order; orderId "" for the entry outside orders. */
    public static RequestHandle getSafeEnterData(String orderId, ResponseListener<SafeEnterData> listener) {
        return send(createParams("method", SECURITY_INFO, "order_id", orderId), SafeEnterData.class, listener);
    }

    /** data: the JSON list of the stored police-report records. */
    public static RequestHandle reportPolice(String data, ResponseListener<Object> listener) {
        return send(createParams("method", SECURITY_WARNING, "data", data), Object.class, listener);
    }

    /** status "1" grants trip audio recording, "0" revokes it. */
    public static RequestHandle grantAudio(String status, ResponseListener<Object> listener) {
        return send(createParams("method", SECURITY_TRIP_RECORDING_UPDATE, "status", status), Object.class, listener);
    }
}
