/*
 * Shows the message thread of one feedback entry, named by the "feedback_id" extra, and lets the
 * user post a reply to it. Each resume and each pull-down reloads the thread through
 * NetFeedback.getFeedbackDetails. A successful reply is appended to the adapter locally instead of
 * being reloaded. Loads, sends, text edits and container resizes all call scrollToEnd, which posts
 * a delayed jump to the last row on the shared handler.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.FeedbackDetailAdapter;
import cn.obbetor.android.client.beans.FeedbackDetailItemInfo;
import cn.obbetor.android.client.data.network.NetFeedback;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.actions.Action2;
import cn.obbetor.android.client.util.actions.Action3;
import cn.obbetor.android.client.view.RefreshListHeaderView;
import cn.obbetor.android.client.view.SizeChangedLayout;
import cn.obbetor.android.client.widgets.RefreshListView;

import java.util.List;

public class FeedbackDetail extends BaseActivity implements View.OnClickListener {
    private EditText edtContent;
    private RefreshListView lvDetails;
    private Button btnSend;
    private FeedbackDetailAdapter adapter;
    private String feedbackId;
    private Handler handler;

    private SizeChangedLayout viewPageContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_feedback_detail);
        setTopTopic(getString(R.string.feedback));
        setBtnText("", "");
        // The activity must be started with a "feedback_id" string extra, as
        // FeedbackList.gotoDetail does; every load and reply reuses this id.
        feedbackId = this.getIntent().getExtras().getString("feedback_id");
        // Created in onCreate, so it is bound to the main thread and the runnables posted by
        // scrollToEnd may touch views.
        handler = new Handler();
        initViews();
    }

    @Override
    protected void onResume() {
        // The spinner shown here is dismissed by hideWaiting in the refresh callback, on success
        // and on failure alike; loading here rather than in onCreate refetches the thread whenever
        // the screen comes back.
        showWaiting();
        refresh();
        super.onResume();
    }

    private void initViews() {
        viewPageContainer = (SizeChangedLayout) this.findViewById(R.id.view_page_container);
        edtContent = (EditText) findViewById(R.id.edt_content);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        lvDetails = (RefreshListView) findViewById(R.id.lv_details);
        lvDetails.setRefreshHeader(new RefreshListHeaderView(this));
        lvDetails.setRefreshListener(new RefreshListView.RefreshListViewListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        adapter = new FeedbackDetailAdapter(this);
        lvDetails.setAdapter(adapter);
        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables sending, so send is only reached with non-empty text;
                // each edit also keeps the newest row in view.
                btnSend.setEnabled(!TextUtils.isEmpty(edtContent.getText().toString()));
                scrollToEnd();
            }
        });
        // Whenever the container changes size, the list is scrolled again so the last entry stays
        // visible.
        viewPageContainer.setSizeChangedListener(new SizeChangedLayout.SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                scrollToEnd();
                Logger.d("TEST", "sizechanged");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only btnSend registers this listener, so other views never reach send.
        if (v.equals(btnSend)) {
            showWaiting();
            send(edtContent.getText().toString());
        }
    }

    public void refresh() {
        // Status 0 means success; any other status shows the returned message as a toast.
        NetFeedback.getFeedbackDetails(feedbackId, new Action3<Integer, List<FeedbackDetailItemInfo>, String>() {
            @Override
            public void run(Integer status, List<FeedbackDetailItemInfo> details, String msg) {
                hideWaiting();
                // Called on both branches so the pull-down header always leaves its refreshing
                // state.
                lvDetails.clearRefreshState();
                if (status == 0) {
                    adapter.updateData(details);
                    scrollToEnd();
                } else {
                    ToastUtil2.show(FeedbackDetail.this, msg);
                }
            }
        });
    }

    private void scrollToEnd() {
        // The 100 ms delay lets pending data and size changes reach the list before it jumps to
        // the last row.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lvDetails.setSelection(lvDetails.getCount() - 1);
            }
        }, 100);
    }

    private void send(final String content) {
        NetFeedback.reply(feedbackId, content, new Action2<Integer, String>() {
            @Override
            public void run(Integer status, String msg) {
                hideWaiting();
                if (status == 0) {
                    // Mirrors the sent text as a new row with an empty update time and user 0, so
                    // the thread is not refetched after sending.
                    FeedbackDetailItemInfo itemInfo = new FeedbackDetailItemInfo();
                    itemInfo.setContent(content);
                    itemInfo.setUpdateTime("");
                    itemInfo.setUser(0);
                    adapter.addItem(itemInfo);
                    AppUtil.hideSoftInput(FeedbackDetail.this);
                    // Clearing the field fires afterTextChanged, which disables btnSend and
                    // schedules another scroll.
                    edtContent.setText("");
                    scrollToEnd();
                } else {
                    // On failure the typed text stays in the field, so the user can send it again.
                    ToastUtil2.show(FeedbackDetail.this, msg);
                }
            }
        });
    }

}
