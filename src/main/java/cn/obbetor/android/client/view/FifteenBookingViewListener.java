/*
 * Callbacks from the countdown view, for reaching zero and for a close tap.
 */
package cn.obbetor.android.client.view;

public interface FifteenBookingViewListener {
	public void onTimeEnd(FifteenBookingView view);
	public void onCanceled(FifteenBookingView view);
}
