/*
 * Lists the user's feedback threads, reloading them with NetFeedback.getFeedbacks on every resume
 * and every pull-down and showing an empty view when none come back. Tapping a row opens
 * FeedbackDetail with that item's id; the right title button opens FeedBack to write new feedback.
 * The autoJump flag, set from the "autoJump" extra or by refreshAndAutoJump, is consumed by the
 * next successful non-empty load, which opens the detail screen only when exactly one thread
 * exists.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.FeedbackListAdapter;
import cn.obbetor.android.client.beans.FeedbackItemInfo;
import cn.obbetor.android.client.data.network.NetFeedback;
import cn.obbetor.android.client.util.actions.Action3;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.view.RefreshListHeaderView;
import cn.obbetor.android.client.widgets.RefreshListView;

import java.util.List;

public class FeedbackList extends BaseActivity implements View.OnClickListener {

    private RefreshListView lvFeedbacks;
    private FeedbackListAdapter adapter;
    private EDJEmptyView emptyView;
    private boolean autoJump = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_feedback_list);
        setTopTopic(getString(R.string.feedback));
        setBtnText("", getString(R.string.write_feedback));
        // This is the only view given this listener, which is why onClick does not check its
        // argument.
        btnRight.setOnClickListener(this);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        showWaiting();
        refresh();
        super.onResume();
    }

    private void initViews() {
        emptyView = (EDJEmptyView) findViewById(R.id.emptyView);
        lvFeedbacks = (RefreshListView) findViewById(R.id.lv_feedbacks);
        lvFeedbacks.setRefreshHeader(new RefreshListHeaderView(this));
        lvFeedbacks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, not the position, is used as the adapter index, so the adapter's ids
                // must equal data indexes.
                FeedbackItemInfo item = (FeedbackItemInfo) adapter.getItem((int) id);
                gotoDetail(item);
            }
        });
        lvFeedbacks.setRefreshListener(new RefreshListView.RefreshListViewListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        adapter = new FeedbackListAdapter(this);
        lvFeedbacks.setAdapter(adapter);
    }

    private void initData() {
        // Each step is checked, so a missing intent, missing extras or missing key leaves autoJump
        // false.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("autoJump")) {
            autoJump = getIntent().getExtras().getBoolean("autoJump");
        }
    }

    /**
     * Sets the flag before loading so that this load may open the single thread directly.
     */
    public void refreshAndAutoJump() {
        autoJump = true;
        refresh();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, FeedBack.class);
        startActivity(intent);
    }

    public void refresh() {
        NetFeedback.getFeedbacks(new Action3<Integer, List<FeedbackItemInfo>, String>() {
            @Override
            public void run(Integer status, List<FeedbackItemInfo> feedbacks, String msg) {
                hideWaiting();
                // The empty view is hidden before every result; it reappears only for a successful
                // empty list and stays hidden after a failure.
                hideEmptyView();
                lvFeedbacks.clearRefreshState();
                if (status == 0) {
                    adapter.setData(feedbacks);
                    if (feedbacks.size() == 0) {
                        showEmptyView();
                    } else if (autoJump) {
                        // Cleared on any non-empty load, so with three threads no jump happens and
                        // later refreshes will not jump either.
                        autoJump = false;
                        if (feedbacks.size() == 1) {
                            gotoDetail(feedbacks.get(0));
                        }
                    }
                } else {
                    ToastUtil2.show(FeedbackList.this, msg);
                }
            }
        });
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    private void gotoDetail(FeedbackItemInfo item) {
        Intent intent = new Intent(this, FeedbackDetail.class);
        // The key must match the one FeedbackDetail reads in onCreate.
        intent.putExtra("feedback_id", item.getId());
        startActivity(intent);
    }

}
