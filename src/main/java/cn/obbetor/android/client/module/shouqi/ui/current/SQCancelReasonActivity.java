/*
 * Collects the reasons a user gives for cancelling an order and sends them to the cancel API. Five
 * checkboxes each keep their trimmed label in a matching reason field while checked and clear it
 * when unchecked, and a watcher follows the suggestion text box. Any new input turns the cancel
 * button on, but turning it off happens only once no box is checked and the text box is empty. On
 * click, the filled reasons are joined in a fixed order and, if the network is up and the result
 * is non-empty, sent with the two order numbers read from the launching intent. The response
 * either closes the screen or re-enables the button for another try.
 */
package cn.obbetor.android.client.module.shouqi.ui.current;

import cn.obbetor.android.client.config.AppGlobals;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.shouqi.api.ShouqiApi;
import cn.obbetor.android.client.module.shouqi.api.response.CancelFeeResponse;
import cn.obbetor.android.client.module.shouqi.event.OrderCancelledEvent;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.AppUtil;


import com.android.volley.Response;
import com.android.volley.VolleyError;

@ViewMapping(R.layout.activity_cancel_reason)
public class SQCancelReasonActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Built only inside onClick and reset to empty at the end of each click, so every tap starts
	 * from nothing.
	 */
	private String cancelReasonText = "";

	@ViewMapping(R.id.rb_driver_too_slow)
	private CheckBox driverTooSlowCheckBox;

	@ViewMapping(R.id.rb_no_use_car)
	private CheckBox noUseCarCheckBox;

	@ViewMapping(R.id.edt_suggestion)
	private EditText suggestionEditText;

	@ViewMapping(R.id.btn_cancel_order)
	private Button cancelOrderButton;

	private Dialog dialog;

	/**
	 * Each reason field holds its checkbox label while that box is checked and the empty string
	 * otherwise; onClick treats empty as not selected.
	 */
	private String driverTooSlowReason = "";
	private String noUseCarReason = "";
	private String otherReason = "";
	
	private String partnerOrderNo;
	private String orderNo;
	private String noServiceReason = "";
	private String waitingTooLongReason = "";
	
	@ViewMapping(R.id.rb_no_service)
	private CheckBox noServiceCheckBox;
	@ViewMapping(R.id.rb_waiting_to_long)
	private CheckBox waitingTooLongCheckBox;
	@ViewMapping(R.id.rb_other_reason)
	private CheckBox otherReasonCheckBox;
		
	@ViewMapping(R.id.rg_cancel_reason)
	private LinearLayout cancelReasonGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, which uses the mapped checkbox, text box and button fields
		// straight away.
		applyMapView();
		readIntentExtras();
		initViews();
	}

	private void readIntentExtras() {
		try {
			orderNo = getIntent().getStringExtra("SQ_KEY_ORDER_NO");
			orderNo = ((orderNo == null || orderNo.equals("")) ? "" : orderNo);
		} catch (Exception e) {
			orderNo = "";
		}
		try {
			partnerOrderNo = getIntent().getStringExtra("SQ_KEY_PARTNER_ORDER_NO");
			partnerOrderNo = ((partnerOrderNo == null || partnerOrderNo.equals("")) ? "" : partnerOrderNo);
		} catch (Exception e) {
			partnerOrderNo = "";
		}
		
		// These reads run last, so the fields end up holding exactly what the intent has for these
		// keys, which is null when a key is absent.
		partnerOrderNo = getIntent().getStringExtra("SQ_KEY_PARTNER_ORDER_NO");
		orderNo = getIntent().getStringExtra("SQ_KEY_ORDER_NO");
	}

	private int inputLength;

	private void initViews() {
		setTitleText(this.getResources().getString(
				R.string.cancel_order_reason));
		setLeftButtonBackground(R.drawable.btn_title_back);
		cancelOrderButton.setOnClickListener(this);

		// The button starts inactive; disableCancelButton only changes it after checking that
		// every box and the text box are empty.
		disableCancelButton();

		driverTooSlowCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The reason sent is the visible label text. Unchecking clears it and
						// calls disableCancelButton, which leaves the button active if another box
						// or the typed text still supplies a reason.
						if (isChecked) {
							driverTooSlowReason = driverTooSlowCheckBox
									.getText().toString().trim();
							enableCancelButton();
						} else {
							driverTooSlowReason = "";
							disableCancelButton();
						}
					}
				});

		noUseCarCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							noUseCarReason = noUseCarCheckBox
									.getText().toString().trim();
							enableCancelButton();
						} else {
							noUseCarReason = "";
							disableCancelButton();
						}
					}
				});
		
		otherReasonCheckBox
		.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							otherReason = otherReasonCheckBox
									.getText().toString().trim();
							enableCancelButton();
						} else {
							otherReason = "";
							disableCancelButton();
						}
					}
				});
		noServiceCheckBox
		.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					noServiceReason = noServiceCheckBox
							.getText().toString().trim();
					enableCancelButton();
				} else {
					noServiceReason = "";
					disableCancelButton();
				}
			}
		});
		waitingTooLongCheckBox
		.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							waitingTooLongReason = waitingTooLongCheckBox
									.getText().toString().trim();
							enableCancelButton();
						} else {
							waitingTooLongReason = "";
							disableCancelButton();
						}
					}
				});
		suggestionEditText.addTextChangedListener(textWatcher);
	}

	/**
	 * Changes only the background and clickability. The separate enabled flag is set by onClick
	 * and the response callbacks to block repeat taps while a request is pending.
	 */
	private void enableCancelButton() {
		cancelOrderButton.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.current_orders_find_driver_text_back));
		cancelOrderButton.setClickable(true);
	}

	// Only disables the button when no reason is checked and no suggestion is typed
	private void disableCancelButton() {
		if (this.suggestionEditText.getText().toString().trim()
				.equals("")
				&& !otherReasonCheckBox.isChecked()
				&& !waitingTooLongCheckBox.isChecked()
				&& !noServiceCheckBox.isChecked()
				&& !noUseCarCheckBox.isChecked()
				&& !driverTooSlowCheckBox.isChecked()) {
			cancelOrderButton.setBackgroundDrawable(this.getResources()
					.getDrawable(R.drawable.button_white_pressed));
			cancelOrderButton.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel_order:
			// Disabled at once so a second tap cannot send a second request. Each branch below
			// that does not send re-enables it, and when a request is sent its callbacks do.
			cancelOrderButton.setEnabled(false);

			// Reasons are appended in a fixed order: driver too slow, no use car, other, no
			// service, waiting too long, then the typed suggestion. For example, labels "A" (no
			// use car) and "B" (waiting too long) with typed text "late" give "A,B，late".
			if (!driverTooSlowReason.equals("")) {
				if (!cancelReasonText.equals("")) {
					cancelReasonText += "," + driverTooSlowReason;
				} else {
					cancelReasonText = driverTooSlowReason;
				}
			}

			if (!noUseCarReason.equals("")) {
				if (!cancelReasonText.equals("")) {
					cancelReasonText += "," + noUseCarReason;
				} else {
					cancelReasonText = noUseCarReason;
				}
			}
			if (!otherReason.equals("")) {
				if (!cancelReasonText.equals("")) {
					cancelReasonText += "," + otherReason;
				} else {
					cancelReasonText = otherReason;
				}
			}
			if (!noServiceReason.equals("")) {
				if (!cancelReasonText.equals("")) {
					cancelReasonText += "," + noServiceReason;
				} else {
					cancelReasonText = noServiceReason;
				}
			}
			
			if (!waitingTooLongReason.equals("")) {
				if (!cancelReasonText.equals("")) {
					cancelReasonText += "," + waitingTooLongReason;
				} else {
					cancelReasonText = waitingTooLongReason;
				}
			}
			if (!suggestionEditText.getText().toString().trim()
					.equals("")) {
				if (!cancelReasonText.equals("")) {
					// The typed suggestion is joined with a full-width comma, while checkbox
					// reasons use an ASCII comma.
					cancelReasonText += "，"
							+ suggestionEditText.getText().toString().trim();
				} else {
					cancelReasonText = suggestionEditText.getText().toString()
							.trim();
				}
			}

			// The network check comes first, so when offline the long toast shows even if no
			// reason was given.
			if (AppUtil.isNetworkAvailable(this)) {
				// With nothing checked and nothing typed, the request is skipped and a toast tells
				// the user no cancel reason has been entered.
				if (!cancelReasonText.isEmpty()) {
					cancelOrder(cancelReasonText);
				}else {
					cancelOrderButton.setEnabled(true);
					ToastUtil.showMessage("您还没有填写取消原因");
				}
			} else {
				cancelOrderButton.setEnabled(true);
				ToastUtil.showLongMessage("当前网络不可用，无法取消订单");
			}
			// Cleared on every path so an unsent or failed attempt is not prefixed to the next
			// click's text.
			cancelReasonText = "";
			break;
		default:
			break;
		}
	}
	

	private int maxLength = 10;
	private int editStart;
	private int editEnd;
	private CharSequence changedText;
	private int changeEnd;
	private int changeStart;
	/**
	 * Watches the suggestion box. onTextChanged stores the current text, and afterTextChanged uses
	 * it to turn the button on, or otherwise calls disableCancelButton, which re-checks every
	 * input before turning it off.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			inputLength = suggestionEditText.getText().toString().length();
			System.out.println("kk beforeTextChanged count=" + count
					+ ", start=" + start + ", after=" + after);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			changedText = s;
			// Index of the last inserted character; typing 3 characters at position 5 gives 5 + 3
			// - 1 = 7.
			changeEnd = ((start + count) - 1);
			changeStart = start;
			System.out.println("kk onTextChanged count=" + count + ", start="
					+ start + ", before=" + before);

		}

		@Override
		public void afterTextChanged(Editable s) {

			editStart = suggestionEditText.getSelectionStart();
			editEnd = suggestionEditText.getSelectionEnd();
			System.out.println("kk after: editStart=" + editStart + ",editEnd="
					+ editEnd);
	 
			if (String.valueOf(changedText) == null || String.valueOf(changedText).equals("")) {
				disableCancelButton();
			} else {
				enableCancelButton();
			}
		}
	};
	

	/**
	 * Sends the joined reason. A successful response posts an OrderCancelledEvent on
	 * AppGlobals.adEventBus, shows a success toast and closes the screen. A response that reports
	 * failure shows the server's message and also closes the screen. A Volley error keeps the
	 * screen open with the button re-enabled, so the user can try again.
	 */
	private void cancelOrder(String cancelReason) {
		Response.Listener<CancelFeeResponse> responseListener = new Response.Listener<CancelFeeResponse>() {
			@Override
			public void onResponse(CancelFeeResponse response) {
				if (response.isSuccess()) {
					AppGlobals.adEventBus.post(new OrderCancelledEvent(null));
					ToastUtil.showMessage("取消订单成功");
					cancelOrderButton.setEnabled(true);
					finish();
				} else {
					cancelOrderButton.setEnabled(true);
					ToastUtil.showMessage(response.message);
					finish();
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				cancelOrderButton.setEnabled(true);
				ToastUtil.showMessage(error.getMessage());
			}
		};
		// Passes the order numbers exactly as readIntentExtras left them.
		ShouqiApi.cancelOrder(orderNo, partnerOrderNo, cancelReason, responseListener, errorListener);

	}

}
