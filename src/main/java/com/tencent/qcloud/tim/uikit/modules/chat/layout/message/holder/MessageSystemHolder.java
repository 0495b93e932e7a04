/*
 * Displays a system-style notice built from a custom message whose payload is JSON, with a title,
 * a body and an optional link, each hidden when empty. layoutViews stores the message and
 * position, checks the type and payload, then decodes the payload with Gson. A tap on the link
 * goes to the item click listener as a custom click. addMessageContentView reuses the stored
 * message and position to re-run the base layout before a converter's view takes over the frame.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.EDJCustomMessage;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

public class MessageSystemHolder extends MessageEmptyHolder implements ICustomMessageViewGroup {
    private TextView mSysTitle;
    private TextView mSysContent;
    private TextView mSysMore;
    //注册自定义消息转换器需要回调
    private MessageInfo mMessageInfo;
    private int mPosition;

    public MessageSystemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void addMessageContentView(View contentView) {
        // Re-runs the base layout with the message and position kept by the last layoutViews call,
        // so that call must have run first.
        super.layoutViews(mMessageInfo, mPosition);
        if (contentView != null) {
            // Existing children are hidden rather than removed, which leaves the supplied view as
            // the only visible child.
            for (int i = 0; i < msgContentFrame.getChildCount(); i++) {
                msgContentFrame.getChildAt(i).setVisibility(View.GONE);
            }
            // Removing first keeps addView from throwing when the view is already a child of this
            // frame, and moves it to the end.
            msgContentFrame.removeView(contentView);
            msgContentFrame.addView(contentView);
        }
    }

    @Override
    public void addMessageItemView(View itemView) {
        // rootView must be a RelativeLayout, or the casts throw.
        if (itemView != null) {
            ((RelativeLayout) rootView).removeView(itemView);
            ((RelativeLayout) rootView).addView(itemView);
        }
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_system;
    }

    @Override
    public void initVariableViews() {
        mSysTitle = rootView.findViewById(R.id.id_tv_sys_title);
        mSysContent = rootView.findViewById(R.id.id_tv_sys_content);
        mSysMore = rootView.findViewById(R.id.id_tv_sys_more);
    }

    @Override
    public void layoutViews(final MessageInfo msg, final int position) {
        super.layoutViews(msg, position);

        // These are kept before the checks, so even a rejected message becomes the one that
        // addMessageContentView lays out.
        this.mMessageInfo = msg;
        this.mPosition = position;
        // 只处理 自定义消息
        if (msg == null || msg.getMsgType() != MessageInfo.MSG_TYPE_CUSTOM) {
            TUIKitLog.e("MessageInfo is null or MessageInfo no a custom message");
            return;
        }

        V2TIMCustomElem elem = msg.getTimMessage().getCustomElem();
        if (elem == null || elem.getData() == null || elem.getData().length < 1) {
            TUIKitLog.e("V2TIMCustomElem or V2TIMCustomElem.getData some one is null");
            return;
        }

        try {
            Gson gson = new Gson();
            // Payload bytes are decoded with the platform default charset.
            EDJCustomMessage messageBean = gson.fromJson(new String(elem.getData()), EDJCustomMessage.class
            );

            if (!TextUtils.isEmpty(messageBean.getTitle())) {
                mSysTitle.setVisibility(View.VISIBLE);
                mSysTitle.setText(messageBean.getTitle());
            } else {
                mSysTitle.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(messageBean.getContent())) {
                mSysContent.setVisibility(View.VISIBLE);
                mSysContent.setText(messageBean.getContent());
            } else {
                mSysContent.setVisibility(View.GONE);
            }

            // The link row needs both its text and its target; if either is empty, the row is
            // hidden.
            if (TextUtils.isEmpty(messageBean.getLinkText()) || TextUtils.isEmpty(messageBean.getLinkTarget())) {
                mSysMore.setVisibility(View.GONE);
            } else {
                mSysMore.setVisibility(View.VISIBLE);
                mSysMore.setText(messageBean.getLinkText());
                mSysMore.setOnClickListener(v -> {
                    // The listener field is read at tap time, so a listener set after binding is
                    // still used.
                    MessageLayout.OnItemClickListener listener = this.onItemClickListener;
                    if(null != listener) {
                        listener.onMessageCustomClick(v,position,msg);
                    }

                });
            }
        } catch (Exception e) {
            // Any Gson parse error or exception while filling the views ends up here and is logged
            // with the raw payload; views already set keep their state.
            TUIKitLog.e("invalid json:" + new String(elem.getData()) + "\n error message:" + e.getMessage());
        }
    }
}
