/*
 * A booking-order form on top of BaseSubmitOrderView. The user picks a departure time, start and
 * end addresses and an optional remark. bookingTime stays 0 until the time picker returns, and
 * each chosen time requests a fresh estimate. The estimate, tip and remark areas appear only when
 * both addresses are set. Every click passes a fast-click and checkPreconditions gate. Submit then
 * runs validateInput and, if that passes, sends a SubmitAppointmentReqModel through OrderManager.
 * On success the form reports through onOrderSubmitted and resets itself 500 ms later.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.UserSession;

import cn.obbetor.android.client.module.order.data.SubmitAppointmentReqModel;
import cn.obbetor.android.client.module.order.manager.OrderManager;
import cn.obbetor.android.client.ui.view.TimeSelectorDialog;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import java.util.Date;

import org.json.JSONObject;

/**
 * 预约下单
 * 
 */

@ViewMapping(R.layout.view_submit_appointment_order)
public class SubmitAppointmentOrderView extends BaseSubmitOrderView implements View.OnClickListener {

	@ViewMapping(R.id.btn_submit)
	private Button submitButton;

	@ViewMapping(R.id.submit_order_top_view)
	private SubmitOrderTopView topView;

	@ViewMapping(R.id.view_remark_container)
	private View remarkContainer;

	@ViewMapping(R.id.tv_remark)
	private TextView remarkView;

	@ViewMapping(R.id.view_estimate_container)
	private View estimateContainer;

	/**
	 * Milliseconds passed straight to new Date; 0 means no time has been chosen yet.
	 */
	private long bookingTime;
	/**
	 * Created on the first showTimePicker call and reused afterwards.
	 */
	private TimeSelectorDialog timePicker;

	public SubmitAppointmentOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(ViewMapUtil.map(this));
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		topView.setOnClickListener(this);
		remarkContainer.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		addressView.setSwitchVisible(false);
		addressView.setStartAddressEnabled(true, null);
		addressView.setEndAddressVisible(true);

