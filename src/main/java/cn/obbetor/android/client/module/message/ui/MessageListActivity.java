/*
 * Shows a message center with three tabs: system messages (currentTab 0), activity messages (1)
 * and IM conversations (2). On each resume or pull-to-refresh, loadMessages fetches the full list
 * through the app's unread manager into allMessages. refreshTabs then splits that list by message
 * type (type 3 goes to the activity tab, every other type to the system tab), gives the result to
 * the adapter and redraws both unread badges. A tap opens a screen chosen by message type and
 * marks the item read. A long press asks for confirmation and then marks the message handled on
 * the server, as the right title button does for a whole tab; both then reload. The conversation
 * tab appears only after IM login succeeds, and from then until destruction the activity receives
 * IM unread counts.
 */
package cn.obbetor.android.client.module.message.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.util.NotificationUtils;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.MessageApi;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.ParamKeys;
import cn.obbetor.android.client.data.message.MessageLoader;
import cn.obbetor.android.client.data.message.model.MessageItem;
import cn.obbetor.android.client.model.net.MessageListResponse;
import cn.obbetor.android.client.module.account.CouponsListActivity;
import cn.obbetor.android.client.activity.feedback.FeedbackListActivity;
import cn.obbetor.android.client.activity.order.invoice.InvoiceHistoryActivity;
import cn.obbetor.android.client.module.order.ui.history.OrderHistoryActivity;
import cn.obbetor.android.client.module.push.ui.PushMessageWithoutUrlActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.im.ChatActivity;
import cn.obbetor.android.client.tim.ConversationListConfigurator;
import cn.obbetor.android.client.tim.ImManager;
import cn.obbetor.android.client.tim.ImUserInfo;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.ui.widgets.DragListView;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ListenerUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.qcloud.tim.uikit.component.UnreadCountTextView;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own listener for list clicks and long clicks, for tab and title-button clicks, and
 * for IM unread-count changes.
 */
@ViewMapping(R.layout.activity_messagelist)
public class MessageListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, ConversationManagerKit.MessageUnreadWatcher, ParamKeys {

    /**
     * Selected tab: 0 system, 1 activity, 2 conversation. refreshTabs, markAllRead, deleteMessage
     * and onItemClick all read it, so a select*Tab call must come before them.
     */
    private int currentTab = 0;

    @ViewMapping(R.id.id_tv_system)
    private TextView systemText;
    @ViewMapping(R.id.id_tv_conversation)
    private TextView conversationText;
    @ViewMapping(R.id.id_tv_act)
    private TextView actText;

    @ViewMapping(R.id.id_line_system)
    private View systemLine;
    @ViewMapping(R.id.id_line_conversation)
    private View conversationLine;
    @ViewMapping(R.id.id_line_act)
    private View actTabLine;

    @ViewMapping(R.id.id_msg_list)
    private DragListView messageList;
    @ViewMapping(R.id.id_msg_empty)
    private EDJEmptyView emptyView;

    @ViewMapping(R.id.id_cl_system)
    private ConstraintLayout systemTab;
    @ViewMapping(R.id.id_cl_conversation)
    private ConstraintLayout conversationTab;
    @ViewMapping(R.id.id_cl_act)
    private ConstraintLayout actTab;
    @ViewMapping(R.id.id_tv_system_count)
    private UnreadCountTextView systemUnreadCount;
    @ViewMapping(R.id.id_tv_conversation_count)
    private UnreadCountTextView conversationUnreadCount;
    @ViewMapping(R.id.id_tv_act_count)
    private UnreadCountTextView actUnreadCount;
    @ViewMapping(R.id.id_conversation_layout)
    private ConversationLayout conversationLayout;

    /**
     * Created once in initViews over the initial allMessages list; later content reaches it only
     * through setMessages in refreshTabs.
     */
    private MessageListAdapter adapter;

    /**
     * Hold the latest delete and mark-read calls, so a new call can cancel one still in flight
     * before replacing it.
     */
    private JsonRequest deleteRequest;
    private JsonRequest markReadRequest;

