/*
 * A vertical RecyclerView whose built-in adapter draws rows from its own copy of the list passed
 * to setData. When that copy is empty, the adapter reports one item of the empty type, which is
 * bound to a ConversationEmptyHolder that gets no data. Otherwise each position gets a
 * ConversationCommonHolder. Every holder is handed this layout so it can read the text sizes,
 * avatar radius and unread-dot switch stored here. Taps on rows go to the click listeners set on
 * this view.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.holder.ConversationBaseHolder;
import com.tencent.qcloud.tim.uikit.modules.conversation.holder.ConversationCommonHolder;
import com.tencent.qcloud.tim.uikit.modules.conversation.holder.ConversationEmptyHolder;

import java.util.ArrayList;
import java.util.List;

// The list of conversations, styled by the item setters; an empty list shows one empty-tip row.
public class ConversationListLayout extends RecyclerView {
    /**
     * View types returned by getItemViewType: 0 only for the single placeholder row of an empty
     * list, 1 for every real conversation.
     */
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_COMMON = 1;

    public interface OnItemClickListener {
        void onItemClick(android.view.View view, int position, ConversationInfo conversationInfo);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(android.view.View view, int position, ConversationInfo conversationInfo);
    }

    /**
     * Owned copy of the rows. setData replaces its contents instead of keeping the caller's list,
     * so later changes to that list reach the adapter only when setData runs again.
     */
    private final List<ConversationInfo> data = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    /**
     * Holders read these text sizes as sp values, and the radius is passed to the avatar image
     * loader. The setters do not notify the adapter, so a change applies only to rows bound
     * afterwards.
     */
    private int itemTopTextSize = 16;
    private int itemBottomTextSize = 12;
    private int itemDateTextSize = 10;
    private int itemAvatarRadius = 5;
    private boolean itemUnreadDotDisabled;

    public ConversationListLayout(Context context) {
        this(context, null);
    }

    public ConversationListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<ConversationBaseHolder>() {
            @NonNull
            @Override
            public ConversationBaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ConversationBaseHolder holder = viewType == TYPE_EMPTY
                        ? new ConversationEmptyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.uikit_conversation_empty_item, parent, false))
                        : new ConversationCommonHolder(parent.getContext());
                holder.setListLayout(ConversationListLayout.this);
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull ConversationBaseHolder holder, int position) {
                // The lone placeholder row at position 0 has nothing to bind, so the empty holder
                // stays as inflated and gets no click listeners.
                if (data.isEmpty()) {
                    return;
                }
                final ConversationInfo info = data.get(position);
                holder.layoutViews(info, position);
                // position and info are captured at bind time, so a tap reports the values from
                // this holder's most recent bind.
                holder.itemView.setOnClickListener(v -> {
                    if (itemClickListener != null) itemClickListener.onItemClick(v, position, info);
                });
                holder.itemView.setOnLongClickListener(v -> {
                    if (itemLongClickListener != null) itemLongClickListener.OnItemLongClick(v, position, info);
                    // Returning true consumes the long press even when no listener is set, so no
                    // ordinary click follows it.
                    return true;
                });
            }

            @Override
            public int getItemViewType(int position) {
                return data.isEmpty() ? TYPE_EMPTY : TYPE_COMMON;
            }

            @Override
            public int getItemCount() {
                // For example, 0 conversations give 1 item (the placeholder) and 3 conversations
                // give 3.
                return data.isEmpty() ? 1 : data.size();
            }
        });
    }

    public void setData(List<ConversationInfo> list) {
        data.clear();
        data.addAll(list);
        // A full refresh rebinds every visible row, which also covers switching between the
        // placeholder and real rows.
        getAdapter().notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) { itemClickListener = listener; }
    public void setOnItemLongClickListener(OnItemLongClickListener listener) { itemLongClickListener = listener; }
    public void setItemTopTextSize(int size) { itemTopTextSize = size; }
    public int getItemTopTextSize() { return itemTopTextSize; }
    public void setItemBottomTextSize(int size) { itemBottomTextSize = size; }
    public int getItemBottomTextSize() { return itemBottomTextSize; }
    public void setItemDateTextSize(int size) { itemDateTextSize = size; }
    public int getItemDateTextSize() { return itemDateTextSize; }
    public void setItemAvatarRadius(int radius) { itemAvatarRadius = radius; }
    public int getItemAvatarRadius() { return itemAvatarRadius; }
    public void disableItemUnreadDot(boolean disable) { itemUnreadDotDisabled = disable; }
    public boolean isItemUnreadDotDisabled() { return itemUnreadDotDisabled; }
}
