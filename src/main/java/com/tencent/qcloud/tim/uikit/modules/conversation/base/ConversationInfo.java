/*
 * A serializable data holder for one conversation row, filled by ConversationManagerKit and read
 * by ConversationCommonHolder, with only getters and setters.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.io.Serializable;

// One row of the conversation list: the peer, its last message, unread count and draft.
public class ConversationInfo implements Serializable {
    private String id;
    private String title;
    private String iconUrl;
    /**
     * Recomputed on each refresh as the number of incoming unread messages among those fetched.
     */
    private int unRead;
    /**
     * Seconds since the epoch, and 0 until a refresh finds a message. The conversation list is
     * sorted on it.
     */
    private long lastMessageTime;
    /**
     * Transient, so it is left out of serialization and a deserialized copy has no last message
     * until it is refreshed.
     */
    private transient MessageInfo lastMessage;
    /**
     * When non-empty, the row shows it in place of the last message.
     */
    private String draft;
    private boolean enableChat = true;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public int getUnRead() { return unRead; }
    public void setUnRead(int unRead) { this.unRead = unRead; }
    public long getLastMessageTime() { return lastMessageTime; }
    public void setLastMessageTime(long lastMessageTime) { this.lastMessageTime = lastMessageTime; }
    public MessageInfo getLastMessage() { return lastMessage; }
    public void setLastMessage(MessageInfo lastMessage) { this.lastMessage = lastMessage; }
    public String getDraft() { return draft; }
    public void setDraft(String draft) { this.draft = draft; }
    public boolean isEnableChat() { return enableChat; }
    public void setEnableChat(boolean enableChat) { this.enableChat = enableChat; }
}