    /**
     * Replaced, not merged, by each successful load; a null response leaves the previous list in
     * place.
     */
    private List<MessageItem> allMessages = new ArrayList<>();
    /**
     * Rebuilt by filterMessages and indexed by onItemClick, so they match the screen only after
     * refreshTabs has run for the current tab.
     */
    private List<MessageItem> normalMessages = new ArrayList<>();
    private List<MessageItem> activityMessages = new ArrayList<>();

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Sets up the IM conversation list once login succeeds: a tap opens a chat, and a long press
     * deletes the conversation after confirmation.
     */
    private void setupConversationList() {
        conversationLayout.initDefault();
        ConversationListConfigurator.configure(conversationLayout);
        conversationLayout.getConversationList().setOnItemClickListener((view, position, conversationInfo) -> {
            // Chat input is enabled only when the location service reports a driver order for the
            // conversation's id; otherwise the chat opens with chat disabled.
            if (
                    EDJApp.getInstance().getLocationService().hasDriverOrder(conversationInfo.getId())
            ) {
                conversationInfo.setEnableChat(true);
            } else {
                conversationInfo.setEnableChat(false);
            }
            ChatActivity.startChatFromConversation(MessageListActivity.this, conversationInfo);
        });
        // The index passed to the confirm callback is one less than the position and is ignored
        // here; the captured position is passed unchanged to deleteConversation.
        conversationLayout.getConversationList().setOnItemLongClickListener((view, position, conversationInfo) -> confirmDelete(position,(r) -> {
            conversationLayout.deleteConversation(position,conversationInfo);
        }));
    }

    private void initViews() {
        rightButton.setOnClickListener(this);

        systemTab.setOnClickListener(this);
        actTab.setOnClickListener(this);
        conversationTab.setOnClickListener(this);
        messageList.setOnItemLongClickListener(this);
        messageList.setOnItemClickListener(this);

        // Reads the token at refresh time, so a later login or logout is picked up without
        // rebinding the listener.
        messageList.setOnRefreshListener(() -> loadMessages(UserSession.getToken()));

        adapter = new MessageListAdapter(this, allMessages);
        messageList.setAdapter(adapter);

        // Marks the system tab as selected but draws no messages; the list is filled by the load
        // that onResume starts.
        selectSystemTab();

        // The conversation tab stays hidden until this callback runs. The unread watcher added
        // here is removed in onDestroy.
        ImManager.getInstance().initAndLogin(ImUserInfo.getInstance().getToken(), () -> {
            Logger.d("TUIKit", " >>> 开关开启并且已登陆，这时候将对话入口展示");
            conversationTab.setVisibility(View.VISIBLE);
            ConversationManagerKit.getInstance().addUnreadWatcher(this);
            setupConversationList();
        });
    }

    /**
     * 标记消息全部已读
     */
    private void markAllRead() {

        // 判断是否登录
        if (TextUtils.isEmpty(UserSession.getToken())) {
            ToastUtil.showMessage("标记失败，请尝试重新登录");
            return;
        }

        // 判断是否有未都消息
        int unreadCount = adapter.getUnreadCount(currentTab);
        // The adapter counts unread items for the current tab. More than one unread selects
        // messageTypeSecond for the request below; exactly one selects messageTypeFirst.
        if (unreadCount <= 0) {
            // 如果没有未读消息, 直接返回
            ToastUtil.showMessage("暂无未读消息");
            return;
        }

        // 设置消息类型
        int messageType = unreadCount > 1 ? MessageApi.messageTypeSecond : MessageApi.messageTypeFirst;

        // 取消已有操作
        if (markReadRequest != null) {
            markReadRequest.cancel();
        }

        // 执行标记已读
        markReadRequest = MessageApi.markMessageHandledWithType(
                "",
                messageType,
                currentTab == 0 ? 0 : 3,
                new Response.Listener<JSONObject>() {
                    // The request carries an empty id, the type chosen above, and category 0 on
                    // the system tab or 3 on any other tab.
                    @Override
                    public void onResponse(JSONObject response) {
                        // Removes the waiting view shown below, then shows the server's message
                        // and reloads so the list and badges show the new read state.
                        releaseBaseViews();

                        String message = response.optString("message");
                        ToastUtil.showMessage(message);

                        // 重新加载
                        loadMessages(UserSession.getToken());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        releaseBaseViews();
                        String message = error.getLocalizedMessage();
                        ToastUtil.showMessage(message);
                    }
                });
        // The waiting view appears only when a request object came back, so a null return shows no
        // spinner.
        if (markReadRequest != null) {
            showWaitingWithMessage(getString(R.string.pleasewait_waiting));
        }
    }

