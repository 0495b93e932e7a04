/*
 * Collects a driving order (address, drive time, driver count) and submits it. onCreate fills in
 * defaults and registers this activity as click listener for the time field, the plus and minus
 * images and the confirm button. The confirm branch of onClick validates the form, copies it into
 * the shared orderRequest and calls start(). The overridden hooks then work in a chain:
 * doInBackground submits orderRequest and keeps the reply in orderResult, onTaskResult turns
 * result.code into a handler message, and handlerEDMessage opens the order detail page or shows a
 * toast.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.OrderRequest;
import cn.obbetor.android.client.data.OrderResult;
import cn.obbetor.android.client.inquiry.InquiryBase;
import cn.obbetor.android.client.util.CheckUtil;
import cn.obbetor.android.client.util.AppUtil;

import java.util.HashMap;
import java.util.UUID;

import kankan.wheel.widget.WheelView;

public class OrdersActivity extends InquiryBase implements View.OnClickListener {
	/**
	 * These labels serve as the wheel items, as the keys of timeMillisMap and, for index 0, as the
	 * first driveTimeView text, so all three must use the same strings.
	 */
	String[] timeOptions = new String[] { "半小时后", "一小时后", "二小时后", "三小时后" };

	HashMap<String, Long> timeMillisMap = new HashMap<String, Long>();
	private Button confirmButton;
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, which onCreate turns into the booking time and into
	 * timeoutSeconds "1800".
	 */
	private final long defaultDurationMillis = 30 * 60 * 1000;

	String timeoutSeconds;
	private ImageView addImage;
	private ImageView reduceImage;
	private TextView driverCountView;
	/**
	 * onClick keeps driverCount between minDriverCount and maxDriverCount, i.e. 1 to 4.
	 */
	private int driverCount = 2;
	private final int maxDriverCount = 4;
	private final int minDriverCount = 1;

	/**
	 * Returns false at the first null or empty string, since TextUtils.isEmpty treats null as
	 * empty; with no arguments it returns true.
	 */
	private static boolean allNotEmpty(String... data) {
		boolean isOk = true;

		for (String s : data) {
			isOk = !TextUtils.isEmpty(s);

			if (!isOk) {
				return false;
			}
		}

		return isOk;
	}

	/**
	 * Written by doInBackground and read by handlerEDMessage, so it must be set before messages 0,
	 * 1 or 2 are handled.
	 */
	private OrderResult orderResult;

	@Override
	protected final Object doInBackground(Object... params) {
		orderResult = AppUtil.submitOrder(orderRequest);
		return orderResult;

	}

	/**
	 * Message codes match the ones onTaskResult posts; code 0 passes orderResult.data as the
	 * "orderId" extra and closes this screen, so back does not return to the form.
	 */
	@Override
	protected final void handlerEDMessage(Message msg) {

		switch (msg.what) {
		case 0: {
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("orderId", orderResult.data);
			startActivity(intent);
			finish();
			break;
		}

		case -1: {
			ToastUtil2.show(getApplicationContext(), "下单失败，服务器内部错误");
			break;
		}

		case 1: {
			ToastUtil2.show(getApplicationContext(), orderResult.data);
			break;
		}

		case 2: {
			ToastUtil2.show(getApplicationContext(), orderResult.data);
			// Code 2 shows the server text and also calls AppUtil.handleOrderError.
			AppUtil.handleOrderError(getApplicationContext());
			break;
		}

		case 10: {
			// Each message 10 counts down once and re-posts itself one second later, so from 60 it
			// takes 60 seconds to reach zero; the count is then reset to 30 and canResend set.
			countdown--;

			if (countdown == 0) {
				canResend = true;
				countdown = 30;
			} else {
				mHandler.sendEmptyMessageDelayed(10, 1000);
			}

			break;
		}
		}
	}

	/**
	 * Only codes -1, 0, 1 and 2 post a message; any other code is ignored without feedback.
	 */
	@Override
	protected final void onTaskResult(Object data) {

		OrderResult result = (OrderResult) data;
		switch (result.code) {

		case -1: {
			mHandler.sendEmptyMessage(-1);
			break;
		}

		case 0: {
			mHandler.sendEmptyMessage(0);
			break;
		}

		case 1: {
			mHandler.sendEmptyMessage(1);
			break;
		}

		case 2: {
			mHandler.sendEmptyMessage(2);
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected final void openOrderList() {
		startActivity(new Intent(this, OrderListActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected final String getPageName() {
		return "reservation";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_reduce:
			// The != test is enough because the count starts inside the range and moves one step
			// at a time: from 1 minus does nothing, from 4 plus does nothing.
			if (driverCount != minDriverCount) {
				driverCount--;
			}
			driverCountView.setText(String.valueOf(driverCount));
			break;

		case R.id.image_add:
			if (driverCount != maxDriverCount) {
				driverCount++;
			}
			driverCountView.setText(String.valueOf(driverCount));
			break;

		case R.id.text_drive_time:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View dialogView = View.inflate(this,
					R.layout.date_time_dialog, null);
			// The wheel shows timeOptions cyclically, so scrolling past the last option returns to
			// the first.
			final WheelView mins = (WheelView) dialogView
					.findViewById(R.id.mins);

			kankan.wheel.widget.adapters.ArrayWheelAdapter<String> adapter = new kankan.wheel.widget.adapters.ArrayWheelAdapter<String>(
					this, timeOptions);
			adapter.setTextSize(18);
			mins.setViewAdapter(adapter);
			mins.setCyclic(true);
			builder.setView(dialogView);

			Time now = new Time();
			now.setToNow();

			if (v.getId() == R.id.text_drive_time) {
				builder.setTitle("预约时间");

				// WheelConfirmListener receives this activity and the wheel.
				builder.setPositiveButton("确  定", new WheelConfirmListener(this,
						mins));

			}
			builder.create().show();
			break;

		case R.id.btn_reservation_home_determine: {
			String address = addressView.getText().toString();
			String name = driveTimeView.getText().toString();
			String phone = phoneView.getText().toString();

			// The drive time text is checked under the local name name.
			if (!allNotEmpty(address, name, phone)) {
				ToastUtil2.show(this, "请输入完整信息");
				return;
			}

			orderRequest.setAddress(addressView.getText().toString());// 客户地址

			orderRequest.setDriveTime(driveTimeView.getText().toString());

			orderRequest.setDriverCount(String.valueOf(driverCount));// 代驾数量
			// timeoutSeconds is passed to setDriveTime after the view text, as a number of seconds
			// such as "1800".
			orderRequest
					.setDriveTime(timeoutSeconds);// 超时时间

			/* 手机号 */
			orderRequest.setPhone(ReservationOrders.phoneNumber);
			// The phone values come from ReservationOrders.phoneNumber, not from phoneView;
			// phoneView's text is only checked for emptiness.
			orderRequest.setContactPhone(ReservationOrders.phoneNumber);
			orderRequest.initArriveTime();

			orderRequest.setLatitude(AppInfo.latitude);
			orderRequest.setLongitude(AppInfo.longitude);
			// This placeholder test runs after orderRequest is filled in, so returning here leaves
			// those fields set but sends nothing.
			if (driveTimeView.getText().equals(
					getString(R.string.pick_time_textview))) {
				Toast.makeText(this, R.string.pick_time_none,
						Toast.LENGTH_SHORT).show();
				return;
			}

			start();
		}
			break;
		}
	}

	private TextView phoneView;
	private TextView addressView;
	TextView driveTimeView;

	private String address;
	/**
	 * Starts at 60 for the first countdown, while later rounds restart from 30.
	 */
	private int countdown = 60;
	private final int retryLimit = 10;
	private final int maxMonths = 12;
	private OrderRequest orderRequest;
	private boolean canResend = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.makesureorder);

		super.setLocationEnabled(true);
		super.setLeftButtonVisible(true);
		super.setLeftButtonText("订单");
		super.setTitleText("确认订单");
		super.setRightButtonVisible(false);

		address = getIntent().getStringExtra("address");
		// Default booking time is now plus 30 minutes; timeoutSeconds holds the same offset,
		// 1,800,000 / 1000 = "1800".
		CheckUtil.setBookingTime(System.currentTimeMillis() + defaultDurationMillis);
		timeoutSeconds = String.valueOf(defaultDurationMillis / 1000);

		// A new order UUID is generated on each creation of this activity.
		AppInfo.orderUuid = UUID.randomUUID().toString();
		orderRequest = new OrderRequest();

		phoneView = (TextView) findViewById(R.id.edt_reservation_home_phone);
		phoneView.setText(ReservationOrders.phoneNumber);

		driveTimeView = (TextView) findViewById(R.id.text_drive_time);
		driveTimeView.setText(timeOptions[0]);
		confirmButton = (Button) findViewById(R.id.btn_reservation_home_determine);

		driverCountView = (TextView) findViewById(R.id.text_driver_count);
		driverCountView.setText(String.valueOf(driverCount));
		addImage = (ImageView) findViewById(R.id.image_add);
		reduceImage = (ImageView) findViewById(R.id.image_reduce);

		driveTimeView.setOnClickListener(this);

		confirmButton.setOnClickListener(this);

		addImage.setOnClickListener(this);
		reduceImage.setOnClickListener(this);

		addressView = (TextView) findViewById(R.id.auto_text);

		if (address != null) {
			addressView.setText(address);
		}

		// Durations per label: 1,800,000, 3,600,000, 7,200,000 and 10,800,000 ms.
		timeMillisMap.put(timeOptions[0], 30 * 60 * 1000L);
		timeMillisMap.put(timeOptions[1], 60 * 60 * 1000L);
		timeMillisMap.put(timeOptions[2], 2 * 60 * 60 * 1000L);
		timeMillisMap.put(timeOptions[3], 3 * 60 * 60 * 1000L);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilds the navigation bar on each resume, turning location off again after onCreate
		// turned it on.
		if (naviBar != null) {
			naviBar.setNavibar(super.getNaviLayout());
			super.setLocationEnabled(false);
			super.setLeftButtonVisible(true);
			super.setLeftButtonText("订单");
			// Two setLeftButtonText calls in a row; the resource string is applied last.
			super.setLeftButtonText(R.string.reservation_order);
		}
	}
}
