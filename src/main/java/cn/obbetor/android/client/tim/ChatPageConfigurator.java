/*
 * Styles a TUIKit chat screen and decides whether its input bar can be used. `configure` sets
 * colors and avatar radius, then chooses between input and the disabled-chat tip from the chat
 * info. It then refreshes that choice from the server talk-status call and trims the more-input
 * actions from the loaded ChatPermissionConfig. `restoreDraft` serves both the local path and the
 * server path: it reads the saved draft for the conversation and puts it back in the input box.
 * The server answer comes after the local choice and overrides it, so the screen can show one
 * state and then switch.
 */
package cn.obbetor.android.client.tim;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ImApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.common.ActionType;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.config2.model.ChatPermissionConfig;
import cn.obbetor.android.client.common.log.Logger;

import com.android.volley.VolleyError;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.db.tables.TableConversationDraft;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationDraft;

/**
 * 聊天界面配置器
 *
 */
public class ChatPageConfigurator {
    private static final String TAG = "i";
    private Context context;

    public ChatPageConfigurator(Context context) {
        this.context = context;
    }


    /**
     * Needs the ChatLayout to have its chat info set first, because every draft and permission
     * decision reads getChatInfo(). With no chat info, input stays visible, no draft is restored
     * and no status call is made.
     */
    public static void configure(ChatLayout chatLayout) {
        chatLayout.getTitleBar().setRightIconVisible(View.GONE);
        chatLayout.getTitleBar().setBackgroundColor(
                TUIKit.getAppContext().getResources().getColor(R.color.white));
        // 聊天消息面板
        MessageLayout messageLayout = chatLayout.getMessageLayout();
        messageLayout.setBackgroundColor(EDJApp.getInstance()
                .getResources().getColor(R.color.color_f2f3f5));

        messageLayout.setAvatarRadius(35);

        // 聊天输入面板
        TextView unableChatTip = chatLayout.getUnableChatTip();
        final InputLayout inputLayout = chatLayout.getInputLayout();
        // Chat marked as disabled in the chat info hides input and shows the tip. In every other
        // case input is shown, and the saved draft is put back when chat info exists.
        if (chatLayout.getChatInfo() != null && !chatLayout.getChatInfo().isEnableChat()) {
            inputLayout.setVisibility(View.GONE);
            unableChatTip.setVisibility(View.VISIBLE);
        } else {
            if (chatLayout.getChatInfo() != null) {
                restoreDraft(inputLayout, chatLayout.getChatInfo().getId());
            }
            inputLayout.setVisibility(View.VISIBLE);
            unableChatTip.setVisibility(View.GONE);
        }

        // 检查聊天状态
        if (chatLayout.getChatInfo() != null) {
        // Server verdict: a null response or a success re-enables input and restores the draft,
        // and a failure hides input and shows response.info in the tip. On a network error the
        // local choice made above stays as it is.
        ImApi.getTalkStatus(UserSession.getToken(), chatLayout.getChatInfo().getId()
                , new ResponseListener<ApiResult>() {
                    @Override
                    public void onSuccess(RequestHandle requestHandle, ApiResult response) {
                        if (null == response || response.isSuccess()) {
                            restoreDraft(inputLayout, chatLayout.getChatInfo().getId());
                            inputLayout.setVisibility(View.VISIBLE);
                            unableChatTip.setVisibility(View.GONE);
                        } else {
                            inputLayout.setVisibility(View.GONE);
                            unableChatTip.setVisibility(View.VISIBLE);
                            unableChatTip.setText(response.info);
                        }
                    }

                    @Override
                    public void onError(RequestHandle requestHandle, VolleyError error) {
                        // do nothing
                        Logger.d("TUIKit", " 聊天状态接口失败，什么都不做:" + error.getMessage());
                    }
                });
        }

        // The permission config only narrows the input panel. A null config leaves everything
        // enabled, and all-disabled turns off the whole more-input panel. Otherwise Picture,
        // TakePhoto and Location are each switched off on their own, and then the action list is
        // replaced with config.getActions().
        ConfigManager.getInstance().load(ChatPermissionConfig.class,
                (ChatPermissionConfig config, ConfigManager.LoadResult result) -> {
                    if (config != null) {
                        if (config.isAllDisabled()) {
                            inputLayout.disableMoreInput(true);
                        } else {
                            if (!config.isAllowed(ActionType.Picture)) {
                                inputLayout.disableSendPhotoAction(true);
                            }
                            if (!config.isAllowed(ActionType.TakePhoto)) {
                                inputLayout.disableCaptureAction(true);
                            }
                            if (!config.isAllowed(ActionType.Location)) {
                                inputLayout.disableAddressAction(true);
                            }
                            inputLayout.setActionDatas(config.getActions());
                        }
                    }
                });
    }

    /**
     * Also forces the input visible, so every caller gets that visibility change. When no row
     * matches or the stored draft is empty, nothing is written and any text already typed stays.
     */
    public static void restoreDraft(InputLayout layout, String conversationId) {
        layout.setVisibility(View.VISIBLE);
        // 恢复草稿，会话id中的单引号转义后再拼入查询条件
        String escapedId = conversationId == null ? null : conversationId.replace("'", "''");
        ConversationDraft draft = TableConversationDraft.getInstance(EDJApp.getInstance())
                .findOne("c_id='" + escapedId + "'");
        if (draft != null && !TextUtils.isEmpty(draft.getDraft())) {
            layout.setInputText(draft.getDraft());
        }
    }
}