    /**
     * Highlights the activity tab's text and underline, greys the other two and keeps the
     * clear-unread label on the right button.
     */
    private void selectActTab() {
        currentTab = 1;
        actText.setTextColor(getResources().getColor(R.color.color_19191A));
        actTabLine.setVisibility(View.VISIBLE);
        systemText.setTextColor(getResources().getColor(R.color.color_646566));
        systemLine.setVisibility(View.GONE);
        conversationText.setTextColor(getResources().getColor(R.color.color_646566));
        conversationLine.setVisibility(View.GONE);
        setRightButtonText("清除未读");
    }

    /**
     * Highlights the conversation tab and blanks the right button's label.
     */
    private void selectConversationTab() {
        currentTab = 2;
        conversationText.setTextColor(getResources().getColor(R.color.color_19191A));
        conversationLine.setVisibility(View.VISIBLE);
        systemText.setTextColor(getResources().getColor(R.color.color_646566));
        systemLine.setVisibility(View.GONE);
        actText.setTextColor(getResources().getColor(R.color.color_646566));
        actTabLine.setVisibility(View.GONE);
        setRightButtonText("");
    }

    /**
     * Highlights the system tab, greys the others and shows the clear-unread label on the right
     * button.
     */
    private void selectSystemTab() {
        currentTab = 0;
        systemText.setTextColor(getResources().getColor(R.color.color_19191A));
        systemLine.setVisibility(View.VISIBLE);
        actText.setTextColor(getResources().getColor(R.color.color_646566));
        actTabLine.setVisibility(View.GONE);
        conversationText.setTextColor(getResources().getColor(R.color.color_646566));
        conversationLine.setVisibility(View.GONE);
        setRightButtonText("清除未读");
    }

    /**
     * 显示无消息状态
     */
    private void showEmptyMessage() {
        emptyView.setMessage(getString(R.string.message_no));
        emptyView.setImage(R.drawable.placeholder_no_message);

        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示无网络状态
     */
    private void showNoNetworkEmpty() {
        emptyView.showNetworkError();

        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 删除消息
     */
    private void deleteMessage(int position) {

        // 判断是否登录
        if (TextUtils.isEmpty(UserSession.getToken())) {
            ToastUtil.showMessage("删除失败，请尝试重新登录删除该条纪录");
            return;
        }

        // 数据校验
        if (position < 0) {
            // confirmDelete passes the list position minus one, so a long press on position 0
            // arrives here as -1 and is ignored.
            return;
        }
        // The id is looked up with the current tab and the shifted index. An empty id stops the
        // call before any request is made.
        String messageId = adapter.getMessageId(currentTab, position);

        if (TextUtils.isEmpty(messageId)) {
            return;
        }

        // A single delete uses messageTypeFirst, the same type markAllRead sends when exactly one
        // message is unread.
        int messageType = MessageApi.messageTypeFirst;

        // 取消已有操作
        if (deleteRequest != null) {
            deleteRequest.cancel();
        }

        // 执行删除
        deleteRequest = MessageApi.markMessageHandled(
                messageId,
                messageType,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On success the server's message text is shown and the list is reloaded.
                        String message = response.optString("message");
                        ToastUtil.showMessage(message);

                        // 重新加载
                        loadMessages(UserSession.getToken());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        releaseBaseViews();
                        String message = error.getLocalizedMessage();
                        ToastUtil.showMessage(message);
                    }
                });
        if (deleteRequest != null) {
            showWaitingWithMessage(getString(R.string.pleasewait_waiting));
            // The tracking event fires only when a request was created, and it records the message
            // id under the key "order".
            HashMap<String, Object> map = new HashMap<>();
            map.put("order", messageId);

            EventTracker.track("historyorder.delete", map);
        }

    }

