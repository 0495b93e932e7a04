/*
 * parse walks data.orders once and builds one Booking from the first order seen for each
 * booking_id. The LinkedHashMap keeps bookings in first-seen order. A null data or a missing
 * "orders" array gives an empty list.
 */
package cn.obbetor.android.client.model.order;

import cn.obbetor.android.client.order.response.OrderState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** The user's current bookings, from the orders of c.progress_order.list grouped by booking id. */
public class BookingsResult {
    private final List<Booking> bookings = new ArrayList<>();

    public List<Booking> getBookings() {
        return bookings;
    }

    public static BookingsResult parse(JSONObject data) {
        BookingsResult result = new BookingsResult();
        JSONArray orders = data == null ? null : data.optJSONArray("orders");
        LinkedHashMap<String, Booking> byId = new LinkedHashMap<>();
        // The orders null check sits in the loop condition, so a missing array simply skips the
        // loop.
        for (int i = 0; orders != null && i < orders.length(); i++) {
            JSONObject o = orders.optJSONObject(i);
            // Later orders sharing a booking_id are skipped, and non-object entries are skipped
            // too. For example, orders [A1, B1, A2] give bookings A and B, in that order, built
            // from A1 and B1.
            if (o == null || byId.containsKey(o.optString("booking_id"))) {
                continue;
            }
            Booking booking = new Booking();
            booking.setBookingId(o.optString("booking_id"));
            booking.setBookingType(o.optString("channel"));
            booking.setPhone(o.optString("contact_phone"));
            booking.setBookingTime(o.optLong("booking_time"));
            booking.setCreateTime(o.optString("create_time"));
            // Status and message come from the first order of the booking only.
            booking.setStatus(OrderState.fromCode(o.optInt("order_state_code")));
            booking.setMessage(o.optString("order_state_title"));
            byId.put(booking.getBookingId(), booking);
        }
        result.bookings.addAll(byId.values());
        return result;
    }
}
