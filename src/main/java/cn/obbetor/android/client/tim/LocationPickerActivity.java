/*
 * Lets the user pick a place on a map and return it as a map snapshot plus coordinates. With an
 * empty search box the list shows nearby places from the app's API, with the first preselected.
 * Typing runs a city POI search, which falls back to keyword suggestions when nothing is found;
 * the location view's address callback also replaces the selection and reloads nearby places. Send
 * is enabled while a selection exists. Pressing it snapshots the map around the marker into the
 * cache directory, uploads the image and finishes with a result intent carrying the address and
 * the upload response.
 */
package cn.obbetor.android.client.tim;

import cn.obbetor.android.client.im.CenterIconSearchView;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.util.WebViewJavascriptBridge;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.beans.NearbyPoi;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.upload.ImageUploader;
import cn.obbetor.android.client.ui.view.EDJLocationView;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.StatusBarUtils;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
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
import com.tencent.qcloud.tim.uikit.utils.SoftKeyBoardUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.activity_location_picker)
public class LocationPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher,
        HomeMapView.HomeMapCallback, EDJLocationView.LocationChangeListener, OnGetPoiSearchResultListener, OnGetSuggestionResultListener {
    private static final String TAG = LocationPickerActivity.class.getSimpleName();

    @ViewMapping(R.id.im_mapview)
    public HomeMapView mapView;
    @ViewMapping(R.id.im_view_location)
    public EDJLocationView locationView;
    @ViewMapping(R.id.send_btn)
    public TextView sendButton;
    @ViewMapping(R.id.back_btn)
    public ImageView backButton;
    @ViewMapping(R.id.tv_no_result)
    public TextView emptyView;
    @ViewMapping(R.id.edt_address_input)
    public CenterIconSearchView searchInput;
    @ViewMapping(R.id.lv_addresses)
    public ListView addressListView;
    @ViewMapping(R.id.id_im_offset_view)
    public LinearLayout offsetLayout;
    private SuggestionSearch suggestionSearch;
    private SearchAddressAdapter adapter;
    /**
     * Rows currently shown. The adapter keeps its own copy, so selection flags changed here appear
     * only after setAddresses is called again.
     */
    private List<AddressInfo2> addressList;
    /**
     * Address that send reports. A new search result list sets it to null until the user taps a
     * row, which is why send is disabled then.
     */
    private AddressInfo2 selectedAddress;
    /**
     * Snapshot written by the capture callback and deleted once the upload callback has built the
     * result.
     */
    private File screenshotFile;
    // 地图位置偏移量
    private int mapOffset;
    // 每页显示数
    private int pageCapacity = 20;
    /**
     * Keyword and city of the last POI search, reused for the suggestion fallback. mRegion is
     * filled from the city of a named address reported by the location view.
     */
    private String mQuery = "";
    private String mRegion = "";

    private PoiSearch poiSearch;
    private RequestHandle nearbyRequest;

    /**
     * Requests nearby places, cancelling any request still pending so only the latest call's
     * response can update the list.
     */
    private void loadNearbyAddresses() {
        if (nearbyRequest != null) {
            nearbyRequest.cancel();
        }
        nearbyRequest = ApiRequests.getNearbyPois(true, new ResponseListener<List<NearbyPoi>>() {
            @Override
            public void onSuccess(RequestHandle requestHandle, List<NearbyPoi> nearbyPois) {
                // A response arriving after the user started a search keeps the search results.
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    return;
                }
                // An empty response leaves the current list untouched.
                if (nearbyPois == null || nearbyPois.isEmpty()) {
                    return;
                }
                List<AddressInfo2> list = new ArrayList<>();
                for (NearbyPoi item : nearbyPois) {
                    // Entries missing a name or an address are dropped.
                    if (TextUtils.isEmpty(item.address) || TextUtils.isEmpty(item.name)) {
                        continue;
                    }
                    AddressInfo2 addressInfo = new AddressInfo2();
                    addressInfo.name = item.name;
                    addressInfo.address = item.address;
                    // A zero coordinate is not copied, leaving the AddressInfo2 default in place.
                    if (item.lat != 0) {
                        addressInfo.latitude = item.lat;
                    }
                    if (item.lng != 0) {
                        addressInfo.longitude = item.lng;
                    }
                    list.add(addressInfo);
                }
                // The first kept entry is preselected so send can be pressed at once. If no entry
                // survives, the list becomes empty and selectedAddress keeps its earlier value.
                if (list.size() > 0) {
                    list.get(0).selected = true;
                    selectedAddress = list.get(0);
                }
                addressList = list;
                adapter.setAddresses(list);
                sendButton.setEnabled(true);
            }

            @Override
            public void onError(RequestHandle requestHandle, VolleyError error) {
                // 保持原列表
            }
        });
    }
 
    /**
     * 初始化搜索
     */
    private void initSearchServices() {
        // 创建 POI 检索实例
        poiSearch = PoiSearch.newInstance();

        // 创建 SUG 检索实例
        suggestionSearch = SuggestionSearch.newInstance();
        // Both listeners are this activity: POI results arrive in onGetPoiResult and suggestions
        // in onGetSuggestionResult.
        suggestionSearch.setOnGetSuggestionResultListener(this);

        poiSearch.setOnGetPoiSearchResultListener(this);
    }
 
    /**
     * 初始化搜索视图
     */
    private void initSearchViews() {
        // Clearing any existing text before the watcher is attached keeps that reset from starting
        // a search.
        if (searchInput.getText().length() > 0) {
            searchInput.setText("");
        }
        searchInput.addTextChangedListener(this);
        addressListView.setOnItemClickListener(this);
        // Send stays disabled until a nearby load or a row tap sets a selection.
        sendButton.setEnabled(false);
    }
 
    /**
     * 显示无结果
     */
    private void showNoResult() {
        emptyView.setVisibility(View.VISIBLE);
        // addressList is cleared in place, so later row taps see an empty list and return early.
        if (addressList != null) {
            addressList.clear();
        }
        adapter.clearAddresses();
    }
 
    /**
     * 屏幕截图
     *
     * 截屏操作是异步的，截图结果在 SnapshotReadyCallback 中处理。
     */
    private void captureMapScreenshot() {
        // The snapshot area is 180 x 80 dp, centred horizontally, with its top 20 dp below
        // mapOffset. On a 1080 px wide screen at 3x density: left = 540 - 270 = 270 and right =
        // 810. With mapOffset 600, the top is 660 and the bottom 900.
        int colum = (AppUtil.getScreenWidth(this)) / 2 - DensityUtil.dp2px(this, 90.0f);
        int row = DensityUtil.dp2px(this, 20.0f) + mapOffset;
        Rect rect = new Rect(colum, row, DensityUtil.dp2px(this, 180.0f) + colum, DensityUtil.dp2px(this, 80.0f) + row);

        // 对地图指定范围(屏幕中部区域)进行截图，通过异步回调获取返回的地图截图
        mapView.getBaiduMap().snapshotScope(rect, new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                 File appDir = getCacheDir();
                 // The name is the user id followed by the current time in milliseconds, written
                 // to the app's cache directory.
                 String fileName = UserSession.getUserInfo().userId + System.currentTimeMillis() + ".png";
                 screenshotFile = new File(appDir, fileName);
                 try {
                 // The stream is closed in finally even if compress throws. The upload starts only
                 // after the file is written and closed; an IO failure skips the upload and leaves
                 // the activity open.
                 FileOutputStream fos = new FileOutputStream(screenshotFile);
                 try {
                 boolean b = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                 if (b) {
                 fos.flush();
                 }
                 } finally {
                 fos.close();
                 }
                 Logger.d(TAG, "屏幕截图成功，图片存在:" + screenshotFile.toString(), new Object[0]);
                 uploadScreenshot(screenshotFile.toString());
                 } catch (FileNotFoundException e) {
                 e.printStackTrace();
                 } catch (IOException e) {
                e.printStackTrace();
                }
            }
        });

        Logger.d(TAG, "正在截取屏幕图片...", new Object[0]);
    }

    /**
     * 图片上传
     *
     * @param path 文件路径
     */
    private void uploadScreenshot(String path) {
        // The callback runs after the upload finishes and reads selectedAddress at that time, not
        // at capture time.
        ImageUploader imageUploader = new ImageUploader();
        imageUploader.upload(true, path, new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String data) {
                 // The result carries the selected address's coordinates, name, address and the
                 // upload response under the keys "longitude", "latitude", "address",
                 // "detailAddress" and "img".
                 Intent intent = new Intent();
                 //检索位置区域返回
                 intent.putExtra("longitude", selectedAddress.longitude);
                 intent.putExtra("latitude", selectedAddress.latitude);
                 intent.putExtra("address", selectedAddress.getName());
                 intent.putExtra("img", data);
                 //detailAddress详细地址
                 intent.putExtra("detailAddress", selectedAddress.getAddress());
                 Logger.d(TAG, "img:" + data, new Object[0]);
                 //删除屏幕截图
                 if (screenshotFile != null && screenshotFile.exists()) {
                 screenshotFile.delete();
                 }
                 // This is the only place the activity sets a result; the back button finishes
                 // without one, so the caller then gets the default cancelled result.
                 setResult(RESULT_OK, intent);
                 finish();
            }
        });
    }
 
    @Override
    public void onMapStartMoving() {
        // AppUtil.isFastClick throttles repeated movement events; when it returns true, the event
        // is ignored.
        if (AppUtil.isFastClick()) {
            return;
        }
        mapView.setLocationView(locationView);
        mapView.handleLocateChange(false);
    }
    /**
     * Vertical position of the location marker: half the screen height left after removing 220 dp,
     * the status bar and 75 dp. A 2340 px screen at 3x density with a 90 px status bar gives (2340
     * - 660 - 90 - 225) / 2 = 682 with integer division. The same value shifts the snapshot
     * rectangle in captureMapScreenshot.
     */
    public void updateMapOffset() {
        if (mapView == null) return;
        int screenHeight = AppUtil.getScreenHeight(this);
        int offset = (screenHeight - DensityUtil.dp2px(this, 220.0f) - StatusBarUtils.getStatusBarHeight(this)
                - DensityUtil.dp2px(this, 75.0f)) / 2;
        mapOffset = offset;
        mapView.setLocationMarkTop(offset);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_btn:
                AppUtil.hideSoftInput(this);
                finish();
                break;

            case R.id.send_btn:
                // Without a selection, pressing send does nothing. With one, the result is
                // produced only after the snapshot and upload callbacks complete.
                if (selectedAddress != null) {
                    captureMapScreenshot();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentView(ViewMapUtil.map(this));

        // AndroidKeyboardWorkaround takes the first child of the content frame, so it is attached
        // only after addContentView has added the layout.
        AndroidKeyboardWorkaround.assistActivity(this);
        hideNavBar();
        StatusBarUtils.setTranslucentForOffsetView(this, 0, offsetLayout);
        StatusBarUtils.setLightMode(this);
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        locationView.setLocationChangeListener(this);
        mapView.hideMarker();
        mapView.setListener(this);
        mapView.handleLocateChange(false);
        mapView.setOnClickListener(this);
        // 地图事件监听
        mapView.getBaiduMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            /**
             * 地图单击事件回调函数
             *
             * @param point 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng point) {
                //点击地图上任意地方都可以关闭软键盘
                SoftKeyBoardUtil.hideKeyBoard(searchInput);
            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param poi 点击的 poi 信息
             */
            @Override
            public void onMapPoiClick(MapPoi poi) {
            }
        });

        // 初始化搜索模块，注册搜索事件监听
        initSearchServices();
        // 初始化视图
        initSearchViews();
        // 更新地图偏移量
        updateMapOffset();

        // 初始化适配器
        adapter = new SearchAddressAdapter(this);
        // 设置适配器
        addressListView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Search instances are destroyed before super.onDestroy and the map after it. Removing the
        // watcher stops later text changes from reaching onTextChanged.
        AppUtil.hideSoftInput(this);
        // 销毁检索实例
        poiSearch.destroy();
        suggestionSearch.destroy();
        super.onDestroy();
        mapView.destroyMap();
        if (null != searchInput) {
            searchInput.removeTextChangedListener(this);
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // When the city search finds no POIs, the keyword and city saved by searchPoi are retried
        // as a suggestion search, whose results arrive in onGetSuggestionResult.
        if (poiResult == null || poiResult.getAllPoi() == null || poiResult.getAllPoi().size() == 0) {
            suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(mQuery).city(mRegion));
        } else {
            try {
                List<AddressInfo2> addressInfos = new ArrayList<>();
                for (PoiInfo poiInfo : poiResult.getAllPoi()) {
                    // Types that AddressInfo2 excludes are skipped. The rest get their type suffix
                    // appended to the name and sourceType 3, the same as suggestion rows.
                    if (AddressInfo2.isExcludedType(poiInfo.type)) {
                        continue;
                    }
                    AddressInfo2 addressInfo = new AddressInfo2();
                    String typeName = "";
                    if (poiInfo.getType() != null) {
                        typeName = addressInfo.getTypeSuffix(poiInfo.getType());
                    }
                    addressInfo.name = poiInfo.name + typeName;
                    addressInfo.cityName = poiInfo.city;
                    addressInfo.address = poiInfo.address;
                    if (poiInfo.location != null) {
                        addressInfo.latitude = poiInfo.location.latitude;
                        addressInfo.longitude = poiInfo.location.longitude;
                    }
                    addressInfo.uid = poiInfo.uid;
                    addressInfo.sourceType = 3;
                    addressInfos.add(addressInfo);
                }
                int max = poiResult.getCurrentPageCapacity();
                int distance = poiResult.getTotalPoiNum() - (poiResult.getCurrentPageNum() * 10) - max;
                // The rows are shown only if the search box is still non-empty when the result
                // arrives; an exception while converting leaves the list as it was.
                showSearchResults(addressInfos, poiResult.getCurrentPageNum(), poiResult.getTotalPageNum(), distance);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Detail and indoor searches are never started here, so these callbacks have nothing to
     * handle.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        List<SuggestionResult.SuggestionInfo> suggestionInfos = suggestionResult.getAllSuggestions();
        if (suggestionInfos == null || !(suggestionInfos.size() > 0)) {
            // 显示无结果
            showNoResult();
            return;
        } else {
            // 隐藏无结果
            emptyView.setVisibility(View.GONE);
        }

        List<AddressInfo2> addressInfos = new ArrayList<>();
        for (SuggestionResult.SuggestionInfo suggestionInfo : suggestionInfos) {
            // Suggestions without a point, or with a location AddressInfo2 rejects, are skipped,
            // so a non-empty result can still end in the no-result view.
            if (suggestionInfo == null || suggestionInfo.pt == null
                    || !AddressInfo2.isValidLocation(suggestionInfo.pt.latitude, suggestionInfo.pt.longitude)) {
                continue;
            }
            AddressInfo2 addressInfo = new AddressInfo2();
            addressInfo.name = suggestionInfo.key;
            addressInfo.cityName = suggestionInfo.city;
            // When no address is given, one is built from city and district joined by a dash. City
            // A with district B gives "A-B", a district alone gives "B", and neither gives an
            // empty string.
            if (TextUtils.isEmpty(suggestionInfo.address)) {
                StringBuffer info = new StringBuffer();
                if (!TextUtils.isEmpty(suggestionInfo.city)) {
                    info.append(suggestionInfo.city);
                }
                if (!TextUtils.isEmpty(suggestionInfo.district)) {
                    if (!TextUtils.isEmpty(info)) {
                        info.append("-");
                    }
                    info.append(suggestionInfo.district);
                }
                addressInfo.address = info.toString();
            } else {
                addressInfo.address = suggestionInfo.address;
            }
            if (suggestionInfo.pt != null) {
                addressInfo.latitude = suggestionInfo.pt.latitude;
                addressInfo.longitude = suggestionInfo.pt.longitude;
            }
            addressInfo.uid = suggestionInfo.uid;
            addressInfo.sourceType = 3;
            addressInfos.add(addressInfo);
        }
        // As with POI results, the list scrolls to the top, the selection is cleared and send is
        // disabled until the user taps a row.
        if (addressInfos.size() > 0) {
            addressList = addressInfos;
            selectedAddress = null;//清除选中地址
            adapter.setAddresses(addressInfos);
            addressListView.setSelection(0);
            sendButton.setEnabled(false);
        } else {
            showNoResult();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Only the tapped row is flagged as selected. The adapter is refreshed with the same list
        // so the check icon moves, and then the map camera centres on the address.
        if (addressList == null || !(addressList.size() > 0)) {
            return;
        }
        for (int i = 0; i < addressList.size(); i++) {
            if (i == position) {
                addressList.get(i).selected = true;
            } else {
                addressList.get(i).selected = false;
            }
        }
        adapter.setAddresses(addressList);
        sendButton.setEnabled(true);
        showSelectedAddress(addressList.get(position));
        //选中列表后，关闭软键盘
        SoftKeyBoardUtil.hideKeyBoard(searchInput);
    }

    /**
     * 显示被选中的地址
     */
    private void showSelectedAddress(AddressInfo2 info) {
        // The camera move is posted to the map view rather than run inline. The runnable captures
        // info, so it moves to the tapped address even if selectedAddress changes first.
        selectedAddress = info;
        mapView.postRunnable(new Runnable() {
            @Override
            public void run() {
                mapView.moveCamera(new LatLng(info.latitude, info.longitude), false, true);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map is paused and resumed together with the activity.
        mapView.pauseMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.resumeMap();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit disables send. Empty text clears the list and reloads nearby places after 500
        // ms. Any other text starts a page-0 city search in the current region on every change.
        sendButton.setEnabled(false);
        try {
            if (TextUtils.isEmpty(searchInput.getText().toString())) {
                //显示周边热门地址
                adapter.clearAddresses();
                Globals.UI_HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNearbyAddresses();
                    }
                }, 500);
                // 隐藏无结果
                emptyView.setVisibility(View.GONE);
            } else {
                searchPoi(mRegion, searchInput.getText().toString(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * These listener callbacks need no action on this screen.
     */
    @Override
    public void onLocationStale() {
    }

    @Override
    public void onAddressChanged(AddressInfo2 address) {
        // The reported address becomes the selection, and when it has a name its city becomes the
        // search region. Clearing the box also fires onTextChanged, which disables send, empties
        // the list and schedules its own delayed nearby load alongside the one posted here. Each
        // load cancels the pending request, so the later request's response is the one applied.
        selectedAddress = address;
        Logger.d(TAG, "getName:" + selectedAddress.getName(), new Object[0]);
        Logger.d(TAG, "getAddressDetail:" + selectedAddress.getDetail(), new Object[0]);
        if (!TextUtils.isEmpty(selectedAddress.getName())) {
            mRegion = selectedAddress.getCityName();
        }
        if (!TextUtils.isEmpty(selectedAddress.getName())) {
            searchInput.setText("");
            Globals.UI_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNearbyAddresses();
                }
            }, 500);
        }

    }

    @Override
    public void onDriverSelected(DriverInfo driverInfo) {

    }

    /**
     * 检索位置区域
     */
    public void searchPoi(String region, String keyword, Integer pageNum) {
        // Without a network nothing is searched, mRegion and mQuery keep their earlier values, the
        // keyboard is hidden and an error tip is shown. Otherwise the region and keyword are saved
        // for the suggestion fallback, and the trimmed keyword is searched with pageCapacity (20)
        // rows per page.
        if (AppUtil.isNetworkAvailable(EDJApp.getInstance())) {
            mRegion = region;
            mQuery = keyword;
            poiSearch.searchInCity((new PoiCitySearchOption())
                    .city(region)
                    .keyword(keyword.trim())//去空格
                    .pageNum(pageNum)//分页编号
                    .pageCapacity(pageCapacity));//设置每页容量
        } else {
            AppUtil.hideSoftInput(this);
            DialogUtils.showNetworkErrorTip(EDJApp.getInstance());
        }
    }

    public void showSearchResults(List<AddressInfo2> addressInfos, Integer currentPageNum, Integer totalPageNum, Integer distance) {
        //隐藏无结果
        emptyView.setVisibility(View.GONE);
        // Results that arrive after the box was emptied are dropped, so they do not replace the
        // nearby list; the empty view is hidden either way.
        if (TextUtils.isEmpty(searchInput.getText().toString())) {
            return;
        }
        addressList = addressInfos;
        selectedAddress = null;//清除选中地址
        adapter.setAddresses(addressInfos);
        addressListView.setSelection(0);
        sendButton.setEnabled(false);
    }

    @Override
    public void onAddressPanelReset() {

    }
}
