/*
 * Shows the logged-in user's order history as a paged pull-to-refresh list, with an edit mode for
 * deleting selected orders or all of them, and opens a detail screen when a row is tapped.
 * reQuestInfoView sends a page request. Its callback fills the shared list field and posts message
 * 0 to handlerEDMessage, which sets the footer, the empty view and the button visibility. Deletion
 * goes from onClick through a confirmation dialog to deleteOrderByIdS. Its callback posts
 * MSG_DELETE_ORDER_SUCCESS, so the handler drops the selected rows and reloads page 0. Results
 * from the detail screen come back through onActivityResult.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.ToastUtil2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.OrderHistoryAdapter;
import cn.obbetor.android.client.beans.HistoryOrderInfo;
import cn.obbetor.android.client.data.MessageManager;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.AsynTaskListener;
import cn.obbetor.android.client.data.network.AsynTaskManager;
import cn.obbetor.android.client.util.actions.Action2;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.DragListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private DragListView order_history_listview;
	private OrderHistoryAdapter adapter;
	private EDJEmptyView layoutNoData;

	private int code;
	private String message;

	/**
	 * Zero-based page index sent with each list request. Refresh and a successful delete reset it
	 * to 0, and load-more adds 1. A page-0 response replaces the whole list instead of appending
	 * to it.
	 */
	private int pageNo = 0;
	private int pageSize = 10;

	/**
	 * Rows backing the adapter. The request callback, the handler and onActivityResult all change
	 * this list, and the adapter is notified after each change.
	 */
	private ArrayList<HistoryOrderInfo> list = new ArrayList<HistoryOrderInfo>();

	/**
	 * Index into list (not the list-view position) of the order last opened, so a COMMENT_SUCCESS
	 * result can mark that row.
	 */
	private int lastPosition = 0;
	/**
	 * Total order count reported by the server. The handler compares it with list.size() to decide
	 * on the load-more footer, and a value of 0 or less shows the empty view.
	 */
	private int orderCount;

	/**
	 * Result codes checked in onActivityResult. 499 marks the opened row as commented, and 501
	 * removes the row at the returned position.
	 */
	public static final int COMMENT_SUCCESS = 499;

	public static final int DELETE_SUCCESS = 499 + 2;

	/**
	 * Handler what-value for a successful delete. It differs from the -1, 0, 1, 2 and 99999 values
	 * also sent to the same handler.
	 */
	private final int MSG_DELETE_ORDER_SUCCESS = 10;

	private LinearLayout layout_delete_historyorder;

	/**
	 * These string constants serve only as monitors for synchronized blocks; as interned literals
	 * they are shared with any other code that locks on the same text.
	 */
	private static final String SYNC_UPDATE_LIST_KEY = "SYNC_UPDATE_LIST_KEY";
	private static final String SYNC_UPDATE_KEY = "SYNC_UPDATE_KEY";

	/**
	 * Bumped for every list request. Each callback compares its captured copy with this field and
	 * returns early unless it belongs to the newest request, so a late reply to an older page
	 * cannot overwrite newer data.
	 */
	private int requestIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_order_history);
		setBtnText("", "编辑");
		setTopTopic(getString(R.string.history_order));
		btnLeft.setTextColor(getResources().getColor(R.color.btn_blue));
		btnLeft.setTextSize(20);
		btnLeft.setBackgroundColor(getResources().getColor(R.color.transparent));

		layoutNoData = (EDJEmptyView) findViewById(R.id.layout_no_data);

		order_history_listview = (DragListView) findViewById(R.id.order_history_listview);
		layout_delete_historyorder = (LinearLayout) findViewById(R.id.layout_delete_historyorder);
		layout_delete_historyorder.setOnClickListener(this);

		order_history_listview.setOnItemClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);

		// With no logged-in user, loadView is handed to LoginActivity.start as a Runnable instead
		// of being run here.
		if (!UserStatusManager.isLogin())
			LoginActivity.start(this, new Runnable() {

				@Override
				public void run() {
					loadView();
				}
			});
		else
			loadView();
	}

	/**
	 * Sets up refresh and load-more, binds the adapter to list, and loads page 0. Both listeners
	 * use the token current at the time of the request.
	 */
	private void loadView() {

		order_history_listview
				.setOnRefreshListener(new DragListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 刷新监听
						pageNo = 0;
						reQuestInfoView(UserStatusManager.getToken());
						// The refresh animation ends right after the request is sent, not when the
						// reply arrives. The handler calls onRefreshComplete again when it handles
						// the reply.
						order_history_listview.onRefreshComplete();
					}
				});

		order_history_listview
				.setOnLoadMoreListener(new DragListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() { // 加载更多监听
						pageNo += 1;
						reQuestInfoView(UserStatusManager.getToken());
					}
				});

		adapter = new OrderHistoryAdapter(this, list);
		order_history_listview.setAdapter(adapter);
		// Stays hidden until message 0 reports a positive orderCount.
		btnRight.setVisibility(View.INVISIBLE);
		reQuestInfoView(UserStatusManager.getToken());

		/**
		 * 将消息的状态置为已读
		 */
		try {
			// getExtras returns null when the intent has no extras. The resulting exception is
			// caught below, so the screen still loads.
			String messageId = getIntent().getExtras().getString("messageId");
			if (messageId != null) {
				MessageManager.getInstance().changeMessageInfoState(messageId,
						new Action2<Integer, String>() {

							@Override
							public void run(Integer state, String errMessage) {
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View realView,
			int position, long id) {

		if (adapter.getIsEditStyle()) {
			/** 编辑状态下点击item **/
			adapter.itemClickAction(position, realView);

		} else {
			// The list-view position is treated as one ahead of the index in list. For example,
			// position 1 opens list.get(0), and lastPosition becomes 0.
			lastPosition = position - 1;
			Intent intent = new Intent(OrderHistory.this,
					HistoryOrderDetail.class).putExtra("order_id",
					list.get(position - 1).order_id).putExtra("position",
					lastPosition);
			// onActivityResult switches only on the result code, so request code 100 is never
			// checked.
			startActivityForResult(intent, 100);
		}
	}

	@Override
	protected void handlerEDMessage(Message msg) {
		// Every message, including -1 and the unhandled 99999, hides the spinner and ends the
		// refresh animation.
		hideWaiting();
		order_history_listview.onRefreshComplete();

		switch (msg.what) {
		case -1:
			break;
		case MSG_DELETE_ORDER_SUCCESS:
			// Removing through the Iterator avoids a ConcurrentModificationException while the
			// list is being walked.
			for (Iterator<HistoryOrderInfo> iterator = list.iterator(); iterator
					.hasNext();) {
				HistoryOrderInfo order = iterator.next();
				if (order.is_select_delete) {
					iterator.remove();
				}
			}

			adapter.notifyDataSetChanged();
			ToastUtil2.show(getApplicationContext(), msg.obj.toString());
			// Page 0 is reloaded so the list matches the server after rows are removed locally.
			pageNo = 0;
			reQuestInfoView(UserStatusManager.getToken());
			break;
		case 0:
			synchronized (SYNC_UPDATE_LIST_KEY) {
				try {
					// msg.obj holds the number of rows in the page the server returned. It is
					// counted before filtering. Example: with orderCount 25, the first page gives
					// len 10 and list size 10, so the footer stays. The third page gives len 5, so
					// the footer is hidden.
					int len = (Integer) msg.obj;
					if (list.size() < orderCount && len >= 10) {
						order_history_listview.hideFooter();
						order_history_listview.showFooter();
					} else if (len < 10 || list.size() == 0 || list.size() == orderCount) {
						order_history_listview.hideFooter();
					}

					// With no orders, the empty view replaces the list, and both title buttons are
					// hidden so edit mode cannot be entered.
					if (orderCount <= 0) {
						layoutNoData.setVisibility(View.VISIBLE);
						btnRight.setVisibility(View.GONE);
						btnLeft.setVisibility(View.GONE);
						order_history_listview.setVisibility(View.GONE);
					} else {
						layoutNoData.setVisibility(View.GONE);
						btnRight.setVisibility(View.VISIBLE);
						btnLeft.setVisibility(View.VISIBLE);
						order_history_listview.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		case 2:
			// Falls back to the message field from the last list reply, because
			// sendEmptyMessage(2) carries no obj.
			ToastUtil2.show(getApplicationContext(),
					msg.obj != null ? msg.obj.toString() : message);
			break;
		default:
			break;
		}
	}

	private void reQuestInfoView(final String token) {
		// An empty token sends nothing: the counter is not bumped and no spinner is shown.
		if (!TextUtils.isEmpty(token)) {
			requestIndex++;
			final int reqIndex = requestIndex;
			showWaiting();
			Hashtable<String, String> map = new Hashtable<String, String>();
			map.put("method", "c.order.history.list");
			map.put("token", token);
			map.put("pageNo", String.valueOf(pageNo));
			map.put("pageSize", String.valueOf(pageSize));
			AsynTaskManager.execute(map, AsynTaskManager.GET, new AsynTaskListener() {

				@Override
				public void onTaskFinish(Object result) {
					synchronized (SYNC_UPDATE_KEY) {
						if (reqIndex != requestIndex) {
							return;// 去掉无用请求
						}
						// A null result is treated as a network failure. The error empty view is
						// shown here, and -1 is posted only so the handler hides the spinner.
						if (result == null) {
							layoutNoData.setVisibility(View.VISIBLE);
							layoutNoData.showNetworkError();
							order_history_listview.setVisibility(View.GONE);
							btnRight.setVisibility(View.GONE);
							mHandler.sendEmptyMessage(-1);
							return;
						}
						try {
							JSONObject json = new JSONObject(result.toString());
							code = json.optInt("code");
							message = json.optString("message");
							if (code == 0) {

								// Cleared only after the reply is parsed and code is 0, so a
								// failed refresh keeps the rows already shown.
								if (pageNo == 0) {
									list.clear();
								}
								JSONObject jsonData = json.optJSONObject("data");

								JSONArray jsonArray = jsonData
										.optJSONArray("orderList");

								orderCount = jsonData.optInt("orderCount");

								int len = jsonArray.length();
								for (int i = 0; i < len; i++) {
									JSONObject jsonObj = jsonArray
											.optJSONObject(i);
									String order_id = jsonObj
											.optString("order_id");
									// When filterData is set, any order whose order_id it contains
									// is skipped. len still counts the skipped rows.
									if (filterData == null
											|| !filterData.contains(order_id))
										list.add(new HistoryOrderInfo(
												jsonObj.optString("id"),
												order_id,
												jsonObj.optString("income"),
												jsonObj.optString("start_time"),
												jsonObj.optString("location_start"),
												jsonObj.optString("location_end"),
												jsonObj.optString("is_comment")));
								}

								adapter.notifyDataSetChanged();
								Message msg = mHandler.obtainMessage();
								msg.obj = len;
								msg.what = 0;
								mHandler.sendMessage(msg);

							} else if (code == 1) {
								mHandler.sendEmptyMessage(1);
							} else if (code == 2) {
								mHandler.sendEmptyMessage(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not valid JSON posts 99999. The handler's default
							// case ignores it, apart from hiding the spinner.
							mHandler.sendEmptyMessage(99999);
						}
					}
				}
			});
		}
	}

	/**
	 * 根据历史订单ID删除历史订单
	 * 
	 * @param order_id
	 * @param type
	 */

	private void deleteOrderByIdS(String order_id, int type) {
		// Sends a POST to delete orders. Type 1 carries the comma-separated ids built by
		// deleteSelectedOrder, and type 0 is sent with an empty id string by deleteAllOrders. With
		// no token, the user only gets a toast and no request is made.
		if (TextUtils.isEmpty(UserStatusManager.getToken()))
			ToastUtil2.show(getApplicationContext(), "删除失败，请尝试重新登录删除该条纪录");
		else {
			showWaiting(getString(R.string.pleasewait_waiting));
			Hashtable<String, String> map = new Hashtable<String, String>();
			map.put("method", "c.order.history.deletebatch");
			map.put("token", UserStatusManager.getToken());
			map.put("orderIds", order_id); // 1,2
			map.put("type", String.valueOf(type));

			AsynTaskManager.execute(map, AsynTaskManager.POST, new AsynTaskListener() {

				@Override
				public void onTaskFinish(Object result) {
					if (result == null) {
						mHandler.sendEmptyMessage(-1);
						return;
					}
					try {
						JSONObject jsonObj = new JSONObject(result.toString());
						// getInt and getString throw JSONException when the field is missing,
						// which leads to the 99999 branch.
						int code = jsonObj.getInt("code");
						Message msg = mHandler.obtainMessage();
						String message = jsonObj.getString("message");
						// The server message is attached for every code, and the handler shows it
						// as a toast on success.
						msg.obj = message;
						switch (code) {
						case 0:
							msg.what = MSG_DELETE_ORDER_SUCCESS;
							break;
						case 1:
							msg.what = 1;
							break;
						case 2:
							msg.what = 2;
							break;
						default:
							break;
						}
						mHandler.sendMessage(msg);

					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(99999);
					}

				}
			});

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_delete_historyorder:
			// Counts the rows selected in edit mode, so the confirmation dialog appears only when
			// at least one is chosen.
			int deleteNums = 0;
			for (HistoryOrderInfo info : list) {
				if (info.is_select_delete) {
					deleteNums++;
				}
			}
			if (deleteNums == 0) {
				ToastUtil2.show(getApplicationContext(), "请选择删除的订单");
			} else {
				showDeletedialog();
			}
			break;

		case R.id.btnLeft:
			// The left button acts as "delete all" only while edit mode is on.
			if (adapter.getIsEditStyle()) {
				showDeleAllMakeSureDialog();
			}
			break;
		case R.id.btnRight:
			// Toggles edit mode. Turning it on retitles both buttons and shows the delete bar.
			// Turning it off runs resetViewAfterDelete.
			if (!adapter.getIsEditStyle()) {
				btnRight.setText("完成");
				btnLeft.setText("全部删除");
				btnLeft.setVisibility(View.VISIBLE);
				adapter.setIsEditStyle(true);
				adapter.notifyDataSetChanged();
				layout_delete_historyorder.setVisibility(View.VISIBLE);
			} else {
				// 恢复状态
				resetViewAfterDelete();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Leaves edit mode and clears every selection flag. The adapter is notified before the flags
	 * are cleared.
	 */
	private void resetViewAfterDelete() {
		btnRight.setText("编辑");
		btnLeft.setVisibility(View.GONE);
		adapter.setIsEditStyle(false);
		adapter.notifyDataSetChanged();
		layout_delete_historyorder.setVisibility(View.GONE);
		for (HistoryOrderInfo info : list) {
			info.is_select_delete = false;
		}
	}

	/**
	 * Joins the selected order ids with commas and strips the trailing comma. For example, ids 7
	 * and 9 give "7,9,", then "7,9". The delete call needs at least one selected row, and onClick
	 * checks this before showing the dialog.
	 */
	private void deleteSelectedOrder() {
		StringBuffer buffer = new StringBuffer();
		for (HistoryOrderInfo order : list) {
			if (order.is_select_delete) {
				buffer.append(order.order_id);
				buffer.append(",");
			}
		}
		buffer.delete(buffer.length() - 1, buffer.length());

		deleteOrderByIdS(buffer.toString(), 1);
	}

	private List<String> filterData;

	/**
	 * Marks every row as selected so that, on success, the handler's removal loop empties the
	 * local list.
	 */
	private void deleteAllOrders() {
		for (HistoryOrderInfo orderInfo : list) {
			orderInfo.is_select_delete = true;
		}
		deleteOrderByIdS("", 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// COMMENT_SUCCESS relies on lastPosition set in onItemClick. DELETE_SUCCESS relies on a
		// "position" extra in the returned data.
		switch (resultCode) {
		case COMMENT_SUCCESS:
			list.get(lastPosition).is_comment = "Y";
			adapter.notifyDataSetChanged();
			break;
		case DELETE_SUCCESS:
			Bundle bundle = data.getExtras();
			list.remove(bundle.getInt("position"));
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key finishes the screen. If the "type" extra is "righttoleft", a custom exit
		// animation is used.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if ("righttoleft".equals(getIntent().getStringExtra("type")))
				overridePendingTransition(R.anim.activity_stick,
						R.anim.out_righttoleft);
		}

		return super.onKeyUp(keyCode, event);
	}

	/***
	 * 提示确认删除Dialog
	 */
	protected void showDeleAllMakeSureDialog() {
		// Asks the user to confirm before all orders are deleted.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认删除全部历史订单？");
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The order of these calls matters. resetViewAfterDelete clears all
						// selection flags, and deleteAllOrders then sets them all to true. In the
						// reverse order, the flags would be cleared, and the handler would remove
						// nothing locally.
						resetViewAfterDelete();
						deleteAllOrders();
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(getString(R.string.common_cancle),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/***
	 * 提示是否删除Dialog
	 */
	protected void showDeletedialog() {
		// Asks the user to confirm deleting the selected orders. Only the positive button sends
		// the request.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认要删除订单么？");
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteSelectedOrder();
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(getString(R.string.common_cancle),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

}
