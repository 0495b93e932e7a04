/*
 * Hosts the current-order screen: a path map, a bottom drawer (OrderFlowScrollView), a find-driver
 * countdown, an appointment panel, a special-order tip and a floating service icon. The parent
 * screen pushes order state and detail responses in through public methods, and each one forwards
 * to the matching child. The map and the drawer are linked to each other once the drawer has been
 * laid out. The map reports back through MapListener, and bindOrder ignores orders until
 * onMapLoaded has fired. Touch dispatch slides the service icon aside while the user drags, and a
 * Timer slides it back one second after the finger lifts.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.booking.event.MapLoadedEvent;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.model.beans.EDJOrderTraceInfo;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialOrderTipView;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import cn.obbetor.android.client.order.response.OrderListItem;
import cn.obbetor.android.client.order.response.OrderPollingResponse;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.daijia.DaijiaServiceInfo;
import cn.obbetor.android.client.ui.view.BaseView;
import cn.obbetor.android.client.ui.view.EDJOrderPathMapView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.StatusBarUtils;

import com.bumptech.glide.Glide;

import java.util.Timer;
import java.util.TimerTask;

public class CurrentOrderView extends BaseView implements EDJOrderPathMapView.MapListener {

    private final String logTag = CurrentOrderView.class.getSimpleName();

    public EDJOrderPathMapView pathMapView;
    public OrderFlowScrollView flowScrollView;
    private OrderState orderStatus;
    private SpecialOrderTipView specialTipView;

    private DaijiaServiceInfo driverId;
    private ImageView serviceIcon;

    private CurrentOrderView2 appointmentView;

    private FindDriverView findDriverController;

    private Boolean mapLoaded = false;

    Timer hideTimer;

    long lastTouchTime;

    float lastTouchY;

    boolean iconShown = true;

    /**
     * Runs as a field initializer after the BaseView constructor, so resources and context are
     * available. It places the icon 24dp below the title bar plus the status bar.
     */
    private int iconTopMargin = getResources().getDimensionPixelSize(R.dimen.order_flow_top_title_bar_height)
            + StatusBarUtils.getStatusBarHeight(getContext()) + DensityUtil.dp2px(getContext(), 24);

    public CurrentOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setFlowScrollVisible(int visibility) {
        if (this.flowScrollView != null && this.flowScrollView.getVisibility() != visibility) {
            this.flowScrollView.setVisibility(visibility);
        }
    }

    public void scrollFlowTo(int y) {
        if (this.flowScrollView != null) {
            this.flowScrollView.scrollTo(0, y);
        }
    }

    public void setAppointmentVisible(boolean visible) {
        appointmentView.setSuppressMapFocus(visible);
    }

    public void showSpecialTip() {
        specialTipView.showRoot();
    }

    public void hideSpecialTip() {
        specialTipView.hideRoot();
    }

    public void hideAppointment() {
        appointmentView.releaseMap();
    }

    private void initViews() {
        // Inflates into this view itself. Every findViewById below depends on this layout having
        // been attached first.
        LayoutInflater.from(mContext).inflate(R.layout.view_current_order, this);

        serviceIcon = (ImageView) findViewById(R.id.id_iv_service_icon);

        pathMapView = (EDJOrderPathMapView) findViewById(R.id.mapview_path);
        pathMapView.setMapListener(this);

        ViewStub findView = (ViewStub) findViewById(R.id.view_find_anim_container);
        // The find-driver, appointment and special-tip parts are wrapped around ViewStubs, so each
        // wrapper decides when its stub is inflated.
        findDriverController = new FindDriverView(findView);

        ViewStub appointmentVs = (ViewStub) findViewById(R.id.id_vs_appointment);
        appointmentView = new CurrentOrderView2(appointmentVs);
        appointmentView.setMapView(pathMapView);

        ViewStub specialVs = (ViewStub) findViewById(R.id.viewstub_special_tip);
        specialTipView = new SpecialOrderTipView(specialVs);

        flowScrollView = (OrderFlowScrollView) findViewById(R.id.id_bottom_scroll);
        // Posting delays the wiring until the drawer has been attached and measured. pathMapView
        // then receives both the drawer's location and its height callbacks.
        flowScrollView.post(() -> {
            flowScrollView.setLocationListener(pathMapView);
            flowScrollView.setHeightListener(pathMapView);
        });
    }

    public void bindOrder(OrderListItem order) {
        // Orders that arrive before onMapLoaded are dropped, not queued. A caller must bind again
        // after the map loads.
        if (mapLoaded) {
            appointmentView.bindOrder(order);
            appointmentView.setSuppressMapFocus(false);
        }
    }

    public void updateSafeCenter(OrderDetailResponse orderDetailRes) {
        if (flowScrollView != null) {
            flowScrollView.updateSafeCenter(orderDetailRes);
        }
    }

    public void refreshFlowScrollView(OrderDetailResponse orderDetailRes) {
        // Skips the refresh when there is no detail or when the drawer is not currently VISIBLE,
        // so a hidden drawer keeps stale content until it is shown and refreshed.
        if (orderDetailRes == null || flowScrollView.getVisibility() != View.VISIBLE) {
            Logger.i("订单流", " >>> updateFlowScrollView 刷新上拉抽屉时，详情数据为空，不刷", new Object[0]);
            return;
        }
        Logger.i("订单流", " >>> updateFlowScrollView 刷新上拉抽屉", new Object[0]);
        if (flowScrollView != null) {
            if (pathMapView != null) {
                flowScrollView.setLocationVisible(pathMapView.shouldShowLocationBtn());
            }
            flowScrollView.updateSafeCenter(orderDetailRes);
            flowScrollView.updateEquity(orderDetailRes);
            flowScrollView.updateOrderState(orderDetailRes);
            // bindActions is posted, so it runs after the synchronous updates in this method have
            // finished.
            flowScrollView.post(() -> flowScrollView.bindActions(orderDetailRes));
            flowScrollView.updateAddressInfo(orderDetailRes);
            flowScrollView.updateAdsList(orderDetailRes.getOrderType(), orderDetailRes.getOrderDriverPhone());
            // Passes this view's measured width to the banner, which is 0 if layout has not
            // happened yet.
            updateJikeAds(orderDetailRes, orderDetailRes.getOrderType());
            flowScrollView.updateFeeView(orderDetailRes);
            flowScrollView.updateCommentView(orderDetailRes);
            flowScrollView.updateShare(orderDetailRes);
            flowScrollView.updateVipBanner(orderDetailRes);
        } else {
            updateJikeAds(null, OrderState.Calling1);
        }
    }

    public void startMapAnim() {
        pathMapView.pauseMap();
    }

    public void stopMapAnim() {
        pathMapView.resumeMap();
    }

    public void updateOrderTrace(EDJOrderTraceInfo traceInfo, String orderId) {
        Logger.i("trace", " >>> updateOrderTrace:" + traceInfo, new Object[0]);
        pathMapView.showOrderTraceOverlay(traceInfo, orderId);
    }

    public void stopFindDriver() {
        findDriverController.showSearching();
    }

    public void showNoDriver() {
        findDriverController.showNoDriver();
    }

    public void updateFindDriver(long finishTime, String orderId) {
        findDriverController.startCountdown(finishTime, orderId);
    }

    public void updateJikeAds(OrderDetailResponse orderDetailRes, OrderState orderState) {
        // A null detail gives empty strings for both the map URL and the order id, so the banner
        // is still updated for the given state.
        String mapUrl = orderDetailRes != null ? orderDetailRes.getOrderMapUrl() : "";
        String jikeId = orderDetailRes != null ? orderDetailRes.getDaijiaOrderSid() : "";
        flowScrollView.updateBanner(orderState, this.getMeasuredWidth(), mapUrl, jikeId);
    }

    public void updateSpecialTip(OrderState orderState,
                                 OrderPollingResponse pollingResp,
                                 String orderId,
                                 String collectCode,
                                 OrderType orderType) {
        specialTipView.updateTip(orderState, collectCode, orderType, pollingResp);
        // The tip text is only refreshed when a polling response exists. The safe-center part is
        // refreshed on every call.
        if (pollingResp != null) {
            specialTipView.refreshTipContent(pollingResp);
        }
        specialTipView.refreshSafeCenter();
    }

    public void updateDriverInfo(OrderDetailResponse orderDetailRes) {
        flowScrollView.updateDriverInfo(orderDetailRes);
    }

    public void resetFlowScroll() {
        if (flowScrollView != null) {
            flowScrollView.resetScroll();
        }
    }

    public void showAppointment() {
        appointmentView.suspend();
    }

    public void startFindDriver() {
        findDriverController.hideView();
    }

    public void resetAllViews() {
        pathMapView.destroyMap();
        specialTipView.release();
        appointmentView.destroy();
        flowScrollView.release();
        findDriverController.release();
        // Cancels any pending RestoreIconTask so it cannot post showServiceIcon after the children
        // have been torn down.
        if (hideTimer != null) {
            hideTimer.cancel();
        }

    }

    /**
     * 更新当前订单状态
     * @param orderStatus
     * @return 状态未变时返回 true，已更新时返回 false
     */
	public boolean changeOrderStatus(OrderState orderStatus) {

        if (orderStatus != null) {
            Logger.d(logTag, "orderStatusCode, " + orderStatus.name());
        }
        if (null != this.orderStatus) {
            Logger.d(logTag, "mCurrentOrderStatusCode, " + this.orderStatus.name());
        }

		// OrderState values are compared by identity. Passing null while the stored state is null
		// returns true. Passing Driving while Calling1 is stored stores Driving and returns false.
		if (this.orderStatus == orderStatus) {
			return true;
		}

		this.orderStatus = orderStatus;
		return false;
	}

    @Override
    public Boolean isMapReady() {
        return false;
    }

    /**
     * 地图加载完成后发送事件
     */
    @Override
    public void onMapLoaded() {
        // Sets the flag that bindOrder checks before it forwards an order.
        mapLoaded = true;
        AppGlobals.adEventBus.post(new MapLoadedEvent(null));
    }

    @Override
    public void onRouteChanged() {
    }

    /**
     * 行驶中、到达、完成及结算状态时返回 true
     */
    @Override
    public Boolean isFirstLoad() {
        return orderStatus == OrderState.Driving
                || orderStatus == OrderState.Destination
                || orderStatus == OrderState.Completed
                || orderStatus == OrderState.Completed1
                || orderStatus == OrderState.Settled;
    }


    private void showServiceIcon() {
        // The flag is recorded even when the icon is not visible, so touch handling still sees the
        // intended state.
        iconShown = true;
        if (serviceIcon.getVisibility() != View.VISIBLE) {
            return;
        }
        // Slides from 30dp right back to the resting position while fading from half to full
        // opacity over 300ms. setFillAfter keeps the final frame.
        Animation translate = new TranslateAnimation(DensityUtil.dp2px(getContext(), 30), 0, 0, 0);
        translate.setDuration(300);
        Animation alpha = new AlphaAnimation(0.5F, 1);
        alpha.setDuration(300);

        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(true);
        set.addAnimation(translate);
        set.addAnimation(alpha);

        serviceIcon.startAnimation(set);
    }

    private void hideServiceIcon() {
        iconShown = false;
        if (serviceIcon.getVisibility() != View.VISIBLE) {
            return;
        }
        // The reverse of showServiceIcon: it slides 30dp right and dims to half opacity. fillAfter
        // keeps the icon parked there until it is restored.
        Animation translate = new TranslateAnimation(0, DensityUtil.dp2px(getContext(), 30), 0, 0);
        translate.setDuration(300);
        Animation alpha = new AlphaAnimation(1, 0.5F);
        alpha.setDuration(300);

        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(true);
        set.addAnimation(translate);
        set.addAnimation(alpha);

        serviceIcon.startAnimation(set);

    }

    public void updateServiceIcon(OrderDetailResponse orderDetailResponse) {
        if (orderDetailResponse == null) {
            // Clearing driverId makes the next non-null response load the icon again instead of
            // being treated as unchanged.
            serviceIcon.clearAnimation();
            serviceIcon.setVisibility(View.GONE);
            driverId =null;
            return;
        }
        // Relies on the service info's equals, so an identical service info skips the whole
        // update, including the click listener.
        if (driverId != null && driverId.equals(orderDetailResponse.getServiceInfo())) {
            // 与上次相同，不重复加载图标
            return;
        }
        // Stored before the free/icon check, so a response that hides the icon also suppresses
        // repeated handling of the same info.
        driverId = orderDetailResponse.getServiceInfo();
        if (orderDetailResponse.isServiceFree() && !TextUtils.isEmpty(orderDetailResponse.getServiceInfo().icon)) {
            if (serviceIcon.getVisibility() != View.VISIBLE) {
                serviceIcon.setVisibility(View.VISIBLE);
            }
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) serviceIcon
                    .getLayoutParams();
            // The layout params are only reassigned when the margin differs, which avoids
            // requesting a layout on every update.
            if (lp.topMargin != iconTopMargin) {
                lp.topMargin = iconTopMargin;
                serviceIcon.setLayoutParams(lp);
            }

            // Glide is bound to the current top activity rather than to this view's context.
            Glide.with(EDJApp.getInstance().getTopActivity()).load(orderDetailResponse.getServiceInfo().icon)
                    .into(serviceIcon);

            serviceIcon.setOnClickListener(v -> {
                // isFastClick throttles repeated taps so the URL is not opened several times.
                if (AppUtil.isFastClick()) {
                    return;
                }
                AppGlobals.orderApi.openUrlFromGlobal(orderDetailResponse.getServiceInfo().url);
            });

        } else {
            if (serviceIcon.getVisibility() != View.GONE) {
                serviceIcon.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Icon behaviour only applies while the icon is visible. Otherwise events pass straight
        // through.
        if(serviceIcon.getVisibility() != View.VISIBLE) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // A new touch within 1000ms of the last lift cancels the pending restore, so the
                // icon stays aside during repeated flings.
                if (System.currentTimeMillis() - lastTouchTime < 1000) {
                    if (hideTimer != null) {
                        hideTimer.cancel();
                    }
                }

                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Hides the icon once the finger moves more than 10px vertically between two
                // consecutive events. A 15px drag hides it, and small jitter does not.
                if (Math.abs(lastTouchY - event.getY()) > 10 && iconShown) {
                    hideServiceIcon();
                }
                lastTouchY = event.getY();

                break;
            case MotionEvent.ACTION_UP:
                lastTouchTime = System.currentTimeMillis();
                // When the icon is hidden, the restore is scheduled 1000ms after the lift, and any
                // earlier timer is replaced. For example, lifting at t and touching again at t+600
                // cancels it, and the next lift schedules it again.
                if (!iconShown) {
                    if (hideTimer != null) {
                        hideTimer.cancel();
                    }
                    hideTimer = new Timer();
                    hideTimer.schedule(new RestoreIconTask(), 1000);
                }

                break;
        }
        // Every event is still handed to super, so the map and the drawer receive the same
        // touches.
        return super.dispatchTouchEvent(event);
    }


    /**
     * Runs on the Timer's background thread.
     */
    public class RestoreIconTask extends TimerTask {

        @Override
        public void run() {
            // post moves showServiceIcon onto the UI thread, where the view animation must start.
            post(CurrentOrderView.this::showServiceIcon);
        }
    }

}
