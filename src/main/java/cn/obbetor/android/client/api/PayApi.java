/*
 * Builds the payment calls: listing the pay channels, starting a unified payment, polling an
 * order's progress and querying a payment's status. Every call puts its parameters in a map from
 * createParams, sends it through a RequestHandle built from the shared ResponseParser, and
 * delivers the parsed result to a ResponseListener. The scene argument decides which keys carry
 * the order id and the fee: pre-pay, pay-for-another and normal orders each use different fields.
 */
package cn.obbetor.android.client.api;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import cn.obbetor.android.client.order.model.PayInfo;
import cn.obbetor.android.client.order.model.PayResponse;
import cn.obbetor.android.client.order.model.StatusResponse;
import cn.obbetor.android.client.api.parser.ResponseParser;
import cn.obbetor.android.client.api.request.BaseRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.order.response.PollOrderBean;
import cn.obbetor.android.client.module.payment.PayChannel;
import cn.obbetor.android.client.util.TypeUtils;

public class PayApi extends BaseRequest implements ApiMethods {

    /**
     * One parser is registered with a List of PayInfo, PayResponse, its WechatPayParams and
     * PollOrderBean. Every method here builds its handle from it.
     */
    private static ResponseParser endpoint = new ResponseParser(TypeUtils.newParameterizedType(List.class, PayInfo.class), PayResponse.class,
            PayResponse.WechatPayParams.class, PollOrderBean.class);

    public static RequestHandle getPayTypeList(int scene, int type, String order_id, String select_pay_channel,
                                               String pay_channel_list, int query_habit, int recharge_fee, String pre_pay_fee, String orderOption, ResponseListener<PayInfo> listener) {
        Map<String, String> extra = createParams(
                "method", "common.pay.pay_type_list",
                "scene", scene,
                "type", type,
                "option", orderOption,
                "query_habit", query_habit,
                "recharge_fee", recharge_fee,
                "order_id", order_id,
                "select_pay_channel", select_pay_channel,
                "pay_channel_list", pay_channel_list);

        // The order id is always sent as order_id. For a pre-pay scene it is also sent as
        // estimate_id together with pre_pay_fee. The two scene checks are separate ifs rather than
        // else-if, so a pay-for-another scene sends the same pre_pay_fee value under
        // agent_pay_fee.
        if (scene == PayChannel.PrePay.getValue()) {
            extra.put("estimate_id", order_id);
            extra.put("pre_pay_fee", pre_pay_fee);
        }

        if (scene == PayChannel.PayAnother.getValue()) {
            extra.put("agent_pay_fee", pre_pay_fee);
        }

        RequestHandle requestHandle = new RequestHandle(endpoint.build(), extra);
        requestHandle.send(PayInfo.class, listener);
        return requestHandle;
    }

    public static RequestHandle unifiedPay(int scene, int type, String order_id, String pay_channel_list, int recharge_fee, int need_pay, String pay_fee, String agent_callback_url, String
            orderOption, ResponseListener<JSONObject> listener) {

        Map<String, String> extra = createParams(
                "method", "common.pay.unified_pay",
                "scene", scene,
                "type", type,
                "pay_channel_list", pay_channel_list,
                "recharge_fee", recharge_fee,
                "need_pay", need_pay,
                "option", orderOption
        );

        // Exactly one key carries order_id, chosen by scene: estimate_id for pre-pay, order_number
        // for pay-for-another, and order_id otherwise. pay_fee and agent_callback_url are read
        // only in the pay-for-another branch, which also adds a fixed source value of "14".
        if (scene == PayChannel.PrePay.getValue()) {
            extra.put("estimate_id", order_id);
        } else if (scene == PayChannel.PayAnother.getValue()) {
            extra.put("order_number", order_id);
            extra.put("source", "14");
            extra.put("agent_pay_fee", pay_fee);
            extra.put("callback_url", agent_callback_url);
        } else {
            extra.put("order_id", order_id);
        }

        RequestHandle requestHandle = new RequestHandle(endpoint.build(), extra);
        requestHandle.send(JSONObject.class, listener);
        return requestHandle;
    }

    public static RequestHandle getOrderStatus(String orderNumber, ResponseListener<PollOrderBean> listener) {
        // The orderNumber argument goes out under the order_id key, and the reply is parsed as
        // PollOrderBean.
        Map<String, String> extra = createParams(
                "method", "c.progress_order.get_status",
                "order_id", orderNumber
        );
        RequestHandle requestHandle = new RequestHandle(endpoint.build(), extra);
        requestHandle.send(PollOrderBean.class, listener);
        return requestHandle;
    }

    public static RequestHandle queryPayStatus(String id, int scene, int type, ResponseListener<StatusResponse> listener) {
        // The id is always sent as estimate_id, whatever the scene. The scene and type travel
        // alongside it so the server can tell which payment is meant.
        Map<String, String> extra = createParams(
                "method", "common.pay.unified_query",
                "estimate_id", id,
                "scene", scene,
                "type", type
        );
        RequestHandle requestHandle = new RequestHandle(endpoint.build(), extra);
        requestHandle.send(StatusResponse.class, listener);
        return requestHandle;

    }
}
