/*
 * Shows drivers near the user, either on a map or in a pull-to-refresh list, and lets the user
 * book a driver for themselves or for someone else. The map view reports search results through
 * onNearby with a status and a driver list. The fragment stores that list and the status, feeds
 * the adapter, and switches between the map, the list and an error view according to currentType.
 * Booking for oneself needs a selected address and a login. It then opens ConfirmOrderView, whose
 * confirm callback sends the booking; a successful booking is handed to BookOrderManager and the
 * orders screen opens. Listeners and the receiver set up in onCreateView and onActivityCreated are
 * removed in onDestroyView and onDestroy.
 */
package cn.obbetor.android.client.fragment;

import cn.obbetor.android.client.ToastUtil2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.CallDriverForOther;
import cn.obbetor.android.client.activity.order.DriverDetailsActivity;
import cn.obbetor.android.client.activity.EditAddress;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.activity.Orders;
import cn.obbetor.android.client.adapter.DriverListAdapter;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.beans.DriverInfo;
import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.data.FifteenOrderManager;
import cn.obbetor.android.client.data.OrderBookingItemsListener;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.NetOrder;
import cn.obbetor.android.client.listener.OnAlertSelectId;
import cn.obbetor.android.client.module.order.BookOrderManager;
import cn.obbetor.android.client.module.order.OrderSubmitInfo;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.SlideMenuUtils;
import cn.obbetor.android.client.util.actions.Action4;
import cn.obbetor.android.client.view.ConfirmOrderView;
import cn.obbetor.android.client.view.EDJMapErrorView;
import cn.obbetor.android.client.view.EDJMapErrorViewListener;
import cn.obbetor.android.client.view.EDJMapView;
import cn.obbetor.android.client.view.EDJMapViewListener;
import cn.obbetor.android.client.ui.widgets.DragListView;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近司机地图
 */
