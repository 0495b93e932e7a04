/*
 * Parses one order-state entry from its JSONObject. A null object leaves content null, the status
 * Unknown and the timestamp 0.
 */
package cn.obbetor.android.client.api.order;

import java.io.Serializable;

import org.json.JSONObject;

/** One entry of order_all_states: a state code and the time (seconds) it was reached. */
public class OrderState implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    private OrderStatusCode statusCode = OrderStatusCode.Unknown;
    private long timestamp;

    public OrderState(JSONObject obj) {
        if (obj == null) {
            return;
        }
        content = obj.optString("order_state_content");
        // A missing code reads as 0 before OrderStatusCode.valueOf maps it; a missing timestamp
        // also reads as 0.
        statusCode = OrderStatusCode.valueOf(obj.optInt("order_state_code"));
        timestamp = obj.optLong("order_state_timestamp");
    }

    public String getContent() {
        return content;
    }

    public OrderStatusCode getStatusCode() {
        return statusCode;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
