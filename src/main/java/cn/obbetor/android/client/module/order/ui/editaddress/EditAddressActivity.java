/*
 * Lets the user pick an address either by typing a keyword search or by panning a map, and hands
 * the chosen address back to the caller through setResult. The current EditAddressMode decides
 * which title bar, map container and list content are visible. Entering a key mode stashes the
 * current list in savedAddresses so that returning to Map restores it. The map view reports back
 * through the MapCallback methods, and most of them funnel into updateAddresses, which rebuilds
 * the single addresses list that the adapter displays. Event-bus location events stop locating and
 * re-center the map, and tapping a row records the choice in history and finishes.
 */
package cn.obbetor.android.client.module.order.ui.editaddress;

import cn.obbetor.android.client.order.cache.LocationManager2;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.local.AddressHistory;
import cn.obbetor.android.client.data.AppCache;
import cn.obbetor.android.client.module.location.event.LocationEvent;
import cn.obbetor.android.client.core.event.RefreshEvent;
import cn.obbetor.android.client.module.location.event.SearchEvent;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import cn.obbetor.android.client.ui.view.EditAddressMapView;
import cn.obbetor.android.client.ui.widgets.MoreFooterListView;
import cn.obbetor.android.client.util.AppUtil;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改代驾的位置的Activity
 * <p/>
 * key 搜索Key Map 地图选点
 */
@ViewMapping(R.layout.activity_edit_address)
public class EditAddressActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, EditAddressMapView.MapCallback {

    @ViewMapping(R.id.btn_cancel)
    private Button cancelButton;
    @ViewMapping(R.id.lv_addresses)
    private MoreFooterListView addressListView;
    @ViewMapping(R.id.view_no_data)
    private View noDataView;
    @ViewMapping(R.id.view_no_data_tv)
    private TextView noDataText;
    @ViewMapping(R.id.mapview_rl)
    private View mapContainer;
    @ViewMapping(R.id.edj_mapview)
    private EditAddressMapView mapView;
    @ViewMapping(R.id.location_mark_rl)
    private RelativeLayout markerLayout;

    /**
     * Created in initData over the same addresses list instance. Because updateAddresses mutates
     * that list in place and then calls notifyDataSetChanged, the field must never be reassigned.
     */
    private AddressListAdapter adapter;

    /**
     * The point the map centers on. handleIntent sets it from the intent extra or the preferred
     * address, and onItemClick replaces it with the tapped row. While it is null, onMapReady shows
     * the empty state and handleIntent turns Map into Key.
     */
    private AddressInfo2 selectedAddress;

    public enum EditAddressMode {
        Key, Map, KeyOnly
    }

    /**
     * Stays null until handleIntent makes its first switchMode call, so that call never takes the
     * same-mode early return.
     */
    private EditAddressMode mode;

    /**
     * Guards the marker bounce: true means no bounce is running. moveMapTo clears it when a bounce
     * starts, and the animation's end sets it back, so overlapping moves don't restart the
     * animation.
     */
    private boolean mapReady;
    /**
     * Time of the last onMapReady call that had a selectedAddress. A call within 400 ms of it is
     * dropped, but it still refreshes the stamp, so calls arriving steadily under 400 ms apart
     * keep being dropped.
     */
    private long lastClickTime;

    @ViewMapping(R.id.title_bar_bg1)
    private LinearLayout keyTitleBar;
    @ViewMapping(R.id.title_bar_bg2)
    private LinearLayout mapTitleBar;
    @ViewMapping(R.id.btnLeft)
    private Button leftButton;
    @ViewMapping(R.id.tv_address_input)
    private TextView addressHint;   //地址搜索框初始提示文字
    @ViewMapping(R.id.edt_address_input)
    private CanClearEditText addressInput;
    @ViewMapping(R.id.can_clear_edit_text_bg_ll)
    private LinearLayout inputBackground;

    /**
     * Passed to addressInput.setMaxLength in initViews.
     */
    private final int maxInputLength = 50;

