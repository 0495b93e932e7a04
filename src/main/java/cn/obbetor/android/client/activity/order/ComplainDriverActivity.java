/*
 * Collects a free-text complaint about the driver and submits it with type "0" to one of two
 * endpoints. The "is_appointment_order" extra picks the booking API keyed by bookingId or the
 * order API keyed by order_id. A response code of 0 shows a confirmation toast and closes the
 * screen. Anything else opens a retry dialog that resends the same text to the same endpoint. The
 * waiting indicator is shown before each request and hidden on both outcomes.
 */
package cn.obbetor.android.client.activity.order;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.data.api.ApiCallback;
import cn.obbetor.android.client.data.api.ApiClient;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;

import com.androidquery.callback.AjaxStatus;

import java.util.Hashtable;

import org.json.JSONObject;

public class ComplainDriverActivity extends BaseActivity implements View.OnClickListener {

	private EditText suggestionEdit;
	/**
	 * Overwritten on each submit tap; the request methods receive it as a parameter so retries
	 * keep it after the field is cleared.
	 */
	private String content = "";
	private String orderId;
	private String bookingId;
	private boolean isAppointmentOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_complain);
		setTopTopic(getString(R.string.complain));
		setBtnText("", getString(R.string.complain));
		// All three extras are read once here; the flag decides which of the two IDs is actually
		// sent.
		orderId = getIntent().getExtras().getString("order_id");
		bookingId = getIntent().getExtras().getString("booking_id");
		isAppointmentOrder = getIntent().getExtras().getBoolean("is_appointment_order");
		btnRight.setOnClickListener(this);
		setLeftBtnBak(R.drawable.btn_title_back);
		suggestionEdit = (EditText) findViewById(R.id.edt_suggestion);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRight:
			// Trimmed, so whitespace-only input counts as empty and is rejected with a toast.
			content = suggestionEdit.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {// 意见内容不能为空
				Toast.makeText(this, "投诉内容不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				// The field is cleared before the request; the captured text is what gets sent and
				// retried.
				suggestionEdit.setText("");;
				if(isAppointmentOrder){
					submitBookingComplain(bookingId, content);
				} else {
					submitOrderComplain(orderId, content);
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 提交预约订单投诉
	 * 
	 * @param bookingId	订单号
	 * */
	private void submitBookingComplain(String bookingId, final String content) {
		showWaiting(getString(R.string.pleasewait_waiting));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("method", "booking/customer/complain");
		params.put("token", UserSession.getToken());
		params.put("bookingId", bookingId);
		params.put("content", content);
		params.put("type", "0");
		ApiClient.callBookingApi(params, false, new ApiCallback() {

			@Override
			public void onResponse(String s, JSONObject jsonObject, AjaxStatus apiResponse) {

				// Defaults apply when no JSON body arrives: code -1 and a check-network message,
				// which routes to the retry dialog.
				String errorMsg = EDJApp.getInstance().getString(R.string.check_network);
				int errorCode = -1;
				if (jsonObject != null) {
					// JSONObject.optInt returns 0 when "code" is absent, so such a body takes the
					// success branch.
					errorCode = jsonObject.optInt("code");
					errorMsg = jsonObject.optString("message");
				}

				if (errorCode == 0) {
					onComplainSuccess();
				} else {
					showRetryDialog(errorMsg,content);
				}
			}
		});
	}

	/**
	 * 提交即时订单投诉
	 * 
	 * @param orderId	订单号
	 * */
	private void submitOrderComplain(String orderId, final String content) {
		showWaiting(getString(R.string.pleasewait_waiting));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("method", "c.order.complain");
		params.put("token", UserSession.getToken());
		params.put("order_id", orderId);
		params.put("content", content);
		params.put("type", "0");
		ApiClient.callOrderApi(params, false, new ApiCallback() {

			@Override
			public void onResponse(String s, JSONObject jsonObject, AjaxStatus apiResponse) {

				String errorMsg = EDJApp.getInstance().getString(R.string.check_network);
				int errorCode = -1;
				if (jsonObject != null) {
					errorCode = jsonObject.optInt("code");
					errorMsg = jsonObject.optString("message");
				}

				if (errorCode == 0) {
					onComplainSuccess();
				} else {
					showRetryDialog(errorMsg,content);
				}
			}
		});
	}

	/**
	 * Hides the waiting indicator, confirms submission to customer service with a long toast, then
	 * closes the activity.
	 */
	private void onComplainSuccess() {
		hideWaiting();
		Toast.makeText(this, "您的投诉已提交至客服，我们会尽快处理", Toast.LENGTH_LONG).show();
		finish();
	}

	private void showRetryDialog(String errorMsg, final String content) {
		hideWaiting();
		// The right button is retry and the left is cancel; cancel only dismisses, leaving the
		// user on the screen with an empty field.
		DialogUtils.showConfirmDialog(this, null, errorMsg, "取消", "重试", new ConfirmDialog.DialogClickListener() {

			@Override
			public void onClick(Dialog dialog, ConfirmDialog.DialogButton clickedButton) {
				dialog.dismiss();
				if (clickedButton == ConfirmDialog.DialogButton.RIGHT) {
					// The endpoint is chosen again from the same flag and the stored IDs, so a
					// retry always hits the endpoint of the first attempt.
					if (isAppointmentOrder)
						submitBookingComplain(bookingId, content);
					else
						submitOrderComplain(orderId, content);
				}
			}
		});
	}
}
