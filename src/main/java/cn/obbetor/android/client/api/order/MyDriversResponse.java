/*
 * Parses a JSON reply that lists drivers into the polling values next, pollingCount and
 * pollingState, plus one OrderBookingInfo per element of the "drivers" array, kept in array order.
 * The JSON constructor runs parse once. The field initializer creates the list before that, so
 * parse appends to an empty list.
 */
package cn.obbetor.android.client.api.order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDriversResponse {
    private int next;
    private int pollingCount;
    private int pollingState;
    private ArrayList<OrderBookingInfo> bookingInfoList = new ArrayList<OrderBookingInfo>();
    
    public MyDriversResponse() {
    }
    
    public MyDriversResponse(JSONObject obj) {
        parse(obj);
    }
    
    /**
     * Absent or non-numeric polling keys read as 0.
     */
    private void parse(JSONObject obj) {
        setNext(obj.optInt("next"));
        setPollingCount(obj.optInt("polling_count"));
        setPollingState(obj.optInt("polling_state"));
        
        // A missing key or a non-array value gives null, and an empty array adds nothing. Either
        // way the list stays empty rather than null.
        JSONArray driversJSONArray = obj.optJSONArray("drivers");
        if (driversJSONArray != null && driversJSONArray.length() > 0) {
            for (int idx = 0; idx < driversJSONArray.length(); ++idx) {
                JSONObject orderJson = driversJSONArray.optJSONObject(idx);
                OrderBookingInfo order = new OrderBookingInfo(orderJson);
                bookingInfoList.add(order);
            }
        }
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
    
    public int getPollingState() {
        return pollingState;
    }
    
    public void setPollingState(int pollingState) {
        this.pollingState = pollingState;
    }
    
    /**
     * Returns the live list, so changes the caller makes to it show up in this object.
     */
    public ArrayList<OrderBookingInfo> getBookingInfoList() {
        return bookingInfoList;
    }
    
    public void setBookingInfoList(ArrayList<OrderBookingInfo> bookingInfoList) {
        this.bookingInfoList = bookingInfoList;
    }
    
    @Override
    public String toString() {
        return "MyDriversResponse{" + "next=" + next + ", pollingCount=" + pollingCount
                + ", pollingState=" + pollingState + ", bookingInfoList=" + bookingInfoList + '}';
    }
}