		topView.setTimeText("预约出发时间");
	}

	@Override
	public long getBookingTime() {
		return this.bookingTime;
	}

	@Override
	public void onClick(View v) {

		// The gate applies to all three click targets, so time and remark selection are also
		// blocked when preconditions fail.
		if (AppUtil.isFastClick() || !checkPreconditions()) {
			return;
		}

		switch (v.getId()) {
		case R.id.btn_submit:
			// validateInput may itself open the time picker or show a toast instead of submitting.
			if (validateInput()) {
				submitOrder();
			}
			break; // 选择时间
		case R.id.submit_order_top_view:
			showTimePicker();
			break;
		case R.id.view_remark_container:
			hideSoftInput();
			// The current remark goes to the remarks screen, and the text it returns replaces it.
			AppointmentRemarksActivity.start("0", remarkView.getText().toString(), new ResultCallback<String>() {
				@Override
				public void onResult(String remark) {
					remarkView.setText(remark);
				}
			});
			break;
		}
	}

	@Override
	public boolean isEndAddressSet() {
		return addressView != null && addressView.getEndAddress() != null;

	}

	@Override
	public void reset() {
		super.reset();
		
		// Only the end address is cleared; the start address stays for the next booking.
		addressView.setEndAddress(null);
		estimateView.clear();
		
		submitButton.setText("立即下单");
		// Zeroing the time forces the next submit to open the picker again.
		bookingTime = 0;
		topView.setTimeText("预约出发时间");
		remarkView.setText("");
		// With the end address now null, this hides the estimate, tip and remark areas.
		updateVisibility();
		updateLayout();
		if (getOrderHost() != null) {
			getOrderHost().onOrderReset();
		}
	}

	@Override
	public boolean isOneKeyOrder() {
		return false;
	}

	@Override
	public void onAddressesChanged(AddressInfo2 newStartAddress, AddressInfo2 newEndAddress) {
		super.onAddressesChanged(newStartAddress, newEndAddress);
		submitButton.setText("立即下单");
		updateVisibility();
		
		if (newEndAddress != null) {
			// The bottom view is refreshed only when an end address has been chosen.
			bottomView.refresh();
		}
		updateLayout();
	}

	private void updateVisibility() {
		// Any missing address hides the estimate, tip and remark areas. The host's submit text is
		// changed only when both addresses are present.
		if (addressView == null || addressView.getStartAddress() == null || addressView.getEndAddress() == null) {
			estimateContainer.setVisibility(GONE);
			estimateTipView.setVisibility(GONE);
			remarkContainer.setVisibility(GONE);
		} else {
			estimateContainer.setVisibility(VISIBLE);
			estimateTipView.setVisibility(VISIBLE);
			remarkContainer.setVisibility(VISIBLE);
			if (getOrderHost() != null) {
				getOrderHost().setSubmitText("确认预约下单");
			}
		}
	}

	private boolean validateInput() {

		// The time is checked first. A missing time opens the picker, so the tap chooses a time
		// rather than submitting.
		if (bookingTime == 0) {
			showTimePicker();
			return false;
		}

		// If checkAccountState fails, no address or estimate check runs and the method returns
		// false.
		if (checkAccountState()) {
			if (addressView.getStartAddress() == null) {
				ToastUtil.showLongMessage(getContext().getString(R.string.txt_input_start_address));
			} else if (addressView.getEndAddress() == null) {
				ToastUtil.showLongMessage(getContext().getString(R.string.txt_input_address_end));
			} else if (estimateView.getEstimate() == null) {
				// A missing estimate always blocks the submit with the same toast. A new request
				// is made only when the last one failed, not while one is pending.
				if (estimateView.isEstimateFailed()) {
					requestEstimate();
				}
				ToastUtil.showLongMessage("正在预估费用中，请稍后重试");
			} else {
				return true;
			}
		}
		return false;
	}

	private void submitOrder() {
		SubmitAppointmentReqModel reqModel = new SubmitAppointmentReqModel();
		reqModel.source = "0";
		reqModel.phone = UserSession.getUserInfo().phone;
		reqModel.startAddress = addressView.getStartAddress();
		reqModel.endAddress = addressView.getEndAddress();
		reqModel.fee = 0d;
		reqModel.remark = remarkView.getText().toString();
		reqModel.coupon = null;
		reqModel.estimatePrice = estimateView.getEstimate();
		// validateInput has already rejected a zero time, so a chosen time is sent here.
		reqModel.bookingTime = getBookingTime();
		reqModel.isAppointmentResubmit = false;
		// Loading is switched off first in the callback, for success and failure alike.
		showLoading(true);
		OrderManager.getInstance().submit(reqModel, new OrderManager.OrderCallback() {
			@Override
			public void onOrderResult(boolean success, String orderItem, int bookingCount, String message, JSONObject orderInfo) {
				showLoading(false); // 取消loading

				if (success) {
					// The estimate is read when the result arrives, before the delayed reset
					// clears it.
					onOrderSubmitted(orderItem, estimateView.getEstimate());
					postDelayed(new Runnable() {
						@Override
						public void run() {
							// The 500 ms delay passes before the form is cleared and the host is
							// told through onOrderReset.
							reset();
						}
					}, 500);
				} else {
					// On failure the form keeps its input and shows the message from the callback.
					ToastUtil.showLongMessage(message);
				}
			}
		});
	}

	private void showTimePicker() {
		// On the first call the dialog is only created; later calls show the same instance.
		if (timePicker == null) {
			timePicker = TimeSelectorDialog.create(getContext().getString(R.string.appointment_select_time_text), 0, true, new ResultCallback<Long>() {
				@Override
				public void onResult(Long time) {
					// The chosen time is stored, shown as month, day, hour and minute, and
					// followed by a new estimate request.
					bookingTime = time.longValue();
					topView.setTimeText(TimeUtils.formatDateWithPattern(new Date(time.longValue()), "MM月dd日 HH:mm"));
					requestEstimate();
				}
			});
		} else {
			timePicker.show();
		}
	}

}
