/*
 * A home-screen panel that lets the user start a one-key park order, navigate to a park point or
 * pick a point, switching among those three actions through the mode field. updateButton and
 * onMapPointEvent set the mode from whether the map centre is near the current address and whether
 * a point is known, and they fill the point name, service time and fee texts; onClick then acts on
 * the mode. The view registers on the app event bus when built, so its owner must call
 * unregisterEventBus. The owner must also call setMapView and setStatusListener before map events
 * arrive or a park request is made. A park request first checks for an unfinished order, reports
 * its busy state through the status listener, and opens the order page on success.
 */
package cn.obbetor.android.client.module.park.ui.view;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.core.event.OrderEvent;

import cn.obbetor.android.client.biz.park.event.MapPointEvent;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryDetailActivityNew;
import cn.obbetor.android.client.module.park.data.ParkRequestFactory;
import cn.obbetor.android.client.module.park.data.ParkStatusListener;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;
import cn.obbetor.android.client.module.park.data.response.Point;
import cn.obbetor.android.client.module.park.ui.activity.ParkOrderActivity;
import cn.obbetor.android.client.module.park.ui.activity.ParkSelectPointActivity;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.ui.event.DismissEvent;
import cn.obbetor.android.client.ui.view.HomeMapView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.ActivityNavigator;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.MapViewUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 预约代泊order page view
 */
@ViewMapping(R.layout.view_submit_park)
public class SubmitParkOrderView extends FrameLayout implements View.OnClickListener {
    @ViewMapping(R.id.tv_select_point)
    private TextView selectPointText;
    private ParkStatusListener statusListener;
    private HomeMapView mapView;
    /**
     * Cached from mapView.isCenterNearAddress by updateButton and onMapPointEvent.
     */
    private boolean mapVisible;
    /**
     * The chosen or event-supplied park point. Null means none, which makes updateButton pick
     * SELECTPOINT when the map is not near the address.
     */
    private Point point;

    @ViewMapping(R.id.tv_submit_order)
    private TextView submitOrderText;

    @ViewMapping(R.id.tv_point_name)
    private TextView pointNameText;
    @ViewMapping(R.id.tv_service_time)
    private TextView serviceTimeText;
    @ViewMapping(R.id.tv_fee_role)
    private TextView feeRoleText;

    /**
     * Name of the chosen point; while it is empty, updateButton shows the current address name
     * instead.
     */
    private String pointName;
    @ViewMapping(R.id.tv_tip)
    private View tipView;

    @ViewMapping(R.id.ll_top_view)
    private View topView;

    enum SubmitMode {
        PARK, // 一键泊车
        GUIDE, // 导航
        SELECTPOINT ,// 选择代泊网点
    }

    /**
     * Null until updateButton, showParkMode or a map point event sets it; onClick treats null like
     * PARK and sends the one-key park request.
     */
    private SubmitParkOrderView.SubmitMode mode;

    public SubmitParkOrderView(Context context) {
        this(context, null);
    }

    public void bindClickListeners() {
        selectPointText.setOnClickListener(this);
        submitOrderText.setOnClickListener(this);
    }


