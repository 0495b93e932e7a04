/*
 * Checks once per process whether the server has a promotion for the logged-in user's location
 * and, if it does, shows a dialog with two buttons. checkActive sends the request. Its callback
 * parses the JSON, stores the result in activeInfoBean and posts the dialog through handler. Each
 * button reports a state through updateActiveState, which reads activeInfoBean and the current
 * address. Share also sends shareText to the WechatMoments platform with this object as listener.
 * The platform's outcome comes back through onComplete or onError, which forward a Message via
 * UIHandler to handleMessage for a toast.
 */
package cn.obbetor.android.client.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.ActiveInfo;
import com.baidu.mapapi.model.LatLng;
import cn.obbetor.android.client.data.network.AsynTaskListener;
import cn.obbetor.android.client.data.network.AsynTaskManager;
import cn.obbetor.android.client.util.AppUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import com.mob.tools.utils.UIHandler;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

public class ActiveManager implements PlatformActionListener, Handler.Callback {

	/**
	 * Counts entries into checkActive's guarded block; it starts at 0 and the guard is "< 1", so
	 * only the first call per process gets past it.
	 */
	private static Integer checkCount = 0;
	/**
	 * Built eagerly during class initialization, so the instance fields, including handler, are
	 * created on whichever thread first touches ActiveManager.
	 */
	private static ActiveManager ourInstance = new ActiveManager();

	/**
	 * Set only when a parsed response asks for the dialog; updateActiveState reads its activeName,
	 * so it must be set before either button can report a state.
	 */
	private ActiveInfo activeInfoBean;

	public static ActiveManager getInstance() {
		return ourInstance;
	}

	private ActiveManager() {
	}

