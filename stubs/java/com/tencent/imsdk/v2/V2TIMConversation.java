// Stand-in for Tencent IM SDK: a one-to-one conversation and its unread count.
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    String userID;
    int unreadCount;

    public String getUserID() { return userID; }
    public int getUnreadCount() { return unreadCount; }
}
