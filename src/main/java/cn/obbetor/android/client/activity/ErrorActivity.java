/*
 * Shows a full-screen error page chosen by an integer error type in the launching intent. Its text
 * comes from server-supplied messages, with bundled strings as the fallback. Each shown error is
 * logged as an analytics event with device, location, network and GPS state. The same
 * intent-reading path runs on creation and on every new intent, so one instance can show a
 * different error later. The retry button acts only when the network is up: it resets tab
 * navigation and reopens the page named by the intent's return target, passing the city name to
 * the price page.
 */
package cn.obbetor.android.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.navigation.TabManager;
import cn.obbetor.android.client.data.ErrorMessages;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.PhoneUtils;
import cn.obbetor.android.client.maps.EDJMapActivity;
import cn.obbetor.android.client.maps.LocationService;

import com.baidu.location.BDLocation;

import java.util.HashMap;

/**
 * 错误页面
 **/
public class ErrorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Return target from the "go_to_error" extra. onClick compares it against fixed page keys to
     * decide which tab to reopen on retry.
     */
    private String goToError;
    private TextView errorMessage;
    private ImageView errorImage;
    private Button relocateButton;
    private Button call400Button;
    private ErrorMessages errorMessages;
    /**
     * Error type from the "error_type" extra, or -1 when absent. -1 matches no case, so the page
     * keeps its default layout and no event is sent.
     */
    private int errorType;
    private View layoutServiceNotOpen;
    private View layoutOtherError;
    private TextView txtNoService;
    /**
     * 城市名称
     **/
    private String cityName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_error_page);

        layoutServiceNotOpen = findViewById(R.id.layout_service_not_open);
        layoutOtherError = findViewById(R.id.layout_other_error);
        txtNoService = (TextView) findViewById(R.id.txt_no_service);
        errorMessage = (TextView) findViewById(R.id.error_message);
        call400Button = (Button) findViewById(R.id.btn_call_400);
        relocateButton = (Button) findViewById(R.id.btn_relocate);
        errorImage = (ImageView) findViewById(R.id.img_error);
        call400Button.setOnClickListener(this);
        relocateButton.setOnClickListener(this);
        // May be null. Every message lookup in showError checks it and falls back to a string
        // resource.
        errorMessages = AppSession.getErrorMessages();

        // Renders the first error; onNewIntent repeats this for later intents delivered to the
        // same instance.
        showError(getIntent());
    }

    private void showError(Intent intent) {
        // With a null intent the three fields keep their earlier values, so the previous error is
        // shown again.
        if (intent != null) {
            goToError = intent.getStringExtra("go_to_error");
            errorType = intent.getIntExtra("error_type",
                    -1);
            cityName = intent.getStringExtra("cityname");
        }

        // Resets to the generic layout first, because a reused instance may still show the
        // service-not-open layout or a call button hidden by an earlier type 6.
        layoutOtherError.setVisibility(View.VISIBLE);
        layoutServiceNotOpen.setVisibility(View.GONE);
        call400Button.setVisibility(View.VISIBLE);
        String eventName = null;
        String errorMsg;
        // Each case picks a message, an image and a retry-button background. Case 5 swaps to the
        // service-not-open layout and case 6 hides the call button. Example: type 3 with an empty
        // server GPS message shows R.string.error_gps_off, the GPS-off image, and sends "GPS_OFF".
        switch (errorType) {
            case 5:
                errorMsg = null;
                if (errorMessages != null) {
                    errorMsg = errorMessages.getServiceNotOpenMessage();
                }
                // A null or empty server text falls back to the bundled string; the other cases
                // use the same pattern.
                errorMsg = (TextUtils.isEmpty(errorMsg) ? getString(R.string.error_service_not_open) : errorMsg);
                txtNoService.setText(errorMsg);
                layoutServiceNotOpen.setVisibility(View.VISIBLE);
                layoutOtherError.setVisibility(View.GONE);
                eventName = "SERVICE_NOT_OPEN";
                break;
            case 3:
                errorMsg = null;
                if (errorMessages != null) {
                    errorMsg = errorMessages.getGpsOffMessage();
                }
                errorMsg = (TextUtils.isEmpty(errorMsg) ? getString(R.string.error_gps_off) : errorMsg);
                errorMessage.setText(errorMsg);
                errorImage.setImageResource(R.drawable.img_gps_off);

                relocateButton.setBackgroundResource(R.drawable.btn_relocations);
                eventName = "GPS_OFF";
                break;

            case 4:
                errorMsg = null;
                if (errorMessages != null) {
                    errorMsg = errorMessages.getGpsFailedMessage();
                }
                errorMsg = (TextUtils.isEmpty(errorMsg) ? getString(R.string.error_gps) : errorMsg);
                errorMessage.setText(errorMsg);
                errorImage.setImageResource(R.drawable.img_gps_failed);
                relocateButton.setBackgroundResource(R.drawable.btn_relocations);
                eventName = "GPS_FAILED";
                break;

            case 6:
                errorMsg = null;
                if (errorMessages != null) {
                    errorMsg = errorMessages.getNoDriversMessage();
                }
                errorMsg = (TextUtils.isEmpty(errorMsg) ? getString(R.string.error_no_drivers) : errorMsg);
                errorMessage.setText(errorMsg);
                relocateButton.setBackgroundResource(R.drawable.btn_relocations);
                call400Button.setVisibility(View.GONE);
                eventName = "NO_DRIVERS_NEARBY";
                break;

            case 2:
                errorMsg = null;
                if (errorMessages != null) {
                    errorMsg = errorMessages.getNetworkErrorMessage();
                }
                errorMsg = (TextUtils.isEmpty(errorMsg) ? getString(R.string.error_network) : errorMsg);
                errorMessage.setText(errorMsg);
                errorImage.setImageResource(R.drawable.img_connect_failed);

                relocateButton.setBackgroundResource(R.drawable.btn_reconnect);
                call400Button.setVisibility(View.VISIBLE);
                relocateButton.setVisibility(View.VISIBLE);
                eventName = "NETWORK_ERROR";
                break;

            // Uses the same network message as case 2 but a different image and event name.
            case 1:
                errorMsg = null;
                if (errorMessages != null) {
                    errorMsg = errorMessages.getNetworkErrorMessage();
                }
                errorMsg = (TextUtils.isEmpty(errorMsg) ? getString(R.string.error_network) : errorMsg);
                errorMessage.setText(errorMsg);
                errorImage.setImageResource(R.drawable.img_net_error);

                relocateButton.setBackgroundResource(R.drawable.btn_reconnect);
                call400Button.setVisibility(View.VISIBLE);
                relocateButton.setVisibility(View.VISIBLE);
                eventName = "NO_NETWORK";
                break;

        }

        // eventName stays null for unmatched types, so nothing is logged for them.
        if (!TextUtils.isEmpty(eventName)) {
            HashMap<String, String> attributes = new HashMap<String, String>();
            attributes.put("device", AppInfo.getDeviceInfo());

            LocationService locationService = AppSession.getLocationService();
            if (locationService != null) {
                BDLocation location = locationService.getLocation();
                if (location != null) {

                    // Recorded as "(longitude,latitude) type=" followed by the SDK's location type
                    // code, e.g. "(116.4,39.9) type=" plus that code.
                    attributes.put("location", "("
                            + location.getLongitude() + ","
                            + location.getLatitude() + ")" + " type="
                            + location.getLocType());
                    // A null city is stored as an empty string so the map holds no null values.
                    attributes.put("city", location.getCity() == null ? "" : location.getCity());
                }
            }

            // Network and GPS state are recorded as "open=true" or "open=false".
            attributes.put("network", "open="
                    + AppUtil.isNetworkAvailable(this));
            attributes.put("gps", "open="
                    + AppUtil.isGpsEnabled(this));
            onEvent(eventName, attributes);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showError(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // A dialing failure is caught and turned into message 108 on the inherited handler instead
        // of escaping the click.
        if (v == call400Button) {
            try {
                PhoneUtils.dialPhone(this, "4006913939");
                // Runs only if dialPhone returned without throwing.
                recordCall("4006913939");
            } catch (Exception e) {
                mHandler.sendEmptyMessage(108);
            }

        }

        if (v == relocateButton) {
            // Without network the button does nothing and the error page stays visible.
            if (AppUtil.isNetworkAvailable(this)) {
                // Clears tab state before switching so the target page is opened fresh.
                TabManager.reset();
                // The constant is on the left of equals, so a null goToError is handled. An
                // unknown or null value matches no branch and nothing opens.
                if ("pricelist".equals(goToError)) {
                    Intent intent = new Intent(this, PriceActivity.class);
                    intent.putExtra("cityname", cityName);//给定价页面传递城市名称
                    TabManager.switchTab("tab_price", intent);
                } else if ("driverlist".equals(goToError)) {
                    // Both map targets open the same activity and differ only in the where_to_go
                    // value.
                    Intent intent = new Intent(this, EDJMapActivity.class);
                    intent.putExtra("where_to_go", "driverlist");
                    intent.putExtra("request_data", true);
                    TabManager.switchTab("tab_driver_map", intent);
                } else if ("driver_map".equals(goToError)) {
                    Intent intent = new Intent(this, EDJMapActivity.class);
                    intent.putExtra("where_to_go", "driver_map");
                    intent.putExtra("request_data", true);
                    TabManager.switchTab("tab_driver_map", intent);
                } else if ("invite_page".equals(goToError)) {
                    TabManager.switchTab("tab_share", new Intent(this, Share2Friend.class));
                } else if ("sina_weibo".equals(goToError)) {
                    TabManager.switchTab("tab_share", new Intent(this, SinaWeiboActivity.class));
                } else if ("reservation".equals(goToError)) {
                    TabManager.switchTab("tab_reservation_orders", new Intent(this, ReservationOrders.class));
                }
            }
        }
    }

    @Override
    public final void refresh() {
        super.refresh();
    }

}
