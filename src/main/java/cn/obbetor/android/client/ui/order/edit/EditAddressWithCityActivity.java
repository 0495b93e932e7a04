/*
 * Lets the user search for a place by keyword within one city and hands the chosen place back to
 * the caller as the activity result. start packs a hint, a default address, a from-mode and an
 * edit mode into the intent, and onCreate reads them, takes the city from the default address and
 * resets the list. Each text change sends a page-0 city search to the Baidu PoiSearch, and
 * load-more asks for later pages. onGetPoiResult turns the hits into Address entries, which
 * showResults places after the current-location entry. Tapping an entry stamps it with the current
 * city, sets it as the result and finishes.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.util.EDJToast;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.citychoice.CityChoiceActivity;
import cn.obbetor.android.client.adapter.AddressAdapter;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.data.AddressManager;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.view.CanClearEditText;
import cn.obbetor.android.client.ui.widgets.MoreFooterListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is its own listener for text changes, clicks, list taps and POI search replies, so all
 * of these callbacks work on the same fields.
 */
@ViewMapping(R.layout.activity_edit_address_with_city)
public class EditAddressWithCityActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, OnGetPoiSearchResultListener {

    /**
     * Which address the caller is picking; onClick uses it to decide whether the city label opens
     * the city picker or closes this screen.
     */
    public enum FromMode {
        StartAddress, DestinationAddress
    }

    @ViewMapping(R.id.view_no_data)
    private View noDataView;
    @ViewMapping(R.id.view_no_data_tv)
    private TextView noDataText;
    /**
     * Backing list shared with addressAdapter: entry 0 is the current location when
     * ApplicationStatusManager has one, followed by search hits in page order.
     */
    private List<Address> addresses = new ArrayList<>();
    private AddressAdapter addressAdapter;
    @ViewMapping(R.id.city_name)
    private TextView cityNameText;
    @ViewMapping(R.id.choiceCity)
    private View choiceCityView;
    /**
     * Created in initPoiSearch before any listener can search, and freed in onDestroy.
     */
    private PoiSearch poiSearch;
    private FromMode fromMode;

    @ViewMapping(R.id.title_bar_bg2)
    private LinearLayout titleBar;
    @ViewMapping(R.id.lv_addresses)
    private MoreFooterListView addressList;
    @ViewMapping(R.id.btnLeft)
    private Button backButton;

    /**
     * 编辑框
     */
    @ViewMapping(R.id.edt_address_input)
    private CanClearEditText addressInput;
    @ViewMapping(R.id.can_clear_edit_text_bg_ll)
    private LinearLayout inputBgLayout;

    /**
     * Passed to setMaxLength in initViews, so the keyword is capped at 50 characters.
     */
    private final int maxInputLength = 50;

