/*
 * Shows the user's e-coin records, fetched ten at a time from the API with method c.emoney.list.
 * refresh loads page 0 only until a first load succeeds; after that, pull-to-refresh reloads page
 * 0 and load-more asks for the next page. Each reply is handled in an ApiCallback that updates
 * coinInfos and pageNum and posts a message to the handler. handleResult then refreshes the
 * adapter, the footer and the empty view. hasLoaded separates a failed first load, which shows a
 * network error view, from later failures, which only show a toast.
 */
package cn.obbetor.android.client.view;

import cn.obbetor.android.client.ui.view.EDJEmptyView;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.adapter.CoinAdapter;
import cn.obbetor.android.client.beans.ECoinInfo;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.api.ApiCallback;
import cn.obbetor.android.client.data.api.ApiClient;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.ui.widgets.DragListView;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ECoinsList extends BaseView implements AdapterView.OnItemClickListener {

    /**
     * The same list object is displayed by CoinAdapter; release clears it and sets it to null.
     */
    protected List<ECoinInfo> coinInfos;
    private CoinAdapter adapter;
    private DragListView listView;
    private Logger logger = Logger.create(getClass().getSimpleName());
    private EDJEmptyView emptyView;
    /**
     * Records per request; a reply with fewer than this many marks the end of the list.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Page asked for by load-more; it rises after each successful reply that has a list, and
     * resets to 0 when a refresh succeeds.
     */
    private int pageNum = 0;
    /**
     * Set on the first reply with code 0; from then on refresh does nothing.
     */
    private boolean hasLoaded = false;

    @SuppressLint ("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleResult(msg);
        }
    };

    public ECoinsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_transaction, this);
        initListView();


        // The list stays hidden until a reply with JSON arrives, which makes it visible.
        listView.setVisibility(View.GONE);
    }

    public void refresh() {
        if (!hasLoaded) {
            logger.debug("loadData, requestEcoins");
            requestData(true);
        }

    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initListView() {
        listView = (DragListView) findViewById(R.id.lv_transaction);
        emptyView = (EDJEmptyView) findViewById(R.id.layout_no_trans_record);

        coinInfos = new ArrayList<ECoinInfo>();

        if (adapter == null) {
            adapter = new CoinAdapter(context, coinInfos);
            listView.setAdapter(adapter);
        }
        else {
            adapter.notifyDataSetChanged();
        }

        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down reloads from page 0, while scrolling to the end fetches the next
                // page.
                requestData(true);
            }
        });
        listView.setOnLoadMoreListener(new DragListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestData(false);
            }
        });
    }

    /**
     * what 0 is a successful reply, with arg1 holding the number of records it had; -1 is a failed
     * first load. Example: a page of 7 records shows the no-more footer, while a page of 10 keeps
     * the footer for another load. An empty list shows the no-record placeholder and turns off
     * load-more.
     */
    protected void handleResult(Message msg) {
        hideWaiting();

        switch (msg.what) {
            case 0:
                adapter.notifyDataSetChanged();
                if (msg.arg1 < PAGE_SIZE) {
                    listView.showNoMore();
                }
                else {
                    listView.showFooter();
                    listView.onLoadMoreComplete();
                }
                if (coinInfos != null && coinInfos.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setMessage("暂无e币明细");
                    emptyView.setImage(R.drawable.placeholder_no_ecoin);

                    listView.setLoadMoreEnabled(false);

                }
                else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case -1:
                ToastUtil2.show(context, R.string.network_connection_failure);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    protected void requestData(final boolean clearData) {
        showWaiting(context.getString(R.string.default_waiting));

        // Without a network the request is abandoned only when nothing is shown yet; with records
        // on screen it still goes ahead.
        if (!AppUtil.isNetworkAvailable(getContext()) && coinInfos != null && coinInfos.size() == 0) {

            hideWaiting();
            showEmptyView();
            return;
        }

        hideEmptyView();
        // A refresh asks for page 0. The page number resets and old records are cleared only when
        // a successful reply arrives, so a failed refresh keeps them.
        final int requestPage = clearData ? 0 : pageNum;
        // pageNum, pageSize
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("method", "c.emoney.list");
        params.put("token", UserSession.getToken());
        params.put("page_size", String.valueOf(PAGE_SIZE));
        params.put("page_num", String.valueOf(requestPage));

        ApiClient.request(params, false, new ApiCallback() {

            @Override
            public void onResponse(String url, JSONObject jsonObject, AjaxStatus status) {
                listView.onRefreshComplete();

                // No JSON before the first success is treated as a failed initial load: the error
                // view shows, the list hides and load-more turns off. After a success, the records
                // stay and only a toast appears.
                if (jsonObject == null) {
                    if (!hasLoaded) {
                        handler.sendEmptyMessage(-1);
                        showEmptyView();
                        listView.showNoMore();
                        listView.setLoadMoreEnabled(false);
                        listView.setVisibility(View.GONE);
                    }
                    else {
                        hideWaiting();
                        listView.onLoadMoreComplete();
                        ToastUtil2.show(context, getContext().getResources().getString(R.string.network_error_emptyview));
                    }
                }
                else {
                    listView.setVisibility(View.VISIBLE);
                    try {
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message", "");
                        // Code "0" is success; any other code ends the load and shows the server's
                        // message.
                        if ("0".equals(code)) {
                            if (clearData) {
                                coinInfos.clear();
                                pageNum = 0;
                            }
                            hasLoaded = true;
                            JSONArray list = jsonObject.optJSONArray("list");
                            if (list != null) {
                                int len = list.length();

                                for (int i = 0; i < len; i++) {
                                    JSONObject data = list.optJSONObject(i);
                                    ECoinInfo coinInfo = ECoinInfo.parse(data);
                                    coinInfos.add(coinInfo);
                                }
                                // pageNum rises only when the reply carries a list; a success with
                                // no list sends what 0 with arg1 0, which shows the no-more
                                // footer.
                                pageNum++;
                                Message msg = handler.obtainMessage();
                                msg.what = 0;
                                msg.arg1 = len;
                                handler.sendMessage(msg);
                            }
                            else {
                                handler.sendEmptyMessage(0);
                            }
                        }
                        else {

                            // 显示服务端返回的消息
                            hideWaiting();
                            listView.onLoadMoreComplete();
                            ToastUtil2.show(context, message);

                        }
                    }
                    catch (Exception e) {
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
        emptyView.showNetworkError();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
        // The view's own top margin is cleared, and a content top margin of 75 is used instead.
        params.topMargin = 0;

        emptyView.setLayoutParams(params);
        emptyView.setContentTopMargin(75);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Empties and drops the record list that the adapter was built on.
     */
    public void release() {
        if (coinInfos != null) {
            coinInfos.clear();
            coinInfos = null;
        }

    }

    public void loadMore() {
        if (!isLoading()) {
            listView.onRefreshComplete();
        }

    }
}
