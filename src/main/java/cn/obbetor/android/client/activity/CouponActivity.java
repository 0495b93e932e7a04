/*
 * Redeems a coupon code for a phone number. The page shows the description from AppSession's
 * ErrorMessages, and validateInput checks the two fields and opens a confirm dialog. Confirming
 * starts the task, whose doInBackground posts a "customer.account.recharge" request. onTaskResult
 * turns the JSON reply into a RechargeResult and posts a handler message. handleResultMessage then
 * shows either the success or failure dialog, whose text onPrepareDialog reads from that
 * rechargeResult, or a network toast, which onTaskError also produces.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.ErrorMessages;
import cn.obbetor.android.client.data.RechargeResult;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.inquiry.InquiryBase;
import cn.obbetor.android.client.inquiry.InquiryRequest;
import cn.obbetor.android.client.inquiry.InquiryResponse;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券充值
 */
public class CouponActivity extends InquiryBase {

	/**
	 * 优惠券信息
	 */
	private ErrorMessages favorableInfo;

	/**
	 * Set by onTaskResult before any success or failure message is posted, so the dialogs that
	 * read it find it filled. It is set to null when the reply is missing or cannot be parsed.
	 */
	private RechargeResult rechargeResult;

	/** 优惠券 */
	private EditText couponCodeInput;

	/** 手机号 */
	private EditText phoneNumberInput;

	/**
	 * 充值成功
	 */
	private final int dialogSuccess = 3;

	/**
	 * 充值失败
	 */
	private final int dialogFailure = 4;

	/**
	 * 确定充值确认框
	 */
	private final int dialogConfirm = 5;

	/** 充值成功 */
	private final int msgRechargeOk = 1;
	/**
	 * 充值失败
	 */
	private final int msgRechargeFail = 2;

	/**
	 * 网络异常
	 */
	private final int msgNetworkError = 3;

	@Override
	protected final Object doInBackground(Object... objs) {
		// Fee, token and type are sent as fixed values. Only the phone number and coupon code come
		// from the inputs, read as they stand when the task runs.
		Hashtable params = new Hashtable();
		params.put("fee", String.valueOf(0)); // 支付总额
		params.put("token", String.valueOf(0)); // session token
		params.put("phone", phoneNumberInput.getText().toString()); // 手机号
		params.put("bonus", couponCodeInput.getText().toString()); // 优惠券
		params.put("type", String.valueOf(2)); // 结帐类型
		params.put("method", "customer.account.recharge"); // 请求方法，方法名
		listener = new InquiryRequest(params, 2);
		return listener != null ? listener.execute() : null;
	}

	@Override
	protected final void handleResultMessage(Message msg) {

		switch (msg.what) {
		// 充值成功
		case msgRechargeOk:
			showDialog(dialogSuccess);
			break;

		// 充值失败
		case msgRechargeFail:
			showDialog(dialogFailure);
			break;

		// 网络异常
		case msgNetworkError:
			ToastUtil2.show(this, R.string.error_network2);
			break;
	
		default:
			break;

		}
	}

	@Override
	protected final void onTaskError(InquiryResponse response) {
		super.onTaskError(response);
		// super.onTaskError runs first, and the toast is then shown through the handler rather
		// than directly.
		mHandler.sendEmptyMessage(msgNetworkError);
	}

	@Override
	protected final void onTaskResult(Object result) {
		String jsonStr = (String) result;
		JSONObject jsonObject = null;
		String code = null;
		String message = null;
		String recharge = null;

		// Code "0" stores "recharge" and signals success, and "-1" signals failure. Any other code
		// posts nothing yet leaves rechargeResult set, so no network error is shown either.
		if (jsonStr != null) {
			try {
				jsonObject = new JSONObject(jsonStr);
				rechargeResult = new RechargeResult();

				code = AppUtil.optString(jsonObject, "code");
				message = AppUtil.optString(jsonObject, "message");
				rechargeResult.setCode(code);
				rechargeResult.setMessage(message);

				if ("0".equals(code)) {
					recharge = AppUtil.optString(jsonObject, "recharge");
					rechargeResult.setRecharge(recharge);
					mHandler.sendEmptyMessage(msgRechargeOk);
				} else if ("-1".equals(code)) {
					mHandler.sendEmptyMessage(msgRechargeFail);
				}
			} catch (JSONException e) {
				rechargeResult = null;
				e.printStackTrace();
			}
		} else {
			rechargeResult = null;
		}

		// A null rechargeResult here means a null reply or a JSON parse failure, and both are
		// reported as a network error.
		if (rechargeResult == null) {
			mHandler.sendEmptyMessage(msgNetworkError);
		}
	}

