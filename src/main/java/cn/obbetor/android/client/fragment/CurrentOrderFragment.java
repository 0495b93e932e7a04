/*
 * Displays the live state of one order on a CurrentOrderView supplied by the owner: a find-driver
 * or connect-driver map with animation while calling, a failure status on refusal or timeout, and
 * the order path once accepted. The owner calls initData, attaches a view with
 * setCurrentOrderView, then pushes changes through updateBookingState and updateOrderDetail. Each
 * change funnels into updateView, which picks one branch from the local booking state combined
 * with the server status code. Order-point updates arrive from OrderPointsManager through a
 * listener registered in onCreateView and removed in onDestroy. While paused, view and map updates
 * are skipped, and during fifteen-minute bookings a timer repeats the driver search every minute.
 */
package cn.obbetor.android.client.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.order.OrderDetailInfo;
import cn.obbetor.android.client.api.order.OrderStatusCode;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.DriverInfo;
import cn.obbetor.android.client.beans.LatLng;
import cn.obbetor.android.client.beans.OrderPointsInfo;
import cn.obbetor.android.client.data.OrderPointsManager;
import cn.obbetor.android.client.data.network.NetDriver;
import cn.obbetor.android.client.module.order.OrderBookingItem;
import cn.obbetor.android.client.module.order.OrderBookingState;
import cn.obbetor.android.client.module.order.OrderBookingType;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.actions.Action3;
import cn.obbetor.android.client.view.CurrentOrderView;
import cn.obbetor.android.client.view.EDJMapView;
import cn.obbetor.android.client.view.FifteenBookingView;
import cn.obbetor.android.client.view.FifteenBookingViewListener;

import java.util.Timer;
import java.util.TimerTask;

