/*
 * Hosts an IM chat screen built on the UI kit's ChatLayout and connects the input panel's
 * common-phrase feature to server calls through ImApi. onCreate binds the views and calls
 * loadChatInfo. That method builds a ChatInfo from the intent and configures the layout through
 * initChatLayout. It then either enables phrases from the static ImData.phrases cache or fetches
 * them. The CommonUserWordCallBack methods answer the input layout through
 * CommonWordReponseCallback, reading and refreshing that same cache. On resume a type-1
 * conversation is marked read, and on destroy the current input text is stored as the
 * conversation's draft.
 */
package cn.obbetor.android.client.im;

import androidx.annotation.Nullable;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ImApi;
import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.ImChatHandler;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.data.config.ImData;
import cn.obbetor.android.client.data.config.model.ImConfig;
import cn.obbetor.android.client.im.model.PhraseResponse;
import cn.obbetor.android.client.im.model.ReceiverData;
import cn.obbetor.android.client.im.model.ReceiverResponse;
import cn.obbetor.android.client.tim.ChatPageConfigurator;
import cn.obbetor.android.client.tim.ImManager;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.dialog.DelWordCallBack;
import com.tencent.qcloud.tim.uikit.component.face.CommonUserWordCallBack;
import com.tencent.qcloud.tim.uikit.component.face.CommonWordReponseCallback;
import com.tencent.qcloud.tim.uikit.db.tables.TableConversationDraft;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationDraft;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.EDJCustomMessage;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.util.List;

