/*
 * Mutable, serializable record of one booking as the customer filled it in: the booking type and
 * time, the pickup address with its coordinates, and the customer's own coordinates. It also holds
 * the contact numbers, driver count, chosen driver, coupon and display flags. Callers fill it with
 * setters and read it back through getters that return the fields as stored, with two exceptions.
 * The address name falls back to the address, and the phone falls back to the mobile, so a reader
 * gets a value whenever either field of each pair is set.
 */
package cn.obbetor.android.client.module.order;


import java.io.Serializable;
import java.util.Date;

/** What the customer submitted for a booking: where, for whom, how many drivers, the coupon. */
public class OrderSubmitInfo implements Serializable {
    private OrderBookingType bookingType;
    /**
     * The setter keeps the caller's Date object itself, so later changes to that Date show through
     * here.
     */
    private Date submitTime;
    private String address;
    private String addressName;
    private boolean addressEdited;
    private double latitude;
    private double longitude;
    /**
     * Kept separate from latitude and longitude and only written here; both pairs stay 0.0 until
     * set.
     */
    private double userLatitude;
    private double userLongitude;
    private String mobile;
    private String phone;
    /**
     * Starts at 1 so a booking counts one unless setNumber changes it; the setter accepts any int,
     * zero and negatives included.
     */
    private int number = 1;
    private String driverId;
    private String driverName;
    private String bonusSN;
    private String bonusName;
    private boolean useCoupon;
    private boolean showNameOnly;
    private boolean multiplayer;

    public OrderBookingType getBookingType() { return bookingType; }
    public void setBookingType(OrderBookingType bookingType) { this.bookingType = bookingType; }
    public Date getSubmitTime() { return submitTime; }
    public void setSubmitTime(Date submitTime) { this.submitTime = submitTime; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    /**
     * Falls back to address when no name was set, e.g. address set and name null returns the
     * address; returns null only when both are null.
     */
    public String getAddressName() { return addressName != null ? addressName : address; }
    public void setAddressName(String addressName) { this.addressName = addressName; }
    public boolean isAddressEdited() { return addressEdited; }
    public void setAddressEdited(boolean addressEdited) { this.addressEdited = addressEdited; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setUserLatitude(double userLatitude) { this.userLatitude = userLatitude; }
    public void setUserLongitude(double userLongitude) { this.userLongitude = userLongitude; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    /**
     * Same fallback as getAddressName: a null phone returns mobile.
     */
    public String getPhone() { return phone != null ? phone : mobile; }
    public void setPhone(String phone) { this.phone = phone; }
    public int getNumber() { return number; }
    public void setNumber(int number) { this.number = number; }
    public String getDriverId() { return driverId; }
    public void setDriverId(String driverId) { this.driverId = driverId; }
    public String getDriverName() { return driverName; }
    public void setDriverName(String driverName) { this.driverName = driverName; }
    public String getBonusSN() { return bonusSN; }
    public void setBonusSN(String bonusSN) { this.bonusSN = bonusSN; }
    public String getBonusName() { return bonusName; }
    public void setBonusName(String bonusName) { this.bonusName = bonusName; }
    public boolean isUseCoupon() { return useCoupon; }
    public void setUseCoupon(boolean useCoupon) { this.useCoupon = useCoupon; }
    public boolean isShowNameOnly() { return showNameOnly; }
    public void setShowNameOnly(boolean showNameOnly) { this.showNameOnly = showNameOnly; }
    public boolean isMultiplayer() { return multiplayer; }
    public void setMultiplayer(boolean multiplayer) { this.multiplayer = multiplayer; }
}
