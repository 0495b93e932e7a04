/*
 * Shows the user's in-progress bookings as tabbed pages, one CurrentOrderFragment per order, in a
 * single container with one shared CurrentOrderView. onCreate registers a BookingManager listener,
 * a status broadcast receiver and the event bus, then builds fragments from cached bookings or
 * fetches them from the server first. Three fields hold the shared state: items (tab order),
 * itemsByBookingId (fragments grouped by booking) and currentItem (the attached page); every add,
 * replace or removal has to keep all three in step. Manager callbacks update fragments, fragments
 * report back through CurrentOrderListenerImpl to queue banner messages or open dialogs, and
 * cancel and retry results remove or replace fragments. onDestroy undoes the registrations made in
 * onCreate.
 */
package cn.obbetor.android.client.activity.order;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.data.AppCache;
import cn.obbetor.android.client.data.ApplicationStatusManager;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.util.EDJToast;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.activity.account.MyAccountActivity;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.beans.OrderTraceInfo;
import cn.obbetor.android.client.controller.event.OrderEvent;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.fragment.CurrentOrderFragment;
import cn.obbetor.android.client.layout.OrderHeaderView;
import cn.obbetor.android.client.manager.booking.BookingItem;
import cn.obbetor.android.client.manager.booking.BookingManager;
import cn.obbetor.android.client.manager.booking.BookingStatus;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.model.order.Booking;
import cn.obbetor.android.client.model.order.BookingsResult;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.ViewAnimator;
import cn.obbetor.android.client.util.ListenerUtil.SubmitResultCallback;
import cn.obbetor.android.client.util.callback.ConfigCallback;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.view.CurrentOrderView;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.view.OnTabChangeListener;
import cn.obbetor.android.client.view.OrderTabsView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogButton;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogClickListener;

import com.baidu.mapapi.model.LatLng;
import com.common.util.DpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import trace.annotation.Traced;

/**
 * Receives taps on the title bar's right button through onClick and user tab switches through
 * onTabChanged.
 */
public class OrdersActivity extends BaseActivity implements View.OnClickListener, OnTabChangeListener {
	private Logger logger = Logger.create(this.getClass().getSimpleName());
	/**
	 * Set to false in onPause and true in onResume; while it is false, driver acceptances are
	 * queued in pendingBookingIds, and completed orders do not open the detail page.
	 */
	private Boolean resumed = true;
	
	/**
	 * What a tap on the right title button does; UNKNOW matches neither branch in onClick, so the
	 * tap is ignored.
	 */
	enum OrderButtonAction {
		CANCEL_ORDER,COMPLAIN,UNKNOW
	}
	
	/**
	 * Written only by handleOrderStatus and read by onClick; it stays null until a status has been
	 * handled, and a null value also makes onClick do nothing.
	 */
	private OrderButtonAction buttonAction;
	
	
//	Toast
	private ArrayList<String> toastQueue = new ArrayList<String>();
	private Timer toastTimer;
	private TimerTask toastTimerTask;
	/**
	 * True from the moment showToast starts until it finds the queue empty, so showNextToast does
	 * not cut into a banner that is already on screen.
	 */
	private boolean toastShowing = false;
	
	/**
	 * True when the launch intent carried a non-empty "from" extra; it is passed on as
	 * isFromOrderHistoryActivity whenever the history detail page is opened.
	 */
	private Boolean fromOrderHistory = false;
	
// Views
	private OrderHeaderView headerView;
	private EDJEmptyView emptyView;
	private View segmentContainer;
	private OrderTabsView orderTabsView;
	private CurrentOrderView currentOrderView;
	
	private View toastContainer;
	private TextView toastText;

	
	// Popup Dialog
	private Dialog dialogWarning;// cancel
	private Dialog dialogCallFailed;
	private Dialog dialogNoDriver;
	private Dialog dialogRetryOrder;
	private Dialog dialogCancel;
	
	private Dialog dialogConfirm;
	private Dialog dialogCancelOrder;
	private Dialog dialogComplain;
	

	/**
	 * Set by CancelOrderHandler.cancelOrder from BookingManager.getDriverRole, then read later by
	 * cancelBooking and onOrdersCancelled, so it holds the role from the last cancel dialog that
	 * was built; a value of 2 switches that dialog to the leader text.
	 */
	private int driverRole = 0;
	
	/**
	 * Tab order: index i here is tab i in orderTabsView and tab number i+1 in messages; loadOrders
	 * caps it at 5.
	 */
	private ArrayList<CurrentOrderFragment> items = new ArrayList<CurrentOrderFragment>();
	/**
	 * The fragment currently attached to view_fragment_container, or null when none is shown.
	 */
	private CurrentOrderFragment currentItem;
	/**
	 * Fragments grouped by booking id, in insertion order. Booking-level callbacks act on the
	 * first fragment of a group, so that element must stay the booking's main page.
	 */
	private LinkedHashMap<String, ArrayList<CurrentOrderFragment>> itemsByBookingId = new LinkedHashMap<String, ArrayList<CurrentOrderFragment>>();
	
	private OrdersLoader startupHelper = new OrdersLoader();
	private BookOrderListenerImpl bookOrderListener = new BookOrderListenerImpl();
	
	/**
	 * Returns the live list, not a copy, so any change a caller makes alters the tab state
	 * directly.
	 */
	public ArrayList<CurrentOrderFragment> getItems(){
		return this.items;
	}
	
	public static void start(Context context,String bookingId,String orderId){
		start(context, bookingId, orderId,null);
	}
	
	/**
	 * Each extra is added only when its value is non-empty, and findItemFromIntent reads these
	 * same keys. Exceptions thrown by startActivity are caught and printed, so a failed launch
	 * does not reach the caller.
	 */
	public static void start(Context context,String bookingId,String orderId,String from){
		Intent intent = new Intent(context, OrdersActivity.class);
		if(!TextUtils.isEmpty(bookingId)){
			intent.putExtra("booking_id", bookingId);
		}
		if(!TextUtils.isEmpty(orderId)){
			intent.putExtra("order_id", orderId);
		}
		if(!TextUtils.isEmpty(from)){
			intent.putExtra("from", from);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_orders);
		setTopTopic(getString(R.string.current_order_title));
		if(getIntent()!=null && !TextUtils.isEmpty(getIntent().getStringExtra("from"))){
			fromOrderHistory = true;
		}
	    setLeftBtnBak(R.drawable.btn_title_back);
		initViews();
		EDJApp.getInstance().getBookingManager().addListener(bookOrderListener);
	
		handleIntent(getIntent());
		overridePendingTransition(R.anim.enter_right_toleft, R.anim.activity_stick);
		// An empty cache triggers a server fetch, which then builds fragments in onBookingsLoaded.
		// Otherwise fragments are built right away from the cached bookings.
		if(startupHelper.hasNoBookings()){
			startupHelper.loadBookings();
		}
		else {
			loadOrders();
			updateCancelButton();
		}
		
		// The broadcast carries the status as an int under "order_status_value"; a missing extra
		// reads as 0 and goes through handleOrderStatus like any other value.
		IntentFilter intentFilter = new IntentFilter("cn.obbetor.intent.action.UPDATE_ORDER_STATUS_VIEW");
		registerReceiver(statusReceiver, intentFilter);
		AppGlobals.eventBus.register(this);
	}
	
	BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			int status = intent.getIntExtra("order_status_value", 0);
			
