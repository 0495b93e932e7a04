/*
 * Loads one order's fee detail through ApiCalls.load and decodes the answer into OrderFeeDetail.
 */
package cn.obbetor.android.client.data.api;

import cn.obbetor.android.client.api.ApiMethods;
import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.beans.OrderFeeDetail;
import cn.obbetor.android.client.util.callback.ConfigCallback;

/** The fee detail of an order to pay (c.order.fee); answers (code, detail, message). */
public class FeeDetailService extends BaseRequest implements ApiMethods {

    public static RequestHandle getFeeDetail(String orderId, ConfigCallback<Integer, OrderFeeDetail, String> callback) {
        // On failure the callback gets a null detail and the error code, which is -1 for network
        // errors.
        return ApiCalls.load(createParams("method", ORDER_FEE, "order_id", orderId), OrderFeeDetail.class, callback);
    }
}
