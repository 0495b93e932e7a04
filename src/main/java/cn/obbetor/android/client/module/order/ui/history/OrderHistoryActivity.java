/*
 * Shows the user's orders as two lists: a header of in-progress orders and a paged list of
 * finished history orders below it. The header is rebuilt by refreshOrderList from four sources:
 * the park order kept in parkOrders, the location service's ongoing and unfinalized orders, and
 * the progress orders kept in shouqiOrders. Network callbacks fill those fields and then call
 * refreshOrderList. History pages from OrderApi2 are appended to historyOrders, and a handler
 * message then lets handleMessage2 set the load-more footer and the empty state. A completed
 * delete posts message 10, which drops the flagged rows and reloads page 0 a second later.
 * onResume reloads all sources, and onDestroy cancels open requests and unregisters the listeners.
 */
package cn.obbetor.android.client.module.order.ui.history;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.util.NotificationUtils;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.event.EvaluateSuccessEvent;
import cn.obbetor.android.client.core.event.OrderChangedEvent2;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.order.booking.OrderEventListener;
import cn.obbetor.android.client.order.cache.HomeDialogManager;
import cn.obbetor.android.client.order.response.ChangeInfoResponse;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import cn.obbetor.android.client.order.response.OrderItem;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.api.OrderApi2;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.shouqi.api.ShouqiApi;
import cn.obbetor.android.client.shouqi.order.OrderNavigator;
import cn.obbetor.android.client.module.shouqi.api.response.OrderListResponse;
import cn.obbetor.android.client.business.park.event.ParkOrdersClearedEvent;
import cn.obbetor.android.client.model.beans.EDJOrderTraceInfo;
import cn.obbetor.android.client.beans.HistoryOrderInfo;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.module.order.ui.current.OrdersActivity;
import cn.obbetor.android.client.module.order.ui.current.OrderHistoryAdapter;
import cn.obbetor.android.client.module.park.data.ParkRequestFactory;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;
import cn.obbetor.android.client.module.park.ui.activity.ParkOrderActivity;
import cn.obbetor.android.client.module.shouqi.ui.history.SQHistoryOrderDetailActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.BaseView;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogButton;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogClickListener;
import cn.obbetor.android.client.ui.widgets.DragListView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单历史
 */
