/*
 * Maps one JSON polling reply to driver and order ids, the counters next, pollingState and
 * pollingCount, and a timeout. The JSON constructor fills these through parse. text is never read
 * from JSON and stays null unless setText is called, though toString prints it.
 */
package cn.obbetor.android.client.api.order;

import org.json.JSONObject;

public class OrderPollingResponse {
    private String driverId;
    private String orderId;
    private int next;
    private int pollingState;
    private int pollingCount;
    private String text;
    private int timeout;
    
    /**
     * Leaves the strings null and the ints 0 for callers that fill the object with setters.
     */
    public OrderPollingResponse() {
    }
    
    public OrderPollingResponse(JSONObject obj) {
        parse(obj);
    }
    
    /**
     * Missing string keys become empty strings through optString, and missing or non-numeric int
     * keys become 0 through optInt. After parsing, text is the only null field.
     */
    private void parse(JSONObject obj) {
        setDriverId(obj.optString("driver_id"));
        setOrderId(obj.optString("order_id"));
        setNext(obj.optInt("next"));
        setPollingCount(obj.optInt("polling_count"));
        setPollingState(obj.optInt("polling_state"));
        setTimeout(obj.optInt("timeout"));
    }
    
    public String getDriverId() {
        return driverId;
    }
    
    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }
    
    public String getOrderId() {
        return orderId;
    }
    
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    
    public int getNext() {
        return next;
    }
    
    public void setNext(int next) {
        this.next = next;
    }
    
    public int getPollingState() {
        return pollingState;
    }
    
    public void setPollingState(int pollingState) {
        this.pollingState = pollingState;
    }
    
    public int getPollingCount() {
        return pollingCount;
    }
    
    public void setPollingCount(int pollingCount) {
        this.pollingCount = pollingCount;
    }
    
    public String getText() {
        return text;
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    public int getTimeout() {
        return timeout;
    }
    
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    
    @Override
    public String toString() {
        return "OrderPollingResponse{" + "driverId='" + driverId + '\'' + ", orderId='" + orderId
                + '\'' + ", next=" + next + ", pollingState=" + pollingState + ", pollingCount="
                + pollingCount + ", text='" + text + '\'' + ", timeout=" + timeout + '}';
    }
    
}
