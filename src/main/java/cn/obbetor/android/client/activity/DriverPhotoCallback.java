/*
 * Puts the driver photo loaded for DriverPositionActivity into its driverIcon view.
 */
package cn.obbetor.android.client.activity;

import android.graphics.Bitmap;

import cn.obbetor.android.client.util.ListenerUtil;

/** Shows the driver's photo once it has loaded. */
class DriverPhotoCallback implements ListenerUtil.ResultCallback<Bitmap> {
    private final DriverPositionActivity activity;

    DriverPhotoCallback(DriverPositionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Bitmap bitmap) {
        // Nothing is shown when loading gave no bitmap or the view is not yet set.
        if (bitmap != null && activity.driverIcon != null) {
            activity.driverIcon.setImageBitmap(bitmap);
        }
    }
}