	@Override
	protected final void validateInput() { // 输入检查
		super.validateInput();

		View view = null;
		String msg = null;
		// Checks run in order and stop at the first failure: empty coupon, empty phone, a phone
		// that AppUtil.isMobileNumber rejects, then no network. The confirm dialog is shown only
		// when all of them pass.
		String couponNumber = couponCodeInput.getText().toString();
		String phoneNumber = phoneNumberInput.getText().toString();

		if (TextUtils.isEmpty(couponNumber)) { // 优惠券号码不能为空
			msg = "优惠券号码不能为空";
			view = couponCodeInput;
			showInputError(msg, new View[] { view });
		} else if (TextUtils.isEmpty(phoneNumber)) { // 手机号不能为空
			msg = "手机号不能为空";
			view = phoneNumberInput;
			showInputError(msg, new View[] { view });
		} else if (!AppUtil.isMobileNumber(phoneNumber)) { // 手机号格式不正确
			msg = "请输入11位手机号码";
			view = phoneNumberInput;
			showInputError(msg, new View[] { view });
		} else if (!AppUtil.isNetworkAvailable(this)) {
			ToastUtil2.show(this, R.string.error_network2);
		} else {
			showDialog(dialogConfirm); // show "yes or no" dialog
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setup user interface
		super.setContentLayout(R.layout.favorabl); // 显示界面 
		super.showBackButton(true); // 显示后退按钮
		super.showCompleteButton(true); // 显示完成按钮 
		super.setCompleteButtonText(R.string.complete); // 完成按钮文字 
		super.setPageTitle(R.string.favorable); // 页面标题 
		super.setHeaderExtraVisible(false);
		favorableInfo = AppSession.getErrorMessages();

		TextView showTextView = (TextView) findViewById(R.id.favorable_tv);

		if (favorableInfo != null
				&& favorableInfo.getDescription() != null) {
			// The description may hold the two characters backslash and n. Replacing them with a
			// real newline makes the text break lines in the TextView.
			showTextView.setText(favorableInfo.getDescription()
					.replace("\\n", "\n"));
		}

		couponCodeInput = (EditText) findViewById(R.id.cash_num);
		phoneNumberInput = (EditText) findViewById(R.id.phone_num);

		// 初始化，设置光标
		couponCodeInput.requestFocus();

		// 显示键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(couponCodeInput, 0);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog res = null;
		switch (id) {
		case dialogSuccess:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// 充值成功
			builder.setTitle(R.string.recharge_succ);
			builder.setMessage(rechargeResult.getDialogMessage());

			builder.setNegativeButton(getString(R.string.commom_affirm),
					new RechargeSuccessListener(this));

			res = builder.create();
			break;
		case dialogFailure:
			AlertDialog.Builder failedBuilder = new AlertDialog.Builder(this);
			failedBuilder.setTitle(R.string.recharge_failed);
			failedBuilder.setMessage(rechargeResult.getDialogMessage());

			failedBuilder.setNegativeButton(getString(R.string.commom_affirm),
					new RechargeFailedListener(this));

			res = failedBuilder.create();
			break;
		// The recharge task starts only when the user confirms; onPrepareDialog sets the message
		// with the current phone number before each show.
		case dialogConfirm:
			AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
			confirmBuilder.setMessage("");
			confirmBuilder.setPositiveButton(getString(R.string.commom_affirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startTask(new String[0]);
						}
					});
			// Cancel passes a null listener, so it only closes the dialog and no request is sent.
			confirmBuilder.setNegativeButton(getString(R.string.common_cancle), null);
			res = confirmBuilder.create();
			break;
		default:
			res = super.onCreateDialog(id);
			break;

		}
		return res;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Managed dialogs are reused, so the success and failure messages and the confirm text with
		// the current phone number are refreshed before each show.
		super.onPrepareDialog(id, dialog);

		String message = null;
		if (id == dialogFailure || id == dialogSuccess) {
			message = rechargeResult.getDialogMessage();
			((AlertDialog) dialog).setMessage(message);
		} else if (id == dialogConfirm) {
			((AlertDialog) dialog).setMessage(String.format(
					getString(R.string.recharge_comfirm),
					phoneNumberInput.getText().toString()));
		}
	}

}