    /**
     * Fragment and Activity callers start the screen for a result, so the picked address reaches
     * them with requestCode. A Service starts it without a result. Any other caller is treated as
     * a plain Context.
     */
    public static void launch(Object object,
                              String keyHint,
                              AddressInfo2 defaultAddress,
                              EditAddressMode modes,
                              int requestCode) {
        Intent intent = new Intent(EDJApp.getGlobalContext(), EditAddressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("keyHint", keyHint);
        bundle.putSerializable("default_address", defaultAddress);
        // A null mode defaults to Map here; handleIntent may still turn Map into Key when there is
        // no address to center on.
        bundle.putSerializable("edit_address_mode", modes == null ? EditAddressMode.Map : modes);
        intent.putExtras(bundle);
        if (object instanceof Fragment) {
            ((Fragment) object).startActivityForResult(intent, requestCode);
        } else if (object instanceof Activity) {
            ((Activity) object).startActivityForResult(intent, requestCode);
        } else if (object instanceof Service) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from outside an
            // activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Service) object).startActivity(intent);
        } else {
            // The Context cast sits inside the try, so a caller that is not a Context throws a
            // ClassCastException that is printed, and nothing starts.
            try {
                ((Context) object).startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData creates the adapter before handleIntent, and handleIntent's
        // switchMode calls updateAddresses, which notifies that adapter.
        super.onCreate(savedInstanceState);
        applyMapView();
        hideNavBar();
        initViews();
        initData();
        handleIntent(getIntent());
        AppGlobals.eventBus.register(this);
    }

    @Override
    public void onResume() {
        traceLogger.debug("onResume", new Object[0]);

        // mode is already set by handleIntent in onCreate. Key modes focus the input and raise the
        // keyboard, while Map mode hides the keyboard.
        if (!isMapMode()) {
            addressInput.requestFocus();
            AppUtil.showSoftInput(this, addressInput.getEditText());
        } else {
            AppUtil.hideSoftInput(this);
        }

        // A failing resumeMap is printed rather than thrown, so onResume still reaches
        // super.onResume.
        try {
            mapView.resumeMap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.pauseMap();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map is torn down before super.onDestroy, and the event bus is unregistered
        // afterwards, matching the register call at the end of onCreate.
        mapView.destroyMap();
        super.onDestroy();
        AppGlobals.eventBus.unregister(this);
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_CANCELED explicitly, so a back press never reports a selection.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initViews() {
        addressInput.setClearEnabled(true);
        addressInput.setMaxLength(maxInputLength);
        Drawable searchIcon = getResources().getDrawable(R.drawable.sousuo);
        searchIcon.setBounds(0, 0, searchIcon.getMinimumWidth(), searchIcon.getMinimumHeight());
        addressInput.setStartDrawable(searchIcon);
        noDataView.setVisibility(View.GONE);

        mapView.setCallback(this);

        leftButton.setOnClickListener(this);
        addressInput.addTextWatcher(this);
        inputBackground.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        keyTitleBar.setOnClickListener(this);
        addressListView.setOnItemClickListener(this);

        addressListView.setOnLoadMoreListener(new MoreFooterListView.OnLoadMoreListener() {

            @Override
            public void onLoadError(String message) {

            }

            @Override
            public void onLoadMore(int page) {
                // Fetches the requested page of the same POI search, using the current trimmed
                // input within the preferred address's city.
                AddressInfo2 address = LocationManager2.getInstance().getPreferredAddress();
                mapView.searchPoi(address.getCityName(), addressInput.getText().trim(), page);
            }

            public void onStateChanged(int footerState) {

            }
        });
    }

    private void initData() {
        // Set true so the first moveMapTo plays the marker bounce.
        mapReady = true;
        adapter = new AddressListAdapter(this, addresses, -1);
        addressListView.setAdapter(adapter);
        // mode is still null at this point, so updateAddresses takes the non-map branch and lists
        // the preferred address ahead of the histories.
        updateAddresses(AddressHistory.getHistories(), 0, 1);
        traceLogger.debug("initData  getHistories()=" + AddressHistory.getHistories(), new Object[0]);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            // bundle may be null;
            if (bundle == null) {
                // An empty bundle makes every lookup below return null, so all the defaults apply.
                bundle = new Bundle();
            }

            String keyHint = bundle.getString("keyHint");
            addressInput.setHint(TextUtils.isEmpty(keyHint) ? "" : keyHint);
            addressHint.setHint(TextUtils.isEmpty(keyHint) ? "" : keyHint);

            // set default address
            AddressInfo2 address = (AddressInfo2) bundle.getSerializable("default_address");
            // Picks the address to center on: first the intent extra, then the preferred location.
            // If neither exists, it starts locating, and onLocationEvent later stops locating and
            // centers the map when an event with data 2 arrives.
            if (address != null) {
                selectedAddress = address;
            } else if (LocationManager2.getInstance().getPreferredAddress() != null) {
                selectedAddress = LocationManager2.getInstance().getPreferredAddress();
            } else {
                mapView.startLocating(2);
                traceLogger.debug("EditAddressActivity  还没有获取到当前的位置", new Object[0]);
            }

            // set default mode
            EditAddressMode mode = (EditAddressMode) bundle.getSerializable("edit_address_mode");
            if (mode == null) {
                mode = EditAddressMode.Map;
            }

            // Map with nothing to center on falls back to Key; Key and KeyOnly are kept as given.
            if (selectedAddress == null && mode == EditAddressMode.Map) {
                mode = EditAddressMode.Key;
            }

            switchMode(mode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                AppUtil.hideSoftInput(this);
                finish();
                break;
            // Tapping the map-mode title bar opens keyword search, and the cancel button returns
            // to the map.
            case R.id.title_bar_bg1:
                switchMode(EditAddressMode.Key);
                break;
            case R.id.btn_cancel:
                switchMode(EditAddressMode.Map);
                break;
            default:
                break;
        }
    }

    private void switchMode(EditAddressMode mode) {
        // A repeated mode is ignored, which also keeps savedAddresses from being overwritten by a
        // key-mode list.
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        switch (this.mode) {
            case KeyOnly:
            case Key:
                AppUtil.showSoftInput(this, addressInput.getEditText());
                addressInput.getEditText().requestFocus();
                noDataView.setVisibility(View.GONE);
                mapContainer.setVisibility(View.GONE);
                keyTitleBar.setVisibility(View.GONE);
                mapTitleBar.setVisibility(View.VISIBLE);

                // save map mode addresses
                savedAddresses.clear();
                savedAddresses.addAll(addresses);

                // clear input text
                if (addressInput.getText().length() > 0) {
                    addressInput.setText("");
                }
                updateAddresses(AddressHistory.getHistories(), 0, 1);
                // KeyOnly hides cancel, so the user cannot switch to the map.
                if (mode == EditAddressMode.KeyOnly) {
                    cancelButton.setVisibility(View.GONE);
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                }

                break;
            case Map:
                AppUtil.hideSoftInput(this);
                // if no data from saved addresses, then show no data for map view.
                if (savedAddresses == null || savedAddresses.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    // With no saved rows, an overlay is shown; its text depends on whether the map
                    // has finished loading.
                    noDataText.setText(mapView.isMapLoaded() ? R.string.poi_no_data_mapview : R.string.poi_waiting);
                } else {
                    noDataView.setVisibility(View.GONE);
                }
                mapContainer.setVisibility(View.VISIBLE);
                keyTitleBar.setVisibility(View.VISIBLE);
                mapTitleBar.setVisibility(View.GONE);
                // With an empty snapshot, updateAddresses (now in Map mode) inserts one
                // placeholder row built from the map center.
                updateAddresses(savedAddresses, 0, 1);
                break;
            default:
                break;
        }
    }

    public boolean isMapMode() {
        return mode == EditAddressMode.Map;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
        AddressInfo2 addr = addresses.get(position);
        traceLogger.debug("onItemClick  addr=" + addr, new Object[0]);
        // Only row 0 is checked, because that is where updateAddresses puts the map placeholder or
        // the preferred address. A null or nameless entry there only shows a toast.
        if (position == 0 && (addr == null || addr.getName() == null)) {
            ToastUtil.showMessage(getString(R.string.txt_gohome_location));
            return;
        } else {
            selectedAddress = addr;

            AppUtil.hideSoftInput(this);

            Intent data = new Intent();
            data.putExtra("selected_address", addr);
            setResult(RESULT_OK, data);

            // Rows that did not come from history are added to it, so they appear in later
            // empty-input lists.
            if (!addr.isHistory()) {
                AddressHistory.addHistory(addr);
            }
            AppCache.setAutoLocate(false);
            finish();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit hides the map. Empty trimmed input shows histories, and other input searches
        // page 0 in the preferred address's city, with results arriving through onPoiResult or
        // onSearchEmpty. Without a preferred address, no search runs and the list is left as it
        // is.
        mapContainer.setVisibility(View.GONE);
        try {
            if (TextUtils.isEmpty(addressInput.getText().trim())) {
                updateAddresses(AddressHistory.getHistories(), 0, 1);
                noDataView.setVisibility(View.GONE);
                addressListView.loadComplete();
            } else {
                AddressInfo2 addr = LocationManager2.getInstance().getPreferredAddress();
                if (addr != null) {
                    mapView.searchPoi(addr.getCityName(), addressInput.getText().trim(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private List<AddressInfo2> addresses = new ArrayList<AddressInfo2>();
    private List<AddressInfo2> savedAddresses = new ArrayList<AddressInfo2>();

    /**
     * Page 0 resets the list. In Map mode with no rows, the list gets a single placeholder at the
     * map center, and in key modes the preferred address goes first. When pageNo equals totleCount
     * minus one the footer is marked complete: pageNo 2 of totalPage 3 completes, pageNo 0 of 3
     * does not. Calls passing 0 and 1 always complete, and a totleCount of 0 never does.
     */
    private void updateAddresses(List<AddressInfo2> addrsts, int pageNo, int totleCount) {
        // the first page resets the list
        if (pageNo == 0) {
            addresses.clear();
            if (isMapMode()) {
                if (addrsts == null || addrsts.size() == 0) {
                    AddressInfo2 curAddress = AddressInfo2.createEmpty();
                    // If the map has no center yet, the placeholder keeps whatever coordinates
                    // createEmpty gave it.
                    if (mapView.getCenterLatLng() != null) {
                        curAddress.latitude = mapView.getCenterLatLng().latitude;
                        curAddress.longitude = mapView.getCenterLatLng().longitude;
                    }
                    addresses.add(curAddress);
                }
            } else {
                if (LocationManager2.getInstance().getPreferredAddress() != null) {
                    addresses.add(LocationManager2.getInstance().getPreferredAddress());
                    traceLogger.debug("addData  getCurrentAddress=" + LocationManager2.getInstance().getPreferredAddress(), new Object[0]);
                }
            }
        }
        if (pageNo == totleCount - 1) {
            addressListView.loadComplete();
        }
        if (addrsts != null && addrsts.size() > 0) {
            addresses.addAll(addrsts);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * In Map mode the map stays visible and the overlay is hidden, while key modes show the
     * no-result text. The null update then leaves only the placeholder (Map) or the preferred
     * address (key modes).
     */
    private void showEmptyState() {
        if (isMapMode()) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataText.setText(R.string.poi_no_data_key);
            noDataView.setVisibility(View.VISIBLE);
        }

        addressListView.setFooterText("");
        updateAddresses(null, 0, 1);
    }

    @Override
    public void onMapReady() {
        if (selectedAddress != null) {
            long click = System.currentTimeMillis();
            if (click - lastClickTime < 400) {
                lastClickTime = click;
                return;
            }
            lastClickTime = click;
            // The map moves first, then a reverse geocode runs on the same point, and its rows
            // arrive through onReverseResult or onReverseEmpty.
            moveMapTo(selectedAddress.toLatLng());
            mapView.reverseGeocode(selectedAddress.toLatLng());
        } else {
            showEmptyState();
        }
    }

    @Override
    public void onSearchEmpty() {
        showEmptyState();
    }

    @Override
    public void onPoiResult(List<AddressInfo2> addrsts, Integer pageNo, Integer totalPage, Integer totalCount) {
        // If the input was cleared while the search was in flight, its results are discarded and
        // histories are shown instead, so a stale page never replaces the history list.
        if (TextUtils.isEmpty(addressInput.getText().trim())) {
            updateAddresses(AddressHistory.getHistories(), 0, 1);
            noDataView.setVisibility(View.GONE);
            addressListView.loadComplete();
        } else {
            noDataView.setVisibility(View.GONE);
            // Page 0 replaces the list and later pages append, completing when the page reaches
            // totalPage minus one.
            updateAddresses(addrsts, pageNo, totalPage);
            addressListView.setTotalCount(totalCount);
        }
    }

    @Override
    public void onReverseEmpty() {
        showEmptyState();
    }

    @Override
    public void onReverseResult(List<AddressInfo2> addrsts) {
        noDataView.setVisibility(View.GONE);
        // Reverse-geocode rows replace the list as a single final page, and a total count of 0 is
        // passed for it.
        updateAddresses(addrsts, 0, 1);
        addressListView.setTotalCount(0);
    }

    /**
     * LocationEvent 消息Event
     */
    @Event(runOn = ThreadType.MAIN)
    public void onLocationEvent(LocationEvent event) {
        // Locating stops for any event, even a null one. Only data 2 re-centers the map, and only
        // when a preferred address exists.
        mapView.stopLocating();
        if (event != null) {
            switch (event.getData()) {
                case 2:
                    AddressInfo2 address = LocationManager2.getInstance().getPreferredAddress();
                    if (address != null) {
                        final LatLng latLng = new LatLng(address.latitude, address.longitude);
                        mapView.showMyLocation(latLng);
                        mapView.reverseGeocode(latLng);
                        moveMapTo(latLng);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        mapView.stopLocating();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onSearchEvent(SearchEvent event) {
        if (event != null) {
            switch (event.getData()) {
                case 2:
                    mapView.stopLocating();

                    break;

                default:
                    break;
            }
        }
    }

    private void moveMapTo(LatLng ll) {
        // The camera always moves, but the bounce only starts when none is already running.
        mapView.moveCamera(ll, false, true);
        if (mapReady) {
            mapReady = false;
            startMarkerBounce();
        }
    }

    private void startMarkerBounce() {
        // The marker layout moves up 35 pixels over 200 ms.
        TranslateAnimation a1 = new TranslateAnimation(0, 0, 0, -35);
        a1.setDuration(200);
        a1.setRepeatMode(Animation.REVERSE);
        a1.setAnimationListener(new Animation.AnimationListener() {
            // 动画开始的时候调用
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // 动画结束的时候调用
            @Override
            public void onAnimationEnd(Animation animation) {
                markerLayout.clearAnimation();
                // Resetting the flag here lets the next moveMapTo bounce the marker again.
                mapReady = true;
            }

            // 动画重复的时候调用
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(a1);
        markerLayout.startAnimation(as);
    }
}
