/*
 * Shows the signed-in user's order history as a paged, pull-to-refresh list, with a header list of
 * current bookings and orders on top, and lets the user select and batch-delete history entries.
 * Network callbacks fill historyOrders and then post a message to mHandler; handlerEDMessage uses
 * it to update the footer, the empty state and the title buttons. The current-order header is
 * rebuilt from the booking manager on resume and on an orders-changed broadcast. Edit mode is
 * entered and left through slide animations of the delete bar, and the list and title only switch
 * when an animation ends.
 */
package cn.obbetor.android.client.activity.order;

import cn.obbetor.android.client.config.AppGlobals;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.activity.payment.EDJPaymentActivity;
import cn.obbetor.android.client.adapter.CurrentOrderAdapter;
import cn.obbetor.android.client.adapter.HistoryOrderAdapter;
import cn.obbetor.android.client.beans.HistoryOrderInfo;
import cn.obbetor.android.client.beans.OrderTraceInfo;
import cn.obbetor.android.client.controller.event.CommentEvent;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.api.ApiCallback;
import cn.obbetor.android.client.data.api.ApiClient;
import cn.obbetor.android.client.data.api.CommentStatusApi;
import cn.obbetor.android.client.manager.booking.BookingItem;
import cn.obbetor.android.client.manager.booking.BookingManager;
import cn.obbetor.android.client.model.order.Booking;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.order.response.OrderState;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.ui.widgets.DragListView;

import com.androidquery.callback.AjaxStatus;
import com.common.util.DpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides its own clicks, the activity receives item clicks from the history list and order events
 * from the booking manager. historyAdapter stays null until initListAndLoad runs, so the methods
 * that can run before login check it for null.
 */
public class OrderHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BookingManager.BookingCallback {

	public static final int RESULT_ORDER_CHANGED = 499;
	/**
	 * Result code from the history detail screen meaning its order was deleted; onActivityResult
	 * then removes the entry at the returned "position" extra.
	 */
	public static final int RESULT_ORDER_DELETED = 501;
	private LinearLayout currentOrderHeader;
	private ListView currentOrderListView;
	private CurrentOrderAdapter currentOrderAdapter;
	/**
	 * Shared with CurrentOrderAdapter through its constructor and setOrders, so this list is
	 * cleared and refilled in place rather than replaced.
	 */
	private List<Order> currentOrders = new ArrayList<Order>();


	private DragListView historyListView;
	private HistoryOrderAdapter historyAdapter;

	/**
	 * Zero-based page index sent as "pageNo"; 0 means the next response replaces the whole list
	 * instead of appending to it.
	 */
	private int pageNo = 0;
	private int pageSize = 10;
	/**
	 * Server-side total from "orderCount", used to decide whether more pages exist and whether to
	 * show the empty state.
	 */
	private int orderTotal;

	private ArrayList<HistoryOrderInfo> historyOrders = new ArrayList<HistoryOrderInfo>();

	/**
	 * Last "code" from a history response; it is a field and is separate from the resultCode
	 * parameter of onActivityResult.
	 */
	private int resultCode;
	/**
	 * "tip_message" from the latest history page, forwarded to the detail screen as an extra.
	 */
	private String tipMessage;
	private String resultMessage;
	private EDJEmptyView emptyView;
	/**
	 * Index into historyOrders of the order whose detail was last opened; CommentOverReceiver
	 * marks that entry as commented.
	 */
	private int lastPosition = 0;
	private Logger logger = Logger.create("OrderHistoryActivity");

	private OrderHistoryActivity.CommentOverReceiver commentReceiver;
	/**
	 * Order ids skipped while parsing a history page; when it is null, nothing is skipped.
	 */
	private List<String> excludedOrderIds;

	/**
	 * 底部批量删除的布局
	 */
	private FrameLayout deleteLayout;

	/**
	 * String constant used only as a monitor to serialize the body of history-list callbacks.
	 */
	private static final String SYNC_UPDATE_LOCK = "SYNC_UPDATE_KEY";

