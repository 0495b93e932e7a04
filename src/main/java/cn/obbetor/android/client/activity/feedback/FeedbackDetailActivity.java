/*
 * Shows one feedback thread, whose id comes from the "feedback_id" extra, and lets the user reply.
 * Each resume and each pull to refresh reload the thread into FeedbackDetailAdapter and jump to
 * the top. A reply is sent as typed. On success it is appended locally without a reload, the
 * keyboard is hidden and the field cleared. A shared Handler delays each jump to the last row.
 */
package cn.obbetor.android.client.activity.feedback;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.adapter.FeedbackDetailAdapter;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.beans.FeedbackDetail;
import cn.obbetor.android.client.beans.FeedbackDetailItemInfo;
import cn.obbetor.android.client.data.api.FeedbackApi;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.callback.ConfigCallback;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.view.RefreshListHeaderView;
import cn.obbetor.android.client.view.SizeChangedLayout;
import cn.obbetor.android.client.widgets.RefreshListView;

public class FeedbackDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private RefreshListView listView;
	private Button sendButton;
	private EditText inputEdit;
	private FeedbackDetailAdapter adapter;
	private Handler handler;
	private String feedbackId;
	private SizeChangedLayout containerLayout;
	private Boolean autoScroll = true;
	private Logger logger = Logger.create(getClass().getSimpleName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_feedback_detail);
		setTopTopic(getString(R.string.feedback_detail_title));
		setBtnText("", "");
		setLeftBtnBak(R.drawable.btn_title_back);

		// Expects the starting intent to carry extras holding feedback_id.
		feedbackId = getIntent().getExtras().getString("feedback_id");
		handler = new Handler();

		initViews();

	}

	@Override
	protected void onResume() {

		// The waiting indicator is hidden in the load callback, whatever the result.
		showWaiting();
		loadDetails();
		super.onResume();
	}

	private void initViews() {
		containerLayout = (SizeChangedLayout) findViewById(R.id.view_page_container);
		inputEdit = (EditText) findViewById(R.id.edt_content);
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);

		listView = (RefreshListView) findViewById(R.id.lv_details);
		listView.setRefreshHeader(new RefreshListHeaderView(this));
		listView.setRefreshListener(new RefreshListView.RefreshListViewListener() {

			@Override
			public void onRefresh() {
				loadDetails();

			}
		});

		adapter = new FeedbackDetailAdapter(this);
		listView.setAdapter(adapter);
		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Send is enabled only while the field holds text. Clearing it after a successful
				// reply disables it again.
				sendButton.setEnabled(!TextUtils.isEmpty(inputEdit.getText()
						.toString()));
				// Every edit also schedules a jump to the last row.
				scrollToBottom();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			sendContent();
			break;

		default:
			break;
		}
	}

	private void sendContent() {
		showWaiting();
		// Sent without trimming. The watcher's empty check is the only guard.
		String content = inputEdit.getText().toString();
		submitContent(content);

	}

	public void loadDetails() {

		FeedbackApi.getFeedbackDetail(feedbackId,	new ConfigCallback<Integer, FeedbackDetail, String>() {

					@Override
					public void onResult(Integer integer,FeedbackDetail data, String s) {
						hideWaiting();
						listView.clearRefreshState();

						// Code 0 replaces all rows with data.feedbacks. Any other code shows the
						// server's message and leaves the rows as they were.
						if (integer == 0) {
							adapter.updateData(data.feedbacks);
							scrollToTop();
						} else {
							ToastUtil2.show(FeedbackDetailActivity.this, s);
						}
					}

				});

	}

	private void scrollToBottom() {

		handler.postDelayed(new Runnable() {
			public void run() {
				// getCount is read when the runnable runs, 100 ms after posting, so rows added in
				// the meantime are counted.
				listView.setSelection(listView.getCount() - 1);
			}
		}, 100);
	}

	private void scrollToTop() {
		listView.setSelection(0);
	}

	private void submitContent(final String content) {

		FeedbackApi.replyFeedback(feedbackId,content, new ResultCallback2<Integer, String>() {

			@Override
			public void onResult(Integer integer, String s) {
				hideWaiting();
				if (integer == 0) {

					// The reply shows at once from local data, with an empty update time and user
					// set to 0, rather than waiting for a reload.
					FeedbackDetailItemInfo item = new FeedbackDetailItemInfo();
					item.setContent(content);
					item.setUpdateTime("");
					item.setUser(0);
					adapter.addItem(item);
					AppUtil.hideSoftInput(FeedbackDetailActivity.this);
					// Clearing the field fires the watcher, which disables send and schedules
					// another scroll.
					inputEdit.setText("");
					scrollToBottom();
				} else {
					ToastUtil2.show(FeedbackDetailActivity.this, s);
				}
			}
		});
	}
}
