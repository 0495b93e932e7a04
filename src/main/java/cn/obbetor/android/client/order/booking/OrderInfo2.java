/*
 * Holds one booking as a Serializable bean: its addresses, contact, payment and coupon settings,
 * and the order numbers, id, timing and driver. Apart from getOrderId and getAddress, each
 * accessor reads or writes its own field. getOrderId falls back to the first order number.
 * getAddress prefers the start address object over the plain start name. The start coordinates,
 * the customer coordinates and the start address object are separate fields that nothing here
 * keeps in step.
 */
package cn.obbetor.android.client.order.booking;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

/** What the user submitted for a booking, kept with the order numbers the server gave it. */
public class OrderInfo2 implements Serializable {

    /**
     * Public and starts empty, so callers add to it directly; getOrderId reads its first entry
     * when no id is set.
     */
    public List<String> orderNumbers = new ArrayList<String>();
    public String source;
    /** How the contact is reached (the submit form's contact mode). */
    public int contactType;
    /**
     * Null until setOrderId is called; getOrderId covers that case from orderNumbers.
     */
    private String orderId;
    /**
     * Defaults to Single; getChannelType returns this same field.
     */
    private OrderType orderType = OrderType.Single;
    private boolean preset;
    private boolean isMulti;
    private boolean cashPay;
    private boolean useIncService;
    private boolean couponUsed;
    private String couponIds;
    private String couponName;
    private EstimateCost estimate;
    private double totalFee;
    private String driverId;
    private String driverName;
    private String phone;
    /**
     * Starts at 1 rather than 0; setNumber accepts any int.
     */
    private int number = 1;
    private String note;
    /**
     * Setting startAddress does not update startName, startLat or startLng, and those setters do
     * not touch it.
     */
    private AddressInfo2 startAddress;
    private AddressInfo2 endAddress;
    private String startName;
    private double startLat;
    private double startLng;
    /**
     * Kept apart from startLat and startLng, so the customer's own position can differ from the
     * start point.
     */
    private double customerLat;
    private double customerLng;
    private long bookingTime;
    private Date orderTime;
    private int timeout;
    private int eta;

    /**
     * With orderId null and orderNumbers ["A", "B"], this returns "A". Once a non-null id is set,
     * the id wins. A null id with an empty or null list gives null.
     */
    public String getOrderId() {
        if (orderId == null && orderNumbers != null && !orderNumbers.isEmpty()) {
            return orderNumbers.get(0);
        }
        return orderId;
    }

    public void setOrderId(String orderId) { this.orderId = orderId; }

    public OrderType getOrderType() { return orderType; }

    public void setOrderType(OrderType orderType) { this.orderType = orderType; }

    /** The channel the order was placed through, the same as its type. */
    public OrderType getChannelType() { return orderType; }

    public String getSource() { return source; }

    public void setSource(String source) { this.source = source; }

    public boolean isPreset() { return preset; }

    public void setPreset(boolean preset) { this.preset = preset; }

    public boolean isMulti() { return isMulti; }

    public void setIsMulti(boolean multi) { this.isMulti = multi; }

    public boolean isCashPay() { return cashPay; }

    public void setCashPay(boolean cashPay) { this.cashPay = cashPay; }

    public boolean isUseIncService() { return useIncService; }

    public void setUseIncService(boolean useIncService) { this.useIncService = useIncService; }

    public boolean isCouponUsed() { return couponUsed; }

    public void setCouponUsed(boolean couponUsed) { this.couponUsed = couponUsed; }

    public String getCouponIds() { return couponIds; }

    public void setCouponIds(String couponIds) { this.couponIds = couponIds; }

    public String getCouponName() { return couponName; }

    public void setCouponName(String couponName) { this.couponName = couponName; }

    public EstimateCost getEstimate() { return estimate; }

    public void setEstimate(EstimateCost estimate) { this.estimate = estimate; }

    public double getTotalFee() { return totalFee; }

    public void setTotalFee(double totalFee) { this.totalFee = totalFee; }

    public String getDriverId() { return driverId; }

    public void setDriverId(String driverId) { this.driverId = driverId; }

    public String getDriverName() { return driverName; }

    public void setDriverName(String driverName) { this.driverName = driverName; }

    /**
     * Pairs with setPhone; the names differ, but both use the phone field.
     */
    public String getContactPhone() { return phone; }

    public void setPhone(String phone) { this.phone = phone; }

    public int getNumber() { return number; }

    public void setNumber(int number) { this.number = number; }

    public String getNote() { return note; }

    public void setNote(String note) { this.note = note; }

    public AddressInfo2 getStartAddress() { return startAddress; }

    public void setStartAddress(AddressInfo2 startAddress) { this.startAddress = startAddress; }

    public AddressInfo2 getEndAddress() { return endAddress; }

    public void setEndAddress(AddressInfo2 endAddress) { this.endAddress = endAddress; }

    public String getStartName() { return startName; }

    /** The start address text. */
    public String getAddress() { return startAddress != null ? startAddress.address : startName; }

    /**
     * The same value as getStartLat; it does not read startAddress.
     */
    public double getLatitude() { return startLat; }

    public double getLongitude() { return startLng; }

    /** Minutes until the driver arrives, as the server estimated; 0 when unknown. */
    public int getEta() { return eta; }

    public void setEta(int eta) { this.eta = eta; }

    public void setStartName(String startName) { this.startName = startName; }

    public double getStartLat() { return startLat; }

    public void setStartLat(double startLat) { this.startLat = startLat; }

    public double getStartLng() { return startLng; }

    public void setStartLng(double startLng) { this.startLng = startLng; }

    public double getCustomerLat() { return customerLat; }

    public void setCustomerLat(double customerLat) { this.customerLat = customerLat; }

    public double getCustomerLng() { return customerLng; }

    public void setCustomerLng(double customerLng) { this.customerLng = customerLng; }

    public long getBookingTime() { return bookingTime; }

    public void setBookingTime(long bookingTime) { this.bookingTime = bookingTime; }

    public Date getOrderTime() { return orderTime; }

    public void setOrderTime(Date orderTime) { this.orderTime = orderTime; }

    /** Seconds the server waits for a driver to accept. */
    public int getTimeout() { return timeout; }

    public void setTimeout(int timeout) { this.timeout = timeout; }
}