	/**
	 * Monitor held while handlerEDMessage adjusts the footer after a page has loaded.
	 */
	private static final String SYNC_UPDATE_LIST_LOCK = "SYNC_UPDATE_LIST_KEY";

	private static int instanceCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The observers are set up before the header is built and the list is loaded. When no user
		// is logged in, the login screen is opened with request code 1001, and onActivityResult
		// loads the list after it returns.
		setView(R.layout.activity_order_history);
		setBtnText("", "编辑");
		setTopTopic(getString(R.string.history_order));
		btnLeft.setTextColor(getResources().getColor(R.color.btn_blue));
		btnLeft.setTextSize(16);
		btnLeft.setBackgroundColor(getResources().getColor(R.color.transparent));
		setLeftBtnBak(R.drawable.btn_title_back);

		emptyView = (EDJEmptyView) findViewById(R.id.layout_no_data);
		historyListView = (DragListView) findViewById(R.id.order_history_listview);
		setupObservers();
		deleteLayout = (FrameLayout) findViewById(R.id.layout_delete_historyorder);
		deleteLayout.setOnClickListener(this);
		historyListView.setOnItemClickListener(this);
		initCurrentOrderHeader();
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        if (!UserSession.isLoggedIn()) {
            startActivityForResult(new Intent(this, LoginActivity.class), 1001);
        } else {
            initListAndLoad();
        }

