package cn.obbetor.android.client.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/** The current-city row of the city list: shows the prices of that city, as a list row does. */
class CityNameClickListener implements View.OnClickListener {
    private final CityListActivity activity;

    CityNameClickListener(CityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, PriceActivity.class);
        intent.putExtra("cityname", ((TextView) v).getText().toString());
        activity.startActivity(intent);
        activity.finish();
    }
}