@ViewMapping(R.layout.activity_chat_layout)
public class ChatActivity extends BaseActivity implements ImChatHandler,
		CommonUserWordCallBack {

	/**
	 * Injected by applyMapView and null until onCreate has called it, so loadChatInfo and every
	 * listener depend on that call having run first.
	 */
	@ViewMapping(R.id.chat_layout)
	private ChatLayout chatLayout;
	/**
	 * Taken from chatLayout in initChatLayout and used only to hook the back button.
	 */
	private TitleBarLayout titleBarLayout;
	/**
	 * Set by loadChatInfo; onResume and onDestroy read it.
	 */
	private ChatInfo chatInfo;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before loadChatInfo, which dereferences chatLayout.
		applyMapView();

		hideNavBar();
		loadChatInfo();
	}

	private void fetchChatConfig() {
		ImApi.getPhrases(new Response.Listener<PhraseResponse>() {
			@Override
			public void onResponse(PhraseResponse response) {
				if (response != null) {
					// The panel is enabled only for code 0, but the returned phrases are cached
					// whatever the code. A network error disables the panel instead.
					if (response.code == 0) {
						chatLayout.getInputLayout().disableCommonWords(false);
					}
					// 动态指定全局变量
					ImData.phrases = response.phrases;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				chatLayout.getInputLayout().disableCommonWords(true);
			}
		});
	}

	private void initChatLayout() {
		chatLayout.initDefault();
		chatLayout.setChatInfo(chatInfo);
		chatLayout.getInputLayout().setCommonUserWordCallBack(this);
		titleBarLayout = chatLayout.getTitleBar();
		ChatPageConfigurator.configure(chatLayout);
		chatLayout.getMessageLayout().setPopActionClickListener(new MessageLayout.OnPopActionClickListener() {
			@Override
			public void onSendMessageClick(MessageInfo msg, boolean relay) {
				chatLayout.sendMessage(msg, relay);
			}

			@Override
			public void onCopyClick(int position, MessageInfo messageInfo) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Only text messages are copied. Other message types, a null message and a missing
				// clipboard are all ignored without feedback.
				if (clipboard != null && messageInfo != null && messageInfo.getMsgType() == MessageInfo.MSG_TYPE_TEXT) {
					ClipData clipData = ClipData.newPlainText("message", messageInfo.getTimMessage().getTextElem().getText());
					clipboard.setPrimaryClip(clipData);
				}
			}

			@Override
			public void onDeleteMessageClick(int position, MessageInfo messageInfo) {
				DialogUtils.showCancelConfirmDialog((Context) ChatActivity.this, "确认删除消息？", (String) null,
						new ConfirmDialog.DialogClickListener() {
					@Override
					public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
						dialog.dismiss();
						// RIGHT is the confirm button; any other choice only dismisses the dialog.
						if (button == ConfirmDialog.DialogButton.RIGHT) {
							chatLayout.deleteMessage(position, messageInfo);
						}
					}
				});
			}

			@Override
			public void onRevokeMessageClick(int position, MessageInfo messageInfo) {
				// The result of revokeMessage is handed to ImManager.forwardMessage with the
				// "CANCEL" tag.
				chatLayout.revokeMessage(position, messageInfo,
						result -> ImManager.getInstance().forwardMessage(result, "CANCEL"));
			}
		});
		// 设置标题栏点击事件
		titleBarLayout.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 消息条目点击事件
		chatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
			@Override
			public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
			}

			@Override
			public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
				chatLayout.getMessageLayout().showItemPopMenu(position - 1,messageInfo,view);
			}

			@Override
			public void onMessageCustomClick(View view, int position, MessageInfo messageInfo) {
				// Repeated fast taps are dropped before any parsing or navigation.
				if (AppUtil.isFastClick()) {
					return;
				}
				if (messageInfo == null || messageInfo.getMsgType() != MessageInfo.MSG_TYPE_CUSTOM) {
					Logger.d("TUIKit", "MessageInfo is null or MessageInfo no a custom message", new Object[0]);
					return;
				}
				V2TIMCustomElem customElem = messageInfo.getTimMessage().getCustomElem();
				// The custom payload bytes are read as a JSON EDJCustomMessage and its linkTarget
				// is opened. A parse or open failure is logged with the raw payload instead of
				// being thrown.
				if (customElem != null && customElem.getData() != null && customElem.getData().length > 0) {
					try {
						String customString = new String(customElem.getData());
						EDJCustomMessage customData = AppGlobals.gson.fromJson(customString,
								EDJCustomMessage.class);
						AppGlobals.orderApi.openUrlFromGlobal(customData.linkTarget);
					} catch (Exception e) {
						Logger.d("TUIKit", "invalid json:" + new String(customElem.getData()) + "\n error message:"
								+ e.getMessage(), new Object[0]);
					}
				} else {
					Logger.d("TUIKit", "V2TIMCustomElem or V2TIMCustomElem.getData some one is null",
							new Object[0]);
				}

			}

			@Override
			public void onReSendClick(View view, int position, final MessageInfo messageInfo) {
				DialogUtils.showDialog(ChatActivity.this, "", "确定重发此消息吗？", 2, "取消", "重发", null,
						new ConfirmDialog.DialogClickListener() {
					@Override
					public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
						dialog.dismiss();
						// The status is checked when the user confirms, not when the dialog
						// opened, so only a message still marked as failed is resent.
						if (button == ConfirmDialog.DialogButton.RIGHT && messageInfo.getStatus() == MessageInfo.MSG_STATUS_SEND_FAIL) {
							chatLayout.sendMessage(messageInfo, true);
						}
					}
				});
			}
		});

		// The phrase panel is shown only when the IM config is loaded and enabled, the network is
		// available and the cache already holds phrases; an empty cache shows nothing here.
		ConfigManager.getInstance().load(ImConfig.class, (ImConfig config, ConfigManager.LoadResult cancel) -> {
			Logger.d("TUIKit", " >>> im config:" + config, new Object[0]);
			if (config != null && config.isEnabled() && AppUtil.isNetworkAvailable(this)) {
				List<String> list = ImData.phrases;
				if (list != null && list.size() > 0) {
					chatLayout.getInputLayout().showCommonWords();
				}
			}
		});
	}

	public void loadChatInfo() {

		Intent intent = getIntent();

		// 获取传递信息
		chatInfo = (ChatInfo) intent.getSerializableExtra("tim_chatInfo");

		if (chatInfo == null) {
			// 未传递序列化的聊天信息时，按单独的参数构造
			chatInfo = new ChatInfo();
			// Each field is set only when its extra is present; missing ones keep the ChatInfo
			// defaults.
			if (intent.hasExtra("tim_id")) {
				chatInfo.setId(intent.getStringExtra("tim_id"));
			}
			if (intent.hasExtra("tim_type")) {
				chatInfo.setType(intent.getIntExtra("tim_type", 0));
			}
			if (intent.hasExtra("tim_name")) {
				chatInfo.setChatName(intent.getStringExtra("tim_name"));
			}
		}
		if (chatInfo != null) {
			initChatLayout();
			// A non-empty cache enables phrases at once. Otherwise a request is made, and
			// fetchChatConfig enables or disables the panel from its outcome.
			List<String> list = ImData.phrases;
			if (list != null && list.size() > 0) {
				chatLayout.getInputLayout().disableCommonWords(false);
			} else {
				fetchChatConfig();
			}
		}
	}

	@Override
	public void delCommonUserWord(String receiveIdentifier, CommonWordReponseCallback callback) {
		// Looks up the receiver for receiveIdentifier and passes data.info to the callback. A null
		// response or null data leaves the callback unanswered, and an error shows the Volley
		// message as a toast.
		ImApi.queryReceiver(receiveIdentifier, new Response.Listener<ReceiverResponse>() {
			@Override
			public void onResponse(ReceiverResponse response) {
				if (response != null) {
					ReceiverData data = response.data;
					if (data != null) {
						callback.success(data.info);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Posting to the UI handler puts the toast on the main thread after a 500 ms
				// delay.
				Globals.UI_HANDLER.postDelayed(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(TUIKit.getAppContext(), volleyError.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}, 500);

			}
		});
	}

	@Override
	public void addCommonUserWord(String nickName, CommonWordReponseCallback callback) {
		// Sends nickName through ImApi.updateNickName and reports the response code. A failed
		// request never answers the callback.
		ImApi.updateNickName(nickName, new Response.Listener<BaseResponse>() {
			@Override
			public void onResponse(BaseResponse response) {
				if (response != null) {
					callback.success(response.code);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the new intent, then reloads the chat info it names and runs initChatLayout again,
		// registering the layout listeners a second time.
		setIntent(intent);
		loadChatInfo();
	}

	@Override
	protected void onDestroy() {
		if (chatLayout != null) {
			chatLayout.exitChat();
			if (chatLayout.getInputLayout() != null) {
				TableConversationDraft db = TableConversationDraft.getInstance(EDJApp.getInstance());
				// Replaces any stored draft for this conversation: rows whose c_id equals the id,
				// with single quotes doubled inside the literal, are deleted, and then the current
				// input text is inserted.
				db.delete("c_id='" + String.valueOf(chatInfo.getId()).replace("'", "''") + "'");
				db.insert(new ConversationDraft(chatInfo.getId(),
						chatLayout.getInputLayout().getInputText()));
				// Asks ConversationManagerKit to update this conversation once the draft row has
				// changed.
				ConversationManagerKit.getInstance().updateConversation(chatInfo.getId());
			}
		}
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any audio playback when the screen leaves the foreground.
		AudioPlayer.getInstance().stopPlay();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 当前是在会话页面，直接标记该会话已读
		if (chatInfo != null && chatInfo.getType() == 1) {
			V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), new V2TIMCallback() {
				@Override
				public void onSuccess() {
					TUIKitLog.i("processHistoryMsgs setReadMessage success");
				}

				@Override
				public void onError(int code, String desc) {
					TUIKitLog.e("processHistoryMsgs setReadMessage failed, code = "
							+ code + ", desc = " + desc);
				}
			});
		}
	}

	/**
	 * 从会话信息进入单聊界面
	 */
	public static void startChatFromConversation(Context context,
			ConversationInfo conversation) {

		// Always opens as type 1, taking the id, title and chat-enabled flag from the
		// conversation.
		ChatInfo chatInfo = new ChatInfo();
		chatInfo.setType(1);
		chatInfo.setId(conversation.getId());
		chatInfo.setChatName(conversation.getTitle());
		chatInfo.setEnableChat(conversation.isEnableChat());

		startChatActivity(context, chatInfo);
	}


	@Override
	public void showCommonWordsTips(String errorMsg) {
		Globals.UI_HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(TUIKit.getAppContext(), errorMsg,
						Toast.LENGTH_SHORT).show();
			}
		}, 500);
	}


	/**
	 * 从消息直接进入C2C聊天界面
	 */
	public static void startChatFromMessage(Context context, MessageInfo messageInfo) {
		// A null message starts nothing.
		if (messageInfo == null) {
			return;
		}
		ChatInfo chatInfo = new ChatInfo();
		chatInfo.setType(1);// 设为单聊
		chatInfo.setId(messageInfo.getFromUser());
		// Falls back to an empty nickname when the message has no IM message.
		chatInfo.setChatName(messageInfo.getTimMessage() == null ? "" : messageInfo.getTimMessage().getNickName());
		chatInfo.setEnableChat(true);
		startChatActivity(context, chatInfo);
	}

	/**
	 * 打开聊天界面
	 */
	public static void startChatActivity(Context context, ChatInfo chatInfo) {
		// FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an Activity, such as
		// the application context.
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("tim_chatInfo", chatInfo);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void getCommonUserWordList(boolean auto, CommonWordReponseCallback call) {
		// With auto set, a non-null cache is returned at once, even when empty. A null cache, or
		// auto false, triggers a fetch. The fetch stores the response's list, even a null one, and
		// answers only for a non-null list. A failed request gives no answer.
		if (auto) {
			// 使用缓存数据优化UI
			List<String> list = ImData.phrases;
			if (list != null && list.size() >= 0) {
				call.success(ImData.phrases);
				return;
			}
		}
		ImApi.getPhrases(new Response.Listener<PhraseResponse>() {
			@Override
			public void onResponse(PhraseResponse response) {
				if (response != null) {
					ImData.phrases = response.phrases;
					List<String> data = response.phrases;
					if (data != null && data.size() >= 0) {
						call.success(response.phrases);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
	}

	@Override
	public void useCommonUserWord(String messageId, CommonWordReponseCallback call) {
		// messageId is passed to MessageInfoUtil.buildTextMessage, and the result is sent with
		// relay false. A null result sends nothing.
		MessageInfo messageInfo = MessageInfoUtil.buildTextMessage(messageId);
		if (messageInfo != null) {
			chatLayout.sendMessage(messageInfo, false);
		}
	}

	@Override
	public void delWord(String messageId, DelWordCallBack callBack) {
		// Deletion is handed back to callBack.sureDel only after the user confirms with the right
		// button.
		DialogUtils.showCancelConfirmDialog((Context) this, "确认删除消息？", (String) null,
				new ConfirmDialog.DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
				dialog.dismiss();
				if (button == ConfirmDialog.DialogButton.RIGHT) {
					callBack.sureDel(messageId);
				}
			}
		});
	}

	@Override
	public void isLimitCommonWordsNum(CommonWordReponseCallback call) {
		// Passes config.getSetting() to the callback. A null config leaves the callback
		// unanswered.
		ConfigManager.getInstance().load(ImConfig.class, (ImConfig config, ConfigManager.LoadResult cancel) -> {
			Logger.d("TUIKit", " >>> im config:" + config, new Object[0]);
			if (config != null) {
				call.success(config.getSetting());
			}
		});

	}
}
