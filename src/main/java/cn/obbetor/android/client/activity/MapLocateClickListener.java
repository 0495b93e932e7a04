package cn.obbetor.android.client.activity;

import android.view.View;

/** The locate button of the driver-position map: centres on the last fix and asks for a new one. */
class MapLocateClickListener implements View.OnClickListener {
    private final DriverPositionActivity activity;

    MapLocateClickListener(DriverPositionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.lastGeoPoint != null && activity.mapController != null) {
            activity.mapController.animateTo(activity.lastGeoPoint);
        }
        if (activity.mapSession != null) {
            activity.mapSession.start();
        }
    }
}