    /**
     * City used to filter hits and stamped onto the returned address; it comes from the default
     * address, the city picker result or a tapped current-location entry.
     */
    private String cityId = "";
    private String cityName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews wires the input before handleIntent writes to it in
        // applyEditMode, and handleIntent sets cityName before initList shows it in cityNameText.
        super.onCreate(savedInstanceState);
        showTitleBar(false);
        initPoiSearch();
        initViews();
        handleIntent(getIntent());
        initList();
    }

    @Override
    public void onResume() {
        logger.debug("onResume");
        // Each time the screen comes back, focus returns to the input and the keyboard opens, so
        // the user can type at once.
        addressInput.requestFocus();
        AppUtil.showSoftInput(this, addressInput.getEditText());
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        poiSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always reports no selection to the caller.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        addressInput.setup();
        addressInput.setMaxLength(maxInputLength);
        addressInput.setTextSize(12.0F);

        Drawable drawable = getResources().getDrawable(R.drawable.sousuo);
        // The drawable is given bounds at its minimum size before it is passed to setLeftIcon.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        addressInput.setLeftIcon(drawable);

        noDataView.setVisibility(View.GONE);

        backButton.setOnClickListener(this);
        addressInput.setTextWatcher(this);
        inputBgLayout.setOnClickListener(this);
        choiceCityView.setOnClickListener(this);
        addressList.setOnItemClickListener(this);
        addressList.setOnLoadMoreListener(new MoreFooterListView.OnLoadMoreListener() {

            @Override
            public void onLoadComplete(int position) {

            }

            @Override
            public void onLoadMore(int pageNumber) {
                // Repeats the current keyword search for the page the list asks for; in
                // onGetPoiResult a non-zero page number appends the hits instead of replacing
                // them.
                poiSearch.searchInCity(new PoiCitySearchOption().city(getSearchCity()).keyword(addressInput.getText().trim())
                        .pageNum(pageNumber));
            }

            @Override
            public void onLoadError(String eText) {

            }

        });
    }

    private String getSearchCity() {
        // cityName becomes null when the default address or the picker result carries no city, and
        // the search then falls back to the current location's city.
        return cityName == null ? ApplicationStatusManager.getCurrentAddress().getCity() : cityName;
    }

    private void initPoiSearch() {

        poiSearch = PoiSearch.newInstance();

        poiSearch.setOnGetPoiSearchResultListener(this);
    }

    /**
     * 初始化地址列表
     */
    private void initList() {
        addressAdapter = new AddressAdapter(this, addresses);
        addressList.initFooter();
        addressList.setAdapter(addressAdapter);
        addressList.hideFooter();

        // With a network, the list starts with only the current-location entry; without one, a
        // network error tip is shown instead.
        if (AppUtil.isNetworkAvailable(this)) {
            clearResults();
        }
        else {
            DialogUtils.showNetworkErrorTip(this);
        }

        cityNameText.setText(cityName);
    }

    /**
     * 处理intent参数
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();

            // A missing bundle is replaced by an empty one so the lookups below return null rather
            // than calling into a null bundle.
            if (extras == null) {
                extras = new Bundle();
            }

            String keyHint = extras.getString("keyHint");
            addressInput.setHint(TextUtils.isEmpty(keyHint) ? "" : keyHint);

            Address defaultAddress = (Address) extras.getSerializable("default_address");
            // The default address sets the starting city for both search filtering and the
            // returned address.
            cityName = defaultAddress.getCity();
            cityId = defaultAddress.getCityId();

            fromMode = (FromMode) extras.getSerializable("fromMode");

            EditAddressActivity.EditMode editMode = (EditAddressActivity.EditMode) extras.getSerializable("edit_address_mode");

            // 默认为KeyOnly模式
            if (editMode == null) {
                editMode = EditAddressActivity.EditMode.KeyOnly;
            }

            applyEditMode(editMode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                AppUtil.hideSoftInput(this);
                finish();
                break;
            case R.id.choiceCity:
                // For a destination the city label just closes this screen with no result set; for
                // a start address it opens the city picker, whose reply comes back in
                // onActivityResult under cityRequestCode.
                if (fromMode == FromMode.DestinationAddress) {
                    finish();
                }
                else if (fromMode == FromMode.StartAddress) {
                    CityChoiceActivity.startForResult(this, FromMode.StartAddress, cityRequestCode);
                }
                break;
        }
    }

    /**
     * Request code for the city picker, matched in onActivityResult.
     */
    private final int cityRequestCode = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick changes the city; a cancelled picker leaves cityId and cityName as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            // 选择城市
            if (requestCode == cityRequestCode) {
                // 新选择的cityId和cityName
                cityId = data.getExtras().getString("cityId");
                cityName = data.getExtras().getString("cityName");

                cityNameText.setText(cityName);
                // The keyword is cleared, so the next search runs against the newly chosen city.
                addressInput.setText("");
            }
        }
    }

    /**
     * 按编辑模式设置界面
     */
    private void applyEditMode(EditAddressActivity.EditMode mode) {
        // Only KeyOnly changes the screen: it focuses the input with the keyboard up, hides the
        // no-data view, shows the title bar, and empties both the input and the list. Other modes
        // leave the views as initViews set them.
        switch (mode) {
            case KeyOnly:
                AppUtil.showSoftInput(this, addressInput.getEditText());
                addressInput.getEditText().requestFocus();
                noDataView.setVisibility(View.GONE);
                titleBar.setVisibility(View.VISIBLE);
                if (addressInput.getText().length() > 0) {
                    addressInput.setText("");
                }
                clearResults();

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Address addr = addresses.get(position);
        logger.debug("onItemClick  addr=" + addr);
        // Entry 0 is the current-location slot; if it is absent or has no name, the user gets a
        // toast and nothing is returned.
        if (position == 0 && (addr == null || addr.getName() == null)) {
            EDJToast.showToast(getApplicationContext(), getString(R.string.txt_gohome_location));
            return;
        }

        // Picking the current location switches the screen's city to that location's city, so
        // returnAddress stamps the address with its own city rather than the searched one.
        if (position == 0 && ApplicationStatusManager.getCurrentAddress() != null) {
            cityId = addr.getCityId();
            cityName = addr.getCity();
        }

        // returnAddress sets RESULT_OK before finish, so the caller receives the address.
        returnAddress(addr);

        AppCache.setRefreshNeeded(false);

        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke starts a fresh page-0 search. A blank keyword instead resets the list to
        // the current-location entry and hides the no-data view and the footer. Exceptions are
        // printed so that a failed search does not escape the watcher.
        try {
            if (TextUtils.isEmpty(addressInput.getText().trim())) {
                clearResults();
                noDataView.setVisibility(View.GONE);
                addressList.hideFooter();
            }
            else {
                if (AppUtil.isNetworkAvailable(this)) {
                    poiSearch.searchInCity(new PoiCitySearchOption().city(getSearchCity()).keyword(addressInput.getText()
                            .trim()).pageNum(0));
                }
                else {
                    DialogUtils.showNetworkErrorTip(this);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 显示地址
     *
     * @param results
     * @param pageNum
     * @param totalPageNum
     */
    private void showResults(List<Address> results, int pageNum, int totalPageNum) {
        // Page 0 replaces the list, with the current location first; later pages append. Example:
        // with 3 total pages, the reply for page 2 hides the footer since 2 == 3 - 1. clearResults
        // and showNoResult pass (null, 0, 1), which leaves only the current-location entry and
        // hides the footer.
        if (pageNum == 0) {
            addresses.clear();

            if (ApplicationStatusManager.getCurrentAddress() != null) {
                addresses.add(ApplicationStatusManager.getCurrentAddress());
            }
        }

        if (pageNum == totalPageNum - 1) {
            addressList.hideFooter();
        }

        if (results != null && results.size() > 0) {
            addresses.addAll(results);
        }

        // addressAdapter is still null when applyEditMode clears the results during handleIntent,
        // before initList creates it.
        if (addressAdapter != null) {
            addressAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 返回选中的地址
     *
     * @param addr
     */
    private void returnAddress(Address addr) {
        // The address is overwritten with the screen's city id and name before it is returned, so
        // a search hit carries the city chosen here rather than the one from the search reply.
        if (addr != null) {
            AppUtil.hideSoftInput(this);

            Intent result = new Intent();
            addr.setCityId(cityId);
            addr.setCity(cityName);

            result.putExtra("selected_address", addr);
            setResult(RESULT_OK, result);

            // Only named, non-empty addresses are added to history.
            if (addr.getName() != null && !addr.isNullAddress()) {
                AddressManager.addToHistories(addr);
            }

            logger.debug("addToHistories   addr=" + addr);
        }
    }

    /**
     * 显示无结果
     */
    private void showNoResult() {
        noDataText.setText(R.string.poi_no_data_key);
        noDataView.setVisibility(View.VISIBLE);
        
        addressList.setFooterText("");
        // Resets the list to the current-location entry, so stale hits do not stay under the
        // no-data message.
        showResults(null, 0, 1);
    }

    /**
     * 清空结果
     */
    private void clearResults() {
        showResults(null, 0, 1);
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // A reply can arrive after the user has cleared the input; it is then dropped and the list
        // reset, so stale hits are not shown.
        if (TextUtils.isEmpty(addressInput.getText().trim())) {
            clearResults();
            noDataView.setVisibility(View.GONE);
            addressList.hideFooter();
        }
        else if (result == null || result.getAllPoi() == null || result.getAllPoi().size() == 0) {
            showNoResult();
        }
        else {
            if (result != null) {
                try {
                    List<Address> results = new ArrayList<Address>();
                    for (PoiInfo info : result.getAllPoi()) {
                        // Hits of an invalid type are skipped, as are hits whose city neither
                        // equals nor contains cityName. Each kept hit has the suffix from getEType
                        // appended to its name.
                        if (!Address.isInvalid(info.type)) {
                            if (!info.city.equals(cityName) && !info.city.contains(cityName))
                                continue;
                            Address addr = new Address();
                            String name = info.name;
                            name = name + addr.getEType(info.type);
                            addr.setName(name);
                            addr.setCity(info.city);
                            addr.setAddressDetail(info.address);
                            addr.setPoint(info.location);
                            addr.setePointType(info.type);
                            addr.setUid(info.uid);

                            results.add(addr);
                        }
                    }

                    // Every hit may be filtered out, by type or by city. On the first page that
                    // case counts as no result.
                    if (results.size() <= 0 && result.getCurrentPageNum() == 0) {
                        showNoResult();
                    }
                    else {
                        noDataView.setVisibility(View.GONE);
                        showResults(results, result.getCurrentPageNum(), result.getTotalPageNum());
                        // Hits left after this page, assuming 10 per earlier page. Example: 35 in
                        // total on page 1 with 10 hits gives 35 - 10 - 10 = 15.
                        int remain = result.getTotalPoiNum() - 10 * result.getCurrentPageNum()
                                - result.getCurrentPageCapacity();
                        addressList.setRemainingCount(remain);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {

    }

    /**
     * Opens the screen from a Fragment or an Activity for a result under requestCode. From a
     * Service or any other Context it starts without a result, and a Service adds
     * FLAG_ACTIVITY_NEW_TASK because it has no task of its own. A null editMode is stored as
     * KeyOnly.
     */
    public static void start(Object t, String keyHint, Address address, EditAddressActivity.EditMode editMode, int requestCode,
                             FromMode fromMode) {
        Intent addressIntent = new Intent(EDJApp.getGlobalContext(), EditAddressWithCityActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("keyHint", keyHint);
        bundle.putSerializable("fromMode", fromMode);
        bundle.putSerializable("default_address", address);
        bundle.putSerializable("edit_address_mode", editMode == null ? EditAddressActivity.EditMode.KeyOnly : editMode);
        addressIntent.putExtras(bundle);

        if (t instanceof Fragment) {
            ((Fragment) t).startActivityForResult(addressIntent, requestCode);
        }
        else if (t instanceof Activity) {
            ((Activity) t).startActivityForResult(addressIntent, requestCode);
        }
        else if (t instanceof Service) {
            addressIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Service) t).startActivity(addressIntent);
        }
        else {
            // Any other object is cast to Context; a failure, including a failed cast, is printed
            // and ignored.
            try {
                ((Context) t).startActivity(addressIntent);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
