/*
 * Activity that lists the user's transactions page by page in a pull-to-refresh list. onCreate
 * builds the list and loads the first page. loadTransactions asks for PAGE_SIZE records after
 * lastCursor, and the success callback appends them, moves lastCursor to the last record's id and
 * posts a message. handleMessage2 then redraws the list, sets the load-more footer and toggles the
 * empty view. Pull-to-refresh resets lastCursor so the next response replaces the list, while
 * load-more continues from the cursor.
 */
package cn.obbetor.android.client.module.account;

import cn.obbetor.android.client.adapter.TransactionAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.model.beans.TransactionInfo;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.DragListView;
import cn.obbetor.android.client.util.AppUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class TransactionDetailActivity extends BaseActivity {
    private DragListView listView;
    private TransactionAdapter adapter;
    private EDJEmptyView emptyView;
    /**
     * Backing list shared with the adapter; it is cleared in place on refresh so the adapter keeps
     * the same instance, and it is set to null in onDestroy.
     */
    private List<TransactionInfo> transactions;
    private RequestHandle request;

    private final static int PAGE_SIZE = 10;
    private Logger tracker = Logger.create("TransactionList");

    private String startCursor = "0"; //交易起始位置
    private String lastCursor = "0"; // 最后一条记录的位移

    /**
     * When lastCursor equals NO_CURSOR, the next response counts as a first page and replaces the
     * list instead of being appended.
     */
    private final static String NO_CURSOR = "0";
    private final static String FIRST_CURSOR = "0";

    /**
     * Incremented for each request so a success callback can tell whether a newer request started
     * after it was sent.
     */
    private int requestSeq = 0;
    /**
     * False until the first successful page; until then a waiting dialog is shown, and an error
     * switches to the empty view instead of showing a toast.
     */
    private boolean hasLoaded = false;

    /**
     * Uses the Looper of the thread that creates the activity; page results and first-load
     * failures are posted here so handleMessage2 runs on that thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            TransactionDetailActivity.this.handleMessage2(message);
        }
    };

    private void hideEmptyView() {

        emptyView.setVisibility(View.GONE);
    }

    private void initViews() {
        listView = (DragListView) findViewById(R.id.lv_transaction);
        emptyView = (EDJEmptyView) findViewById(R.id.layout_no_trans_record);
        transactions = new ArrayList<TransactionInfo>();
        adapter = new TransactionAdapter(this, transactions);

        listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor makes the next response clear and replace the list.
                lastCursor = NO_CURSOR;
                loadTransactions();
            }
        });

        listView.setOnLoadMoreListener(new DragListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadTransactions();
            }
        });

    }

    private void setupList() {
        initViews();

        listView.setAdapter(adapter);
        listView.setVisibility(View.GONE);
        refreshAdapter();
    }


    private void loadTransactions() {

        if (!hasLoaded) {
            showWaitingWithMessage(getString(R.string.default_waiting));
        }

        // Offline with an empty list, the empty view is shown and no request is made; with records
        // already shown, the request is still sent.
        if (!AppUtil.isNetworkAvailable(this)) {
            if (transactions != null && transactions.size() == 0) {
                releaseBaseViews();
                listView.onRefreshComplete();
                showEmptyView();
                return;
            }
        }

        hideEmptyView();

        // Captured per call and compared in onSuccess, so a response that a newer request has
        // overtaken is dropped.
        int seq = ++requestSeq;

        if (request != null) {
            request.cancel();
        }

        request = ApiRequests.getTransactionList(startCursor, this.lastCursor, PAGE_SIZE,
                new ResponseListener<List<TransactionInfo>>() {

                    @Override
                    public void onError(RequestHandle requestHandle, VolleyError volleyError) {
                        // Before any page has loaded, a failure disables load-more, hides the list
                        // and shows the empty view; afterwards, it only ends the refresh or
                        // load-more indicator and toasts the error.
                        if (!hasLoaded) {
                            uiHandler.sendEmptyMessage(-1);
                            listView.showNoMore();
                            listView.setLoadMoreEnabled(false);
                            listView.setVisibility(View.GONE);
                            showEmptyView();
                        } else {
                            listView.onRefreshComplete();
                            if (!lastCursor.equals(NO_CURSOR)) {
                                listView.onLoadMoreComplete();
                            }
                            ToastUtil.showMessage(volleyError.getLocalizedMessage());
                        }

                    }

                    @Override
                    public void onSuccess(RequestHandle requestHandle, List<TransactionInfo> result) {

                        listView.onRefreshComplete();
                        // onRefreshComplete runs before this check so even a stale response stops
                        // the refresh indicator.
                        if (seq != requestSeq) {
                            return;
                        }
                        listView.setVisibility(View.VISIBLE);
                        if (lastCursor.equals(NO_CURSOR) && transactions != null) {
                            transactions.clear();
                        }

                        try {
                            hasLoaded = true;
                            transactions.addAll(result);

                            // 记录最后一条数据的位移
                            if (result.size() > 0) {
                                // The cursor moves only on a non-empty page; an empty page keeps
                                // it, which handleMessage2 uses to disable load-more while still
                                // on the first page.
                                lastCursor = result.get(result.size() - 1).id;
                            }
                            Message message = uiHandler.obtainMessage();
                            message.what = 0;
                            // arg1 carries the number of records received: with PAGE_SIZE 10, a
                            // page of 10 keeps load-more enabled and a page of 7 shows the no-more
                            // footer.
                            message.arg1 = result.size();
                            uiHandler.sendMessage(message);
                        } catch (Exception e) {
                            AppUtil.logException(e);
                        }
                    }
                });
    }

    private void showEmptyView() {

        emptyView.reset();
        RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
        relativeLayout.topMargin = 0;
        emptyView.setLayoutParams(relativeLayout);

        emptyView.setContentTopMargin(75);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads only while no page has been shown yet, so repeated calls after a success do nothing.
     */
    public void loadInitialPage() {
        if (hasLoaded) {
            return;
        }
        loadTransactions();
    }

    public void refreshAdapter() {

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleMessage2(final Message msg) {
        // Code 0 means a received page and -1 a failed first load; releaseBaseViews runs for both
        // to dismiss the waiting dialog.
        releaseBaseViews();
        switch (msg.what) {
            case 0:
                adapter.notifyDataSetChanged();

                if (msg.arg1 < PAGE_SIZE) {
                    listView.showNoMore();
                } else {
                    listView.setLoadMoreEnabled(true);
                    listView.onLoadMoreComplete();
                }
                if (transactions != null && transactions.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setMessage("暂无交易记录");
                    emptyView.setImage(R.drawable.placeholder_no_consume);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                //当为第一页加载时且为空的时候，禁止上拉加载、屏蔽加载更多
                if (lastCursor == NO_CURSOR) {
                    if (UserSession.getUserInfo().isPersonalOnly()) {
                        RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
                        relativeLayout.topMargin = 0;
                    }
                    listView.showNoMore();
                    listView.setLoadMoreEnabled(false);
                }
                break;
            case -1:
                ToastUtil.showMessage(R.string.network_connection_failure);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentLayout(R.layout.view_transaction);
        setTitleText(getString(R.string.menu_recharge_detail));
        this.setLeftButtonBackground(R.drawable.btn_title_back);
        setupList();

        loadInitialPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancel();
            request = null;
        }
        // Removing queued messages keeps handleMessage2 from running after the activity is
        // destroyed.
        uiHandler.removeCallbacksAndMessages(null);
        if (transactions != null) {
            transactions.clear();
            transactions = null;
        }
    }

}
