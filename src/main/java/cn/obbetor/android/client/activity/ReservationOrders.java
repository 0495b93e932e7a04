/*
 * Runs a two-step reservation screen: a phone login with an SMS verify code, then a location page
 * where typed text and device location feed an address list whose rows open the order page. The
 * static loginStep picks the view that showStep puts into the container, and it also decides
 * whether doInBackground logs in or submits the order. onTaskResult turns the result code into a
 * handler message, and handlerEDMessage acts on it by step. On login success it saves the
 * credentials and moves to step 1, and on code 2 it clears login data and returns to step 0. The
 * same handler runs the one-second verify-code countdown.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.AddressAdapter;
import cn.obbetor.android.client.adapter.OnOptionSelectedListener;
import cn.obbetor.android.client.inquiry.InquiryBase;
import cn.obbetor.android.client.data.AddressItem;
import cn.obbetor.android.client.data.OrderRequest;
import cn.obbetor.android.client.data.OrderResult;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.maps.LocationListener;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance is the watcher and touch handler of the location edit, the click handler of both
 * login buttons, the item handler of the address list and the listener on the shared location
 * service.
 */
public class ReservationOrders
		extends InquiryBase
		implements
			TextWatcher,
			View.OnClickListener,
			android.view.View.OnTouchListener,
			AdapterView.OnItemClickListener,
			OnOptionSelectedListener,
			LocationListener {
	// （登录时的）倒计时
	private int countdown = 60;
	// 倒计时返回的消息ID
	private final int countdownMessageId = 10;
	ArrayList suggestions;
	/**
	 * Backs addressAdapter. onTextChanged rebuilds it in place and onItemClick reads the tapped
	 * AddressItem by position, so it must stay the same list instance that was handed to the
	 * adapter.
	 */
	List addressList;
	Button loginButton;
	private Button verifyCodeButton;
	AutoCompleteTextView locationEdit;
	public static String defaultText = "";
	/**
	 * Static, so they outlive the activity: onCreate checks phoneNumber with the token to resume
	 * at step 1, and onClick reloads both from the edits before each request.
	 */
	public static String phoneNumber, verifyCode;
	//	层数，0 -> 登陆层，1 -> 地点选择
	public static int loginStep = 0;
	private EditText phoneEdit;
	private EditText verifyCodeEdit;
	private LayoutInflater inflater;
	private View loginView, homeView, locationView;
	private OrderResult reservationResult;
	/**
	 * Bounds of the location edit's left compound drawable, taken once in onCreate and tested in
	 * onTouch.
	 */
	private Rect editBounds;
	/**
	 * Built lazily in showStep from the static phone and code. onReceiveLocation adds coordinates
	 * and onClick updates phone and code, and doInBackground submits it at step 1.
	 */
	private OrderRequest reservationRequest;
	AddressAdapter addressAdapter;
	private ListView locationList;
	private final int fillLocationMessageId = 12;
	static String pendingLocationQuery;
	/**
	 * When true, showStep asks the location service for a fresh fix. onActivityResult clears it
	 * after the order page returns, and showStep sets it back to true.
	 */
	private boolean pendingRefresh = true;
	/**
	 * The latest location search. A newer text change flags it cancelled before replacing it.
	 */
	private LocationSearchTask searchTask;
	/**
	 * Request code for the order page, matched again in onActivityResult.
	 */
	private int requestCode = 1000;
	private LinearLayout containerLayout;

	/**
	 * Registers this screen with the location service every time it runs, which is why onDestroy
	 * removes it. It then swaps the container's content for the view of the given step.
	 */
	private void showStep(int step) {
		AppSession.getLocationService().addLocationListener(this);
		if (pendingRefresh) {
			AppSession.getLocationService().requestLocation();
		}
		containerLayout.removeAllViews();
		// Created only once per instance, so coordinates and values set earlier survive step
		// changes.
		if (reservationRequest == null) {
			reservationRequest = new OrderRequest();
			reservationRequest.setPhone(phoneNumber);
			reservationRequest.setVerifyCode(verifyCode);
		}

		switch (step) {
			case 0 :
				// An empty token means nobody is logged in: the edits are cleared and the token
				// becomes -1, the value onCreate treats as logged out.
				if (TextUtils.isEmpty(AppInfo.token)) {
					phoneEdit.setText("");
					verifyCodeEdit.setText("");
					AppInfo.token = "-1";
				}
				// The right button opens the order list, so it is hidden on the login step.
				btnRight.setVisibility(View.GONE);
				super.setTopTopic(getString(R.string.reservation_order));
				containerLayout.addView(loginView);
				break;
			case 1 : {
				btnRight.setVisibility(View.VISIBLE);
				super.setTopTopic("订单");
				containerLayout.addView(locationView);
				break;
			}
			default :
				break;
		}

		// Reset so the next call requests location again, unless onActivityResult clears it first.
		pendingRefresh = true;

	}

	/**
	 * 验证手机号，并弹出提示
	 * 
	 * @param phoneNumber
	 * @return 输入及格，返回true,否则返回false
	 */
	private boolean validatePhone(String phoneNumber) {
		boolean success = true;
		// isEmpty also covers null, so AppUtil.isMobileNumber only sees a non-empty string.
		if (TextUtils.isEmpty(phoneNumber) || !AppUtil.isMobileNumber(phoneNumber)) {
			showInputError("请输入11位有效手机号码", new View[]{phoneEdit});
			success = false;
		}
		return success;
	}

	/**
	 * The cast needs the varargs array itself to be a String[], as onClick passes it, holding the
	 * phone then the code. Step 1 ignores params and submits reservationRequest. The result is
	 * kept in reservationResult because handlerEDMessage reads its message later, and any other
	 * step returns the previous value.
	 */
	@Override
	protected final Object doInBackground(Object... params) {
		String[] reqs = (String[]) params;
		switch (loginStep) {
			// 第一层的请求，是登录
			case 0 :
				reservationResult = AppUtil.login(reqs[0], reqs[1]);
				break;
			// 第二层的请求，是订单提交
			case 1 :
				reservationResult = AppUtil.submitOrder(reservationRequest);
				break;
		}
		return reservationResult;
	}

	/**
	 * Mode 1 shows a toast and mode 2 shows a cancelable spinner dialog that is reused across
	 * calls; other modes do nothing. A null msg falls back to the default waiting text.
	 */
	@Override
	protected final void showMessage(int completeness, String msg) {
		if (msg == null) {
			msg = getString(R.string.default_waiting);
		}
		if (completeness == 1) {
			ToastUtil2.show(this, msg);
		} else if (completeness == 2) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ReservationOrders.this.progressDismissed = false;
				}
			});
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ReservationOrders.this.progressDismissed = true;
				}
			});
			// Set to false before showing; the dismiss listener sets it to true when the dialog
			// closes.
			progressDismissed = false;
			progressDialog.show();
		}
	}

	@Override
	protected final void onTaskResult(Object result) {
		OrderResult resultStatus = (OrderResult) result;
		switch (resultStatus.code) {
			case -1 :
				mHandler.sendEmptyMessage(-1);
				break;
			case 0 :
				mHandler.sendEmptyMessage(0);
				break;
			case 1 :
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = resultStatus.message;
				mHandler.sendMessage(msg);
				break;
			case 2 :
				mHandler.sendEmptyMessage(2);
				break;
		}
	}

	@Override
	protected final void handlerEDMessage(Message msg) {
		String errorMsg = null;
		switch (msg.what) {
			case -1 :
				// A server error only produces a toast during order submission.
				switch (loginStep) {
					case 0 :
						break;
					case 1 :
						errorMsg = "下单失败，服务器内部错误";
						ToastUtil2.show(getApplicationContext(), errorMsg);
						break;
					case 2 :
						break;
				}
				break;
			case 0 :
				switch (loginStep) {
					case 0 : {
						// On login success, store phone, token and code in the "obbetor"
						// preferences with mode 0 (private). Then switch to step 1.
						SharedPreferences sharedPreferences = getSharedPreferences("obbetor", 0);
						// Each putString uses its own editor and commit, so the three values are
						// written one after another.
						sharedPreferences.edit().putString("phone", phoneNumber).commit();
						sharedPreferences.edit().putString("token", AppInfo.token).commit();
						sharedPreferences.edit().putString("verifyCode", verifyCode).commit();
						loginStep = 1;
						this.showStep(loginStep);
						break;
					}
					case 1 :
						break;
					case 2 :
						break;
				}
				break;
			// At login the text comes from msg.obj; at submission the same text is read from
			// reservationResult.
			case 1 :
				switch (loginStep) {
					case 0 :
						errorMsg = (String) msg.obj;
						ToastUtil2.show(getApplicationContext(), errorMsg);
						break;
					case 1 :
						errorMsg = reservationResult.message;
						ToastUtil2.show(getApplicationContext(), errorMsg);
						break;
				}
				break;
			// Code 2 at any step shows the server text, wipes the stored login data and redraws
			// the login view.
			case 2 :
				errorMsg = reservationResult.message;
				ToastUtil2.show(getApplicationContext(), errorMsg);
				loginStep = 0;
				AppUtil.clearLoginInfo(getApplicationContext());
				this.showStep(loginStep);
				break;
			// onClick posts the first tick after one second. Each tick lowers countdown and
			// reposts itself: 60 becomes 59 and the button shows 59 seconds, and after 60 ticks it
			// reaches 0. The button is then enabled again and the counter is reset to 60.
			case countdownMessageId :
				countdown--;
				if (countdown == 0) {
					verifyCodeButton.setEnabled(true);
					countdown = 60;
					verifyCodeButton.setBackgroundResource(R.drawable.btn_bg);
					verifyCodeButton.setText(getResources()
							.getText(R.string.send_to_mobile));
				} else {
					verifyCodeButton.setText(countdown + "秒后重新获取验证码");
					mHandler.sendEmptyMessageDelayed(countdownMessageId, 1000);
				}
				break;
			// Puts pendingLocationQuery into the edit and starts a search for the same text.
			case fillLocationMessageId :
				locationEdit.setText(pendingLocationQuery);
				new LocationSearchTask(this)
						.execute(pendingLocationQuery);
				break;
		}
	}

	@Override
	public final void onLocationIdle() {

	}

	@Override
	public final void onReceiveLocation(BDLocation location) {
		if (location != null) {
			AppInfo.latitude = location.getLatitude();
			AppInfo.longitude = location.getLongitude();
			this.reservationRequest.setLatitude(AppInfo.latitude);
			this.reservationRequest.setLongitude(AppInfo.longitude);
			new ReverseGeocodeTask(this).execute(AppInfo.latitude + ""
					, AppInfo.longitude + "");
		}
	}

	@Override
	protected final String getPageName() {
		return "reservation";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A stored phone plus a token other than -1 resumes at the location step; otherwise
		// loginStep keeps its static value.
		if (!TextUtils.isEmpty(phoneNumber) && !"-1".equals(AppInfo.token)) {
			loginStep = 1;
		}
		setContentView(R.layout.layout_reservation_container);
		containerLayout = (LinearLayout) findViewById(R.id.layout_reservation_container);
		inflater = LayoutInflater.from(getApplicationContext());
		// All three views are inflated once here and swapped in and out by showStep.
		loginView = inflater.inflate(R.layout.layout_reservation_login, null);
		homeView = inflater.inflate(R.layout.layout_reservation_home, null);
		locationView = inflater.inflate(R.layout.layout_reservation_location,
				null);

		loginButton = (Button) loginView.findViewById(R.id.btn_reservation_login);
		verifyCodeButton = (Button) loginView
				.findViewById(R.id.btn_reservation_login_verify_code);
		phoneEdit = (EditText) loginView
				.findViewById(R.id.edt_reservation_login_phone);
		verifyCodeEdit = (EditText) loginView
				.findViewById(R.id.edt_reservation_login_verify_code);
		// Hides the keyboard as soon as the code reaches six characters.
		verifyCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				if (verifyCodeEdit.getText().toString()
						.length() == 6) {
					AppUtil.hideSoftInput(ReservationOrders.this);
				}

			}
		});
		loginButton.setOnClickListener(this);
		verifyCodeButton.setOnClickListener(this);

		suggestions = new ArrayList();
		suggestions = new ArrayList();
		this.locationEdit = (AutoCompleteTextView) locationView
				.findViewById(R.id.reservation_location_edit);
		// Index 0 is the left drawable; the layout must give the edit one, because a null entry
		// would throw here.
		editBounds = locationEdit.getCompoundDrawables()[0].getBounds();
		locationEdit.addTextChangedListener(this);
		locationEdit.setOnTouchListener(this);
		locationList = (ListView) locationView
				.findViewById(R.id.reservation_location_list);
		locationList.setOnItemClickListener(this);
		addressList = new ArrayList();
		addressAdapter = new AddressAdapter(
				getApplicationContext(), addressList);
		locationList.setAdapter(addressAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		btnLeft.setVisibility(View.GONE);
		btnRight.setVisibility(View.GONE);
		setTopTopic(getString(R.string.reservation_order));
		this.showStep(loginStep);
	}

	@Override
	protected void onDestroy() {
		// showStep adds the listener on every resume; the shared location service must not keep
		// this screen once closed.
		AppSession.getLocationService().removeLocationListener(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, OrdersActivity.class);
		intent.putExtra("address", ((AddressItem) addressList
				.get(position)).getAddress());
		startActivityForResult(intent, requestCode);
	}

	@Override
	public final void onOptionSelected(int position) {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reservation_login_verify_code : {
				// Guards repeat taps while the countdown keeps the button disabled.
				if (!verifyCodeButton.isEnabled()) {
					ToastUtil2.show(getApplicationContext(), "请不要点的太频繁哟..");
					return;
				}
				if (!AppUtil.isNetworkAvailable(getApplicationContext())) {
					ToastUtil2.show(getApplicationContext(),
							getString(R.string.error_network2));
					return;
				}
				phoneNumber = phoneEdit.getText().toString();
				if (this.validatePhone(phoneNumber)) {
					this.showMessage(1, "正在获取验证码, 请稍候...");
					new VerifyCodeTask(this).execute(phoneNumber);
					// The order keeps the number the code was sent to, even before login.
					this.reservationRequest.setPhone(phoneNumber);
					// 开始倒计时
					verifyCodeButton.setEnabled(false);
					verifyCodeButton.setBackgroundResource(R.drawable.btn_false);
					mHandler.sendEmptyMessageDelayed(countdownMessageId, 1000);
				}
				break;
			}

			case R.id.btn_reservation_login :

				if (!AppUtil.isNetworkAvailable(getApplicationContext())) {
					ToastUtil2.show(getApplicationContext(),
							getString(R.string.error_network2));
					return;
				}
				verifyCode = verifyCodeEdit.getText().toString();
				phoneNumber = phoneEdit.getText().toString();
				if (validatePhone(phoneNumber)) {
					boolean success = true;
					if (TextUtils.isEmpty(verifyCode)) {
						showInputError("请输入完整验证码", new View[]{verifyCodeEdit});
						success = false;
					}
					if (success) {
						// start2 runs doInBackground with phone then code, the order in which step
						// 0 reads them.
						this.start2(new String[]{phoneNumber, verifyCode});
						this.reservationRequest.setPhone(phoneNumber);
						this.reservationRequest.setVerifyCode(verifyCode);
					}
				}
				break;
		}
	}

	/**
	 * TextWatcher
	 */
	@Override
	public void afterTextChanged(Editable field) {}

	@Override
	public void beforeTextChanged(CharSequence field, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence field, int start, int before,
			int count) {
		try {
			String value = field.toString();
			addressList.clear();
			AddressItem temp = new AddressItem();
			temp.setAddress(value);
			temp.setName(value);
			addressList.add(temp);
			if (TextUtils.isEmpty(value)) {
				addressList.clear();
			}
			addressAdapter.notifyDataSetChanged();
			if (before != count) {
				if (searchTask != null) {
					// The cancel flag is set before the reference is replaced, so the older search
					// knows it is stale.
					searchTask.cancelled = true;
					searchTask = null;
				}
				searchTask = new LocationSearchTask(this);
				searchTask.execute(field.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			editBounds.contains(x, y);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.requestCode) {
			pendingRefresh = false;
		}
	}

	@Override
	protected final void onRightButtonClick() {
		this.startActivity(new Intent(this, OrderListActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
