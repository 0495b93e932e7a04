/*
 * Collects a phone number for login, asks the server to send a login code to it, and hands the
 * reply back to the calling screen. submitPhone checks the agreement box, the number format and
 * the SIM state, then sends the request; its success callback stores the channel, sms and limit
 * values in fields, loads ServiceConfig, and calls returnResult from that load's callback.
 * returnResult puts the phone and whichever stored values are non-null into a RESULT_OK intent and
 * finishes. The two terms links open web pages, and a permission reply in which every result is
 * granted also calls returnResult.
 */
package cn.obbetor.android.client.module.account;

import androidx.annotation.NonNull;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config2.model.ServiceConfig;
import cn.obbetor.android.client.beans.VerifyInfo;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.CanClearEditText;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ListenerUtil;

import com.android.volley.VolleyError;
import com.anthonycr.grant.PermissionsManager;

/**
 * 登陆-输入手机号码
 */
@ViewMapping(R.layout.activity_login_phone_confirm)
public class LoginPhoneConfirmActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Prefilled from the "phone" extra; its trimmed text is both sent with the request and
	 * returned as the "phone" extra.
	 */
	@ViewMapping(R.id.edt_loiginphone)
	private CanClearEditText edtPhone;

	/**
	 * sms, channel and limit stay null until a code request succeeds; returnResult adds only the
	 * non-null ones, under "smsContent", "smsChannel" and "smsLimit".
	 */
	public String sms;
	public String channel;
	public String limit;

	@ViewMapping(R.id.btn_ensure)
	private Button btnEnsure;

	@ViewMapping(R.id.iv_login_phone_secret_switch)
	private CheckBox secretSwitch;

	@ViewMapping(R.id.login_service_term)
	private TextView serviceTermView;

	@ViewMapping(R.id.login_secret_protocol)
	private TextView secretProtocolView;

	/**
	 * Handle of the latest code request; a new submit cancels the previous one before sending
	 * again.
	 */
	private RequestHandle loginRequest;

	private boolean isAgreementChecked(){
		return secretSwitch.isChecked();
	}

	private void initViews() {
		setLeftButtonBackground(R.drawable.btn_title_back);

		// Only the phone number is read from the starting intent, and only when it carries extras.
		if (getIntent() != null && getIntent().getExtras() != null) {
			// 从上个页面中取手机号码
			String originPhone = getIntent().getExtras().getString("phone");
			// A missing or empty extra leaves the field as the layout defines it.
			if (originPhone != null && originPhone.length() > 0) {
				edtPhone.setText(originPhone);
			}
		}

		// The box starts unchecked on every creation, so submitPhone refuses to send until the
		// user ticks it.
		secretSwitch.setChecked(false);
		secretSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				secretSwitch.setChecked(isChecked);
			}
		});

		btnEnsure.setOnClickListener(this);

		edtPhone.getEditText().requestFocus();
		AppUtil.showSoftInput(LoginPhoneConfirmActivity.this,
				edtPhone.getEditText());

		// The leading space and the fixed blue font tag wrap each localized link text, and
		// Html.fromHtml renders the tag as colour.
		String serviceTermViewRaw = " <font color=#4aa8ec>" + getString(R.string.login_activity_service_term) + "</font>";
		String secretProtocolViewRaw = " <font color=#4aa8ec>" + getString(R.string.login_activity_secret_protocol) + "</font>";

		serviceTermView.setText(Html.fromHtml(serviceTermViewRaw));
		serviceTermView.setOnClickListener(this);

		secretProtocolView.setText(Html.fromHtml(secretProtocolViewRaw));
		secretProtocolView.setOnClickListener(this);
	}

	private void submitPhone() {
		// Checks run in this order: agreement, number format, SIM. Each failure shows its own
		// toast and returns before the waiting indicator appears, so no request is sent.
		if (!isAgreementChecked()) {
			ToastUtil.showMessage("请阅读并勾选协议");
			return;
		}
		// Trimmed first, so a number typed with surrounding spaces still passes the eleven-digit
		// check.
		String phone = edtPhone.getText().toString().trim();

		boolean isMatcherSuccess = checkPhoneNumber(phone);
		if (!isMatcherSuccess) {
			return;
		}
		// 隐藏软键盘
		AppUtil.hideSoftInput(this);
		// 没有SIM卡，不能登陆
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Only an absent SIM blocks login; any other SIM state passes, and a null TelephonyManager
		// skips the check.
		if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			ToastUtil.showMessage(getString(R.string.login_phone_confirm_no_sim));
			return;
		}
		// The waiting indicator is released in both request callbacks.
		showWaiting2();

		if (loginRequest != null) {
			loginRequest.cancel();
		}

		loginRequest = ApiRequests.sendLoginCode(phone,
				new ResponseListener<VerifyInfo>() {

					@Override
					public void onSuccess(RequestHandle requestHandle,
								  VerifyInfo verifyInfo) {
						releaseBaseViews();

						// The reply's values are stored first, so returnResult still has them when
						// the config supplies no channel.
						LoginPhoneConfirmActivity.this.channel = verifyInfo.channel;
						LoginPhoneConfirmActivity.this.sms = verifyInfo.sms;
						LoginPhoneConfirmActivity.this.limit = verifyInfo.limit;

						ConfigManager.getInstance().load(ServiceConfig.class, new ListenerUtil.ResultCallback2<ServiceConfig, ConfigManager.LoadResult>() {
							@Override
							public void onResult(ServiceConfig t, ConfigManager.LoadResult r) {
								// A non-empty channel from ServiceConfig replaces the one from the
								// code reply. returnResult runs whatever the load result is, so
								// the screen closes only after the config load answers.
								if (t != null && !TextUtils.isEmpty(t.channel)) {
									LoginPhoneConfirmActivity.this.channel = t.channel;
								}
								returnResult();
							}
						});


					}

					@Override
					public void onError(RequestHandle requestHandle,
								  VolleyError volleyError) {
						releaseBaseViews();
						// On failure the stored fields are left as they were and the screen stays
						// open for another try.
						ToastUtil.showMessage(volleyError.getLocalizedMessage());
					}
				});
	}

	private void returnResult() {

		String phone = edtPhone.getText().trim();

		Intent intent = new Intent();
		if (limit != null) {
			intent.putExtra("smsLimit", limit);
		}

		// The phone is always added, even when no code request has succeeded, as on the permission
		// path.
		intent.putExtra("phone", phone);

		if (channel != null) {
			intent.putExtra("smsChannel", channel);
		}

		if (sms != null) {
			intent.putExtra("smsContent", sms);
		}

		setResult(RESULT_OK, intent);

		AppUtil.hideSoftInput(this);
		finish();
	}

	/**
	 * 验证手机号码是否有效
	 */
	private boolean checkPhoneNumber(String phoneNumber) {
		// Requires exactly eleven ASCII digits and nothing else; for example a twelve-digit
		// number, a leading plus sign or inner spaces all fail.
		boolean isMatch = phoneNumber.matches("^\\d{11}$");
		if (!isMatch) {
			ToastUtil.showMessage("请输入正确的手机号码");
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_ensure:
			// 发送手机号码
			submitPhone();
			break;
		case R.id.login_service_term:
			EDJBaseWebViewActivity.start(this, UrlConfig.getProtocolServiceUrl(), false, false);
			break;
		case R.id.login_secret_protocol:
			EDJBaseWebViewActivity.start(this, UrlConfig.getProtocolSecretUrl(), false, false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyMapView();

		// 设置页面标题等

		setTitleText(getString(R.string.update_title));
		initViews();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);

		// The result is returned only if every entry is granted; an empty results array counts as
		// granted because the loop never runs.
		if (allPermissionsGranted(grantResults)) {
			returnResult();
		}
	}

	private boolean allPermissionsGranted(int[] grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

}
