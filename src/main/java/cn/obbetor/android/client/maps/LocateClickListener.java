package cn.obbetor.android.client.maps;

import android.view.View;

/** The locate button: centres the map on the last known position. */
class LocateClickListener implements View.OnClickListener {
    private final EDJMapActivity activity;

    LocateClickListener(EDJMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.currentPoint != null && activity.mapController != null) {
            activity.mapController.animateTo(activity.currentPoint);
        }
    }
}
