/*
 * The JSON constructor reads flat fields with opt calls, so missing keys leave strings null and
 * numbers 0. The nested steps array and driver object are converted through the shared Gson
 * instance by turning each JSON object back into text. Orders built with the other constructors
 * have no steps or driver info. status is stored as its integer code and mapped to an OrderState
 * on each read. driverState, detail and orderInfo are never read from JSON; callers set them.
 */
package cn.obbetor.android.client.module.order;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.beans.OrderDriverInfo;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.data.order.model.OrderStep;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.response.OrderState;

/**
 * One order of the user: what was submitted (orderInfo), the server's detail and its driver, as the
 * order screens show it. Built from the order detail JSON, or kept by OrderManager after a submit.
 */
public class Order implements Serializable {

    /** Start and end of an order. */
    public static class AddressPair implements Serializable {
        private final AddressInfo2 startAddress;
        private final AddressInfo2 endAddress;

        /**
         * Either address may be null; the pair is built without checks.
         */
        public AddressPair(AddressInfo2 startAddress, AddressInfo2 endAddress) {
            this.startAddress = startAddress;
            this.endAddress = endAddress;
        }

        public AddressInfo2 getStartAddress() {
            return startAddress;
        }

        public AddressInfo2 getEndAddress() {
            return endAddress;
        }
    }

    public String orderId;
    public String bookingId;
    public String bookingType;
    public String source;
    /**
     * Raw status code; getStatus maps it through OrderState.fromCode each time.
     */
    public int status;
    public OrderInfo orderInfo;
    public String driverId;
    public String driverName;
    public String driverPhone;
    public String driverAvatarUrl;
    public String driverYears;
    public String driverStar;
    public String orderCount;
    public boolean goldDriver;
    public String carType;
    public String distance;
    public String startTime;
    public String imageUrl;
    public String lat;
    public String lng;
    public String priceParam;
    public int payChannelState;
    /** Non-zero while the order waits to be paid. */
    public int needPay;
    public boolean safeCall;
    public AddressInfo2 startAddress;
    public AddressInfo2 endAddress;
    private OrderDriverInfo driverInfo;
    /**
     * Starts empty and is never reassigned; the JSON constructor only appends to it, and getSteps
     * hands out this same list.
     */
    private List<OrderStep> steps = new ArrayList<OrderStep>();
    private OrderDetail detail;
    /**
     * Every new Order starts as Calling; only setDriverState changes it.
     */
    private DriverState driverState = DriverState.Calling;

    public Order() {
    }

    public Order(String orderId, OrderInfo orderInfo) {
        this.orderId = orderId;
        this.orderInfo = orderInfo;
    }

    /** Reads the order detail JSON. */
    public Order(JSONObject json) {
        // optString with a null fallback keeps absent keys null instead of turning them into empty
        // strings.
        orderId = json.optString("order_id", null);
        bookingId = json.optString("booking_id", null);
        bookingType = json.optString("booking_type", null);
        source = json.optString("source", null);
        status = json.optInt("status", 0);
        driverId = json.optString("driver_id", null);
        driverName = json.optString("driver_name", null);
        driverPhone = json.optString("driver_phone", null);
        driverAvatarUrl = json.optString("driver_avatar", null);
        driverYears = json.optString("driver_years", null);
        driverStar = json.optString("driver_star", null);
        orderCount = json.optString("order_count", null);
        // Flags arrive as ints. Only 1 counts as true, so 2 or a missing key gives false.
        goldDriver = json.optInt("gold_driver", 0) == 1;
        carType = json.optString("car_type", null);
        distance = json.optString("distance", null);
        startTime = json.optString("start_time", null);
        imageUrl = json.optString("image_url", null);
        lat = json.optString("lat", null);
        lng = json.optString("lng", null);
        priceParam = json.optString("price_param", null);
        payChannelState = json.optInt("pay_channel_state", 0);
        needPay = json.optInt("need_pay", 0);
        safeCall = json.optInt("safe_call", 0) == 1;
        // Entries of steps that are not objects are skipped. Each object is parsed by Gson from
        // its text, so OrderStep's Gson mapping decides which keys are read.
        JSONArray stepArray = json.optJSONArray("steps");
        if (stepArray != null) {
            for (int i = 0; i < stepArray.length(); i++) {
                JSONObject step = stepArray.optJSONObject(i);
                if (step != null) {
                    steps.add(AppGlobals.gson.fromJson(step.toString(), OrderStep.class));
                }
            }
        }
        // Without a driver object, driverInfo stays null.
        JSONObject driver = json.optJSONObject("driver");
        if (driver != null) {
            driverInfo = AppGlobals.gson.fromJson(driver.toString(), OrderDriverInfo.class);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public OrderState getStatus() {
        return OrderState.fromCode(status);
    }

    /**
     * Builds a new pair on each call from this order's startAddress and endAddress fields, not
     * from orderInfo's addresses.
     */
    public AddressPair getAddressPair() {
        return new AddressPair(startAddress, endAddress);
    }

    public List<OrderStep> getSteps() {
        return steps;
    }

    public OrderDriverInfo getDriverInfo() {
        return driverInfo;
    }

    /** Whether the order runs with the safe-call (number protection) service. */
    public boolean isSafeCall() {
        return safeCall;
    }

    public OrderDetail getDetail() {
        return detail;
    }

    public void setDetail(OrderDetail detail) {
        this.detail = detail;
    }

    public DriverState getDriverState() {
        return driverState;
    }

    public void setDriverState(DriverState driverState) {
        this.driverState = driverState;
    }
}
