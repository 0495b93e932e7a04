package cn.obbetor.android.client.data.message;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cn.obbetor.android.client.api.MessageApi;
import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;
import cn.obbetor.android.client.model.net.MessageListResponse;

/** Loads the user's messages and keeps the unread counts: server messages plus IM chats. */
public class MessageLoader {

    public interface MessageListener {
        void onLoaded(MessageListResponse response);

        void onError(VolleyError error);
    }

    private int messageUnread;
    private int orderUnread;
    private boolean imAvailable = true;

    public int getTotalUnread() {
        return messageUnread + (imAvailable ? orderUnread : 0);
    }

    public void setOrderUnread(int count) {
        orderUnread = Math.max(0, count);
    }

    public void refresh(MessageListener listener) {
        loadMessages(listener);
    }

    public void loadMessages(final MessageListener listener) {
        MessageApi.getMessageList(new Response.Listener<MessageListResponse>() {
            @Override
            public void onResponse(MessageListResponse response) {
                if (response != null) {
                    messageUnread = response.unRead;
                }
                if (listener != null) {
                    listener.onLoaded(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    public void markRead(String messageId) {
        MessageApi.markMessageRead(messageId, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (messageUnread > 0) {
                    messageUnread--;
                }
            }
        }, null);
    }

    /** IM logged out: its unread chats no longer count. */
    public void logout() {
        orderUnread = 0;
    }

    /** IM could not log in (code 0: chat disabled by config). */
    public void notifyLoginFailed(int code) {
        imAvailable = false;
        orderUnread = 0;
    }

    public void clear() {
        messageUnread = 0;
        orderUnread = 0;
        imAvailable = true;
    }
}
