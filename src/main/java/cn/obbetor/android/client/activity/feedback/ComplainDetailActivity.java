/*
 * Shows the history of one complaint, whose id arrives in the "feedback_id" extra. Each resume
 * first marks it read on the server and then requests its detail, while a pull to refresh requests
 * only the detail. The reply fills a ComplainNodeAdapter. Otherwise the shared EDJEmptyView shows
 * either a no-complaint message or its default state. A successful read mark posts a CommentEvent
 * on the app event bus.
 */
package cn.obbetor.android.client.activity.feedback;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.adapter.ComplainNodeAdapter;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.beans.ComplainDetail;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.controller.event.CommentEvent;
import cn.obbetor.android.client.data.api.FeedbackApi;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.callback.ConfigCallback;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.view.RefreshListHeaderView;
import cn.obbetor.android.client.widgets.RefreshListView;

public class ComplainDetailActivity extends BaseActivity {

    private EDJEmptyView emptyView;
    private RefreshListView listView;
    private ComplainNodeAdapter adapter;
    private String feedbackId;
    private ComplainDetail complainDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_complain_detail);
        setTopTopic(getString(R.string.complain_type));
        setBtnText("", "");
        setLeftBtnBak(R.drawable.btn_title_back);

        readArgs();
        // readArgs may call finish, but onCreate still goes on to set up the list, because finish
        // does not stop the current method.
        initList();
    }

    private void refreshAll() {
        markRead();
        loadDetail();
    }

    private void loadDetail() {

        // Offline with at most one row in the adapter, no request is sent: the default placeholder
        // shows and the refresh header is reset. Offline with more rows, the request still goes
        // out.
        if (!AppUtil.isNetworkAvailable(this) && adapter != null && adapter.getCount() <= 1) {
            hideWaiting();
            showLoading();
            listView.clearRefreshState();
        } else {
            hideEmpty();

            // With no id there is nothing to ask for, so no request is sent.
            if (TextUtils.isEmpty(feedbackId)) {
                return;
            }

            FeedbackApi.getComplainDetail(feedbackId, new ConfigCallback<Integer, String, ComplainDetail>() {

                @Override
                public void onResult(Integer integer, String s, ComplainDetail complainDetail) {

                    ComplainDetailActivity.this.hideWaiting();

                    hideEmpty();
                    listView.clearRefreshState();

                    // Code 0 is success. Any other code shows the server's message and keeps the
                    // rows already shown.
                    if (integer == 0) {
                        ComplainDetailActivity.this.complainDetail = complainDetail;
                        showDetail();
                    } else {
                        ToastUtil2.show(ComplainDetailActivity.this, s);
                    }
                }
            });
        }

    }

    private void showDetail() {
        // A null detail shows the default placeholder. A detail without nodes shows the
        // complaint-empty message. Only a non-empty node list reaches the adapter.
        if (complainDetail != null) {
            if (complainDetail.nodes != null && complainDetail.nodes.size() > 0) {
                adapter.setData(complainDetail);
            } else {
                showEmptyState();
            }
        } else {
            showLoading();
        }
    }

    private void readArgs() {
        feedbackId = getIntent().getStringExtra("feedback_id");
        // Without an id the screen has nothing to show, so it closes.
        if (TextUtils.isEmpty(feedbackId)) {
            finish();
        }
    }

    private void initList() {
        emptyView = (EDJEmptyView) findViewById(R.id.layout_no_data);
        listView = (RefreshListView) findViewById(R.id.lv_complain_node);
        listView.setRefreshHeader(new RefreshListHeaderView(this));
        listView.setRefreshListener(new RefreshListView.RefreshListViewListener() {

            @Override
            public void onRefresh() {
                loadDetail();
            }
        });
        adapter = new ComplainNodeAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so the read state and the nodes are fetched again
        // after the user comes back.
        refreshAll();
    }

    private void markRead() {
        if (!TextUtils.isEmpty(feedbackId)) {
            // Sends "1" as the read state. Only on code 0 is the empty CommentEvent posted.
            FeedbackApi.setReadState(feedbackId, "1", new ResultCallback2<Integer, String>() {

                @Override
                public void onResult(Integer integer, String s) {
                    if (integer == 0) {
                        // 标为已读
                        AppGlobals.eventBus.post(new CommentEvent(""));
                    }
                }
            });
        }
    }

    @Override
    protected void handlerEDMessage(Message msg) {
        super.handlerEDMessage(msg);
    }

    private void showEmptyState() {
        emptyView.setMessage(getString(R.string.complain_empty));
        emptyView.setImage(R.drawable.placeholder_no_feedback);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        emptyView.showDefault();
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        emptyView.setVisibility(View.GONE);
    }

}
