/*
 * Gson-decoded page of order list items plus the integer next value sent beside them.
 */
package cn.obbetor.android.client.order.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrdersResponse {

    @SerializedName("orders")
    public List<OrderListItem> orders;

    @SerializedName("next")
    public int next;
}
