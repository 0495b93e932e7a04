/*
 * Base for conversation row holders: the adapter creates a subclass, gives it the owning
 * ConversationListLayout, and then calls layoutViews on each bind.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

public abstract class ConversationBaseHolder extends RecyclerView.ViewHolder {
    protected View rootView;
    /**
     * Set right after creation. layoutViews reads styling from it, so it must be set before the
     * first bind.
     */
    protected ConversationListLayout listLayout;

    public ConversationBaseHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    public void setListLayout(ConversationListLayout listLayout) {
        this.listLayout = listLayout;
    }

    public abstract void layoutViews(ConversationInfo conversationInfo, int position);
}
