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
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.AppUtils;
import cn.obbetor.android.client.util.DialogUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.e_2;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;

import java.util.List;

/**
 * Chat screen; the overridden one-letter methods below are callbacks the chat components call back
 * into this activity.
 */
@ViewMapping(R.layout.activity_chat_layout)
public class ChatActivity extends BaseActivity implements ImChatHandler,
		com.tencent.qcloud.tim.uikit.component.e.a_2 {

	@ViewMapping(R.id.chat_layout)
	private ChatLayout chatLayout;
	private TitleBarLayout titleBarLayout;
	/**
	 * Set by loadChatInfo before initChatLayout runs, and never null afterwards.
	 */
	private e_2 chatInfo;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleBarVisible(false);
		loadChatInfo();
	}

	private void fetchChatConfig() {
		// Phrases are stored whenever a response arrives, even with a nonzero code, so
		// ImData.phrases can become null; g(false) runs only for code 0.
		ImApi.getPhrases(new Response.Listener<PhraseResponse>() {
			@Override
			public void onResponse(PhraseResponse response) {
				if (response != null) {
					if (response.code == 0) {
						chatLayout.d().g(false);
					}
					// 动态指定全局变量
					ImData.phrases = response.phrases;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A failed request calls g(true) and leaves the cached phrases as they were.
				chatLayout.d().g(true);
			}
		});
	}

	private void initChatLayout() {
		chatLayout.c();
		chatLayout.a(chatInfo);
		chatLayout.d().a((com.tencent.qcloud.tim.uikit.component.e.a_2) this);
		titleBarLayout = chatLayout.g();
		ChatLayoutHelper.customize(chatLayout);
		chatLayout.f().a(new MessageLayout.k() {
			@Override
			public void a(d.m.a.a.a.g.a.c_2 msg, boolean relay) {
				chatLayout.a(msg, relay);
			}

			@Override
			public void b(int position, d.m.a.a.a.g.a.c_2 messageInfo) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Only messages whose l() is 0 are copied, taken from their text element; other
				// messages leave the clipboard untouched.
				if (clipboard != null && messageInfo != null && messageInfo.l() == 0) {
					ClipData clipData = ClipData.newPlainText("message", messageInfo.n().getTextElem().getText());
					clipboard.setPrimaryClip(clipData);
				}
			}

			@Override
			public void c(int position, d.m.a.a.a.g.a.c_2 messageInfo) {
				DialogUtils.showCancelConfirmDialog((Context) ChatActivity.this, "确认删除消息？", (String) null,
						new ConfirmDialog.DialogClickListener() {
					@Override
					public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
						// The dialog closes for either button; the message is deleted only on the
						// right one.
						dialog.dismiss();
						if (button == ConfirmDialog.DialogButton.RIGHT) {
							chatLayout.a(position, messageInfo);
						}
					}
				});
			}

			@Override
			public void a(int position, d.m.a.a.a.g.a.c_2 messageInfo) {
				chatLayout.a(position, messageInfo,
						result -> MessageEventReporter.getInstance().report(result, "CANCEL"));
			}
		});
		// 设置标题栏点击事件
		titleBarLayout.a(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 消息条目点击事件
		chatLayout.f().a(new MessageLayout.i_2() {
			@Override
			public void a(View view, int position, d.m.a.a.a.g.a.c_2 messageInfo) {
			}

			@Override
			public void b(View view, int position, d.m.a.a.a.g.a.c_2 messageInfo) {
				chatLayout.f().a(position - 1,messageInfo,view);
			}

			@Override
			public void c(View view, int position, d.m.a.a.a.g.a.c_2 messageInfo) {
				if (com.tencent.qcloud.tim.uikit.utils.p.b()) {
					return;
				}
				// Only messages whose l() is 128 carry custom data to open; others are logged and
				// ignored.
				if (messageInfo == null || messageInfo.l() != 128) {
					Logger.d("TUIKit", "MessageInfo is null or MessageInfo no a custom message", new Object[0]);
					return;
				}
				V2TIMCustomElem customElem = messageInfo.n().getCustomElem();
				if (customElem != null && customElem.getData() != null && customElem.getData().length > 0) {
					try {
						// Any parse failure, or a null result from fromJson, ends in the catch and
						// is only logged.
						String customString = new String(customElem.getData());
						d.m.a.a.a.g.a.a_2 customData = AppGlobals.gson.fromJson(customString,
								d.m.a.a.a.g.a.a_2.class);
						AppGlobals.LINK_HANDLER.handle(customData.d());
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
			public void d(View view, int position, final d.m.a.a.a.g.a.c_2 messageInfo) {
				DialogUtils.showDialog(ChatActivity.this, "", "确定重发此消息吗？", 2, "取消", "重发", null,
						new ConfirmDialog.DialogClickListener() {
					@Override
					public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
						dialog.dismiss();
						if (button == ConfirmDialog.DialogButton.RIGHT && messageInfo.m() == 3) {
							chatLayout.a(messageInfo, true);
						}
					}
				});
			}
		});

		// Runs only when the config is enabled, the network is up and cached phrases are
		// non-empty.
		ConfigManager.getInstance().load(ImConfig.class, (ImConfig config, ConfigManager.CancelHandle cancel) -> {
			Logger.d("TUIKit", " >>> im config:" + config, new Object[0]);
			if (config != null && config.isEnabled() && AppUtils.isNetworkConnected(this)) {
				List<String> list = ImData.phrases;
				if (list != null && list.size() > 0) {
					chatLayout.d().j();
				}
			}
		});
	}

	public void loadChatInfo() {

		Intent intent = getIntent();

		// 获取传递信息
		chatInfo = (e_2) intent.getSerializableExtra("tim_chatInfo");

		if (chatInfo == null) {
			// 未传递序列化的聊天信息时，按单独的参数构造
			chatInfo = new e_2();
			// Each field is set only when its extra is present; missing ones keep the e_2
			// defaults.
			if (intent.hasExtra("tim_id")) {
				chatInfo.c(intent.getStringExtra("tim_id"));
			}
			if (intent.hasExtra("tim_type")) {
				chatInfo.a(intent.getIntExtra("tim_type", 0));
			}
			if (intent.hasExtra("tim_name")) {
				chatInfo.a(intent.getStringExtra("tim_name"));
			}
		}
		if (chatInfo != null) {
			initChatLayout();
			// ImData.phrases is static, so phrases fetched by an earlier chat screen skip the
			// network request here.
			List<String> list = ImData.phrases;
			if (list != null && list.size() > 0) {
				chatLayout.d().g(false);
			} else {
				fetchChatConfig();
			}
		}
	}

	@Override
	public void b(String receiveIdentifier, com.tencent.qcloud.tim.uikit.component.e.c_2 callback) {
		ImApi.queryReceiver(receiveIdentifier, new Response.Listener<ReceiverResponse>() {
			@Override
			public void onResponse(ReceiverResponse response) {
				if (response != null) {
					ReceiverData data = response.data;
					if (data != null) {
						// The callback runs only when a response with data arrives; on a network
						// error it is never called and only a toast is shown.
						callback.a(data.info);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Globals.UI_HANDLER.postDelayed(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(d.m.a.a.a.c_2.a(), volleyError.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}, 500);

			}
		});
	}

	@Override
	public void c(String nickName, com.tencent.qcloud.tim.uikit.component.e.c_2 callback) {
		ImApi.updateNickName(nickName, new Response.Listener<BaseResponse>() {
			@Override
			public void onResponse(BaseResponse response) {
				if (response != null) {
					// The callback receives the response code; on a network error it is never
					// called.
					callback.a(response.code);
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
		// Reloads chat info and runs initChatLayout again, registering the layout listeners a
		// second time.
		loadChatInfo();
	}

	@Override
	protected void onDestroy() {
		if (chatLayout != null) {
			chatLayout.b();
			if (chatLayout.d() != null) {
				d.m.a.a.a.f.b.b_2 db = d.m.a.a.a.f.c.a_2.a(EDJApp.getInstance());
				// Single quotes are doubled so the id stays inside the quoted literal of this
				// where clause; String.valueOf turns a null id into the text "null".
				db.e("c_id='" + String.valueOf(chatInfo.c()).replace("'", "''") + "'");
				db.a(new com.tencent.qcloud.tim.uikit.modules.conversation.base.a_2(chatInfo.c(),
						chatLayout.d().a()));
				com.tencent.qcloud.tim.uikit.modules.conversation.b_2.d().d(chatInfo.c());
			}
		}
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		com.tencent.qcloud.tim.uikit.component.a_2.h().f();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 当前是在会话页面，直接标记该会话已读
		if (chatInfo != null && chatInfo.f() == 1) {
			// Runs on every resume, and only for chats whose f() is 1, the value both start
			// helpers pass to a().
			V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.c(), new V2TIMCallback() {
				@Override
				public void onSuccess() {
					com.tencent.qcloud.tim.uikit.utils.o.a("processHistoryMsgs setReadMessage success");
				}

				@Override
				public void onError(int code, String desc) {
					com.tencent.qcloud.tim.uikit.utils.o.b("processHistoryMsgs setReadMessage failed, code = "
							+ code + ", desc = " + desc);
				}
			});
		}
	}

	/**
	 * 从会话信息进入单聊界面
	 */
	public static void startChatFromConversation(Context context,
			com.tencent.qcloud.tim.uikit.modules.conversation.base.b_2 conversation) {

		e_2 chatInfo = new e_2();
		chatInfo.a(1);
		chatInfo.c(conversation.d());
		chatInfo.a(conversation.g());
		chatInfo.a(conversation.j());

		startChatActivity(context, chatInfo);
	}


	@Override
	public void d(String errorMsg) {
		Globals.UI_HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(d.m.a.a.a.c_2.a(), errorMsg,
						Toast.LENGTH_SHORT).show();
			}
		}, 500);
	}


	/**
	 * 从消息直接进入C2C聊天界面
	 */
	public static void startChatFromMessage(Context context, d.m.a.a.a.g.a.c_2 messageInfo) {
		// A null message starts nothing.
		if (messageInfo == null) {
			return;
		}
		e_2 chatInfo = new e_2();
		chatInfo.a(1);// 设为单聊
		chatInfo.c(messageInfo.f());
		// Falls back to an empty nickname when the message has no n().
		chatInfo.a(messageInfo.n() == null ? "" : messageInfo.n().getNickName());
		chatInfo.a(true);
		startChatActivity(context, chatInfo);
	}

	/**
	 * 打开聊天界面
	 */
	public static void startChatActivity(Context context, e_2 chatInfo) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("tim_chatInfo", chatInfo);
		// Needed because the caller's context may be a non-Activity context, which cannot start an
		// activity without a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void a(boolean auto, com.tencent.qcloud.tim.uikit.component.e.c_2 call) {
		// With auto set, any cached list, even an empty one, is returned without a request.
		if (auto) {
			// 使用缓存数据优化UI
			List<String> list = ImData.phrases;
			if (list != null && list.size() >= 0) {
				call.a(ImData.phrases);
				return;
			}
		}
		ImApi.getPhrases(new Response.Listener<PhraseResponse>() {
			@Override
			public void onResponse(PhraseResponse response) {
				if (response != null) {
					// The cache is overwritten even when the new phrases are null; on a network
					// error the callback is never called.
					ImData.phrases = response.phrases;
					List<String> data = response.phrases;
					if (data != null && data.size() >= 0) {
						call.a(response.phrases);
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
	public void a(String messageId, com.tencent.qcloud.tim.uikit.component.e.c_2 call) {
		// An id that does not resolve to a message does nothing.
		d.m.a.a.a.g.a.c_2 messageInfo = d.m.a.a.a.g.a.d_2.b(messageId);
		if (messageInfo != null) {
			chatLayout.a(messageInfo, false);
		}
	}

	@Override
	public void a(String messageId, com.tencent.qcloud.tim.uikit.component.d.b_2 callBack) {
		DialogUtils.showCancelConfirmDialog((Context) this, "确认删除消息？", (String) null,
				new ConfirmDialog.DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
				dialog.dismiss();
				if (button == ConfirmDialog.DialogButton.RIGHT) {
					callBack.a(messageId);
				}
			}
		});
	}

	@Override
	public void a(com.tencent.qcloud.tim.uikit.component.e.c_2 call) {
		ConfigManager.getInstance().load(ImConfig.class, (ImConfig config, ConfigManager.CancelHandle cancel) -> {
			Logger.d("TUIKit", " >>> im config:" + config, new Object[0]);
			if (config != null) {
				// The callback is never called when no config is loaded.
				call.a(config.getSetting());
			}
		});

	}
}
