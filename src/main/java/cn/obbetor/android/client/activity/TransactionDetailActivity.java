/*
 * Lists the user's transaction records page by page from the c.my.feelist API, with
 * pull-to-refresh to reload and load-more to fetch the next page. requestTransactions sends the
 * type, the min_id cursor and a page size of 10. Its callback appends parsed TransactionInfo items
 * to the list shared with the adapter, moves the cursor to the last item's id, and posts a Message
 * to the handler. handleUiMessage then hides the waiting indicator, refreshes the adapter, toggles
 * load-more from the page size and shows or hides the empty view. A sequence number makes only the
 * latest request's response count.
 */
package cn.obbetor.android.client.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.adapter.TransactionAdapter;
import cn.obbetor.android.client.model.beans.TransactionInfo;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.api.ApiCallback;
import cn.obbetor.android.client.data.api.ApiClient;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.DragListView;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易明细
 */
public class TransactionDetailActivity extends BaseActivity {

	private final static String FEELIST_METHOD = "c.my.feelist";

	private final static String TYPE_ALL = "0";
	/**
	 * Cursor value that means start from the first page; refresh resets minId to this exact
	 * constant.
	 */
	private final static String DEFAULT_MIN_ID = "0";
	private static final int PAGE_SIZE = 10;

	private DragListView listView;

	private EDJEmptyView emptyView;

	private List<TransactionInfo> transactions;
	private TransactionAdapter adapter;

	private Logger logger = Logger.create("TransactionList");

	private String type = TYPE_ALL;

	private String minId = DEFAULT_MIN_ID;

	/**
	 * Incremented per request. A response is acted on only if its captured id still equals this
	 * value, so results of superseded requests are dropped.
	 */
	private int requestSeq = 0;

	/**
	 * Set true after the first successful response; it decides whether the waiting indicator shows
	 * and how a null response is handled.
	 */
	private boolean hasLoaded = false;

