/*
 * Message list response: Gson fills messageList from data and unRead from unread, next to the
 * fields of BaseActivityInfo. The fixed serialVersionUID keeps serialized copies compatible.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.api.request.BaseActivityInfo;
import cn.obbetor.android.client.data.message.model.MessageItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageListResponse extends BaseActivityInfo implements Serializable {
    private static final long serialVersionUID = -6443586410721366660L;

    @SerializedName("unread")
    public int unRead;// current count of unRead Message

    @SerializedName("data")
    public List<MessageItem> messageList;

}
