/*
 * Lets the user pick a city from a lettered list or by typed search and hands it back to the
 * caller, either as an activity result or through a static callback. onCreate runs initViews,
 * readIntentExtras and loadCities in that order. loadCities gets opened cities for a start
 * address, or all cities for a destination (reusing CachedCities when it has entries), groups them
 * with sortCities into header rows and members, stores them in CityCache and rebuilds the shared
 * SideBar letters. Typing is debounced through searchHandler, which runs searchCities against
 * CityCache and swaps the index views for the result list.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.CachedCities;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.booking.city.search.CityCache;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.model.net.CityItem;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig.SubmitOrderConfigItem;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity;
import cn.obbetor.android.client.module.order.ui.editaddress.EditAddressWithCityActivity.AddressMode;
import cn.obbetor.android.client.module.order.ui.editaddress.SelectAddressActivity.AddressCallback;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.SideBar;
import cn.obbetor.android.client.util.ActivityNavigator;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 城市选择
 */
@ViewMapping(R.layout.activity_city_choice)
public class CityChoiceActivity extends BaseActivity {

    @ViewMapping(R.id.edt_search_city)
    private EditText searchInput;

    @ViewMapping(R.id.edt_search_city)
    EditText searchEdit;
    @ViewMapping(R.id.iv_clear)
    ImageView clearButton;
    @ViewMapping(R.id.tv_cancel)
    View cancelButton;

    private CityIndexAdapter cityAdapter;
    private CityListAdapter searchResultAdapter;

    // Search ListView
    @ViewMapping(R.id.ll_no_result)
    private View emptyResultView;

    //  Index ListView
    @ViewMapping(R.id.country_lvcountry)
    private ListView cityListView;
    @ViewMapping(R.id.sidrbar)
    private SideBar sideBar;
    @ViewMapping(R.id.tv_current_city_desc)
    private View currentCityDesc;
    @ViewMapping(R.id.current_city)
    private TextView currentCityText;

    @ViewMapping(R.id.fl_city_list)
    private View cityListLayout;
    @ViewMapping(R.id.lv_search_result)
    private ListView searchResultListView;

    // data
    CityCache cityCache;

    /**
     * Request code for EditAddressWithCityActivity; onActivityResult acts only on this code.
     */
    private final int ADDRESS_REQUEST_CODE = 0x04;

    /**
     * 模式 参照 EditAddressWithCityActivity.AddressMode
     */
    private AddressMode fromMode;

    /**
     * 订单item
     */
    private SubmitOrderConfigItem orderItem;

    /**
     * Without extras, fromMode and orderItem stay null, so loadCities takes neither branch and the
     * hint keeps its layout value.
     */
    private void readIntentExtras() {

        if (getIntent().getExtras() != null) {
            fromMode = (AddressMode) getIntent().getExtras().getSerializable("fromMode");
            orderItem = (SubmitOrderConfigItem) getIntent().getExtras().getSerializable("item");
            // Any mode other than StartAddress, including a null extra, gets the destination hint.
            if (fromMode == AddressMode.StartAddress) {
                searchInput.setHint("请输入出发城市");
            } else {
                searchInput.setHint("请输入目的地城市");
            }
        }
    }

