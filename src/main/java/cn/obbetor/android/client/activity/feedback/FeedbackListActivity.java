/*
 * Lists the user's feedback and complaints. It opens one on tap, or by itself when autoJump is set
 * and the list holds exactly one item. Each resume reloads the list and marks everything read for
 * the session user, while a pull to refresh reloads only the list. Type "1" opens
 * ComplainDetailActivity and any other type FeedbackDetailActivity, both given the "feedback_id"
 * extra they read. The title bar's right button calls the service phone, falling back to the
 * dialer.
 */
package cn.obbetor.android.client.activity.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.adapter.FeedbackListAdapter;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.beans.FeedbackItemInfo;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.controller.event.CommentEvent;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.api.FeedbackApi;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.callback.ConfigCallback;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.view.RefreshListHeaderView;
import cn.obbetor.android.client.widgets.RefreshListView;

import java.util.List;

public class FeedbackListActivity extends BaseActivity implements View.OnClickListener {

	private RefreshListView listView;
	private FeedbackListAdapter adapter;
	private EDJEmptyView emptyView;
	/**
	 * One-shot flag. It is set by the "autoJump" extra or by refreshAndJump, and cleared by the
	 * next successful load whatever the list size.
	 */
	private boolean autoJump = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_feedback_list);
		setTopTopic(getString(R.string.feedback));
		setBtnText("", getString(R.string.service_phone));
		setLeftBtnBak(R.drawable.btn_title_back);
		btnRight.setOnClickListener(this);

		readArgs();

		initViews();
	}

	@Override
	protected void onResume() {
		// Runs on each return to the screen, so the list and the read state are fetched again
		// after visiting a detail screen.
		showWaiting();
		loadFeedbacks();
		markAllRead();
		super.onResume();
	}

	private void markAllRead() {
		// Marks every item read for the current session user. Only on code 0 is the empty
		// CommentEvent posted to the app event bus.
		FeedbackApi.setAllRead(UserSession.getUserId(), new ResultCallback2<Integer, String>() {
					@Override
					public void onResult(Integer code, String msg) {
						//清除反馈标为已读
						if(code == 0){
							AppGlobals.eventBus.post(new CommentEvent(""));
						}
					}
				});
	}


	private void initViews() {
		emptyView = (EDJEmptyView) findViewById(R.id.emptyView);
		listView = (RefreshListView) findViewById(R.id.lv_feedbacks);
		listView.setRefreshHeader(new RefreshListHeaderView(this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Guards against repeated taps opening the same detail twice.
				if (!AppUtil.isFastClick()) {
					FeedbackItemInfo fb = (FeedbackItemInfo) adapter
							.getItem((int) id);
					openDetail(fb);
				}
			}
		});

		listView.setRefreshListener(new RefreshListView.RefreshListViewListener() {

			@Override
			public void onRefresh() {
				loadFeedbacks();
			}
		});

		adapter = new FeedbackListAdapter(this);
		listView.setAdapter(adapter);

	}

	private void readArgs() {

		if (null != getIntent() && null != getIntent().getExtras()) {
			// Without the key, autoJump keeps its false default.
			if (getIntent().getExtras().containsKey("autoJump")) {
				autoJump = (Boolean) getIntent().getExtras().getBoolean(
						"autoJump");
			}
		}
	}

	/**
	 * Reloads the list and, if it then holds exactly one item, opens that item's detail.
	 */
	public void refreshAndJump() {
		autoJump = true;
		loadFeedbacks();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRight:
			callService();
			break;
		default:
			break;
		}

	}

	private void callService() {
		try {
			// 直接拨打客服电话
            Intent intent = new Intent(
                    Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.btn_phonenumber)));
			// NEW_TASK is set on both this intent and the fallback dial intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			// 如果拨号失败则直接改为dial
            Intent intent = new Intent(
                    Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.btn_phonenumber)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

	}

	private void showLoading() {
		emptyView.showDefault();
		emptyView.setVisibility(View.VISIBLE);
	}

	private void showEmptyState() {
		emptyView.setMessage("暂无反馈");
		emptyView.setImage(R.drawable.placeholder_no_feedback);
		emptyView.setVisibility(View.VISIBLE);
	}

	private void hideEmpty() {
		emptyView.setVisibility(View.GONE);
	}

	public void loadFeedbacks() {

		// Offline with an empty list, the default placeholder shows and the refresh header is
		// reset without a request. Offline with rows already shown, the request still goes out.
		if (!AppUtil.isNetworkAvailable(this) && adapter != null && adapter.getCount() == 0) {
			hideWaiting();
			showLoading();
			listView.clearRefreshState();
		} else {
			hideEmpty();

			FeedbackApi.getFeedbackList(new ConfigCallback<Integer, List<FeedbackItemInfo>, String>() {

						@Override
						public void onResult(Integer integer,
								List<FeedbackItemInfo> feedbackItemInfos, String s) {
							FeedbackListActivity.this.hideWaiting();

							hideEmpty();
							listView.clearRefreshState();

							if (integer == 0) {
								adapter.setData(feedbackItemInfos);
								// A successful load with no items shows the "暂无反馈" placeholder.
								// hideEmpty has already removed any earlier placeholder.
								if (adapter.getCount() == 0) {
									showEmptyState();
								}
								// Example: with autoJump true and two items, the flag is cleared
								// and nothing opens. With one item, that item's detail opens.
								if (autoJump) {
									autoJump = false;
									if (feedbackItemInfos.size() == 1) {
										openDetail(feedbackItemInfos.get(0));
									}
								}
							} else {
								ToastUtil2.show(FeedbackListActivity.this, s);
							}
						}
					});
		}
	}

	/**
	 * 打开详情
	 * 
	 * @param item
	 */
	private void openDetail(FeedbackItemInfo item) {
		if ("1".equals(item.getType())) {
			// 投诉
			Intent intent = new Intent(this, ComplainDetailActivity.class);
			intent.putExtra("feedback_id", item.getId());
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, FeedbackDetailActivity.class);
			intent.putExtra("feedback_id", item.getId());
			startActivity(intent);
		}
	}

}
