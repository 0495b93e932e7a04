/*
 * Lists the four states a booking can be in: Calling, Timeout, Accept and Refuse.
 */
package cn.obbetor.android.client.module.order;

public enum OrderBookingState {
	Calling, Timeout, Accept, Refuse
}