	public void checkActive(final Context context, String longitude, String latitude) {

		if (ActiveManager.checkCount.intValue() < 1) {
			// The counter is bumped before the token check, so a first call made while logged out
			// still uses up the single attempt.
			ActiveManager.checkCount++;

			if (TextUtils.isEmpty(UserStatusManager.getToken())) {
				return;
			}

			Hashtable<String, String> params = new Hashtable<String, String>();
			String token = UserStatusManager.getToken();

			params.put("method", "c.active.display");
			params.put("token", token);
			params.put("longitude", longitude);
			params.put("latitude", latitude);

			AsynTaskManager.execute(params, AsynTaskManager.GET, new AsynTaskListener() {
				@Override
				public void onTaskFinish(Object result) {
					if (result != null) {
						try {
							// A parsing error, including a non-numeric display value, ends in the
							// catch below and the dialog is skipped.
							final ActiveInfo info = getActiveInfoBean(result.toString());
							if (info.isShowActive) {
								activeInfoBean = info;
								// The dialog is built in a Runnable posted to handler, so it runs
								// on handler's looper rather than on the thread delivering this
								// callback.
								handler.post(new Runnable() {
									public void run() {
										showActiveDialog(context, info);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread running this initializer, which is
	 * the thread that first loads ActiveManager.
	 */
	private Handler handler = new Handler();

	/**
	 * 解析活动接口返回的数据
	 * 
	 * @param activeInfo
	 */
	private ActiveInfo getActiveInfoBean(String activeInfo) throws Exception {
		ActiveInfo result = new ActiveInfo();
		result.isShowActive = false;
		if (activeInfo != null) {
			JSONObject obj = new JSONObject(activeInfo);

			// Only code 0 fills the fields; any other code, or a null string, returns isShowActive
			// false. Example: code 0 with display "0" gives true, display "1" gives false.
			int code = obj.optInt("code");
			if (code == 0) {
				result.activeMessage = AppUtil.getJsonString(obj, "activeMessage");
				result.shareText = AppUtil.getJsonString(obj, "shareText");
				result.activeName = AppUtil.getJsonString(obj, "activeName");
				String isDisplay = AppUtil.getJsonString(obj, "display");
				if (Integer.valueOf(isDisplay) == 0) {
					result.isShowActive = true;
				} else {
					result.isShowActive = false;
				}
			}

		}

		return result;
	}

	private void showActiveDialog(Context context, final ActiveInfo activeInfo) {
		// Dialog and TextView use EDJApp's top activity, not the context argument, so they attach
		// to whatever activity is in front when the post runs.
		AlertDialog.Builder builder = new AlertDialog.Builder(EDJApp.getInstance().getTopActivity());

		TextView txt = new TextView(EDJApp.getInstance().getTopActivity());
		txt.setPadding(10, 10, 10, 10);
		txt.setTextSize(15);

		txt.setTextColor(Color.WHITE);
		if (!TextUtils.isEmpty(activeInfo.activeMessage)) {
			txt.setText(activeInfo.activeMessage);

		}
		builder.setView(txt);
		// Not cancelable, so the dialog closes only through a button, and each button reports a
		// state.
		builder.setCancelable(false);
		// The positive button, labelled common_cancle, reports state 1 and lets AlertDialog
		// dismiss itself.
		builder.setPositiveButton(R.string.common_cancle, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateActiveState(1);
			}
		});

		// Reports state 2 before dismissing and sharing, so the tap is sent even if the share
		// later fails.
		builder.setNegativeButton(R.string.common_share, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateActiveState(2);
				dialog.dismiss();
				shareToFriends(activeInfo.shareText);
			}
		});

		builder.create().show();
	}

	private void shareToFriends(String shareText) {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.title = EDJApp.getInstance().getApplicationContext().getString(R.string.wechat_demo_title);

		sp.shareType = Platform.SHARE_TEXT;

		sp.text = shareText;

		ShareSDK.initSDK(EDJApp.getInstance().getApplicationContext(), "YOUR_SHARESDK_APP_KEY");
		// Shares plain text to WechatMoments; setting this as listener routes the outcome to
		// onComplete, onError or onCancel.
		Platform sharePlatform = ShareSDK.getPlatform(EDJApp.getInstance().getApplicationContext(),
				"WechatMoments");

		sharePlatform.setPlatformActionListener(this);
		sharePlatform.share(sp);
	}

	/**
	 * The response is ignored. States sent here are 1 for the cancel button, 2 for the share
	 * button and 3 for a completed share. Returns without sending when logged out.
	 */
	private void updateActiveState(Integer state) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		String token = UserStatusManager.getToken();
		if (TextUtils.isEmpty(token)) {
			return;
		}

		// Needs ApplicationStatusManager's current address to be set; these coordinates come from
		// it, not from the ones given to checkActive.
		LatLng point = ApplicationStatusManager.getCurrentAddress().getPoint();
		params.put("method", "c.active.state");
		params.put("token", token);
		params.put("longitude", String.valueOf(point.longitude));
		params.put("latitude", String.valueOf(point.latitude));
		params.put("state", String.valueOf(state));

		if (!TextUtils.isEmpty(activeInfoBean.activeName)) {
			params.put("activeName", activeInfoBean.activeName);
		}

		AsynTaskManager.execute(params, AsynTaskManager.GET, new AsynTaskListener() {
			@Override
			public void onTaskFinish(Object result) {

			}
		});
	}

	@Override
	public void onCancel(Platform plat, int action) {

	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {

		// Reports state 3, then passes the toast to UIHandler; arg1 1 marks success and arg2
		// carries the platform action.
		updateActiveState(3);
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		// arg1 2 marks failure, and the throwable goes in obj so handleMessage can choose the text
		// from its class name.
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text = "分享成功";
		// Only arg1 values 1 and 2 show a toast; any other value shows nothing.
		switch (msg.arg1) {
		case 1: {

			// 成功
			Toast.makeText(EDJApp.getInstance().getApplicationContext(), text, Toast.LENGTH_LONG).show();
		}
			break;
		case 2: {
			// 失败

			if ("WechatClientNotExistException".equals(msg.obj.getClass().getSimpleName())) {
				text = EDJApp.getInstance().getApplicationContext().getString(R.string.wechat_client_inavailable);
			} else if ("WechatTimelineNotSupportedException".equals(msg.obj.getClass().getSimpleName())) {
				text = EDJApp.getInstance().getApplicationContext().getString(R.string.wechat_client_inavailable);
			} else {
				text = EDJApp.getInstance().getApplicationContext().getString(R.string.share_failed);
			}

			Toast.makeText(EDJApp.getInstance().getApplicationContext(), text, Toast.LENGTH_LONG).show();
		}
			break;
		}

		// Returning false tells the dispatching handler the message was not consumed.
		return false;
	}
}