public class CurrentOrderFragment extends BaseFragment implements View.OnClickListener, FifteenBookingViewListener,
		OrderPointsManager.OrderPointsListener {

	private static Logger logger = Logger.create(CurrentOrderFragment.class.getSimpleName());

	/**
	 * Callbacks to the owner; cancelling and opening details are delegated here instead of being
	 * handled by the fragment.
	 */
	public interface CurrentOrderFragmentListener {

		void onCancelOrder(CurrentOrderFragment fragment);

		void onOrderStateChanged(CurrentOrderFragment fragment);

		void onBookingStateChanged(CurrentOrderFragment fragment);

		void onOpenOrderDetail(String orderId);
	}

	/**
	 * Registers this fragment as listener for the countdown view and both buttons, and clears old
	 * map overlays and the mask; passing null only clears the reference.
	 */
	public void setCurrentOrderView(CurrentOrderView orderView) {
		this.orderView = orderView;

		if (orderView != null) {
			orderView.fifteenBookingView.setListener(this);
			orderView.btnCancel.setOnClickListener(this);
			orderView.btnDetail.setOnClickListener(this);
			orderView.edjMapView.clearOverlay();
			orderView.hideMask();
		}
	}

	/**
	 * 是否正在叫车的状态
	 */
	public boolean isOrderCalling() {
		// True while the booking is Calling, or when the booking is already Accept but the server
		// still reports Calling1 or Calling2.
		return orderBookingItem.getState() == OrderBookingState.Calling
				|| (orderBookingItem.getState() == OrderBookingState.Accept && orderDetail != null && (orderDetail
						.getOrder_state_code() == OrderStatusCode.Calling1 || orderDetail.getOrder_state_code()
						== OrderStatusCode.Calling2));
	}

	/**
	 * 是否已经被接单的状态
	 */
	public boolean isOrderAccept() {
		// Requires a detail whose code is none of Calling1, Calling2 or NoDriverResponse, so with
		// a null detail it is false even in the Accept state.
		return orderBookingItem.getState() == OrderBookingState.Accept
				&& orderDetail != null
				&& !(orderDetail.getOrder_state_code() == OrderStatusCode.Calling1
						|| orderDetail.getOrder_state_code() == OrderStatusCode.Calling2 
						|| orderDetail.getOrder_state_code() == OrderStatusCode.NoDriverResponse);
	}

	public CurrentOrderFragmentListener getListener() {
		return listener;
	}

	public void setListener(CurrentOrderFragmentListener listener) {
		this.listener = listener;
	}

	public boolean isShowBadge() {
		return showBadge;
	}

	public void setShowBadge(boolean showBadge) {
		this.showBadge = showBadge;
	}

	public OrderDetailInfo getOrderDetail() {
		return orderDetail;
	}

	public OrderBookingItem getOrderBookingItem() {
		return orderBookingItem;
	}

	public OrderBookingState getCurrentBookingState() {
		return currentBookingState;
	}

	/**
	 * Must run before any view update, since most later methods dereference orderBookingItem and
	 * its submit info. It stores the state without refreshing the view or notifying the listener.
	 */
	public void initData(OrderBookingItem orderbookingItem, OrderDetailInfo orderDetailInfo) {
		if (Logger.isLoggerEnable()) {
			logger.debug("initData," + this.toString() + ",item:" + orderbookingItem.toString() + ",order:"
					+ orderDetailInfo);
		}
		Logger.d("NEWORDER", "initData");
		this.orderBookingItem = orderbookingItem;
		this.currentBookingState = orderbookingItem.getState();
		this.orderDetail = orderDetailInfo;
	}

	public void updateBookingState(OrderBookingState orderBookingState) {
		if (Logger.isLoggerEnable()) {
			logger.debug("updateBookingState," + this.toString() + orderBookingState);
		}
		Logger.d("NEWORDER", "updateBookingState");
		// A new booking state zeroes scaleTime, so the next allowScaling call returns true and the
		// map may rescale.
		if (currentBookingState == null || !currentBookingState.equals(orderBookingState)) {
			scaleTime = 0;
		}

		// Compared before overwriting, so the listener hears only about real transitions.
		boolean stateChanged = currentBookingState != orderBookingState;

		currentBookingState = orderBookingState;
		setMapCurrentViewType();
		updateView();

		if (stateChanged && getListener() != null) {
			getListener().onBookingStateChanged(this);
		}
	}

	public void updateOrderDetail(OrderDetailInfo orderDetailInfo) {
		if (Logger.isLoggerEnable()) {
			logger.debug("updateOrderDetail," + this.toString() + ",order:" + orderDetailInfo + ",item:"
					+ orderBookingItem);
		}
		Logger.d("NEWORDER", "updateOrderDetail");
		// A first detail (previous one null) counts as no change, so neither the scale reset nor
		// onOrderStateChanged happens for it.
		boolean stateChanged = orderDetail != null && orderDetail.getOrder_state_code() != orderDetailInfo.getOrder_state_code();
		this.orderDetail = orderDetailInfo;

		if (stateChanged) {
			scaleTime = 0;
		}

		updateView();

		if (stateChanged && getListener() != null) {
			getListener().onOrderStateChanged(this);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Logger.d("NEWORDER", "onCreateView");
		// Builds the base shell and inflates the order layout into it; the order UI that is
		// updated lives in the separately supplied CurrentOrderView.
		setContentView(inflater, R.layout.fragment_current_order);
		hideTopBar();

		OrderPointsManager.addListener(this);

		// Returns the shell root that setContentView just stored.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		// Cleared first, because setMapCurrentViewType and updateView do nothing while paused;
		// zeroing scaleTime lets the next points update rescale.
		isPaused = false;
		scaleTime = 0;
		setMapCurrentViewType();
		updateView();

		super.onResume();
	}

	@Override
	public void onPause() {
		isPaused = true;
		// Re-armed so the first accepted-order map update after resuming again passes true; the
		// driver-refresh timer is stopped while hidden.
		firstUpdateAccepted = true;
		stopRefreshDriversTimer();
		super.onPause();
	}

	@Override
	public void onDestroy() {

		// Stops the animation and refresh timer, then unregisters to match the registration in
		// onCreateView.
		hideAnim();
		stopRefreshDriversTimer();

		OrderPointsManager.removeListener(this);

		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Left-button clicks from the base shell also arrive here and match neither branch,
		// because this override does not call super.
		if (view.equals(orderView.btnCancel)) {
			cancelOrder();
		} else if (view.equals(orderView.btnDetail)) {
			goToOrderDetail();
		}
	}

	private void goToOrderDetail() {
		// Assumes a listener and an order detail are set; the detail button is only visible for
		// completed orders.
		getListener().onOpenOrderDetail(orderDetail.getOrder_id());
	}

	@Override
	public void onTimeEnd(FifteenBookingView view) {

	}

	@Override
	public void onCanceled(FifteenBookingView view) {
		cancelOrder();
	}

	@Override
	public void onOrderPointsChanged(String orderId, OrderPointsInfo orderPointsInfo) {
		// Ignores updates while paused, without a view, or before any detail has arrived.
		if (isPaused || orderView == null || orderDetail == null) {
			return;
		}

		if (TextUtils.isEmpty(orderDetail.getOrder_id())) {
			return;
		}

		// Points for other orders are dropped. allowScaling limits rescaling to once per minute,
		// e.g. updates at 0 s, 30 s and 65 s rescale only on the first and third.
		if (orderDetail.getOrder_id().equals(orderId)) {
			orderView.edjMapView.updateOrderDetail(orderBookingItem.getSubmitInfo(), orderDetail, orderPointsInfo,
					allowScaling(), false);
		}
	}

	@Override
	public void onOrderPointsError(String orderId, int netState) {
	}

	/************************************private methods************************************/
	private OrderBookingState currentBookingState;
	private OrderBookingItem orderBookingItem;
	private OrderDetailInfo orderDetail;
	private CurrentOrderFragmentListener listener;
	private CurrentOrderView orderView;
	private boolean showBadge = false;
	/**
	 * Starts true, so nothing updates the view until onResume clears it.
	 */
	private boolean isPaused = true;
	/**
	 * Time in ms of the last granted map rescale; 0 makes the next allowScaling call succeed.
	 */
	private long scaleTime = 0;
	/**
	 * Whether the next delayed accepted-order map update is the first since creation or the last
	 * pause.
	 */
	private boolean firstUpdateAccepted = true;

	/**
	 * One-shot timer and its task for the fifteen-minute driver refresh; both are null when idle.
	 */
	private Timer updateRefreshDriversTimer;
	private TimerTask updateRefreshDriversTimerTask;

	private void cancelOrder() {
		if (getListener() != null) {
			getListener().onCancelOrder(this);
		}
	}

	/**
	 * Cancel is offered only for server codes Accepted or Waiting; a null detail hides it.
	 */
	private boolean cancelable(OrderDetailInfo orderDetail) {
		return orderDetail != null
				&& (OrderStatusCode.Accepted.equals(orderDetail.getOrder_state_code()) || OrderStatusCode.Waiting
						.equals(orderDetail.getOrder_state_code()));
	}

	/**
	 * Completed and Completed1 both count as finished and reveal the detail button.
	 */
	private boolean isCompleted(OrderDetailInfo orderDetail) {
		return orderDetail != null
				&& (OrderStatusCode.Completed.equals(orderDetail.getOrder_state_code()) || OrderStatusCode.Completed1
						.equals(orderDetail.getOrder_state_code()));
	}

	private void setMapCurrentViewType() {
        try{
            if (!isPaused && orderView != null) {
                // Calling with a Single booking targets one chosen driver, any other calling type
                // searches, and every non-calling state shows the order path.
                if (OrderBookingState.Calling.equals(currentBookingState)) {
                    if (OrderBookingType.Single.equals(orderBookingItem.getSubmitInfo().getBookingType())) {
                        orderView.edjMapView.setViewType(EDJMapView.VIEW_TYPE_CONNECT_DRIVER);
                    } else {
                        orderView.edjMapView.setViewType(EDJMapView.VIEW_TYPE_FIND_DRIVER);
                    }
                } else {
                    orderView.edjMapView.setViewType(EDJMapView.VIEW_TYPE_ORDER_PATH);
                }

                Logger.d("NEWORDER", "lat:" + orderBookingItem.getSubmitInfo().getLatitude() + " lng:" + orderBookingItem.getSubmitInfo().getLongitude());

                // Recentres on the submitted coordinates on every call.
                orderView.edjMapView.moveToPoint(new LatLng(
                        orderBookingItem.getSubmitInfo().getLatitude(),
                        orderBookingItem.getSubmitInfo().getLongitude()));

            }
        }catch (Exception e){
            // Any failure, such as a missing booking item before initData, is printed and
            // swallowed so the caller continues.
            e.printStackTrace();
        }
	}

	private void updateView() {
        try{
            if (!isPaused) {
                // Server codes override the local state; e.g. booking state Accept with code
                // Calling2 still takes the calling branch.
                OrderBookingState bookingState = getBookingState();
                if (OrderBookingState.Calling.equals(bookingState)) {
                    updateViewIfCalling();
                } else if (OrderBookingState.Refuse.equals(bookingState) || OrderBookingState.Timeout.equals(bookingState)) {
                    // Refuse and Timeout both end in the failure view.
                    updateViewIfFailed();
                } else {
                    // Everything else, including Accept with a non-calling code, is treated as
                    // accepted.
                    updateViewIfAccepted();
                }

                // Button visibility follows the server code whichever view branch ran.
                updateButtons();

                if (orderView != null) {
                    orderView.requestLayout();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	private OrderBookingState getBookingState() {
		OrderBookingState bookingState = currentBookingState;
		if (orderDetail != null && (orderDetail.getOrder_state_code().equals(OrderStatusCode.Calling1) ||
				orderDetail.getOrder_state_code().equals(OrderStatusCode.Calling2))) {
			bookingState = OrderBookingState.Calling;
		}
		return bookingState;
	}

	private void hideAnim() {
		// The visibility check makes this idempotent, so stopAnim only runs on a real hide.
		if (orderView != null && orderView.viewFindAnimContainer.getVisibility() != View.GONE) {
			orderView.viewFindAnimContainer.setVisibility(View.GONE);
			orderView.findDriverAnimView.stopAnim();
		}
	}

	private void showAnim() {
		// Likewise startAnim only runs when the container actually becomes visible.
		if (orderView != null && orderView.viewFindAnimContainer.getVisibility() != View.VISIBLE) {
			orderView.viewFindAnimContainer.setVisibility(View.VISIBLE);
			orderView.findDriverAnimView.startAnim();
		}
	}

	private void updateViewIfFailed() {
		if (orderView != null) {
			// A failed order ends the countdown and driver refresh before showing the failure
			// status with the submit time.
			stopRefreshDriversTimer();
			orderView.fifteenBookingView.stop();
			orderView.fifteenBookingView.setVisibility(View.GONE);
			orderView.orderStatusView.setVisibility(View.VISIBLE);
			orderView.orderStatusView.updateToFailed(orderBookingItem.getSubmitInfo().getSubmitTime());
			hideAnim();
		}
	}

	private void updateViewIfCalling() {
		if (orderView != null) {
			// The countdown shows for fifteen-minute bookings until a detail with a non-zero role
			// arrives.
			if (OrderBookingType.FifteenMin.equals(orderBookingItem.getSubmitInfo().getBookingType())
					&& (orderDetail == null || orderDetail.getRole() == 0)) {
				orderView.fifteenBookingView.setVisibility(View.VISIBLE);
				// Seconds remaining are recomputed from the submit time on every refresh.
				orderView.fifteenBookingView.setTime(getFifteenSeconds());
				updateFindDrivers(true);
			} else {
				orderView.fifteenBookingView.stop();
				orderView.fifteenBookingView.setVisibility(View.GONE);

				// Single bookings fetch the one requested driver; other types show the search
				// around the submitted point.
				if (OrderBookingType.Single.equals(orderBookingItem.getSubmitInfo().getBookingType())) {
					updateConnectDriver(orderBookingItem.getSubmitInfo().getDriverId());
				} else {
					updateFindDrivers(false);
				}
			}

			orderView.orderStatusView.setVisibility(View.VISIBLE);
			orderView.orderStatusView.updateToFindDriver(orderBookingItem.getSubmitInfo().getSubmitTime());

			// The animation is timed from the submit time, so it stays consistent across
			// refreshes.
			orderView.findDriverAnimView.setTime(orderBookingItem.getSubmitInfo().getSubmitTime());
			showAnim();
		}
	}

	private void updateViewIfAccepted() {
		if (orderView != null && orderDetail != null) {
			stopRefreshDriversTimer();

			// Cached points as of now; fresh points requested at the end arrive later through
			// onOrderPointsChanged.
			final OrderPointsInfo points = OrderPointsManager.getOrderPoints(orderDetail.getOrder_id());

			// Delayed by 100 ms and rechecked against isPaused when it runs; only the first run
			// after creation or a pause passes true for scaling.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						if (!isPaused) {
							orderView.edjMapView.updateOrderDetail(orderBookingItem.getSubmitInfo(), orderDetail, points,
									firstUpdateAccepted, false);
							firstUpdateAccepted = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 100);

			orderView.orderStatusView.setVisibility(View.VISIBLE);
			orderView.orderStatusView.updateByOrderInfo(orderBookingItem.getSubmitInfo().getSubmitTime(), orderDetail, points);
			orderView.fifteenBookingView.stop();
			orderView.fifteenBookingView.setVisibility(View.GONE);
			// Asks the manager to fetch new points for this order.
			OrderPointsManager.updateOrderPoints(orderDetail.getOrder_id());
			hideAnim();
		}
	}

	private void updateButtons() {
		if (orderView != null) {
			orderView.btnCancel.setVisibility(cancelable(orderDetail) ? View.VISIBLE : View.GONE);

			orderView.btnDetail.setVisibility(isCompleted(orderDetail) ? View.VISIBLE : View.GONE);
		}
	}

	private void updateFindDrivers(boolean isFifteen) {
		// Skipped for Single bookings and once the state leaves Calling; then no restart happens,
		// which ends the timer chain.
		if (orderView !=null && isFindDriverCalling()) {
			if (!isPaused) {
				com.baidu.mapapi.model.LatLng point = new com.baidu.mapapi.model.LatLng(orderBookingItem.getSubmitInfo().getLatitude(),
						orderBookingItem.getSubmitInfo().getLongitude());	
				Address address = new Address();
				address.setPoint(point);
				// The address carries only the submitted coordinates, with an empty name.
				address.setName("");
				orderView.edjMapView.updateSelectedAddress(address);
			}

            // Each fifteen-minute refresh reschedules the one-shot timer, so refreshes repeat
            // every minute while the search lasts.
            if(isFifteen){
                startRefreshDriversTimer();
            }
		}
	}

	private void updateConnectDriver(final String driverId) {
		if (TextUtils.isEmpty(driverId)) {
			return;
		}

		// The result arrives asynchronously and is applied only if not paused, netState is 0, and
		// the booking still targets the same driver, so a reply for a replaced driver is dropped.
		NetDriver.getDriverInfo(driverId, new Action3<Integer, DriverInfo, String>() {

			@Override
			public void run(Integer netState, DriverInfo driverInfo, String msg) {
				if (!isPaused) {
					if (netState == 0 && orderView != null) {
						String curCallingDriver = orderBookingItem.getSubmitInfo().getDriverId();
						if (driverId.equals(curCallingDriver)) {
							orderView.edjMapView.updateCurrentDriver(driverInfo);
						}
					}
				}
			}
		});
	}

	private void stopRefreshDriversTimer() {
		// Nulling both references lets stop and start be called repeatedly.
		if (updateRefreshDriversTimer != null) {
			updateRefreshDriversTimer.cancel();
			updateRefreshDriversTimer = null;
		}

		if (updateRefreshDriversTimerTask != null) {
			updateRefreshDriversTimerTask.cancel();
			updateRefreshDriversTimerTask = null;
		}
	}

	private void startRefreshDriversTimer() {
		// Cancels any previous schedule first, so this fragment holds at most one pending timer.
		stopRefreshDriversTimer();
		updateRefreshDriversTimer = new Timer("FIFTEEN_DRIVERS");
		updateRefreshDriversTimerTask = new TimerTask() {

			@Override
			public void run() {
				// The task runs on the timer's own thread, so the view work is posted to
				// EDJApp.handler.
				EDJApp.handler.post(new Runnable() {
					@Override
					public void run() {
						updateFindDrivers(true);
					}
				});
			}
		};
		// Fires once after 60000 ms; repetition comes from updateFindDrivers restarting it.
		updateRefreshDriversTimer.schedule(updateRefreshDriversTimerTask, 60000L);
	}

	private boolean isFindDriverCalling() {
		// Calling with any booking type other than Single, i.e. a driver search rather than one
		// chosen driver.
		return getBookingState() == OrderBookingState.Calling
				&& orderBookingItem.getSubmitInfo().getBookingType() != OrderBookingType.Single;
	}

	/**
	 * Seconds left in the fifteen-minute (900000 ms) window after submission, clamped to 0..900;
	 * e.g. submitted 5 minutes ago leaves 600000 ms, or 600 s. The millisecond difference is cast
	 * to int before dividing.
	 */
	private int getFifteenSeconds() {
		long calculateEndTime = orderBookingItem.getSubmitInfo().getSubmitTime().getTime()
				+ 900000L;
		int seconds = (int) (calculateEndTime - System.currentTimeMillis()) / 1000;
		if (seconds < 0) {
			seconds = 0;
		}
		if (seconds > 900) {
			seconds = 900;
		}
		return seconds;
	}

	/**
	 * True at most once per 60 s and records the grant; e.g. with scaleTime 0 the first call
	 * passes and a call 30 s later fails.
	 */
	private boolean allowScaling() {
		long curTime = System.currentTimeMillis();
		if (curTime - scaleTime > 60 * 1000) {
			scaleTime = curTime;
			return true;
		}

		return false;
	}

    /**
     * Only restarts the find-driver animation; the container's visibility is left as is.
     */
    public void showEHasOrdersToast(){
        if(orderView != null){
            orderView.findDriverAnimView.startAnim();
        }
    }
}
