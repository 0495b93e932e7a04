/*
 * Fetches the user's orders, picks out the distinct drivers whose orders are in a payable state,
 * and asks the server for each driver's details. The server requests run in parallel, and their
 * callbacks share the counters loadedNumber and driverCount. Once every driver response has
 * arrived, the screen goes straight to EDJPayment when there is exactly one driver; otherwise it
 * shows a selectable list, and the user must pick at least one item before continuing. The item
 * list is handed to EDJPayment as a serializable extra, and a PaySuccess result code closes this
 * screen.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.PayListAdapter;
import cn.obbetor.android.client.api.order.MyDriversResponse;
import cn.obbetor.android.client.api.order.OrderBookingInfo;
import cn.obbetor.android.client.api.order.OrderDetailInfo;
import cn.obbetor.android.client.api.order.OrderStatusCode;
import cn.obbetor.android.client.beans.DriverInfo;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.NetDriver;
import cn.obbetor.android.client.data.network.NetOrder;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.actions.Action3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EDJPayOrderList extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Result code that EDJPayment sets when payment succeeds; onActivityResult finishes this
     * activity when it sees it.
     */
    public final static int PaySuccess = 208;
    private ListView orderListView;
    private Button goNextBtn;
    private LinearLayout pay_order_nodata, pay_order_havedata;
    private View viewNextContainer;

    private PayListAdapter adapter;

    /**
     * Filled by the reqDriver callbacks in the order the responses arrive, not in the order of the
     * orders.
     */
    private List<PayListAdapter.PayListAdapterItem> orderList = new ArrayList<PayListAdapter.PayListAdapterItem>();

    /**
     * Number of distinct payable drivers, set in loadDrivers; loadedNumber must reach it before
     * anything is shown.
     */
    private int driverCount = 0;
    /**
     * Counts only successful driver responses, so the list or payment step happens only when every
     * request has succeeded.
     */
    private int loadedNumber = 0;

    /**
     * Shows just the first driver-request failure as a toast, so several failures don't stack up
     * toasts.
     */
    private boolean errorShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new PayListAdapter(this);
        setView(R.layout.activity_edj_payorder_list);
        setTopTopic("支付");
        initView();
        initItems();
    }

    private void initView() {
        pay_order_havedata = (LinearLayout) findViewById(R.id.pay_order_havedata);
        pay_order_nodata = (LinearLayout) findViewById(R.id.pay_order_nodata);
        viewNextContainer = findViewById(R.id.view_next_container);
        goNextBtn = (Button) findViewById(R.id.btn_payorder_next);
        goNextBtn.setOnClickListener(this);
        orderListView = (ListView) findViewById(R.id.payorder_listview);
        orderListView.setOnItemClickListener(this);
    }

    private void initItems() {
        showWaiting(getString(R.string.default_waiting));
        // Resets the counter before a new round of driver requests so earlier responses don't
        // count toward it.
        loadedNumber = 0;
        NetOrder.getAllOrders(UserStatusManager.getToken(),
                new Action3<Integer, MyDriversResponse, String>() {

                    @Override
                    public void run(Integer state, MyDriversResponse model,
                                    String msg) {
                        if (state == 0) {
                            loadDrivers(model);
                        } else {
                            hideWaiting();
                            ToastUtil2.show(EDJPayOrderList.this, msg);
                        }
                    }
                });
    }

    private void loadDrivers(MyDriversResponse model) {
        // Keyed by driver id, so several payable orders with one driver become one entry holding
        // the last order id seen; for example, orders A then B with driver D give {D: B}.
        HashMap<String, String> driverIds = new HashMap<String, String>();
        if (model.getBookingInfoList().size() == 0) {
            hideWaiting();
            pay_order_nodata.setVisibility(View.VISIBLE);
            pay_order_havedata.setVisibility(View.GONE);
        } else {
            for (OrderBookingInfo bookingInfo : model.getBookingInfoList()) {
                for (OrderDetailInfo detailInfo : bookingInfo.getOrders()) {

                    // Skips orders with no driver assigned and orders not in a payable state.
                    if (!TextUtils.isEmpty(detailInfo.getDriver_id())
                            && canPaid(detailInfo.getOrder_state_code())) {

                        driverIds.put(detailInfo.getDriver_id(),
                                detailInfo.getOrder_id());

                    }

                }

            }

            driverCount = driverIds.size();

            // No payable driver: show the empty view; the loop below then sends no requests, so
            // the waiting dialog is hidden here.
            if (driverCount == 0) {
                hideWaiting();
                pay_order_nodata.setVisibility(View.VISIBLE);
                pay_order_havedata.setVisibility(View.GONE);
            }

            // Sends one request per driver; HashMap iteration order is unspecified, so the request
            // order is too.
            for (Map.Entry<String, String> kv : driverIds.entrySet()) {
                reqDriver(kv.getKey(), kv.getValue());
            }

        }
    }

    /**
     * Payable states are Accepted, Waiting, Driving and Destination; any other state, including
     * null, returns false.
     */
    private boolean canPaid(OrderStatusCode status) {
        return OrderStatusCode.Accepted.equals(status)
                || OrderStatusCode.Waiting.equals(status)
                || OrderStatusCode.Driving.equals(status)
                || OrderStatusCode.Destination.equals(status);
    }

    private void reqDriver(String driver_id, final String orderId) {
        NetDriver.getDriverInfo(driver_id, new Action3<Integer, DriverInfo, String>() {

            @Override
            public void run(Integer netState, final DriverInfo driverInfo,
                            String errorMsg) {
                if (netState == 0) {
                    Logger.d("PAY", "reqDriver +" + orderId);
                    // Attaches the order id to the driver so EDJPayment can report it in the
                    // payment notification.
                    driverInfo.setOrder_id(orderId);
                    orderList.add(adapter.createItem(driverInfo));
                    loadedNumber++;
                    // Only the last successful response acts; for example, with driverCount 3 it
                    // runs after the third success.
                    if (loadedNumber == driverCount) {
                        // With one driver the list is skipped and gotoPayment(false) opens
                        // payment, then finishes this activity.
                        if (driverCount == 1) {
                            gotoPayment(false);
                        } else {
                            hideWaiting();
                            viewNextContainer.setVisibility(View.VISIBLE);
                            adapter.setData(orderList);
                            orderListView.setAdapter(adapter);
                        }
                    }
                } else {
                    hideWaiting();
                    if (!errorShowing) {
                        ToastUtil2.show(EDJPayOrderList.this, errorMsg);
                    }
                    errorShowing = true;
                }
            }

        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // The adapter toggles the tapped item's selection; onClick later reads isSelected on each
        // item.
        adapter.onTapCellAction(view, index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_payorder_next:
                // At least one selected item is required before payment opens.
                boolean noSelect = true;
                for (PayListAdapter.PayListAdapterItem item : orderList) {
                    if (item.isSelected()) {
                        noSelect = false;
                        break;
                    }
                }
                if (!noSelect) {
                    gotoPayment(true);
                } else {
                    ToastUtil2.show(this, "请选择要支付的订单");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; the 2002 request code is ignored.
        switch (resultCode) {
            case PaySuccess:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Passes the whole list, selected or not; EDJPayment marks unselected items as cash-only. A
     * paymentfrom of 0 (single driver, auto) keeps EDJPayment's cash button, and 1 (chosen from
     * the list) hides it.
     */
    private void gotoPayment(Boolean isSelected) {
        Intent intent = new Intent(EDJPayOrderList.this, EDJPayment.class);
        intent.putExtra("payorderdetail", (Serializable) orderList);
        // orderList is non-empty on both call paths: reqDriver has just added an item, and onClick
        // found a selected one.
        Logger.d("PAY", "gotoPayment +" + orderList.get(0).getDriverInfo().getOrder_id());
        if (!isSelected) {
            intent.putExtra("paymentfrom", 0);
        } else {
            intent.putExtra("paymentfrom", 1);
        }
        startActivityForResult(intent, 2002);
        overridePendingTransition(-1, -1);
        // On the automatic path this activity finishes, so EDJPayment's result never reaches
        // onActivityResult here.
        if (!isSelected) {
            finish();
        }
    }

}
