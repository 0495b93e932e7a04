/*
 * Loads the customer's reservation orders page by page into a pull-to-refresh list, and opens
 * OrderDetailActivity when an order is tapped. doInBackground sends pageNo and pageSize in a
 * "customer.orderqueue.list" request. onTaskResult parses one page into a fresh local list and
 * posts msgListLoaded, msgEmptyList or msgListEnd, or codes 1 and 2 for server errors.
 * handlerEDMessage merges the page into the orderList field, which the adapter shares, and shows
 * or hides the footer by comparing the list's size with totalCount.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.OrderListAdapter;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.inquiry.InquiryBase;
import cn.obbetor.android.client.inquiry.InquiryRequest;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.views.MyListView;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends InquiryBase implements AdapterView.OnItemClickListener {
	// 第一页
	int pageIndex = 0;
	// 页面大小
	private final int pageSize = 10;
	// 合计项目数
	int totalCount = 0;
	// 页内项目数
	int pageItemCount;

	/**
	 * Handler codes for this screen, kept apart from the codes 1 and 2 used for server errors.
	 */
	private final int msgListLoaded = 3;
	private final int msgEmptyList = 4;
	private final int msgListEnd = 5;

	/**
	 * Backing list shared with OrderListAdapter; handlerEDMessage replaces or extends it.
	 */
	private ArrayList orderList = new ArrayList();
	private OrderListAdapter adapter;

	private MyListView listView;
	private String message;

	private String token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.order_list);
		super.showTopBar();
		super.setTopTopic(getString(R.string.reservation_order_list));

		btnRight.setVisibility(View.GONE);

		token = AppInfo.token;

		// 指定方式
		loadMode = 1;
		start2();

		listView = (MyListView) findViewById(R.id.order_listview);
		adapter = new OrderListAdapter(this, orderList);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new ListRefreshListener(this));
		listView.setOnLoadMoreListener(new ListLoadMoreListener(this));
		listView.setOnItemClickListener(this);
	}

	/**
	 * With 1 a loaded page replaces the held orders; any other value appends to them.
	 */
	int loadMode = 0;

	private final int msgRefresh = 500;

	// 重置分页状态
	void resetPaging() {
		// Zeroes the page index and both counters.
		pageIndex = 0;
		pageItemCount = 0;
		totalCount = 0;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Once more than 100 orders are held, no request is sent and null is returned.
		if (orderList.size() > 100) {
			return null;
		}

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		// Token值
		parameters.put("token", token);

		parameters.put("pageNo", String.valueOf(pageIndex));
		parameters.put("pageSize", String.valueOf(pageSize));
		parameters.put("method", "customer.orderqueue.list");
		listener = new InquiryRequest(parameters, 1);

		return listener != null ? listener.execute() : null;
	}

	/**
	 * 提取服务器返回数据
	 */
	@Override
	protected final void onTaskResult(Object requestResult) throws JSONException {

		String result = (String) requestResult;

		ArrayList orderList = null;

		JSONObject json = null;
		JSONArray array = null;

		// 操作结果
		if (null != result) {
			// 取得订单列表
			orderList = new ArrayList();

			json = new JSONObject(result);

			String status = json.getString("code");

			if ("0".equals(status)) {
				array = json.getJSONArray("orderList");
				totalCount = json.getInt("orderCount");

				pageItemCount = 0;

				// Counts the entries on the current page. For example, with pageSize 10 and
				// totalCount 25: page 0 gets 10, and page 2 (start 20, next 30) gets 25 - 20 = 5.
				// A page starting at or past totalCount gets 0.
				if (totalCount < pageSize) {
					pageItemCount = totalCount;
				} else {
					int pageIndexStart = pageIndex * pageSize;
					int pageIndexNext = (pageIndex + 1) * pageSize;

					// 整数页
					if (totalCount >= pageIndexNext) {
						pageItemCount = pageSize;
					}
					// 非整数页
					if (pageIndexStart < totalCount
							&& totalCount < pageIndexNext) {
						pageItemCount = totalCount - pageIndexStart;
					}
				}

				// The array must hold at least pageItemCount entries, or getJSONObject throws
				// JSONException.
				for (int i = 0; i < pageItemCount; i++) {

					JSONObject object = array.getJSONObject(i);
					String order_drivers_count = object
							.getString("order_drivers_count");
					String order_time = object.getString("order_time");
					String order_customer_phone = object
							.getString("order_customer_phone");
					String order_street_name = object
							.getString("order_street_name");
					String order_timedelta_from_now_on = object
							.getString("order_timedelta_from_now_on");

					String orderId = object.getString("order_id");
					String orderStatus = object.getString("order_status");
					//联系人电话
					String contactPhone = object.getString("order_contact_phone");

					OrderInfo temp = new OrderInfo(order_drivers_count,
							order_time, order_customer_phone,
							order_street_name, order_timedelta_from_now_on,
							orderId, orderStatus, contactPhone, "");
					orderList.add(temp);
				}
			} else if ("1".equals(status)) {
				message = json.getString("message");
				mHandler.sendEmptyMessage(1);
				orderList = null;
			} else if ("2".equals(status)) {
				message = json.getString("message");
				mHandler.sendEmptyMessage(2);
				orderList = null;
			}

		}

		// Three cases lead to msgEmptyList or msgListEnd instead of a loaded list: an empty page,
		// a null result, or an error code (which also posts 1 or 2). msgEmptyList is chosen only
		// when nothing is held and pageIndex is 0.
		if (orderList != null) {
			if (orderList.size() > 0) {
				Message msg = mHandler.obtainMessage();
				msg.what = msgListLoaded;
				Bundle data = new Bundle();
				data.putParcelableArrayList("list", orderList);
				msg.setData(data);
				mHandler.sendMessage(msg);
			} else {
				if (pageIndex == 0 && this.orderList.size() == 0) {
					mHandler.sendEmptyMessage(msgEmptyList);
				} else {
					mHandler.sendEmptyMessage(msgListEnd);
				}
			}
		} else {
			if (pageIndex == 0 && this.orderList.size() == 0) {
				mHandler.sendEmptyMessage(msgEmptyList);
			} else {
				mHandler.sendEmptyMessage(msgListEnd);
			}
		}

	}

	@Override
	protected final void showMessage(int method, String mess) {
		if (mess == null) {
			mess = getString(R.string.default_waiting);
		}
		if (method == 1) {
			ToastUtil2.show(this, mess);
		} else if (method == 2) {
			// The dialog is created once and reused, and progressCancelled is reset before each
			// show.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			// 设置ProgressDialog 的进度条风格
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// 设置ProgressDialog 是否可以按退回键取消
			progressDialog.setCancelable(true);
			// 设置ProgressDialog 提示信息
			progressDialog.setMessage(mess);
			progressDialog.setOnCancelListener(new ProgressCancelListener(this));
			progressDialog.setOnDismissListener(new ProgressDismissListener(this));
			progressCancelled = false;
			progressDialog.show();
		}
	}

	@Override
	protected final void handlerEDMessage(Message msg) {
		switch (msg.what) {
		case 1:
			ToastUtil2.show(this.getApplicationContext(), message);
			this.finish();
			break;
		case 2:
			ToastUtil2.show(this.getApplicationContext(), message);
			AppUtil.clearLoginInfo(this.getApplicationContext());
			ReservationOrders.loginStep = 0;
			this.finish();
			break;
		case msgListEnd:
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			break;
		case msgEmptyList:
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			break;
		case msgListLoaded:
			Bundle data = msg.getData();
			if (data != null) {
				ArrayList orderList = data.getParcelableArrayList("list");
				if (orderList != null && orderList.size() > 0) {
					// In replace mode the held list is cleared only when the new page has entries,
					// so an empty page keeps the old list.
					if (loadMode == 1) {
						this.orderList.clear();
					}
					this.orderList.addAll(orderList);
				}

				int listSize = this.orderList.size();

				// For example, 10 held out of 25 shows the footer, while 25 out of 25, or an empty
				// list, hides it.
				if (listSize == 0 || listSize == totalCount) {
					listView.hideFooter();
				} else if (listSize < totalCount) {
					listView.showFooter();
					listView.onLoadComplete();
				}

				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
			break;
		case msgRefresh:
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int position, long id) {
		Intent activity = new Intent(this, OrderDetailActivity.class);
		// List positions are one ahead of orderList indexes, so position 1 opens the order at
		// index 0.
		activity.putExtra("orderId", ((OrderInfo)orderList.get(position - 1)).orderId);
		startActivity(activity);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 关闭下拉刷新
		listView.onRefreshComplete();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// loginStep is reset to 0 by the code-2 handlers in both activities, so returning here
		// after the login is cleared closes this list.
		if (ReservationOrders.loginStep == 0) {
			this.finish();
		}
	}
}
