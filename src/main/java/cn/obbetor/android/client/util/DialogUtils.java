/*
 * Builds and shows the app's modal dialogs through static helpers. Each helper checks the Context,
 * builds a ConfirmDialog, NewStyleDialog, PrivacyDialog or a plain platform dialog, fills in text
 * or an inflated layout, wires the click listeners and returns the shown dialog. Most helpers
 * first call isContextUnusable and return null when the Context is not a live Activity, so callers
 * must handle a null result. The themed helpers (upgrade, dynamic fee, privacy, recording,
 * parking, remote fee) inflate a layout, bind model fields to its views and hand the view to one
 * of the generic view-dialog builders. The only shared state is lastClickTime, which debounces the
 * rule link of the upgrade dialog.
 */
package cn.obbetor.android.client.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.model.ServiceInfo2;
import cn.obbetor.android.client.config.ActionType;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.config.model.PrivacyInfo;
import cn.obbetor.android.client.core.config2.model.ShareConfig;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.model.beans.Btn;
import cn.obbetor.android.client.model.beans.NearbyInfo;
import cn.obbetor.android.client.model.beans.Notice;
import cn.obbetor.android.client.model.beans.Tip;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.park.data.response.Point;
import cn.obbetor.android.client.module.safecenter.model.VoiceInfo;
import cn.obbetor.android.client.module.share.CommonWebViewActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.ui.view.ShapeImageView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.ui.widgets.CustomViewDialog;
import cn.obbetor.android.client.ui.widgets.HintDialog;
import cn.obbetor.android.client.ui.widgets.NewStyleDialog;
import cn.obbetor.android.client.ui.widgets.NoticeDialog;
import cn.obbetor.android.client.ui.widgets.PrivacyDialog;
import cn.obbetor.android.client.ui.widgets.TextDialog;

