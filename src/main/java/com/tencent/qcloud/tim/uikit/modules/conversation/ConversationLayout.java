/*
 * Hosts a full-size ConversationListLayout and keeps it filled from the ConversationManagerKit
 * singleton. While the view is attached, a change listener reloads the sorted conversation list
 * into the list view on each manager change. initDefault shows the current list at once and then
 * asks the manager to re-read every known conversation.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

// The conversation page: a list kept in step with ConversationManagerKit while attached.
public class ConversationLayout extends FrameLayout {
    private ConversationListLayout conversationList;
    /**
     * One Runnable is kept in a field so that the object removed on detach is the same one that
     * was added on attach.
     */
    private final Runnable refresher = this::refresh;

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        conversationList = new ConversationListLayout(context);
        addView(conversationList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initDefault() {
        refresh();
        ConversationManagerKit.getInstance().loadConversation(null);
    }

    public ConversationListLayout getConversationList() {
        return conversationList;
    }

    public void deleteConversation(int position, ConversationInfo conversation) {
        ConversationManagerKit.getInstance().deleteConversation(position, conversation);
    }

    private void refresh() {
        conversationList.setData(ConversationManagerKit.getInstance().getConversationList());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ConversationManagerKit.getInstance().addChangeListener(refresher);
    }

    @Override
    protected void onDetachedFromWindow() {
        ConversationManagerKit.getInstance().removeChangeListener(refresher);
        super.onDetachedFromWindow();
    }
}