    private void refreshTabs() {
        // Tabs 0 and 1 share the list view and the empty view. Tab 2 swaps both out for the IM
        // conversation layout.
        switch (currentTab) {
            case 0:
            case 1:
                conversationLayout.setVisibility(View.GONE);
                // filterMessages also refreshes normalMessages or activityMessages, which
                // onItemClick reads.
                List<MessageItem> messages = filterMessages(currentTab);
                adapter.setMessages(messages);
                // 刷新消息
                adapter.notifyDataSetChanged();
                // 如果message为空，显示空状态
                if (messages.size() <= 0) {
                    showEmptyMessage();
                    messageList.setVisibility(View.GONE);
                } else {
                    hideEmptyView();
                    messageList.setVisibility(View.VISIBLE);
                }

                // Both badges are recomputed from allMessages whichever list tab is shown. For
                // example, with one unread type-1 message and two unread type-3 messages, the
                // system badge shows 1 and the activity badge shows 2.
                if (countUnread(0) > 0) {
                    systemUnreadCount.setVisibility(View.VISIBLE);
                    systemUnreadCount.setUnReadCount(countUnread(0));
                } else {
                    systemUnreadCount.setVisibility(View.GONE);
                }

                if (countUnread(1) > 0) {
                    actUnreadCount.setVisibility(View.VISIBLE);
                    actUnreadCount.setUnReadCount(countUnread(1));
                } else {
                    actUnreadCount.setVisibility(View.GONE);
                }
                break;
            // The conversation tab leaves the list badges unchanged; its own badge is set only by
            // updateUnread.
            case 2:
                hideEmptyView();
                messageList.setVisibility(View.GONE);
                conversationLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Counts items with readStatus 0, split the same way as filterMessages. Type 1 counts only
     * type-3 items, type 0 counts all others, and any other value returns 0. For example, types [1
     * unread, 3 unread, 3 read] give 1 for type 0 and 1 for type 1.
     */
    private int countUnread(int type) {
        int unreadSystem = 0;
        if (type == 1) {
            for (int i = 0; i < allMessages.size(); i++) {
                if (allMessages.get(i).type == 3 && allMessages.get(i).readStatus == 0) {
                    unreadSystem++;
                }
            }
            return unreadSystem;
        } else if (type == 0) {
            for (int i = 0; i < allMessages.size(); i++) {
                if (allMessages.get(i).type != 3 && allMessages.get(i).readStatus == 0) {
                    unreadSystem++;
                }
            }
            return unreadSystem;
        }
        return unreadSystem;
    }

    /**
     * 加载消息列表
     */
    public void loadMessages(String token) {

        // Without a token nothing is loaded and the current screen stays as it is.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // 无网络时
        if (!AppUtil.isNetworkAvailable(this)) {

            // 如果列表中没有消息，则显示无网络样式
            if (adapter != null && adapter.getCount() == 0) {
                // Shown only when offline and the adapter is empty. When offline with rows already
                // shown, the code falls through and still sends the request, keeping those rows.
                this.showNoNetworkEmpty();
                return;
            }

        }

        // 正常显示
        this.hideEmptyView();

        // 加载中
        showWaiting2();


        // The request goes out only when the application has an unread manager.
        if (EDJApp.getInstance().getUnreadManager() != null) {
            EDJApp.getInstance().getUnreadManager().loadMessages(
                    new MessageLoader.MessageListener() {
                        @Override
                        public void onLoaded(MessageListResponse response) {
                            releaseBaseViews();

                            // Stops the pull-to-refresh spinner on both the success path and the
                            // error path.
                            messageList.onRefreshComplete();

                            // 加载成功
                            if (response != null) {
                                // The new list replaces allMessages; refreshTabs then refilters it
                                // for the current tab and updates the badges.
                                allMessages = response.messageList;
                                refreshTabs();
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            releaseBaseViews();
                            messageList.onRefreshComplete();
                            ToastUtil.showMessage(error.getLocalizedMessage());
                        }
                    }
            );
        }
    }

    @Override
    public void onClick(View v) {

        // Each tab case selects the tab before refreshTabs, because refreshTabs branches on the
        // new currentTab.
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
                markAllRead();
                break;
            case R.id.id_cl_system:
                selectSystemTab();
                refreshTabs();
                break;
            case R.id.id_cl_conversation:
                selectConversationTab();
                refreshTabs();

                break;
            case R.id.id_cl_act:
                selectActTab();
                refreshTabs();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyMapView();

        setTitleText(getString(R.string.message_center));
        setLeftButtonBackground(R.drawable.btn_title_back);
        setLeftAndRightText("", "清除未读");

        this.initViews();

        // Runs after the views are set up, on every creation of this screen.
        NotificationUtils.checkAndShowOpenNotificationDialog();
    }

    @Override
    protected void onDestroy() {
        // Undoes the watcher registration made in the IM login callback.
        ConversationManagerKit.getInstance().removeUnreadWatcher(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        MessageItem message;
        // The clicked position is one ahead of the filtered list index, so position 1 maps to
        // index 0. Any tab other than 0 reads activityMessages.
        if (currentTab == 0) {
            message = normalMessages.get(position - 1);
        } else {
            message = activityMessages.get(position - 1);
        }

        EventReporter.reportEventId(
                EventPage.MessageListClick.getValue(),
                EventAction.Click.getValue(),
                message.id);

        // The message type picks the destination: 1 order history, 2 coupons, 3 and 6 the
        // message's url, 4 invoices, 5 feedback. Any other type opens nothing but is still marked
        // read below.
        switch (message.type) {
            case 1:
                // 历史订单
                Intent intent = new Intent(this, OrderHistoryActivity.class);
                intent.putExtra("type", "normal");
                startActivity(intent);
                break;

            case 2:
                startActivity(new Intent(this, CouponsListActivity.class));
                break;

            case 3:
            case 6:
                // Without a url, the whole message is handed to the no-url detail screen.
                if (TextUtils.isEmpty(message.url)) {
                    // 没有url跳到PushMessageWithoutUrlActivity
                    intent = new Intent(this, PushMessageWithoutUrlActivity.class);
                    intent.putExtra("message_info", message);
                    this.startActivity(intent);
                    break;
                }

                // 跳转活动页面
                if (message.url.startsWith("http")) {
                    // 网页跳转
                    String str = message.title;
                    str = str.substring(0, (str.length() <= 10) ? message.title
                            .length() : 10);
                    // A url starting with "http" opens in the app's web view.
                    EDJBaseWebViewActivity.start(this, message.url,
                            true, true);
                } else if (message.url.startsWith("obbetor://")) {
                    String traceId = message.url.trim().substring(10);
                    int orderId = AppUtil.parseInt(traceId);
                    AppGlobals.orderApi.openPageById(orderId);
                    finish();
                }
                break;

            case 4:
                startActivity(new Intent(this, InvoiceHistoryActivity.class));
                break;
            case 5:
                startActivity(new Intent(this, FeedbackListActivity.class));
                break;
        }

        // 如果未读，修改为已读
        if (message.readStatus == 0) {
            // The server is told through the unread manager when one exists. The local flag flips
            // either way, so the row redraws as read at once.
            if (EDJApp.getInstance().getUnreadManager() != null) {
                EDJApp.getInstance().getUnreadManager().markRead(message.id);
            }
            message.readStatus = 1;
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // 删除消息
        this.confirmDelete(position, new ListenerUtil.ResultCallback<Integer>() {
            @Override
            public void onResult(Integer index) {
                deleteMessage(index);
            }
        });
        // Returning true consumes the long press, so the same touch does not also trigger
        // onItemClick.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // overridePendingTransition must come after finish to set the
        // exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
        }
        // Key events, including back, are still passed to the base class after the handling above.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, so changes made in screens opened from here
        // appear.
        this.loadMessages(UserSession.getToken());
    }

    @Override
    public void updateUnread(int count) {
        // Called by the IM unread watcher; the badge is shown only for a positive count and is
        // hidden at zero.
        if (count > 0) {
            conversationUnreadCount.setVisibility(View.VISIBLE);
            conversationUnreadCount.setUnReadCount(count);
        } else {
            conversationUnreadCount.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a cancel/confirm dialog. Every button closes it, and only the right button calls the
     * callback, with the index position minus one. A null callback is skipped.
     */
    protected void confirmDelete(final int position, final ListenerUtil.ResultCallback<Integer> callback) {
        DialogUtils.showCancelConfirmDialog(this, "确认删除消息？", null, new ConfirmDialog.DialogClickListener() {

            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                dialog.dismiss();
                if (button == ConfirmDialog.DialogButton.RIGHT) {
                    if (callback != null) {
                        callback.onResult(position - 1);
                    }
                }
            }
        });
    }

    /**
     * Builds a new list for tab 1 (type 3 only) or tab 0 (every other type) and stores it in the
     * matching field before returning it. For example, types [1, 3, 5] give [3] for tab 1 and [1,
     * 5] for tab 0. Any other tab gets an empty list and leaves both fields unchanged.
     */
    private List<MessageItem> filterMessages(int type) {
        List<MessageItem> filterResult = new ArrayList<>();
        if (type == 1) {
            for (int i = 0; i < allMessages.size(); i++) {
                if (allMessages.get(i).type == 3) {
                    filterResult.add(allMessages.get(i));
                }
            }
            activityMessages = filterResult;
        } else if (type == 0) {
            for (int i = 0; i < allMessages.size(); i++) {
                if (allMessages.get(i).type != 3) {
                    filterResult.add(allMessages.get(i));
                }
            }
            normalMessages = filterResult;
        }

        return filterResult;
    }

}
