/*
 * Serializable holder for one order's booking progress. It carries the state enum, the booking and
 * pay info from server responses, the addresses, the city, the estimate, the equity fee items, the
 * poll detail and the page info. Most members are plain accessors, but three values are derived.
 * The driver phone is stored in and read from bookingInfo.bookingType. The ETA prefers a positive
 * page ETA and otherwise uses bookingInfo.number. Pending mode holds when booking info is missing
 * or its fake flag is 1. The booking and pay info setters are package-private, so only classes in
 * this package can replace them.
 */
package cn.obbetor.android.client.order.booking;

import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.daijia.DaijiaEquityInfo;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.module.order.OrderBookingState;
import cn.obbetor.android.client.order.response.BookingInfo;
import cn.obbetor.android.client.order.response.MatchOrderInfo;
import cn.obbetor.android.client.order.response.PollRecommendOrder;

import java.io.Serializable;
import java.util.List;

public class OrderContext implements Serializable {

    private OrderBookingState state;

    private BookingInfo bookingInfo;

    private MatchOrderInfo payInfo;

    private String cityName;
    private String startAddress;
    private String endAddress;

    /**
     * 预估费用
     */
    private EstimateCost estimateCost;

    /**
     * 代驾权益
     */
    public List<DaijiaEquityInfo> feeItems;

    public boolean flagged = false;


    public void setFeeItems(List<DaijiaEquityInfo> feeItems) {
        this.feeItems = feeItems;
    }

    public PollRecommendOrder detail;

    private OrderInfo2 page;

    /**
     * Does nothing until bookingInfo is set; the phone is written into bookingType, so anything
     * reading bookingType afterwards sees the phone.
     */
    public void setDriverPhone(String driverPhone) {
        if (null != bookingInfo) {
            bookingInfo.bookingType = driverPhone;
        }
    }

    /**
     * Returns null when no booking info has been set yet.
     */
    public String getDriverPhone() {
        if (null != bookingInfo) {
            return bookingInfo.bookingType;
        }
        return null;
    }

    public List<DaijiaEquityInfo> getFeeItems() {
        return feeItems;
    }

    public EstimateCost getEstimateCost() {
        return this.estimateCost;
    }

    public String getEndAddress() {
        return this.endAddress;
    }

    /**
     * A page ETA is used only when the page exists and its ETA is above zero; otherwise
     * bookingInfo.number is used, e.g. page ETA 0 with number 7 gives 7; with neither object
     * present the result is 0.
     */
    public int getEta() {
        if (page != null && page.getEta() > 0) {
            return page.getEta();
        }
        if (bookingInfo != null) {
            return bookingInfo.number;
        }
        return 0;
    }

    public PollRecommendOrder getDetail() {
        return this.detail;
    }


    public String getCityName() {
        return cityName;
    }

    public MatchOrderInfo getPayInfo() {
        return payInfo;
    }

    public OrderBookingState getState() {
        return state;
    }

    public OrderInfo2 getPage() {
        return page;
    }

    /**
     * Missing booking info counts as pending; with booking info present, only a fake value of
     * exactly 1 is pending, so 0 or 2 are not.
     */
    public boolean isPendingMode() {
        if (bookingInfo == null) {
            return true;
        } else return bookingInfo.fake == 1;
    }

    public void setDetail(PollRecommendOrder detail) {
        this.detail = detail;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public BookingInfo getBookingInfo() {
        return bookingInfo;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setPage(OrderInfo2 page) {
        this.page = page;
    }

    void setBookingInfo(BookingInfo bookingInfo) {
        this.bookingInfo = bookingInfo;
    }

    void setPayInfo(MatchOrderInfo payInfo) {
        this.payInfo = payInfo;
    }

    /**
     * state.name() runs before the assignment, so a null state throws NullPointerException and
     * leaves the previous state in place; every change is logged by name.
     */
    public void setState(OrderBookingState state) {
        Logger.create("setState OrderBookingState").debug(state.name(), new Object[0]);
        this.state = state;
    }

    public void setEstimateCost(EstimateCost estimateCost) {
        this.estimateCost = estimateCost;
    }
}
