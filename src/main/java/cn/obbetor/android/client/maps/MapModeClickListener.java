package cn.obbetor.android.client.maps;

import android.view.View;

/** The "map" button of the navigation bar: shows the map. */
class MapModeClickListener implements View.OnClickListener {
    private final EDJMapActivity activity;

    MapModeClickListener(EDJMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mapButton.setEnabled(false);
        activity.driverButton.setEnabled(true);
        activity.showMapView();
    }
}
