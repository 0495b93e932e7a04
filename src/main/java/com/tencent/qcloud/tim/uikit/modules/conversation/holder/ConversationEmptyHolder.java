/*
 * View holder for the empty-list row of the conversation list: it binds the tip text and the icon
 * once, when it is built, and never changes them per item.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

public class ConversationEmptyHolder extends ConversationBaseHolder {

    private TextView empty;
    private ImageView icon;

    public ConversationEmptyHolder(View itemView) {
        super(itemView);
        this.empty = (TextView) rootView.findViewById(R.id.id_tv_empty_tip);
        this.icon = (ImageView) rootView.findViewById(R.id.id_iv_empty_icon);
    }

    /**
     * Does nothing, so the row keeps whatever its layout defines, whatever conversation or
     * position is passed in.
     */
    @Override
    public void layoutViews(ConversationInfo conversationInfo, int position) {

    }

}
