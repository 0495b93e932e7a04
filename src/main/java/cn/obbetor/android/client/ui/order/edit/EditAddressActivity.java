/*
 * Lets the user pick an address in one of two ways: typing a keyword runs a paged POI search in
 * the current city, and moving the map reverse-geocodes its center into nearby places. Callers go
 * through start, which packs a hint, a default address and an EditMode into the intent.
 * handleIntent reads these back, and switchMode swaps between the map panel and the keyword panel.
 * History, POI search, reverse geocoding and the empty placeholder all feed the single addresses
 * list through updateAddressList. Tapping a row returns it as the RESULT_OK extra
 * "selected_address" and records it in history when it is a named, non-null address.
 */
package cn.obbetor.android.client.ui.order.edit;

import cn.obbetor.android.client.data.AppCache;
import cn.obbetor.android.client.data.ApplicationStatusManager;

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

import cn.obbetor.android.base.util.EDJToast;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.AddressAdapter;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.DriverInfo;
import cn.obbetor.android.client.beans.NearbyInfo;
import cn.obbetor.android.client.data.AddressManager;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.view.CanClearEditText;
import cn.obbetor.android.client.view.EDJMapView;
import cn.obbetor.android.client.view.MapErrorListener;
import cn.obbetor.android.client.ui.widgets.MoreFooterListView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.activity_edit_address)
public class EditAddressActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, MapErrorListener, OnGetGeoCoderResultListener,
        OnGetPoiSearchResultListener {

    /**
     * Key shows the search input with a cancel button that goes back to the map. KeyOnly is the
     * same without that button. Map shows the map and the places around its center.
     */
    public static enum EditMode {
        Key, Map, KeyOnly;
    }

    @ViewMapping(R.id.edt_address_input)
    private CanClearEditText addressInput;

    @ViewMapping(R.id.can_clear_edit_text_bg_ll)
    private LinearLayout inputBackground;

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
    private EDJMapView mapView;

    @ViewMapping(R.id.location_mark_rl)
    private RelativeLayout locationMark;

    private BaiduMap baiduMap;
    private AddressAdapter addressAdapter;
    private Address defaultAddress;
    private EditMode editMode;
    private PoiSearch poiSearch;
    /**
     * True while the location mark may start its lift animation. It is cleared when the animation
     * starts and set again when it ends.
     */
    private boolean canAnimate;
    /**
     * Set once the map has been centered on defaultAddress. In Map mode it also chooses which
     * no-data text is shown.
     */
    private boolean mapMoved;
    /**
     * Timestamp shared by onMapTouch and onMapStatusChangeFinish for their common 400 ms throttle.
     */
    private long lastMapEventTime;

    @ViewMapping(R.id.title_bar_bg1)
    private LinearLayout titleBarMap;

    @ViewMapping(R.id.title_bar_bg2)
    private LinearLayout titleBarKey;

    @ViewMapping(R.id.btnLeft)
    private Button backButton;

    @ViewMapping(R.id.tv_address_input)
    private TextView addressHintText;

    private final int maxInputLength = 50;
    /**
     * The adapter's backing list. It is rebuilt in place and never reassigned, so
     * notifyDataSetChanged is enough to redraw it.
     */
    private List<Address> addresses = new ArrayList<Address>();
    /**
     * Snapshot of the map-mode rows, taken when leaving Map mode and shown again on return.
     */
    private List<Address> mapAddresses = new ArrayList<Address>();
    private GeoCoder geoCoder = null;


    public static void start(Object object, String hint, Address defaultAddress, EditMode mode, int requestCode){
        Intent intent=new Intent(EDJApp.getGlobalContext(), EditAddressActivity.class);
        Bundle b=new Bundle();
        b.putString("keyHint",hint);
        b.putSerializable("default_address",defaultAddress);
        // A null mode is stored as Map, so handleIntent normally finds a mode in the extras.
        b.putSerializable("edit_address_mode", mode == null ? EditMode.Map : mode);
        intent.putExtras(b);
        // Fragments and activities start the screen for a result under requestCode. A service has
        // no task of its own, so it needs FLAG_ACTIVITY_NEW_TASK and receives no result.
        if(object instanceof Fragment){
            ((Fragment)object).startActivityForResult(intent,requestCode);
        }else if(object instanceof Activity){
            ((Activity)object).startActivityForResult(intent,requestCode);
        }else if(object instanceof Service){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Service)object).startActivity(intent);
        }else {
            // Any other caller is cast to Context. A failure here, including a failed cast, is
            // only printed and the screen does not open.
            try{
                ((Context)object).startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts with no extras, so handleIntent falls back to the current address and Map mode, or to
     * Key mode when no usable address exists.
     */
    public static void startNewTask(){
        Intent intent=new Intent(EDJApp.getGlobalContext(), EditAddressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EDJApp.getGlobalContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        // The order matters: initViews sets baiduMap and initAdapter creates the adapter before
        // handleIntent calls switchMode, which reads both through updateAddressList.
        initSearch();
        initViews();
        initAdapter();
        handleIntent(getIntent());
    }


    @Override
    public void onResume() {
        logger.debug("onResume");

        // The keyboard follows the panel: it is shown with focus on the input for the keyword
        // modes and hidden in Map mode.
        if (!isMapMode()) {
            addressInput.requestFocus();
            AppUtil.showSoftInput(this, addressInput.getEditText());
        } else {
            AppUtil.hideSoftInput(this);
        }
        // A failure in the map's resume is printed so that the activity's own resume still runs.
        try {
            mapView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The geocoder, the POI search and the map view are each released here.
        geoCoder.destroy();
        poiSearch.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Marks the pick as cancelled, so the caller receives no address.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }


    private void initViews() {
        addressInput.initView();
        addressInput.setMaxLength(maxInputLength);
        Drawable drawable = getResources().getDrawable(R.drawable.sousuo);
        // A compound drawable needs explicit bounds; here its minimum width and height are used.
        drawable.setBounds(0, 0, 0 + drawable.getMinimumWidth(),
                0 + drawable.getMinimumHeight());
        addressInput.setLeftDrawable(drawable);

        noDataView.setVisibility(View.GONE);
        mapView.setMapMode(4);
        mapView.initMap();
        baiduMap = mapView.getMapView().getMap();

        backButton.setOnClickListener(this);
        addressInput.addTextChangedListener(this);
        inputBackground.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        titleBarMap.setOnClickListener(this);
        mapView.setMapListener(this);
        addressListView.setOnItemClickListener(this);
        // Fetches the requested page for the same trimmed keyword in the current address's city.
        // The result arrives in onGetPoiResult, which appends it to the list because its page
        // number is not zero.
        addressListView.setOnLoadMoreListener(new MoreFooterListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int pageNumber) {
                Address currentAddress = ApplicationStatusManager.getCurrentAddress();
                poiSearch.searchInCity(new PoiCitySearchOption().city(currentAddress.getCity())
                        .keyword(addressInput.getInputText().trim()).pageNum(pageNumber));
            }

            @Override
            public void onLoadComplete(int pageNumber) {

            }

            @Override
            public void onLoadError(String text) {

            }
        });
    }

    /**
     * 将默认地址或当前位置显示在地图中心 只执行一次
     */
    private void moveMapToAddress() {
        // Acts only after the map has loaded and only until one centering succeeds. With no
        // defaultAddress it shows the no-data state and leaves mapMoved false, so a later call can
        // still center the map.
        if (mapMoved == false && mapView.isMapLoaded()) {
            if (defaultAddress != null) {
                // 设置当前城市
                mapView.setCurrentCity(ApplicationStatusManager.getCurrentAddress());
                // 删除标记
                mapView.setMarker((LatLng)null);
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(defaultAddress.getPoint());
                baiduMap.animateMapStatus(update);
                // Reverse-geocodes the new center directly instead of waiting for a map event, so
                // the list fills with places around it.
                onMapTouch(defaultAddress.getPoint());
                mapMoved = true;
            } else {
                showNoData();
            }
        }
    }

    private void initSearch() {
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    private void initAdapter() {
        // Allows the first reverse geocode to play the mark animation.
        canAnimate = true;
        addressAdapter = new AddressAdapter(this, addresses);
        addressListView.setAdapter(addressAdapter);
        // History is loaded here only when online; offline, the network tip is shown instead.
        if (AppUtil.isNetworkAvailable(this)) {
            updateAddressList(AddressManager.getHistories(), 0, 1);
        } else {
            DialogUtils.showNetworkErrorTip(this);
        }
        logger.debug("initData  getHistories()=" + AddressManager.getHistories());
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            String hint = bundle.getString("keyHint");
            addressInput.setHint(TextUtils.isEmpty(hint) ? "" : hint);
            addressHintText.setHint(TextUtils.isEmpty(hint) ? "" : hint);

            // The default address comes from the extra first. If there is none, the current
            // address is used, but only when it has a point.
            Address defaultAddress = (Address) bundle.getSerializable("default_address");
            if (defaultAddress != null) {
                this.defaultAddress = defaultAddress;
            } else if (ApplicationStatusManager.getCurrentAddress() != null) {
                // A current address without a point is not used and no location is requested
                // either, so defaultAddress stays null.
                if (ApplicationStatusManager.getCurrentAddress().getPoint() != null) {
                    this.defaultAddress = ApplicationStatusManager.getCurrentAddress();
                }
            } else {
                // With no current address at all, a location fix is requested; its result comes
                // back through onGetLocationSuccess.
                mapView.requestLocation();
                logger.debug("EditAddressActivity  还没有获取到当前的位置");
            }

            EditMode mode = (EditMode) bundle.getSerializable("edit_address_mode");
            if (mode == null) {
                mode = EditMode.Map;
            }
            // Map mode needs a point to center on. For example, start(..., null, EditMode.Map,
            // ...) with no current location opens on the Key panel.
            mode = this.defaultAddress == null && mode == EditMode.Map ? EditMode.Key : mode;
            switchMode(mode);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finishes without setting a result here.
            case R.id.btnLeft:
                AppUtil.hideSoftInput(this);
                finish();
                break;
            // Tapping the map-mode title bar switches to keyword entry.
            case R.id.title_bar_bg1:
                switchMode(EditMode.Key);
                break;

            // Cancel returns from keyword entry to the map.
            case R.id.btn_cancel:
                switchMode(EditMode.Map);
                break;
        }
    }

    private void switchMode(EditMode mode) {
        // A call with the current mode does nothing. editMode starts null, so the first call from
        // handleIntent always runs. The field is set before the branches so that isMapMode inside
        // updateAddressList already reports the new mode.
        if (editMode != mode) {
            EditMode previousMode = editMode;
            editMode = mode;
            switch (editMode) {
                case KeyOnly:
                case Key:
                    AppUtil.showSoftInput(this, addressInput.getEditText());
                    addressInput.getEditText().requestFocus();

                    noDataView.setVisibility(View.GONE);
                    mapContainer.setVisibility(View.GONE);
                    this.titleBarMap.setVisibility(View.GONE);
                    titleBarKey.setVisibility(View.VISIBLE);

                    // When leaving Map mode, the rows shown there are saved so that switching back
                    // restores them.
                    if (previousMode == EditMode.Map) {
                        this.mapAddresses.clear();
                        this.mapAddresses.addAll(this.addresses);
                    }

                    // Clears any leftover keyword so that the panel opens on history rather than
                    // on an old search.
                    if (addressInput.getInputText().length() > 0) {
                        addressInput.setInputText("");
                    }
                    // Shows history, preceded by the current address when one exists.
                    updateAddressList(AddressManager.getHistories(), 0, 1);
                    if (editMode == EditMode.KeyOnly) {
                        cancelButton.setVisibility(View.GONE);
                    } else {
                        cancelButton.setVisibility(View.VISIBLE);
                    }

                    break;

                case Map:
                    AppUtil.hideSoftInput(this);
                    // With no saved map rows, the no-data text says there are no places if the map
                    // has already been centered, and otherwise that the app is waiting.
                    if (mapAddresses == null || mapAddresses.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        noDataText.setText(mapMoved ? R.string.poi_no_data_mapview : R.string.poi_waiting);
                    } else {
                        noDataView.setVisibility(View.GONE);
                    }

                    mapContainer.setVisibility(View.VISIBLE);
                    titleBarMap.setVisibility(View.VISIBLE);
                    titleBarKey.setVisibility(View.GONE);

                    // Restores the snapshot. If it is empty, the list gets a single placeholder at
                    // the map's center.
                    updateAddressList(this.mapAddresses, 0, 1);

                    break;

            }
        }
    }

    public boolean isMapMode() {
        return this.editMode == EditMode.Map;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Rows map one to one onto addresses. In the keyword panels row 0 is the current address;
        // when that address has no name, the pick is refused with a toast and the screen stays
        // open.
        Address addr = addresses.get(position);
        logger.debug("onItemClick  addr=" + addr);

        if (position == 0 && (addr == null || addr.getName() == null)) { // user click go home address but empty
            EDJToast.showToast(getApplicationContext(), getString(R.string.txt_gohome_location));
        } else {
            // Sets the result and history before clearing the app-wide auto-locate flag and
            // closing.
            saveSelectedAddress(addr);
            AppCache.setAutoLocate(false);
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit to the input hides the map panel.
        mapContainer.setVisibility(View.GONE);
        try {
            // A blank or whitespace-only keyword shows history. Otherwise page 0 is searched in
            // the current address's city; without a current address nothing is searched.
            if (TextUtils.isEmpty(addressInput.getInputText().trim())) {
                updateAddressList(AddressManager.getHistories(), 0, 1);
                noDataView.setVisibility(View.GONE);
                addressListView.hideFooter();
            } else {
                Address currentAddress = ApplicationStatusManager.getCurrentAddress();
                if (currentAddress != null) {
                    if (AppUtil.isNetworkAvailable(this)) {
                        poiSearch.searchInCity(new PoiCitySearchOption().city(currentAddress.getCity())
                                .keyword(addressInput.getInputText().trim()).pageNum(0));
                    } else {
                        DialogUtils.showNetworkErrorTip(this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void updateAddressList(List<Address> dataList, int pageNumber, int totalPage) {
        // Page 0 starts a new list; later pages only append.
        if (pageNumber == 0) {
            addresses.clear();
            // In Map mode an empty result still shows one row: a null address at the map's current
            // center, which can be picked and returned.
            if (isMapMode() && (dataList == null || dataList.size() == 0)) {
                Address mapAddress = Address.createNullAddress();
                mapAddress.setPoint(baiduMap.getMapStatus().target);
                addresses.add(mapAddress);
            } else if (!isMapMode() && ApplicationStatusManager.getCurrentAddress() != null) {
                addresses.add(ApplicationStatusManager.getCurrentAddress());
                logger.debug("addData  getCurrentAddress=" + ApplicationStatusManager.getCurrentAddress());
            }
        }

        // pageNumber counts from 0, so the footer is hidden on the last page, for example page 2
        // when totalPage is 3. Every call with (list, 0, 1) hides it.
        if (pageNumber == totalPage - 1) {
            addressListView.hideFooter();
        }

        if (dataList != null && dataList.size() > 0) {
            addresses.addAll(dataList);
        }
        addressAdapter.notifyDataSetChanged();
    }

    private void saveSelectedAddress(Address address) {
        if (address != null) {
            AppUtil.hideSoftInput(this);
            Intent intent = new Intent();
            intent.putExtra("selected_address", address);
            setResult(RESULT_OK, intent);

            // Only named, non-null addresses enter history, so a map-center placeholder is
            // returned but not saved.
            if (address.getName() != null && !address.isNullAddress()) {
                AddressManager.addToHistories(address);
            }
            logger.debug("addToHistories   addr=" + address);
        }
    }

    private void showNoData() {
        // Map mode relies on the list's placeholder row, so the no-data view is shown only in the
        // keyword modes.
        if (isMapMode()) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataText.setText(R.string.poi_no_data_key);
            noDataView.setVisibility(View.VISIBLE);
        }

        addressListView.setFooterText("");
        // Resets the list to its base row: the center placeholder in Map mode, or the current
        // address otherwise.
        updateAddressList(null, 0, 1);
    }



    @Override
    public void onNearbyDriversResult(int code, List<DriverInfo> drivers, NearbyInfo nearbyInfo, String tag) {
        // Code -1102 leads to the no-data state and -1 to the network error tip; other codes are
        // ignored.
        switch (code) {
            case -1102:
                logger.debug("定位失败");
                showNoData();
                break;
            case -1:
                DialogUtils.showNetworkErrorTip(this);
                break;
            default:
                break;
        }

    }

    @Override
    public void onDriverClick(DriverInfo driverInfo) {
    }

    @Override
    public void onAddressChanged(Address address) {
        logger.debug("onAddressChanged, " + address);
        // Redraws the rows in the keyword modes when a non-null address arrives.
        if (!isMapMode() && address != null && addressAdapter != null) {
            addressAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetLocationSuccess(BDLocation location) {
        logger.debug("onGetLocationSuccess");
        // Turns the location fix into nearby places, the same way a map move does.
        reverseGeocode(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onMapTouch(LatLng point) {
        long currentMs = System.currentTimeMillis();
        // An event within 400 ms of the previous one is dropped and also resets the timer. For
        // example, a touch at 0 ms geocodes, a status change at 200 ms is dropped, and one at 700
        // ms geocodes because 700 - 200 = 500.
        if (currentMs - lastMapEventTime < 400) {
            lastMapEventTime = currentMs;
            return;
        }

        lastMapEventTime = currentMs;

        reverseGeocode(point);
    }

    @Override
    public void onMapStatusChangeFinish(LatLng point) {
        long currentMs = System.currentTimeMillis();
        if (currentMs - lastMapEventTime < 400) {
            lastMapEventTime = currentMs;
            return;
        }

        lastMapEventTime = currentMs;

        reverseGeocode(point);
    }

    @Override
    public void onMapLoaded() { // 地图初始化完成
        // The map must be loaded before it can be centered, so the first centering is attempted
        // here.
        moveMapToAddress();
    }


    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // If the input was cleared while the search was running, the late result is discarded and
        // history is shown instead.
        if (TextUtils.isEmpty(addressInput.getInputText().trim())) {
            updateAddressList(AddressManager.getHistories(), 0, 1);
            noDataView.setVisibility(View.GONE);
            addressListView.hideFooter();
        } else if (poiResult == null || poiResult.getAllPoi() == null
                || poiResult.getAllPoi().size() == 0) {
            showNoData();
        } else {
            noDataView.setVisibility(View.GONE);
            if (poiResult != null) {
                try {
                    List<Address> list = new ArrayList<Address>();
                    for (PoiInfo item : poiResult.getAllPoi()) {
                        // POIs whose type Address.isInvalid rejects are skipped. Each name gets a
                        // suffix from getEType for its type.
                        if (!Address.isInvalid(item.type)) {
                            Address data = new Address();
                            data.setName(item.name
                                    + data.getEType(item.type));
                            data.setCity(item.city);
                            data.setAddressDetail(item.address);
                            data.setPoint(item.location);
                            data.setePointType(item.type);
                            data.setUid(item.uid);
                            list.add(data);
                        }
                    }
                    updateAddressList(list, poiResult.getCurrentPageNum(),
                            poiResult.getTotalPageNum());
                    // This count assumes 10 results per page. For example, 35 results in total
                    // with page 1 holding 10 leaves 35 - 10 - 10 = 15.
                    int left = poiResult.getTotalPoiNum()
                            - poiResult.getCurrentPageNum() * 10
                            - poiResult.getCurrentPageCapacity();
                    addressListView.setRemainingCount(left);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult geo) {
        // No places around the point gives the no-data state.
        if (geo == null || geo.getPoiList() == null || geo.getPoiList().size() == 0) {
            showNoData();
        } else {
            noDataView.setVisibility(View.GONE);
            if (geo != null) {
                try {
                    List<Address> list = new ArrayList<Address>();
                    for (PoiInfo item : geo.getPoiList()) {
                        // Places with an empty address or name are skipped. A missing type
                        // defaults to POINT with no name suffix, and a missing city to an empty
                        // string.
                        if (!TextUtils.isEmpty(item.address) && !TextUtils.isEmpty(item.name)) {
                            Address data = new Address();
                            data.setName(item.name + (item.type == null ? "" : data.getEType(item.type)));
                            data.setCity(item.city == null ? "" : item.city);
                            data.setAddressDetail(item.address);
                            data.setPoint(item.location);
                            data.setePointType(item.type == null ? PoiInfo.POITYPE.POINT : item.type);
                            data.setUid(item.uid);
                            list.add(data);
                        }
                    }

                    // Always treated as page 0 of 1, so the list is replaced and the footer
                    // hidden. The remaining count is the raw POI count, including skipped places.
                    updateAddressList(list, 0, 1);
                    addressListView.setRemainingCount(geo.getPoiList().size());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void reverseGeocode(LatLng point) {
        try {
            // Without a network connection or a point, the no-data state is shown instead of a
            // request.
            if (AppUtil.isNetworkAvailable(this)) {
                if (point != null) {
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
                } else {
                    showNoData();
                }
            } else {
                showNoData();
            }
            // At most one lift animation runs at a time; canAnimate is set again in
            // onAnimationEnd.
            if (canAnimate) {
                canAnimate = false;
                playMarkAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playMarkAnimation() {
        // Lifts the mark 35 pixels upward over 200 ms. TranslateAnimation's float constructor
        // takes absolute pixels.
        TranslateAnimation downAnimation = new TranslateAnimation(0, 0, 0, -35);
        downAnimation.setDuration(200);
        downAnimation.setRepeatMode(Animation.REVERSE);
        downAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation and setting the flag again lets the next geocode play it.
                locationMark.clearAnimation();
                canAnimate = true;
            }
        });
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(downAnimation);

        locationMark.startAnimation(animationSet);

    }
}
