/*
 * Serializable holder filled through setters, where most accessors only store and return a value.
 * Three add logic. getSubmitTime falls back from submitTime to orderTime to createTime.
 * getCouponAmount returns the coupon only while useCoupon is set. setSubmitTime takes epoch
 * milliseconds and wraps them in a Date. orderLevel starts as an empty string; the other reference
 * fields start null and the numbers start at zero.
 */
package cn.obbetor.android.client.module.order;

import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.booking.OrderType;

import java.io.Serializable;
import java.util.Date;

/** An order as the customer submitted it: addresses, times, fees and the choices made. */
public class OrderInfo implements Serializable {
    /**
     * Kept apart from Order.orderId; nothing here keeps the two in step.
     */
    private String orderId;
    private OrderType orderType;
    private String bookingType;
    private AddressInfo2 startAddress;
    private AddressInfo2 endAddress;
    private String phone;
    private double latitude;
    private double longitude;
    /**
     * orderTime and then createTime are the fallbacks that getSubmitTime uses when submitTime is
     * unset.
     */
    private Date orderTime;
    private Date createTime;
    private Date submitTime;
    private long bookingTime;
    private long appointmentTime;
    private long timeLimit;
    private EstimateCost estimateCost;
    private int estimateFee;
    /**
     * couponMoney counts only while useCoupon is true; see getCouponAmount.
     */
    private int couponMoney;
    private boolean useCoupon;
    /**
     * Stored independently. Nothing here derives totalFee, fee or payAmount from one another, or
     * from estimateFee and the coupon.
     */
    private int totalFee;
    private int fee;
    private String tip;
    private String remark;
    private String extraNote;
    private String orderExtra;
    private String source;
    private String channel;
    private boolean autoPay;
    private boolean flag;
    /** The order's level code, e.g. "1" normal, "31" appointment. */
    private String orderLevel = "";
    private int payAmount;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public OrderType getOrderType() { return orderType; }
    public void setOrderType(OrderType orderType) { this.orderType = orderType; }
    public String getBookingType() { return bookingType; }
    public void setBookingType(String bookingType) { this.bookingType = bookingType; }
    public AddressInfo2 getStartAddress() { return startAddress; }
    public void setStartAddress(AddressInfo2 startAddress) { this.startAddress = startAddress; }
    public AddressInfo2 getEndAddress() { return endAddress; }
    public void setEndAddress(AddressInfo2 endAddress) { this.endAddress = endAddress; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public Date getOrderTime() { return orderTime; }
    public void setOrderTime(Date orderTime) { this.orderTime = orderTime; }
    public Date getCreateTime() { return createTime; }
    public void setCreateTime(Date createTime) { this.createTime = createTime; }
    /** The time the order was submitted; the order time when not set apart. */
    public Date getSubmitTime() { return submitTime != null ? submitTime : (orderTime != null ? orderTime : createTime); }
    /**
     * Wraps epoch milliseconds, for example System.currentTimeMillis(), in a new Date. From then
     * on getSubmitTime returns it ahead of orderTime and createTime. Before that, getSubmitTime
     * returns orderTime, then createTime, and null when all three are unset.
     */
    public void setSubmitTime(long submitTime) { this.submitTime = new Date(submitTime); }
    public long getBookingTime() { return bookingTime; }
    public void setBookingTime(long bookingTime) { this.bookingTime = bookingTime; }
    public long getAppointmentTime() { return appointmentTime; }
    public void setAppointmentTime(long appointmentTime) { this.appointmentTime = appointmentTime; }
    /** Seconds the order waits for a driver. */
    public long getTimeLimit() { return timeLimit; }
    public void setTimeLimit(long timeLimit) { this.timeLimit = timeLimit; }
    public EstimateCost getEstimateCost() { return estimateCost; }
    public void setEstimateCost(EstimateCost estimateCost) { this.estimateCost = estimateCost; }
    public int getEstimateFee() { return estimateFee; }
    public void setEstimateFee(int estimateFee) { this.estimateFee = estimateFee; }
    /**
     * Example: couponMoney 500 with useCoupon false gives 0, and setting useCoupon to true gives
     * 500. The stored amount is kept either way, so switching the flag back restores it.
     */
    public int getCouponAmount() { return useCoupon ? couponMoney : 0; }
    public void setCouponMoney(int couponMoney) { this.couponMoney = couponMoney; }
    public void setUseCoupon(boolean useCoupon) { this.useCoupon = useCoupon; }
    public int getTotalFee() { return totalFee; }
    public void setTotalFee(int totalFee) { this.totalFee = totalFee; }
    public int getFee() { return fee; }
    public void setFee(int fee) { this.fee = fee; }
    public String getTip() { return tip; }
    public void setTip(String tip) { this.tip = tip; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getExtraNote() { return extraNote; }
    public void setExtraNote(String extraNote) { this.extraNote = extraNote; }
    public String getOrderExtra() { return orderExtra; }
    public void setOrderExtra(String orderExtra) { this.orderExtra = orderExtra; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public boolean isAutoPay() { return autoPay; }
    public void setAutoPay(boolean autoPay) { this.autoPay = autoPay; }
    public String getOrderLevel() { return orderLevel; }
    /**
     * Passing null replaces the empty default, so getOrderLevel can then return null.
     */
    public void setOrderLevel(String orderLevel) { this.orderLevel = orderLevel; }
    public int getPayAmount() { return payAmount; }
    public void setPayAmount(int payAmount) { this.payAmount = payAmount; }
    public boolean getFlag() { return flag; }
    public void setFlag(boolean flag) { this.flag = flag; }
}
