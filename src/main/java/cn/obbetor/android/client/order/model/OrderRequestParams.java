/*
 * Bundles the fields of an order request for Gson. orderId starts as an empty string rather than
 * null, option carries free-form JSON, and scene and type default to 0.
 */
package cn.obbetor.android.client.order.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class OrderRequestParams {

    @SerializedName("orderId")
    public String orderId = "";

    @SerializedName("option")
    public JsonObject option;

    @SerializedName("scene")
    public int scene;

    @SerializedName("type")
    public int type;
}