@ViewMapping(R.layout.activity_order_history)
public class OrderHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener, OrderEventListener,
        CompoundButton.OnCheckedChangeListener, View.OnTouchListener {

    /**
     * Monitor for the page-result branch of handleMessage2; because it is a string literal, every
     * use of the same literal locks the same interned object.
     */
    private final static String SYNC_LOCK_KEY = "SYNC_UPDATE_LIST_KEY";

    /**
     * Page-length threshold used by handleMessage2: a page that returns fewer than 10 rows is
     * treated as the last one. The value sent to the server is pageLimit, which is also 10.
     */
    private final int pageSize = 10;

    /**
     * Result code that a detail screen returns so that onActivityResult removes the history row at
     * the index passed back as the "position" extra.
     */
    public final static int RESULT_DELETED = 501;

    private HistoryOrderAdapter historyAdapter;

    /**
     * Gates onCheckedChanged. It is set true by a touch on the select-all box and at the end of
     * the toolbar-hide animation, and set false when a single row is toggled. A programmatic
     * setChecked made after a toggle therefore only syncs the box and does not change the
     * selection.
     */
    private boolean editMode = false;

    /**
     * Rows of the header list. The same instance is handed to currentAdapter, so refreshOrderList
     * clears and refills it instead of replacing it.
     */
    private List<OrderItem> currentOrders = new ArrayList<OrderItem>();

    private OrderHistoryAdapter currentAdapter;

    /**
     * 已结束的行程
     */
    @ViewMapping(R.id.order_history_listview)
    private DragListView historyListView;

    /**
     * Header row inflated in initHeaderView. It stays GONE until the first history-page response
     * makes it visible.
     */
    private LinearLayout headerView;

    @ViewMapping(R.id.layout_delete_toolbar)
    private LinearLayout deleteToolbar;

    @ViewMapping(R.id.radio_select_all)
    private CheckBox        selectAllCheckBox;

    @ViewMapping(R.id.msg_btn_mark_read)
    private Button markReadButton;

    @ViewMapping(R.id.msg_btn_delete)
    private Button deleteButton;

    private ListView currentOrderListView;

    private TextView goingOrderText;

    private TextView finishedOrderText;

    @ViewMapping(R.id.layout_no_data)
    private EDJEmptyView emptyView;

    /**
     * Zero-based page that loadHistoryPage requests. Page 0 clears historyOrders before its rows
     * are added, and the index goes back to 0 on pull-to-refresh and after a delete.
     */
    private int pageIndex = 0;

    int pageLimit = 10;

    /**
     * Backing list of historyAdapter; each loaded page is appended to it.
     */
    private ArrayList<HistoryOrderInfo> historyOrders = new ArrayList<>();

    /**
     * Total order count reported by the server. handleMessage2 compares it with
     * historyOrders.size() to decide whether more pages remain, and onActivityResult decrements it
     * when a detail screen reports a deletion.
     */
    private int orderCount;

    /**
     * Index into historyOrders taken from a list position minus 2. The long-press dialog reads it
     * again when its button is clicked.
     */
    private int selectedPosition = 0;

    /**
     * The tip_message of the most recent history page; it is forwarded to the detail screen opened
     * for matching order types.
     */
    private String tipMessage;

    private Logger logger5 = Logger.create("OrderHistoryActivity");

    /**
     * Holds at most one entry, because loadCurrentOrders clears it and then adds a single response
     * whose data is present.
     */
    private List<OrderInfo> parkOrders = new ArrayList<OrderInfo>();
    private RequestHandle                                                            pendingRequest;

    /**
     * Inflates the header that holds the in-progress list and its section labels, attaches
     * currentAdapter to currentOrders, and adds the header to historyListView. It must run before
     * the first refreshOrderList, which uses currentAdapter and the label views.
     */
    private void initHeaderView() {
        headerView = (LinearLayout) View.inflate(this, R.layout.activity_order_history_header, null);
        headerView.setVisibility(View.GONE);
        currentOrderListView = (ListView) headerView.findViewById(R.id.order_current_listview);
        goingOrderText = (TextView) headerView.findViewById(R.id.tv_going_order);
        finishedOrderText = (TextView) headerView.findViewById(R.id.tv_finished_order);
        currentAdapter = new OrderHistoryAdapter(this, currentOrders);
        currentOrderListView.setAdapter(currentAdapter);
        historyListView.addHeaderView(headerView);
        currentOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (AppUtil.isFastClick()) {
                    return;
                }
                // Click routing by sqStatus. A "PARK" row opens the park screen with its order id,
                // and a "SOUQI" row goes to openOrderDetail. Any other row opens the history
                // detail with request code 100 if rideConfirmed is set, which happens only for
                // unfinalized orders; otherwise it opens OrdersActivity by order number.
                OrderItem item = currentOrders.get(position);
                if ("PARK".equals(item.sqStatus)) {
                    if (item != null && item.parkOrderData != null) {
                        ParkOrderActivity.start(item.parkOrderData.id, true);
                    }
                } else if ("SOUQI".equals(item.sqStatus)) {
                    openOrderDetail(item);
                } else {
                    if (item.rideConfirmed) {
                        Context context = EDJApp.getInstance().getTopActivity();

                        Intent intent = new Intent(context, OrderHistoryDetailActivityNew.class);
                        intent.putExtra("order_id", item.orderId);
                        startActivityForResult(intent, 100);
                    } else {
                        OrdersActivity.launch(OrderHistoryActivity.this, item.orderNumber, true);
                    }
                }
            }
        });
    }

    /**
     * Subscribes this activity to the location service's order callbacks, so that onOrderFinished
     * can rebuild the header. The subscription is skipped when the service is absent and is
     * removed in onDestroy.
     */
    private void registerOrderListener() {
        if (EDJApp.getInstance().getLocationService() != null) {
            EDJApp.getInstance().getLocationService().addOrderListener(this);
        }
    }

    /**
     * Fetches the current park order. On success the result replaces parkOrders only when its data
     * is present; otherwise the location service's current order is cleared. The header is rebuilt
     * either way. On error the previous parkOrders are kept.
     */
    private void loadCurrentOrders() {
        showWaiting2();
        ParkRequestFactory.getCurrentOrder("", new Response.Listener<OrderInfo>() {
            @Override
            public void onResponse(OrderInfo response) {
                hideWaiting();
                parkOrders.clear();
                if (response.data != null) {
                    parkOrders.add(response);
                } else {
                    // 无停车订单, 清除当前停车订单.
                    if (EDJApp.getInstance().getLocationService() != null) {
                        EDJApp.getInstance().getLocationService().clearCurrentOrder();
                    }
                }
                refreshOrderList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideWaiting();
            }
        });
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Wires the title buttons, the delete toolbar, the select-all box and the list listeners, and
     * creates historyAdapter. onCreate calls it only for a logged-in user, and a successful login
     * result calls it again. Until it runs, historyAdapter is null, which is why onKeyUp checks
     * it.
     */
    private void initListView() {

        leftButton.setTextColor(getResources().getColor(R.color.btn_blue));
        leftButton.setTextSize(16);
        leftButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        setLeftButtonBackground(R.drawable.btn_title_back);

        deleteToolbar.setVisibility(View.GONE);
        markReadButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);

        selectAllCheckBox.setOnCheckedChangeListener(this);
        selectAllCheckBox.setOnTouchListener(this);

        historyListView.setOnItemClickListener(this);
        historyListView.setOnItemLongClickListener(this);
        historyListView.setOnRefreshListener(new DragListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Restarts history at page 0 and reloads all three sources. onRefreshComplete runs
                // at once, before any response arrives; handleMessage2 calls it again later.
                pageIndex = 0;
                loadHistoryPage(UserSession.getToken());
                loadHistoryOrders();
                loadCurrentOrders();
                historyListView.onRefreshComplete();
            }
        });

        historyListView.setOnLoadMoreListener(new DragListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The index is advanced before the request, so each load-more asks for the page
                // after the last one requested.
                pageIndex++;
                loadHistoryPage(UserSession.getToken());
            }
        });

        historyAdapter = new HistoryOrderAdapter(this, historyOrders);
        historyListView.setAdapter(historyAdapter);

        rightButton.setVisibility(View.INVISIBLE);

        if (getIntent().getExtras() != null) {

            String messageId = getIntent().getExtras().getString("messageId");

            // When the screen is opened from a message carrying "messageId", that message is
            // marked read, but only for a logged-in user and only if the unread manager exists.
            if (messageId != null && UserSession.isLoggedIn() && EDJApp.getInstance().getUnreadManager() != null) {
                EDJApp.getInstance().getUnreadManager().markRead(messageId);
            }

        }
    }

    /**
     * Last order list returned by loadHistoryOrders; it is null until the first successful
     * response.
     */
    private List<OrderListResponse.OrderItem> shouqiOrders;





    /**
     * Requests page 1, size 10, of progress orders from ShouqiApi, stores them in shouqiOrders and
     * rebuilds the header list. On error it only hides the waiting indicator.
     */
    private void loadHistoryOrders() {
        showWaiting2();
        ShouqiApi.getProgressOrder(1, 10, new Response.Listener<OrderListResponse>() {
            @Override
            public void onResponse(OrderListResponse response) {
                hideWaiting();
                shouqiOrders = response.getOrders();
                refreshOrderList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideWaiting();
            }
        });
    }

    /**
     * Shows the no-history placeholder and also removes the right title button, since there is
     * nothing to edit.
     */
    private void showNoHistory() {

        emptyView.setMessage(getString(R.string.no_history));
        emptyView.setImage(R.drawable.placeholder_no_orders);
        emptyView.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Puts the placeholder into its loading state; loadHistoryPage uses this when the device is
     * offline and no rows are shown.
     */
    private void showLoadingEmpty() {
        emptyView.showLoading();
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves select mode with a 400 ms slide-out. When the animation ends, it restores the header
     * views, re-enables pull-to-refresh, clears the selection and unchecks select-all. editMode is
     * set true before setChecked(false), so the checkbox listener also runs deselectAll.
     */
    private void animateHideDeleteToolbar() {
        Animation pushBottomOut = AnimationUtils.loadAnimation(OrderHistoryActivity.this, R.anim.push_bottom_out);
        pushBottomOut.setDuration(400);
        pushBottomOut.setFillAfter(false);

        pushBottomOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                deleteToolbar.setVisibility(View.GONE);
                currentOrderListView.setVisibility(View.VISIBLE);
                historyListView.setRefreshEnabled(true);
                rightButton.setText("编辑");

                // Both section labels return only when there are current orders; this step does
                // not check historyOrders.
                if (currentOrders.size() > 0) {
                    goingOrderText.setVisibility(View.VISIBLE);
                    finishedOrderText.setVisibility(View.VISIBLE);
                }
                historyAdapter.deselectAll();
                editMode = true;
                selectAllCheckBox.setChecked(false);
            }
        });
        deleteToolbar.startAnimation(pushBottomOut);

    }

    /**
     * Merges the in-progress rows in a fixed order: park orders, then ongoing orders with
     * rideConfirmed false, then progress orders marked "SOUQI", then unfinalized orders with
     * rideConfirmed true. If there is no location service, it opens the home activity and returns
     * before any list is touched.
     */
    private void refreshOrderList() {
        List<OrderItem> orders = new ArrayList<OrderItem>();

        if(EDJApp.getInstance().getLocationService() == null){
            EDJApp.startHomeActivity(this);
            return;
        }

        if (parkOrders != null && parkOrders.size() != 0) {
            for (OrderInfo info : parkOrders) {
                // Park responses without data produce no row.
                if (info.data == null) {
                    continue;
                }
                OrderItem orderListItem = new OrderItem();
                orderListItem.parkOrderData = info.data;

                orderListItem.sqStatus = "PARK";
                orders.add(orderListItem);
            }
        }

            for (OrderListItem item : EDJApp.getInstance().getLocationService().getOngoingOrders()) {

                OrderItem orderListItem = new OrderItem();

                orderListItem.extraTitle = item.orderChannelTitle;
                orderListItem.extraText = item.orderStateTitle;

                orderListItem.source = item.source;
                orderListItem.channel = item.channel;

                orderListItem.rideConfirmed = false;
                orderListItem.orderId = item.orderId;
                orderListItem.orderNumber = item.orderNumber;
                orderListItem.subTitle = item.bookingId;
                orderListItem.locationStart = item.startAddress;
                orderListItem.locationEnd = item.endAddress;
                orderListItem.cachedState = String.valueOf(item.time);

                orders.add(orderListItem);
            }

        if (shouqiOrders != null && shouqiOrders.size() != 0) {
            for (OrderListResponse.OrderItem item : shouqiOrders) {

                OrderItem orderListItem = new OrderItem();
                orderListItem.orderId = item.getOrderNo();
                orderListItem.sqPartnerOrderNo = item.getPartnerOrderNo();
                orderListItem.sqStartLat = item.getBookingStartLatitude();
                orderListItem.sqStartLng = item.getBookingStartLongitude();
                orderListItem.locationStart = item.getBookingStartAddr();
                orderListItem.sqEndLat =  item.getBookingEndLatitude();
                orderListItem.sqEndLng = item.getBookingEndLongitude();
                orderListItem.locationEnd = item.getBookingEndAddr();
                orderListItem.dispatched = false;

                orderListItem.orderStateCode= item.getOrderStatus();

                orderListItem.subTitle = item.getBookingDate();
                orderListItem.cachedState =item.getCreateTime();
                // The booking date must be a numeric string. Long.parseLong throws
                // NumberFormatException otherwise, and that exception leaves refreshOrderList.
                orderListItem.lastUpdateTime = Long.parseLong(item.getBookingDate());
                orderListItem.sqStatus = "SOUQI";

                orders.add(orderListItem);
            }
        }

        for (OrderListItem item : EDJApp.getInstance().getLocationService().getUnfinalizedOrders()) {

            OrderItem orderListItem = new OrderItem();

            orderListItem.extraTitle = item.orderChannelTitle;
            orderListItem.extraText = item.orderStateTitle;

            orderListItem.source = item.source;
            orderListItem.channel = item.channel;

            orderListItem.orderId = item.orderId;
            orderListItem.subTitle = item.bookingId;
            orderListItem.locationStart = item.startAddress;
            orderListItem.locationEnd = item.endAddress;
            orderListItem.rideConfirmed = true;
            orderListItem.cachedState = String.valueOf(item.time);

            orders.add(orderListItem);


        }


        // Refilling the existing list keeps it the same object that currentAdapter already holds.
        if (currentOrders != null) {
            currentOrders.clear();
        }

        if (orders.size() > 0) {
            currentOrders.addAll(orders);
        }

        updateHeaderVisibility();
        // In-progress orders may come after an empty history hid the list and showed its placeholder.
        if (currentOrders.size() > 0) {
            hideEmptyView();
            historyListView.setVisibility(View.VISIBLE);
        }

        // Pushes the rebuilt rows to the adapter; the list passed is the same instance the adapter
        // was created with.
        currentAdapter.setOrders(currentOrders);
    }

    /**
     * The placeholder appears only when both the history and the current list are empty, and the
     * right button is shown only when history rows exist. Hiding the placeholder for a
     * history-less but non-empty current list is left to refreshOrderList.
     */
    private void updateEmptyState() {
        updateHeaderVisibility();
        if (historyOrders.size() == 0) {

            if (currentOrders.size() == 0) {
                showNoHistory();
                historyListView.setVisibility(View.GONE);
            }

            rightButton.setVisibility(View.GONE);

        } else {
            hideEmptyView();
            rightButton.setVisibility(View.VISIBLE);
            historyListView.setVisibility(View.VISIBLE);
        }

    }

    /*
     * (non-Javadoc)
     * @see cn.obbetor.android.client.ui.BaseActivity#hideWaiting()
     */
    @Override
    public void hideWaiting() {

        // Dismisses the waiting dialog, then uses reflection to stop the loading state of every
        // BaseView held in a field declared here. Exceptions from a single field are printed, and
        // the loop goes on to the next field.
        if (waitingDialogHelper != null) {
            waitingDialogHelper.dismiss2();
            logger5.info("hideWaiting");
        }

        // /hide BaseView
        Field[] fields = OrderHistoryActivity.class.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                Object object = field.get(this);

                if (object instanceof BaseView) {
                    BaseView view = (BaseView) object;
                    if (view.isLoading()) {
                        view.hideLoading();
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * The two section labels are shown only when both lists have rows. With only one kind of
     * order, the labels would add nothing, so both are hidden.
     */
    public void updateHeaderVisibility() {
        // 即进行中订单，也有结束的订单
        if (currentOrders.size() > 0 && historyOrders.size() > 0) {
            goingOrderText.setVisibility(View.VISIBLE);
            finishedOrderText.setVisibility(View.VISIBLE);

        } else {
            goingOrderText.setVisibility(View.GONE);
            finishedOrderText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A deleted order is removed by index through the int overload of List.remove. Example: a
        // tap at list position 3 gives selectedPosition 1, which is sent as "position" and removes
        // historyOrders[1]; orderCount then drops by one.
        if (resultCode == RESULT_DELETED) {
            if (data.getExtras() != null) {
                historyOrders.remove(data.getExtras().getInt("position"));

            }
            historyAdapter.notifyDataSetChanged();
            orderCount--;
            updateEmptyState();
        }
        super.onActivityResult(requestCode, resultCode, data);

        // Because && binds tighter than ||, initListView runs after a successful login request,
        // and also for any result code 901 whatever the request code.
        if (resultCode == RESULT_OK && requestCode == LoginActivity.REQUEST_CODE || resultCode == 901) {
            this.initListView();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged
     * (android.widget.CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the select-all box is handled, and only while editMode is true, so programmatic
        // checks after a single-row toggle leave the selection alone.
        if (buttonView.equals(selectAllCheckBox)) {

            if (editMode) {
                if (isChecked) {
                    historyAdapter.selectAll();

                } else {
                    historyAdapter.deselectAll();
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // Only the back title button has an action here: it closes the screen.
        if (v.getId() == R.id.btnLeft) {
            finish();
        }

    }

    /*
     * (non-Javadoc)
     * @see cn.obbetor.android.client.ui.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.applyMapView();

        rightButton.setVisibility(View.GONE);
        setTitleText(getString(R.string.my_order));

        // A logged-out user is sent to login first. The list is wired only after onActivityResult
        // sees RESULT_OK for that request.
        if (!UserSession.isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, LoginActivity.REQUEST_CODE);
        } else {
            initListView();
        }
        // These run whether or not the user is logged in. initHeaderView must come before
        // onResume, whose refreshOrderList uses currentAdapter.
        registerOrderListener();
        initHeaderView();

        // Registers the @Event handlers below; onDestroy unregisters them.
        AppGlobals.adEventBus.register(this);

        NotificationUtils.checkAndShowOpenNotificationDialog();
    }






    /*
     * (non-Javadoc)
     * @see cn.obbetor.android.client.ui.BaseActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Pending requests are cancelled so that their listeners, which touch this activity's
        // views, do not run after it is destroyed.
        AppGlobals.adEventBus.unregister(this);
        super.onDestroy();

        if (EDJApp.getInstance().getLocationService() != null) {
            EDJApp.getInstance().getLocationService().removeOrderListener(this);
        }

        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        if (deleteRequest != null) {
            deleteRequest.cancel();
            deleteRequest = null;
        }

        if (listRequest != null) {
            listRequest.cancel();
            listRequest = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (AppUtil.isFastClick()) {
            return;
        }

        // In select mode a tap toggles the row at position - 1, a different offset from the - 2
        // used for opening a detail. editMode is cleared first, so the setChecked call below only
        // mirrors whether all rows are selected.
        if (historyAdapter.isSelectMode()) {
            historyAdapter.toggleItem(position - 1, view);
            editMode = false;

            if (historyAdapter.isAllSelected()) {
                selectAllCheckBox.setChecked(true);
            } else {
                selectAllCheckBox.setChecked(false);
            }

        } else {

            // List positions count the header rows ahead of the history items, so two is
            // subtracted to get the index into historyOrders; position 2 maps to index 0.
            // Positions before the first or past the last loaded order are ignored.
            selectedPosition = position - 2;
            if (selectedPosition < 0 || selectedPosition > historyOrders.size() - 1) {
                return;
            }
            HistoryOrderInfo info = historyOrders.get(selectedPosition);
            int orderStatus = info.getOrderStatus();

            // Orders whose type equals this code open the other detail screen, with the position,
            // comment flags, tip message and a closed flag for status 2. All other orders open the
            // generic detail by id. Both use request code 100, so a deletion there comes back to
            // onActivityResult.
            if ("0000001051582".equals(info.type)){
                Intent intent = new Intent(this, SQHistoryOrderDetailActivity.class);
                intent.putExtra("order_number", info.order_number);
                intent.putExtra("channel", info.channel);
                intent.putExtra("order_status", info.getOrderStatus());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("order_id", info.order_id);
                intent.putExtra("position", selectedPosition);
                intent.putExtra("can_comment", info.can_comment);
                intent.putExtra("tip_message", tipMessage);
                intent.putExtra("is_comment", info.is_comment);
                // 订单状态为2时标记为已关闭
                if (orderStatus == 2) {
                    intent.putExtra("is_closed", true);
                }
                HashMap<String, Object> eventParams = new HashMap<String, Object>();
                eventParams.put("order", info.order_id);
                EventTracker.track("historyorder.view", eventParams);
                startActivityForResult(intent, 100);
            }else{
                Intent intent = new Intent(this, OrderHistoryDetailActivityNew.class);
                intent.putExtra("order_id", info.id);
                startActivityForResult(intent, 100);
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android
     * .widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions past the last loaded row are not consumed. Returning true for the rest
        // consumes the long press, so the item-click handler does not also fire.
        selectedPosition = position - 2;
        if (selectedPosition > historyOrders.size() - 1) {
            return false;
        }
        DialogUtils.showToastDialog(this, "删除", new DialogClickListener() {

            @Override
            public void onClick(Dialog dialog, DialogButton button) {
                // The bounds are checked again when the dialog button is pressed, because a
                // negative index passes the check above and historyOrders can be reloaded while
                // the dialog is open.
                if (selectedPosition < 0 || selectedPosition >= historyOrders.size()) {
                    return;
                }
                String orderId = historyOrders.get(selectedPosition).order_id;
                String historyId = historyOrders.get(selectedPosition).historyId;
                deleteOrder(orderId, historyId);

            }
        });

        return true;
    }

    /**
     * @see cn.obbetor.android.client.ui.BaseActivity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // In select mode, back leaves select mode and does not finish; returning false
                // skips the super call.
                if (historyAdapter != null && historyAdapter.isSelectMode()) {
                    this.animateHideDeleteToolbar();
                    return false;
                }
                finish();

                // The "righttoleft" extra selects a matching exit animation, which must be applied
                // right after finish.
                String type = getIntent().getStringExtra("type");
                if (!TextUtils.isEmpty(type) && type.equals("righttoleft")) {
                    overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
                }
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Records the pause time with HomeDialogManager through setShowDelay.
        HomeDialogManager.getInstance().setShowDelay(System.currentTimeMillis());
    }

    /*
     * (non-Javadoc)
     * @see cn.obbetor.android.client.ui.BaseActivity#onResume()
     */
    @Override
    protected void onResume() {
        // The header is rebuilt at once from the location service and the last parkOrders and
        // shouqiOrders, and then refreshed again when the two network reloads return. History
        // reloads only when pageIndex is 0, so coming back after paging keeps the loaded pages.
        super.onResume();

        if (currentOrders != null) {
            currentOrders.clear();
        }

        refreshOrderList();

        if (pageIndex == 0) {
            this.loadHistoryPage(UserSession.getToken());
        }

        loadHistoryOrders();
        loadCurrentOrders();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // A touch on the select-all box sets editMode before its checked change fires, so a user
        // tap selects or deselects all rows. Returning false lets the box handle the touch itself.
        if (v.equals(selectAllCheckBox)) {
            editMode = true;
        }

        return false;
    }

    private JsonRequest deleteRequest;

    private JsonRequest listRequest;

    /**
     * Deletes one history record. An empty token gives a toast and no request, and an earlier
     * delete still in flight is cancelled. A successful response goes to handleMessage2 as message
     * 10 together with the server's message text.
     */
    private void deleteOrder(String orderId, String historyId) {

        if (TextUtils.isEmpty(UserSession.getToken())) {
            ToastUtil.showMessage("删除失败，请尝试重新登录删除该条纪录");
            return;
        }

        if (deleteRequest != null) {
            deleteRequest.cancel();
        }

        // The response body is not checked for a result code; any JSON reply is handled as a
        // completed delete.
        deleteRequest = OrderApi2.deleteOrderHistory(orderId, historyId, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = response.optString("message");
                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideWaiting();
                ToastUtil.showMessage(error.getLocalizedMessage());

            }

        });

        // The waiting dialog and the tracking event follow only when a request object came back.
        if (deleteRequest != null) {
            showWaitingWithMessage(getString(R.string.pleasewait_waiting));
            HashMap<String, Object> eventParams = new HashMap<String, Object>();
            eventParams.put("order", orderId);
            EventTracker.track("historyorder.delete", eventParams);
        }

    }

    /**
     * Loads page pageIndex. With an empty token nothing happens. When the device is offline and no
     * rows are shown, the loading placeholder appears and no request is sent; with rows present,
     * the request is still attempted. Any earlier list request is cancelled, so only the latest
     * page's callback applies.
     */
    private void loadHistoryPage(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        if (!AppUtil.isNetworkAvailable(this)) {
            if ((historyAdapter != null && historyAdapter.getCount() == 0)) {
                showLoadingEmpty();
                return;
            }
        }

        hideEmptyView();
        if (listRequest != null) {
            listRequest.cancel();
        }

        showWaiting2();
        listRequest = OrderApi2.fetchOrderHistoryList(pageIndex, pageLimit, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideWaiting();
                headerView.setVisibility(View.VISIBLE);
                try {
                    // Page 0 replaces the cached rows; later pages are appended.
                    if (pageIndex == 0) {
                        historyOrders.clear();// 清缓存
                    }
                    JSONObject jsonData = response.optJSONObject("data");

                    // A missing data object or orderList makes this throw. The catch below logs
                    // it, refreshes the adapter and, on page 0, sends an empty page so the footer
                    // and empty state follow the list.
                    JSONArray array = jsonData.optJSONArray("orderList");
                    tipMessage = jsonData.optString("tip_message");
                    orderCount = jsonData.optInt("orderCount");
                    final int size = array.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject json = array.optJSONObject(i);
                        // 订单ID
                        String orderId = json.optString("order_id");
                        String id = json.optString("id");
                        String history_id = json.optString("history_id");
                        String income = json.optString("income");
                        String start_time = json.optString("start_time");
                        String create_time = json.optString("create_time");
                        String location_start = json.optString("location_start");
                        String location_end = json.optString("location_end");
                        String is_comment = json.optString("is_comment");
                        String channel = json.optString("channel");
                        String source = json.optString("source");
                        String orderTitle = json.optString("title");
                        String state = json.optString("state");
                        String desc = json.optString("desc");
                        String begin = json.optString("begin");
                        String end = json.optString("end");
                        String orderNumber = json.optString("order_number");
                        String type = json.optString("type");

                        JSONObject cancelFeeDetailObj = json.optJSONObject("cancel_fee_detail");

                        // can_comment is true only when the field equals 1; a missing field reads
                        // as 0 and gives false.
                        boolean can_comment = json.optInt("can_comment") == 1 ? true : false;
                        int status = json.optInt("status");

                        HistoryOrderInfo order = new HistoryOrderInfo(id, orderId, history_id, income, start_time,
                                create_time, location_start, location_end, is_comment, can_comment, status, channel,
                                source, orderTitle, state, desc, begin, end, orderNumber, type, cancelFeeDetailObj);

                        historyOrders.add(order);
                    }

                    updateHeaderVisibility();
                    historyAdapter.notifyDataSetChanged();
                    // While select-all is checked, rows from a newly loaded page are selected too.
                    if (selectAllCheckBox.isChecked()) {
                        historyAdapter.selectAll();
                    }
                    Message msg = handler.obtainMessage();
                    // The row count of this page lets handleMessage2 decide whether to offer
                    // load-more.
                    msg.obj = size;
                    msg.what = 0;
                    handler.sendMessage(msg);

                } catch (Exception ex) {
                    AppUtil.logException(ex);
                    historyAdapter.notifyDataSetChanged();
                    if (pageIndex == 0) {
                        Message msg = handler.obtainMessage();
                        msg.obj = 0;
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideWaiting();
                ToastUtil.showMessage(error.getLocalizedMessage());
            }
        });
        if (listRequest != null) {
            showWaiting2();
        }

    }

    /**
     * onOrderFinished is the only order callback here that acts; it rebuilds the header list.
     */
    @Override
    public void onOrderCancelled(String orderId, String orderNo) {
    }

    @Override
    public void onOrderError(String orderId, String orderNo) {
    }

    @Override
    public void onOrderFinished(String orderId, String orderNo) {
        refreshOrderList();
    }

    @Override
    public void onOrderLoaded(String orderId, String orderNo, ChangeInfoResponse changeInfoResponse) {
    }

    @Override
    public void onOrderSelected(OrderListItem item) {
    }

    @Override
    public void onOrderStatusChanged(String orderId, String orderNo, OrderDetailResponse orderDetailResponse,
                                     boolean hasChanged) {
    }

    @Override
    public void onOrderTraceUpdated(String orderId, String orderNo, String status, EDJOrderTraceInfo orderTraceInfo) {
    }

    /**
     * Shows the waiting dialog as non-cancelable through the helper and logs the call; nothing
     * happens without a helper.
     */
    @Override
    public void showWaitingNotCancelable2(String message) {

        if (waitingDialogHelper != null) {
            waitingDialogHelper.show2(message, false);
            logger5.info("showWaitingNotCancelable(String message)");
        }
    }

    /**
     * True when no row in currentOrders has the same orderId. item.orderId must not be null, since
     * equals is called on it.
     */
    private boolean isNewOrder(OrderItem item) {

        boolean isNew = true;
        for (int i = 0; i < currentOrders.size(); i++) {
            if (item.orderId.equals(currentOrders.get(i).orderId)) {
                isNew = false;
                break;
            }
        }

        return isNew;
    }

    @Override
    protected void handleMessage2(Message msg) {
        // Every message first hides the waiting indicator and ends the pull-to-refresh state.
        hideWaiting();
        historyListView.onRefreshComplete();
        switch (msg.what) {
            case 0:

                synchronized (SYNC_LOCK_KEY) {
                    try {
                        int size = (Integer) msg.obj;

                        // 如果还没有加载完
                        if (historyOrders.size() < orderCount && size >= pageSize) {
                            historyListView.hideFooter();
                            historyListView.setLoadMoreEnabled(true);
                            historyListView.showFooter();
                        } else {

                            // In this branch, the footer stays only for a full page when the
                            // loaded count is neither zero nor equal to orderCount.
                            if (size < pageSize || historyOrders.size() == 0 || historyOrders.size() == orderCount) {
                                historyListView.hideFooter();
                            } else {
                                historyListView.showFooter();
                            }
                        }
                        updateEmptyState();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                break;
            case 10:
                // Removes every row flagged is_select_delete through the iterator, which avoids
                // ConcurrentModificationException. The first removed order that can be commented
                // is remembered for the event posted below.
                Iterator<HistoryOrderInfo> songIter = historyOrders.iterator();
                String finishedOrderId = "";
                while (songIter.hasNext()) {
                    HistoryOrderInfo order = songIter.next();
                    if (order.is_select_delete) {
                        if (order.can_comment && TextUtils.isEmpty(finishedOrderId)) {
                            finishedOrderId = order.order_id;
                        }
                        songIter.remove();
                    }
                }
                historyAdapter.notifyDataSetChanged();
                if (msg.obj != null) {
                    ToastUtil.showMessage(msg.obj.toString());
                }
                // The list is reloaded from page 0 one second later on the UI handler, so it
                // matches the server after the delete.
                pageIndex = 0;
                Globals.UI_HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadHistoryPage(UserSession.getToken());
                    }
                }, 1000);
                // The event carries the remembered order_id, or an empty string when no removed
                // order could be commented.
                AppGlobals.adEventBus.post(new EvaluateSuccessEvent(finishedOrderId));
                break;
            default:
                break;
        }
    }

    /**
     * Bus event delivered on the main thread; it rebuilds the header from the current sources.
     */
    @Event(runOn = ThreadType.MAIN)
    void onOrderChanged(OrderChangedEvent2 event) {
        refreshOrderList();
    }

    @Event(runOn = ThreadType.MAIN)
    void onParkOrdersCleared(ParkOrdersClearedEvent event) {
        // Drops the cached park order before the rebuild, so its row disappears.
        parkOrders.clear();
        refreshOrderList();
    }

    /**
     * Opens a "SOUQI" row through OrderNavigator using the start and end coordinates, the
     * addresses, the partner order number and the order id that refreshOrderList copied from the
     * progress order.
     */
    public void openOrderDetail(OrderItem item) {
        OrderNavigator.openOrderActivity(this,item.sqStartLat,item.sqStartLng,item.locationStart,item.sqEndLat,item.sqEndLng,item.locationEnd,item.sqPartnerOrderNo,item.orderId,true);
    }

}
