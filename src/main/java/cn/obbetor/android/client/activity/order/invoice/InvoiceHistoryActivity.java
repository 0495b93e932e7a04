/*
 * Shows the user's invoice history as a paged list that is loaded from the "c.my.invoicelist" API
 * method, using pageNumber and pageSize. loadInvoices sends the request. Its callback drops stale
 * responses by comparing them with requestSeq and moves pageNumber back after a failure. On
 * success it either replaces the list (page 0) or appends to it, then posts a what-0 message with
 * the page size to mHandler. handlerEDMessage then updates the load-more footer and switches
 * between the list and the empty view. Pull-to-refresh resets to page 0, load-more advances one
 * page, and a logged-out user is first sent to LoginActivity, with the list set up only after a
 * successful login.
 */
package cn.obbetor.android.client.activity.order.invoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.adapter.InvoiceHistoryAdapter;
import cn.obbetor.android.client.beans.InvoiceInfo2;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.api.ApiCallback;
import cn.obbetor.android.client.data.api.ApiClient;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.DragListView;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceHistoryActivity extends BaseActivity {

    private EDJEmptyView emptyView;
    /**
     * Holds the message text from the last response, or "" when the response has none; the what-2
     * branch of handlerEDMessage shows it.
     */
    private String errorMessage;// 可以为null
    /**
     * The server's total record count, used to decide whether more pages exist and whether to show
     * the empty view.
     */
    private int totalCount;
    private DragListView historyList;
    private InvoiceHistoryAdapter adapter;

    /**
     * A zero-based page index; a successful response for page 0 replaces the list instead of
     * appending to it.
     */
    private int pageNumber = 0;
    private int pageSize = 10;
    private ArrayList<InvoiceInfo2> invoices = new ArrayList<InvoiceInfo2>();

    private int requestSeq = 0;// 请求序号，只处理最新一次请求的结果

    /**
     * The handler locks on UPDATE_LIST_KEY_LOCK and the API callback locks on UPDATE_KEY_LOCK, so
     * these two blocks do not exclude each other.
     */
    private static final String UPDATE_LIST_KEY_LOCK = "SYNC_UPDATE_LIST_KEY";
    private static final String UPDATE_KEY_LOCK = "SYNC_UPDATE_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_order_history);
        setTopTopic("申请记录");
        btnLeft.setBackgroundColor(getResources().getColor(R.color.transparent));
        btnLeft.setVisibility(View.INVISIBLE);
        btnRight.setVisibility(View.INVISIBLE);
        setLeftBtnBak(R.drawable.btn_title_back);
        emptyView = (EDJEmptyView) findViewById(R.id.layout_no_data);

        historyList = (DragListView) findViewById(R.id.order_history_listview);

        // With no token this returns at once; when the user is logged in, initList below sends
        // another request, and requestSeq makes only the later response count.
        loadInvoices(UserSession.getToken());

        if (!UserSession.isLoggedIn()) {
            startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.REQUEST_CODE);
        } else {
            initList();
        }
    }

    private void showEmptyView() {
        hideWaiting();
        emptyView.setMessage(getResources().getString(R.string.invoice_no_history));
        emptyView.setImage(R.drawable.placeholder_no_receipt);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showLoadError() {
        hideWaiting();
        emptyView.showNetworkError();
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The list is set up only after a successful login; cancelling the login leaves it without
        // an adapter.
        if (resultCode == Activity.RESULT_OK && requestCode == LoginActivity.REQUEST_CODE) {
            initList();
        }
    }

    @Override
    protected void handlerEDMessage(Message m) {
        hideWaiting();
        // Any message first clears the waiting indicator and the refresh state.
        historyList.onRefreshComplete();
        switch (m.what) {
            case 0:
                synchronized (UPDATE_LIST_KEY_LOCK) {
                    try {
                        int resultSize = (Integer) m.obj;
                        // Example with pageSize 10 and totalCount 25: the first page gives 10
                        // items with resultSize 10, so the footer and load-more are enabled; the
                        // third page returns 5, which is under pageSize, so the footer is hidden.
                        if (invoices.size() < totalCount && resultSize >= pageSize) {
                            historyList.showFooter();
                            historyList.showFooter();
                            historyList.setLoadMoreEnabled(true);
                        } else if (resultSize < pageSize || invoices.size() == 0
                                || invoices.size() == totalCount) {// now no more data
                            historyList.hideFooter();
                        }

                        // A count of zero or less hides the list and shows the no-history
                        // placeholder.
                        if (totalCount <= 0) {
                            showEmptyView();
                            btnRight.setVisibility(View.GONE);
                            historyList.setVisibility(View.GONE);
                        } else {
                            hideEmptyView();
                            btnRight.setVisibility(View.VISIBLE);
                            historyList.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                break;
            // Code 2 shows the server message; the -1 and 1 messages match no case, so they only
            // get the cleanup above.
            case 2:
                ToastUtil2.show(getApplicationContext(), errorMessage);
                break;
        }

    }

    private void initList() {
        historyList.setOnRefreshListener(new DragListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resets to the first page so that the response clears the old items before adding
                // new ones.
                pageNumber = 0;
                loadInvoices(UserSession.getToken());
                historyList.onRefreshComplete();
            }
        });
        historyList.setOnLoadMoreListener(new DragListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The page advances before the request, and the callback moves it back if the
                // request fails.
                pageNumber++;
                loadInvoices(UserSession.getToken());

            }
        });

        adapter = new InvoiceHistoryAdapter(InvoiceHistoryActivity.this, invoices);
        historyList.setAdapter(adapter);

        loadInvoices(UserSession.getToken());
    }

    private void loadInvoices(String token) {
        // A null or empty token sends nothing and shows no waiting indicator.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        requestSeq++;
        // Captures this request's number, so that a response arriving after a newer request is
        // ignored.
        final int requestNumber = requestSeq;
        showWaiting();
        Hashtable<String, String> param = new Hashtable<String, String>();
        param.put("method", "c.my.invoicelist");
        param.put("token", token);
        param.put("pageNumber", String.valueOf(pageNumber));
        param.put("pageSize", String.valueOf(pageSize));

        ApiClient.request(param, false, new ApiCallback() {
            @Override
            public void onResponse(String method, JSONObject groupJson, AjaxStatus response) {
                synchronized (UPDATE_KEY_LOCK) {
                    if (requestNumber != requestSeq) {
                        return;
                    }
                    // Moving the page back after a failure makes the next load-more ask for the
                    // same page again.
                    if ((groupJson == null || groupJson.optInt("code") != 0) && pageNumber > 0) {
                        pageNumber--;
                    }
                    // A null body means no JSON response came back, so the error view replaces the
                    // list.
                    if (groupJson == null) {
                        showLoadError();
                        historyList.setVisibility(View.GONE);
                        mHandler.sendEmptyMessage(-1);
                    } else {
                        int state = groupJson.optInt("code");

                        errorMessage = groupJson.optString("message", "");
                        if (state == 0) {
                            if (pageNumber == 0) {
                                invoices.clear();
                            }
                            JSONObject dataJson = groupJson.optJSONObject("data");
                            JSONArray array = dataJson.optJSONArray("dataList");
                            // The total is replaced by each successful page's count.
                            totalCount = dataJson.optInt("count");
                            int resultSize = array.length();
                            for (int i = 0; i < resultSize; i++) {
                                JSONObject obj = array.optJSONObject(i);
                                String title = obj.optString("title");
                                String content = obj.optString("content");
                                String requestTime = obj.optString("date");
                                String invoiceStatus = obj.optString("status");
                                String isdelivery = obj.optString("delivery");
                                String address = obj.optString("address");
                                String invoiceNumber = obj.optString("invoice_number");
                                String deliveryNumber = obj.optString("delivery_number");
                                String deliveryCompnay = obj.optString("deliveryer");

                                InvoiceInfo2 invoice = new InvoiceInfo2(title, content, requestTime, invoiceStatus, isdelivery, address, invoiceNumber,
                                        deliveryNumber, deliveryCompnay);
                                invoices.add(invoice);
                            }
                            // The adapter shares the invoices list, so notifying it shows the
                            // items just added; resultSize is then sent on for the footer
                            // decision.
                            adapter.notifyDataSetChanged();
                            Message message = mHandler.obtainMessage();
                            message.obj = resultSize;
                            message.what = 0;
                            mHandler.sendMessage(message);
                        } else if (state == 1) {
                            mHandler.sendEmptyMessage(1);
                        } else if (state == 2) {
                            mHandler.sendEmptyMessage(2);
                        } else {
                            // Codes other than 0, 1 and 2 are handled directly here instead of
                            // through the handler.
                            hideWaiting();
                            ToastUtil2.show(InvoiceHistoryActivity.this, errorMessage);
                        }
                    }
                }
            }
        });

    }

}
