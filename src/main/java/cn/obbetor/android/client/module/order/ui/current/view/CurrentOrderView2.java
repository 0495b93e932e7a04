/*
 * Shows the current order card from a lazily inflated stub. bindOrder takes an order, looks up its
 * polling state from the location service and, if one exists, inflates the layout, fills the
 * status, address and combo rows, refreshes the safety-center entry and moves the map. The map
 * view is injected separately through setMapView and used by refreshMap and focusMapOnOrder, so it
 * should be set before an order is bound. The instance registers on the ad event bus at
 * construction and stays registered until destroy, which also releases the safety view and the
 * map. A background event can refetch safety-center data into AppState and re-render it while the
 * card is visible.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.HttpApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.core.event.OrderChangedEvent;
import cn.obbetor.android.client.order.common.event.SafeInfoEvent;
import cn.obbetor.android.client.module.safecenter.SafeCenterConfig;
import cn.obbetor.android.client.module.safecenter.SafeCenterEnterView;
import cn.obbetor.android.client.module.safecenter.model.SafeEnterData;
import cn.obbetor.android.client.module.safecenter.model.UpdateSafeInfo;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.order.response.OrderPollingResponse;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.ui.view.EDJLocationView;
import cn.obbetor.android.client.ui.view.EDJOrderPathMapView;
import cn.obbetor.android.client.util.DensityUtil;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 当前订单信息展示视图
 */
public class CurrentOrderView2 {

    // 状态
    private OrderListItem currentOrder;
    /**
     * Polling state for currentOrder; bindOrder replaces it, and a null value keeps the card
     * hidden.
     */
    private OrderPollingResponse orderState;
    /**
     * When true, focusMapOnOrder skips placing the appointment point on the map.
     */
    private boolean suppressMapFocus;
    /**
     * Last safety-center data rendered, compared with AppState.safeEnterData so the entry view is
     * rebound only when the data changes.
     */
    private SafeEnterData safeEnterData;

    private ViewStub stub;
    /**
     * Set once the stub has been inflated; a ViewStub can only be inflated one time, so later
     * calls reuse contentView.
     */
    private boolean inflated = false;
    private View contentView;

    private SafeCenterEnterView safeCenterView;
    private EDJLocationView locationView;
    private LinearLayout infoContainer;
    /**
     * 订单状态文字
     */
    private TextView orderStateTitle;
    private TextView orderStateDesc;
    private LinearLayout addrContainer;
    private TextView startTimeText;
    private TextView startAddrText;
    private TextView endAddrText;
    private LinearLayout comboContainer;
    private TextView comboInfoText;
    private TextView travelTypeText;
    private TextView cancelView;


    // Divider
    private View divider1;
    private View divider2;

    private EDJOrderPathMapView mapView;



    public CurrentOrderView2(ViewStub stub) {
        this.stub = stub;
        // Registration is what lets onUpdateSafeInfo receive SafeInfoEvent; destroy must be called
        // to unregister.
        AppGlobals.adEventBus.register(this);
    }

    /**
     * 绑定布局
     */
    private void bindViews(View content) {
        safeCenterView = (SafeCenterEnterView) content.findViewById(R.id.id_scev_safe);

        locationView = (EDJLocationView) content.findViewById(R.id.id_elv_location);

        infoContainer = (LinearLayout) content.findViewById(R.id.id_ll_info_container);
        orderStateTitle = (TextView) content.findViewById(R.id.id_tv_order_state_title);
        orderStateDesc = (TextView) content.findViewById(R.id.id_tv_order_state_desc);

        addrContainer = (LinearLayout) content.findViewById(R.id.id_ll_addr_container);
        startTimeText = (TextView) content.findViewById(R.id.id_tv_start_time);
        startAddrText = (TextView) content.findViewById(R.id.id_tv_start_addr);
        endAddrText = (TextView) content.findViewById(R.id.id_tv_end_addr);

        comboContainer = (LinearLayout) content.findViewById(R.id.id_ll_combo_container);
        comboInfoText = (TextView) content.findViewById(R.id.id_tv_combo_info);
        travelTypeText = (TextView) content.findViewById(R.id.id_tv_travel_type);

        cancelView = (TextView) content.findViewById(R.id.id_tv_cancel);

        divider1 = content.findViewById(R.id.id_v_divider1);
        divider2 = content.findViewById(R.id.id_v_divider2);

        // Listeners are attached right after lookup because both target views exist only once the
        // stub is inflated.
        setupListeners();
    }