	/**
	 * Messages use what -1 for a network failure and what 0 for a loaded page, with arg1 holding
	 * the item count.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TransactionDetailActivity.this.handleUiMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.view_transaction);
		setTopTopic(getString(R.string.menu_recharge_detail));
		setLeftBtnBak(R.drawable.btn_title_back);
		initViews();
		refreshIfNotLoaded();
	}

	private void initViews() {
		bindViews();
		listView.setAdapter(adapter);
		// The list stays hidden until a response arrives and the callback makes it visible.
		listView.setVisibility(View.GONE);
		notifyAdapter();
	}

	public void refreshIfNotLoaded() {
		if (!hasLoaded) {
			requestTransactions();
		}
	}

	private void bindViews() {
		listView = (DragListView) findViewById(R.id.lv_transaction);
		emptyView = (EDJEmptyView) findViewById(R.id.layout_no_trans_record);
		transactions = new ArrayList<TransactionInfo>();
		adapter = new TransactionAdapter(TransactionDetailActivity.this, transactions);
		listView.setOnRefreshListener(new DragListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting the cursor makes the next successful response replace the list instead
				// of appending to it.
				minId = DEFAULT_MIN_ID;
				requestTransactions();					
			}
		});
		
		listView.setOnLoadMoreListener(new DragListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				requestTransactions();					
			}
		});
	}

	public void notifyAdapter() {
		adapter.notifyDataSetChanged();
	}

	protected void handleUiMessage(Message msg) {
		hideWaiting();
		switch (msg.what) {
		case -1:
			ToastUtil2.show(TransactionDetailActivity.this, R.string.network_connection_failure);
			break;
		case 0: {
			adapter.notifyDataSetChanged();
			// 小于PAGE_SIZE条则说明没有更多数据了
			if (msg.arg1 < PAGE_SIZE) {
				listView.onRefreshComplete();
				listView.onLoadMoreComplete();
				listView.setLoadMoreEnabled(false);
			} else {
				listView.onLoadMoreComplete();
				listView.setLoadMoreEnabled(true);
			}

			if(transactions != null && transactions.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setMessage("暂无交易记录");
				emptyView.setImage(R.drawable.placeholder_no_consume);
			} else {
				emptyView.setVisibility(View.GONE);
			}

	         // The cursor is still the default only when no item has moved it, e.g. a first page
	         // with no data. In that case the refresh ends and load-more is turned off.
	         if(minId == DEFAULT_MIN_ID) {
	                if(UserSession.getUserInfo().getIsAddtionalCard()) {
	                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
	                    params.topMargin = 0;
	                }
				listView.onRefreshComplete();
				listView.setLoadMoreEnabled(false);
			}
		}
			break;
		}
	}

	private void requestTransactions() {
		// Only the first load shows a blocking waiting indicator; refresh and load-more rely on
		// the list's own indicators.
		if (!hasLoaded) {
			showWaiting(getString(R.string.default_waiting));
		}

		// Offline with nothing listed yet: stop here and show the empty view without sending a
		// request. When items are already listed, the request still goes out and its failure is
		// handled in the callback.
		if (!AppUtil.isNetworkAvailable(this) && transactions != null && transactions.size() == 0) {
            hideWaiting();
		    listView.onRefreshComplete();
		    showEmptyView();
		    return;
		}
		 
		hideEmptyView();

		requestSeq++;
		final int requestId = requestSeq;

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("method", FEELIST_METHOD);
		params.put("token", UserSession.getToken());
		params.put("type", type);
		params.put("min_id", minId);
		params.put("count", String.valueOf(PAGE_SIZE));

		logger.debug("request type and minId:" + type + "/" + minId);

		ApiClient.request(params, false, new ApiCallback() {

			@Override
			public void onResponse(String requestTag, JSONObject response, AjaxStatus error) {
				// Every response ends the pull-to-refresh state, including one that is then
				// ignored as stale.
				listView.onRefreshComplete();
				if (requestId == requestSeq) {
					// A null response is a failure. Before any successful load, the list is hidden
					// and the empty view shown, with a network toast via handler code -1. After
					// that, only a toast is shown and load-more is ended, keeping the current
					// items.
					if (response == null) {
						if (!hasLoaded) {
							handler.sendEmptyMessage(-1);
							listView.onRefreshComplete();
							listView.setLoadMoreEnabled(false);
							listView.setVisibility(View.GONE);
							showEmptyView();
							
							return;
						} else {
							ToastUtil2.show(TransactionDetailActivity.this,
									getString(R.string.network_error_emptyview));
							listView.onLoadMoreComplete();
							return;
						}
					}
					listView.setVisibility(View.VISIBLE);

					try {
						String code = response.optString("code");
						String message = response.optString("message", "");
						if ("0".equals(code)) {

							// At the default cursor this page replaces the list; otherwise it is
							// appended.
							if (minId == DEFAULT_MIN_ID) {
								transactions.clear();
							}
							hasLoaded = true;
							JSONArray data = response.optJSONArray("data");
							if (data != null) {
								int lenght = data.length();
								for (int i = 0; i < lenght; i++) {
									final JSONObject item = data.optJSONObject(i);
									// Each item is mapped to TransactionInfo by Gson from its JSON
									// text.
									final TransactionInfo transaction = new com.google.gson.Gson().fromJson(item.toString(), TransactionInfo.class);
									transactions.add(transaction);

									// 记录最后一次请求的minId
									if (i == data.length() - 1) {
										minId = transaction.getId();
									}
								}

								Message msg = handler.obtainMessage();
								msg.what = 0;
								msg.arg1 = lenght;
								handler.sendMessage(msg);
							} else {
								// With no data array, what 0 is sent with arg1 0, which the
								// handler treats as the final page.
								handler.sendEmptyMessage(0);
							}

						} else {

							// A non-zero code shows the server message and leaves the list and the
							// cursor unchanged.
							hideWaiting();
							listView.onLoadMoreComplete();
							ToastUtil2.show(TransactionDetailActivity.this, message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		});

	}

	private void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
	}

	private void showEmptyView() {
		// Resets the empty view, then places it at the top of its layout with a fixed content
		// offset before showing it.
		emptyView.reset();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
		params.topMargin = 0; 
		emptyView.setLayoutParams(params);
		emptyView.setContentTopMargin(75);		
		emptyView.setVisibility(View.VISIBLE);		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears and drops the list shared with the adapter when the activity ends.
		if (transactions != null) {
			transactions.clear();
			transactions = null;
		}
	}
}
