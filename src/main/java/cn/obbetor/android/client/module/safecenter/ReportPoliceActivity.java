/*
 * Shows the user's current place and waits for the call button. A tap records a report of order
 * id, time and coordinates, starts EDJReportPoliceService and opens the dialer with 110 filled in.
 * The order id comes from the extra that start() writes and is read once in onCreate. The location
 * is read again at tap time, so the report carries the latest fix rather than the one shown on the
 * label.
 */
package cn.obbetor.android.client.module.safecenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.component.service.EDJReportPoliceService;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.module.safecenter.model.ReportPoliceSaveData;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.ui.BaseActivity;

/** One-tap police: queues the user's position and order for the report service, then dials 110. */
public class ReportPoliceActivity extends BaseActivity implements View.OnClickListener {

    private String orderId;

    /** source is one of the SafeCenterConfig entry points. */
    public static void start(Context context, int source, String orderId) {
        Intent intent = new Intent(context, ReportPoliceActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("order_id", orderId);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_report_police);
        orderId = getIntent().getStringExtra("order_id");
        AddressInfo2 location = LocationManager2.getInstance().getLocationAddress();
        // Without a location the label keeps its layout text.
        if (location != null) {
            ((TextView) findViewById(R.id.ui_police_location)).setText(getString(R.string.ui_police_location, location.getName()));
        }
        findViewById(R.id.ui_police_call).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ReportPoliceSaveData data = new ReportPoliceSaveData();
        data.order_id = orderId;
        data.time = System.currentTimeMillis();
        AddressInfo2 location = LocationManager2.getInstance().getLocationAddress();
        // With no location, lat and lng stay 0.0.
        if (location != null) {
            data.lat = location.latitude;
            data.lng = location.longitude;
        }
        AppState.reportPoliceDataList.add(data);
        // The report is on the shared list before the service starts; the service intent carries
        // no extras, so the list is how the report reaches it.
        startService(new Intent(this, EDJReportPoliceService.class));
        // ACTION_DIAL only fills in the number; the user still places the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:110")));
    }
}