		registerCommentReceiver();
	}

	/**
	 * 发送刷新评论状态事件
	 */
	private void sendRefreshEvent(){
		// Asks the comment-status API about the current token and, on code 0, posts a CommentEvent
		// with an empty order id so listeners refresh comment state.
		CommentStatusApi.check(UserSession.getToken(),new ResultCallback2<Integer, String>() {
			@Override
			public void onResult(Integer code, String response) {
				if(code.intValue() == 0){
					AppGlobals.eventBus.post(new CommentEvent(""));
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Each receiver is unregistered from the same context it was registered on: the comment
		// receiver from the activity, and the orders-changed receiver from the application.
		super.onDestroy();
		if (commentReceiver != null) {
			unregisterReceiver(commentReceiver);
		}
		if (orderChangedReceiver != null) {
			EDJApp.getInstance().unregisterReceiver(orderChangedReceiver);
		}
		if (EDJApp.getInstance().getBookingManager() != null) {
			EDJApp.getInstance().getBookingManager().removeCallback(this);
		}

	}
	
	@Override
	protected void onResume() {
		// The current-order header is rebuilt on every resume, so changes made on other screens
		// appear when the user comes back.
		super.onResume();
		refreshCurrentOrders();
		sendRefreshEvent();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// In edit mode, Back only leaves edit mode and returns false without finishing. Otherwise
		// the activity finishes, and when the intent extra "type" is "righttoleft" a matching exit
		// animation is used.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (historyAdapter != null && historyAdapter.isEditMode()) {
				cancelEditMode();
				return false;
			}
			finish();
			String type = getIntent().getStringExtra("type");
			if(!TextUtils.isEmpty(type) && type.equals("righttoleft")){
				overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void handlerEDMessage(Message msg) {
		// Every message first hides the waiting dialog and ends any load-more in progress. A
		// CASE_ERROR_CODE_1 message matches no case below, so those two steps are all it gets.
		hideWaiting();
		historyListView.onLoadMoreComplete();
		switch (msg.what) {
			case 0:
				synchronized (SYNC_UPDATE_LIST_LOCK) {
					try {
						// msg.obj is the raw page length from the response, before excluded ids
						// are dropped. For example, with pageSize 10 and orderTotal 25, pages of
						// 10 and 10 keep the footer, and a final page of 5 hides it.
						int resultAdd = (Integer) msg.obj;
						if (historyOrders.size() < orderTotal && resultAdd >= pageSize) {
							historyListView.hideFooter();
							historyListView.showFooter();
							historyListView.showFooter();
						} else if (resultAdd < pageSize || historyOrders.size() == 0 || historyOrders.size() == orderTotal) {
							// 如果当前请求的不足pageSize,或者历史订单列表已经等于订单总数
							// 就隐藏底部加载按钮
							historyListView.hideFooter();
						}
						updateViewState();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case CASE_ERROR_CODE_2:
				// Falls back to the last history response message when the message has no text.
				ToastUtil2.show(getApplicationContext(), msg.obj != null ? msg.obj.toString() : resultMessage);
				break;
			case MSG_DELETE_SUCCESS:
				// Selected rows are removed from the local list. oids keeps the id of the first
				// removed row that can be commented on, so selecting A (can_comment false) and
				// then B and C (both true) gives "B". The first page is then reloaded and that id
				// is broadcast.
				String oids = "";
		        Iterator<HistoryOrderInfo> iter = historyOrders.iterator();
		        while (iter.hasNext()) {
		        	HistoryOrderInfo order = iter.next();
		            if(order.is_select_delete){
		            	if(order.can_comment && TextUtils.isEmpty(oids)){
		            		oids = order.order_id;
		            	}
		                iter.remove();
		            }
		        }
		        historyAdapter.notifyDataSetChanged();
				ToastUtil2.show(getApplicationContext(), msg.obj.toString());
				pageNo = 0;
				requestOrderHistory(UserSession.getToken());
				AppGlobals.eventBus.post(new CommentEvent(oids));
				break;
		}
	}
	
	/**
	 * With no history orders, both title buttons are hidden, but the empty view appears only when
	 * the current-order header is empty as well, so the bookings stay visible.
	 */
	private void updateViewState() {
		if (orderTotal <= 0) {
			if (currentOrders.size() <= 0) {
				showEmptyState();
				historyListView.setVisibility(View.GONE);
			}
			btnRight.setVisibility(View.GONE);
			btnLeft.setVisibility(View.GONE);
			setTitleMode(2);
		} else {
			hideEmptyState();
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			historyListView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// In edit mode the left title button reads "全部删除" and asks to delete everything;
			// otherwise it is the back arrow.
			case R.id.btnLeft:
			    if (historyAdapter != null && historyAdapter.isEditMode()) {
					confirmDeleteAll();
			    } else {
					finish();
				}
				break;
			case R.id.layout_delete_historyorder:
				// Selections are counted first, so confirmDeleteSelected, and the comma-trimming
				// in deleteSelectedOrders, only run when at least one order is selected.
				int selectCount = 0;
				for (HistoryOrderInfo historyOrder : historyOrders) {
					if (historyOrder.is_select_delete) {
						selectCount++;
					}
				}
				if (selectCount == 0) {
					ToastUtil2.show(getApplicationContext(), "请选择删除的订单");
					return;
				} else {
					confirmDeleteSelected();
				}
				break;
			case R.id.btnRight:
				// The right title button toggles edit mode; it does nothing until historyAdapter
				// exists.
				if (historyAdapter != null && !historyAdapter.isEditMode()) {
					enterEditMode();
				} else if (historyAdapter != null) {
					cancelEditMode();
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		logger.debug("position="+position);
		// Clicks in edit mode toggle the selection instead of opening the detail screen; the
		// adapter receives position minus one for the header.
		if (historyAdapter.isEditMode()) {
			historyAdapter.toggleSelection(position - 1, view);
		} else {
			lastPosition = position - 2;// 因为在listView中加了header,所以前面会多出来一个0与1，所以在这里要处理下。原来从1开始的
			// For example, list position 2 maps to historyOrders index 0 here, and that index is
			// also passed back through the "position" extra.
			HistoryOrderInfo order = historyOrders.get(lastPosition);
			Intent detailIntent = new Intent(this, HistoryOrderDetailActivity.class);
			detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			detailIntent.putExtra("order_id", order.order_id);
			detailIntent.putExtra("position", lastPosition);
			detailIntent.putExtra("can_comment", order.can_comment);
			detailIntent.putExtra("tip_message", tipMessage);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("order", order.order_id);
			EventTracker.track("historyorder.view", map);
			// Request code 100; onActivityResult uses the detail screen's result code and
			// "position" extra to drop a deleted entry.
			startActivityForResult(detailIntent, 100);
		}
	}

	/**
	 * 取消编辑模式
	 */
	private void cancelEditMode() {
		// Only delegates to exitEditMode.
		exitEditMode();
	}

	/**
	 * 进入编辑模式
	 */
	private void enterEditMode() {
		// The delete bar is made visible before it slides in, but the list margin, the title, the
		// hidden header and the adapter's edit flag only switch in onAnimationEnd.
		deleteLayout.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		anim.setDuration(400);
		anim.setFillAfter(false);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ViewGroup.MarginLayoutParams mParams
		    		= (ViewGroup.MarginLayoutParams) historyListView.getLayoutParams();
		    	// The bottom margin is set to the bar's measured height so the last history rows
		    	// are not covered by the delete bar.
		    	mParams.bottomMargin = deleteLayout.getHeight();
				historyListView.setLayoutParams(mParams);
				btnRight.setText("完成");
				btnLeft.setVisibility(View.VISIBLE);
				setTitleMode(1);
				currentOrderListView.setVisibility(View.GONE);
				historyAdapter.setEditMode(true);
				historyAdapter.notifyDataSetChanged();
			}
		});
		deleteLayout.startAnimation(anim);
	}

	private void exitEditMode() {
		// 1、隐藏DeleteLayout
		// 2、列表恢复底部边距
		// 3、清除所有项的选中状态
		Iterator<HistoryOrderInfo> iter = historyOrders.iterator();
		// Selections are cleared right away, before the exit animation, so a later read of
		// is_select_delete sees no selections.
		while (iter.hasNext()) {
			HistoryOrderInfo info = iter.next();
			info.is_select_delete = false;
		}
		Animation anim = null;
		anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
		anim.setDuration(400);
		anim.setFillAfter(false);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The margin is restored as the bar starts sliding out, while the title is reset
				// only when the animation ends.
				ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) historyListView
		        .getLayoutParams();
		        mParams.bottomMargin = 0;
		        historyListView.setLayoutParams(mParams);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The bar is hidden and the adapter leaves edit mode only when the slide-out
				// finishes.
				deleteLayout.setVisibility(View.GONE);
				currentOrderListView.setVisibility(View.VISIBLE);
				btnRight.setText("编辑");
				btnLeft.setVisibility(View.GONE);
				setTitleMode(2);
				historyAdapter.setEditMode(false);
				historyAdapter.notifyDataSetChanged();
			}
		});
		deleteLayout.startAnimation(anim);
	}

	private void deleteSelectedOrders() {
		// Builds a comma-separated id list such as "a,b," and drops the trailing comma to send
		// "a,b". This needs at least one selected order, which onClick checks before the
		// confirmation dialog, otherwise the delete range would start at -1.
		StringBuffer strBuffer = new StringBuffer();
		Iterator<HistoryOrderInfo> iter = historyOrders.iterator();
		while (iter.hasNext()) {
			HistoryOrderInfo historyOrder = iter.next();
			if (historyOrder.is_select_delete) {
				strBuffer.append(historyOrder.order_id).append(",");
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("order", historyOrder.order_id);
				EventTracker.track("historyorder.delete", map);
			}
		}
		strBuffer.delete(strBuffer.length() - 1, strBuffer.length());
		// Type 1 asks the server to delete just the listed ids.
		deleteOrders(strBuffer.toString(), 1);
	}
	
	private void selectAllAndDelete() {
		// Every loaded row is flagged so that, on success, handlerEDMessage removes them all
		// locally; the server request itself carries an empty id list with type 0.
		Iterator<HistoryOrderInfo> iter = historyOrders.iterator();
		while (iter.hasNext()) {
			HistoryOrderInfo historyOrder = iter.next();
			historyOrder.is_select_delete = true;
		}
		deleteOrders("", 0);
	}

	/**
	 * Mode 1 is the edit layout: a wrap-content text button "全部删除", 15dp from the left. Mode 2 is
	 * the 50dp-wide back-arrow button with no text. Any other value leaves the button unchanged.
	 */
	private void setTitleMode(int mode) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnLeft.getLayoutParams();
		switch (mode) {
			case 1:
				setLeftBtnBak(0);
				btnLeft.setText("全部删除");
				params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				params.leftMargin = DpUtils.dp2px(this, 15);
				btnLeft.setLayoutParams(params);
				break;
			case 2:
				setLeftBtnBak(R.drawable.btn_title_back);
				btnLeft.setText("");
				params.width = DpUtils.dp2px(this, 50);
				params.leftMargin = DpUtils.dp2px(this, 0);
				btnLeft.setLayoutParams(params);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The deleted entry is removed from the local list and the total is decremented instead of
		// reloading, so the empty state can appear when the last order goes.
		switch (resultCode) {
		case RESULT_ORDER_DELETED:
			historyOrders.remove(data.getExtras().getInt("position"));
			historyAdapter.notifyDataSetChanged();
			orderTotal = orderTotal - 1;
			updateViewState();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		// By Java precedence this reloads when the login screen returns RESULT_OK for request
		// 1001, or whenever the result code is 901, whatever the request code.
		if(resultCode == RESULT_OK && requestCode == 1001 || resultCode == 901){
			initListAndLoad();
		}
	}

	protected void confirmDeleteAll() {
		DialogUtils.showCancelConfirmDialog(this, "确认删除全部历史订单？", null, new ConfirmDialog.DialogClickListener() {

			@Override
			public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
				dialog.dismiss();
				// The RIGHT button is the confirming choice; any other button only closes the
				// dialog.
				if (button == ConfirmDialog.DialogButton.RIGHT) {
					// Edit mode is left before the request, so the selection flags are cleared
					// before selectAllAndDelete sets them.
					cancelEditMode();
					selectAllAndDelete();
				}
			}
		});

	}

	protected void confirmDeleteSelected() {
		DialogUtils.showCancelConfirmDialog(this, "确认要删除订单么？", null, new ConfirmDialog.DialogClickListener() {

			@Override
			public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
				dialog.dismiss();
				if (button == ConfirmDialog.DialogButton.RIGHT) {
					deleteSelectedOrders();
				}
			}
		});

	}

	/**
	 * Rebuilds the current-order header whenever the "MSG_ACTION_ORDERS_BOOKINGITEMS_CHANGED"
	 * broadcast arrives.
	 */
	private BroadcastReceiver orderChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context content, Intent intent) {
			refreshCurrentOrders();
		}
	};

	private void setupObservers() {
		// The activity registers itself with the booking manager when one exists; onDestroy
		// removes it the same way.
		if (EDJApp.getInstance().getBookingManager() != null) {
			EDJApp.getInstance().getBookingManager().addCallback(this);
		}
		registerOrderChangeReceiver();
	}

	private void registerOrderChangeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("MSG_ACTION_ORDERS_BOOKINGITEMS_CHANGED");
		// Registered on the application context, which is why onDestroy unregisters it through the
		// app instance.
		getApplication().registerReceiver(orderChangedReceiver, filter);
	}

	/**
	 * Receives the "cn.obbetor.intent.action.COMMENT_OVER" broadcast and marks the order at
	 * lastPosition as commented ("Y"), relying on lastPosition still pointing at the order opened
	 * from the list.
	 */
	class CommentOverReceiver extends BroadcastReceiver {

		public CommentOverReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			historyOrders.get(lastPosition).is_comment = "Y";
			historyAdapter.notifyDataSetChanged();
			logger.debug("onReceive lastPosition="+lastPosition);
		}

	}

	private void registerCommentReceiver() {
		commentReceiver = new OrderHistoryActivity.CommentOverReceiver();
		registerReceiver(commentReceiver, new IntentFilter(
				"cn.obbetor.intent.action.COMMENT_OVER"));
	}

	private void initCurrentOrderHeader() {
		// The header starts hidden and becomes visible once a history response with a JSON body
		// arrives. It is added as a list header, which offsets the positions passed to
		// onItemClick.
		currentOrderHeader = (LinearLayout) View.inflate(this, R.layout.activity_order_history_header, null);
		currentOrderHeader.setVisibility(View.GONE);
		currentOrderListView = (ListView)currentOrderHeader.findViewById(R.id.order_current_listview);
		currentOrderAdapter = new CurrentOrderAdapter(this, currentOrders);
		currentOrderListView.setAdapter(currentOrderAdapter);
		currentOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				logger.debug("onItemClick, position = " + position);
				Order currentOrder = currentOrders.get(position);
				if (currentOrder != null) {
					// A completed order (Completed or Completed1) with a non-zero pay status opens
					// the payment screen. Every other order opens OrdersActivity with its booking
					// and order ids.
					boolean isCompleted = (OrderState.Completed == currentOrder.getStatus() || OrderState.Completed1 == currentOrder.getStatus());
					boolean isUnPaid = Boolean.valueOf(currentOrder.getPayStatus() != 0);
					if (isUnPaid && isCompleted) {
						Intent intent = new Intent(OrderHistoryActivity.this, EDJPaymentActivity.class);
						intent.putExtra("order_id", currentOrder.getOrderId());
						intent.putExtra("driver_id",
								currentOrder.getDriverId());
						intent.putExtra("driver_name",
								currentOrder.getDriverName());
						intent.putExtra("picture_small",
								currentOrder.getDriverAvatar());
						intent.putExtra("start_time",
								TimeUtils.formatMinuteDateTime(currentOrder.getStartTime() + "000"));
						startActivity(intent);
					} else {
						OrdersActivity.start(OrderHistoryActivity.this, currentOrder.getBookingId(),
								currentOrder.getOrderId(), "OrderHistoryActivity");
					}
				}
			}
		});
		historyListView.addHeaderView(currentOrderHeader);
	}

	private void initListAndLoad() {
		// Pull-to-refresh resets to page 0 so the response replaces the list. onRefreshComplete is
		// called right after the request is sent, not when its response arrives.
		historyListView.setOnRefreshListener(new DragListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNo = 0;
				requestOrderHistory(UserSession.getToken());
				historyListView.onRefreshComplete();
			}
		});

		historyListView.setOnLoadMoreListener(new DragListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The page index is advanced before the request, so the first load-more asks for
				// page 1.
				pageNo++;
				requestOrderHistory(UserSession.getToken());
			}
		});

		historyAdapter = new HistoryOrderAdapter(this, historyOrders);
		historyListView.setAdapter(historyAdapter);
		// The edit button stays invisible until updateViewState decides after the first response.
		btnRight.setVisibility(View.INVISIBLE);
		requestOrderHistory(UserSession.getToken());
		try {
			// getExtras() is null when the intent has no extras; the catch absorbs that. The
			// message id is only marked read for a logged-in user.
			String oid = getIntent().getExtras().getString("messageId");
			if (oid != null && UserSession.isLoggedIn()) {
				EDJApp.getInstance().getUnreadManager().markRead(oid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showNetworkError() {
		emptyView.showNetworkError();
		emptyView.setVisibility(View.VISIBLE);
	}

	private void showEmptyState() {
		emptyView.setMessage(getString(R.string.no_history));
		emptyView.setImage(R.drawable.placeholder_no_orders);
		emptyView.setVisibility(View.VISIBLE);
		// The title returns to the back-arrow layout and the edit button is hidden, so edit mode
		// cannot be entered on an empty list.
		setTitleMode(2);
		btnRight.setVisibility(View.GONE);
	}

	private void hideEmptyState() {
		emptyView.setVisibility(View.GONE);
	}

	private void refreshCurrentOrders() {
		// The list is rebuilt from scratch on each call. When the booking manager is missing, the
		// app is relaunched and the header stays empty.
		currentOrders.clear();

		List<Order> convertOrders = new ArrayList<Order>();

		if (EDJApp.getInstance().getBookingManager() == null) {
			EDJApp.relaunch((Context)this);
		} else {
			List<BookingItem> bookingItems = EDJApp.getInstance().getBookingManager().getBookingItems();

			for (BookingItem bookingItem : bookingItems) {
				Booking booking = bookingItem.getBooking();

				if (booking != null) {
					// A pending booking has no real order yet, so it is wrapped in an Order
					// carrying the booking's id, time, addresses, type, phone and creation time.
					// Otherwise each order of the booking is added with the booking's type copied
					// onto it.
					if (BookingManager.isPendingBooking(bookingItem)) {
						// 包装为Order对象
						Order wrapperOrder = new Order();
						wrapperOrder.setBookingId(booking.getBookingId());
						wrapperOrder.setBookingTime(String.valueOf(booking.getBookingTime()));
						wrapperOrder.setStartAddress(booking.getStartLocation().getName());
						wrapperOrder.setEndAddress(booking.getEndLocation().getName());
						wrapperOrder.setBookingType(booking.getBookingType());
						wrapperOrder.setPhone(booking.getPhone());
						wrapperOrder.setCreateTime(booking.getCreateTime());

						convertOrders.add(wrapperOrder);
					} else {
						for (Order order : booking.getOrders()) {
							order.setBookingType(booking.getBookingType());
							convertOrders.add(order);
						}
					}
				}
			}

			if (convertOrders.size() > 0) {
				currentOrders.addAll(convertOrders);
			}

			currentOrderAdapter.setOrders(currentOrders);
		}

	}
	
	private void requestOrderHistory(final String sessionToken) {
		// Nothing happens for an empty token. When offline with an adapter that holds no rows, the
		// network-error view is shown and no request is sent; in every other case the empty view
		// is hidden first.
		if (!TextUtils.isEmpty(sessionToken)) {
			showWaiting();
			if (!AppUtil.isNetworkAvailable(this)&&historyAdapter!=null&& historyAdapter.getCount() ==0) {
				hideWaiting();
				showNetworkError();
				return;
			} else {
				hideEmptyState();
			}
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("method", "c.order.history.list");
			params.put("token", sessionToken);
			params.put("pageNo", String.valueOf(pageNo));
			params.put("pageSize", String.valueOf(pageSize));
			ApiClient.request(params, false, new ApiCallback() {
				@Override
				public void onResponse(String url, JSONObject json,
						AjaxStatus response) {
					synchronized (SYNC_UPDATE_LOCK) {
						hideWaiting();
						// A null JSON body is treated as a network failure: the list, the header
						// and the edit button are all hidden.
						if (json == null) {
							showNetworkError();
							historyListView.setVisibility(View.GONE);
							currentOrderHeader.setVisibility(View.GONE);
							btnRight.setVisibility(View.GONE);
							
						} else {
							resultCode = json.optInt("code");
							resultMessage = json.optString("message");
							currentOrderHeader.setVisibility(View.VISIBLE);
							// TODO 需要对Json各个内容进行判空 否则有可能产生空指针异常
							if (resultCode == 0) {
								// Page 0 replaces the list, so refresh, reload after delete and
								// onOrderFinished all start over; later pages append.
								if (pageNo == 0) {
									historyOrders.clear();
								}
								JSONObject dataJson = json.optJSONObject("data");
								JSONArray orderList = dataJson.optJSONArray("orderList");
								tipMessage = dataJson.optString("tip_message");
								orderTotal = dataJson.optInt("orderCount");
								int len = orderList.length();
								for (int i = 0; i < len; i++) {
									JSONObject order = orderList.optJSONObject(i);
									String order_id = order.optString("order_id");
									// Ids in excludedOrderIds are skipped. can_comment is true
									// only when the server sends the integer 1.
									if(excludedOrderIds==null||!excludedOrderIds.contains(order_id)){
										String id = order.optString("id");
										String income = order.optString("income");
										String start_time = order.optString("start_time");
										String location_start = order.optString("location_start");
										String location_end = order.optString("location_end");
										String is_comment = order.optString("is_comment");
										boolean can_comment = order.optInt("can_comment")==1;
										HistoryOrderInfo info = new HistoryOrderInfo(id, order_id, income,
												start_time, location_start,
												location_end, is_comment, can_comment);
										historyOrders.add(info);
									}
								}
								
								historyAdapter.notifyDataSetChanged();
								Message msg = mHandler.obtainMessage();
								// The raw length of orderList, including skipped ids, goes to
								// handlerEDMessage so it can compare it with pageSize.
								msg.obj = len;
								msg.what = 0;
								mHandler.sendMessage(msg);
							} else if (resultCode == CASE_ERROR_CODE_1) {
								mHandler.sendEmptyMessage(CASE_ERROR_CODE_1);
							} else if (resultCode == CASE_ERROR_CODE_2) {
								mHandler.sendEmptyMessage(CASE_ERROR_CODE_2);
							}else{
								hideWaiting();
								ToastUtil2.show(OrderHistoryActivity.this, resultMessage);
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Delete success uses 10 so it cannot collide with page-loaded 0 or error codes 1 and 2 in
	 * handlerEDMessage.
	 */
	private static final int MSG_DELETE_SUCCESS = 10;
    private static final int CASE_ERROR_CODE_1 = 1;
    private static final int CASE_ERROR_CODE_2 = 2;
	private void deleteOrders(final String oids, int type) {
		// Without a token, the deletion stops with a toast asking the user to log in again, and no
		// request is made.
		if (TextUtils.isEmpty(UserSession.getToken())) {
			ToastUtil2.show(getApplicationContext(), "删除失败，请尝试重新登录删除该条纪录");
			return;
		}
		showWaiting(getString(R.string.pleasewait_waiting));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("method", "c.order.history.deletebatch");
		params.put("token", UserSession.getToken());
		params.put("orderIds", oids);
		params.put("type", String.valueOf(type));
		ApiClient.request(params, false, new ApiCallback() {
			@Override
			public void onResponse(String url, JSONObject json, AjaxStatus response) {
				// With no JSON, the loading dialog is hidden and a failure toast is shown.
				if (json == null) {
					hideWaiting();
					ToastUtil2.show(getApplicationContext(), "删除失败");
					return;
				}
				int code = json.optInt("code");
				// Codes other than 0, 1 and 2 are handled like code 2, showing the message.
				Message msg = mHandler.obtainMessage();
				msg.obj = json.optString("message");
				switch (code) {
					case 0:
						msg.what = MSG_DELETE_SUCCESS;
						break;

					case CASE_ERROR_CODE_1:
						msg.what = CASE_ERROR_CODE_1;
						break;
						
					case CASE_ERROR_CODE_2:
						msg.what = CASE_ERROR_CODE_2;
						break;
					default:
						msg.what = CASE_ERROR_CODE_2;
						break;
				}
				mHandler.sendMessage(msg);
			}
		});
	}

    /**
     * Of the BookingCallback methods, only onOrderFinished does anything; the others have empty
     * bodies.
     */
    @Override
    public void onOrderCancelled(String orderId) {

    }

    @Override
    public void onOrderCouponChanged(String orderId, String couponDebitId) {

    }

    @Override
    public void onOrderAccepted(String orderId) {

    }

    @Override
    public void onOrderUpdated(String orderId, Order order) {

    }

    @Override
    public void onOrderFinished(String orderId, Order order) {
        // A completed order with pay status 0 reloads the first history page, so the finished
        // order shows up in the history list.
        if (order != null) {
            Boolean isCompleted = (order.getStatus() == OrderState.Completed || order.getStatus() == OrderState.Completed1);
            Boolean isUnPaid = order.getPayStatus() == 0;
            if (isCompleted && isUnPaid) {
                pageNo = 0;
                requestOrderHistory(UserSession.getToken());
            }
        }
    }

    @Override
    public void onDriverArrived(String orderId) {

    }

    @Override
    public void onOrderRated(String orderId, String rating) {

    }

    @Override
    public void onOrderTraceUpdated(String orderId, OrderTraceInfo orderTraceInfo) {

    }

    @Override
    public void onOrderStarted(String orderId) {

    }

    @Override
    public void onOrderRemoved(String orderId) {

    }
}
