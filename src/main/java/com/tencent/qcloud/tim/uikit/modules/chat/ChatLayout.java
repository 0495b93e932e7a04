/*
 * Builds a one-to-one chat screen as a vertical stack: a 48dp title bar, a message list that takes
 * the leftover height, a hidden tip row, and the input bar. Once setChatInfo names the peer, it
 * loads up to HISTORY_COUNT past messages into the list. Sending, deleting and revoking all edit
 * the list object that MessageLayout returns and then call refresh, so the rows always show that
 * list. A message's status moves from sending to success or fail inside the SDK callbacks, and
 * each change is redrawn.
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.util.Collections;
import java.util.List;

// A one-to-one chat page: title bar, message list, a tip shown when chatting is off, and the input.
public class ChatLayout extends LinearLayout {
    private static final int HISTORY_COUNT = 20;
    private final TitleBarLayout titleBar;
    private final MessageLayout messageLayout;
    private final TextView unableChatTip;
    private final InputLayout inputLayout;
    private ChatInfo chatInfo;

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        // Only the title bar has a fixed height. The other rows wrap their content or share the
        // space that is left.
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.getPxByDp(48)));
        messageLayout = new MessageLayout(context);
        // Height 0 with weight 1 makes the message list fill whatever the title bar, the tip and
        // the input leave free, so the input stays pinned to the bottom.
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        unableChatTip = new TextView(context);
        unableChatTip.setGravity(Gravity.CENTER);
        unableChatTip.setTextColor(Color.GRAY);
        unableChatTip.setPadding(0, ScreenUtil.getPxByDp(12), 0, ScreenUtil.getPxByDp(12));
        unableChatTip.setText("订单结束后无法继续聊天");
        // The tip starts hidden. Callers reach it through getUnableChatTip to show it.
        unableChatTip.setVisibility(GONE);
        addView(unableChatTip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // Wires the default behaviour: send from the input, back closes the screen.
    public void initDefault() {
        // Text typed into the input is always sent as a fresh message (retry false), so it is
        // appended without first being removed from the list.
        inputLayout.setMessageHandler(msg -> sendMessage(msg, false));
        titleBar.setOnLeftClickListener(v -> {
            // Back only closes the screen when the view sits in an Activity. Under any other
            // Context the tap does nothing.
            if (getContext() instanceof Activity) ((Activity) getContext()).finish();
        });
    }

    public void setChatInfo(ChatInfo info) {
        // The field is set even when info is null, which later makes sendMessage and exitChat
        // return early.
        this.chatInfo = info;
        if (info == null) {
            return;
        }
        titleBar.setTitle(info.getChatName());
        ConversationManagerKit.getInstance().addConversation(info.getId(), info.getChatName());
        // A null last message asks for the newest page: up to 20 messages of the C2C conversation
        // with this peer id.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(info.getId(), HISTORY_COUNT, null,
                new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onSuccess(List<V2TIMMessage> msgs) {
                        List<MessageInfo> list = MessageInfoUtil.createMessageInfos(msgs);
                        // The SDK list is flipped before display. The layout stacks from the end,
                        // so the last element of the list is drawn at the bottom.
                        Collections.reverse(list);
                        messageLayout.setMessages(list);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // On failure the list keeps whatever it showed before, and the error is
                        // only logged.
                        TUIKitLog.e("load history failed, code = " + code + ", desc = " + desc);
                    }
                });
    }

    public ChatInfo getChatInfo() { return chatInfo; }
    public TitleBarLayout getTitleBar() { return titleBar; }
    public MessageLayout getMessageLayout() { return messageLayout; }
    public InputLayout getInputLayout() { return inputLayout; }
    public TextView getUnableChatTip() { return unableChatTip; }

    // Sends to the chat's peer; a retried message is taken out of the list and sent again at the end.
    public void sendMessage(final MessageInfo msg, boolean retry) {
        // Without a peer there is no receiver, so nothing is added to the list or sent.
        if (msg == null || chatInfo == null) {
            return;
        }
        // This is the layout's own list, not a copy, so the add and remove below change the rows
        // directly.
        List<MessageInfo> list = messageLayout.getMessages();
        // A retried message is removed by equals and added again at the end. A failed message in
        // the middle therefore moves to the bottom and shows as sending.
        if (retry) list.remove(msg);
        msg.setSelf(true);
        msg.setStatus(MessageInfo.MSG_STATUS_SENDING);
        list.add(msg);
        // The row shows as sending before the network call starts. The callbacks later change the
        // same object in place and redraw.
        messageLayout.refresh();
        String id = V2TIMManager.getMessageManager().sendMessage(msg.getTimMessage(), chatInfo.getId(), null,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null,
                new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                    }
                    @Override
                    public void onSuccess(V2TIMMessage m) {
                        // The server timestamp replaces the message time once the send is
                        // confirmed.
                        msg.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
                        msg.setMsgTime(m.getTimestamp());
                        messageLayout.refresh();
                        ConversationManagerKit.getInstance().updateConversation(chatInfo.getId());
                    }

                    @Override
                    public void onError(int code, String desc) {
                        msg.setStatus(MessageInfo.MSG_STATUS_SEND_FAIL);
                        messageLayout.refresh();
                    }
                });
        // The id returned by sendMessage is stored only after the call returns. A callback that
        // runs before this line would see the message without its id.
        msg.setId(id);
    }

    public void deleteMessage(int position, MessageInfo msg) {
        // The message is removed by equals, and position is not used.
        messageLayout.getMessages().remove(msg);
        messageLayout.refresh();
    }

    // The message stays in the list as a "revoked" tip; the callback gets it afterwards.
    public void revokeMessage(int position, MessageInfo msg, ResultCallback<MessageInfo> callback) {
        msg.setStatus(MessageInfo.MSG_STATUS_REVOKE);
        // The extra text becomes the tip shown for the revoked row. Which tip is used depends on
        // whether the message was sent by this user.
        msg.setExtra(msg.isSelf() ? "你撤回了一条消息" : "对方撤回了一条消息");
        messageLayout.refresh();
        // The callback receives the same object, after its status and text have changed.
        if (callback != null) callback.onResult(msg);
    }

    // Leaving the chat: stops playback, marks the peer's messages read and refreshes the conversation.
    public void exitChat() {
        // Playback stops even when no chat is set, because the null check only guards the read
        // mark.
        AudioPlayer.getInstance().stopPlay();
        if (chatInfo == null) {
            return;
        }
        final String id = chatInfo.getId();
        // Both outcomes refresh the conversation, so the conversation list is updated whether or
        // not marking as read succeeded.
        V2TIMManager.getMessageManager().markC2CMessageAsRead(id, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                ConversationManagerKit.getInstance().updateConversation(id);
            }

            @Override
            public void onError(int code, String desc) {
                ConversationManagerKit.getInstance().updateConversation(id);
            }
        });
    }
}
