package cn.obbetor.android.client.activity;

import android.view.View;

/** The price screen's city button: opens the city list. */
class CityButtonListener implements View.OnClickListener {
    private final PriceActivity activity;

    CityButtonListener(PriceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PriceActivity.showCityList(activity);
    }
}