    private void inflateContent() {
        if (inflated) {
            return;
        }
        // With a null stub nothing is inflated, inflated stays false and contentView stays null,
        // so no views are bound.
        if (stub != null) {
            contentView = stub.inflate();
            inflated = true;
        }

        if (contentView != null) {
            bindViews(contentView);
        }
    }

    private void updateStateText() {
        // Requires orderState to be non-null; bindOrder calls this only after checking it.
        orderStateTitle.setText(orderState.getDispatchTitle());
        orderStateDesc.setText(orderState.getDispatchDesc());
    }

    public void suspend() {
        // The map is destroyed before the card is hidden; bindOrder can show the card again, but
        // the map itself has been torn down.
        releaseMap();
        hideContent();
    }

    /**
     * 刷新地图边距和显示范围
     */
    public void refreshMap() {
        if (currentOrder == null) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        // The pickup point is added only in the three calling states; for any other state
        // fitBounds receives an empty list.
        if (currentOrder.getOrderState() == OrderState.Calling1
                || currentOrder.getOrderState() == OrderState.Calling2
                || currentOrder.getOrderState() == OrderState.Calling3) {
            points.add(new LatLng(currentOrder.startLat, currentOrder.startLng));
        }

        // Padding is converted from dp to pixels using the inflated content's context, so
        // contentView must exist here.
        mapView.setMapPadding(DensityUtil.dp2px(contentView.getContext(), 60),
                DensityUtil.dp2px(contentView.getContext(), 200));
        mapView.fitBounds(points, null, true);
    }

    public void hideContent() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    public void bindLocationClick() {
        locationView.setOnClickListener(v -> refreshMap());
    }

    public void updateSafeCenter() {
        if (AppState.safeEnterData == null) {
            safeCenterView.setVisibility(View.GONE);
        } else {
            // Rebinding is skipped when the new data equals the last rendered one, so repeated
            // calls with unchanged data do not reset the entry view.
            if (safeEnterData == null || !safeEnterData.equals(AppState.safeEnterData)) {
                safeCenterView.setVisibility(View.VISIBLE);
                safeCenterView.bind(SafeCenterConfig.SOURCE_ORDER, AppState.safeEnterData, "", null);
            }
        }
        // The global value is recorded even when null, so after the data disappears and returns it
        // is rebound even if unchanged.
        safeEnterData = AppState.safeEnterData;
    }

    /**
     * The divider is toggled together with the cancel text, so no stray separator remains when the
     * button is hidden.
     */
    private void setCancelVisible(boolean show) {
        if (show) {
            cancelView.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }
    }

    public void setMapView(EDJOrderPathMapView map) {
        this.mapView = map;
    }

    public void setupListeners() {
        bindLocationClick();
        // Tapping cancel broadcasts an OrderChangedEvent carrying a null order, leaving the
        // reaction to the event's subscribers.
        cancelView.setOnClickListener(v -> {
            // 关闭订单
            AppGlobals.adEventBus.post(new OrderChangedEvent(null));
        });
    }

    public void bindOrder(OrderListItem order) {
        // Example: an order with an empty orderNumber only hides the info block, and only if the
        // views were already bound; the card itself keeps its current visibility.
        if (order == null || TextUtils.isEmpty(order.orderNumber)) {
            // 没数据
            if (infoContainer != null) {
                infoContainer.setVisibility(View.GONE);
                // currentOrder is not cleared on this path, so refreshMap frames whatever order
                // was bound before, or returns at once if none was.
                refreshMap();
            }
            return;
        }
        // currentOrder is stored before the polling lookup, so it changes even when the card is
        // then hidden for lack of polling state.
        this.currentOrder = order;

        // The displayed text comes from this polling response; the list item supplies only
        // coordinates, state and booking id.
        orderState = EDJApp.getInstance().getLocationService().getOrderPolling(currentOrder.orderNumber);

        if (orderState == null) {
            hideContent();
            return;
        }
        // 显示当前View
        inflateContent();
        // inflateContent has just bound the views, so contentView is non-null from here on,
        // provided the stub existed.
        contentView.setVisibility(View.VISIBLE);

        infoContainer.setVisibility(View.VISIBLE);
        // 状态栏
        updateSafeCenter();
        // 文字更新
        updateStateText();
        // 更新订单信息
        showOrderDetail(orderState);

        // The booking id passed is the order's own, so the id check inside always matches; the
        // point is shown whenever that id is non-empty, focus is not suppressed and a map is set.
        focusMapOnOrder(order.bookingId);

        // Runs after focusing, so fitBounds is the last map call made for this bind.
        refreshMap();
    }

