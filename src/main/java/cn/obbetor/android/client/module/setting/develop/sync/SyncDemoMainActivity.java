/*
 * Developer screen that lays out a map, an info label and a next button in code. It configures a
 * SynchronizationDisplayManager with a fixed sample order, driver and route, and steps the order
 * through states 1 to 5, one per button tap. Route-plan callbacks rewrite the label with remaining
 * distance and time. The map view and the manager receive resume, pause and destroy from the
 * activity lifecycle.
 */
package cn.obbetor.android.client.module.setting.develop.sync;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.BaseActivity;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.synchronization.DisplayOptions;
import com.baidu.mapapi.synchronization.RoleOptions;
import com.baidu.mapapi.synchronization.SyncCoordinateConverter;
import com.baidu.mapapi.synchronization.SynchronizationConstants;
import com.baidu.mapapi.synchronization.SynchronizationDisplayListener;
import com.baidu.mapapi.synchronization.SynchronizationDisplayManager;
import com.baidu.mapapi.synchronization.SynchronizationUtil;

/** Developer demo of the Baidu order synchronization display: a sample order stepped through its states. */
public class SyncDemoMainActivity extends BaseActivity implements SynchronizationDisplayListener {

    /**
     * Labels indexed by state; state runs 1 to 5, so index 0 is never shown.
     */
    private static final String[] STATES = {"", "等待接单", "司机已接单", "司机已到达", "行程中", "行程结束"};

    private MapView mapView;
    private TextView infoView;
    private Button nextButton;
    private SynchronizationDisplayManager displayManager;
    private int state = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("同步地图Demo");
        SynchronizationUtil.setDebugEnable(true, this);

        mapView = new MapView(this);
        infoView = new TextView(this);
        infoView.setPadding(24, 24, 24, 24);
        nextButton = new Button(this);
        nextButton.setText("下一状态");
        // The activity is the click listener, so onClick checks which view was tapped.
        nextButton.setOnClickListener(this);
        LinearLayout bar = new LinearLayout(this);
        // Zero width with weight 1 gives the label all the width left beside the button.
        bar.addView(infoView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(nextButton);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 makes the map fill the space above the bar.
        root.addView(mapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        addContentView(root);

        // BD09LL tells the library which coordinate system the LatLng values below are in.
        RoleOptions role = new RoleOptions().setOrderId("sync_demo_order").setDriverId("sync_demo_driver")
                .setRoleType(0).setOrderType(SynchronizationConstants.OrderType.NORMAL_ORDER)
                .setCoordType(SyncCoordinateConverter.CoordType.BD09LL)
                .setStartPosition(new LatLng(39.915, 116.404)).setStartPositionName("天安门")
                .setEndPosition(new LatLng(39.993, 116.474)).setEndPositionName("望京")
                .setDriverPosition(new LatLng(39.905, 116.385));
        DisplayOptions options = new DisplayOptions().showCarInfoWindow(false)
                .setStartPositionIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_sign_up))
                .setEndPositionIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_sign_down))
                .setCarIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_sq_car));
        // Needs the map from mapView, so the map view must be created first.
        displayManager = new SynchronizationDisplayManager(this, mapView.getMap(), role, options);
        displayManager.registerSynchronizationDisplayListener(this);
        showState();
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            // With six labels this is state % 5 + 1: 1 goes to 2, 4 goes to 5, and 5 wraps back to
            // 1.
            state = state % (STATES.length - 1) + 1;
            showState();
        }
    }

    private void showState() {
        // The plain label shows until the next route callback appends distance and time.
        infoView.setText(STATES[state]);
        displayManager.updateOrderState(state);
        displayManager.adjustVisibleSpanByUser();
    }

    @Override
    public void onDriverPositionUpdated(LatLng driverPosition, long duration) {
    }

    @Override
    public void onRoutePlanInfoFreshFinished(float remainingMinutes, long remainingDistance) {
        // Distance is divided by 1000 and minutes are rounded; 12345 and 7.6 show as 12.3 and 8.
        infoView.setText(String.format("%s  剩余%.1f公里 约%d分钟", STATES[state], remainingDistance / 1000f, Math.round(remainingMinutes)));
    }

    @Override
    public void onSynchronizationProcessResult(int statusCode, String message) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        displayManager.onResume();
    }

    @Override
    protected void onPause() {
        // Pause runs in the reverse order of resume: manager, then map view, then the base
        // activity.
        displayManager.onPause();
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The manager is released before the map view it draws on is destroyed.
        displayManager.release();
        mapView.onDestroy();
        super.onDestroy();
    }
}
