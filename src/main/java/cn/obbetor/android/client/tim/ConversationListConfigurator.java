/*
 * Adjusts how a TUIKit conversation list looks: fixed text sizes for the title, preview and date
 * lines, an avatar radius read from a dimension resource, and the unread dot kept on.
 */
package cn.obbetor.android.client.tim;

import cn.obbetor.android.client.R;

import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;

public class ConversationListConfigurator {

    public static void configure(ConversationLayout conversationLayout) {
        ConversationListLayout listLayout = conversationLayout.getConversationList();
        // 修改列表中字体大小
        listLayout.setItemTopTextSize(16);
        listLayout.setItemBottomTextSize(12);
        listLayout.setItemDateTextSize(10);
        listLayout.setItemAvatarRadius(
                TUIKit.getAppContext().getResources().getDimensionPixelSize(R.dimen.conversation_avatar_size));
        // 保留会话未读红点
        listLayout.disableItemUnreadDot(false);
    }


}
