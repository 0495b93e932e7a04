/*
 * Lets the user pick an address. With an empty input box it lists the current location plus saved
 * history; as text is typed it runs a point-of-interest search in the current city and lists the
 * results page by page. Results arrive asynchronously through the MKSearchListener callbacks, and
 * of these only onGetPoiResult acts; the list footer asks for further pages through goToPoiPage.
 * Tapping a row returns that Address under "selected_address" with RESULT_OK and adds it to the
 * history, while back returns RESULT_CANCELED. Every change to the shared addresses list is
 * followed by notifyDataSetChanged.
 */
package cn.obbetor.android.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.AddressAdapter;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.LatLng;
import cn.obbetor.android.client.data.AddressManager;
import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.view.CanClearEditText;
import cn.obbetor.android.client.widgets.MoreFooterListView;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择界面的Activity
 *
 */
public class EditAddress extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, MKSearchListener {
    private CanClearEditText edtInput;
    private MoreFooterListView lvAddresses;
    /**
     * Backing list for the adapter; whenever page 0 is loaded it is cleared and restarted with the
     * current location, if there is one.
     */
    private List<Address> addresses = new ArrayList<Address>();
    private AddressAdapter adapter;
    private MKSearch mkSearch;
    private View viewNoData;
    private String title;

    /**
     * Launches the picker from an activity so the chosen address comes back in onActivityResult
     * under reqCode; the title extra becomes the header text.
     */
    public static void startEditAddress(Activity activity, String title, Address defaultAddress, int reqCode) {
        Intent intent = new Intent(activity, EditAddress.class);
        intent.putExtra("title", title);
        intent.putExtra("default_address", defaultAddress);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * Same as the activity variant, but the result is delivered to the fragment's
     * onActivityResult.
     */
    public static void startEditAddress(Fragment fragment, String title, Address defaultAddress, int reqCode) {
        Intent intent = new Intent(fragment.getActivity(), EditAddress.class);
        intent.putExtra("title", title);
        intent.putExtra("default_address", defaultAddress);
        fragment.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_edit_address_old);

        initView();
        mkSearch = new MKSearch();
        // The search object is bound to the application's map manager and reports to this
        // activity; the manager is started so that searches can run.
        mkSearch.init(mApp.getMapManager(), this);
        mApp.getMapManager().start();
        lvAddresses.setLoadCallback(new MoreFooterListView.LoadCallback() {

            @Override
            public void loadSuccess(int totalSize) {
            }

            @Override
            public void loadFailure(String error) {
            }

            // The footer's load request asks the search for the given page, and the answer comes
            // back through onGetPoiResult.
            @Override
            public void loadRequest(int startIndex) {
                mkSearch.goToPoiPage(startIndex);
            }
        });
        initData();
        // Focus and the soft keyboard are requested 500 ms later, after onCreate has returned,
        // rather than at once.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                edtInput.getEditText().requestFocus();
                AppUtil.showSoftInput(EditAddress.this, edtInput.getEditText());
            }
        }, 500);
        checkIntent(getIntent());
    }


    @Override
    public void onBackPressed() {

        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mkSearch.destory();
    }

    private void initView() {
        edtInput = (CanClearEditText) findViewById(R.id.edt_address_input);
        lvAddresses = (MoreFooterListView) findViewById(R.id.lv_addresses);
        viewNoData = findViewById(R.id.view_no_data);
        lvAddresses.setOnItemClickListener(this);
        edtInput.addTextChangedListener(this);

    }

    private void checkIntent(Intent intent) {
        if (intent != null) {
            title = intent.getStringExtra("title");
            setTopTopic(title);
        }
    }

    private void initData() {
        adapter = new AddressAdapter(this, addresses);
        lvAddresses.setAdapter(adapter);
        // History is loaded as a single page (index 0 of 1), so the current location is put first
        // and the load-more footer is removed.
        addData(AddressManager.getHistories(), 0, 1);
        viewNoData.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("start_address", addresses.get(position).getName());
        Address addr = addresses.get(position);
        // 更新最后一次选择地址
        onSelectedAddress(addr);
        finish();
    }

    @Override
    public void afterTextChanged(Editable s) {


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        try {
            // Clearing the box brings back the history list and removes the footer; any other text
            // starts a new city search whose results replace the list from page 0.
            if (TextUtils.isEmpty(edtInput.getText().trim())) {
                addData(AddressManager.getHistories(), 0, 1);
                viewNoData.setVisibility(View.GONE);
                lvAddresses.removeFooterView();
            } else {
                // The city comes from ApplicationStatusManager's current address; any exception
                // thrown here is caught below and only printed.
                mkSearch.poiSearchInCity(ApplicationStatusManager.getCurrentAddress().getCity(), edtInput.getText()
                        .trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetAddrResult(MKAddrInfo result, int error) {

    }

    @Override
    public void onGetBusDetailResult(MKBusLineResult result, int error) {

    }

    @Override
    public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {

    }

    @Override
    public void onGetPoiDetailSearchResult(int type, int error) {

    }

    @Override
    public void onGetPoiResult(MKPoiResult res, int type, int iError) {
        // A result that arrives after the box was cleared is dropped, so it cannot overwrite the
        // history list.
        if (TextUtils.isEmpty(edtInput.getText().toString().trim())) {
            return;
        }
        // An error code, a null result or an empty list shows the no-data view, fails the footer
        // load and resets the list to just the current location through addData(null, 0, 1).
        if (iError != 0 || res == null || res.getAllPoi() == null
                || res.getAllPoi().size() == 0) {
            viewNoData.setVisibility(View.VISIBLE);
            lvAddresses.loadFailure("");
            addData(null, 0, 1);
            return;
        }
        viewNoData.setVisibility(View.GONE);
        if (res != null) {
            try {
                List<Address> addrs = new ArrayList<Address>();
                for (MKPoiInfo info : res.getAllPoi()) {
                    Address addr = new Address();
                    addr.setName(info.name);
                    addr.setCity(info.city);
                    // The point holds degrees times 1e6 as integers; dividing by 1e6 gives decimal
                    // degrees, e.g. 39915000 becomes 39.915.
                    addr.setPoint(new com.baidu.mapapi.model.LatLng(info.pt.getLatitudeE6() / 1e6, info.pt.getLongitudeE6() / 1e6));
                    addrs.add(addr);
                }
                // The page index of the result decides in addData whether the list is replaced
                // (page 0) or appended to, and whether the footer is removed (last page).
                addData(addrs, res.getPageIndex(), res.getNumPages());
                lvAddresses.loadSuccess(res.getAllPoi().size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {

    }

    @Override
    public void onGetSuggestionResult(MKSuggestionResult res, int error) {
    }

    @Override
    public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {

    }

    @Override
    public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {

    }

    /**
     * Merges one page into the shared list: page 0 clears it and puts the current location first,
     * and the page equal to pageCount - 1 removes the footer. With 3 pages, index 0 replaces, 1
     * appends, and 2 appends and removes the footer. A null or empty addrs adds nothing.
     */
    private void addData(List<Address> addrs, int pageIndex, int pageCount) {
        if (pageIndex == 0) {
            addresses.clear();
            if (ApplicationStatusManager.getCurrentAddress() != null) {
                addresses.add(ApplicationStatusManager.getCurrentAddress());
            }
        }
        if (pageIndex == pageCount - 1) {
            lvAddresses.removeFooterView();
        }
        if (addrs != null && addrs.size() > 0) {
            addresses.addAll(addrs);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A null address is ignored; otherwise the keyboard is hidden, the name is shown in the box,
     * and the result is set and the address recorded in history before finishing.
     */
    private void onSelectedAddress(Address addr) {
        if (addr != null) {
            AppUtil.hideSoftInput(this);
            edtInput.setText(addr.getName());
            Intent data = new Intent();
            data.putExtra("selected_address", addr);
            this.setResult(RESULT_OK, data);
            AddressManager.addToHistories(addr);
            finish();
        }
    }

}
