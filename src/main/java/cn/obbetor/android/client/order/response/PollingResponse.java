/*
 * Gson-decoded polling reply: a next integer, the driver as an OrderItem, a polling count and a
 * timeout.
 */
package cn.obbetor.android.client.order.response;

import com.google.gson.annotations.SerializedName;

public class PollingResponse {

    @SerializedName("next")
    public int        next;

    @SerializedName("driver")
    public OrderItem driver;              // 司机信息

    @SerializedName("polling_count")
    public int        pollingCount;

    @SerializedName("timeout")
    public int        timeout;

}
