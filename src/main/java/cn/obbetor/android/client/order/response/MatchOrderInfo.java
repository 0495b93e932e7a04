package cn.obbetor.android.client.order.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A special-price order being matched: its match id, addresses and the customer's position. */
public class MatchOrderInfo implements Serializable {
    @SerializedName("match_id")
    public String matchId;
    @SerializedName("start_address")
    public String startAddress;
    @SerializedName("end_address")
    public String endAddress;
    @SerializedName("customer_lat")
    public double customerLat;
    @SerializedName("customer_lng")
    public double customerLng;
}
