/*
 * Shows the signed-in user's messages in a pull-to-refresh list and opens the screen that matches
 * the type of a tapped message. The list is fetched from the message service on every resume and
 * on every pull-down. Each successful response replaces the messages field and the adapter's data
 * together, so taps read the same list the adapter draws. An empty-view widget takes the list's
 * place when the device is offline with nothing loaded, or when the server returns no messages.
 * Tapping an unread message also marks it read, both on the server and locally.
 */
package cn.obbetor.android.client.ui.message;

import cn.obbetor.android.client.module.message.ui.MessageListAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.EDJWebViewActivity;
import cn.obbetor.android.client.activity.account.MyAccountActivity;
import cn.obbetor.android.client.activity.feedback.FeedbackListActivity;
import cn.obbetor.android.client.activity.order.OrderHistoryActivity;
import cn.obbetor.android.client.activity.order.invoice.InvoiceHistoryActivity;
import cn.obbetor.android.client.activity.push.PushMessageWithoutUrlActivity;
import cn.obbetor.android.client.api.ApiService;
import cn.obbetor.android.client.controller.AsyncCallback;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.message.model.MessageItem;
import cn.obbetor.android.client.model.net.MessageListResponse;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.DragListView;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.activity_messagelist)
public class MessageListActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    @ViewMapping(R.id.messagelist_listview)
    private DragListView listView;

    @ViewMapping(R.id.layout_no_data)
    private EDJEmptyView emptyView;

    private MessageListAdapter adapter;

    /**
     * Index into messages of the last tapped row, which is one less than its list position.
     */
    private int selectedPosition = 0;

    /**
     * Given to the adapter at creation. Each successful load replaces it rather than mutating it,
     * and passes the new list to the adapter as well.
     */
    private List<MessageItem> messages = new ArrayList<MessageItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleBar();
        setTitleText(getString(R.string.message));
        setLeftButtonImage(R.drawable.btn_title_back);
        initList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first, so the initial fetch happens here and not
        // in onCreate.
        loadMessages(UserSession.getToken());
    }

    private void initList() {
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages(UserSession.getToken());
            }
        });
        // The adapter starts with the empty list, so rows appear only after loadMessages succeeds.
        adapter = new MessageListAdapter(this, messages);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of message indexes: a tap at position 1 reads
        // messages.get(0).
        selectedPosition = position - 1;
        MessageItem item = messages.get(selectedPosition);
        // The type picks the destination: 1 is order history, 2 is the account page with the
        // "CONPONS" type extra, 3 is a push message, 4 is invoice history and 5 is the feedback
        // list. Any other type opens nothing but is still marked read below.
        switch (item.type) {
            case 1:
                Intent intent = new Intent(this, OrderHistoryActivity.class);
                intent.putExtra("type", "normal");
                startActivity(intent);
                break;
            case 2:
                Intent mIntent = new Intent(this, MyAccountActivity.class);
                mIntent.putExtra("type", "CONPONS");
                startActivity(mIntent);
                break;
            case 3:
                // A push message with no URL is shown natively, with the whole item passed as an
                // extra. One with a URL opens in the web view, titled with the item's title.
                if(TextUtils.isEmpty(item.url))
                {
                    Intent pushIntent = new Intent(this, PushMessageWithoutUrlActivity.class);
                    pushIntent.putExtra("message_info", item);
                    startActivity(pushIntent);
                }
                else {
                    EDJWebViewActivity.start(this, "", item.title, item.url, true, true,
                            true);
                }
                break;
            case 4://发票列表
                startActivity(new Intent(this, InvoiceHistoryActivity.class));
                break;
            case 5:
                startActivity(new Intent(this, FeedbackListActivity.class));
                break;
            default:
                break;
        }
        // Only unread items (readStatus 0) trigger the server call. The local flag is flipped at
        // once so the row redraws as read without waiting for a reload.
        if (item.readStatus == 0) {// update is readed.
            ApiService.messageService.markRead(item.id);
            item.readStatus = 1;
            adapter.notifyDataSetChanged();
        }
    }

    private void showLoading() {
        emptyView.showLoading();
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showNoMessage() {
        emptyView.setMessage(getString(R.string.message_no));
        emptyView.setImage(R.drawable.placeholder_no_message);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }


    public void loadMessages(String session) {
        // Without a token nothing is requested and no view changes.
        if (TextUtils.isEmpty(session)) {
            return;
        }
        // Offline with no rows yet, the empty view is put into its loading state and no request is
        // sent. Offline with rows already shown, the request is still attempted.
        if (!AppUtil.isNetworkAvailable(this) && adapter != null && adapter.getCount() == 0) {
            showLoading();
        } else {
            hideEmptyView();
            ApiService.messageService
                    .getMessageList().asyncUIWithDialog(new AsyncCallback<MessageListResponse>() {
                        @Override
                        public void onResult(MessageListResponse result) {
                            // Stops the pull-down spinner, whatever the outcome.
                            listView.onRefreshComplete();
                            if (result.isSuccessful()) {
                                messages = result.messageList;
                                adapter.setMessages(messages);
                                adapter.notifyDataSetChanged();
                                // An empty response swaps the list for the no-message placeholder.
                                // A non-empty one does the reverse.
                                if (messages.size() <= 0) {
                                    showNoMessage();
                                    listView.setVisibility(View.GONE);
                                } else {
                                    hideEmptyView();
                                    listView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // On failure the list keeps its current rows and the server's
                                // message is shown as a toast.
                                ToastUtil2.show(MessageListActivity.this, result.message);
                            }
                        }

                        @Override
                        public void onException(Throwable ex) {
                            super.onException(ex);
                            // The spinner must also be stopped here, or the pull-down would stay
                            // stuck after a failed request.
                            listView.onRefreshComplete();
                            logger.debug("exception = " + ex);
                        }
                    }, loadingDialog);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back finishes the screen with a custom exit transition, and the event is still passed to
        // super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
        }
        return super.onKeyUp(keyCode, event);
    }
}
