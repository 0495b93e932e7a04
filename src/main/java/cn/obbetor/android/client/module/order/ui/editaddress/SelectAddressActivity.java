/*
 * Lets the user pick a start or destination address. It shows default rows first: nearby places or
 * the current location in start mode, and the user's stored common addresses in end and edit
 * modes. As the user types, it runs a city-limited POI search, falls back to a suggestion search
 * when that search finds nothing, and can merge in a second keyword search posted one second
 * later. All result paths write into addressList, the adapter's backing list, while defaultList
 * keeps the fallback rows. A pick goes back through a static callback registry keyed by
 * callbackKey, delivered in onStop, or else as a RESULT_OK intent extra "selected_address".
 */
package cn.obbetor.android.client.module.order.ui.editaddress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AddressCache;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.config.model.CityData;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.GpsApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.map.search.model.GaodePoi;
import cn.obbetor.android.client.map.search.model.PoiChild;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.model.beans.NearbyPoi;
import cn.obbetor.android.client.module.account.EditCommonAddressTextActivity;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.module.order.ui.submit.CityChoiceActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import cn.obbetor.android.client.util.ActivityNavigator;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.MapViewUtils;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiChildrenInfo;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own listener for text changes, row clicks, view clicks, every search
 * callback from the map SDK and picks made inside the adapter, so all of these arrive on this one
 * instance and share its fields.
 */
