/*
 * Carries one polling result for an order, filled by Gson from the named keys: the next and
 * pollingState values, a poll count, a timeout, the matched order details, a recommended order and
 * equity entries.
 */
package cn.obbetor.android.client.order.response;

import cn.obbetor.android.client.daijia.DaijiaEquityInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderPollingData {

    public static final int POLLING_STATE_101 = 101;
    public static final int POLLING_STATE_102 = 102;
    public static final int POLLING_STATE_103 = 103;
    public static final int POLLING_STATE_104 = 104;

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("next")
    public int next;

    @SerializedName("polling_state")
    public int pollingState;

    @SerializedName("polling_count")
    public int pollingCount;

    @SerializedName("timeout")
    public int timeout;

    @SerializedName("order_detail")
    public MatchOrderInfo orderDetail;

    @SerializedName("recommend_order")
    public PollRecommendOrder recommendOrder;

    @SerializedName("equity_info")
    public List<DaijiaEquityInfo> equityInfo;
}
