/*
 * Callback for code that reacts when the booking order items change.
 */
package cn.obbetor.android.client.data;

public interface OrderBookingItemsListener {
    public void onOrderBookingItemsChanged();
}
