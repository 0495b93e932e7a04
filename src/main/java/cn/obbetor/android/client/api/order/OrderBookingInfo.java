/*
 * Holds one booking and its list of orders. Gson can fill it through the SerializedName keys, or
 * the JSONObject constructor can fill it from the same keys. The two paths differ on absent
 * fields: Gson leaves a missing string null, while the constructor's optString sets "". Both leave
 * numbers at 0.
 */
package cn.obbetor.android.client.api.order;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/** A booking (one call for one or more drivers) and its orders. */
public class OrderBookingInfo implements Serializable {
    @SerializedName("booking_id")
    private String bookingId;
    @SerializedName("booking_type")
    private String bookType;
    @SerializedName("number")
    private int number;
    @SerializedName("driver_id")
    private String driverId;
    @SerializedName("driver_name")
    private String driverName;
    @SerializedName("contact_phone")
    private String contactPhone;
    @SerializedName("address")
    private String address;
    @SerializedName("bonus_sn")
    private String bonusSN;
    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;
    /** "yyyy-MM-dd HH:mm:ss". */
    @SerializedName("order_time")
    private String orderTime;
    /** 1 for a placeholder booking shown before the server has it. */
    @SerializedName("fake")
    private int fake;
    /**
     * Initialized here, so an object made by either constructor, including one given a null json,
     * starts with an empty list rather than null.
     */
    @SerializedName("orders")
    private ArrayList<OrderDetailInfo> orders = new ArrayList<>();

    public OrderBookingInfo() {
    }

    /** From a booking of the c.my.drivers answer; a null json leaves everything empty. */
    public OrderBookingInfo(JSONObject json) {
        // A null json returns before any field is set: strings stay null, numbers stay 0 and
        // orders stays empty.
        if (json == null) {
            return;
        }
        bookingId = json.optString("booking_id");
        bookType = json.optString("booking_type");
        number = json.optInt("number");
        driverId = json.optString("driver_id");
        driverName = json.optString("driver_name");
        contactPhone = json.optString("contact_phone");
        address = json.optString("address");
        bonusSN = json.optString("bonus_sn");
        // Missing or non-numeric coordinates become 0, a point at 0,0 rather than an error.
        lat = json.optDouble("lat", 0);
        lng = json.optDouble("lng", 0);
        orderTime = json.optString("order_time");
        fake = json.optInt("fake");
        JSONArray array = json.optJSONArray("orders");
        // A missing orders array adds nothing. Every element becomes an OrderDetailInfo, even one
        // that isn't an object, which is built from the null that optJSONObject then returns.
        for (int i = 0; array != null && i < array.length(); i++) {
            orders.add(new OrderDetailInfo(array.optJSONObject(i)));
        }
    }

    public String getBookingId() { return bookingId; }
    public String getBookType() { return bookType; }
    public int getNumber() { return number; }
    public String getDriverId() { return driverId; }
    public String getDriverName() { return driverName; }
    public String getContactPhone() { return contactPhone; }
    public String getAddress() { return address; }
    public String getBonusSN() { return bonusSN; }
    public double getLat() { return lat; }
    public double getLng() { return lng; }
    public String getOrderTime() { return orderTime; }
    public int getFake() { return fake; }
    /**
     * Returns the list itself, so changes made through it alter the booking.
     */
    public ArrayList<OrderDetailInfo> getOrders() { return orders; }
    public void setOrders(ArrayList<OrderDetailInfo> orders) { this.orders = orders; }
}
