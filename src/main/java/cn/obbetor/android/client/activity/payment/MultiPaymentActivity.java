/*
 * Shows the total owed across the user's unpaid orders and lets the user pay them all at once
 * through one of three channels. Work moves through mHandler by message code: 3001 makes
 * loadPayInfo read the unpaid fee and order ids on a pool thread and post them back as 1500, and
 * refreshPayView then shows the fee and enables the pay buttons only when it is above zero. A pay
 * button hands the fee and the order map to PaymentManager.requestPay, and channel results come
 * back into handlerEDMessage. On success the paid ids are reported, a statistics event is logged
 * and the screen closes.
 */
package cn.obbetor.android.client.activity.payment;

import cn.obbetor.android.client.config.AppGlobals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.util.ThreadPoolManager;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.activity.order.ComplainFeeActivity;
import cn.obbetor.android.client.activity.order.OrderHistoryActivity;
import cn.obbetor.android.client.beans.OrderTraceInfo;
import cn.obbetor.android.client.controller.event.OrderEvent;
import cn.obbetor.android.client.controller.event.OrderUpdateEvent;
import cn.obbetor.android.client.module.order.Order;
import cn.obbetor.android.client.module.booking.BookingManager.BookingCallback;
import cn.obbetor.android.client.config2.AlipayResult;
import cn.obbetor.android.client.service.ApiUrls.PayBizType;
import cn.obbetor.android.client.module.payment.PayChannel;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.payment.PaymentManager;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.TimeUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MultiPaymentActivity extends BaseActivity implements OnClickListener, BookingCallback {
	private Logger logger = Logger.create("MultiPaymentActivity");

	/**
	 * The key is the order id. requestPay gets the whole map and notifyPaid gets only the keys.
	 * The map is built on a pool thread in loadPayInfo and handed to the main thread with message 1500.
	 */
	private HashMap<String, String> orderIds = new HashMap<String, String>();
	/**
	 * The fee in hundredths of the display unit, since refreshPayView formats it with scale 2. It
	 * is also sent as a plain decimal string to requestPay and as "money" in the statistics event.
	 */
	private int payFee;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_payment);

		((TextView) findViewById(R.id.tv_pay_documents)).setText("");

		findViewById(R.id.btn_pay_upay).setOnClickListener(this);
		findViewById(R.id.btn_pay_wx).setOnClickListener(this);
		findViewById(R.id.btn_pay_ali).setOnClickListener(this);

		findViewById(R.id.tv_see_order_list).setOnClickListener(this);
		findViewById(R.id.tv_complain).setOnClickListener(this);

		findViewById(R.id.btn_close).setOnClickListener(this);

		// Registration lets onPaymentResult receive OrderEvent, and the booking callback lets
		// onOrderFinished trigger a reload. onDestroy undoes both.
		AppGlobals.eventBus.register(this);
		if (EDJApp.getInstance().getBookingManager() != null) {
			EDJApp.getInstance().getBookingManager().addCallback(this);
		}

		EventTracker.track("pay");
		// load the pay info
		mHandler.sendEmptyMessage(3001);
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.activity_drivers_viewpager_fade_in, 0);
		AppGlobals.eventBus.post(new OrderUpdateEvent(null));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppGlobals.eventBus.unregister(this);
		orderIds.clear();
		if (EDJApp.getInstance().getBookingManager() != null) {
			EDJApp.getInstance().getBookingManager().removeCallback(this);
		}
		overridePendingTransition(0, R.anim.activity_drivers_viewpager_fade_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exit();
	}

	private void exit() {
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void handlerEDMessage(Message msg) {
		super.handleMessage(msg);

		// Every code other than 2000 hides the waiting indicator first, so any reply ends the
		// wait.
		if (msg.what == 2000) {
			showWaiting();
		} else {
			hideWaiting();

			switch (msg.what) {
			case 210: {
				Bundle data = (Bundle) msg.obj;
				handlePayMethod(data);
			}
				break;

			// pay info loaded
			case 1500:
				// The map is replaced, not merged, so ids that are no longer unpaid drop out.
				payFee = msg.arg1;
				orderIds = (HashMap<String, String>) msg.obj;
				refreshPayView();
				break;

			// Bundle carrying only a "message" string, shown as a toast.
			case 2010: {
				Bundle data = (Bundle) msg.obj;
				String message = data.getString("message");
				ToastUtil2.show(getApplicationContext(), message);
			}
				break;

			// Bundle from the pay request. handlePayCallback starts the channel's app only when
			// the request succeeded.
			case 2011: {
				Bundle data = (Bundle) msg.obj;
				handlePayCallback(data);
			}
				break;

			case 2020:
				ToastUtil2.show(this, getString(R.string.payment_failed));
				break;

			case 2021:
				ToastUtil2.show(this, getString(R.string.open_wx_pay));
				break;

			// Alipay result
			case 2030:
				try {
					String resultJson = (String) msg.obj;
					AlipayResult alipayResult = new AlipayResult(resultJson);
					logger.debug("AlipayResult" + alipayResult.getMemo());
					// Only this status counts as success. Any other status shows the memo, or
					// nothing if the memo is empty. A parse failure is only printed.
					if (alipayResult.getResultStatus().equals("9000")) {
						onPaySuccess();
					} else {
						if (!TextUtils.isEmpty(alipayResult.getMemo())) {
							ToastUtil2.show(this, alipayResult.getMemo());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// WeChat pay result, arg1 is the error code
			case 2031:
				// 0 counts as success and -2 ends silently. Any other code shows the generic
				// failure toast.
				int result = msg.arg1;
				switch (result) {
				case 0:
					onPaySuccess();
					break;

				case -2:
					break;
				default:
					ToastUtil2.show(this, getString(R.string.payment_failed));
					break;
				}
				break;

			// Counted as success with no further check.
			case 2032:
				onPaySuccess();
				break;

			case 2033:
				try {
					// arg1 1 counts as success and -5 ends silently. For any other value obj is
					// shown as the message, and the catch covers an obj that is not a String.
					switch (msg.arg1) {
					case -5:
						break;
					case 1:
						onPaySuccess();
						break;
					default:
						ToastUtil2.show(this, (String) msg.obj);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 3001:
				loadPayInfo();
				break;
			}
		}
	}

	@Override
	public void onOrderCanceled(String orderId) {

	}

	@Override
	public void onOrderFailed(String orderId, String msg) {

	}

	@Override
	public void onOrderTimeout(String orderId) {

	}

	@Override
	public void onOrderAccepted(String orderId, Order order) {

	}

	@Override
	public void onOrderFinished(String orderId, Order order) {
		// Each finished order re-reads the unpaid fee and ids through 3001.
		mHandler.sendEmptyMessage(3001);
	}

	@Override
	public void onDriverArrived(String orderId) {

	}

	@Override
	public void onOrderTimeUpdated(String orderId, String orderTimeStr) {

	}

	@Override
	public void onOrderTraceUpdated(String orderId, OrderTraceInfo orderTrace) {

	}

	@Override
	public void onOrderRemoved(String orderId) {

	}

	@Override
	public void onOrderDestroyed(String orderId) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to PaymentManager together with mHandler, so outcomes re-enter
		// handlerEDMessage as messages.
		PaymentManager.getInstance().handleActivityResult(mHandler, requestCode, resultCode, data);
	}

	/****************************************************
	 * 
	 * 下面是支付业务逻辑
	 * 
	 ****************************************************/
	private void loadPayInfo() {
		// The booking manager is read off the main thread. The result goes back through message
		// 1500, so payFee and orderIds are only written on the main thread.
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {

				// Starts at zero so that when nothing is unpaid the view shows 0 and the
				// buttons end up disabled.
				int fee = 0;
				HashMap<String, String> ids = new HashMap<String, String>();
				if (EDJApp.getInstance().getBookingManager() != null) {
					if (EDJApp.getInstance().getBookingManager().hasUnpaidOrders()) {
						fee = EDJApp.getInstance().getBookingManager().getUnpaidFee();
						HashMap<String, String> map = EDJApp.getInstance().getBookingManager().getUnpaidOrders();
						// Copied into a fresh map so orders missing from the latest unpaid set do
						// not linger.
						for (Map.Entry<String, String> entry : map.entrySet()) {
							ids.put(entry.getKey(), entry.getValue());
						}
					}
					// No message is sent without a booking manager, and the view then keeps its
					// empty initial text.
					mHandler.obtainMessage(1500, fee, 0, ids).sendToTarget();
				}
			}
		});
	}

	/**
	 * Unavailable buttons are dimmed to 0.3 alpha and disabled, so a tap on them does nothing.
	 */
	private void setPayButtonsEnabled(boolean avaliable) {
		ImageButton btnUpay = (ImageButton) findViewById(R.id.btn_pay_upay);
		ImageButton btnWxpay = (ImageButton) findViewById(R.id.btn_pay_wx);
		ImageButton btnAlipay = (ImageButton) findViewById(R.id.btn_pay_ali);
		if (avaliable) {
			com.nineoldandroids.view.ViewHelper.setAlpha(btnAlipay, 1.0f);
			com.nineoldandroids.view.ViewHelper.setAlpha(btnWxpay, 1.0f);
			com.nineoldandroids.view.ViewHelper.setAlpha(btnUpay, 1.0f);
		} else {
			com.nineoldandroids.view.ViewHelper.setAlpha(btnAlipay, 0.3f);
			com.nineoldandroids.view.ViewHelper.setAlpha(btnWxpay, 0.3f);
			com.nineoldandroids.view.ViewHelper.setAlpha(btnUpay, 0.3f);
		}
		btnUpay.setEnabled(avaliable);
		btnWxpay.setEnabled(avaliable);
		btnAlipay.setEnabled(avaliable);
	}

	private void refreshPayView() {
		// Negative fees are clamped so the display and the button state treat them as zero.
		if (payFee <= 0) {
			payFee = 0;
		}

		// Example: 1250 becomes 12.50, stripTrailingZeros gives 12.5, and it shows "12.5". For
		// 1000, stripping gives 1E+1, and toPlainString turns it into "10".
		String payfee = String.format(getString(R.string.format_pay_fee),
				java.math.BigDecimal.valueOf(payFee, 2).stripTrailingZeros().toPlainString());
		((TextView) findViewById(R.id.tv_pay_fee)).setText(payfee);

		String paydocuments = String.format(getString(R.string.multipay_first), orderIds.size());
		((TextView) findViewById(R.id.tv_pay_documents)).setText(paydocuments);

		setPayButtonsEnabled(payFee > 0);
	}

	private void onPaySuccess() {
		// Only the keys are sent, and the values in orderIds are not used here.
		ArrayList<String> orders = new ArrayList<String>();
		for (String id : orderIds.keySet()) {
			orders.add(id);
		}
		// The server is told the ids before the statistics event and before the screen closes.
		PaymentManager.getInstance().notifyPaid(mHandler, UserSession.getToken(), PayBizType.PAY, orders);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("phoneNumber", UserSession.getUserInfo().getPhone());
		params.put("currentTimes", TimeUtils.formatNow());
		params.put("money", payFee);
		params.put("unit", "CNY");
		StatisticsHelper.onEvent(this, "id.pay", params);

		showPaySuccessToast();
		// The screen closes right after the toast, so the user goes back to the previous screen.
		exit();
	}

	private void handlePayMethod(Bundle data) {
		String method = data.getString("method");
		if (!TextUtils.isEmpty(method)) {
		}
	}

	private void handlePayCallback(Bundle data) {
		int code = data.getInt("code");
		int company = data.getInt("company");
		String signinfo = data.getString("data");
		String message = data.getString("message");
		// A missing sign string or a non-zero code skips the payment silently. "company" is turned
		// into the channel by PayChannel.fromCode.
		if (signinfo != null && code == 0) {
			PayChannel channel = PayChannel.fromCode(company);
			PaymentManager.getInstance().startThirdPartyPay(this, mHandler, channel, signinfo);
		}
	}

	private void showPaySuccessToast() {
		ToastUtil2.show(this, R.string.pay_success);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_close:
			exit();
			break;

		case R.id.btn_pay_upay:
		case R.id.btn_pay_wx:
		case R.id.btn_pay_ali:

			// While payment is switched off, a tap on a pay button does nothing.
			if (!AppUtil.isPaymentDisabled()) {
				PayChannel channel = null;
				switch (v.getId()) {
				case R.id.btn_pay_ali:
					channel = PayChannel.ZFB;
					break;

				case R.id.btn_pay_wx:
					channel = PayChannel.WX;
					break;

				case R.id.btn_pay_upay:
					channel = PayChannel.UP;
					break;
				}

				// payFee goes as its integer text, for example "1250", together with the whole
				// order map.
				PaymentManager.getInstance().requestPay(mHandler, UserSession.getToken(), payFee + "", channel,
						PayBizType.PAY, orderIds);
			}
			break;

		case R.id.tv_complain:
			openComplain();
			break;

		case R.id.tv_see_order_list:
			openOrderList();
			break;
		}
	}

	private void openComplain() {
		Intent intent = new Intent();
		intent.setClass(this, ComplainFeeActivity.class);

		// Only the first key in HashMap iteration order is passed, and that order is not defined,
		// so with several orders any one of them may be used. With no orders the tap does nothing.
		if (orderIds != null && orderIds.size() > 0) {
			boolean b = false;
			for (String orderId : orderIds.keySet()) {
				intent.putExtra("order_id", orderId);
				b = true;
				break;
			}

			if (b) {
				startActivity(intent);
				// This screen closes after the complaint screen opens, so going back skips it.
				finish();
			}
		}
	}

	private void openOrderList() {
		Intent intent = new Intent(this, OrderHistoryActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Runs on the main thread. It turns the SDK response into message 2031 with errCode in arg1,
	 * so these results share the handler path. errStr is attached, but case 2031 does not read it.
	 */
	@Event(runOn = ThreadType.MAIN)
	void onPaymentResult(OrderEvent event) {
		BaseResp data = event == null ? null : event.getData();
		if (data != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 2031;
			msg.obj = data.errStr;
			msg.arg1 = data.errCode;
			mHandler.sendMessage(msg);
		}
	}
}
