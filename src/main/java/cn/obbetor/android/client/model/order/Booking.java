/*
 * Mutable booking record whose getters and setters store and hand back values as given, with no
 * checks. status starts as OrderState.Unknown rather than null, and orders starts as an empty
 * ArrayList. So a booking built by BookingsResult.parse, which sets neither the addresses nor the
 * orders, still yields a non-null status and list.
 */
package cn.obbetor.android.client.model.order;

import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.order.response.OrderState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A booking in the older order list: its state, route, times and orders. */
public class Booking implements Serializable {
    private String bookingId;
    private String bookingType;
    /**
     * Unknown default: getStatus() is not null unless setStatus(null) was called.
     */
    private OrderState status = OrderState.Unknown;
    private String message;
    private String phone;
    /**
     * Stored as a long from optLong in BookingsResult.parse, while createTime stays text.
     */
    private long bookingTime;
    private String createTime;
    /**
     * Addresses stay null unless set; parse does not set them.
     */
    private Address startLocation;
    private Address endLocation;
    private List<Order> orders = new ArrayList<>();

    public String getBookingId() { return bookingId; }
    public void setBookingId(String bookingId) { this.bookingId = bookingId; }
    public String getBookingType() { return bookingType; }
    public void setBookingType(String bookingType) { this.bookingType = bookingType; }
    public OrderState getStatus() { return status; }
    public void setStatus(OrderState status) { this.status = status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public long getBookingTime() { return bookingTime; }
    public void setBookingTime(long bookingTime) { this.bookingTime = bookingTime; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public Address getStartLocation() { return startLocation; }
    public void setStartLocation(Address startLocation) { this.startLocation = startLocation; }
    public Address getEndLocation() { return endLocation; }
    public void setEndLocation(Address endLocation) { this.endLocation = endLocation; }
    /**
     * getOrders returns the live list, so changes made through it alter this booking. setOrders
     * replaces the reference outright.
     */
    public List<Order> getOrders() { return orders; }
    public void setOrders(List<Order> orders) { this.orders = orders; }
}
