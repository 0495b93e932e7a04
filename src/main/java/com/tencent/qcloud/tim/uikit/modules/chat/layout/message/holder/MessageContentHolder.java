/*
 * Lays out the row of a message that has a sender. On each bind it moves the content frame to the
 * right for the user's own messages and to the left for others. A red "!" status view sits beside
 * the frame on the side toward the middle, and shows only for failed sends. The "!" reports a
 * resend tap and the frame reports a long press to the row listener. Subclasses then fill the
 * frame through layoutVariableViews.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

// A message sent by someone: own messages sit on the right, others on the left; a failed one shows "!" to resend.
public abstract class MessageContentHolder extends MessageEmptyHolder {
    private final TextView statusView;

    public MessageContentHolder(View itemView) {
        super(itemView);
        statusView = new TextView(itemView.getContext());
        statusView.setText("!");
        statusView.setTextColor(Color.RED);
        statusView.setId(View.generateViewId());
        // The frame needs an id because the status view is placed relative to it.
        msgContentFrame.setId(View.generateViewId());
        ((RelativeLayout) rootView).addView(statusView);
    }

    public abstract void layoutVariableViews(MessageInfo msg, int position);

    @Override
    public void layoutViews(final MessageInfo msg, final int position) {
        super.layoutViews(msg, position);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msgContentFrame.getLayoutParams();
        // Holders are recycled, so earlier alignment rules and the base class's centering are
        // cleared before one side is chosen.
        lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(msg.isSelf() ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        msgContentFrame.setLayoutParams(lp);
        RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        slp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The "!" sits on the inner side of the bubble: left of it for own messages and right of
        // it for others.
        slp.addRule(msg.isSelf() ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, msgContentFrame.getId());
        statusView.setLayoutParams(slp);
        statusView.setVisibility(msg.getStatus() == MessageInfo.MSG_STATUS_SEND_FAIL ? View.VISIBLE : View.GONE);
        // New listeners are set on every bind, capturing the current position and message so a
        // recycled row reports the right one.
        statusView.setOnClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onReSendClick(v, position, msg);
        });
        msgContentFrame.setOnLongClickListener(v -> {
            if (onItemClickListener != null) onItemClickListener.onMessageLongClick(v, position, msg);
            return true;
        });
        // Subclass content is filled last, after the frame is placed.
        layoutVariableViews(msg, position);
    }
}
