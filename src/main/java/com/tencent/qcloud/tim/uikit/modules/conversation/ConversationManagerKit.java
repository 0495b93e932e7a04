/*
 * A process-wide singleton that holds conversations keyed by peer id and refreshes each one from
 * the newest HISTORY_COUNT one-to-one messages the IM SDK returns. A refresh recounts unread
 * messages, takes the newest message as the last message and reloads the saved draft. It then
 * calls notifyChanged, which runs the change listeners first and afterwards gives every unread
 * watcher the new total. Conversations enter through addConversation, updateConversation or
 * onNewMessage, and loadConversation re-reads all of them.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.db.tables.TableConversationDraft;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationDraft;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Keeps the conversations this device knows of, their last messages and unread counts, and tells watchers of the total.
public class ConversationManagerKit {
    /**
     * How many of the newest messages each refresh requests; unread messages older than these are
     * not counted.
     */
    private static final int HISTORY_COUNT = 100;
    private static final ConversationManagerKit instance = new ConversationManagerKit();
    /**
     * Keyed by peer id. The LinkedHashMap keeps insertion order, but getConversationList sorts by
     * time regardless.
     */
    private final Map<String, ConversationInfo> conversations = new LinkedHashMap<>();
    private final List<MessageUnreadWatcher> watchers = new ArrayList<>();
    private final List<Runnable> changeListeners = new ArrayList<>();

    public interface MessageUnreadWatcher {
        void updateUnread(int count);
    }

    public static ConversationManagerKit getInstance() {
        return instance;
    }

    /**
     * Null and already-registered watchers are ignored, so each watcher gets one updateUnread call
     * per change.
     */
    public void addUnreadWatcher(MessageUnreadWatcher watcher) {
        if (watcher != null && !watchers.contains(watcher)) {
            watchers.add(watcher);
        }
    }

    public void removeUnreadWatcher(MessageUnreadWatcher watcher) {
        watchers.remove(watcher);
    }

    /**
     * Unlike watchers, duplicates are not filtered here, so a listener added twice runs twice and
     * needs two removals.
     */
    void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    public List<ConversationInfo> getConversationList() {
        // Returns a new list with the latest last-message time first. Conversations never
        // refreshed have time 0 and sort last; for example, times 30, 0 and 50 come back as 50,
        // 30, 0.
        List<ConversationInfo> list = new ArrayList<>(conversations.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getLastMessageTime(), a.getLastMessageTime()));
        return list;
    }

    public int getUnreadCountById(String id) {
        // A null or unknown id counts as 0 unread.
        ConversationInfo info = id == null ? null : conversations.get(id);
        return info == null ? 0 : info.getUnRead();
    }

    public int getTotalUnreadCount() {
        int total = 0;
        for (ConversationInfo info : conversations.values()) {
            total += info.getUnRead();
        }
        return total;
    }

    // Adds a conversation (when a chat is opened) so the list shows it.
    public ConversationInfo addConversation(String id, String title) {
        // An existing entry is reused, so adding the same id again keeps its unread count, message
        // and draft and only updates the title. No listener is notified here; the row appears on
        // the next notifyChanged.
        ConversationInfo info = conversations.get(id);
        if (info == null) {
            info = new ConversationInfo();
            info.setId(id);
            conversations.put(id, info);
        }
        // An empty or null title never overwrites a known one, which lets updateConversation add
        // an entry without touching its title.
        if (!TextUtils.isEmpty(title)) {
            info.setTitle(title);
        }
        return info;
    }

    // Re-reads every known conversation from the IM SDK; the callback gets the list once all are read.
    public void loadConversation(final IUIKitCallBack callBack) {
        // The ids are snapshotted before any refresh starts, so entries added later are not part
        // of this load.
        final List<String> ids = new ArrayList<>(conversations.keySet());
        // With nothing to load, listeners still get one change event and the callback gets the
        // empty list at once.
        if (ids.isEmpty()) {
            notifyChanged();
            if (callBack != null) callBack.onSuccess(getConversationList());
            return;
        }
        // A one-element array gives the lambdas a shared mutable counter. Each refresh runs its
        // done runnable once, on success or on error, so with 3 ids the callback fires on the
        // third completion as the count goes 3, 2, 1, 0. A failed refresh simply counts as done.
        final int[] pending = {ids.size()};
        for (String id : ids) {
            refresh(id, () -> {
                if (--pending[0] == 0 && callBack != null) {
                    callBack.onSuccess(getConversationList());
                }
            });
        }
    }

    // Called when the chat with this peer is left: its draft and unread count are read again.
    public void updateConversation(String id) {
        // Null or empty ids are ignored.
        if (!TextUtils.isEmpty(id)) {
            addConversation(id, null);
            refresh(id, null);
        }
    }

    public void onNewMessage(V2TIMMessage msg) {
        // Only messages with a non-empty user id are handled. The sender's nickname becomes the
        // title unless it is empty.
        if (msg != null && !TextUtils.isEmpty(msg.getUserID())) {
            addConversation(msg.getUserID(), msg.getNickName());
            refresh(msg.getUserID(), null);
        }
    }

    public void deleteConversation(int index, ConversationInfo info) {
        // The entry is found by info's id. A null info does nothing, and listeners run even when
        // the id was not present.
        if (info != null) {
            conversations.remove(info.getId());
            notifyChanged();
        }
    }

    private void refresh(final String id, final Runnable done) {
        // Requests up to HISTORY_COUNT messages with this peer; the code below treats element 0 of
        // the answer as the newest.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(id, HISTORY_COUNT, null,
                new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onSuccess(List<V2TIMMessage> msgs) {
                        // The entry is looked up again when the answer arrives because it may have
                        // been deleted in the meantime. Listeners are notified in that case too.
                        ConversationInfo info = conversations.get(id);
                        if (info != null) {
                            int unread = 0;
                            for (V2TIMMessage m : msgs) {
                                // Only incoming messages not yet read count. For example, of 5
                                // messages with 2 sent by self and 1 incoming already read, unread
                                // is 2.
                                if (!m.isSelf() && !m.isRead()) unread++;
                            }
                            info.setUnRead(unread);
                            // An empty history keeps the previous last message and time.
                            if (!msgs.isEmpty()) {
                                info.setLastMessage(MessageInfoUtil.createMessageInfo(msgs.get(0)));
                                // The timestamp is stored as returned. The row holder multiplies
                                // it by 1000, so it is treated as seconds.
                                info.setLastMessageTime(msgs.get(0).getTimestamp());
                            }
                            info.setDraft(readDraft(id));
                        }
                        notifyChanged();
                        if (done != null) done.run();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // On error the entry is left as it was and no listener runs, but done is
                        // still called so loadConversation's counter reaches zero.
                        if (done != null) done.run();
                    }
                });
    }

    private String readDraft(String id) {
        // Without an app context there is no draft table to open, so the draft becomes null.
        if (TUIKit.getAppContext() == null) {
            return null;
        }
        // Single quotes in the id are doubled, as SQL string literals require, so an id containing
        // a quote still forms one literal.
        ConversationDraft draft = TableConversationDraft.getInstance(TUIKit.getAppContext())
                .findOne("c_id='" + id.replace("'", "''") + "'");
        return draft == null ? null : draft.getDraft();
    }

    private void notifyChanged() {
        // Both lists are copied before looping, so a listener or watcher may add or remove itself
        // during the call. The listeners run before the total is computed.
        for (Runnable r : new ArrayList<>(changeListeners)) r.run();
        int total = getTotalUnreadCount();
        for (MessageUnreadWatcher w : new ArrayList<>(watchers)) w.updateUnread(total);
    }
}
