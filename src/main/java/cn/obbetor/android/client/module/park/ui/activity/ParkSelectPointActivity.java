/*
 * Lets the user pick a park point from a searchable list and reports the pick to a static
 * callback. The screen first loads points for an empty keyword. After that, each edit of the
 * search box is debounced for 500 ms before the list reloads. Choosing a row reports that point;
 * cancel or back reports null. The callback set by start is cleared after one call. A sequence
 * counter makes sure only the newest request updates the list.
 */
package cn.obbetor.android.client.module.park.ui.activity;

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
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.module.park.data.ParkRequestFactory;
import cn.obbetor.android.client.module.park.data.response.AddressInfo;
import cn.obbetor.android.client.module.park.data.response.Point;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.park.adapter.ParkPointAdapter;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.DragListView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.activity_select_car_pool_address)
public class ParkSelectPointActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {
    @ViewMapping(R.id.tv_city_name)
    private TextView cityNameView;

    @ViewMapping(R.id.edt_address_input)
    private EditText addressInput;

    @ViewMapping(R.id.tv_cancel)
    private TextView cancelView;

    @ViewMapping(R.id.lv_addresses)
    private DragListView listView;

    @ViewMapping(R.id.iv_clear)
    private ImageView clearView;

    @ViewMapping(R.id.view_no_data)
    private View noDataView;

    private ParkPointAdapter adapter;

    private List<Point> pointList = new ArrayList<>();

    private int pageIndex = 0;

    /**
     * Incremented by each load; every callback keeps the value it was started with and drops its
     * result when a newer load has begun.
     */
    private int requestSeq = 0;

    int pageSize = 10;

    /**
     * Shows the current city with a "市" suffix when one is known, then loads the unfiltered list
     * with an empty keyword.
     */
    public void initData() {
        AddressInfo2 info = AppGlobals.priceApi.getCurrentAddress();
        if (info != null && !TextUtils.isEmpty(info.cityName)) {
            cityNameView.setText(info.cityName + "市");
        }
        loadAddressList("");
    }

    public void initViews() {
        adapter = new ParkPointAdapter(this, pointList);
        listView.setAdapter(adapter);
        cancelView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        addressInput.addTextChangedListener(this);
        listView.setOnItemClickListener(this);
    }

    // 输入停止一段时间后再搜索
    private Handler searchHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_WHAT: {
                    searchAddress((String) msg.obj);
                    break;
                }
            }
            return false;
        }
    });

    public static final int SEARCH_WHAT = 0x1;
    public static final int SEARCH_DELAY_MS = 500;


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Debounce: each edit drops the pending search and queues a new one 500 ms later. Typing "a"
     * then "b" within 500 ms runs a single search for "ab". Clearing the box still queues a
     * search, with an empty keyword.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(s)) {
            clearView.setVisibility(View.VISIBLE);
        } else {
            clearView.setVisibility(View.GONE);
        }
        if (searchHandler.hasMessages(SEARCH_WHAT)) {
            searchHandler.removeMessages(SEARCH_WHAT);
        }
        Message msg = Message.obtain();
        // The text is trimmed, so "  ab " searches for "ab".
        msg.obj = s.toString().trim();
        msg.what = SEARCH_WHAT;
        searchHandler.sendMessageDelayed(msg, SEARCH_DELAY_MS);
    }

    /**
     * Clears the list before the request so old results never mix with new ones. If loads 1 and 2
     * overlap and load 1 answers last, its seq 1 no longer equals requestSeq 2, so it is ignored
     * and leaves the spinner to load 2.
     */
    public void loadAddressList(String keyword) {
        pointList.clear();
        adapter.notifyDataSetChanged();
        final int seq = ++requestSeq;
        showWaiting2();
        ParkRequestFactory.getAddressList(LocationManager2.getInstance().getPreferredAddress(), keyword, "", new ResponseListener<AddressInfo>() {

            @Override
            public void onSuccess(RequestHandle handle, AddressInfo response) {
                if (seq != requestSeq) {
                    return;
                }
                releaseBaseViews();
                // A null or empty answer only shows the no-data view, since the list was already
                // cleared when the request started.
                if (response == null || response.pointList == null || response.pointList.isEmpty()) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                    pointList.addAll(response.pointList);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(RequestHandle handle, VolleyError error) {
                if (seq != requestSeq) {
                    return;
                }
                releaseBaseViews();
            }
        });

    }

    public void searchAddress(String keyword) {
        loadAddressList(keyword);
    }

    @Override
    public void onBackPressed() {
        notifyPointSelected(null);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_cancel:
                notifyPointSelected(null);
                finish();
                break;
            case R.id.iv_clear:
                addressInput.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyMapView();
        hideNavBar();
        initViews();
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is shifted down by one before use, and anything outside pointList is
        // ignored.
        position = position - 1;
        if (position >= pointList.size() || position < 0) {
            return;
        }
        Point point = pointList.get(position);
        notifyPointSelected(point);
        finish();
    }

    public interface OnPointSelectedListener {
        public void onPointSelected(Point point);
    }

    /**
     * Being static, the listener is replaced by each start call and cleared once it has been called.
     */
    public static OnPointSelectedListener pointListener;

    /**
     * The field is cleared before the callback runs, so each listener fires at most once. A start
     * made from inside the callback keeps its new listener.
     */
    private static void notifyPointSelected(Point point) {
        OnPointSelectedListener listener = pointListener;
        pointListener = null;
        if (listener != null) {
            listener.onPointSelected(point);
        }
    }

    /**
     * The listener is stored after the launch is requested, and it is stored even when there is no
     * activity to launch from.
     */
    public static void start(OnPointSelectedListener listener) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, ParkSelectPointActivity.class));
        }
        pointListener = listener;
    }
}
