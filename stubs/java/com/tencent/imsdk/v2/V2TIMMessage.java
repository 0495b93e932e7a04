// Stand-in for Tencent IM SDK: one message (text, custom data or position), with its sender, peer, time and read flag.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    String msgID, sender, userID, nickName, faceUrl;
    long timestamp;
    boolean read, self;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;
    V2TIMLocationElem locationElem;

    public String getUserID() { return userID; }
    public String getNickName() { return nickName; }
    public String getFaceUrl() { return faceUrl; }
    public long getTimestamp() { return timestamp; }
    public boolean isRead() { return read; }
    public boolean isSelf() { return self; }
    public V2TIMTextElem getTextElem() { return textElem; }
    public V2TIMCustomElem getCustomElem() { return customElem; }
    public V2TIMLocationElem getLocationElem() { return locationElem; }

}