import com.tendcloud.tenddata.TCAgent;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class DialogUtils {

	// 升档弹框规则链接的防重复点击时间
	private static long lastClickTime;

	/**
	 * Uses the platform AlertDialog directly with no Context check, so a finishing or non-Activity
	 * Context is passed straight to the builder; Builder.show() creates the dialog, shows it and
	 * returns it.
	 */
	public static Dialog showOKDialog(Context context, String title, String msg, String okText, android.content.DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(okText, listener).show();
	}

	/**
	 * Same as showOKDialog but with a negative button; each listener receives the standard
	 * DialogInterface button callback.
	 */
	public static Dialog showYesNoDialog(Context context, String title, String msg, String yesText, String noText,
			android.content.DialogInterface.OnClickListener yesListener, android.content.DialogInterface.OnClickListener noListener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(yesText, yesListener)
				.setNegativeButton(noText, noListener).show();
	}

	/**
	 * Only shows the network error dialog when the Context is a live Activity, and passes no
	 * cancel callback, so tapping the left button just closes the dialog.
	 */
	public static void showNetworkErrorTip(Context context) {

		if (isContextUnusable(context)) {
			return;
		}
		showNetworkErrorDialog(context, null);
	}

	/**
	 * Builds a non-cancelable ConfirmDialog whose message is centred; the back key and outside
	 * taps do not close it, so the listener must dismiss it.
	 */
	public static Dialog showCenteredDialog(Context context, CharSequence title, CharSequence msg, int buttonNumber,
	                                        String leftBtnText, String rightBtnText, String singleBtnText,
	                                        ConfirmDialog.DialogClickListener listener) {
		if (isContextUnusable(context)) {
			return null;
		}
		ConfirmDialog dialog = new ConfirmDialog(context, buttonNumber);
		dialog.setTitleText(title);
		dialog.setMessageGravity(Gravity.CENTER);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setListener(listener);

		// buttonNumber 2 needs both side texts to be non-empty and 1 needs the single text; for
		// example (2, "A", "", null) falls through to the exception.
		if (buttonNumber == 2 && (!TextUtils.isEmpty(leftBtnText) && !TextUtils.isEmpty(rightBtnText))) {
			// 两个按钮
			dialog.setLeftButtonText(leftBtnText);

			dialog.setRightButtonText(rightBtnText);

		} else if (buttonNumber == 1 && !TextUtils.isEmpty(singleBtnText)) {
			// 一个按钮
			dialog.setSingleButtonText(singleBtnText);

		} else {
			// Thrown after the dialog is built but before show(), so bad arguments never put a
			// half-configured dialog on screen.
			throw new IllegalArgumentException("DialogParams error");
		}
		dialog.show();
		return dialog;
	}

	/**
	 * Returns true for a null Context, for a Context that is not an Activity (such as the
	 * Application), or for an Activity that is finishing; callers rely on a false result to cast
	 * the Context to Activity.
	 */
	static boolean isContextUnusable(Context context) {
		return !(context != null && (context instanceof Activity) && ((Activity) context).isFinishing() == false);
	}

	/**
	 * Same checks and button rules as showCenteredDialog, but the message is aligned to the left
	 * instead of centred.
	 */
	public static Dialog showDialog(Context context, CharSequence title, CharSequence msg, int buttonNumber,
	                                String leftBtnText, String rightBtnText, String singleBtnText,
	                                ConfirmDialog.DialogClickListener listener) {
		if (isContextUnusable(context)) {
			return null;
		}
		ConfirmDialog dialog = new ConfirmDialog(context, buttonNumber);
		dialog.setTitleText(title);
		dialog.setMessageGravity(Gravity.LEFT);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setListener(listener);

		if (buttonNumber == 2 && (!TextUtils.isEmpty(leftBtnText) && !TextUtils.isEmpty(rightBtnText))) {
			// 两个按钮
			dialog.setLeftButtonText(leftBtnText);

			dialog.setRightButtonText(rightBtnText);

		} else if (buttonNumber == 1 && !TextUtils.isEmpty(singleBtnText)) {
			// 一个按钮
			dialog.setSingleButtonText(singleBtnText);

		} else {
			throw new IllegalArgumentException("DialogParams error");
		}
		dialog.show();
		return dialog;
	}

	/**
	 * Shows the two-button network error prompt; the right button opens the system network
	 * settings and the left button calls the optional CancelCallback.
	 */
	public static void showNetworkErrorDialog(Context context, final CancelCallback callback) {
		if (isContextUnusable(context)) {
			return;
		}
		showTwoButtonDialog(context, "提示", "网络连接失败，请确认开启移动网络或WiFi", "取消", "去设置", new ConfirmDialog.DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
				// Dismissed before acting on the button, so the dialog is gone whichever branch
				// runs.
				dialog.dismiss();
				if (button == ConfirmDialog.DialogButton.RIGHT) {
					AppUtil.openNetworkSettings(context);
				} else {
					if (callback != null) {
						callback.onCancel();
					}
				}

			}
		});
	}

	/**
	 * Same as showDialog but leaves the message gravity at whatever the ConfirmDialog layout uses
	 * by default; most of the wrapper helpers below go through this method.
	 */
	public static Dialog showDialogNoGravity(Context context, CharSequence title, CharSequence msg, final int buttonNumber,
	                                         final String leftBtnText, final String rightBtnText, String singleBtnText,
	                                         ConfirmDialog.DialogClickListener listener) {
		if (isContextUnusable(context)) {
			return null;
		}
		ConfirmDialog dialog = new ConfirmDialog(context, buttonNumber);
		dialog.setTitleText(title);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setListener(listener);

		if (buttonNumber == 2 && (!TextUtils.isEmpty(leftBtnText) && !TextUtils.isEmpty(rightBtnText))) {
			// 两个按钮
			dialog.setLeftButtonText(leftBtnText);

			dialog.setRightButtonText(rightBtnText);

		} else if (buttonNumber == 1 && !TextUtils.isEmpty(singleBtnText)) {
			// 一个按钮
			dialog.setSingleButtonText(singleBtnText);

		} else {
			throw new IllegalArgumentException("DialogParams error");
		}
		dialog.show();
		return dialog;
	}

	/**
	 * Asks the user to turn on GPS; the right button records a tracking event and opens the
	 * location settings.
	 */
	public static void showGpsDisabledDialog(final Context context) {
		if (isContextUnusable(context)) {
			return;
		}
		showTwoButtonDialog(context, "定位提示", "请打开GPS开关，以便距离您最近的司机接单", "稍后", "开启",
		                    new ConfirmDialog.DialogClickListener() {

			                    @Override
			                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {

				                    if (button == ConfirmDialog.DialogButton.RIGHT) {
					                    TCAgent.onEvent(context, "gps.open.click");
					                    AppUtil.openGpsSettings(context);
					                    // A ConfirmDialog is closed through dismissOnConfirm or
					                    // dismissOnCancel so that it can tell which way it was
					                    // closed; any other Dialog falls back to a plain dismiss.
					                    if (dialog instanceof ConfirmDialog) {
						                    ((ConfirmDialog) dialog).dismissOnConfirm();
					                    } else {
						                    dialog.dismiss();
					                    }
				                    } else {  //手动关闭

					                    if (dialog instanceof ConfirmDialog) {
						                    ((ConfirmDialog) dialog).dismissOnCancel();
					                    } else {
						                    dialog.dismiss();
					                    }
				                    }
			                    }
		                    });
	}

	/**
	 * Thin wrapper that fixes buttonNumber to 2 and passes no single-button text, so both texts
	 * must be non-empty or an IllegalArgumentException is thrown.
	 */
	public static Dialog showTwoButtonDialog(Context context, CharSequence title, CharSequence message,
	                                         String leftBtnText, String rightBtnText, ConfirmDialog.DialogClickListener listener) {
		return showDialogNoGravity(context, title, message, 2, leftBtnText, rightBtnText, null, listener);
	}

	/**
	 * One-button wrapper with the fixed confirm text; the listener receives the single button tap.
	 */
	public static Dialog showOneButtonDialog(Context context, String title, String message, ConfirmDialog.DialogClickListener listener) {
		return showDialogNoGravity(context, title, message, 1, null, null, "确定", listener);
	}

	/**
	 * Same validation and non-cancelable setup as showDialogNoGravity, but builds a NewStyleDialog
	 * and takes that class's own listener type.
	 */
	public static Dialog showNewStyleDialog(Context context, CharSequence title, CharSequence msg, int buttonNumber,
	                                        String leftBtnText, String rightBtnText, String singleBtnText,
	                                        NewStyleDialog.DialogClickListener listener) {
		if (isContextUnusable(context)) {
			return null;
		}
		NewStyleDialog dialog = new NewStyleDialog(context, buttonNumber);
		dialog.setTitleText(title);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setListener(listener);

		if (buttonNumber == 2 && (!TextUtils.isEmpty(leftBtnText) && !TextUtils.isEmpty(rightBtnText))) {
			// 两个按钮
			dialog.setLeftButtonText(leftBtnText);

			dialog.setRightButtonText(rightBtnText);

		} else if (buttonNumber == 1 && !TextUtils.isEmpty(singleBtnText)) {
			// 一个按钮
			dialog.setSingleButtonText(singleBtnText);

		} else {
			throw new IllegalArgumentException("NewStyleDialogParams error");
		}
		dialog.show();
		return dialog;
	}



	/**
	 * Notified by showNetworkErrorDialog when the user closes it with the left button instead of
	 * going to settings.
	 */
	public static interface CancelCallback {
		public void onCancel();
	}

	/**
	 * Applies a server-supplied action string to a dialog: special actions are handled by
	 * handleExitAction, and any other value is opened through the global order API, after which
	 * the dialog is dismissed.
	 */
	public static void handleDialogAction(Dialog dialog, String action) {

		// A true result means the action was one of the special values, so no URL is opened and
		// this method does not dismiss the dialog itself.
		if (handleExitAction(dialog, action)) {
			return;
		}
		AppGlobals.orderApi.openUrlFromGlobal(action);
		dialog.dismiss();

	}

	/**
	 * Returns true for the Exit, Close and NoPop action values and false for anything else,
	 * including null, since the comparison is made on the constant's value.
	 */
	public static boolean handleExitAction(Dialog dialog, String action) {

		if (ActionType.Exit.getValue().equals(action)) {
			// 退出APP
			Logger.d("EDJAction", " >>> 退出app事件");
			// Only logs here; the dialog stays open and handleDialogAction stops without
			// dismissing it.
			return true;
		} else if (ActionType.Close.getValue().equals(action)) {
			// 关闭弹窗
			dialog.dismiss();
			Logger.d("EDJAction", " >>> 弹窗关闭");
			return true;

		} else if (ActionType.NoPop.getValue().equals(action)) {
			// 关闭弹窗,不再提醒
			Logger.d("EDJAction", " >>> 关闭弹窗，不再提醒");
			// Also only logs and leaves the dialog shown; the caller decides what to do with it.
			return true;
		}

		return false;
	}

	/**
	 * Variant that takes string resource ids; it does not call setCancelable(false), so the dialog
	 * keeps the default cancelable behaviour and can be closed with back.
	 */
	public static Dialog showDialogByResIds(Context context, int titleResId, int messageResId, int buttonNumber,
	                                        int leftBtnResId, int rightBtnResId, int singleBtnResId,
	                                        ConfirmDialog.DialogClickListener listener) {

		if (isContextUnusable(context)) {
			return null;
		}
		ConfirmDialog dialog = new ConfirmDialog(context, buttonNumber);
		dialog.setTitleRes(titleResId);
		dialog.setMessageRes(messageResId);
		dialog.setListener(listener);

		// A resource id counts as given only when it is greater than zero, so 0 marks a button
		// that is not used.
		if (buttonNumber == 2 && (leftBtnResId > 0 && rightBtnResId > 0)) {
			// 两个按钮
			dialog.setLeftButtonRes(leftBtnResId);
			dialog.setRightButtonRes(rightBtnResId);

		} else if (buttonNumber == 1 && singleBtnResId > 0) {
			// 一个按钮
			dialog.setSingleButtonRes(singleBtnResId);

		} else {
			throw new IllegalArgumentException("DialogParams error");
		}
		dialog.show();
		return dialog;
	}

	/**
	 * Takes the title and message as strings used directly as text, while the buttons are still
	 * resource ids checked the same way as in showDialogByResIds.
	 */
	public static Dialog showDialogByRanges(Context context, String titleResId, String messageResId, int buttonNumber,
	                                        int leftBtnResId, int rightBtnResId, int singleBtnResId,
	                                        ConfirmDialog.DialogClickListener listener) {

		if (isContextUnusable(context)) {
			return null;
		}
		ConfirmDialog dialog = new ConfirmDialog(context, buttonNumber);
		dialog.setTitleText(titleResId);
		dialog.setMessage(messageResId);
		dialog.setListener(listener);

		if (buttonNumber == 2 && (leftBtnResId > 0 && rightBtnResId > 0)) {
			// 两个按钮
			dialog.setLeftButtonRes(leftBtnResId);
			dialog.setRightButtonRes(rightBtnResId);

		} else if (buttonNumber == 1 && singleBtnResId > 0) {
			// 一个按钮
			dialog.setSingleButtonRes(singleBtnResId);

		} else {
			throw new IllegalArgumentException("DialogParams error");
		}
		dialog.show();
		return dialog;
	}

	/**
	 * 显示Text弹窗
	 * @param text  描述
	 */
	public static Dialog showTextDialog(Context context, String title, String text, int buttonNum, final TextDialog.Listener listener) {
		if (isContextUnusable(context)) {
			return null;
		}

		// The title argument is not passed to the dialog; only the text, the button count and the
		// listener reach it.
		TextDialog dialog = new TextDialog(context, buttonNum);
		dialog.setText(text);
		dialog.setListener(listener);
		dialog.show();
		return dialog;
	}

	/**
	 * 显示通知弹窗
	 */
	public static Dialog showNoticeDialog(Context context, Notice notice, NoticeDialog.Listener listener) {
		// A null notice also yields null, so callers cannot tell it apart from an unusable
		// Context.
		if (isContextUnusable(context) || notice == null) {
			return null;
		}

		NoticeDialog dialog = new NoticeDialog(context, notice);
		dialog.setListener(listener);
		dialog.showNotice();
		return dialog;
	}

	/**
	 * 确认取消弹窗
	 */
	public static Dialog showCancelConfirmDialog(Context context, String title, String msg, ConfirmDialog.DialogClickListener listener) {
		// Fixed two-button confirm prompt with cancel on the left and confirm on the right.
		return showDialogNoGravity(context, title, msg, 2, "取消", "确定", null, listener);
	}

	/**
	 * Passes 0 as the single-button id so the two-button branch of showDialogByResIds is the only
	 * one that can pass validation.
	 */
	public static Dialog showIntButtonDialog(Context context, int titleId, int msgId, int leftId, int rightId, ConfirmDialog.DialogClickListener listener) {
		return showDialogByResIds(context, titleId, msgId, 2, leftId, rightId, 0, listener);
	}

	/**
	 * Two-button form of showDialogByRanges; both button ids must be positive.
	 */
	public static Dialog showStringRangeDialog(Context context, String titleId, String msgId, int leftId, int rightId, ConfirmDialog.DialogClickListener listener) {
		return showDialogByRanges(context, titleId, msgId, 2, leftId, rightId, 0, listener);
	}

	public static Dialog showNewStyleTwoButtonDialog(Context context, CharSequence title, CharSequence message,
	                                                 String leftBtnText, String rightBtnText, NewStyleDialog.DialogClickListener listener) {
		return showNewStyleDialog(context, title, message, 2, leftBtnText, rightBtnText, null, listener);
	}
	public static Dialog showConfirmDialog(Context context, CharSequence title, CharSequence message,
	                                       String leftBtnText, String rightBtnText, ConfirmDialog.DialogClickListener listener) {
		return showDialogNoGravity(context, title, message, 2, leftBtnText, rightBtnText, null, listener);
	}

	public static Dialog showSingleButtonResDialog(Context context, int titleId, int msgId, int singleResId, ConfirmDialog.DialogClickListener listener) {
		// Passes 0 for both side ids so only the single-button branch can pass validation.
		return showDialogByResIds(context, titleId, msgId, 1, 0, 0, singleResId, listener);
	}

	public static Dialog showSingleButtonDialog(Context context, String title, String message, String singleBtnText, ConfirmDialog.DialogClickListener listener) {
		return showDialogNoGravity(context, title, message, 1, null, null, singleBtnText, listener);
	}

	/**
	 * Wraps a caller-built view in a one-button ConfirmDialog; the button text is not validated
	 * here.
	 */
	public static Dialog showViewDialog(Context context, View view, String singleBtnText, ConfirmDialog.DialogClickListener listener) {
		if (isContextUnusable(context)) {
			return null;
		}
		ConfirmDialog dialog = new ConfirmDialog(context, 1, view);
		dialog.setListener(listener);
		dialog.setSingleButtonText(singleBtnText);
		dialog.show();
		return dialog;
	}

	/**
	 * Shows the view in a CustomViewDialog; the listener argument is not attached to it, so the
	 * caller wires its own clicks on the view.
	 */
	public static Dialog showCustomViewDialog(Context context, View view, ConfirmDialog.DialogClickListener listener) {
		if (isContextUnusable(context)) return null;
		Dialog dialog = new CustomViewDialog(context, view);
		dialog.show();
		return dialog;
	}

	/**
	 * Wraps a caller-built view in a ConfirmDialog and sets both side-button texts; the remote-fee
	 * and dynamic-fee dialogs use it.
	 */
	public static Dialog showViewTwoButtonDialog(Context context, View view, String leftBtnText, String rightBtnText, ConfirmDialog.DialogClickListener listener) {
		if (isContextUnusable(context)) {
			return null;
		}
		ConfirmDialog dialog = new ConfirmDialog(context, 1, view);
		dialog.setListener(listener);
		dialog.setLeftButtonText(leftBtnText);
		dialog.setRightButtonText(rightBtnText);
		dialog.show();
		return dialog;
	}

	/**
	 * Non-cancelable privacy dialog whose listener receives the dialog and a text value instead of
	 * a button enum.
	 */
	public static Dialog showPrivacyDialog(Context context, View view, String leftBtnText, String rightBtnText, Btn leftBtn, Btn rightBtn, final PrivacyDialog.TextClickListener listener) {
		if(isContextUnusable(context)){
			return null;
		}

		Logger.i("uploadPrivacy","7");

		// The Btn models are passed to the dialog together with the display texts, so the dialog
		// can read more from them than the label.
		PrivacyDialog dialog = new PrivacyDialog(context, 1, view, leftBtn, rightBtn);
		dialog.setTextClickListener(listener);
		dialog.setLeftButtonText(leftBtnText);
		dialog.setCancelable(false);
		dialog.setRightButtonText(rightBtnText);
		dialog.show();
		return dialog;
	}

	/**
	 * Same as showPrivacyDialog but reports the tapped button through
	 * PrivacyDialog.DialogClickListener.
	 */
	public static Dialog showPrivacyDialogAlt(Context context, View view, String leftBtnText, String rightBtnText, Btn leftBtn, Btn rightBtn, final PrivacyDialog.DialogClickListener listener) {
		if(isContextUnusable(context)){
			return null;
		}

		PrivacyDialog dialog = new PrivacyDialog(context, 1, view, leftBtn, rightBtn);
		dialog.setButtonClickListener(listener);
		dialog.setLeftButtonText(leftBtnText);
		dialog.setCancelable(false);
		dialog.setRightButtonText(rightBtnText);
		dialog.show();
		return dialog;
	}

	/**
	 * Left is used for the first or only policy link and right for the second link of the privacy
	 * protocol dialog.
	 */
	public static interface LinkClickListener {
		public void onLeftLinkClick(String url);
		public void onRightLinkClick(String url);
	}

	/**
	 * Shows a push message in a custom layout inside a plain AlertDialog; outside taps do not
	 * close it.
	 */
	public static void showPushDialog(final Context context, String title, String msg, String url, String buttonName) {
		if (isContextUnusable(context)) {
			return;
		}
		AlertDialog builder = new AlertDialog.Builder(context).create();
		builder.setCanceledOnTouchOutside(false);
		// Shown before its content is replaced, since the window content set below takes the place
		// of the standard alert layout once the dialog has been created.
		builder.show();

		Window window = builder.getWindow();
		View view = View.inflate(context, R.layout.dialog_common_push, null);
		view.getLayoutParams();

		final Button button = (Button) view.findViewById(R.id.btn_ok);
		TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
		TextView contentTv = (TextView) view.findViewById(R.id.tv_content);
		// Each text view is filled only when the value is non-empty, so empty values keep the
		// layout's default text.
		if (!TextUtils.isEmpty(buttonName)) {
			button.setText(buttonName);
		}
		if (!TextUtils.isEmpty(title)) {

			titleTv.setText(title);
		}

		if (!TextUtils.isEmpty(msg)) {
			contentTv.setText(msg);
		}
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				builder.dismiss();
				if (!TextUtils.isEmpty(url)) {
					// The cast is safe to rely on here because isContextUnusable returned false,
					// which means the Context is an Activity; no page opens when the URL is empty.
					EDJBaseWebViewActivity.start((Activity) context, url, true, true);
				}

			}
		});
		window.setContentView(view);
		WindowManager.LayoutParams attributes = window.getAttributes();
		// The width is the screen width minus 60 dp: a 1080 px screen at density 3 is 360 dp,
		// minus 60 gives 300 dp, which is 900 px.
		attributes.width = DensityUtil.dp2px(context, DensityUtil.px2dip(context, AppUtil.getScreenWidth(context)) - 60);
		window.setAttributes(attributes);
	}

	/**
	 * Unlike most helpers it does not check the Context first.
	 */
	public static void showHintDialog(Context context, ConfirmDialog.DialogClickListener listener) {
		new HintDialog(context).setListener(listener).show();
	}

	/**
	 * 动态加价弹窗
	 */
	public static Dialog showDynamicFeeDialog(Context context, DynamicFeeInfo info, ConfirmDialog.DialogClickListener listener) {
		// Returns null without showing anything when the fee info is missing or invalid, and in
		// that case the listener is never called.
		if (info == null || !info.isValid()) {
			return null;
		}
		//布局控件赋值
		View view = View.inflate(context, R.layout.dialog_custome_new_dynamic_fee_view, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog_content);
		TextView tvFeeFlag = (TextView) view.findViewById(R.id.tv_fee_flag);
		TextView tvFeeAmount = (TextView) view.findViewById(R.id.tv_fee_amount);
		TextView tvFeeUnit = (TextView) view.findViewById(R.id.tv_fee_unit);
		TextView tvContentFeeTip = (TextView) view.findViewById(R.id.tv_content_fee_tip);

		tvFeeFlag.setText(info.getFeeFlag());
		tvFeeAmount.setText(info.getFeeAmount());
		tvFeeUnit.setText(info.getFeeUnit());


		// For example, a rate-based fee with a maximum of 20 shows the extra tip line with 20 in
		// it; a fixed fee hides that line entirely.
		if (info.isRate()) {
			//按比例加价时，会显示最高加价
			tvContentFeeTip.setVisibility(View.VISIBLE);
			tvContentFeeTip.setText("(最高加价" + info.getRateMaxFee() + "元)");
		} else {
			//不是按比例加价时，不显示最高加价
			tvContentFeeTip.setVisibility(View.GONE);
			tvContentFeeTip.setText("");
		}

		// isIncreased chooses both the title and the body: the surcharge text when the price went
		// up, and the discount text otherwise.
		String dialogTitle = info.isIncreased() ? "加价提醒" : "优惠提醒";
		String content = info.isIncreased() ? "当前时段该区域需求过旺，\n临时调价有助于更快叫到司机，\n也可等价格恢复后再下单" : "目前此区域优惠多多，单单有优惠，快快下单吧。";
		tvTitle.setText(dialogTitle);
		tvContent.setText(content);


		// The wrapped listener dismisses first and then forwards the same dialog and button, so
		// the caller's listener sees an already-dismissed dialog.
		return DialogUtils.showViewTwoButtonDialog(context, view, "再等等", "同意加价", new ConfirmDialog.DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
				dialog.dismiss();
				listener.onClick(dialog, button);
			}
		});
	}

	/**
	 * 升档弹框
	 */
	public static Dialog showServiceUpgradeDialog(final Context context, String serviceTag, final ServiceInfo2 info, final ConfirmDialog.DialogClickListener listener) {
		// Builds the upgrade offer: fills name, icon, description and prices from the
		// ServiceInfo2, wires the rule link, then shows the view through showCustomViewDialog and
		// wires the close and add buttons to the dialog it returns.
		View view = View.inflate(context, R.layout.dialog_addservice_upgrade, null);
		ShapeImageView iv = (ShapeImageView) view.findViewById(R.id.iv_icon);
		TextView titleTv = (TextView) view.findViewById(R.id.tv_service_name);
		TextView priceTv = (TextView) view.findViewById(R.id.tv_price);
		TextView originprice = (TextView) view.findViewById(R.id.tv_favourable_amount);
		TextView serv_rule = (TextView) view.findViewById(R.id.rule);
		final ImageView closebtn = (ImageView) view.findViewById(R.id.close);
		final TextView addbtn = (TextView) view.findViewById(R.id.goSubmit);
		TextView subtitle = (TextView) view.findViewById(R.id.subTitle);
		TextView serviceDsc = (TextView) view.findViewById(R.id.tv_service_small_name);
		// The tag text may contain a literal backslash followed by n, and that two-character
		// sequence is turned into a real line break.
		if (!TextUtils.isEmpty(serviceTag))
			subtitle.setText(serviceTag.replace("\\n", "\n"));
		// The info is stored as the view tag so the click handler reads it back from the view it
		// receives.
		serv_rule.setTag(info);
		serv_rule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A signed-out user with a known first Activity is sent to login and the rule page
				// does not open; that return also skips updating lastClickTime.
				Activity activity = EDJApp.getInstance().getFirstActivity();
				if (activity != null && !UserSession.isLoggedIn()) {
					ActivityNavigator.startLogin(activity);
					return;
				}
				// A tap counts only when more than 1000 ms have passed since the previous tap.
				if (System.currentTimeMillis() - lastClickTime > 1000) {
					ServiceInfo2 tag = (ServiceInfo2) v.getTag();
					EventReporter.reportNameAndEventId("0", OrderType.OneKey.getCode(), EventPage.IncService_Rule.getValue(), EventAction.Visit.getValue(), tag.serviceName, tag.serviceId);
					String params = AppGlobals.gson.toJson(tag);
					CommonWebViewActivity.open(EDJApp.getInstance().getTopActivity(), "", tag.serviceRulesUrl, params, 1);
				}
				// Updated on every counted or ignored tap, so taps at 0, 800 and 1700 ms open the
				// page only once: 800 and 1700 are each within 1000 ms of the tap before them.
				lastClickTime = System.currentTimeMillis();
			}
		});

		if (!TextUtils.isEmpty(info.serviceName))
			titleTv.setText(info.serviceName);

		if (!TextUtils.isEmpty(info.serviceIcon)) {
			ImageLoader2.loadImage(iv, R.drawable.icon_jpjj, info.serviceIcon, null);
		}

		if (!TextUtils.isEmpty(info.serviceDescribe))
			serviceDsc.setText(info.serviceDescribe);

		// An activity price takes priority: it becomes the main price, and the normal price, if
		// present, is shown as a struck-out original price.
		if (!TextUtils.isEmpty(info.activityPrice)) {
			priceTv.setText("¥" + info.activityPrice);

			if (!TextUtils.isEmpty(info.servicePrice)) {
				originprice.setVisibility(View.VISIBLE);
				StringBuffer tempstr = new StringBuffer();
				tempstr.append("¥").append(info.servicePrice);
				SpannableString orgpricestr = new SpannableString(tempstr);
				// The strikethrough starts at index 1 to skip the currency sign, so for a price of
				// 88 only "88" is struck, while the colour span below covers the whole string.
				orgpricestr.setSpan(new StrikethroughSpan(), 1, tempstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				orgpricestr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.edit_shouqi_bg)), 0, tempstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				originprice.setText(orgpricestr);
			}
		} else {
			originprice.setVisibility(View.GONE);
			// Without an activity price the struck-out line is hidden, and the main price view
			// shows the plain service price or is hidden when that is empty too.
			if (TextUtils.isEmpty(info.servicePrice)) {
				priceTv.setVisibility(View.GONE);
			} else {
				priceTv.setVisibility(View.VISIBLE);
				priceTv.setText(info.servicePrice);
			}
		}
		EventReporter.report(EventPage.FreeUpgradeDialogShow.getValue(), EventAction.Visit.getValue());
		// The listener given here does nothing; the close and add buttons inside the view are
		// wired below to the dialog this returns.
		final Dialog sendDialog = showCustomViewDialog(context, view, new ConfirmDialog.DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {

			}
		});
		closebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendDialog.dismiss();
			}
		});
		addbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The caller's listener receives a null button for the add action, so it must not
				// depend on the button value; the dialog is dismissed after the callback.
				listener.onClick(sendDialog, null);
				sendDialog.dismiss();
			}
		});
		return sendDialog;
	}

	/**
	 * 弹出法律条款及隐私政策弹框
	 */
	public static Dialog showSecretProtocolDialog(Context context, ShareConfig shareConfig, final PrivacyDialog.DialogClickListener listener, final LinkClickListener linkListener) {
		// Built-in texts are used unless a ShareConfig JSON replaces them.
		String title = "安途法律条款及隐私政策";
		String content = "请阅读相关法律条款及隐私政策，为给您提供更好的服务体验，我们将申请必要的手机权限，您有权拒绝或者取消授权。";
		String desc = "相关法律条款及隐私政策";
		String url = "https://h5.app.example/driverbook/protocol.html";

		// A parse failure in the JSONObject constructor leaves all four defaults in place; once
		// parsing succeeds, optString returns an empty string for a missing key, so a key left out
		// of the JSON clears that default.
		if (shareConfig != null && shareConfig.json != null) {
			try {
				JSONObject json = new JSONObject(shareConfig.json);
				title = json.optString("title");
				content = json.optString("content");
				desc = json.optString("desc");
				url = json.optString("url");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		View view = View.inflate(context, R.layout.loading_dialog_secret_protocol, null);
		TextView tvTitle = view.findViewById(R.id.tv_secret_title);
		TextView tvContent = view.findViewById(R.id.tv_secret_content);
		TextView tvServiceTerm = view.findViewById(R.id.tv_sevice_term);
		tvTitle.setText(title);
		tvContent.setText(content);
		tvServiceTerm.setText(desc);
		// The URL is stored as the tag and read back on click; an empty URL makes the link do
		// nothing.
		tvServiceTerm.setTag(url);
		tvServiceTerm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = (String) v.getTag();
				if (!TextUtils.isEmpty(url)) {
					linkListener.onLeftLinkClick(url);
				}
			}
		});

		// Non-cancelable, with no Btn models; the caller's listener gets the dialog and the tapped
		// button unchanged.
		Dialog dialog = DialogUtils.showPrivacyDialogAlt(context, view, "不同意", "同意", null, null, new PrivacyDialog.DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, PrivacyDialog.DialogButton button) {
				listener.onClick(dialog, button);
			}
		});
		return dialog;
	}

	/**
	 * 弹出隐私协议弹框
	 */
	public static Dialog showPrivacyProtocolDialog(Context context, PrivacyInfo info, final ConfirmDialog.ProtocolClickListener listener, final LinkClickListener linkListener) {

		// Without the notice or its extra block there is nothing to show and null is returned.
		if (info.notice == null) {
			return null;
		}
		if (info.notice.extra == null) {
			return null;
		}

		View view = View.inflate(context, R.layout.dialog_secret_protocol, null);
		TextView tvTitle = view.findViewById(R.id.tv_secret_title);
		TextView tvContent = view.findViewById(R.id.tv_secret_content);
		TextView tvServiceTerm = view.findViewById(R.id.tv_sevice_term);
		Space vSpace = view.findViewById(R.id.tv_and);
		TextView tvSecretProtocol = view.findViewById(R.id.tv_secret_protocol);//第二个链接
		tvTitle.setText(info.notice.title);
		tvContent.setText(info.notice.content);

		Tip firstTip = null;//第一条超链
		Tip secondTip = null;//第二条超链

		List<Tip> tipList = info.notice.extra.tipList;
		if (tipList != null && tipList.size() > 0) {
			// One tip hides the spacer between the links and fills only the first link; two tips
			// show the spacer and fill both.
			if (tipList.size() == 1) {
				vSpace.setVisibility(View.GONE);
				firstTip = tipList.get(0);
				tvServiceTerm.setText(Html.fromHtml("<font color = '#3d94d3'>" + firstTip.name + "</font>"));
			} else if (tipList.size() == 2) {
				vSpace.setVisibility(View.VISIBLE);
				firstTip = tipList.get(0);
				secondTip = tipList.get(1);
				tvServiceTerm.setText(Html.fromHtml("<font color='#3d94d3'>" + firstTip.name + "</font>"));
				tvSecretProtocol.setText(Html.fromHtml("<font color='#3d94d3'>" + secondTip.name + "</font>"));
			}
		}


		Btn btnLeft = info.notice.btnLeft;
		Btn btnRight = info.notice.btnRight;
		// Button texts come from the notice's Btn models and fall back to the fixed refuse and
		// agree texts when a model is missing.
		String leftBtnText = btnLeft != null ? btnLeft.value : "不同意";
		String rightBtnText = btnRight != null ? btnRight.value : "同意";

		final Tip finalFirstTip = firstTip;
		// The tips are copied into final locals because the anonymous listeners capture them; a
		// null tip makes the tap a no-op.
		tvServiceTerm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (finalFirstTip != null) {
					linkListener.onLeftLinkClick(finalFirstTip.url);
				}
			}
		});

		final Tip finalSecondTip = secondTip;
		tvSecretProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (finalSecondTip != null) {
					linkListener.onRightLinkClick(finalSecondTip.url);
				}
			}
		});

		Logger.i("uploadPrivacy","5");

		//拒绝同意的回调，
		Dialog dialog = DialogUtils.showPrivacyDialog(context, view, leftBtnText, rightBtnText, btnLeft, btnRight, new PrivacyDialog.TextClickListener() {
			@Override
			public void onClick(Dialog dialog, String json) {
				// Forwards the dialog and the text value from the privacy dialog to the caller's
				// ProtocolClickListener.
				listener.onClick(dialog, json);
			}
		});

		return dialog;
	}

	/**
	 * 弹出录音协议弹框
	 */
	public static Dialog showRecordingProtocolDialog(Context context, String json, final PrivacyDialog.DialogClickListener listener, final LinkClickListener linkListener) {
		// Gson returns null for a null or empty JSON string, and that is caught by the check
		// below.
		VoiceInfo info = AppGlobals.gson.fromJson(json, VoiceInfo.class);

		if (info == null)
			return null;
		// Writes a per-user flag before the dialog is shown, keyed by the user id appended to the
		// fixed prefix; commit writes it synchronously, and with no signed-in user nothing is
		// written.
		if (UserSession.getUserInfo() != null)
			AppGlobals.appConfigPrefs.edit().putBoolean("is_toasted" + UserSession.getUserInfo().userId, true).commit();
		View view = View.inflate(context, R.layout.dialog_recording_protocol, null);
		TextView tvTitle = view.findViewById(R.id.tv_record_title);
		TextView tvTerm = view.findViewById(R.id.tv_record_term);
		TextView title1 = view.findViewById(R.id.title1);
		TextView content1 = view.findViewById(R.id.content1);
		TextView title2 = view.findViewById(R.id.title2);
		TextView content2 = view.findViewById(R.id.content2);
		TextView title3 = view.findViewById(R.id.title3);
		TextView content3 = view.findViewById(R.id.content3);
		tvTitle.setText(info.title);
		tvTerm.setText(info.linkText);
		// Up to three content entries fill the three fixed title and body slots; entries after
		// index 2 are ignored, and empty fields keep the layout text.
		for (int i = 0; i < info.content.size(); i++) {
			if (i == 0) {
				if (!TextUtils.isEmpty(info.content.get(i).title)) {
					title1.setText(info.content.get(i).title);
				}
				if (!TextUtils.isEmpty(info.content.get(i).content)) {
					content1.setText(info.content.get(i).content);
				}
			} else if (i == 1) {
				if (!TextUtils.isEmpty(info.content.get(i).title)) {
					title2.setText(info.content.get(i).title);
				}
				if (!TextUtils.isEmpty(info.content.get(i).content)) {
					content2.setText(info.content.get(i).content);
				}
			} else if (i == 2){
				if (!TextUtils.isEmpty(info.content.get(i).title)){
					title3.setText(info.content.get(i).title);
				}
				if (!TextUtils.isEmpty(info.content.get(i).content)){
					content3.setText(info.content.get(i).content);
				}
			}
		}
		// The link URL is read back from the tag on click, and an empty URL does nothing.
		tvTerm.setTag(info.linkURL);
		tvTerm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = (String) v.getTag();
				if (!TextUtils.isEmpty(url)) {
					linkListener.onLeftLinkClick(url);
				}
			}
		});
		// Non-cancelable, with the refuse text on the left and the agree-and-authorize text on the
		// right; the button is forwarded unchanged to the caller.
		Dialog dialog = DialogUtils.showPrivacyDialogAlt(context, view, "不同意", "同意并授权", null, null, new PrivacyDialog.DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, PrivacyDialog.DialogButton button) {
				listener.onClick(dialog, button);
			}
		});
		return dialog;
	}

	/**
	 * 弹出停车点详情弹框
	 */

	public static Dialog showParkPointDialog(Context context, Point point, final ConfirmDialog.DialogClickListener listener) {
		// There is no Context check here; showViewDialog performs it and returns null for an
		// unusable Context.
		View view = View.inflate(context, R.layout.dialog_show_point_info, null);
		TextView tvName = view.findViewById(R.id.tv_point_name);
		TextView tvFee = view.findViewById(R.id.tv_point_info);
		TextView tvTime = view.findViewById(R.id.tv_service_time);

		// With a null point the three views keep their layout text and the dialog is still shown.
		if (point != null) {
			tvName.setText("驻点名称: " + point.name);
			tvFee.setText("收费规则: " + point.fee + "元/次" + point.getFeeDesc());
			tvTime.setText("工作日: " + point.serviceTime);
		}
		return DialogUtils.showViewDialog(context, view, "我知道了", listener);
	}

	//弹出远程司机补贴弹框
	public static void showRemoteFeeDialog(Context context, NearbyInfo info, final ConfirmDialog.DialogClickListener listener) {
		View view = View.inflate(context, R.layout.dialog_remove_dynamic_fee_layout, null);
		TextView remove = view.findViewById(R.id.tv_remote_dynamic_fee);
		TextView nearestDriver = view.findViewById(R.id.tv_nearest_remote_driver);
		// The subsidy is formatted with two decimals in the default locale, for example 12.5 gives
		// the 7-character text with "12.50" between the leading and trailing characters.
		String reliefFee = String.format(Locale.getDefault(), "约%.2f元", info.getCalculateSubsidy());
		SpannableStringBuilder spanString = new SpannableStringBuilder(reliefFee);
		int ffaa00 = context.getResources().getColor(R.color.color_ffaa00);
		int dark333 = context.getResources().getColor(R.color.text_color_333);
		// Three span ranges split the text: the first character in accent colour at 18 dp, the
		// number in accent colour at 30 dp, and the last character in dark text at 18 dp.
		spanString.setSpan(new ForegroundColorSpan(ffaa00), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new AbsoluteSizeSpan(18, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// The middle range runs from index 1 to length minus 1, which for the 7-character example
		// covers indices 1 to 5, the "12.50" part.
		spanString.setSpan(new ForegroundColorSpan(ffaa00), 1, reliefFee.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new AbsoluteSizeSpan(30, true), 1, reliefFee.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(dark333), reliefFee.length() - 1, reliefFee.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new AbsoluteSizeSpan(18, true), reliefFee.length() - 1, reliefFee.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		remove.setText(spanString);
		String nearestRules = context.getResources().getString(R.string.nearest_free_driver_distance);
		// The string resource is used as a format pattern and filled with the nearest driver
		// distance.
		String format = String.format(Locale.getDefault(), nearestRules, info.getNearestDistance());
		nearestDriver.setText(format);
		// The dialog is dismissed before the caller's listener runs, and this method returns
		// nothing, so callers cannot hold on to the dialog.
		DialogUtils.showViewTwoButtonDialog(context, view, "再等等", "同意呼叫", (d, b) -> {
			d.dismiss();
			listener.onClick(d, b);
		});
	}

	/**
	 * 弹出提示弹框
	 */
	public static void showToastDialog(final Context context, String msg, final ConfirmDialog.DialogClickListener listener) {
		// A bare Dialog in a custom toast style, built without a Context check.
		final Dialog dialog = new Dialog(context, R.style.style_edj_toast_dialog);
		dialog.setContentView(R.layout.dialog_toat);
		// Cancelable, so back or an outside tap can close it without the listener being called.
		dialog.setCancelable(true);
		TextView tvMsg = (TextView) dialog.findViewById(R.id.alert_title);
		// The message is padded with 15 spaces on each side, which widens the tappable text area.
		tvMsg.setText("               " + msg + "               ");
		tvMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reports the tap as the single button, then dismisses only if the dialog is still
				// showing.
				listener.onClick(dialog, ConfirmDialog.DialogButton.ONE);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}
}
