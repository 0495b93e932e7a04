package cn.obbetor.android.client.data.api;

import cn.obbetor.android.client.api.OrderApi;

/** The action of a booking call: SUBMIT lets the server check it first, CONFIRM_SUBMIT places it after the user agreed. */
public final class BookingFlags {
    public static final String SUBMIT = OrderApi.confirmAction;
    public static final String CONFIRM_SUBMIT = OrderApi.doAction;

    private BookingFlags() {
    }
}
