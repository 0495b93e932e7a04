/*
 * Searches points of interest by keyword inside one city and returns the address the user picks.
 * Callers open it either with start, which parks a callback in a static field for the new screen
 * to take, or with startForResult, which gets the address back as an activity result. The city
 * comes from the passed old address or else from the preferred location; each text change runs a
 * search whose reply fills the list unless the text has changed since. A row or sub-point chip
 * ends the screen through finishWith.
 */
package cn.obbetor.android.client.module.order.ui.editaddress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.GpsApi;
import cn.obbetor.android.client.map.search.model.GaodePoi;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

/** Searches addresses by keyword inside one city and hands back the one picked. */
public class EditAddressWithCityActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

    public enum AddressMode { StartAddress, DestinationAddress }

    public static final String EXTRA_SELECTED_ADDRESS = "selected_address";

    /**
     * Hand-off slot between start and onCreate; onCreate takes it and clears it so a later launch
     * does not reuse it.
     */
    private static ResultCallback<AddressInfo2> pendingCallback;

    private final List<AddressInfo2> results = new ArrayList<>();
    private AddressListAdapter adapter;
    private EditText input;
    private TextView emptyView;
    private AddressMode mode;
    private String cityName;
    private String cityId;
    private ResultCallback<AddressInfo2> callback;

    /** Opens the picker over the top screen; the picked address goes to the callback. */
    public static void start(String hint, AddressInfo2 oldAddress, AddressMode mode, ResultCallback<AddressInfo2> callback) {
        // Falls back to the application context when no activity is on top, which Android only
        // allows with FLAG_ACTIVITY_NEW_TASK, added below.
        Context context = EDJApp.getInstance().getTopActivity();
        pendingCallback = callback;
        Intent intent = buildIntent(context != null ? context : EDJApp.getInstance(), hint, oldAddress, mode);
        if (context == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        (context != null ? context : EDJApp.getInstance()).startActivity(intent);
    }

    /** Opens the picker; the picked address comes back in the result's "selected_address". */
    public static void startForResult(Activity activity, String hint, AddressInfo2 oldAddress, int requestCode, AddressMode mode) {
        // Cleared so a callback left by an earlier start is not taken by this launch.
        pendingCallback = null;
        activity.startActivityForResult(buildIntent(activity, hint, oldAddress, mode), requestCode);
    }

    protected static Intent buildIntent(Context context, String hint, AddressInfo2 oldAddress, AddressMode mode) {
        Intent intent = new Intent(context, EditAddressWithCityActivity.class);
        intent.putExtra("hint", hint);
        intent.putExtra("old_address", oldAddress);
        // A null mode is sent as DestinationAddress, so onCreate always finds a mode.
        intent.putExtra("mode", mode == null ? AddressMode.DestinationAddress : mode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_edit_address_city);
        // Recreated (e.g. on rotation), the screen keeps the callback it was opened with.
        callback = savedInstanceState == null ? pendingCallback : (ResultCallback<AddressInfo2>) getLastNonConfigurationInstance();
        pendingCallback = null;
        Intent intent = getIntent();
        mode = (AddressMode) intent.getSerializableExtra("mode");
        AddressInfo2 old = (AddressInfo2) intent.getSerializableExtra("old_address");
        // An old address without a city name is replaced by the preferred address; if neither
        // gives one, cityName stays null and no search is ever sent.
        if (old == null || TextUtils.isEmpty(old.getCityName())) {
            old = LocationManager2.getInstance().getPreferredAddress();
        }
        if (old != null) {
            cityName = old.getCityName();
            cityId = old.getCityId();
        }
        ((TextView) findViewById(R.id.ui_edit_city_name)).setText(cityName);
        input = (EditText) findViewById(R.id.ui_edit_city_input);
        input.setHint(intent.getStringExtra("hint"));
        input.addTextChangedListener(this);
        emptyView = (TextView) findViewById(R.id.ui_edit_city_empty);
        ListView list = (ListView) findViewById(R.id.ui_edit_city_list);
        // Start mode maps to 0 and destination mode to 1 for the adapter's addressFrom.
        adapter = new AddressListAdapter(this, results, mode == AddressMode.StartAddress ? 0 : 1);
        adapter.setAddressSelectListener(new AddressListAdapter.AddressSelectListener() {
            @Override
            public void onAddressSelected(AddressInfo2 address) {
                finishWith(address);
            }
        });
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        findViewById(R.id.ui_edit_city_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Pairs with getLastNonConfigurationInstance in onCreate; when nothing was retained, as
        // after the process was killed, callback comes back null and finishWith falls back to
        // setResult.
        return callback;
    }

    private void search(final String keyword) {
        // Without a city no request is made and the list keeps what it had.
        if (TextUtils.isEmpty(cityName)) return;
        GpsApi.searchPoiGaode(keyword, cityName, mode == AddressMode.StartAddress ? "start" : "end", result -> {
            // Drops replies for stale keywords: typing "ab" then "abc" sends two searches, and if
            // the "ab" reply arrives while the field holds "abc" it is ignored.
            if (!keyword.equals(input.getText().toString().trim())) return;
            results.clear();
            if (result != null && result.pois != null) {
                for (GaodePoi poi : result.pois) {
                    AddressInfo2 a = new AddressInfo2();
                    a.name = poi.name;
                    a.address = poi.address;
                    a.latitude = poi.latitude;
                    a.longitude = poi.longitude;
                    // Results take the picker's city rather than anything from the reply.
                    a.cityName = cityName;
                    a.cityId = cityId;
                    results.add(a);
                }
            }
            emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }, error -> {
            // A failed search empties the list and shows the empty message; the failure is not
            // checked against the current keyword.
            results.clear();
            emptyView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        });
    }

    protected void finishWith(AddressInfo2 address) {
        // A callback from start wins; otherwise the address goes back as a result under
        // EXTRA_SELECTED_ADDRESS.
        if (callback != null) {
            callback.onResult(address);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECTED_ADDRESS, address));
        }
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        finishWith(results.get(position));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String keyword = s.toString().trim();
        // Clearing the field empties the list and hides the empty message, so "no results" is not
        // shown before anything is typed.
        if (keyword.isEmpty()) {
            results.clear();
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            search(keyword);
        }
    }
}
