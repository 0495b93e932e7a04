/*
 * Booking reply whose data object carries the booking id, order time, a timeout and a private
 * booking type. hasData reports whether the server sent that object at all. orderSubmitInfo
 * carries no SerializedName annotation.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;
import cn.obbetor.android.client.order.booking.OrderInfo2;

import com.google.gson.annotations.SerializedName;

public class OrderBookingResponse extends BaseResponse {

    @SerializedName("data")
    public Data data;
    public OrderInfo2 orderSubmitInfo;

    public boolean hasData() {
        return data != null;
    }

    /**
     * Field names match the JSON keys directly, since none carries SerializedName. booking_type
     * has no accessor here.
     */
    public class Data {
        public String booking_id;

        public String order_time;

        public int timeout;

        private String booking_type;
    }

}
