/*
 * Renders an in-app push banner for a chat message and opens the chat when it is tapped. bindView
 * fills the title with the sender's nickname and the body with the message's extra, and loads a
 * round avatar when a face URL exists. bindSystemMessage is the alternative that uses the sender
 * field instead of the nickname. bindData attaches the tap handler: it hides the push, logs into
 * IM with the stored token, and starts the chat from inside the login callback.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.im.ChatActivity;
import cn.obbetor.android.client.tim.ImManager;
import cn.obbetor.android.client.tim.ImUserInfo;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.CircleTransformation;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

@ViewMapping(R.layout.view_push_notification)
public class ChatPushNotificationView extends BasePushItemView<MessageInfo> {

    public ChatPushNotificationView(@NonNull Context context) {
        super(context);
    }

    @Override
    public BasePushItemView bindView() {

        if (getData() != null) {
            // A missing TIM message yields an empty title instead of passing null to the text
            // view.
            titleText.setText(getData().getTimMessage() == null ? "" : getData().getTimMessage().getNickName());
            contentText.setText(getData().getExtra() == null ? "" : getData().getExtra().toString());

            // The avatar is shown and loaded only for a non-empty face URL. Glide uses the
            // application context, so the load is not tied to an activity's lifecycle. The default
            // photo covers both loading and failure.
            if ((getData().getTimMessage() != null && !TextUtils.isEmpty(getData().getTimMessage().getFaceUrl()))) {
                showAvatar();
                Glide.with(BaseApplication.getGlobalContext()).load(getData().getTimMessage().getFaceUrl())
                                                 .placeholder(R.drawable.default_photo)
                                                 .error(R.drawable.default_photo)
                                                 .transform(new CircleTransformation())
                                                 .into(avatarImage);
            }
        }

        return this;
    }

    public BasePushItemView bindSystemMessage() {
        if (getData() != null) {
            titleText.setText(getData().getFromUser());
            contentText.setText(getData().getExtra() == null ? "" : getData().getExtra().toString());
        }
        return this;
    }

    @Override
    public void bindData(MessageInfo messageInfo) {
        // The click uses the messageInfo handed to bindData, not getData().
        rootView.setOnClickListener(view -> {
            // Rapid repeat taps are ignored, so one tap hides the push and starts at most one
            // login.
            if (AppUtil.isFastClick()) {
                return;
            }
            hidePush();

            // The chat screen is launched from the callback passed to login, so it opens only when
            // that callback runs.
            ImManager.getInstance().login(ImUserInfo.getInstance().getToken(), () -> {
                ChatActivity.startChatFromMessage(getContext(), messageInfo);
            });
        });
    }
}
