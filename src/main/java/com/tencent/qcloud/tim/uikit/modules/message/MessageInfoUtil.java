/*
 * Converts IM SDK messages into MessageInfo. The build methods create a new text, location or
 * custom message through the SDK's message manager and convert it at once, so every path ends in
 * createMessageInfo. That method copies the sender, self and read flags and time, and picks the
 * kind from the first element found.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.List;

// Builds MessageInfo from IM messages, and new outgoing messages.
public class MessageInfoUtil {
    public static MessageInfo buildTextMessage(String text) {
        return createMessageInfo(V2TIMManager.getMessageManager().createTextMessage(text));
    }

    public static MessageInfo buildLocationMessage(String desc, double longitude, double latitude) {
        return createMessageInfo(V2TIMManager.getMessageManager().createLocationMessage(desc, longitude, latitude));
    }

    public static MessageInfo buildCustomMessage(String data) {
        // The custom payload is the string's bytes in the platform default charset, and a null
        // data throws.
        return createMessageInfo(V2TIMManager.getMessageManager().createCustomMessage(data.getBytes()));
    }

    public static MessageInfo createMessageInfo(V2TIMMessage msg) {
        // A null message maps to null, and createMessageInfos drops such results.
        if (msg == null) {
            return null;
        }
        MessageInfo info = new MessageInfo();
        info.setTimMessage(msg);
        info.setFromUser(msg.getUserID());
        info.setSelf(msg.isSelf());
        info.setRead(msg.isRead());
        // A message without a positive timestamp gets the current time in seconds, which is
        // milliseconds divided by 1000.
        info.setMsgTime(msg.getTimestamp() > 0 ? msg.getTimestamp() : System.currentTimeMillis() / 1000);
        info.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
        // Elements are checked in the order text, location, custom. The first one present decides
        // the kind, and a message with none of them gets kind -1 and no extra.
        if (msg.getTextElem() != null) {
            info.setMsgType(MessageInfo.MSG_TYPE_TEXT);
            info.setExtra(msg.getTextElem().getText());
        } else if (msg.getLocationElem() != null) {
            info.setMsgType(MessageInfo.MSG_TYPE_LOCATION);
            info.setExtra("[位置]");
        } else if (msg.getCustomElem() != null) {
            info.setMsgType(MessageInfo.MSG_TYPE_CUSTOM);
            info.setExtra("[自定义消息]");
        } else {
            info.setMsgType(-1);
        }
        return info;
    }

    public static List<MessageInfo> createMessageInfos(List<V2TIMMessage> msgs) {
        List<MessageInfo> list = new ArrayList<>();
        // The input list must not be null. Null entries are skipped, so the result can be shorter
        // than the input.
        for (V2TIMMessage m : msgs) {
            MessageInfo info = createMessageInfo(m);
            if (info != null) list.add(info);
        }
        return list;
    }
}
