/*
 * Turns one JSON reply into the polling fields next, pollingCount and timeout, plus an
 * OrderDetailInfo built from its nested "driver" object. The JSON constructor fills everything in
 * one pass through parse. The no-argument constructor leaves the ints at 0 and orderInfo null for
 * the setters to fill.
 */
package cn.obbetor.android.client.api.order;

import org.json.JSONObject;

public class DriverPositionResponse {
    private int next;
    private int pollingCount;
    private int timeout;
    private OrderDetailInfo orderInfo;
    
    public DriverPositionResponse() {
    }
    
    public DriverPositionResponse(JSONObject obj) {
        parse(obj);
    }
    
    /**
     * Missing or non-numeric int keys become 0 through optInt.
     */
    private void parse(JSONObject obj) {
        setNext(obj.optInt("next"));
        setPollingCount(obj.optInt("polling_count"));
        setTimeout(obj.optInt("timeout"));
        // optJSONObject gives null when "driver" is absent or is not an object, and
        // OrderDetailInfo's parser reads from its argument directly, so the reply must carry that
        // object.
        JSONObject driverJson = obj.optJSONObject("driver");
        orderInfo = new OrderDetailInfo(driverJson);
    }
    
    public int getNext() {
        return next;
    }
    
    public void setNext(int next) {
        this.next = next;
    }
    
    public int getPollingCount() {
        return pollingCount;
    }
    
    public void setPollingCount(int pollingCount) {
        this.pollingCount = pollingCount;
    }
    
    public int getTimeout() {
        return timeout;
    }
    
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    
    public OrderDetailInfo getOrderInfo() {
        return orderInfo;
    }
    
    public void setOrderInfo(OrderDetailInfo orderInfo) {
        this.orderInfo = orderInfo;
    }
    
    @Override
    public String toString() {
        return "DriverPositionResponse{" + "next=" + next + ", pollingCount=" + pollingCount
                + ", timeout=" + timeout + ", orderInfo=" + orderInfo + '}';
    }
}