    private void initViews() {
        cityCache = CityCache.getInstance();

        // Shown when priceApi has no current address; tapping it then does nothing, because
        // onClick checks the same condition.
        String currentCity = "定位失败";

        if (AppGlobals.priceApi.getCurrentAddress() != null) {
            currentCity = AppGlobals.priceApi.getCurrentAddress().getCityName();
        }

        currentCityText.setText(currentCity);

        // set listener
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        currentCityText.setOnClickListener(this);

        sideBar.setOnLetterSelectedListener(new SideBar.OnLetterSelectedListener() {

            @Override
            public void onLetterSelected(String s) {
                // cityAdapter stays null until a city list loads, so letters touched before then
                // are ignored.
                if (cityAdapter != null) {
                    int position = cityAdapter.positionOf(s);

                    if (position != -1) {
                        cityListView.setSelection(position);
                    } else {
                        cityListView.setSelection(position);
                    }
                }
            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows come from the grouped list, so a tap can land on a header row;
                // onCitySelected drops it because sortCities gives headers an empty index.
                CityItem city = (CityItem) cityAdapter.getItem(position);

                onCitySelected(city);
            }
        });

        // setup search view

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable)) {
                    clearButton.setVisibility(View.VISIBLE);

                    // Debounce: each keystroke cancels the pending search and schedules a new one
                    // 500 ms later. Typing "bei" quickly therefore runs one search for "bei" and
                    // none for "b" or "be".
                    if (searchHandler.hasMessages(SEARCH_MESSAGE)) {
                        searchHandler.removeMessages(SEARCH_MESSAGE);
                    }

                    Message message = Message.obtain();
                    message.obj = editable.toString().trim();
                    message.what = SEARCH_MESSAGE;
                    searchHandler.sendMessageDelayed(message, 500);
                } else {
                    // Clearing the text cancels any pending search, so a late result cannot hide
                    // the restored index list again.
                    if (searchHandler.hasMessages(SEARCH_MESSAGE)) {
                        searchHandler.removeMessages(SEARCH_MESSAGE);
                    }

                    currentCityDesc.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                    currentCityText.setVisibility(View.VISIBLE);
                    searchResultListView.setVisibility(View.GONE);
                    cityListLayout.setVisibility(View.VISIBLE);
                    emptyResultView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes searchResults, the same list searchResultAdapter displays, so the
                // position matches the row that was tapped.
                CityItem city = searchResults.get(position);

                onCitySelected(city);
            }
        });
    }

    /**
     * 加载城市信息
     */
    private void loadCities() {
        // Seeds the shared static SideBar letter list with one entry while it is empty;
        // updateSideBarLetters replaces it once cities arrive.
        if (SideBar.letters == null || SideBar.letters.size() <= 0) {
            SideBar.letters.add("A");
        }
        // Start addresses fetch only "opened" cities on each visit. Destinations reuse
        // CachedCities when it is non-empty and otherwise fetch "all".
        if (fromMode == AddressMode.StartAddress) {
            showWaiting2();
            ApiRequests.getCityList(getBookingType(orderItem), "opened", getSource(orderItem), new ResponseListener<List<CityItem>>() {
                @Override
                public void onSuccess(RequestHandle handle, List<CityItem> cities) {
                    hideWaiting();

                    // A null or empty response leaves the side bar state unchanged and cityAdapter
                    // null, so letter taps and list taps stay inert.
                    if (cities != null && cities.size() > 0) {
                        // sortCities rewrites the list in place into header rows followed by their
                        // cities, so the cache, side bar and adapter all receive the grouped form.
                        sortCities(cities, "opened");
                        cityCache.setCities(cities);

                        updateSideBarLetters(cities);
                        sideBar.setVisibility(View.VISIBLE);
                        cityAdapter = new CityIndexAdapter(CityChoiceActivity.this, cities);
                        cityListView.setAdapter(cityAdapter);
                    }
                }

                @Override
                public void onError(RequestHandle handle, VolleyError error) {
                    hideWaiting();
                }
            });
        } else if (fromMode == AddressMode.DestinationAddress) {
            // The cached list is shown as it is, without passing through sortCities.
            if (CachedCities.getCities().size() > 0) {
                updateSideBarLetters(CachedCities.getCities());

                sideBar.setVisibility(View.VISIBLE);
                cityAdapter = new CityIndexAdapter(this, CachedCities.getCities());
                cityListView.setAdapter(cityAdapter);
                cityCache.setCities(CachedCities.getCities());
            } else {
                String cityType = getBookingType(orderItem);
                String source = getSource(orderItem);

                showWaiting2();
                ApiRequests.getCityList(cityType, "all", source, new ResponseListener<List<CityItem>>() {
                    @Override
                    public void onSuccess(RequestHandle handle, List<CityItem> cities) {
                        hideWaiting();

                        if (cities != null && cities.size() > 0) {
                            sortCities(cities, "all");
                            cityCache.setCities(cities);
                            updateSideBarLetters(cities);
                            sideBar.setVisibility(View.VISIBLE);
                            cityAdapter = new CityIndexAdapter(CityChoiceActivity.this, cities);
                            cityListView.setAdapter(cityAdapter);
                        }
                    }

                    @Override
                    public void onError(RequestHandle handle, VolleyError error) {
                        hideWaiting();
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled address edit leaves this screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADDRESS_REQUEST_CODE:
                    // In callback mode the picked address goes to the static callback. Otherwise
                    // the editor's intent is forwarded unchanged as this activity's result. Both
                    // paths then finish this screen.
                    if (selectCallback != null) {
                        if (data.getExtras() != null) {
                            AddressInfo2 addressInfo = (AddressInfo2) data.getExtras().getSerializable("selected_address");
                            selectCallback.onAddressPicked(addressInfo);
                        }
                    } else {
                        setResult(Activity.RESULT_OK, data);
                    }
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                searchEdit.setText("");
                break;
            case R.id.tv_cancel:
                finish();
                break;
            // Builds a CityItem from the located address. The index "B" is non-empty, so
            // onCitySelected does not reject it as a header row.
            case R.id.current_city: {
                if (AppGlobals.priceApi.getCurrentAddress() != null) {
                    CityItem city = new CityItem();
                    city.city_id =AppGlobals.priceApi.getCurrentAddress().getCityId();
                    city.name = AppGlobals.priceApi.getCurrentAddress().getCityName();
                    city.index = "B";
                    onCitySelected(city);
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyMapView();

        setSwipeBackEnabled(false);

        initViews();
        // Must run before loadCities, which branches on fromMode and reads orderItem.
        readIntentExtras();
        loadCities();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // selectCallback is static. Clearing it here keeps a later instance opened through start()
        // from reporting to a stale callback.
        selectCallback= null;
    }

    /**
     * The item's own bookingType is used only for long-distance or female orders. Otherwise,
     * including a null item, the OneKey code is used.
     */
    private String getBookingType(SubmitOrderConfigItem item) {
        String bookingType = OrderType.OneKey.getCode();
        if (item == null) {
            return bookingType;
        }
        if (item.isLongDistance() || item.isFemaleOrder()) {
            bookingType = item.bookingType;
        }

        return bookingType;
    }

    /**
     * Follows the same rule as getBookingType: the item's source is used only for long-distance or
     * female orders, and "0" otherwise.
     */
    private String getSource(SubmitOrderConfigItem item) {
        String source = "0";

        if (item == null) {
            return source;
        }

        if (item.isLongDistance()|| item.isFemaleOrder()){
            source = item.source;
        }

        return source;
    }

    private void searchCities(String key) {

        // The adapter is created on the first search and bound to searchResults. That list is
        // later cleared and refilled rather than replaced, so the adapter keeps seeing it.
        if (searchResultAdapter == null) {
            searchResultAdapter = new CityListAdapter(CityChoiceActivity.this, searchResults);
            searchResultListView.setAdapter(searchResultAdapter);
        }
        // An empty result shows the no-result view and hides both lists without touching
        // searchResults. A non-empty result replaces searchResults and shows only the result list.
        cityCache.search(key, new CityCache.CityCacheCallback() {
            @Override
            public void onCitiesFound(List<CityItem> cities) {

                if (cities.isEmpty()) {
                    emptyResultView.setVisibility(View.VISIBLE);
                    cityListLayout.setVisibility(View.GONE);
                    currentCityText.setVisibility(View.GONE);
                    currentCityDesc.setVisibility(View.GONE);
                    searchResultListView.setVisibility(View.GONE);
                } else {
                    emptyResultView.setVisibility(View.GONE);
                    cityListLayout.setVisibility(View.GONE);
                    currentCityText.setVisibility(View.GONE);
                    searchResultListView.setVisibility(View.VISIBLE);
                    searchResults.clear();
                    searchResults.addAll(cities);
                    searchResultAdapter.notifyDataSetChanged();

                    currentCityDesc.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns without opening anything if activity is null, if there is no network (a tip is
     * shown) or if no user is logged in (login opens). The choice comes back to the caller's
     * onActivityResult with requestCode.
     */
    public static void start(Activity activity, SubmitOrderConfigItem item, AddressMode mode, int requestCode) {

        if (activity == null) {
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

        Intent intent = new Intent(activity, CityChoiceActivity.class);
        intent.putExtra("fromMode", mode);
        if (item != null) {
            intent.putExtra("item", item);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Static so that startForSelect can pass the callback to the instance it launches; only one
     * callback is held at a time.
     */
    private static AddressCallback selectCallback;

    /**
     * Launches from the top activity without a request code. In the shown code, the callback is
     * invoked only from onActivityResult after EditAddressWithCityActivity returns.
     */
    public static void startForSelect(SubmitOrderConfigItem item, AddressMode mode, AddressCallback callback) {

        Activity activity = EDJApp.getInstance().getTopActivity();

        if (activity == null) {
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

        selectCallback = callback;
        Intent intent = new Intent(activity, CityChoiceActivity.class);
        intent.putExtra("fromMode", mode);
        if (item != null) {
            intent.putExtra("item", item);
        }
        activity.startActivity(intent);
    }

    private void onCitySelected(CityItem city) {

        String cityId = city.getCity_id();
        String cityName = city.getName();

        // Header rows from sortCities carry an empty index, so taps on them are ignored.
        if (TextUtils.isEmpty(city.getIndex())) {
            return;
        }
        // For a non-start mode with a long-distance order, a destination opens the address editor
        // seeded with the city; any other non-start mode returns without acting. Every other case
        // sets cityId, cityName and a start flag as the result.
        if (fromMode != AddressMode.StartAddress) {
            if (orderItem != null && orderItem.isLongDistance()) {
                if (fromMode == AddressMode.DestinationAddress) {
                    AddressInfo2 endInfo = new AddressInfo2();
                    endInfo.cityId = cityId;
                    endInfo.cityName = cityName;
                    EditAddressWithCityActivity.startForResult(this, "您要去哪儿", endInfo, ADDRESS_REQUEST_CODE, AddressMode.DestinationAddress);
                }
                return;
            }
        }

        Intent intent = new Intent();
        intent.putExtra("cityId", cityId);
        intent.putExtra("cityName", cityName);
        intent.putExtra("start", fromMode == AddressMode.StartAddress);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private CityNameComparator pinyinComparator;

    /**
     * The what code that marks debounced search messages in searchHandler.
     */
    private int SEARCH_MESSAGE = 0x11;
    private List<CityItem> searchResults = new ArrayList<CityItem>();

    /**
     * 排序城市列表
     */
    private ArrayList<CityItem> sortCities(List<CityItem> cityList, String type) {
        // Groups by upper-cased index and returns the grouped list; cityList is also refilled with
        // it, and callers rely on that. Example for type "all": Beijing (index "b", hot "1") and
        // Anshan (index "a") become a header row for each key, including the hot-city key, each
        // followed by its cities. Beijing appears twice: as a copy with hot "1" and as the
        // original with hot "0". The order of keys comes from CityNameComparator.
        ArrayList<CityItem> data = new ArrayList<CityItem>();
        try {
            pinyinComparator = new CityNameComparator();

            Map<String, ArrayList<CityItem>> map = new HashMap<String, ArrayList<CityItem>>();

            // keySet is a live view of map, so membership checks see the keys added earlier in
            // this loop.
            Set<String> keySet = map.keySet();
            for (CityItem city : cityList) {
                if (TextUtils.isEmpty(city.getIndex())) {
                    continue;
                }

                // The original city's hot flag is cleared. Only for non-"opened" lists is a copy
                // with hot "1" added to the hot group.
                if (city.getHot().equals("1")) {
                    city.setHot("0");
                    if (!"opened".equals(type)) {
                        CityItem copy = city.copy();
                        copy.setHot("1");
                        if (!keySet.contains("热门城市")) {
                            map.put("热门城市", new ArrayList<CityItem>());
                        }
                        map.get("热门城市").add(copy);
                    }
                }

                // Upper-casing puts "b" and "B" in the same group.
                if (!keySet.contains(city.getIndex().toUpperCase())) {
                    map.put(city.getIndex().toUpperCase(), new ArrayList<CityItem>());
                    map.get(city.getIndex().toUpperCase()).add(city);
                } else {
                    map.get(city.getIndex().toUpperCase()).add(city);
                }

            }
            // 排序
            ArrayList<String> keys = new ArrayList<String>();
            keys.addAll(keySet);
            Collections.sort(keys, pinyinComparator);
            for (String key : keys) {
                // Header row named after its group key. The empty index makes taps ignore it and
                // keeps it off the side bar.
                CityItem item = new CityItem();
                item.setName(key);
                item.setIndex("");
                if ("热门城市".equals(key)) {
                    item.setHot("1");
                }
                data.add(item);
                data.addAll(map.get(key));
            }
            cityList.clear();
            cityList.addAll(data);
        } catch (Throwable e) {
            try {
                e.printStackTrace();
            } catch (Throwable e2) {

            }
        }
        return data;
    }

    /**
     * Rebuilds the static SideBar.letters from the distinct non-empty indexes, as given, sorted
     * case-insensitively, with "#" appended last. Header rows are skipped because their index is
     * empty.
     */
    private void updateSideBarLetters(List<CityItem> cityList) {
        if (SideBar.letters != null) {
            SideBar.letters.clear();
        }
        for (CityItem city : cityList) {
            if (!TextUtils.isEmpty(city.index)) {
                if (!SideBar.letters.contains(city.index)) {
                    SideBar.letters.add(city.index);
                }
            }
        }
        Collections.sort(SideBar.letters, String.CASE_INSENSITIVE_ORDER);
        SideBar.letters.add("#");
    }

    /**
     * Field initialisation happens while the activity is constructed, so this Handler runs the
     * delayed searches on the main thread. Returning false lets the Handler's own handleMessage
     * run after this callback.
     */
    private Handler searchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SEARCH_MESSAGE) {
                searchCities((String) msg.obj);
            }
            return false;
        }
    });
}
