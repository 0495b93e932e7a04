/*
 * Shows the user's park order history in a pull-to-refresh list. onCreate only wires the list.
 * Every onResume and every pull reloads the whole list from the server, so coming back from a
 * detail screen refreshes it. Tapping a row opens the detail screen for that row's serviceId.
 */
package cn.obbetor.android.client.module.park.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.park.data.ParkRequestFactory;
import cn.obbetor.android.client.module.park.data.response.HistoryInfo;
import cn.obbetor.android.client.module.park.data.response.HistoryResponse;
import cn.obbetor.android.client.park.adapter.HistoryOrderAdapter;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.DragListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.activity_car_pool_order_history_list)
public class ParkOrderHistoryListActivity extends BaseActivity implements AdapterView.OnItemClickListener, DragListView.OnRefreshListener {


    @ViewMapping(R.id.order_history_listview)
    private DragListView listView;

    @ViewMapping(R.id.ll_no_history)
    private View emptyView;

    private HistoryOrderAdapter adapter;

    /**
     * Owned by this activity and handed to the adapter; it is changed in place, so each change
     * needs a notifyDataSetChanged to show.
     */
    private List<HistoryInfo> historyList = new ArrayList<>();

    public static void start() {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ParkOrderHistoryListActivity.class);
        activity.startActivity(intent);
    }

    public void initList() {
        adapter = new HistoryOrderAdapter(this, historyList);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Clears and redraws first so stale rows vanish while waiting. Both callbacks close the
     * spinner and end the refresh animation, so a failed load leaves the list empty.
     */
    public void loadHistory() {
        historyList.clear();
        adapter.notifyDataSetChanged();
        showWaiting2();
        ParkRequestFactory.getHistoryOrderList(new Response.Listener<HistoryResponse>() {
            @Override
            public void onResponse(HistoryResponse response) {
                releaseBaseViews();
                historyList.addAll(response.historyOrderList);
                // An empty result shows the empty view; a non-empty result hides it.
                if (response.historyOrderList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                releaseBaseViews();
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyMapView();
        setTitleText("历史订单");
        setLeftButtonBackground(R.drawable.btn_title_back);
        initList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is one more than the index in historyList, so the first data row
        // arrives as position 1 and maps to index 0.
        HistoryInfo info = historyList.get(position - 1);
        if (info != null) {
            ParkHistoryDetailActivity.start(info.serviceId);
        }

    }

    @Override
    public void onRefresh() {
        loadHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadHistory();
    }
}
