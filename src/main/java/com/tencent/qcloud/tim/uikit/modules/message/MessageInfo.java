/*
 * A plain mutable holder for one chat message: its kind, send status, sender, self and read flags,
 * time, a display value in extra, and the IM message it came from. MessageInfoUtil fills it in.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMMessage;

// One chat message as the kit shows it: type, status, sender and the IM message behind it.
public class MessageInfo {
    /**
     * Message kinds set by MessageInfoUtil. That class uses -1 for any other kind, so not every
     * msgType matches one of these constants.
     */
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_LOCATION = 48;
    public static final int MSG_TYPE_CUSTOM = 128;
    /**
     * Send states. MessageInfoUtil sets SEND_SUCCESS on every message it builds.
     */
    public static final int MSG_STATUS_SENDING = 1;
    public static final int MSG_STATUS_SEND_SUCCESS = 2;
    public static final int MSG_STATUS_SEND_FAIL = 3;
    public static final int MSG_STATUS_REVOKE = 275;

    private String id;
    private String fromUser;
    private int msgType;
    private int status;
    private boolean self;
    private boolean read;
    private long msgTime;
    /**
     * Display value: the text for a text message, a fixed label for location and custom ones, and
     * null otherwise. ConversationCommonHolder shows its toString.
     */
    private Object extra;
    /**
     * The IM message this object was built from.
     */
    private V2TIMMessage timMessage;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getFromUser() { return fromUser; }
    public void setFromUser(String fromUser) { this.fromUser = fromUser; }
    public int getMsgType() { return msgType; }
    public void setMsgType(int msgType) { this.msgType = msgType; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public boolean isSelf() { return self; }
    public void setSelf(boolean self) { this.self = self; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    // Seconds since the epoch.
    public long getMsgTime() { return msgTime; }
    public void setMsgTime(long msgTime) { this.msgTime = msgTime; }
    public Object getExtra() { return extra; }
    public void setExtra(Object extra) { this.extra = extra; }
    public V2TIMMessage getTimMessage() { return timMessage; }
    public void setTimMessage(V2TIMMessage timMessage) { this.timMessage = timMessage; }
}