    public void releaseMap() {
        if (mapView != null) {
            mapView.destroyMap();
        }
    }

    /**
     * divider1 is toggled together with the address block, so no separator remains when the block
     * is hidden.
     */
    private void setAddrVisible(boolean show) {
        if (show) {
            addrContainer.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
        } else {
            addrContainer.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        }
    }

    public void setSuppressMapFocus(boolean suppressMapFocus) {
        this.suppressMapFocus = suppressMapFocus;
    }

    /**
     * 设置焦点
     */
    private void focusMapOnOrder(String bookingId) {
        // Returns quietly for a null current order or an empty booking id.
        if ((currentOrder != null) && !TextUtils.isEmpty(currentOrder.bookingId) && currentOrder.bookingId.equals(bookingId)) {
            if (!suppressMapFocus) {
                LatLng start = new LatLng(currentOrder.startLat, currentOrder.startLng);
                if (mapView != null) {
                    mapView.showAppointmentPoint(start);
                }
            }
        }
    }

    public void destroy() {
        AppGlobals.adEventBus.unregister(this);
        if (safeCenterView != null) {
            safeCenterView.release();
        }
        // suspend destroys the map and hides the card, completing teardown after the bus
        // unregistration and the safety-view release.
        suspend();
    }

    /**
     * Each call rewrites every row it manages, so text from a previously bound order does not
     * linger in them.
     */
    private void showOrderDetail(OrderPollingResponse response) {
        if (response == null) {
            return;
        }
        setAddrVisible(true);
        setCancelVisible(true);
        startTimeText.setText(response.getCreateTime());
        startAddrText.setText(response.getStartAddress());

        // An empty end address hides its row, and the text is set only while the row is visible.
        endAddrText.setVisibility(TextUtils.isEmpty(response.getEndAddress()) ? View.GONE : View.VISIBLE);
        if (endAddrText.getVisibility() == View.VISIBLE) {
            endAddrText.setText(response.getEndAddress());
        }

        // The combo block is hidden only when both title and travel type are empty; otherwise each
        // child row is shown or hidden by its own value.
        if (TextUtils.isEmpty(response.getOrderTitle()) && TextUtils.isEmpty(response.getTravelType())) {
            comboContainer.setVisibility(View.GONE);
        } else {
            comboContainer.setVisibility(View.VISIBLE);
            comboInfoText.setVisibility(TextUtils.isEmpty(response.getOrderTitle()) ? View.GONE : View.VISIBLE);
            comboInfoText.setText(response.getOrderTitle());
            travelTypeText.setVisibility(TextUtils.isEmpty(response.getTravelType()) ? View.GONE : View.VISIBLE);
            travelTypeText.setText(response.getTravelType());
        }
    }

    /**
     * 触发安全中心拉取数据请求
     */
    @Event(runOn = ThreadType.BACKGROUND)
    public void onUpdateSafeInfo(SafeInfoEvent event) {
        // Runs on a background thread, as the annotation declares.
        UpdateSafeInfo safeInfo = event.getData();
        // Only a full update triggers a refetch; other updates are ignored here.
        if (safeInfo.isAllUpdate) {
            HttpApi.getSafeEnterData("", new ResponseListener<SafeEnterData>() {
                @Override
                public void onSuccess(RequestHandle handle, SafeEnterData response) {
                    // The response is stored globally even when null, and a null value later makes
                    // updateSafeCenter hide the entry.
                    AppState.safeEnterData = response;
                    if (response != null) {
                        // The entry is re-rendered only while the card is inflated and visible;
                        // otherwise the next bindOrder picks up the stored data.
                        if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
                            // 仅订单显示的情况下会更新状态栏
                            updateSafeCenter();
                        }
                    }
                }

                @Override
                public void onError(RequestHandle handle, VolleyError error) {
                    // A failed request clears the global data, so the next updateSafeCenter hides
                    // the entry.
                    AppState.safeEnterData = null;
                }
            });
        }
    }
}