    public SubmitParkOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Mapping must run before bindClickListeners, which uses the mapped text views.
        View v = ViewMapUtil.map(this);
        addView(v);
        // The registration lasts until unregisterEventBus is called.
        AppGlobals.adEventBus.register(this);
        bindClickListeners();
    }

    public void refreshState() {
        updateButton();
    }

    public void unregisterEventBus(){
        AppGlobals.adEventBus.unregister(this);
    }

    public void openPointSelector() {
        // A non-null selection replaces any current point: its name is shown, the map marks it,
        // and updateButton recomputes the mode. A null result changes nothing.
        ParkSelectPointActivity.start(new ParkSelectPointActivity.OnPointSelectedListener() {
            @Override
            public void onPointSelected(Point p) {
                if (p != null) {
                    // 设置为选中的点并设置名字
                    point = p;
                    pointName = point.name;
                    showPointName(pointName);
                    mapView.setSelectedPoint(point);
                    updateButton();
                    showPoint(point);
                }

            }
        });
    }

    public void updateButton() {
        // Does nothing until setMapView has been called.
        if (mapView == null) return;
        mapVisible = mapView.isCenterNearAddress();

        AddressInfo2 invoice = AppGlobals.priceApi.getCurrentAddress();
        // The address name fills the label only while no point name is set, so a chosen point
        // keeps its own name.
        if (invoice != null && !TextUtils.isEmpty(invoice.name) && TextUtils.isEmpty(pointName)) {
            showPointName(invoice.name);
        }

        // Near the address the mode is PARK, using the nearest point. Otherwise it is SELECTPOINT
        // with the top view hidden when no point is known, or GUIDE toward the stored point.
        if (mapView.isCenterNearAddress()) {
            // 设置地址
            showParkMode(mapView.getNearestPoint());
        } else {
            // 地址不在可代泊网点范围内
            if (this.point == null) {
                mode = SubmitMode.SELECTPOINT;
                submitOrderText.setText("选择代泊网点");
                // 隐藏topview
                topView.setVisibility(GONE);
            } else {
                mode = SubmitMode.GUIDE;
                submitOrderText.setText("导航前往");
                // 显示view
                topView.setVisibility(VISIBLE);
                this.tipView.setVisibility(VISIBLE);
                showPoint(this.point);
            }
        }
    }




    public void requestOneKeyPark() {
        if (EDJApp.getInstance().getTopActivity() == null) {
            return;
        }

        // An existing current order stops the request; hasUnpaidOrder has already shown the
        // prompt.
        if (hasUnpaidOrder()) {
            return;
        }

        // Busy state turns on here. Each branch below turns it off again: on success, on error, or
        // when there is no current address.
        statusListener.onSubmitStatusChanged(true);

        AddressInfo2 invoice = AppGlobals.priceApi.getCurrentAddress();
        if (invoice != null) {
            ParkRequestFactory.oneKeyPark(invoice.latitude, invoice.longitude, new Response.Listener<OrderInfo>() {
                @Override
                public void onResponse(final OrderInfo orderInfo) {
                    statusListener.onSubmitStatusChanged(false);
                    ParkOrderActivity.start(orderInfo.data.id, false);

                    // The location service starts tracking the new order 200ms after the order
                    // page is launched, posted on the UI handler.
                    Globals.UI_HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EDJApp.getInstance().getLocationService().startDriverOrder(orderInfo.data.id);
                            EDJApp.getInstance().getLocationService().setCurrentOrder(orderInfo.data);
                        }
                    }, 200);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    // The error message is toasted only for a non-null error; the busy state is
                    // reset in either case.
                    if (error != null) {
                        ToastUtil.showMessage(error.getMessage());
                    }
                    statusListener.onSubmitStatusChanged(false);
                }
            });
        } else {
            statusListener.onSubmitStatusChanged(false);
        }

    }

    public int getViewHeight() {
        return getHeight();
    }

    public void setStatusListener(ParkStatusListener mStatusListener) {
        this.statusListener = mStatusListener;
    }

    @Override
    public void onClick(final View v) {
        // With no first activity the click is ignored. A logged-out user is sent to login, and the
        // button's action does not run.
        Activity a = EDJApp.getInstance().getFirstActivity();
        if (a == null) {
            return;
        }

        if (!UserSession.isLoggedIn()) {
            ActivityNavigator.startLogin(a);
            return;
        }

        switch (v.getId()) {
            case R.id.tv_select_point:
                openPointSelector();
                break;
            case R.id.tv_submit_order:
                // Acts on the mode last set by updateButton, showParkMode or onMapPointEvent.
                if (mode == SubmitMode.SELECTPOINT) {
                    openPointSelector();
                } else if (mode == SubmitMode.GUIDE) {
                    // 导航到当前的代泊网点去
                    MapViewUtils.showNavigationChooser(getContext(),point);

                } else {
                    requestOneKeyPark();
                }

                break;
        }
    }

    public void setMapView(HomeMapView mapView) {
        this.mapView = mapView;
    }


    @Event(runOn = ThreadType.MAIN)
    public void onMapPointEvent(MapPointEvent event) {
        // Assumes setMapView was called; unlike updateButton, this does not check mapView for
        // null.
        mapVisible = mapView.isCenterNearAddress();
        point = event.getData();
        // A null point from the event clears the stored point but leaves the texts and the mode as
        // they were.
        if (point != null) {
            // 设置name
            pointName = point.name;
            topView.setVisibility(View.VISIBLE);
            // When the map is not near the address the mode becomes GUIDE and the tip shows; when
            // near, the event's point is shown in PARK mode.
            if (!mapVisible) {
                mode = SubmitMode.GUIDE;
                submitOrderText.setText("导航前往");
                tipView.setVisibility(View.VISIBLE);

            } else {
                // 展示地址信息
                showParkMode(point);

            }
            showPoint(point);
        }
    }

    public void showParkMode(Point p){
        // PARK hides the tip but keeps the top view visible; a null point leaves the previous
        // point texts in place.
        mode = SubmitMode.PARK;
        // 显示name
        topView.setVisibility(View.VISIBLE);

        submitOrderText.setText("一键泊车");
        tipView.setVisibility(View.GONE);
        if (p != null) {
            showPoint(p);
        }
    }


    public void onShown() {
    }

    public void onHidden() {
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderEvent(OrderEvent event) {
        updateButton();
    }

    public void showPoint(Point p) {

        // p must be non-null. The fee text joins fee, per-use unit and description, so a fee of 20
        // with an empty description gives 20元/次.
        pointNameText.setText(p.name);
        serviceTimeText.setText(p.serviceTime);

        feeRoleText.setText(p.fee + "元/次" + p.getFeeDesc());
    }

    public void showPointName(String name) {
        if (!TextUtils.isEmpty(name)) {
            pointNameText.setText(name);
        }
    }

    public boolean hasUnpaidOrder() {
        // Any current order held by the location service counts, whatever its state.
        OrderListItem item = EDJApp.getInstance().getLocationService().getCurrentOrder();
        if (item != null) {
            showUnpaidOrderDialog(item);
            return true;
        }
        return false;
    }

    private void showUnpaidOrderDialog(final OrderListItem orderListItem) {
        Activity a = EDJApp.getInstance().getTopActivity();
        // With no top activity, a DismissEvent is posted instead of the prompt, and hasUnpaidOrder
        // still returns true.
        if (a == null) {
            AppGlobals.adEventBus.post(new DismissEvent(true));
            return;
        }
        DialogUtils.showTwoButtonDialog(a, "温馨提示", "当前有待支付的订单，请先完成支付！", "取消", "去支付", new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton dialogButton) {
                // Only the right button with a non-null item opens the order detail, passing the
                // id under order_id; every button dismisses the dialog.
                if (dialogButton == ConfirmDialog.DialogButton.RIGHT && orderListItem != null) {
                    Intent intent = new Intent(EDJApp.getInstance().getTopActivity(), OrderHistoryDetailActivityNew.class);
                    intent.putExtra("order_id", orderListItem.orderId);
                    EDJApp.getInstance().getTopActivity().startActivity(intent);
                }
                dialog.dismiss();
            }
        });
    }
}
