// Stand-in for Tencent IM SDK: keeps one-to-one messages in memory: create text, custom and position messages, send them, read the history and mark a conversation read.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class V2TIMMessageManager {
    static final V2TIMMessageManager INSTANCE = new V2TIMMessageManager();
    private final Map<String, List<V2TIMMessage>> messages = new LinkedHashMap<>();
    private long nextId = 1;

    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMMessage m = new V2TIMMessage();
        m.customElem = new V2TIMCustomElem();
        m.customElem.setData(data);
        return m;
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage m = new V2TIMMessage();
        m.textElem = new V2TIMTextElem();
        m.textElem.setText(text);
        return m;
    }

    public V2TIMMessage createLocationMessage(String desc, double longitude, double latitude) {
        V2TIMMessage m = new V2TIMMessage();
        m.locationElem = new V2TIMLocationElem();
        m.locationElem.setDesc(desc);
        m.locationElem.setLongitude(longitude);
        m.locationElem.setLatitude(latitude);
        return m;
    }

    // Delivers a one-to-one message from the logged-in user to the receiver's conversation; groups are not kept.
    public synchronized String sendMessage(V2TIMMessage msg, String receiver, String groupID, int priority,
                                           boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                                           V2TIMSendCallback<V2TIMMessage> callback) {
        msg.msgID = "c2c-" + nextId++;
        String sender = V2TIMManager.getInstance().getLoginUser();
        if (sender == null) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return msg.msgID;
        }
        msg.userID = receiver;
        msg.sender = sender;
        V2TIMUserFullInfo who = V2TIMManager.getInstance().user(sender);
        msg.nickName = who.nickName;
        msg.faceUrl = who.faceUrl;
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.self = true;
        msg.read = true;
        // Messages stay in this in-memory map under the receiver and never reach another device.
        // groupID, priority, onlineUserOnly and offlinePushInfo are ignored, unlike the SDK, which
        // sends through the IM server and supports group messages.
        List<V2TIMMessage> list = messages.get(receiver);
        if (list == null) messages.put(receiver, list = new ArrayList<>());
        list.add(msg);
        V2TIMManager.value(callback, msg);
        return msg.msgID;
    }

    public synchronized void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                                      V2TIMValueCallback<List<V2TIMMessage>> callback) {
        List<V2TIMMessage> list = messages.containsKey(userID) ? messages.get(userID) : new ArrayList<V2TIMMessage>();
        int end = lastMsg == null ? list.size() : Math.max(0, list.indexOf(lastMsg));
        List<V2TIMMessage> out = new ArrayList<>();
        for (int i = end - 1; i >= 0 && out.size() < count; i--) out.add(list.get(i));
        V2TIMManager.value(callback, out);
    }

    public synchronized void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (messages.containsKey(userID)) for (V2TIMMessage m : messages.get(userID)) m.read = true;
        V2TIMManager.ok(callback);
    }
}