@ViewMapping(R.layout.activity_select_address)
public class SelectAddressActivity extends BaseActivity
        implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener, OnGetPoiSearchResultListener,
        OnGetGeoCoderResultListener, OnGetSuggestionResultListener, AddressListAdapter.AddressSelectListener {

    /**
     * Values of addressFrom. MODE_START shows nearby defaults; MODE_END and MODE_EDIT show common
     * addresses when the query is empty. startSelectAddress hides the common-address strip only
     * for MODE_EDIT.
     */
    public static final int MODE_START = 0;
    public static final int MODE_END = 1;
    public static final int MODE_EDIT = 2;
    public static final int MODE_CHANGE = 3;

    /**
     * The callback is kept in the static callbackMap instead of the intent. It receives the picked
     * address from onStop, after the activity has finished.
     */
    public interface AddressCallback extends Serializable {
        void onAddressPicked(AddressInfo2 address);
    }

    private static final String TAG = SelectAddressActivity.class.getSimpleName();
    /**
     * PAGE_CAPACITY is the page size sent with every city search. SEARCH_SCOPE is passed unchanged
     * as the search scope option.
     */
    private static final int PAGE_CAPACITY = 20;
    private static final int SEARCH_SCOPE = 2;
    /**
     * Distance threshold for filterDuplicates: a merged row is dropped when an existing row has
     * the same name and lies closer than this. Example: 150 m apart is dropped, 250 m apart is
     * kept.
     */
    private static final int NEARBY_RANGE_METERS = 200;

    /**
     * The map is static, so a registered callback outlives the launching call and the activity
     * instance. Entries are added by putCallback before launch and removed in onDestroy.
     */
    private static HashMap<String, AddressCallback> callbackMap = new HashMap<String, AddressCallback>();
    /**
     * Set only by startSelectAddressWithItem. Because it is static, a later startSelectAddress
     * call leaves the previous value in place. When it is null, event reports are skipped, but it
     * is still passed to CityChoiceActivity.
     */
    private static SubmitOrderConfig.SubmitOrderConfigItem orderConfigItem;

    @ViewMapping(R.id.title_bar_bg2)
    private LinearLayout titleBarBg;
    @ViewMapping(R.id.edt_ll)
    private LinearLayout editLayout;
    @ViewMapping(R.id.edt_address_input)
    private CanClearEditText addressInput;
    @ViewMapping(R.id.view_no_data_tv)
    private TextView noDataText;
    @ViewMapping(R.id.can_clear_edit_text_bg_ll)
    private LinearLayout clearBgLayout;
    @ViewMapping(R.id.lv_addresses)
    private ListView addressListView;
    @ViewMapping(R.id.layout_addrs)
    private View addressesLayout;
    @ViewMapping(R.id.view_no_data)
    private View noDataView;
    @ViewMapping(R.id.layout_addr1)
    private View addr1Layout;
    @ViewMapping(R.id.tv_addr1_name)
    private TextView addr1NameView;
    @ViewMapping(R.id.tv_addr1_value)
    private TextView addr1ValueView;
    @ViewMapping(R.id.layout_addr2)
    private View addr2Layout;
    @ViewMapping(R.id.tv_addr2_name)
    private TextView addr2NameView;
    @ViewMapping(R.id.tv_addr2_value)
    private TextView addr2ValueView;
    @ViewMapping(R.id.tv_cancel)
    private TextView cancelView;
    @ViewMapping(R.id.tv_city_name)
    private TextView cityNameView;

    /**
     * The same list object is handed to the adapter in setupAddressList, so every update clears
     * and refills it in place and then calls notifyDataSetChanged; replacing the reference would
     * detach it from the adapter.
     */
    private List<AddressInfo2> addressList = new ArrayList<AddressInfo2>();
    /**
     * Fallback rows put back into addressList by showSearchResults when a first page arrives empty
     * in MODE_START. They are filled by loadNearbyPois, onGetReverseGeoCodeResult or
     * addCurrentLocation.
     */
    private List<AddressInfo2> defaultList = new ArrayList<AddressInfo2>();
    private AddressListAdapter addressAdapter;
    /**
     * Stays -1, which matches no mode, until handlePushIntent reads the "addressFrom" extra.
     */
    private int addressFrom = -1;
    private boolean showCommonAddr;
    private String callbackKey;
    /**
     * Holds the pick between finishWithAddress and onStop when a callback is registered, and is
     * set back to null once it is delivered.
     */
    private AddressInfo2 pendingAddress;
    /**
     * Current city name, code and position start from the preferred address in handlePushIntent.
     * The name is the city that searchPoi searches in when the text changes.
     */
    private String currentCityName;
    private String currentCityCode;
    private LatLng currentLatLng;
    private long startTime;
    private String currentName;
    private String currentAddress;
    /**
     * Despite its name, this flag only decides whether searchPoi posts the delayed searchByGaode
     * call. It is read from the start-config switch for the current mode.
     */
    private boolean commonAddrEnabled = false;
    /**
     * Handles kept so a repeated load cancels the request still in flight. Without this, an older
     * response could overwrite a newer list.
     */
    private RequestHandle commonRequest;
    private RequestHandle nearbyRequest;
    private PoiSearch poiSearch;
    private SuggestionSearch suggestionSearch;
    private GeoCoder geoCoder;

    /**
     * Keyword, city and page of the last searchPoi call. onGetPoiResult reuses them for the
     * suggestion fallback, and onGetSuggestionResult checks pageNum.
     */
    private String searchKeyword;
    private String searchCity;
    private int pageNum;
    /**
     * Selected city id. It starts empty and is set from the preferred address or from the city
     * chooser. It is compared with the preferred address's city to hide the list, and in onStop it
     * is written into the delivered address.
     */
    private String cityId = "";

    /**
     * Cancels any earlier request and fetches the stored common addresses. The request type
     * follows HomeActivity.currentPageType.
     */
    private void loadCommonAddresses() {
        if (commonRequest != null) {
            commonRequest.cancel();
        }
        int addrType = HomeActivity.currentPageType == 1 ? 3 : 0;
        commonRequest = ApiRequests.getCommonAddresses(new ResponseListener<List<AddressInfo2>>() {

            @Override
            public void onSuccess(RequestHandle requestHandle, List<AddressInfo2> addrList) {
                // Responses are ignored in MODE_START, where nearby defaults own the list.
                if (addressFrom == MODE_END || addressFrom == MODE_EDIT) {
                    if (addrList != null && addrList.size() > 0) {
                        List<AddressInfo2> commonAddrs = new ArrayList<AddressInfo2>();
                        for (int i = 0; i < addrList.size(); i++) {
                            if (addrList.get(i).isValid()) {
                                commonAddrs.add(addrList.get(i));
                            }
                        }
                        // If no entry passes isValid, the list keeps its current rows, but the
                        // adapter is still told to refresh.
                        if (commonAddrs.size() > 0) {
                            addressList.clear();
                            addressList.addAll(commonAddrs);
                        }
                        addressAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                // On failure the list falls back to the default rows without requesting again.
                addressList.clear();
                // Only MODE_START has default rows to restore; in the other modes the list is left
                // empty.
                if (addressFrom == MODE_START) {
                    addressList.addAll(defaultList);
                }
                addressAdapter.notifyDataSetChanged();
            }
        }, addrType);
    }

    /**
     * Fetches nearby places from the server and turns them into default rows. Success, empty
     * conversion and failure each end by redrawing the defaults through showSearchResults with
     * page 0.
     */
    private void loadNearbyPois() {
        if (nearbyRequest != null) {
            nearbyRequest.cancel();
        }
        nearbyRequest = ApiRequests.getNearbyPois(false, new ResponseListener<List<NearbyPoi>>() {

            @Override
            public void onSuccess(RequestHandle requestHandle, List<NearbyPoi> list) {
                // A null or empty response returns without touching defaultList or the list on
                // screen.
                if (list == null || list.isEmpty()) {
                    return;
                }
                List<AddressInfo2> tmp = new ArrayList<AddressInfo2>();
                for (NearbyPoi nearbyPoi : list) {
                    // Entries lacking a name or an address are dropped rather than shown
                    // half-filled.
                    if (TextUtils.isEmpty(nearbyPoi.address) || TextUtils.isEmpty(nearbyPoi.name)) {
                        continue;
                    }
                    AddressInfo2 addrInfo = new AddressInfo2();
                    addrInfo.name = nearbyPoi.name;
                    // The current city is copied in only when the row has no city name and a
                    // current city is known.
                    if (TextUtils.isEmpty(addrInfo.cityName) && !TextUtils.isEmpty(currentCityName)) {
                        addrInfo.cityName = currentCityName;
                        addrInfo.cityId = currentCityCode;
                    }
                    addrInfo.address = nearbyPoi.address;
                    // A zero coordinate is treated as missing, so that field keeps the value
                    // AddressInfo2 starts with.
                    if (nearbyPoi.lat != 0d) {
                        addrInfo.latitude = nearbyPoi.lat;
                    }
                    if (nearbyPoi.lng != 0d) {
                        addrInfo.longitude = nearbyPoi.lng;
                    }
                    tmp.add(addrInfo);
                }
                // When every entry was dropped, defaultList is not cleared; addCurrentLocation
                // appends the location row to whatever is already there (setupAddressList cleared
                // it earlier).
                if (tmp.size() > 0) {
                    defaultList.clear();
                    defaultList.addAll(tmp);
                } else {
                    addCurrentLocation();
                }
                // Passing null data with page 0 makes showSearchResults copy defaultList into the
                // list in MODE_START.
                showSearchResults(null, 0, 1);
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                addCurrentLocation();
                showSearchResults(null, 0, 1);
            }
        });
    }

    /**
     * Must run after handlePushIntent, because the adapter is built with addressFrom and the
     * default loads branch on it. The final applyAddress call sets the city label from the current
     * address.
     */
    private void setupAddressList() {
        addressAdapter = new AddressListAdapter(EDJApp.getInstance(), addressList, addressFrom);
        addressAdapter.setAddressSelectListener(this);
        addressListView.setAdapter(addressAdapter);
        defaultList.clear();

        if (addressFrom == MODE_START) {
            loadInitialAddresses();
        } else {
            loadDefaultAddresses();
        }

        // With false, applyAddress takes the label from the address's cityName; the city code is
        // overwritten whenever the address is non-null.
        applyAddress(AppGlobals.priceApi.getCurrentAddress(), false);
    }

    /**
     * Thin wrapper: for non-start modes the defaults are the common addresses.
     */
    private void loadDefaultAddresses() {
        loadCommonAddresses();
    }

    /**
     * Creates the three SDK search objects and registers this activity for their results. They
     * must exist before searchPoi runs, and onDestroy destroys all three.
     */
    private void initSearchServices() {
        poiSearch = PoiSearch.newInstance();
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
        poiSearch.setOnGetPoiSearchResultListener(this);
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    /**
     * Start-mode defaults come from the nearby-place request.
     */
    private void loadInitialAddresses() {
        loadNearbyAddresses();
    }

    private void loadNearbyAddresses() {
        loadNearbyPois();
    }

    /**
     * Sets up the input box and wires click and text listeners.
     */
    private void initViews() {
        addressInput.hideIcon();
        // Input is capped at 50 characters, and the left padding is 8 dp converted to pixels for
        // the screen density.
        addressInput.setMaxLength(50);
        addressInput.setPadding(DensityUtil.dp2px(getApplicationContext(), 8.0f), addressInput.getPaddingTop(),
                addressInput.getPaddingRight(), addressInput.getPaddingBottom());
        addressInput.getEditText().requestFocus();
        // The box is cleared before addTextWatcher is attached, so this reset does not fire
        // onTextChanged or start a search.
        if (addressInput.getText().length() > 0) {
            addressInput.setText("");
        }
        noDataView.setVisibility(View.GONE);
        titleBarBg.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(this);
        cityNameView.setOnClickListener(this);
        addressInput.addTextWatcher(this);
        clearBgLayout.setOnClickListener(this);
        addr1Layout.setOnClickListener(this);
        addr2Layout.setOnClickListener(this);
        addressListView.setOnItemClickListener(this);
    }

    // Falls back to the current location when no nearby POI is available
    private void addCurrentLocation() {
        // Needs a known position that passes isValidLocation; otherwise defaultList is left
        // unchanged and the list may stay empty.
        if (currentLatLng == null || !AddressInfo2.isValidLocation(currentLatLng.latitude, currentLatLng.longitude)) {
            return;
        }
        AddressInfo2 addrInfo = AddressInfo2.newCurrentLocation();
        addrInfo.latitude = currentLatLng.latitude;
        addrInfo.longitude = currentLatLng.longitude;
        addrInfo.cityName = currentCityName;
        addrInfo.cityId = currentCityCode;
        addrInfo.name = currentName;
        addrInfo.address = currentAddress;
        // Rows with no name, or that are the "my location" marker, get a fixed display name
        // instead.
        if (addrInfo.isNameEmpty() || addrInfo.isMyLocation()) {
            addrInfo.name = "定位位置";
        }
        defaultList.add(addrInfo);
    }

    /**
     * Public entry used by searchPoi and onGetSuggestionResult to show the no-data view.
     */
    public void showEmptyState() {
        showNoDataView();
    }

    /**
     * Shows the no-data message and empties the list, so stale rows from an earlier query are not
     * shown under the message.
     */
    private void showNoDataView() {
        noDataText.setText(R.string.poi_no_data_key);
        noDataView.setVisibility(View.VISIBLE);
        Logger.create("select_poi").info("44");
        addressList.clear();
        addressAdapter.notifyDataSetChanged();
    }

    /**
     * Request code 2 comes from the common-address editor opened in onCommonAddressClick, and 3
     * from the city chooser opened in openCityChoice. Results that are not RESULT_OK return before
     * super is called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // After a common address is edited, the two-slot strip is redrawn from the session's
            // user info.
            fillCommonAddressViews();
        } else if (requestCode == 3) {
            // The chosen city becomes cityId. applyAddress with true labels the city from the
            // address's name field, which fromCity builds from these extras.
            String cityNameId = data.getStringExtra("cityId");
            cityId = cityNameId;
            String cityName = data.getStringExtra("cityName");
            boolean isStartAddress = data.getBooleanExtra("start", false);
            applyAddress(AddressInfo2.fromCity(cityNameId, cityName), true);
            // If text is already entered, the same query is searched again in the new city from
            // page 0.
            if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(addressInput.getText().trim())) {
                searchPoi(cityName, addressInput.getText().trim(), 0);
            } else {
                AddressInfo2 selectInfo = LocationManager2.getInstance().getPreferredAddress();
                // When the preferred address belongs to a different city than the one just chosen,
                // the list is hidden and no defaults are loaded.
                if (selectInfo != null && !TextUtils.isEmpty(cityNameId) && !TextUtils.isEmpty(selectInfo.cityId) && !selectInfo.cityId.equals(cityNameId)) {
                    addressListView.setVisibility(View.INVISIBLE);
                    Logger.create("select_poi").info("55");
                    return;
                }
                addressListView.setVisibility(View.VISIBLE);

                // The "start" extra from the chooser decides the reload: common addresses are
                // reloaded only when it is false.
                if (!isStartAddress) {
                    loadCommonAddresses();
                }
            }
        }
    }

    /**
     * Sets RESULT_CANCELED explicitly so the caller gets no selected_address on back.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are ignored before any branch runs. Views with no case here fall
        // through to default and do nothing.
        if (AppUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_addr1:
                onCommonAddressClick(0);
                break;
            case R.id.layout_addr2:
                onCommonAddressClick(1);
                break;
            case R.id.tv_cancel:
                AppUtil.hideSoftInput(this);
                finish();
                break;
            case R.id.tv_city_name:
                AppUtil.hideSoftInput(this);
                openCityChoice();
                break;
            default:
                break;
        }
    }

    /**
     * position is the slot index, 0 or 1. An empty or invalid slot opens the editor with request
     * code 2, handled in onActivityResult; a set slot is returned at once as the pick. The event
     * reports "0" or "1" for start versus other modes and for empty versus set slot.
     */
    private void onCommonAddressClick(int position) {
        AddressInfo2 info = UserSession.getUserInfo().getCommonAddress(position);
        String eventParam1 = (addressFrom == MODE_START) ? "0" : "1";
        if (info == null || !info.isValid()) {
            if (orderConfigItem != null) {
                EventReporter.reportTypeStateAndIndex(orderConfigItem.source, orderConfigItem.bookingType,
                        EventPage.Address1.getValue(), EventAction.Click.getValue(), eventParam1, "0", position);
            }

            EditCommonAddressTextActivity.start(this, "常用地址", position, info, false, 2);
        } else {
            if (orderConfigItem != null) {
                EventReporter.reportTypeStateAndIndex(orderConfigItem.source, orderConfigItem.bookingType,
                        EventPage.Address1.getValue(), EventAction.Click.getValue(), eventParam1, "1", position);
            }
            finishWithAddress(info);
        }
    }

    /**
     * Maps addressFrom to the chooser's mode: MODE_START becomes StartAddress and every other mode
     * becomes DestinationAddress. The result comes back under request code 3.
     */
    private void openCityChoice() {
        EditAddressWithCityActivity.AddressMode mode = (addressFrom == MODE_START) ?
                EditAddressWithCityActivity.AddressMode.StartAddress
                : EditAddressWithCityActivity.AddressMode.DestinationAddress;
        CityChoiceActivity.start(this, orderConfigItem, mode, 3);
    }

    /**
     * Returns null for an unknown key. HashMap also accepts a null key, so an intent without
     * "callbackKey" simply finds nothing.
     */
    private static AddressCallback getCallback(String key) {
        if (callbackMap == null) {
            return null;
        }
        return callbackMap.get(key);
    }

    /**
     * Only the first two common addresses are drawn, into slots one and two. Each slot's layout is
     * tagged with its address. A null entry leaves that slot's views as they were, and any further
     * entries are ignored.
     */
    private void fillCommonAddressViews() {
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo != null) {
            List<AddressInfo2> addrList = userInfo.commonAddresses;
            if (addrList != null && addrList.size() > 0) {
                int size = userInfo.commonAddresses.size();
                for (int i = 0; i < size; i++) {
                    AddressInfo2 addrInfo = userInfo.commonAddresses.get(i);
                    if (addrInfo != null) {
                        String addrType = userInfo.commonAddresses.get(i).getName();
                        String addrName = userInfo.commonAddresses.get(i).getName();
                        if (i == 0) {
                            addr1Layout.setTag(addrInfo);
                            if (!TextUtils.isEmpty(addrName)) {
                                addr1ValueView.setText(addrName);
                            } else {
                                addr1ValueView.setText("");
                                addr1ValueView.setHint(getString(R.string.common_set_place1));
                            }
                            if (!TextUtils.isEmpty(addrType)) {
                                addr1NameView.setText(addrType);
                            } else {
                                addr1NameView.setText("");
                                if (!TextUtils.isEmpty(addrName)) {
                                    addr1NameView.setHint(getString(R.string.common_place1));
                                } else {
                                    addr1NameView.setHint(getString(R.string.common_place_new));
                                }
                            }
                        } else if (i == 1) {
                            addr2Layout.setTag(addrInfo);
                            if (!TextUtils.isEmpty(addrName)) {
                                addr2ValueView.setText(addrName);
                            } else {
                                addr2ValueView.setText("");
                                addr2ValueView.setHint(getString(R.string.common_set_place2));
                            }
                            if (!TextUtils.isEmpty(addrType)) {
                                addr2NameView.setText(addrType);
                            } else {
                                if (!TextUtils.isEmpty(addrName)) {
                                    addr2NameView.setHint(getString(R.string.common_place2));
                                } else {
                                    addr2NameView.setHint(getString(R.string.common_place_new));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the registration so the static map no longer holds this key's callback.
     */
    private static void removeCallback(String key) {
        callbackMap.remove(key);
    }

    /**
     * The order matters. initViews wires listeners, handlePushIntent then reads mode and current
     * location, initSearchServices creates the search objects, and only then does setupAddressList
     * build the adapter and start the default loads. The network and login checks only warn; setup
     * continues either way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        applyMapView();
        hideNavBar();
        initViews();
        fillCommonAddressViews();
        handlePushIntent(getIntent());
        initSearchServices();

        if (!AppUtil.isNetworkAvailable(EDJApp.getInstance())) {
            DialogUtils.showNetworkErrorTip(EDJApp.getInstance());
        } else {
            if (!UserSession.isLoggedIn()) {
                ToastUtil.showMessage("请登录后再试");
            }
        }
        setupAddressList();
    }

    /**
     * In MODE_END, stay time is reported in whole seconds; for example 12,500 ms becomes 12
     * through integer division. The callback is removed only here, after onStop has already had
     * its chance to deliver pendingAddress.
     */
    @Override
    protected void onDestroy() {
        AppUtil.hideSoftInput(this);
        long endTime = System.currentTimeMillis();

        if (MODE_END == addressFrom) {
            EventReporter.reportSec(EventPage.EndAddress.getValue(), EventAction.StayTime.getValue(), (endTime - startTime) / 1000);
        }
        // The SDK search objects are released here. Any search callback that arrives after this
        // point has no live search object behind it.
        poiSearch.destroy();
        suggestionSearch.destroy();
        geoCoder.destroy();

        super.onDestroy();
        Logger.d("map", "onDestroy, " + SelectAddressActivity.class.getSimpleName());
        removeCallback(callbackKey);
        callbackKey = null;
        if (this.addressInput != null) {
            this.addressInput.clearTextWatchers();
        }
        editLayout.clearFocus();
    }

    /**
     * An empty POI result repeats the query as a city-limited suggestion search, using the keyword
     * and city stored by searchPoi. Otherwise each place becomes a row whose name carries a type
     * suffix and whose sub-places are copied as children. Any exception drops the whole page
     * without a UI change.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        if (result == null || result.getAllPoi() == null || 0 == result.getAllPoi().size()) {
            suggestionSearch
                    .requestSuggestion(new SuggestionSearchOption().keyword(searchKeyword).city(searchCity).citylimit(true));

            return;
        }

        try {
            List<AddressInfo2> poiList = new ArrayList<AddressInfo2>();

            for (PoiInfo p : result.getAllPoi()) {
                // Places of excluded types are skipped, so a page can yield fewer rows than the
                // search returned.
                if (AddressInfo2.isExcludedType(p.type)) {
                    continue;
                } else {
                    PoiDetailInfo detailInfo = p.getPoiDetailInfo();
                    List<PoiChild> childList = null;
                    if (detailInfo != null) {
                        List<PoiChildrenInfo> childInfoList = detailInfo.getPoiChildrenInfoList();
                        if (childInfoList != null && childInfoList.size() > 0) {
                            childList = new ArrayList<PoiChild>();
                            for (PoiChildrenInfo childrenInfo : childInfoList) {
                                PoiChild poiChild = new PoiChild();
                                poiChild.name = childrenInfo.getName();
                                poiChild.showName = childrenInfo.getShowName();
                                poiChild.location = childrenInfo.getLocation();
                                childList.add(poiChild);
                            }
                        }
                    }

                    AddressInfo2 addr = new AddressInfo2();
                    String addrType = "";
                    if (p.getType() != null) {
                        addrType = addr.getTypeSuffix(p.getType());
                    }
                    addr.name = p.name + addrType;
                    addr.cityName = p.city;
                    if (childList != null) {
                        addr.children = childList;
                    }

                    // Rows with no city from the SDK inherit the current city name and code.
                    if (TextUtils.isEmpty(addr.cityName) && !TextUtils.isEmpty(currentCityName)) {
                        addr.cityName = currentCityName;
                        addr.cityId = currentCityCode;
                    }
                    addr.address = p.address;
                    if (p.location != null) {
                        addr.latitude = p.location.latitude;
                        addr.longitude = p.location.longitude;
                    }
                    addr.uid = p.uid;
                    addr.sourceType = 3;
                    poiList.add(addr);
                }
            }
            int currentPageNum = result.getCurrentPageNum();
            // Count of results beyond this page. For example, with 45 in total, page 1 and a page
            // capacity of 20, it is 45 - 10 - 20 = 15.
            int nextPageCount = result.getTotalPoiNum() - currentPageNum * 10 - result.getCurrentPageCapacity();
            showPoiPage(poiList, currentPageNum, result.getTotalPageNum(), nextPageCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult result) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult result) {
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    /**
     * Turns the places found near a position into default rows. If none have both a name and an
     * address, it falls back to a single current-location row, as addCurrentLocation does, and
     * then redraws the defaults.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        List<PoiInfo> regeoPois = new ArrayList<PoiInfo>();
        if (result != null && result.getPoiList() != null && result.getPoiList().size() > 0) {
            regeoPois.addAll(result.getPoiList());
        }

        try {
            List<AddressInfo2> poiList = new ArrayList<AddressInfo2>();
            for (PoiInfo p : regeoPois) {
                if (!TextUtils.isEmpty(p.address) && !TextUtils.isEmpty(p.name)) {
                    AddressInfo2 addr = new AddressInfo2();
                    addr.name = p.name + (p.type == null ? "" : addr.getTypeSuffix(p.type));
                    // A null SDK city becomes an empty string, so the current-city fallback below
                    // applies to it.
                    addr.cityName = (p.city == null ? "" : p.city);
                    if (TextUtils.isEmpty(addr.cityName) && !TextUtils.isEmpty(currentCityName)) {
                        addr.cityName = currentCityName;
                        addr.cityId = currentCityCode;
                    }
                    addr.address = p.address;

                    if (p.location != null) {
                        addr.latitude = p.location.latitude;
                        addr.longitude = p.location.longitude;
                    }
                    addr.uid = p.uid;
                    poiList.add(addr);
                }
            }
            // defaultList is replaced only when something converted. In the fallback branch the
            // location row is appended to the existing entries.
            if (poiList.size() > 0) {
                defaultList.clear();
                defaultList.addAll(poiList);
            } else {
                if (currentLatLng != null && AddressInfo2.isValidLocation(currentLatLng.latitude, currentLatLng.longitude)) {
                    AddressInfo2 addrInfo = AddressInfo2.newCurrentLocation();
                    addrInfo.latitude = currentLatLng.latitude;
                    addrInfo.longitude = currentLatLng.longitude;
                    addrInfo.cityName = currentCityName;
                    addrInfo.cityId = currentCityCode;
                    addrInfo.name = currentName;
                    addrInfo.address = currentAddress;
                    if (addrInfo.isNameEmpty() || addrInfo.isMyLocation()) {
                        addrInfo.name = "定位位置";
                    }
                    defaultList.add(addrInfo);
                }
            }
            showSearchResults(null, 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the fallback suggestion search that onGetPoiResult starts. An empty result shows the
     * no-data view; otherwise suggestions with a valid point become rows for page 0.
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult result) {
        List<SuggestionResult.SuggestionInfo> list = result.getAllSuggestions();
        if (list == null || list.size() == 0) {
            showEmptyState();
            return;
        }
        noDataView.setVisibility(View.GONE);

        List<AddressInfo2> addressList = new ArrayList<AddressInfo2>();
        // For a later page with rows already shown, the current rows are copied first, because
        // showSearchResults with page 0 clears addressList before adding data; the copy keeps them
        // on screen.
        if (this.addressList.size() > 0 && pageNum > 0) {
            addressList.addAll(this.addressList);
            showSearchResults(addressList, 0, 1);
            return;
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            SuggestionResult.SuggestionInfo s = list.get(i);
            // Suggestions without a point, or with a point that fails isValidLocation, are skipped
            // because they cannot be returned as a usable address.
            if (s == null || s.pt == null || !AddressInfo2.isValidLocation(s.pt.latitude, s.pt.longitude)) {
                continue;
            }
            AddressInfo2 addr = new AddressInfo2();
            addr.name = s.key;
            addr.cityName = s.city;
            if (TextUtils.isEmpty(addr.cityName) && !TextUtils.isEmpty(currentCityName)) {
                addr.cityName = currentCityName;
                addr.cityId = currentCityCode;
            }

            // Without an address, one is built from city and district joined by "-". For example,
            // city "A" and district "B" give "A-B", and only district "B" gives "B".
            if (TextUtils.isEmpty(s.address)) {
                StringBuffer sb = new StringBuffer();
                if (!TextUtils.isEmpty(s.city)) {
                    sb.append(s.city);
                }
                if (!TextUtils.isEmpty(s.district)) {
                    if (!TextUtils.isEmpty(sb)) {
                        sb.append("-");
                    }
                    sb.append(s.district);
                }
                addr.address = sb.toString();
            } else {
                addr.address = s.address;
            }
            if (s.pt != null) {
                addr.latitude = s.pt.latitude;
                addr.longitude = s.pt.longitude;
            }
            addr.uid = s.uid;
            addr.sourceType = 3;
            addressList.add(addr);
        }
        showSearchResults(addressList, 0, 1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Every keystroke first cancels pending handler messages, which drops the delayed
     * searchByGaode posted for the previous text. Empty text restores the defaults; otherwise a
     * fresh page-0 search runs in the current city, and nothing is searched if no current city is
     * known. Exceptions are logged and swallowed.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.d(TAG, "onTextChanged,removeCallbacks");
        handler.removeCallbacksAndMessages(null);

        try {
            if (TextUtils.isEmpty(addressInput.getText().trim())) {
                AddressInfo2 selectInfo = LocationManager2.getInstance().getPreferredAddress();
                if (selectInfo != null) {
                    // With the box cleared, the list is hidden when the preferred address's city
                    // differs from the selected cityId, matching the rule in onActivityResult.
                    if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(selectInfo.cityId) && !selectInfo.cityId.equals(cityId)) {
                        addressListView.setVisibility(View.INVISIBLE);
                        Logger.create("select_poi").info("22");
                    } else {
                        addressListView.setVisibility(View.VISIBLE);
                    }
                } else {
                    addressListView.setVisibility(View.VISIBLE);
                }
                showSearchResults(null, 0, 1);
                noDataView.setVisibility(View.GONE);
            } else {
                addressListView.setVisibility(View.VISIBLE);
                final String city = currentCityName;
                if (!TextUtils.isEmpty(city)) {
                    searchPoi(city, addressInput.getText().trim(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Results that arrive after the box has been cleared are discarded, and the defaults are shown
     * instead, so a late response cannot replace the defaults.
     */
    public void showPoiPage(List<AddressInfo2> data, Integer pageNum, Integer totalPages, Integer remaining) {
        if (TextUtils.isEmpty(addressInput.getText().trim())) {
            showSearchResults(null, 0, 1);
            noDataView.setVisibility(View.GONE);
            Logger.create("select_poi").info("33");
            return;
        }

        noDataView.setVisibility(View.GONE);

        showSearchResults(data, pageNum, totalPages);
    }

    /**
     * Page 0 replaces the list. If page 0 is empty, MODE_START restores defaultList, while
     * MODE_END and MODE_EDIT start loadCommonAddresses, which fills the list when its response
     * arrives. Any other page appends to the list and hides the keyboard.
     */
    private void showSearchResults(List<AddressInfo2> data, int pageNum, int totalPages) {
        if (pageNum == 0) {
            addressList.clear();
            if (data == null || data.size() == 0) {
                if (addressFrom == MODE_START) {
                    addressList.addAll(defaultList);
                } else {
                    if (MODE_END == addressFrom || MODE_EDIT == addressFrom) {
                        // addressList was cleared just above, so this check holds whenever this
                        // branch runs.
                        if (addressList.size() == 0) {
                            loadCommonAddresses();
                        }
                    }
                }
            }
        } else {
            AppUtil.hideSoftInput(this);
        }
        if (data != null && data.size() > 0) {
            addressList.addAll(data);
        }
        addressAdapter.notifyDataSetChanged();
    }

    /**
     * With a registered callback, the pick is only stored, and onStop hands it over; without one,
     * it is returned as the RESULT_OK extra. Destination picks other than the "my location" marker
     * are added to the end-address cache before the selecting flag is cleared and the activity
     * finishes.
     */
    private void finishWithAddress(AddressInfo2 item) {
        AppUtil.hideSoftInput(this);

        AddressCallback callback = getCallback(callbackKey);
        if (callback != null) {
            pendingAddress = item;
        } else {
            Intent intent = new Intent();
            intent.putExtra("selected_address", item);
            setResult(Activity.RESULT_OK, intent);
        }
        if (!item.isMyLocation() && addressFrom == MODE_END) {
            AddressCache.addEndAddress(item);
        }
        AppState.setSelecting(false);
        finish();
    }

    /**
     * position indexes addressList directly, so rows must map one-to-one onto list positions.
     * finish() does not end this method, so the event is still reported after the pick.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AddressInfo2 item = addressList.get(position);
        finishWithAddress(item);
        String eventParam1 = (addressFrom == MODE_START) ? "0" : "1";
        if (orderConfigItem != null) {
            EventReporter.reportTypeAndIndex(orderConfigItem.source, orderConfigItem.bookingType,
                    EventPage.Address.getValue(), EventAction.Open.getValue(), eventParam1, position + "");
        }
    }

    /**
     * Picks made inside a row of the adapter go through the same finish path as row clicks.
     */
    @Override
    public void onAddressSelected(AddressInfo2 addr) {
        finishWithAddress(addr);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The keyboard is raised only when the network is up; offline it is hidden, since no search
     * could run.
     */
    @Override
    public void onResume() {
        if (AppUtil.isNetworkAvailable(EDJApp.getInstance())) {
            addressInput.requestFocus();
            AppUtil.showSoftInput(EDJApp.getInstance(), addressInput.getEditText());
        } else {
            AppUtil.hideSoftInput(this);
        }
        super.onResume();
    }

    /**
     * onStop runs after finish(), so the callback fires once the activity has stopped. The address
     * is stamped with the source type and the selected cityId, then pendingAddress is cleared so a
     * later onStop cannot deliver it twice.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AddressCallback callback = getCallback(callbackKey);
        if (callback != null) {
            if (pendingAddress != null) {
                pendingAddress.sourceType = 3;
                pendingAddress.cityId = cityId;
                callback.onAddressPicked(pendingAddress);
                pendingAddress = null;
            }
        }
        Logger.d("map", "onStop, " + SelectAddressActivity.class.getSimpleName());
    }

    // Inserts the Gaode results after the last visible row once the list has more than three items
    private void appendGaodeResults(List<AddressInfo2> regeoPois) {
        // Lists longer than three rows get the merged rows inserted starting at the last visible
        // position; shorter lists have them appended. Example: a 6-row list with last visible row
        // 5 and 3 new rows inserts them at positions 5, 6 and 7, because each insert grows the
        // list by one.
        if (addressListView == null) {
            return;
        }
        int first = addressListView.getLastVisiblePosition();
        // getLastVisiblePosition is negative when no row is laid out, so the insert point is
        // clamped to 0.
        first = first < 0 ? 0 : first;
        Logger.d(TAG, "insert gaode data pos:" + first);
        List<AddressInfo2> filterResult = filterDuplicates(regeoPois);
        if (filterResult.size() <= 0) {
            return;
        }
        noDataView.setVisibility(View.GONE);
        if (addressList == null || addressList.size() <= 3) {
            addressList.addAll(filterResult);
        } else {
            int size = filterResult.size();
            for (int i = 0; i < size; i++) {
                int pos = first + i;
                if (pos < addressList.size()) {
                    addressList.add(pos, filterResult.get(i));
                }
            }
        }
        Logger.d(TAG, "total size:" + addressList.size());
        addressAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the incoming rows that are not already shown. A row is dropped when some shown row
     * has the same name and lies within NEARBY_RANGE_METERS of it; with an empty list, every
     * incoming row is kept.
     */
    private List<AddressInfo2> filterDuplicates(List<AddressInfo2> regeoPois) {
        List<AddressInfo2> ret = new ArrayList<AddressInfo2>();
        if (addressList.size() <= 0) {
            ret.addAll(regeoPois);
            return ret;
        }
        for (AddressInfo2 p2 : regeoPois) {
            boolean found = false;
            for (AddressInfo2 p1 : addressList) {
                if (p2.name.equals(p1.name)) {
                    double distance = MapViewUtils.distanceBetween(p2.toLatLng(), p1.toLatLng());
                    if (distance < NEARBY_RANGE_METERS) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                ret.add(p2);
            }
        }
        return ret;
    }

    /**
     * Stores the order config in the static field for event reports and the city chooser, then
     * launches through startSelectAddress.
     */
    public static void startSelectAddressWithItem(SubmitOrderConfig.SubmitOrderConfigItem configItem, String keyHint,
                                                 int addressFrom, String callbackKey, AddressCallback callback) {
        orderConfigItem = configItem;
        startSelectAddress(keyHint, addressFrom, callbackKey, callback);
    }

    /**
     * Launches from the application's first activity and does nothing when that activity is
     * already this screen. It stops with an error tip when offline and goes to login when logged
     * out. The callback is registered before the intent is sent, so it is present when the
     * activity looks it up.
     */
    public static void startSelectAddress(String keyHint, int addressFrom, String callbackKey, AddressCallback callback) {
        Activity activity = EDJApp.getInstance().getFirstActivity();
        if (activity == null) {
            return;
        }
        if ((activity instanceof SelectAddressActivity)) {
            return;
        }

        if (!AppUtil.isNetworkAvailable(activity)) {
            DialogUtils.showNetworkErrorTip(activity);
            return;
        }

        if (!UserSession.isLoggedIn()) {
            ActivityNavigator.startLogin(activity);
            return;
        }
        try {
            putCallback(callbackKey, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(BaseApplication.getGlobalContext(), SelectAddressActivity.class);
        Bundle b = new Bundle();
        b.putString("keyHint", keyHint);
        b.putInt("addressFrom", addressFrom);
        // Only MODE_EDIT hides the common-address strip; every other mode shows it.
        b.putBoolean("showCommonAddr", addressFrom != MODE_EDIT);
        b.putString("callbackKey", callbackKey);
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    /**
     * An existing key keeps its first callback; a new one for the same key is ignored until
     * onDestroy removes the entry.
     */
    private static void putCallback(String key, AddressCallback callback) {
        if (!callbackMap.containsKey(key)) {
            callbackMap.put(key, callback);
        }
    }

    /**
     * The flag picks the label source: false uses cityName, as for a full address, and true uses
     * name, as for the city chooser's result. An empty source leaves the label and currentCityName
     * unchanged, but the city code is always overwritten when the address is non-null.
     */
    private void applyAddress(AddressInfo2 addressInfo2, boolean isStartAddress) {
        if (addressInfo2 != null) {
            if (!isStartAddress) {
                if (!TextUtils.isEmpty(addressInfo2.cityName)) {
                    cityNameView.setText(addressInfo2.cityName);
                    currentCityName = addressInfo2.getCityName();
                }
            } else if (!TextUtils.isEmpty(addressInfo2.name)) {
                cityNameView.setText(addressInfo2.name);
                currentCityName = addressInfo2.getName();
            }
            currentCityCode = addressInfo2.getCityId();
        }
    }

    /**
     * Reads the launch extras. With no bundle, the defaults apply: mode -1, strip shown and no
     * callback key. The delayed-search flag comes from the start config for end or start mode. The
     * preferred position is the current address, falling back to the located address when the
     * current one is missing or invalid.
     */
    private void handlePushIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            String keyHint = bundle.getString("keyHint");
            if (TextUtils.isEmpty(keyHint)) {
                keyHint = "";
            }
            addressInput.setHint(keyHint);

            addressFrom = bundle.getInt("addressFrom", -1);
            showCommonAddr = bundle.getBoolean("showCommonAddr", true);
            callbackKey = bundle.getString("callbackKey");
            StartConfigManager manager = StartConfigManager.getInstance();
            CityData cfg = manager.getStartConfig();
            if (MODE_END == addressFrom) {
                if (cfg != null) {
                    commonAddrEnabled = cfg.isEndGaodeSearchOpen();
                }
                EventReporter.report(EventPage.EndAddress.getValue(), EventAction.Visit.getValue());
            } else {
                if (cfg != null) {
                    commonAddrEnabled = cfg.isStartGaodeSearchOpen();
                }
            }
        }
        if (showCommonAddr) {
            addressesLayout.setVisibility(View.VISIBLE);
        } else {
            addressesLayout.setVisibility(View.GONE);
        }
        AddressInfo2 prefer = AppGlobals.priceApi.getCurrentAddress();
        if (prefer == null || !prefer.isValid()) {
            prefer = AppGlobals.priceApi.getLocationAddress();
        }
        if (prefer != null && prefer.isValid()) {
            currentLatLng = prefer.toLatLng();
            currentName = prefer.getName();
            currentAddress = prefer.getAddress();
            String name = prefer.getCityName();
            currentCityName = name;
            currentCityCode = prefer.cityId;
            // An address with no city name gets a fixed fallback city name and code, while cityId
            // still takes the address's own id.
            if (TextUtils.isEmpty(name)) {
                currentCityName = "北京";
                currentCityCode = "1";
            }
            cityId = prefer.cityId;
        }
    }

    /**
     * Remembers keyword, city and page for the suggestion fallback, then searches inside the city
     * only. Offline, it hides the keyboard, shows the network tip and the empty state instead.
     */
    public void searchPoi(final String city, final String keyWord, Integer pageNum) {
        if (AppUtil.isNetworkAvailable(EDJApp.getInstance())) {
            searchCity = city;
            searchKeyword = keyWord;
            this.pageNum = pageNum;
            poiSearch.searchInCity(new PoiCitySearchOption()
                    .city(city).keyword(keyWord.trim()).pageNum(pageNum).pageCapacity(PAGE_CAPACITY)
                    .scope(SEARCH_SCOPE).cityLimit(true));

            // Gaode search follows one second later, cancelled by the next text change
            if (commonAddrEnabled) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchByGaode(city, keyWord);
                    }
                }, 1000);
            }
        } else {
            AppUtil.hideSoftInput(this);
            DialogUtils.showNetworkErrorTip(EDJApp.getInstance());
            showEmptyState();
        }
    }

    private void searchByGaode(final String city, final String keyWord) {
        Logger.d(TAG, "start searchByGaode");
        // The response is used only if the box still holds the same trimmed text; otherwise it
        // belongs to an older query and is dropped. Empty responses and errors change nothing.
        GpsApi.searchPoiGaode(keyWord, city, (addressFrom == MODE_START ? "start" : "end"), result -> {
            if (result != null && result.pois != null && result.pois.size() > 0) {
                if (addressInput.getText().trim().equals(keyWord)) {
                    showGaodeResults(result.pois);
                } else {
                    Logger.d(TAG, "keywords is not same,abandon");
                }
            }
        }, error -> {
        });
    }

    /**
     * Converts the second search's places into rows with the current city and their own
     * coordinates, then hands them to appendGaodeResults, which removes duplicates and merges them
     * into the list.
     */
    private void showGaodeResults(List<GaodePoi> pois) {
        List<AddressInfo2> list = new ArrayList<AddressInfo2>();
        for (GaodePoi gaodePoi : pois) {
            AddressInfo2 addr = new AddressInfo2();
            addr.name = gaodePoi.name;
            if (TextUtils.isEmpty(addr.cityName) && !TextUtils.isEmpty(currentCityName)) {
                addr.cityName = currentCityName;
                addr.cityId = currentCityCode;
            }

            addr.address = gaodePoi.address;
            addr.latitude = gaodePoi.latitude;
            addr.longitude = gaodePoi.longitude;
            addr.sourceType = 3;
            list.add(addr);
        }
        appendGaodeResults(list);
    }
}
