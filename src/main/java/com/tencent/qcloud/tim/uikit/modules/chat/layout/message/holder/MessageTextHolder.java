/*
 * Shows a text message. The frame holds one padded TextView at most two thirds of the screen wide,
 * filled from the message's extra. The background is a copy of the configured side's bubble when
 * one is set; otherwise it is a rounded rectangle, light blue for own messages and white for
 * others.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

// A text message in a bubble: the configured bubble, or a plain rounded one (blue for own, white for others).
public class MessageTextHolder extends MessageContentHolder {
    private TextView text;

    public MessageTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        // Returning 0 means nothing is inflated, and the text view is built in code.
        return 0;
    }

    @Override
    public void initVariableViews() {
        text = new TextView(rootView.getContext());
        int pad = ScreenUtil.getPxByDp(10);
        text.setPadding(pad, pad, pad, pad);
        // On a screen 1080px wide, text wraps at 720px.
        text.setMaxWidth(ScreenUtil.getScreenWidth(rootView.getContext()) * 2 / 3);
        msgContentFrame.addView(text);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {
        // A null extra shows as empty text instead of "null".
        text.setText(msg.getExtra() == null ? "" : msg.getExtra().toString());
        Drawable bubble = msg.isSelf() ? properties.getRightBubble() : properties.getLeftBubble();
        if (bubble != null && bubble.getConstantState() != null) {
            // A new Drawable is made from the constant state, so rows do not share one Drawable
            // object and its bounds.
            msgContentFrame.setBackground(bubble.getConstantState().newDrawable());
        } else {
            GradientDrawable bg = new GradientDrawable();
            // The fallback bubble has 6dp corners.
            bg.setCornerRadius(ScreenUtil.getPxByDp(6));
            bg.setColor(msg.isSelf() ? Color.parseColor("#9FD2FF") : Color.WHITE);
            msgContentFrame.setBackground(bg);
        }
        text.setTextColor(Color.BLACK);
    }
}
