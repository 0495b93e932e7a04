/*
 * Holds one booking together with what was submitted for it, what the server returned and its
 * current state. It also reports the number from whichever of the two sources is present.
 */
package cn.obbetor.android.client.module.order;

import cn.obbetor.android.client.api.order.OrderBookingInfo;

public class OrderBookingItem {
	private String bookingId;
	private OrderSubmitInfo submitInfo;
	private OrderBookingInfo bookingInfo;
	/**
	 * This stays null until setState is called.
	 */
	private OrderBookingState state;
	public String getBookingId() {
		return bookingId;
	}
	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}
	public OrderSubmitInfo getSubmitInfo() {
		return submitInfo;
	}
	public void setSubmitInfo(OrderSubmitInfo submitInfo) {
		this.submitInfo = submitInfo;
	}
	public OrderBookingInfo getBookingInfo() {
		return bookingInfo;
	}
	public void setBookingInfo(OrderBookingInfo bookingInfo) {
		this.bookingInfo = bookingInfo;
	}
	public OrderBookingState getState() {
		return state;
	}
	public void setState(OrderBookingState state) {
		this.state = state;
	}
	
	// get number, from submit info first, then booking info
	public int getNumber() {
		if (submitInfo != null) {
			return submitInfo.getNumber();
		}
		if (bookingInfo != null) {
			return bookingInfo.getNumber();
		}
		// The result is 0 when neither source is set.
		return 0;
	}
	
	@Override
	public String toString() {
		return "OrderBookingItem{" +
				"bookingId='" + bookingId + '\'' +
				", submitInfo=" + submitInfo +
				", bookingInfo=" + bookingInfo +
				", state=" + state +
				'}';
	}
}
