/*
 * Shows a chat's messages in a RecyclerView that stacks from the end, with an empty header row at
 * adapter position 0. The adapter reads the data list, which getMessages hands out directly;
 * callers edit that list and then call refresh. The row type comes from the message type, and
 * revoked messages get a tip type of their own. Holders based on MessageEmptyHolder receive the
 * item-click listener and their message on each bind. A long press calls showItemPopMenu, which
 * reports the chosen action to the pop-action listener.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageEmptyHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessagePositionHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageSystemHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageTextHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageUnknowHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

// The message list of a chat. Row 0 is a header, so message i is at adapter position i + 1.
public class MessageLayout extends RecyclerView {
    /**
     * The header's view type keeps row 0 apart from the message types.
     */
    private static final int TYPE_HEADER = -99;
    /**
     * Revoked messages use this type whatever their message type was, so they are built by the
     * switch's default case.
     */
    private static final int TYPE_TIP = -1;

    public interface OnItemClickListener {
        void onUserIconClick(View view, int position, MessageInfo messageInfo);

        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onMessageCustomClick(View view, int position, MessageInfo messageInfo);

        void onReSendClick(View view, int position, MessageInfo messageInfo);
    }

    public interface OnPopActionClickListener {
        void onSendMessageClick(MessageInfo msg, boolean retry);

        void onCopyClick(int position, MessageInfo msg);

        void onDeleteMessageClick(int position, MessageInfo msg);

        void onRevokeMessageClick(int position, MessageInfo msg);
    }

    // Look of the rows; a null bubble or 0 size/colour means the row's default.
    public static class Properties {
        /**
         * One shared instance is read by every holder, so a change applies to all chats' rows
         * bound afterwards.
         */
        private static final Properties instance = new Properties();
        private Drawable leftBubble;
        private Drawable rightBubble;
        private Drawable tipsMessageBubble;
        private int tipsMessageFontColor;
        private int tipsMessageFontSize;
        private int avatarRadius;

        public static Properties getInstance() { return instance; }
        public Drawable getLeftBubble() { return leftBubble; }
        public void setLeftBubble(Drawable d) { leftBubble = d; }
        public Drawable getRightBubble() { return rightBubble; }
        public void setRightBubble(Drawable d) { rightBubble = d; }
        public Drawable getTipsMessageBubble() { return tipsMessageBubble; }
        public int getTipsMessageFontColor() { return tipsMessageFontColor; }
        public int getTipsMessageFontSize() { return tipsMessageFontSize; }
        public int getAvatarRadius() { return avatarRadius; }
        public void setAvatarRadius(int radius) { avatarRadius = radius; }
    }

    private final List<MessageInfo> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnPopActionClickListener onPopActionClickListener;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        // Stacking from the end keeps a short list at the bottom, next to the input.
        lm.setStackFromEnd(true);
        setLayoutManager(lm);
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                Context c = parent.getContext();
                RelativeLayout root = new RelativeLayout(c);
                root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                switch (viewType) {
                    case TYPE_HEADER:
                        // The header is an empty row with no behaviour.
                        return new ViewHolder(root) {
                        };
                    case MessageInfo.MSG_TYPE_TEXT:
                        return new MessageTextHolder(root);
                    case MessageInfo.MSG_TYPE_LOCATION:
                        return new MessagePositionHolder(root);
                    case MessageInfo.MSG_TYPE_CUSTOM:
                        return new MessageSystemHolder(root);
                    default:
                        return new MessageUnknowHolder(root);
                }
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                // Only holders that extend MessageEmptyHolder are bound. The header is not one, so
                // row 0 is skipped and the index - 1 below is never -1.
                if (holder instanceof MessageEmptyHolder) {
                    MessageEmptyHolder h = (MessageEmptyHolder) holder;
                    h.setOnItemClickListener(onItemClickListener);
                    // The listener is set again on each bind because holders are recycled between
                    // rows.
                    h.layoutViews(data.get(position - 1), position);
                }
            }

            @Override
            public int getItemViewType(int position) {
                if (position == 0) return TYPE_HEADER;
                MessageInfo msg = data.get(position - 1);
                if (msg.getStatus() == MessageInfo.MSG_STATUS_REVOKE) return TYPE_TIP;
                return msg.getMsgType();
            }

            @Override
            public int getItemCount() {
                // One more than the message count, to make room for the header. For example, 3
                // messages give 4 rows.
                return data.size() + 1;
            }
        });
    }

    public void setMessages(List<MessageInfo> messages) {
        data.clear();
        // The messages are copied into the existing list, so a list handed out earlier by
        // getMessages stays the live one.
        data.addAll(messages);
        refresh();
    }

    public List<MessageInfo> getMessages() {
        return data;
    }

    public void refresh() {
        // Every change redraws all rows.
        getAdapter().notifyDataSetChanged();
        // The last adapter position equals data.size() because of the header. With 3 messages, the
        // rows are 0 to 3, so this scrolls to the newest message.
        scrollToPosition(data.size());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setPopActionClickListener(OnPopActionClickListener listener) {
        this.onPopActionClickListener = listener;
    }

    public void setAvatarRadius(int radius) {
        // This writes to the shared Properties, so the radius applies to every list, not just this
        // one.
        Properties.getInstance().setAvatarRadius(radius);
    }

    // Long-press menu of message index: copy for text, delete, and revoke for own sent messages.
    public void showItemPopMenu(final int index, final MessageInfo msg, View anchor) {
        // Without a listener a menu choice would have nowhere to go, so no menu is shown.
        if (msg == null || onPopActionClickListener == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        Menu m = menu.getMenu();
        if (msg.getMsgType() == MessageInfo.MSG_TYPE_TEXT) m.add(0, 1, 0, "复制");
        m.add(0, 2, 1, "删除");
        // Revoke is offered only for this user's messages that were confirmed sent. Sending or
        // failed messages get only copy and delete.
        if (msg.isSelf() && msg.getStatus() == MessageInfo.MSG_STATUS_SEND_SUCCESS) m.add(0, 3, 2, "撤回");
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) onPopActionClickListener.onCopyClick(index, msg);
            else if (item.getItemId() == 2) onPopActionClickListener.onDeleteMessageClick(index, msg);
            else onPopActionClickListener.onRevokeMessageClick(index, msg);
            return true;
        });
        menu.show();
    }
}
