/*
 * Applies the option picked on the booking-time wheel. The option text goes into the drive-time
 * view, and its mapped offset in milliseconds sets both the booking time from now and the timeout.
 */
package cn.obbetor.android.client.activity;

import android.content.DialogInterface;

import cn.obbetor.android.client.util.CheckUtil;

import kankan.wheel.widget.WheelView;

/** OK in the booking-time wheel: shows the chosen option and sets the booking time and timeout from it. */
class WheelConfirmListener implements DialogInterface.OnClickListener {
    private final OrdersActivity activity;
    private final WheelView wheel;

    WheelConfirmListener(OrdersActivity activity, WheelView wheel) {
        this.activity = activity;
        this.wheel = wheel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String option = activity.timeOptions[wheel.getCurrentItem()];
        Long millis = activity.timeMillisMap.get(option);
        activity.driveTimeView.setText(option);
        // An option with no entry in timeMillisMap only changes the label. Example: 1,800,000 ms
        // gives timeoutSeconds "1800".
        if (millis != null) {
            CheckUtil.setBookingTime(System.currentTimeMillis() + millis);
            activity.timeoutSeconds = String.valueOf(millis / 1000);
        }
    }
}
