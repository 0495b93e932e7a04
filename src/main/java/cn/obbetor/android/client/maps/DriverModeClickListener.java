package cn.obbetor.android.client.maps;

import android.view.View;

/** The "drivers" button of the navigation bar: shows the nearby-driver list. */
class DriverModeClickListener implements View.OnClickListener {
    private final EDJMapActivity activity;

    DriverModeClickListener(EDJMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.driverButton.setEnabled(false);
        activity.mapButton.setEnabled(true);
        activity.showDriverList();
    }
}
