package com.tencent.qcloud.tim.uikit.modules.chat.base;

import java.io.Serializable;

// Whom a chat screen talks to: the peer's id, the shown name, the chat type (1 = one-to-one) and whether input is allowed.
public class ChatInfo implements Serializable {
    private String id;
    private String chatName;
    private int type = 1;
    private boolean enableChat = true;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getChatName() { return chatName; }
    public void setChatName(String chatName) { this.chatName = chatName; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isEnableChat() { return enableChat; }
    public void setEnableChat(boolean enableChat) { this.enableChat = enableChat; }
}