public class NearbyFragment extends BaseFragment implements android.view.View.OnClickListener, AdapterView.OnItemClickListener,
        OnAlertSelectId, EDJMapViewListener, EDJMapErrorViewListener, SlideMenuUtils.SlideMenuListener {

    /**
     * Request code passed to EditAddress; onActivityResult reads the returned address only for
     * results carrying this code.
     */
    private final int GET_ADDRESS_REQ_CODE = 0;

    /**
     * Request code for the driver-details screen, which is started through the host activity, so
     * its result goes to the activity rather than to this fragment.
     */
    private final int NEARBY_REQUEST_CODE = 100;

    private EDJMapView edjMapView;

    private EDJMapErrorView errorView;

    private DragListView lv_driver;

    private DriverListAdapter adapter;

    private View viewLocation;

    private Button btn_calldriverself;

    private Button btn_calldriverOther;

    private Dialog dialog_bottom_menu;

    private TextView addressTextView;

    /**
     * Address the user picked, from the EditAddress result or from the map's onAddressChanged;
     * while it is null, calling a driver for oneself is refused.
     */
    private Address selectedAddress;

    private LinearLayout callDirverView;

    private LinearLayout driverListEmptyView;

    private ConfirmOrderView mConfirmOrderView;

    /**
     * Active driver view; only MAP and LIST are assigned in this class, and the right title button
     * flips between them.
     */
    private DriverShowType currentType;

    /**
     * Set at the end of onCreateView so refresh() does nothing before the views exist.
     */
    private boolean created = false;

    /**
     * Cleared at the start of every onNearby callback and replaced by the reported list only when
     * the status is 0.
     */
    private List<DriverInfo> drivers = new ArrayList<DriverInfo>();

    /**
     * Kept so that toggling map and list with the right button can re-show the same error view
     * afterwards.
     */
    private int nearByState = 0; // -1:搜索错误，0:正常 4:限号地区 5:无效

    /**
     * Used to offer a dialog when a search finds no free driver.
     */
    private FifteenOrderManager fifteenOrderManager;

    /**
     * Floating banner with the number of booked orders; it is shown only while that count is above
     * zero.
     */
    private View mCurrentOrderFLoatContainer;
    private TextView mCurrentOrderText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fifteenOrderManager = new FifteenOrderManager();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.setContentView(inflater, R.layout.fragment_nearby);
        super.setBtnText(" ", " ");
        super.setRightBtnBak(R.drawable.driverlist_btn);
        // The right title button toggles map and list; onClick handles it under R.id.btnRight.
        super.btnRight.setOnClickListener(this);

        initView(rootView);
        initMapView(rootView);
        // Start in map mode so the first search result, passed through onGetDrivers, shows the
        // map.
        currentType = DriverShowType.MAP;
        // Starts the first nearby search; results arrive through onNearby.
        edjMapView.refreshDrivers();
        // Removed again in onDestroy.
        SlideMenuUtils.addListener(this);
        created = true;

        initOrder();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Recomputes the banner from BookOrderManager: a count of 3 shows the banner with 3 in its
     * text, while a count of 0 or a missing manager hides it.
     */
    private OrderBookingItemsListener mBookingItemsListener = new OrderBookingItemsListener() {
        @Override
        public void onOrderBookingItemsChanged() {
            if (EDJApp.getInstance().getBookOrderManager() != null) {
                int count = EDJApp.getInstance().getBookOrderManager().getBookOrderCount();
                if (count > 0) {
                    mCurrentOrderFLoatContainer.setVisibility(View.VISIBLE);
                    mCurrentOrderText.setText("您当前有" + count + "条订单");
                } else {
                    mCurrentOrderFLoatContainer.setVisibility(View.GONE);
                }
            } else {
                mCurrentOrderFLoatContainer.setVisibility(View.GONE);
            }
        }
    };

    private void initOrder() {
        // Run once right away so the banner reflects orders booked before this listener was
        // registered.
        mBookingItemsListener.onOrderBookingItemsChanged();
        // Unregistered in onDestroyView.
        BookOrderManager.addOrderBookingItemsListeners(mBookingItemsListener);
        mCurrentOrderFLoatContainer.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The device's current address is shown only if the user has not picked an address yet.
        if (ApplicationStatusManager.getCurrentAddress() != null && selectedAddress == null) {
            addressTextView.setText(ApplicationStatusManager.getCurrentAddress().getName());
        }
        registReceiver();
    }

    /**
     * Listens for the app returning to the foreground and reloads drivers then; unregistered in
     * onDestroy.
     */
    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("APP_ENTER_FOREGROUND_BROADCAST");
        getActivity().registerReceiver(forgroudReceiver, filter);
    }

    private void initView(View view) {
        lv_driver = (DragListView) view.findViewById(R.id.map_driver_list);
        // Hidden at first because the fragment starts in map mode.
        lv_driver.setVisibility(View.INVISIBLE);
        adapter = new DriverListAdapter(getActivity());
        lv_driver.setAdapter(adapter);
        lv_driver.setOnItemClickListener(this);

        // Pull-to-refresh asks the map view for a new search; onNearby ends the spinner through
        // onRefreshComplete.
        lv_driver.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                edjMapView.refreshDrivers();
            }
        });

        mCurrentOrderFLoatContainer = view.findViewById(R.id.LL_current_order_float);
        mCurrentOrderText = (TextView) view.findViewById(R.id.tv_current_order);

        addressTextView = (TextView) view.findViewById(R.id.mapview_address);

        btn_calldriverself = (Button) view.findViewById(R.id.btn_calldriverself);
        btn_calldriverself.setOnClickListener(this);

        btn_calldriverOther = (Button) view.findViewById(R.id.btn_calldriverother);
        btn_calldriverOther.setOnClickListener(this);

        viewLocation = view.findViewById(R.id.view_location);
        viewLocation.setOnClickListener(this);

        mConfirmOrderView = (ConfirmOrderView) view.findViewById(R.id.confirmOrderInfoView);

        edjMapView = (EDJMapView) view.findViewById(R.id.edj_mapview);
        edjMapView.setViewType(0);
        edjMapView.setListener(this);
        callDirverView = (LinearLayout) view.findViewById(R.id.map_calldriver_view);
        driverListEmptyView = (LinearLayout) view.findViewById(R.id.map_driver_list_empty);

        errorView = (EDJMapErrorView) view.findViewById(R.id.maperrorview);
        errorView.setListener(this);

    }

    private void initMapView(View view) {
        getActivity();

    }

    /**
     * When already created and in map mode, switching to the list and straight back runs
     * toDriverList's hideErrorView, so any error view is cleared, and leaves the map showing.
     */
    public void refresh() {
        if (created) {
            if (currentType == DriverShowType.MAP) {
                toDriverList();
                toDriverMap();

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Releases the map view, the foreground receiver, any pending confirm view and the
        // slide-menu listener.
        edjMapView.onDestroy();
        getActivity().unregisterReceiver(forgroudReceiver);
        mConfirmOrderView.cancel();
        SlideMenuUtils.removeListener(this);
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        // Stops booking-count callbacks from reaching this fragment's views once they are torn
        // down.
        BookOrderManager.removeOrderBookingItemsListeners(mBookingItemsListener);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Ends any running pull-to-refresh spinner so it is not left spinning when the fragment
        // returns.
        lv_driver.onRefreshComplete();
        edjMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d("APPLICATION", "nearby onResume");
        // An exception thrown while resuming the map view is printed instead of aborting onResume.
        try {
            edjMapView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.LL_current_order_float:
                // The orders screen opens only for logged-in users; otherwise the tap does
                // nothing.
                if (UserStatusManager.isLogin()) {
                    Intent ordersIntent = new Intent(getActivity(), Orders.class);
                    startActivity(ordersIntent);
                }
                break;
            case R.id.view_location:
                // The current selection is passed as the starting value; the choice comes back
                // through onActivityResult with GET_ADDRESS_REQ_CODE.
                EditAddress.startEditAddress(this, getString(R.string.edit_address_location), selectedAddress,
                        GET_ADDRESS_REQ_CODE);
                break;
            case R.id.btn_calldriverself:
                // The address check comes before the login check. A logged-out user with an
                // address goes to login with no follow-up action, so they must tap again
                // afterwards.
                if (selectedAddress == null) {
                    ToastUtil2.show(getActivity(), "请选择联系地址！");
                } else {
                    if (UserStatusManager.isLogin()) {
                        TCAgent.onEvent(getActivity(), "calldriverself");
                        showCountDownView();
                    } else {
                        LoginActivity.start(getActivity(), null);
                    }

                }

                break;
            case R.id.btn_calldriverother:
                if (UserStatusManager.isLogin()) {

                    TCAgent.onEvent(getActivity(), "calldriverforother");

                    Intent intent = new Intent(getActivity(), CallDriverForOther.class);
                    if (selectedAddress != null) {
                        intent.putExtra("defaultAddress", selectedAddress);
                    }
                    startActivity(intent);

                } else {
                    // After a successful login, the Runnable opens the same screen with the same
                    // default address extra.
                    LoginActivity.start(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(), CallDriverForOther.class);
                            if (selectedAddress != null) {
                                intent.putExtra("defaultAddress", selectedAddress);
                            }
                            startActivity(intent);

                        }
                    });
                }

                break;
            case R.id.btnRight:
                // The adapter is loaded with the last drivers before toggling, so toDriverList's
                // empty check sees current data.
                if (drivers != null) {
                    adapter.setData(drivers);
                }
                if (currentType == DriverShowType.MAP) {
                    // Drivers by map
                    Logger.d("MapOrList", "A-list");
                    TCAgent.onEvent(getActivity(), "changetodriverlist");
                    toDriverList();
                    TCAgent.onEvent(getActivity(), "A-list");

                } else {
                    // Drivers by list
                    Logger.d("MapOrList", "A-map");
                    TCAgent.onEvent(getActivity(), "A-map");

                    toDriverMap();
                }

                // Replays the error view for the last non-zero status, so toggling never hides an
                // active error; for example, a stored 4 shows type 13 again.
                switch (nearByState) {
                    case -1:
                        showErrorViewWithType(10);
                        break;
                    case 2:
                        showErrorViewWithType(11);
                        break;
                    case 4:
                        showErrorViewWithType(13);
                        break;
                    case 5:
                        showErrorViewWithType(12);
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }

    }


    /**
     * 显示司机出发倒计时
     */
    private void showCountDownView() {

        // The displayed address text is passed, not selectedAddress itself. Confirming sends the
        // booking, and cancelling does nothing here.
        mConfirmOrderView.setVisibility(View.VISIBLE);
        mConfirmOrderView.initialize(addressTextView.getText().toString(),
                null, ConfirmOrderView.ConfirmOrderViewType.CallDriverSelf,
                null,1, new ConfirmOrderView.Callback() {
            @Override
            public void orderConfirmCallback() {
                sendOrderRequest();
            }

            @Override
            public void orderCancelCallback() {
            }
        });

    }


    private void sendOrderRequest() {


        // Stays empty when no coupon is applied.
        String bonus_sn = "";

        // For non-VIP users with unused coupons, the first coupon is used. It is marked consumed
        // locally before the booking request is made.
        if (UserStatusManager.getUserInfo().getIsVip() == false) {
            if (EDJApp.getInstance().getCouponDataManager().getUnusedcoupons().size() > 0) {
                CouponInfo couponInfo = (CouponInfo) EDJApp.getInstance().getCouponDataManager().getUnusedcoupons().get(0);
                bonus_sn = couponInfo.getSn();
                EDJApp.getInstance().getCouponDataManager().consumeOneCoupon(couponInfo);
            }
        }

        try {
            // The waiting dialog is hidden again at the start of the result callback.
            showWaiting(getString(R.string.pleasewait_waiting));

            TCAgent.onEvent(getActivity(), "makeOrder", "calldriverself");
            // Both the address the user picked and the device's current address are sent, with
            // bonus_sn empty or holding the coupon number.
            NetOrder.multBooking(UserStatusManager.getToken(), 1, "", UserStatusManager.getUserInfo().getPhone(),
                    selectedAddress, ApplicationStatusManager.getCurrentAddress(), "baidu", bonus_sn,
                    new Action4<Integer, String, OrderSubmitInfo, String>() {

                        @Override
                        public void run(Integer state, String bookingId, OrderSubmitInfo submitInfo, String errorMsg) {

                            hideWaiting();
                            // State 0 stores the booking and opens the orders screen for its id,
                            // -1 shows a network message, and any other state shows the server's
                            // errorMsg.
                            if (state == 0) {

                                EDJApp.getInstance().getBookOrderManager().addBookingOrder
                                        (bookingId, submitInfo);

                                Orders.start(getActivity(), bookingId, null);
                            } else if (state == -1) {
                                ToastUtil2.show(getActivity().getApplicationContext(), getActivity().getString(
                                        R.string.check_network));
                            } else {
                                ToastUtil2.show(getActivity().getApplicationContext(), errorMsg);
                            }

                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not hide the error view; callers that need it gone, such as errorButtonClick, call
     * hideErrorView first.
     */
    private void toDriverMap() {
        currentType = DriverShowType.MAP;
        super.setRightBtnBak(R.drawable.driverlist_btn);
        lv_driver.setVisibility(View.INVISIBLE);
        edjMapView.setVisibility(View.VISIBLE);

    }

    /**
     * Reads adapter.list, so the adapter must already hold the drivers to show. An empty list
     * shows the placeholder instead, and both branches clear the error view.
     */
    private void toDriverList() {

        currentType = DriverShowType.LIST;
        super.setRightBtnBak(R.drawable.drivermap_btn);
        edjMapView.setVisibility(View.GONE);
        if (adapter.list.size() == 0) {
            this.lv_driver.setVisibility(View.GONE);
            this.driverListEmptyView.setVisibility(View.VISIBLE);
            hideErrorView();
        } else {
            this.lv_driver.setVisibility(View.VISIBLE);
            this.driverListEmptyView.setVisibility(View.GONE);
            hideErrorView();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are read; data and its extras must be non-null here.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == GET_ADDRESS_REQ_CODE) {
                selectedAddress = (Address) data.getExtras().getSerializable("selected_address");
                if (null != selectedAddress) {
                    // An address that differs from the current location moves the map to it; an
                    // equal one makes the map relocate to the device position. Both run on
                    // mHandler 100 ms later.
                    if (!selectedAddress.equals(ApplicationStatusManager.getCurrentAddress())) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                edjMapView.updateSelectedAddress(selectedAddress);
                            }
                        }, 100);
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                edjMapView.relocation();
                            }
                        }, 100);
                    }
                }
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onAlertClick(int whichButton) {
        // Button 0 opens login; any other button only dismisses the menu.
        dialog_bottom_menu.dismiss();
        switch (whichButton) {
            case 0:
                startActivity(new Intent(getActivity(), LoginActivity.class));

                break;

        }

    }



    /**
     * Maps status to an error view: -1 gives type 10, 2 gives 11, 4 gives 13 and 5 gives 12.
     * Status 0 updates the drivers, and other values change no view.
     */
    @Override
    public void onNearby(int status, List<DriverInfo> drivers) {

        Logger.d("relocation", "onNearby status" + status);
        this.drivers.clear();
        nearByState = status;
        switch (status) {
            case -1:
                showErrorViewWithType(10);
                break;
            case 2:
                showErrorViewWithType(11);
                break;
            case 4:
                showErrorViewWithType(13);
                break;
            case 5:
                showErrorViewWithType(12);
                break;
            case 0:
                // Normal
                Boolean isAllDriverBusy = true;
                for (DriverInfo info : drivers) {
                    if ("0".equals(info.getState())) {
                        isAllDriverBusy = false;
                    }
                }
                if (isAllDriverBusy) {
                    showFifteenOrder();
                }

                // The reported list becomes the stored list and then feeds the adapter and the
                // visible view.
                this.drivers = drivers;
                onGetDrivers(drivers);
                break;
            default:
                break;
        }
        // Runs for every status, so the waiting indicator and pull-to-refresh always end.
        hideWaiting();
        lv_driver.onRefreshComplete();
    }

    private void showFifteenOrder() {


        // Passes the device's current address and the user's phone; the remaining arguments are
        // null.
        fifteenOrderManager.showFitteenOrderDialog(getActivity(), 1,
                ApplicationStatusManager.getCurrentAddress(),
                UserStatusManager.getUserInfo().getPhone(),
                null, null, null);

    }

    // 显示错误页面VIEW
    private void showErrorViewWithType(int type) {
        // Hides the map, the list and the call-driver panel; the right title button is left as it
        // is.
        hideWaiting();
        edjMapView.setVisibility(View.GONE);
        lv_driver.setVisibility(View.GONE);
        callDirverView.setVisibility(View.GONE);
        errorView.setErrorViewType(type);
        errorView.setVisibility(View.VISIBLE);
    }

    // 隐藏错误页面VIEW
    private void hideErrorView() {
        // Restores the call panel and the right button but does not pick map or list; callers
        // follow with toDriverMap or toDriverList.
        errorView.setVisibility(View.GONE);
        callDirverView.setVisibility(View.VISIBLE);
        this.btnRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDriverTaped(DriverInfo driver) {
        TCAgent.onEvent(getActivity(), "selectDriver", "map");
        Intent target = new Intent(getActivity(), DriverDetailsActivity.class);
        target.putExtra("info", driver);
        target.putExtra("from", 0);
        getActivity().startActivityForResult(target, NEARBY_REQUEST_CODE);

    }

    /**
     * A null list leaves the adapter's data unchanged; the current mode is re-applied so
     * visibility matches the data.
     */
    private void onGetDrivers(List<DriverInfo> drivers) {
        if (drivers != null) {
            adapter.setData(drivers);
        }
        if (this.currentType == DriverShowType.MAP) {
            toDriverMap();
        } else {
            toDriverList();
        }
    }

    @Override
    public void onAddressChanged(Address address) {
        // The map passes the address it resolved; it must be non-null because its name is read at
        // once.
        selectedAddress = address;
        addressTextView.setText(selectedAddress.getName());
    }

    @Override
    public void errorButtonClick(int errorType) {
        hideErrorView();
        if (this.currentType == DriverShowType.MAP) {
            toDriverMap();
        } else {
            toDriverList();
        }

        if (errorType == 10
                && !addressTextView.getText().equals(getActivity().getString(R.string.no_address))) {
            edjMapView.refreshDrivers();
        } else {
            edjMapView.relocation();
        }

    }

    @Override
    public void onSlideMenuClosed() {
        refresh();
        if (currentType == DriverShowType.LIST) {
            edjMapView.showWaiting();
        }
        if (!addressTextView.getText().equals(getActivity().getString(R.string.no_address))) {
            edjMapView.refreshDrivers();
        } else {
            edjMapView.relocation();
        }
    }

    @Override
    public void onSlideMenuOpened() {

    }

    private BroadcastReceiver forgroudReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only while the menu is closed; otherwise onSlideMenuClosed reloads once the
            // menu closes.
            if (SlideMenuUtils.isClosed()) {
                edjMapView.refreshDrivers();
            }
        }
    };

    private enum DriverShowType {
        MAP, LIST, ERRORVIEW;
    }

}
