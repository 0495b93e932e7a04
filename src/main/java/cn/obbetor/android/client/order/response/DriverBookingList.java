/*
 * Holds one list response in which BookingInfo records can arrive under drivers, bookings or both,
 * plus polling values and cancel-fee details; getDriverList merges the two lists.
 */
package cn.obbetor.android.client.order.response;

import cn.obbetor.android.client.order.response.BookingCancelFeeDetail;
import cn.obbetor.android.client.order.response.CancelFeeDetail;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DriverBookingList {
  @SerializedName("drivers")
  public List<BookingInfo> drivers;

  @SerializedName("bookings")
  public List<BookingInfo> bookings;

  @SerializedName("polling_count")
  public int pollingCount;

  @SerializedName("polling_state")
  public int pollingState;

  @SerializedName("next")
  public int next;

  @SerializedName("cancel_fee_detail")
  public List<CancelFeeDetail> cancelFeeDetail;

  @SerializedName("booking_cancel_fee_detail")
  public List<BookingCancelFeeDetail> bookingCancelFeeDetail;

  @SerializedName("discount_order")
  public List<MatchOrderInfo> discountOrder;

  private List<BookingInfo> driverList;

  public List<BookingInfo> getDriverList() {
    // Built on the first call only: drivers first, then bookings, with duplicates kept. Later
    // changes to either source list are not reflected, and when both are null the result is an
    // empty list.
    if (null == driverList) {
      driverList = new ArrayList<>();
      if (null != drivers) {
        driverList.addAll(drivers);
      }

      if (null != bookings) {
        driverList.addAll(bookings);
      }
    }

    return driverList;
  }
}