			handleOrderStatus(status);
		}
	};
	
	/**
	 * Maps a status value to the screen title, the right button's label and buttonAction. Calling,
	 * accepted, waiting and the two appointment-pending states offer cancel. Driving, destination,
	 * completed, driver-cancelled and user-cancelled appointments offer complain. -1 and
	 * driver-cancelled appointments blank the label and set UNKNOW. A value that matches no branch
	 * leaves all three unchanged. Only the label changes here; updateCancelButton decides whether
	 * the button is visible.
	 */
	private void handleOrderStatus(int status) {
		if(status == OrderState.Calling1.getValue() || status == OrderState.Calling2.getValue()){
			setBtnText("", getResources().getString(R.string.cancel_order_title));
			setTopTopic(getResources().getString(R.string.order_calling));
			buttonAction = OrderButtonAction.CANCEL_ORDER;
		}
		else if(status == OrderState.Accepted.getValue()){
			setBtnText("", getResources().getString(R.string.cancel_order_title));
			setTopTopic(getResources().getString(R.string.order_accepted));
			buttonAction = OrderButtonAction.CANCEL_ORDER;
		}
		else if(status == OrderState.Waiting.getValue()){
			setBtnText("", getResources().getString(R.string.cancel_order_title));
			setTopTopic(getResources().getString(R.string.order_waiting));
			buttonAction = OrderButtonAction.CANCEL_ORDER;
		}
		else if(status == OrderState.Driving.getValue()){
			setBtnText("", getResources().getString(R.string.complain));
			setTopTopic(getResources().getString(R.string.order_driving));
			buttonAction = OrderButtonAction.COMPLAIN;
		}
		else if(status == OrderState.Destination.getValue()){
			setBtnText("", getResources().getString(R.string.complain));
			setTopTopic(getResources().getString(R.string.order_completed));
			buttonAction = OrderButtonAction.COMPLAIN;
		}
		else if(status == OrderState.Completed.getValue() || status == OrderState.Completed1.getValue()){
			setBtnText("", getResources().getString(R.string.complain));
			setTopTopic(getResources().getString(R.string.order_completed));
			buttonAction = OrderButtonAction.COMPLAIN;
		}
		else if(status == OrderState.CanceledByDriver.getValue()){
			setBtnText("", getResources().getString(R.string.complain));
			setTopTopic(getResources().getString(R.string.order_canceled));
			buttonAction = OrderButtonAction.COMPLAIN;
		}
		else if(status == -1){
			setBtnText("", "");
			setTopTopic(getResources().getString(R.string.order_calling));
			buttonAction = OrderButtonAction.UNKNOW;
		}
		else if(status == OrderState.AppointmentCalling.getValue()){
			setBtnText("", getResources().getString(R.string.cancel_order_title));
			setTopTopic(getResources().getString(R.string.appointment_calling));
			buttonAction = OrderButtonAction.CANCEL_ORDER;
		}
		else if (status == OrderState.AppointmentAccepted.getValue()){
			setBtnText("", getResources().getString(R.string.cancel_order_title));
			setTopTopic(getResources().getString(R.string.appointment_accepted));
			buttonAction = OrderButtonAction.CANCEL_ORDER;
		}
		else if (status == OrderState.AppointmentCancelledCauseUser.getValue()){
			setBtnText("", getResources().getString(R.string.complain));
			setTopTopic(getResources().getString(R.string.order_canceled));
			buttonAction = OrderButtonAction.COMPLAIN;

		}
		else if (status == OrderState.AppointmentCancelledCauseDriver.getValue()){
			setBtnText("", "");
			setTopTopic(getResources().getString(R.string.order_canceled));
			buttonAction = OrderButtonAction.UNKNOW;
		}
	}

	@Override
	protected void onDestroy() {
	
		if(currentOrderView!=null){
			currentOrderView.release();
		}
		
		if(EDJApp.getInstance().getBookingManager()!=null){
			EDJApp.getInstance().getBookingManager().removeListener(bookOrderListener);
		}

		unregisterReceiver(statusReceiver);
		AppGlobals.eventBus.unregister(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		
		if(currentOrderView!=null){
			currentOrderView.pause();
		}
		resumed = false;

		super.onPause();
	}

	@Override
	protected void onResume() {
	
		if(currentOrderView!=null){
			currentOrderView.resume();
		}
		resumed = true;
		try {
			if (pendingBookingIds.size() > 0) {
				EDJApp.getInstance().getBookingManager().syncBookings(pendingBookingIds);
				pendingBookingIds.clear();
			}

			EDJApp.getInstance().getBookingManager().refresh();

			// 更新当前活跃的服务单或者订单
			if(currentItem !=null && currentItem.getOrder() !=null && !TextUtils.isEmpty(currentItem.getOrder().getOrderId())){
				logger.debug("onResume , orderId = "+currentItem.getOrder().getOrderId());
				EDJApp.getInstance().getBookingManager().startTracking(currentItem.getOrder().getOrderId());
			}
			
		} catch (Exception e) {
			logger.debug("onResume, exception = "+e);
			e.printStackTrace();
		}

		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
	
		handleIntent(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Needs both an intent and extras; when no fragment matches, the current page stays as it is.
	 */
	private void handleIntent(Intent intent) {
	
		if(intent !=null && intent.getExtras() !=null){
			CurrentOrderFragment item = findItemFromIntent(intent);
			if(item !=null){
				showItem(item);
			}
		}
	}

	@Override
	protected void onStart() {
	
		super.onStart();
	}

	/**
	 * The right button starts hidden; updateCancelButton shows it when some tab has a cancellable
	 * or complainable order.
	 */
	private void initViews() {
		setTitleButtons(null, "");
		emptyView = (EDJEmptyView) findViewById(R.id.fl_no_order_view);
		segmentContainer = (View) findViewById(R.id.view_segment_container);
		orderTabsView = (OrderTabsView) findViewById(R.id.order_tabs_view);
		toastContainer = (View) findViewById(R.id.view_toast_status_container);
		toastText = (TextView) findViewById(R.id.tv_toast_status);
		currentOrderView = (CurrentOrderView) findViewById(R.id.view_current_order);
		
		orderTabsView.setListener(this);
		btnRight.setOnClickListener(this);
		btnRight.setVisibility(View.GONE);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	
		if(keyCode == KeyEvent.KEYCODE_BACK){	
			finish();
			overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	
	@Override
	public void onTabChanged(OrderTabsView tabView, int position, boolean isFromUser) {
		if(isFromUser){
			CurrentOrderFragment item = items.get(position);
			showItem(item);
			item.onSelected();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(btnRight)){
			if(buttonAction == OrderButtonAction.CANCEL_ORDER){
				logger.debug("onClick, CANCEL_ORDER");
				currentItem.cancelOrder();
			}
			else if(buttonAction == OrderButtonAction.COMPLAIN){
				openComplain();
			}
		}
		

	}

	/**
	 * headerView is taken from the first fragment shown and kept afterwards. With one tab, the tab
	 * strip and header are hidden and the page gets a 10dp top margin. With several tabs, the
	 * margin grows by dp_64 to clear the strip, tabs are rebuilt with the current index selected
	 * (3 items with currentItem at index 1 gives setTabs(3, 1)), and badges are redrawn.
	 */
	private void refreshLayout() {
		if(currentItem !=null){
			if(headerView == null)
				headerView = currentItem.getHeaderView();
			
						
			setTitleBarVisible(true);
			if(items.size()<=1){
				segmentContainer.setVisibility(View.GONE);
				if(headerView !=null){
					headerView.setHeaderVisibility(View.GONE);
				}
				currentItem.setTopMargin(DpUtils.dp2px(this, 10.0f));
			}
			else {
				segmentContainer.setVisibility(View.VISIBLE);
				if(headerView !=null){
					headerView.setHeaderVisibility(View.VISIBLE);
				}
				currentItem.setTopMargin(DpUtils.dp2px(this,10.0f)+getResources().getDimensionPixelOffset(R.dimen.dp_64));

				int index = items.indexOf(currentItem);
				orderTabsView.setTabs(items.size(), index);
			
				refreshTabs();
				
			}
		}
		
	}

	/**
	 * Redraws badges from scratch: a badge for every fragment whose updated flag is set. showItem
	 * clears the flag for the page it shows, so the open tab carries no badge.
	 */
	private void refreshTabs() {
		orderTabsView.clearBadges();
		for(int i = 0; i<items.size();i++){
			if(items.get(i).isUpdated()){
				orderTabsView.showBadge(i);
			}
		}
	}



	/**
	 * Starts the display chain only when idle; otherwise the message waits in the queue and the
	 * running chain reaches it.
	 */
	private void showNextToast() {
		if(!toastShowing){
			showToast();
		}
	}
	
	/**
	 * Removes the head entry and skips empty or null entries by recursing. A real message is
	 * shown, and any earlier timer is cancelled. A new timer fires after 3600 ms on its own
	 * thread, then posts to the UI thread to hide the banner and take the next entry. The chain
	 * ends, clearing toastShowing, only when the queue is empty. Example: a queue of A then B
	 * shows A for 3.6 s, hides it, then shows B.
	 */
	private void showToast() {
		toastShowing = true;
		if(toastQueue.size() == 0){
			toastShowing = false;
		}
		else {
			String content = toastQueue.get(0);
			toastQueue.remove(0);
			if(TextUtils.isEmpty(content)){
				showToast();
			}
			else {
				toastText.setText(content);
				ViewAnimator.show(toastContainer, 1, null);
				cancelToastTimer();
				toastTimer = new Timer("TOASTTIMER");
				toastTimerTask = new TimerTask() {
		            @Override
		            public void run() {
		            
		            	runOnUiThread(new Runnable() {
		                	@Override
		                	public void run() {
		                
		                		ViewAnimator.hide(toastContainer, 1, null);
		                		showToast();
		                	}
		                });
		            }
				};
				toastTimer.schedule(toastTimerTask, 3600);
			}
		}
	}

	/**
	 * Cancels both the timer and its task and nulls them; only toastTimer is checked, since the
	 * two are always set together in showToast.
	 */
	private void cancelToastTimer() {
		if(toastTimer !=null){
			toastTimer.cancel();
			toastTimerTask.cancel();
			toastTimer = null;
			toastTimerTask = null;
		}
	}
	
	private void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.GONE);
	}
	
	/**
	 * A VIP user without a master card never gets the button. Otherwise the button is visible when
	 * any tab, skipping bookings still calling, is an accepted booking with no order yet or has an
	 * order that is Accepted, Waiting, Driving or Destination. Example: tab 0 calling and tab 1
	 * driving makes it visible.
	 */
	private void updateCancelButton() {
		if(UserSession.getUserInfo().getIsVip() &&!UserSession.getUserInfo().getIsMasterCard()) {
			btnRight.setVisibility(View.GONE);
			return;
		}

		boolean show = false;
		for(CurrentOrderFragment item:items){
			BookingItem bookingItem = item.getBookingItem();
			// 呼叫中的预约不影响按钮显示
			if(bookingItem.getStatus() == BookingStatus.Calling){
				continue;
			}
			
			Order orderDetail = item.getOrder();
			if(orderDetail == null){
				if(bookingItem.getStatus() == BookingStatus.Accept){
					show = true;
					break;
				}
			}
			else {
				OrderState status = orderDetail.getStatus();
				if(status == OrderState.Accepted || status == OrderState.Waiting
						|| status == OrderState.Driving || status == OrderState.Destination){
					show = true;
					break;
				}
			}
		}
		if(!show){
			btnRight.setVisibility(View.GONE);
		}
		else {
			btnRight.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Appends each booking's fragments, then trims items back to 5 by removing index 5 repeatedly.
	 * Each trimmed fragment is also dropped from that booking's list, so the map never holds a
	 * page that has no tab. Example: 4 existing tabs plus a booking with 3 orders gives 7, two are
	 * trimmed, and the booking keeps 1. A booking whose fragments were all trimmed gets no map
	 * entry. After sorting, the intent's target is shown, or else the first tab, or else the empty
	 * view.
	 */
	private void loadOrders() {
		for(BookingItem bookingItem:EDJApp.getInstance().getBookingManager().getBookings()){
			ArrayList<CurrentOrderFragment> fragment = createItems(bookingItem);
            items.addAll(fragment);
			while(items.size() > 5){
				CurrentOrderFragment item = items.get(5);
				items.remove(item);
				fragment.remove(item);
			}
            if(fragment.size()>0){
                itemsByBookingId.put(bookingItem.getBookingId(), fragment);
            }
		}
		sortItems();

		CurrentOrderFragment target = findItemFromIntent(getIntent());
		if(target == null){
			if(items.size()>0){
				showItem(items.get(0));
			}
			else {
				showEmptyView();
			}
		}
		else {
			showItem(target);
		}
	}

	/**
	 * Updates the booking group first. A group holding only this fragment loses its key; if no
	 * group is found, the method returns without touching the tabs. A removed current page is
	 * detached and the first remaining tab is shown in its place before the layout is refreshed.
	 */
	private void removeItem(CurrentOrderFragment item) {
		logger.debug("removeFragment :"+item+",bookingItem:"+item.getBookingItem());
		BookingItem bookingItem = item.getBookingItem();
		ArrayList<CurrentOrderFragment> fragments = itemsByBookingId.get(bookingItem.getBookingId());
		if(fragments == null){
			logger.debug("cant find fragments");
			return;
		}
		if(fragments.size() == 1){
			itemsByBookingId.remove(bookingItem.getBookingId());
		}
		else {
			fragments.remove(item);
		}
		if(item == currentItem){
			removeFragment(currentItem);
			currentItem = null;
		}
		items.remove(item);
		
		if(currentItem == null && items.size()>0){
			showItem(items.get(0));
		}
		refreshLayout();
	}

	/**
	 * Public entry point; when nothing matches, showItem receives null and changes nothing.
	 */
	public void showOrder(String bookingId,String orderId){
		showItem(findItem(bookingId, orderId));
	}
	
	public void showOrderById(String orderId){
		showItem(findItemByOrderId(orderId));
	}
	
	/**
	 * Searches only fragments registered in itemsByBookingId, in insertion order, comparing order
	 * ids without regard to case; pages without an order are skipped and a null id returns null.
	 */
	private CurrentOrderFragment findItemByOrderId(String orderId){
		CurrentOrderFragment target = null;
		
		if(orderId == null){
			return null;
		}
		
		for(Map.Entry<String, ArrayList<CurrentOrderFragment>> entry:itemsByBookingId.entrySet()){
			for(CurrentOrderFragment item:entry.getValue()){
				Order order = item.getOrder();
				if(order!=null&&order.getOrderId().equalsIgnoreCase(orderId)){
					target = item;
					break;
				}
			}
			if(target!=null){
				break;
			}
		}
		
		return target;
	}
	
	/**
	 * A booking with exactly one fragment, or a call with no order id, returns that booking's
	 * first fragment whatever the order id is. Otherwise the order id must match, ignoring case.
	 * Example: booking B with orders 11 and 12 returns the second page for ("B","12"), the first
	 * for ("B",null), and null for ("B","13").
	 */
	private CurrentOrderFragment findItem(String bookingId,String orderId){

		CurrentOrderFragment target = null;
		
		if(bookingId == null && orderId == null){
			return null;
		}
		
		ArrayList<CurrentOrderFragment> fragments = itemsByBookingId.get(bookingId);
		
		if(fragments == null || fragments.size() == 0){
		}
		else if(fragments.size() == 1 || orderId == null){
			target = fragments.get(0);
		}
		else {
			boolean found = false;
			for(CurrentOrderFragment item:fragments){
				Order order = item.getOrder();
				if(order!=null&&order.getOrderId().equalsIgnoreCase(orderId)){
					target = item;
					found = true;
					break;
				}
			}
			if(!found){
				target = null;
			}
		}
		return target;
	}
	
	/**
	 * Without a booking id, the order id alone selects the page; otherwise findItem also narrows
	 * by booking.
	 */
	private CurrentOrderFragment findItemFromIntent(Intent intent){
		String bookingId = intent.getStringExtra("booking_id");
		String orderId = intent.getStringExtra("order_id");
		CurrentOrderFragment target = null;
		if(TextUtils.isEmpty(bookingId)){
			target = findItemByOrderId(orderId);
		}
		else {
			target = findItem(bookingId, orderId);
		}
		return target;
	}
	/**
	 * Only the first argument's flags pick the branch. An appointment first argument against a
	 * non-appointment returns -1, and two appointments compare booking times with null as 0 (1000
	 * vs 2000 gives -1; equal times give 1). When the first argument is not an appointment, the
	 * push flags decide: a push against a non-push returns 1, two pushes compare create times, and
	 * any remaining case returns 0. Collections.sort is stable, so pairs returning 0 keep their
	 * loading order.
	 */
	private void sortItems() {
		Collections.sort(items,new Comparator() {
			@Override
			public int compare(Object obj1,Object obj2) {
				CurrentOrderFragment item1 = (CurrentOrderFragment)obj1;
				CurrentOrderFragment item2 = (CurrentOrderFragment)obj2;
				return compareItems(item1,item2);
			}
			
			public int compareItems(CurrentOrderFragment fragment1,CurrentOrderFragment fragment2){
				int result = 0;
				BookingItem item1 = fragment1.getBookingItem();
				BookingItem item2  = fragment2.getBookingItem();
				Order order1 = fragment1.getOrder();
				Order order2 = fragment2.getOrder();
				
				
				Boolean isAppointment1 = fragment1.isAppointment();
				Boolean isAppointment2 = fragment2.isAppointment();
				if(isAppointment1 && !isAppointment2){
					result = -1;
				}
				else if(isAppointment1){
					long time1 = order1.getBookingTime() == null?0:order1.getBookingTime().getTime();
					long time2 = order2.getBookingTime()==null?0:order2.getBookingTime().getTime();
					if(time1<time2){
						result = -1;
					}
					else {
						result = 1;
					}
				}
				else {// 不是预约单
					Boolean isPush1 = fragment1.isPush();
					Boolean isPush2 = fragment2.isPush();
					if(isPush1 && !isPush2){
						result = 1;
					}
					else if(isPush1){
						long time1 = item1.getOrderInfo().getCreateTime().getTime();
						long time2 = item2.getOrderInfo().getCreateTime().getTime();
						if(time1<time2){
							result = -1;
						}
						else {
							result = 1;
						}
					}
				}
				return result;
				
			}
		});

        if(Logger.isLoggerEnable()) {
			logger.debug("sort result:");
			for (int i = 0; i < items.size(); i++) {
				logger.debug("tab " + i + "item:" + items.get(i).getBookingItem().toString());
			}
		}
	}

	/**
	 * commitAllowingStateLoss lets removal happen after state has been saved without throwing.
	 * executePendingTransactions applies it at once, so a later replace or view reset does not run
	 * against a fragment that is still attached.
	 */
	private void removeFragment(CurrentOrderFragment fragment) {
		getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();		
		fragment.setCurrentOrderView((CurrentOrderView)null);
		getSupportFragmentManager().executePendingTransactions();
	}
	
	/**
	 * Does nothing for null or for the page already shown. Before switching, it detaches the old
	 * page and stops tracking the old order. The new page gets the shared view, has its badge flag
	 * cleared and is attached synchronously. Then the tab strip, the right button and the title
	 * (through the order's status value) are updated, and tracking starts for the new order.
	 */
	private void showItem(CurrentOrderFragment fragment) {
		
		if(fragment == null ||currentItem == fragment){
			
		}
		else {
			if(currentItem !=null){
				removeFragment(currentItem);
				if(currentItem.getOrder() !=null && !TextUtils.isEmpty(currentItem.getOrder().getOrderId())){
					EDJApp.getInstance().getBookingManager().stopTracking(currentItem.getOrder().getOrderId());
				}
			}
			
			currentItem = fragment;
			currentItem.setCurrentOrderView(currentOrderView);
			currentItem.setUpdated(false);
			
			if(currentOrderView!=null){
				currentOrderView.reset();
			}
			
			getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container,
					currentItem).commitAllowingStateLoss();

			getSupportFragmentManager().executePendingTransactions();
			refreshLayout();
			
			updateCancelButton();

            if(fragment.getOrder() !=null) {
				handleOrderStatus(fragment.getOrder().getStatus().getValue());
			}

			// 更新当前活跃orderId
			if(currentItem !=null && currentItem.getOrder() !=null && !TextUtils.isEmpty(currentItem.getOrder().getOrderId())){
				EDJApp.getInstance().getBookingManager().startTracking(currentItem.getOrder().getOrderId());
			}
			
			if(Logger.isLoggerEnable()) {
			logger.debug("show fragment :" + fragment.toString() + "," + fragment.getBookingItem()
					.toString());
			}
		}
	}


	/**
	 * A booking still calling yields one fragment with no order. An accepted booking without
	 * Booking data yields one placeholder. An accepted booking with data yields one fragment per
	 * order, skipping NoDriverResponse orders, so orders Accepted, NoDriverResponse and Waiting
	 * give 2. Any other status yields an empty list. Each fragment gets its own listener instance.
	 */
	private ArrayList<CurrentOrderFragment> createItems(BookingItem bookingItem) {
		ArrayList<CurrentOrderFragment> fragments = new ArrayList<CurrentOrderFragment>();
		if(bookingItem.getStatus() == BookingStatus.Calling){
			CurrentOrderFragment fragment = new CurrentOrderFragment();
			fragment.setData(bookingItem,null);
			fragment.setListener(new CurrentOrderListenerImpl());
			fragments.add(fragment);
		}
		else if(bookingItem.getStatus() == BookingStatus.Accept){
			if(bookingItem.getBooking()==null){
				CurrentOrderFragment fragment = new CurrentOrderFragment();
				fragment.setData(bookingItem,null);
				fragment.setListener(new CurrentOrderListenerImpl());
				fragments.add(fragment);
			}
			else {
				for(Order order:bookingItem.getBooking().getOrders()){
					if(order.getStatus()!=OrderState.NoDriverResponse){
						CurrentOrderFragment fragment = new CurrentOrderFragment();
						fragment.setData(bookingItem,order);
						fragment.setListener(new CurrentOrderListenerImpl());
						fragments.add(fragment);
					}
				}
			}
		}
		return fragments;
	}

	@Traced
	private void updateAcceptedBooking(BookingItem bookingItem) {

		ArrayList<CurrentOrderFragment> fragments = itemsByBookingId.get(bookingItem.getBookingId());
		CurrentOrderFragment firstFragment = fragments.get(0);
		firstFragment.updateOrder(bookingItem.getBooking().getOrders().get(0),true);
		
		int index = items.indexOf(firstFragment);
		ArrayList<CurrentOrderFragment> newFragments = createItems(bookingItem);
		newFragments.remove(0);
		if(newFragments.size() == 0){
			
		}
		else {
			for(int i = 0; i<newFragments.size();i++){
				CurrentOrderFragment item = newFragments.get(i);
				item.setBookingStatus(firstFragment.getBookingStatus());
				items.add(index+i+1, item);
			}
			newFragments.add(0, firstFragment);
			itemsByBookingId.put(bookingItem.getBookingId(), newFragments);
			refreshLayout();
		}
	}

	/**
	 * Keeps the tab position by putting the new page at the old index. The listener moves to the
	 * new page so the old one stops reporting. The old booking key is removed only when its group
	 * was a single page; callers put the new group afterwards. The new page is shown only when the
	 * old one was on screen.
	 */
	private void replaceItem(CurrentOrderFragment item,CurrentOrderFragment newItem) {
		int index = items.indexOf(item);
		items.remove(index);
		items.add(index, newItem);
		
		item.setListener((CurrentOrderFragment.CurrentOrderListener)null);
		newItem.setListener(new CurrentOrderListenerImpl());
		
		String bookingId = item.getBookingItem().getBookingId();
		
		if(bookingId != null){
			if(itemsByBookingId.containsKey(bookingId)){
				if(itemsByBookingId.get(bookingId).size() == 1){
					itemsByBookingId.remove(bookingId);
				}
			}
		}
		
		if(currentItem == item){
			showItem(newItem);
		}
	}

	/**
	 * Does nothing when both ids are empty. Appointment bookings go to cancelAppointment with
	 * cancelType "2" for an accepted appointment and "1" otherwise. A 0 result removes the whole
	 * booking; any other result opens a dialog whose right button tries again. Instant bookings go
	 * to cancelOrder with the stored driverRole.
	 */
	private void cancelBooking(final BookingItem bookingItem,final String bookingId,final String orderId) {
		if(TextUtils.isEmpty(bookingId) && TextUtils.isEmpty(orderId)){
			return;
		}
		showWaiting(getString(R.string.pleasewait_waiting));
		
		if(BookingManager.isAppointmentBooking(bookingItem)){
			// 调用预约单的取消接口
			String cancelType = "1";
			if (OrderState.AppointmentCalling == bookingItem.getBooking().getStatus()){
				cancelType = "1";
			}
			else if(OrderState.AppointmentAccepted == bookingItem.getBooking().getStatus()){
				cancelType = "2";
			}
			
			OrderApi.cancelAppointment(UserSession.getToken(),bookingId,cancelType,"","", new ResultCallback2<Integer,String>() {
				@Override
				public void onResult(Integer result, String reason) {
					if(result == 0){
						onBookingCancelled(bookingId);
					}
					else{
						showCancelErrorDialog(bookingItem,bookingId,reason);
					}
				}
			});
		}
		else {   //即时单cancel接口
			OrderApi.cancelOrder(UserSession.getToken(), bookingItem.getBooking().getBookingType(), driverRole,bookingId, orderId, "", "", new SubmitResultCallback<Integer,String,List<String>,String>(){

				@Override
				public void onSubmitResult(Integer code,
						String cancelledBookingId,List<String> data,String message) {
					
					// Success needs both code 0 and a non-empty returned booking id; anything else
					// opens a dialog whose right button re-sends the same request.
					if(code == 0){
						if(cancelledBookingId.length()>0){
							onOrdersCancelled(data,cancelledBookingId,driverRole);
						}
						else {
							showCancelDialog(bookingItem,message,cancelledBookingId,orderId);
						}
					}
					else {
						showCancelDialog(bookingItem,message,cancelledBookingId,orderId);
					}
					
				}
			});
		}
		
	}

	/**
	 * Removes the booking from the manager before updating the tabs, so later manager callbacks no
	 * longer report it. With no manager, the home screen opens instead.
	 */
	private void onBookingCancelled(String bookingId) {
		logger.debug("onCancelOrderSucceed: bookingId= "+bookingId);
		hideWaiting();
		EDJToast.showToast(this, "取消订单成功", 0);
		if(EDJApp.getInstance().getBookingManager() == null ){
			EDJApp.startHomeActivity(this);
		}
		else {
			EDJApp.getInstance().getBookingManager().removeBooking(bookingId);
			new CancelOrderHandler().onCancelOrderSucceed(bookingId);
		}
	}

	
	/**
	 * An empty list only shows a toast. Otherwise the returned order ids are removed from the
	 * manager, using the role from the cancel dialog, and then from the tabs.
	 */
	private void onOrdersCancelled(List<String> deleted,String bookingId,int role) {
		logger.debug("onCancelOrderSucceed:"+deleted.toString());
		hideWaiting();
		if(deleted.size() == 0){  //如果没有取消成功或部分成功的订单
			logger.debug("");
			EDJToast.showToast(this, "", 0);
		}
		else {
			logger.debug("deleted orders:"+deleted.toString());
			EDJToast.showToast(this, "取消订单成功", 0);
			if(EDJApp.getInstance().getBookingManager() == null ){
				EDJApp.startHomeActivity(this);
			}
			else {
				EDJApp.getInstance().getBookingManager().removeOrders(bookingId,deleted,role);
				if(deleted != null){
					new CancelOrderHandler().onCancelOrdersSucceed(deleted,bookingId);
				}
			}
		}
		
	}
	
	/**
	 * The right button retries the appointment cancel with no order id.
	 */
	private void showCancelErrorDialog(final BookingItem bookingItem, final String bookingId,String reason){
		hideWaiting();
		dialogConfirm = DialogUtils.showConfirmDialog(this, null, reason, "", "", new DialogClickListener() {
			@Override
			public void onClick(Dialog dialog,DialogButton which) {
				dialog.dismiss();
				if(which == DialogButton.RIGHT){
					cancelBooking(bookingItem,bookingId,"");
				}
			}
		});
	}
	
	/**
	 * The right button re-sends the cancel with the same booking and order ids.
	 */
	private void showCancelDialog(final BookingItem bookingItem,String reason,final String bookingId,final String orderId){
		hideWaiting();
		dialogConfirm = DialogUtils.showConfirmDialog(this, null, reason, "", "", new DialogClickListener() {
			@Override
			public void onClick(Dialog dialog,DialogButton which) {
				dialog.dismiss();
				if(which == DialogButton.RIGHT){
					cancelBooking(bookingItem,bookingId,orderId);
				}
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 201){			
			ArrayList<String> orders = data.getStringArrayListExtra("orderIds");
			String bookingId = data.getStringExtra("bookingId");
			if(data.getIntExtra("status", -1) == OrderState.AppointmentAccepted.getValue()){
				new CancelOrderHandler().onCancelOrderSucceed(bookingId);
			}
			else if(orders !=null){
				new CancelOrderHandler().onCancelOrdersSucceed(orders,bookingId);
			}
		}
		if(currentItem !=null){
			currentItem.onActivityResult(requestCode,resultCode,data);
		}
	}
	
	
	@Event(runOn = ThreadType.MAIN )
	public void onResult(OrderEvent event) {

    }
	
	/**
	 * Dismisses each tracked dialog that is still set and nulls its field so the same dialog is
	 * not dismissed twice.
	 */
	private void dismissDialogs() {
		if (dialogCancel !=null) {
			dialogCancel.dismiss();
			dialogCancel = null;
		}
		if(dialogConfirm !=null){
			dialogConfirm.dismiss();
			dialogConfirm = null;
		}
		if(dialogWarning !=null){
			dialogWarning.dismiss();
			dialogWarning = null;
		}
		if(dialogCancelOrder !=null){
			dialogCancelOrder.dismiss();
			dialogCancelOrder = null;
		}
		if(dialogComplain !=null){
			dialogComplain.dismiss();
			dialogComplain = null;
		}
		
		if(dialogCallFailed!=null){
			dialogCallFailed.dismiss();
			dialogCallFailed = null;
		}
		if(dialogNoDriver !=null){
			dialogNoDriver.dismiss();
			dialogNoDriver = null;
		}
		if(dialogRetryOrder !=null){
			dialogRetryOrder.dismiss();
			dialogRetryOrder = null;
		}
	}

	/**
	 * Replaces a page with the first fragment of a newly added booking, which inherits the new
	 * status and the old badge flag. The map entry is put after replaceItem, because replaceItem
	 * can remove a single-page key; if the ids coincide, putting first would lose the new group.
	 */
	private void replaceWithBooking(CurrentOrderFragment item, String bookingId, OrderInfo orderInfo) {
		hideWaiting();
		if(EDJApp.getInstance().getBookingManager() == null){
			EDJApp.startHomeActivity(this);
		}
		else {
			BookingItem bookingItem = EDJApp.getInstance().getBookingManager().addBooking(bookingId, orderInfo);
			ArrayList<CurrentOrderFragment> fragments = createItems(bookingItem);
			fragments.get(0).setBookingStatus(bookingItem.getStatus());
			fragments.get(0).setUpdated(item.isUpdated());
			replaceItem(item, fragments.get(0));
			itemsByBookingId.put(bookingId, fragments);
		}
	}

	/**
	 * Appointments are identified by booking id, other orders by order id; for non-appointments,
	 * the shown page must have an order.
	 */
	private void openComplain() {
		Intent intent = new Intent();
		intent.setClass(this, ComplainDriverActivity.class);
		if(BookingManager.isAppointment(currentItem.getBookingItem())){
			intent.putExtra("booking_id", currentItem.getBookingItem().getBookingId());
			intent.putExtra("is_appointment_order", true);
		}
		else {
			intent.putExtra("order_id", currentItem.getOrder().getOrderId());
			intent.putExtra("is_appointment_order", false);
		}
		startActivity(intent);
	}

	/**
	 * Fetches bookings when the cache is empty and then builds the tabs.
	 */
	private class OrdersLoader {
		public boolean hasNoBookings() {
			int count = EDJApp.getInstance().getBookingManager().getBookings().size();
			return count == 0;
		}

		/**
		 * On code 0 the server list replaces the manager's bookings before the tabs are built. Any
		 * other code hides the spinner and shows the server message.
		 */
		public void loadBookings() {
			showWaiting();
			OrderApi.getBookings(UserSession.getToken(), new ConfigCallback<Integer, BookingsResult, String>() {
				@Override
                public void onResult(Integer code, BookingsResult data, String message) {
					if (code == 0) {
						if(EDJApp.getInstance().getBookingManager() == null){
							EDJApp.startHomeActivity(OrdersActivity.this);
						}
						else {
							EDJApp.getInstance().getBookingManager().setBookings(data.getBookings());
							onBookingsLoaded();
						}
					} else {
						hideWaiting();
						ToastUtil2.show(OrdersActivity.this, message);
					}
				}
			});
		}

		/**
		 * Builds tabs when the loaded list has bookings, or shows the empty view when it has none.
		 */
		private void onBookingsLoaded() {
			hideWaiting();
			if(EDJApp.getInstance().getBookingManager() == null){
				EDJApp.startHomeActivity(OrdersActivity.this);
			}
			else {
				if(EDJApp.getInstance().getBookingManager().getBookings().size()>0){
					loadOrders();
				}
				else {
					showEmptyView();
				}
			}
		}
	}
	
	/**
	 * One instance per fragment; its handlers turn page events into badges, banner messages and
	 * dialogs.
	 */
	private class CurrentOrderListenerImpl implements CurrentOrderFragment.CurrentOrderListener {
		
		@Override
		public void onBookingStateChanged(CurrentOrderFragment fragment) {
			ArrayList<CurrentOrderFragment> fragments = itemsByBookingId.get(fragment.getBookingItem().getBookingId());
			if(fragments ==null){
				
			}
			else {
				logger.debug("CurrentOrderFragmentListenerImpl onBookingStateChanged fragment:"+fragment.toString()+",item:"+fragment.getBookingItem().toString()+",order:"+fragment.getOrder());
				
				int isFlag = 0;
				if(AppCache.getConfig() != null){
					if(AppCache.getConfig().flag == 1){
						isFlag = 1;
					}
				}
				
				String text;
				int position = items.indexOf(fragment);
				
				if(fragment!=currentItem){
					fragment.setUpdated(true);
					refreshTabs();
					
				}
				
				if(fragment.getBookingStatus() == BookingStatus.Accept && fragment != currentItem){
					text = String.format("订单%d：司机已接单", position+1);
					toastQueue.add(text);
					showNextToast();
				}
				else if(fragment.getBookingStatus() == BookingStatus.AppointmentCancelled && fragment != currentItem){
					text = "" + fragment.getBookingItem().getBooking().getMessage();
					text = String.format(text, position+1);
					toastQueue.add(text);
					showNextToast();
				}
				else if(fragment.getBookingStatus() == BookingStatus.Timeout || fragment.getBookingStatus() == BookingStatus.Refuse){
					OrderType orderType = fragment.getBookingItem().getOrderInfo().getOrderType();
					if(orderType == OrderType.Single){
						new OrderRetryHandler().show(fragment);
					}
					else if(orderType == OrderType.Multi){
						// A multi order with one car and the flag set counts as a no-driver case;
						// any other multi order uses the call-failed dialog.
						if(fragment.getBookingItem().getOrderInfo().getOrderCount() == 1 && isFlag != 0){
							new NoDriverDialogHandler().show(fragment);
						} else {
							new CallFailedDialogHandler().show(fragment);	
						}

					}
					else if(orderType == OrderType.Change){
                        if (isFlag !=0) {
                            new NoDriverDialogHandler().show(fragment);
                        } else {
                            new CallFailedDialogHandler().show(fragment);
                        }
					}
					else if(orderType == OrderType.Remote){
						new CallFailedDialogHandler().show(fragment);
					}
					else if(orderType == OrderType.Appointment){
						logger.debug("AppointmentTimeout, EndAddress = " + fragment.getBookingItem().getBooking().getEndAddress());
						new OrderTimeoutDialogHandler().show(fragment);
					}
				}
				//预约单取消
				else if(fragment.getBookingStatus() == BookingStatus.AppointmentCancelled){
					logger.debug("AppointmentCancelledOther, EndAddress = " + fragment.getBookingItem().getBooking().getEndAddress());
					new AppointmentCancelledDialogHandler().show(fragment);
				}
				updateCancelButton();
			}
		}

		
		@Traced
		@Override
		public void onOrderStateChanged(CurrentOrderFragment fragment) {
			logger.debug("CurrentOrderFragmentListenerImpl onOrderStateChanged fragment:"+fragment.toString()+",item:"+fragment.getBookingItem().toString()+",order:"+fragment.getOrder());
			Order order = fragment.getOrder();
			if(order.getStatus() == OrderState.CanceledByDriver){
				new DriverCanceledDialogHandler().show(fragment);
			}
			

			updateCancelButton();
			
			boolean first = fragment.isUpdated();
			fragment.setUpdated(fragment!=currentItem);
			String text ="";
			if(fragment.isUpdated() ){
				int index = items.indexOf(fragment);
				refreshTabs();
				if(order.getStatus() == OrderState.Accepted && !first){
					text = String.format("订单%d：司机已接单", index+1);
				}
				else if(order.getStatus() ==  OrderState.Completed || order.getStatus() ==  OrderState.Completed1){
					text = String.format("", index+1);
				}
				else if(order.getStatus() == OrderState.Waiting){
					text = String.format("订单%d：司机已就位", index+1);
				}
				else if(order.getStatus() == OrderState.Driving){
					text = String.format("", index+1);
				}
				else if(order.getStatus() == OrderState.NoDriverResponse){
					text = String.format("订单%d：暂时没有司机为您服务", index+1);
				}
				else if(order.getStatus() == OrderState.CanceledByUser){
					text = String.format("订单%d：用户已取消订单", index+1);
				}

				else if(order.getStatus() == OrderState.Destination){
					text = String.format("订单%d：到达目的地", index+1);
				}
				
				if(text.length()>0){
					toastQueue.add(text);
					showNextToast();
				}
			}
		}

		@Override
		public void onCancelOrder(CurrentOrderFragment fragment) {
			logger.debug("CurrentOrderFragmentListenerImpl onCancelOrder fragment:"+fragment.toString()+",item:"+fragment.getBookingItem().toString()+",order:"+fragment.getOrder());

			logger.debug("current fragment:"+currentItem.toString()+",item:"+fragment.getBookingItem().toString()+",order:"+fragment.getOrder());

			new CancelOrderHandler().cancelOrder(fragment);
		}
		
		@Override
		public void openOrderHistory(String orderId){
			Intent intent = new Intent(OrdersActivity.this, HistoryOrderDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("order_id", orderId);
			intent.putExtra("from", "CurrentOrders");
			intent.putExtra("isFromOrderHistoryActivity", fromOrderHistory);
			startActivity(intent);
		}
	}
	
	
	/**
	 * Builds the cancel confirmation for one page and, after the server confirms, removes the
	 * cancelled pages from the tabs.
	 */
	private class CancelOrderHandler {
		/**
		 * A booking still calling is cancelled as a whole. A calling appointment is cancelled
		 * directly, while an accepted appointment opens the cancel page with request 200; both
		 * need Booking data, else a message is shown. A non-appointment calling booking is
		 * cancelled directly. Otherwise, if the page has an order, a per-order dialog is built. In
		 * each of these dialogs the left button is the cancel action.
		 */
		public void cancelOrder(CurrentOrderFragment fragment){
			final BookingItem bookingItem = fragment.getBookingItem();
			final Order orderDetail = fragment.getOrder();
			
			logger.debug("cancelOrder, bookingItem="+bookingItem+", orderDetail = "+orderDetail);
        	
			if (bookingItem != null && bookingItem.getStatus() == BookingStatus.Calling){
				
				if (BookingManager.isAppointmentBooking(bookingItem)){
					final Booking orderBooking = bookingItem.getBooking();
					if (orderBooking == null) {
						logger.debug("cancelOrder时 orderBookingInfo为空，无法销单");
						ToastUtil.showMessage("预约订单的信息为空");
					} else {
						if (OrderState.AppointmentCalling == orderBooking.getStatus()){
							dialogWarning = DialogUtils.showConfirmDialog(
									OrdersActivity.this,
									OrdersActivity.this
											.getString(R.string.tips),
									OrdersActivity.this
											.getString(R.string.cancel_appointment_calling),
									OrdersActivity.this
											.getString(R.string.cancel_order),
									OrdersActivity.this
											.getString(R.string.not_now),
									new DialogClickListener() {

										@Override
										public void onClick(
												Dialog dialog,
												DialogButton which) {
											dialog.dismiss();
											if (which == DialogButton.LEFT) {
												cancelBooking(bookingItem,bookingItem.getBookingId(),"");
											}
										}
									});
						}
						else if(OrderState.AppointmentAccepted.equals(orderBooking.getStatus())){
							dialogWarning = DialogUtils.showConfirmDialog(
									OrdersActivity.this,
									OrdersActivity.this
											.getString(R.string.tips),
									OrdersActivity.this
											.getString(R.string.cancel_appointment_accepted),
									OrdersActivity.this
											.getString(R.string.cancel_order),
									OrdersActivity.this
											.getString(R.string.retain_order),
									new DialogClickListener() {

										@Override
										public void onClick(
												Dialog dialog,
												DialogButton which) {
											dialog.dismiss();
											
											if (which == DialogButton.LEFT) {
												Intent intent = new Intent(
														OrdersActivity.this,
														CancelOrderActivity.class);//去取消页
												intent.putExtra("bookingId", bookingItem.getBookingId());
												intent.putExtra("status", orderBooking.getStatus().getValue());
												intent.putExtra("bookingType", orderBooking.getBookingType());
												OrdersActivity.this.startActivityForResult(intent, 200);
												
											}
										}
									});
						}
					}
				} else {
					dialogWarning = DialogUtils.showConfirmDialog(OrdersActivity.this,
							OrdersActivity.this.getString(R.string.tips),
							OrdersActivity.this.getString(R.string.cancel_calling_order),
							OrdersActivity.this.getString(R.string.ok),
							OrdersActivity.this.getString(R.string.not_now),
							new DialogClickListener() {
		
								@Override
								public void onClick(Dialog dialog,DialogButton which) {
									dialog.dismiss();
									if (which == DialogButton.LEFT) {	
										cancelBooking(bookingItem,bookingItem.getBookingId(),"");
									}
								}
							});   
				}
        	} else if (orderDetail != null) {
				// The distance text is parsed, with 0 used when it is null. Values of 1000 or more
				// go to the format call divided by 1000 as a float (2500 gives 2.5), and smaller
				// values go in as the integer.
				String price = orderDetail.getDistance();
				int money = AppUtil.parseInt(price != null ? price : "0");
				String accept = "";
				price = money >= 1000 ? String.format("", (float)money/1000) : String.format("", money);
				String content = orderDetail.getStatusText();
				OrderState status = orderDetail.getStatus();
				if (status == OrderState.Accepted) {
					accept = String.format(getString(R.string.driver_accept_order),
							orderDetail.getDriverName(),price);
					content = content+accept;
				} else if (status == OrderState.Waiting) {
					content =content+ getString(R.string.driver_ready);
				} else if (status == OrderState.Calling1 || status == OrderState.Calling2) {
					content = getResources().getString(R.string.cancel_calling_order);
				}
				int orderCount = bookingItem.getOrderInfo().getOrderCount();
				driverRole = BookingManager.getDriverRole(bookingItem,orderDetail);
				
				
				// Role 2 replaces the status text with the leader text, which takes the driver
				// name and the order count twice.
				if(driverRole == 2){
					content = String.format(getString(R.string.driver_role_leader), orderDetail.getDriverName(),orderCount,orderCount);
				}
				
				String leftButton;
				String rightButton;
					
				if(status == OrderState.Calling1 || status == OrderState.Calling2){
					rightButton = getResources().getString(R.string.not_now);
					leftButton = getResources().getString(R.string.ok);
				}
				else {
					// The right button label depends on how many orders the booking has: not-now
					// for several, plain OK for one.
					rightButton = orderCount>1?getResources().getString(R.string.not_now):getResources().getString(R.string.common_ok);
					leftButton = getResources().getString(R.string.cancel_order_title);
				}
				
				dialogCancelOrder = DialogUtils.showConfirmDialog(OrdersActivity.this, OrdersActivity.this.getString(R.string.tips), content,leftButton,rightButton,
						new DialogClickListener() {
							@Override
							public void onClick(Dialog dialog, DialogButton which) {
								dialog.dismiss();
								// Any button other than RIGHT continues. A calling order is
								// cancelled directly with its ids; any other state opens the
								// cancel page with request 200, passing status code, order id (or
								// ""), booking type and role for the result handled in
								// onActivityResult.
								if (which != DialogButton.RIGHT) {
									if(status == OrderState.Calling1 || status == OrderState.Calling2){
										cancelBooking(bookingItem,bookingItem.getBookingId(),orderDetail.getOrderId());
									}
									else {
										Intent intent = new Intent(OrdersActivity.this, CancelOrderActivity.class);//去取消页
										intent.putExtra("bookingId", bookingItem.getBookingId());
										intent.putExtra("status", status.getCode());
										if(!TextUtils.isEmpty(orderDetail.getOrderId())){
											intent.putExtra("orderId", orderDetail.getOrderId());
										}
										else {
											intent.putExtra("orderId", "");
										}
										
										intent.putExtra("bookingType", bookingItem.getBooking().getBookingType());
										intent.putExtra("role", driverRole);
										OrdersActivity.this.startActivityForResult(intent, 200);
									}
								}
							}
						});
			}
		}
		
		/**
		 * With one tab left the screen finishes. Otherwise, the booking's pages in Calling or
		 * AppointmentAccepted state are dropped from the group (which disappears when all are
		 * dropped) and from items. A dropped current page is replaced by the first remaining tab.
		 * Example: group [calling A, accepted B] keeps [B].
		 */
		private void onCancelOrderSucceed(String bookingId) {
			logger.debug("onCancelOrderSucceed: bookingId" + bookingId);
			if (items.size() <= 1) {
				logger.debug("finish");
				finish();
			} else {

				ArrayList<CurrentOrderFragment> fragments = itemsByBookingId.get(bookingId);
				if (fragments == null) {
					logger.debug("cant find fragments");
					return;
				}

				ArrayList<CurrentOrderFragment> deletedFragments = new ArrayList<CurrentOrderFragment>();
				for (CurrentOrderFragment item : fragments) {
					if (item.getBookingStatus() == BookingStatus.Calling || item.getBookingStatus() == BookingStatus.AppointmentAccepted) {
						deletedFragments.add(item);
					}
				}
				logger.debug("deleted fragments:" + deletedFragments.toString());

				if (deletedFragments.size() == fragments.size()) {
					logger.debug("remove all fragments");
					itemsByBookingId.remove(bookingId);
				} else {

					ArrayList<CurrentOrderFragment> newFragments = new ArrayList<CurrentOrderFragment>();
					newFragments.addAll(fragments);
					newFragments.removeAll(deletedFragments);

					itemsByBookingId.put(bookingId, newFragments);
				}

				if (deletedFragments.contains(currentItem)) {
					removeFragment(currentItem);
					currentItem = null;
					logger.debug("delete current fragment");
				}
				items.removeAll(deletedFragments);

				if (currentItem == null && items.size() > 0) {
					try {
						showItem(items.get(0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				refreshLayout();
			}
		}
		
		
		/**
		 * Finishes when the deleted order count reaches the tab count across all bookings. 3 tabs
		 * and 2 deleted ids keep the screen open. Otherwise pages whose order id is in the list,
		 * and pages still calling, are removed the same way as in onCancelOrderSucceed.
		 */
		private void onCancelOrdersSucceed(List<String> deleted,String bookingId) {
			logger.debug("onCancelOrderSucceed:"+deleted.toString());
			if(items.size()<=deleted.size()){
				logger.debug("finish");
				finish();
			}
			else {
				
				ArrayList<CurrentOrderFragment> fragments = itemsByBookingId.get(bookingId);
				if(fragments == null){
					logger.debug("cant find fragments");
					return;
				}
				
				ArrayList<CurrentOrderFragment> deletedFragments = new ArrayList<CurrentOrderFragment>();
				for(CurrentOrderFragment item:fragments){
					if(item.getOrder()!=null&&deleted.contains(item.getOrder().getOrderId())){
						deletedFragments.add(item);
					}
					else if (item.getBookingStatus() == BookingStatus.Calling) {
						deletedFragments.add(item);
					}
				}
				logger.debug("deleted fragments:"+deletedFragments.toString());
				
				if(deletedFragments.size() == fragments.size()){
					logger.debug("remove all fragments");
					itemsByBookingId.remove(bookingId);
				}
				else {
					
					ArrayList<CurrentOrderFragment> newFragments = new ArrayList<CurrentOrderFragment>();
					newFragments.addAll(fragments);
					newFragments.removeAll(deletedFragments);
					
					itemsByBookingId.put(bookingId, newFragments);
				}
				
				if(deletedFragments.contains(currentItem)){
					removeFragment(currentItem);
					currentItem = null;
					logger.debug("delete current fragment");
				}
				items.removeAll(deletedFragments);
				
				if(currentItem == null && items.size()>0){
					try {
						showItem(items.get(0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				refreshLayout();
			}
		}
		
		
	}
	

	/**
	 * The notification id is the parsed order id cast to int, with the booking id as tag. Either
	 * button clears that notification; RIGHT opens the complaint page and any other button goes
	 * home.
	 */
	private class DriverCanceledDialogHandler {
		CurrentOrderFragment item;
		
		public void show(CurrentOrderFragment fragment) {
			item = fragment;
			Order order = item.getOrder();
			int notificationId = (int) AppUtil.parseLong(order.getOrderId());
			int position = items.indexOf(fragment);
			String title = String.format("", position +1);
			if(items.size() == 1) {
				title = "";
			}
			String content = String.format("", title, order.getDriverName(), order.getCancelReason());

			dialogComplain = DialogUtils.showConfirmDialog(OrdersActivity.this, title, content, "", "",
					new DialogClickListener() {

						@Override
						public void onClick(Dialog dialog, DialogButton which) {
							dialog.dismiss();
							if (which == DialogButton.RIGHT) {
								openComplain();
							} else {
								EDJApp.startHomeActivity(OrdersActivity.this);
							}
							NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							manager.cancel(fragment.getBookingItem().getBookingId(), notificationId);
						}
					});
			
		}
	}
	
	/**
	 * Confirming finishes when this is the last tab and otherwise removes the page. The title
	 * state is then updated with the timeout status value.
	 */
	private class OrderTimeoutDialogHandler {
        public void show(CurrentOrderFragment fragment) {
        	int index = items.indexOf(fragment);
        	String title = String.format("", index+1)+"";

        	String header = getBookingTitle(fragment);
        	
        	String tip = title;
        	if(items.size() == 1){
        		tip = "";
        	}
        	refreshTabs();
        	
        	DialogUtils.showSingleButtonDialog(OrdersActivity.this,tip,header,getString(R.string.common_affirm), new DialogClickListener() {
        		
				@Override
				public void onClick(Dialog dialog, DialogButton which) {
					dialog.dismiss();    
					if(items.size() == 1){
			    		finish();
			    	}
			    	else {
			    		removeItem(fragment);
			    	}
				}

			});

        	handleOrderStatus(OrderState.AppointmentTimeout.getValue());
		}
	}
	
	/**
	 * A user-cancelled appointment removes its page, or finishes when it is the last tab. Any
	 * other cancellation finishes the screen on confirm. Both paths update the title through
	 * handleOrderStatus.
	 */
	private class AppointmentCancelledDialogHandler {
		public void show(CurrentOrderFragment fragment) {
			int index = items.indexOf(fragment);
			String title = String.format("", index + 1) + "";

			if (items.size() == 1) {
				title = "";
			}

			String header = getBookingTitle(fragment);
			refreshTabs();
			if (OrderState.AppointmentCancelledCauseUser == fragment.getBookingItem().getBooking()
					.getStatus()) {
				DialogUtils.showSingleButtonDialog(OrdersActivity.this, title, header,
						getString(R.string.common_affirm),
						new DialogClickListener() {

							@Override
							public void onClick(Dialog dialog,
									DialogButton which) {
								dialog.dismiss();
								if (items.size() == 1) {
									finish();
								} else {
									removeItem(fragment);
								}
							}

						});
				
				handleOrderStatus(OrderState.AppointmentCancelledCauseUser.getValue());

			} else {
				DialogUtils.showSingleButtonDialog(OrdersActivity.this, title, header,
						getString(R.string.common_affirm),
						new DialogClickListener() {

							@Override
							public void onClick(Dialog dialog,
									DialogButton which) {
								dialog.dismiss();
								finish();
							}

						});
				handleOrderStatus(OrderState.AppointmentCancelledCauseDriver.getValue());

			}

			
		}

	}
	
	/**
	 * The header text depends on the tab count: with one tab it uses the single-order failure
	 * text, with several it uses the remote-call failure text. Confirming removes the page, or
	 * finishes when it is the last one.
	 */
	private class CallFailedDialogHandler {
		public void show(CurrentOrderFragment fragment) {
			int index = items.indexOf(fragment);
			String title = String.format("", index + 1) + "";
			String header = getResources().getString(R.string.txt_call_remote_failed);
			if (items.size() == 1) {
				title = "";
				header = getResources().getString(R.string.txt_call_order_failed);
			}
			refreshTabs();
			dialogCallFailed = DialogUtils.showSingleButtonDialog(OrdersActivity.this, title, header,
					getString(R.string.common_ok),
					new DialogClickListener() {

						@Override
						public void onClick(Dialog dialog,DialogButton which) {
							dialog.dismiss();
							if(items.size() == 1){
					    		finish();
					    	}
					    	else {
					    		removeItem(fragment);
					    	}
						}

					});
		}

	}
	
	/**
	 * Picks texts by tab count the same way as CallFailedDialogHandler. The page is kept in a
	 * field so the click handler removes the right one.
	 */
	private class NoDriverDialogHandler {
		private CurrentOrderFragment item;
		private void show(CurrentOrderFragment fragment) {
			item = fragment;
			int index = items.indexOf(fragment);
			String title = String.format("", index+1)+":暂无空闲司机";
			String header = getResources().getString(R.string.txt_call_remote_failed);
			if(items.size() == 1){
				title = "";
				header = getResources().getString(R.string.txt_call_order_failed);
			}
			dialogNoDriver = DialogUtils.showSingleButtonDialog(OrdersActivity.this,
					title,header,
					getString(R.string.common_ok),
					new DialogClickListener() {

						@Override
						public void onClick(Dialog dialog,DialogButton which) {
							dialog.dismiss();
							if(items.size() == 1){
					    		finish();
					    	}
					    	else {
					    		removeItem(item);
					    	}
						}
					});
			
		}
	}
	
	/**
	 * Offers to place the order again after a driver cannot serve; item keeps the page that
	 * replaceOrder will swap out.
	 */
	private class OrderRetryHandler {
		private CurrentOrderFragment item;
		public void show(CurrentOrderFragment fragment) {
			this.item = fragment;
			int index = items.indexOf(fragment);
			String title = String.format("", index+1);
			if(items.size() == 1){
				title = "";
			}
			String content = "此师傅无法为您服务,是否需要我们为您选择一位司机";
			if(fragment.getBookingItem().getBooking()!=null
					&&fragment.getBookingItem().getBooking().getDriverName()!=null){
				content = String.format("%s无法为您服务,是否需要我们为您选择一位司机", fragment.getBookingItem().getBooking().getDriverName());
			}
			// The notification tagged with the booking's order id is cleared on either button.
			// RIGHT shows the page and places the order again. Any other button removes the page,
			// or finishes when it is the last tab. Exceptions while building the dialog are caught
			// and printed.
			try {
				final String orderId = fragment.getBookingItem().getBooking() != null ? fragment.getBookingItem().getBooking().getOrderId() : null;
                final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				dialogRetryOrder = DialogUtils.showConfirmDialog(OrdersActivity.this, title, content, "", "",
						new DialogClickListener() {

							@Override
							public void onClick(Dialog dialog, DialogButton which) {
								dialog.dismiss();
								if (which == DialogButton.RIGHT) {
                                    if (orderId != null) {
                                        showItem(fragment);
                                        manager.cancel(orderId, AppUtil.getNotificationId(orderId));
                                    }
									retryOrder();
								} else {
                                    if (orderId != null) {
                                        manager.cancel(orderId, AppUtil.getNotificationId(orderId));
                                    }
									if (items.size() == 1) {
										finish();
									} else {
										removeItem(fragment);
									}
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		/**
		 * Places the same order again from the stored OrderInfo, without force, using the confirm
		 * action.
		 */
		private void retryOrder() {
			showWaiting(getString(R.string.pleasewait_waiting));
			requestOrder(this.item.getBookingItem().getOrderInfo(), false, OrderApi.confirmAction);
		}

		/**
		 * 请求订单下单接口
		 */
		@Traced
		private void requestOrder(final OrderInfo orderInfo, final boolean force, String version) {
			HashMap<String, Object> hmType = new HashMap<>();
			hmType.put("type", "2");
			EventTracker.track("fast.order", hmType);
			
			CouponInfo info = null;
			boolean hasCoupon = orderInfo.hasCoupon();
			if(hasCoupon && !TextUtils.isEmpty(orderInfo.getCouponSn())){
				info = new CouponInfo();
				info.setSn(orderInfo.getCouponSn());
				info.setName(orderInfo.getCouponName());
			}
			final String uid;
			if (ApplicationStatusManager.getCurrentAddress() == null || ApplicationStatusManager.getCurrentAddress().getCityId() == null) {
				uid = "";
			} else {
				uid = ApplicationStatusManager.getCurrentAddress().getCityId();
			}
			
			OrderApi.createOrder(OrdersActivity.this,UserSession.getToken(), uid, "", "", new LatLng(orderInfo.getLatitude(), orderInfo.getLongitude()), "baidu", hasCoupon, info,force,orderInfo,version,new SubmitResultCallback<Integer,String,OrderInfo,String>(){

				@Override
				public void onSubmitResult(Integer code, String orderId,
						final OrderInfo newOrderInfo,String reason) {
					if(code == 0){
						if(orderId.length()>0){
							replaceOrder(orderId, newOrderInfo);
						}
						else {
							showErrorDialog(reason);
						}
					}
					else if(code == 508) {
						hideWaiting();
						DialogUtils.showConfirmDialog(OrdersActivity.this,"", reason, "", "", new DialogClickListener() {
							
							@Override
							public void onClick(Dialog dialog, DialogButton which) {
								dialog.dismiss();
								
								if(which == DialogButton.RIGHT){
									showWaiting();
									requestOrder(newOrderInfo, true,OrderApi.doAction);
								}
							}
						});
					}
					else if(code == 3){
						DialogUtils.showSingleButtonDialog(OrdersActivity.this, getString(R.string.tip_text),
								reason, getString(R.string.recharge_text), new DialogClickListener() {

									@Override
									public void onClick(Dialog dialog, DialogButton which) {
										dialog.dismiss();
										Intent intent = new Intent(OrdersActivity.this,
												MyAccountActivity.class);
										startActivity(intent);
									}
								});
					}
					else if(code == 4){
						DialogUtils.showSingleButtonDialog(OrdersActivity.this, getString(R.string.tip_text),
								reason, getString(R.string.common_continue), new DialogClickListener() {
									
									@Override
									public void onClick(Dialog dialog, DialogButton which) {
										dialog.dismiss();
										requestOrder(newOrderInfo, true,OrderApi.doAction);
									}
								});
					}
					else {
						showErrorDialog(reason);
					}
				}
 }) ;
			
		}

		/**
		 * Marks the new order as a Change, so a later timeout or refusal is handled by the Change
		 * branch of onBookingStateChanged. The map entry is put after replaceItem for the same
		 * reason as in replaceWithBooking.
		 */
		private void replaceOrder(String bookingId,OrderInfo orderInfo) {
			hideWaiting();
			orderInfo.setOrderType(OrderType.Change);

			if(EDJApp.getInstance().getBookingManager() == null){
				EDJApp.startHomeActivity(OrdersActivity.this);
			}
			else {
				BookingItem bookingItem = EDJApp.getInstance().getBookingManager().addBooking(bookingId, orderInfo);
			
				ArrayList<CurrentOrderFragment> fragments = createItems(bookingItem);
				fragments.get(0).setBookingStatus(bookingItem.getStatus());
				fragments.get(0).setUpdated(item.isUpdated());
				replaceItem(item,fragments.get(0));
				itemsByBookingId.put(bookingId,	fragments);
			}
		}

		/**
		 * RIGHT places the order again; any other button removes the page, or finishes when it is
		 * the last tab.
		 */
		private void showErrorDialog(String reason) {

			hideWaiting();
			dialogCancel = DialogUtils.showConfirmDialog(OrdersActivity.this, null, reason, "", "", new DialogClickListener() {
				
				@Override
				public void onClick(Dialog dialog, DialogButton which) {
					dialog.dismiss();
					
					if(which == DialogButton.RIGHT){
						retryOrder();
					}
			    	else {
			    		if(items.size() == 1){
				    		finish();
				    	}
				    	else {
				    		removeItem(item);
				    	}
			    	}
				}
			});
		}
	}

	/**
	 * Booking ids accepted while the screen was paused; onResume syncs them with the manager and
	 * then clears the list.
	 */
	private ArrayList<String> pendingBookingIds = new ArrayList<String>();
    
	/**
	 * Receives manager events; each handler looks the booking up in itemsByBookingId and does
	 * nothing when it has no pages.
	 */
	private class BookOrderListenerImpl implements BookingManager.BookingCallback {

        @Traced
		@Override
		public void onBookingUpdated(String bookingId) {
        	ArrayList<CurrentOrderFragment> fragments = itemsByBookingId.get(bookingId);
			if(fragments !=null){
				
				if(EDJApp.getInstance().getBookingManager() == null ){
					EDJApp.startHomeActivity(OrdersActivity.this);
				}
				else {
					BookingItem item = EDJApp.getInstance().getBookingManager().getBooking(bookingId);
					logger.debug("BookOrderManagerListenerImpl didUpdateOrderBooking, item:"+item.toString());
				
					CurrentOrderFragment firstFragment = fragments.get(0);
					
					if(firstFragment.getBookingStatus() == BookingStatus.Accept && firstFragment.getOrder() == null){
						updateAcceptedBooking(item);
						fragments = itemsByBookingId.get(bookingId);
					}
					
					Hashtable<String, Order> table = new Hashtable<String, Order>();
					for(Order order:item.getBooking().getOrders()){
						table.put(order.getOrderId(), order);
						logger.debug("order, "+order.toString());
					}
					for(CurrentOrderFragment fragment:fragments){
						
						fragment.updateBookingInfo();
						fragment.refreshViews();
						
						if(fragment.getOrder() !=null && table.containsKey(fragment.getOrder().getOrderId())){
							fragment.updateOrder(table.get(fragment.getOrder().getOrderId()),false);
						}	
						
					}
				}
			}
		}



		@Override
		public void onDriverAccepted(String bookingId,String orderId) {
			ArrayList<CurrentOrderFragment> fragments = itemsByBookingId.get(bookingId);
			if(fragments !=null){
				
				if(EDJApp.getInstance().getBookingManager() == null ){
					EDJApp.startHomeActivity(OrdersActivity.this);
				}
				else {
					BookingItem item = EDJApp.getInstance().getBookingManager().getBooking(bookingId);
					logger.debug("BookOrderManagerListenerImpl didDriverAcceptOrderBooking, item:"+item.toString());
					
					if (!resumed) {
						pendingBookingIds.add(bookingId);
						
					}
					
					if(orderId != null && orderId.length()>0){
						for(CurrentOrderFragment fragment:fragments){
							if(fragment.getOrder() != null && fragment.getOrder().getOrderId().equals(orderId)){
								fragment.setBookingStatus(BookingStatus.Accept);
								break;
							}
						}
					}
					else {
						CurrentOrderFragment firstFragment = fragments.get(0);
						firstFragment.setBookingStatus(BookingStatus.Accept);
						if(item.getBooking() !=null){
							updateAcceptedBooking(item);
						}
					}
				}
				
			}
		}

		@Override
		public void onDriverRefused(String bookingId) {
			ArrayList<CurrentOrderFragment> fragments = itemsByBookingId.get(bookingId);
			if(fragments !=null){
				
				if(EDJApp.getInstance().getBookingManager() == null ){
					EDJApp.startHomeActivity(OrdersActivity.this);
				}
				else {
					BookingItem item = EDJApp.getInstance().getBookingManager().getBooking(bookingId);
					logger.debug("BookOrderManagerListenerImpl didDriverRefuseOrderBooking, item:"+item.toString());
					
					CurrentOrderFragment firstFragment = fragments.get(0);
					firstFragment.setBookingStatus(BookingStatus.Refuse);
				}
			}
		}

		@Traced
		@Override
		public void onOrderDetailUpdated(String bookingId, Order order) {
            logger.debug("BookOrderManagerListenerImpl didUpdateOrderDetailInfo,bookingId:"+bookingId+","+order.toString());

			ArrayList<CurrentOrderFragment> fragments = itemsByBookingId.get(bookingId);
			if(fragments != null){
				for(CurrentOrderFragment fragment:fragments){
					
					if(fragment.getOrder() != null && fragment.getOrder().getOrderId().equalsIgnoreCase(order.getOrderId())){
						fragment.updateOrder(order,order.getStatus().equals(OrderState.Waiting));
						fragment.refreshViews();
						logger.debug("update fragment :"+fragment.toString()+","+order.toString());
					}
				}
			}
		}

		@Traced
		@Override
		public void onOrderStateChanged(String bookingId, Order order) {
            logger.debug("BookOrderManagerListenerImpl didOrderStateChanged,bookingId:"+bookingId+","+order.toString());

			ArrayList<CurrentOrderFragment> fragments = itemsByBookingId
					.get(bookingId);
			if (fragments != null) {
				for (CurrentOrderFragment fragment : fragments) {

					if (fragment.getOrder() != null && fragment.getOrder().getOrderId().equalsIgnoreCase(order.getOrderId())) {
						fragment.updateOrder(order, true);
					}
				}

				Boolean completed = order.getStatus() == OrderState.Completed || order.getStatus() == OrderState.Completed1;
				Boolean unPayed = (order.getPayStatus() == 0);
				if (resumed && items.size() == 1 && completed && unPayed) {
					Intent intent = new Intent(OrdersActivity.this, HistoryOrderDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("order_id", order.getOrderId());
					intent.putExtra("from", "CurrentOrders");
					intent.putExtra("isFromOrderHistoryActivity", fromOrderHistory);
					startActivity(intent);
				}

			}
		}

		@Override
		public void onBookingTimeout(String bookingId) {
			ArrayList<CurrentOrderFragment> fragments = itemsByBookingId
					.get(bookingId);
			if(fragments !=null){
				CurrentOrderFragment firstFragment = fragments.get(0);
				firstFragment.setBookingStatus(BookingStatus.Timeout);
			}
		}

		@Override
		public void onAppointmentCancelled(String bookingId) {
			ArrayList<CurrentOrderFragment> fragments = itemsByBookingId
					.get(bookingId);
			if(fragments !=null){
				CurrentOrderFragment firstFragment = fragments.get(0);
				firstFragment.setBookingStatus(BookingStatus.AppointmentCancelled);
			}
		}

		@Override
		public void onAppointmentAccepted(String bookingId) {
			ArrayList<CurrentOrderFragment> fragments = itemsByBookingId
					.get(bookingId);
			if(fragments !=null){
				CurrentOrderFragment firstFragment = fragments.get(0);
				firstFragment.setBookingStatus(BookingStatus.AppointmentAccepted);
			}
		}

		@Override
		public void onCallFailed(String bookingId,String orderId) {
			ArrayList<CurrentOrderFragment> fragments = itemsByBookingId
					.get(bookingId);
			if(fragments !=null){
				for(final CurrentOrderFragment fragment: fragments){
					if(fragment.getOrder() != null && fragment.getOrder().getOrderId().equals(orderId)){
						int index = items.indexOf(fragment);
						String title = String.format("", index + 1);
						String header = getResources().getString(R.string.txt_call_remote_failed);
						if (items.size() == 1) {
							title = "";
							header = getResources().getString(R.string.txt_call_order_failed);
						}
						dialogWarning = DialogUtils.showSingleButtonDialog(OrdersActivity.this, title, header,
								getString(R.string.common_ok),
								new DialogClickListener() {

									@Override
									public void onClick(Dialog dialog,DialogButton which) {
										dialog.dismiss();
										if(which == DialogButton.RIGHT){
											if(items.size() == 1){
									    		finish();
									    	}
									    	else {
									    		removeItem(fragment);
									    	}
										}
									}

								});

						refreshTabs();
						break;
					}
				}
				
			}
		}

		@Traced
		@Override
		public void onOrderTraceUpdated(String key, OrderTraceInfo result) {

			logger.debug("BookOrderManagerListenerImpl didOrderTraceUpdate:"+key);
			for(CurrentOrderFragment fragment:items){
				if(fragment.getOrder() !=null){
					String orderId = fragment.getOrder().getOrderId();
					if(orderId!=null&&orderId.equalsIgnoreCase(key)){
						fragment.updateTrace(result);

						Boolean completed = fragment.getOrder().getStatus() == OrderState.Completed || fragment.getOrder().getStatus() == OrderState.Completed1 || fragment.getOrder().getStatus() == OrderState.Destination;

						if (result != null && completed) {

							BookingManager manager = EDJApp.getInstance().getBookingManager();
							if (manager != null) {
								manager.stopTracking(key);
							}
						}
					}
				}
			}
		}


	}

	/**
	 * Uses the booking message only for appointment bookings that have one; otherwise the initial
	 * value is returned.
	 */
	private String getBookingTitle(CurrentOrderFragment fragment) {
		String title = "";
		if(BookingManager.isAppointment(fragment.getBookingItem())){
			Booking book = fragment.getBookingItem().getBooking();
			if(book !=null){
				if(book.getMessage()!=null){
					title = book.getMessage();
				}
			}
		}
		return title;
	}

	@Override
	protected void onStop() {	

		currentOrderView.stop();
		
		super.onStop();
	}
}
