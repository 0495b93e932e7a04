/*
 * Shows a tip in place of a message type the chat cannot render, styled with the configured tips
 * bubble, font color and size when those are set.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageUnknowHolder extends MessageEmptyHolder {
    private TextView mTip;

    public MessageUnknowHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_unknow;
    }

    @Override
    public void initVariableViews() {
        mTip = rootView.findViewById(R.id.id_tv_unknow_tip);
    }

    @Override
    public void layoutViews(MessageInfo msg, final int position) {
        super.layoutViews(msg, position);
        // Both click handlers are cleared so the frame does not react to taps or long presses on
        // this placeholder.
        msgContentFrame.setOnLongClickListener(null);
        msgContentFrame.setOnClickListener(null);

        if (properties.getTipsMessageBubble() != null) {
            mTip.setBackground(properties.getTipsMessageBubble());
        }
        if (properties.getTipsMessageFontColor() != 0) {
            mTip.setTextColor(properties.getTipsMessageFontColor());
        }
        if (properties.getTipsMessageFontSize() != 0) {
            mTip.setTextSize(properties.getTipsMessageFontSize());
        }

        // Uses the message's extra text when present, otherwise a fixed built-in notice.
        mTip.setText(msg.getExtra() == null ? "当前版本暂不支持查看此消息" : msg.getExtra().toString());
    }
}
