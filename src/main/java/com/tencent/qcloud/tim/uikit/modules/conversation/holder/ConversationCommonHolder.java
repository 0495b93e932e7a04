/*
 * Builds a conversation row in code with no layout file: a 48dp avatar, then a column whose top
 * line holds the title and time and whose bottom line holds the last message or draft and an
 * unread badge. layoutViews fills these views from one ConversationInfo. It takes text sizes,
 * avatar corner radius and the unread-dot switch from the list layout, so setListLayout must have
 * run first.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.component.UnreadCountTextView;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

// A conversation row: avatar, title and time on top, last message (or draft) and unread badge below.
public class ConversationCommonHolder extends ConversationBaseHolder {
    private final ImageView avatar;
    private final TextView title;
    private final TextView time;
    private final TextView lastMsg;
    private final UnreadCountTextView unread;

    public ConversationCommonHolder(Context context) {
        super(new LinearLayout(context));
        LinearLayout row = (LinearLayout) rootView;
        // 12dp converted to pixels, used for the row padding and for the gap between avatar and
        // text; at density 2.0 this is 24px.
        int pad = ScreenUtil.getPxByDp(12);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int size = ScreenUtil.getPxByDp(48);
        avatar = new ImageView(context);
        row.addView(avatar, new LinearLayout.LayoutParams(size, size));

        LinearLayout text = new LinearLayout(context);
        text.setOrientation(LinearLayout.VERTICAL);
        text.setPadding(pad, 0, 0, 0);
        // Width 0 with weight 1 makes the text column take all the width left after the avatar.
        // The same pattern on the title and last-message views pushes the time and badge to the
        // right edge.
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout top = new LinearLayout(context);
        LinearLayout bottom = new LinearLayout(context);
        text.addView(top);
        text.addView(bottom);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setSingleLine(true);
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        time = new TextView(context);
        time.setTextColor(Color.GRAY);
        top.addView(time);
        lastMsg = new TextView(context);
        lastMsg.setTextColor(Color.GRAY);
        lastMsg.setSingleLine(true);
        lastMsg.setEllipsize(TextUtils.TruncateAt.END);
        bottom.addView(lastMsg, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        unread = new UnreadCountTextView(context);
        bottom.addView(unread);
    }

    @Override
    public void layoutViews(ConversationInfo info, int position) {
        // Falls back to the peer id when the title is empty.
        title.setText(TextUtils.isEmpty(info.getTitle()) ? info.getId() : info.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, listLayout.getItemTopTextSize());
        lastMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, listLayout.getItemBottomTextSize());
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, listLayout.getItemDateTextSize());
        // A saved draft takes precedence over the last message and is shown after a draft label.
        if (!TextUtils.isEmpty(info.getDraft())) {
            lastMsg.setText("[草稿] " + info.getDraft());
        } else if (info.getLastMessage() != null && info.getLastMessage().getExtra() != null) {
            // extra holds a text message's text or a fixed label for the other known kinds. A
            // message of unknown kind has null extra and shows blank.
            lastMsg.setText(info.getLastMessage().getExtra().toString());
        } else {
            lastMsg.setText("");
        }
        // The time is in seconds, so it is multiplied by 1000 for DateFormat. A value of 0 means
        // no message yet and shows blank.
        time.setText(info.getLastMessageTime() > 0 ? DateFormat.format("MM-dd HH:mm", info.getLastMessageTime() * 1000) : "");
        // The badge is hidden when nothing is unread or when the list has disabled the dot. The
        // count is set in either case.
        boolean showDot = info.getUnRead() > 0 && !listLayout.isItemUnreadDotDisabled();
        unread.setVisibility(showDot ? android.view.View.VISIBLE : android.view.View.GONE);
        unread.setUnReadCount(info.getUnRead());
        // Without an icon URL the system default app icon is set, so a recycled row never keeps
        // another peer's avatar.
        if (!TextUtils.isEmpty(info.getIconUrl())) {
            GlideEngine.loadCornerImage(avatar, info.getIconUrl(), null, listLayout.getItemAvatarRadius());
        } else {
            avatar.setImageResource(android.R.drawable.sym_def_app_icon);
        }
    }
}
