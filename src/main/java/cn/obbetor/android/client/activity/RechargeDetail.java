/*
 * Lets the signed-in user top up their balance by picking a preset amount or typing one, choosing
 * one of three payment channels and starting that channel's SDK. Clicking the go button validates
 * the amount with checkMoney, reads it with getMoney and asks the server for payment data in
 * hundredths of the shown unit. Server replies and SDK results come back as Messages on mHandler,
 * and handlerEDMessage dispatches them by what code. The one success path, rechargeSuccess,
 * reloads user info, reports the payment and closes the screen. The fields isCustomeEditMoney and
 * rechargeway are shared state that every click and message handler reads.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.PPWalletInfo;
import cn.obbetor.android.client.config2.AlipayResult;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.AsynTaskListener;
import cn.obbetor.android.client.data.network.AsynTaskManager;
import cn.obbetor.android.client.data.network.NetPayment;
import cn.obbetor.android.client.util.FileUtils2;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.actions.Action3;
import cn.obbetor.android.client.view.EDJButtonWithIcon;
import cn.obbetor.android.client.view.Segment;
import cn.obbetor.android.client.view.SegmentListener;
import cn.paypalm.pppayment.PPInterface;
import cn.paypalm.pppayment.global.ResponseDataToMerchant;

import com.alipay.android.app.sdk.AliPay;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.unionpay.UPPayAssistEx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the channel rows and the go button, as the Segment listener
 * for preset amounts, and as a Runnable that fetches a transaction number directly.
 */
public class RechargeDetail extends BaseActivity implements Runnable,
		View.OnClickListener, SegmentListener {

	/**
	 * Payment channel chosen in the UI; onClick sets it and it decides which request method the go
	 * button calls.
	 */
	private enum RECHARGEWAY {
		Bankpay, AliPay, ppPay
	};

	private Segment segment;

	private TextView phoneText;

	private EditText customMoneyEditor;

	private EDJButtonWithIcon btn_go;

	/**
	 * True while the typed amount is in use instead of the segment; the focus listener sets it, a
	 * segment selection clears it, and checkMoney and getMoney branch on it.
	 */
	private boolean isCustomeEditMoney;

	private RelativeLayout layout_bankpay;

	private RelativeLayout layout_alipay;

	private RelativeLayout layout_pppay;

	private ImageView imageView_select_bankpay;

	private ImageView imageView_select_alipay;

	private ImageView imageView_select_pppay;

	private RECHARGEWAY rechargeway;

	private static final int PLUGIN_NOT_INSTALLED = -1;

	private static final int PLUGIN_NEED_UPGRADE = 2;
	
	/**
	 * Display labels and numeric amounts are parallel lists: a segment index selects the label and
	 * the amount at the same position.
	 */
	private static List<String> rechargeMoneysStr = new ArrayList<String>();
	private static int[] rechargeMoneys = new int[4];

	static {
		// ONLINE mode offers 100, 300, 500 and 1000; any other mode offers 1, 3, 5 and 10.
		if (AppInfo.currentContextMode == AppInfo.ContextMode.ONLINE) {
			rechargeMoneys[0] = 100;
			rechargeMoneys[1] = 300;
			rechargeMoneys[2] = 500;
			rechargeMoneys[3] = 1000;

			rechargeMoneysStr.add("100元");
			rechargeMoneysStr.add("300元");
			rechargeMoneysStr.add("500元");
			rechargeMoneysStr.add("1000元");

		} else {
			rechargeMoneys[0] = 1;
			rechargeMoneys[1] = 3;
			rechargeMoneys[2] = 5;
			rechargeMoneys[3] = 10;

			rechargeMoneysStr.add("1元");
			rechargeMoneysStr.add("3元");
			rechargeMoneysStr.add("5元");
			rechargeMoneysStr.add("10元");
		}
	}

	/**
	 * Passed unchanged as the mode argument of UPPayAssistEx.startPay.
	 */
	private String mMode = "00";

	/**
	 * *****************************************************
	 * 
	 * @println 银联支付测试链接
	 * 
	 *          *****************************************************
	 */
	private final static String TN_URL_01 = "http://222.66.233.198:8080/sim/gettn";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_recharge_detail_old);
		setTopTopic("充值");
		// Each visit starts on the bank channel.
		rechargeway = RECHARGEWAY.Bankpay;
		initializeView();
	}

	private void initializeView() {
		btn_go = (EDJButtonWithIcon) findViewById(R.id.recharge_go);
		btn_go.setOnClickListener(this);
		phoneText = (TextView) findViewById(R.id.recharge_account_text);
		customMoneyEditor = (EditText) findViewById(R.id.edit_custom_money);

		segment = (Segment) findViewById(R.id.segment_recharge_count);
		segment.setSegmentStyle(Segment.SegmentStyle.RECHARGESEGMENT);
		// Builds the preset buttons from the labels and preselects index 0, so getMoney has a
		// valid index before any tap.
		segment.setData(rechargeMoneysStr, 0);
		segment.setSegmentListener(this);

		isCustomeEditMoney = false;

		phoneText.setText(UserStatusManager.getUserInfo().getPhone());
		customMoneyEditor
				.setOnFocusChangeListener(rechargeCustomFocusListener);
		customMoneyEditor.addTextChangedListener(textWatcher);
		customMoneyEditor.setImeOptions(EditorInfo.IME_ACTION_DONE);

		layout_bankpay = (RelativeLayout) findViewById(R.id.layout_recharge_bank);
		layout_bankpay.setOnClickListener(this);
		layout_alipay = (RelativeLayout) findViewById(R.id.layout_recharge_alipay);
		layout_alipay.setOnClickListener(this);
		layout_pppay = (RelativeLayout) findViewById(R.id.layout_recharge_pp);
		layout_pppay.setOnClickListener(this);

		imageView_select_bankpay = (ImageView) findViewById(R.id.image_select_bankpay);
		imageView_select_alipay = (ImageView) findViewById(R.id.image_select_alipay);
		imageView_select_pppay = (ImageView) findViewById(R.id.image_select_pp);
	}

	/**
	 * Enables the go button only while the custom amount field has text.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(customMoneyEditor.getText().toString())) {
				btn_go.setEnabled(false);
			} else {
				btn_go.setEnabled(true);
			}
		}
	};

	private View.OnFocusChangeListener rechargeCustomFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only the first focus gain after leaving custom mode switches modes. It clears the
			// preset selection so getMoney reads the editor, and it disables go until text is
			// typed.
			if (hasFocus && !isCustomeEditMoney) {
				isCustomeEditMoney = true;
				segment.unSelectedAllRadioButton();
				customMoneyEditor.requestFocus();
				btn_go.setEnabled(false);
			}
		}
	};

	/**
	 * *****************************************************
	 * 
	 * @println 事件响应
	 * 
	 *          *****************************************************
	 */
	@Override
	protected void handlerEDMessage(Message msg) {
		// Every message handled here ends an operation, so the waiting indicator is hidden first,
		// whatever the code.
		hideWaiting();
		switch (msg.what) {
		// what 0 carries a transaction number as a String. It comes either from requestTN or from
		// run, whose obtainMessage leaves what at 0.
		case 0:
			if (rechargeway == RECHARGEWAY.Bankpay) {
				payWithUionPay(msg);
			}
			break;
		case 102:
			if (msg.obj != null) {
				try {
					AlipayResult aliPayResult = new AlipayResult(
							(String) msg.obj);
					// Status "9000" counts as success. Every status except "6001" also shows the
					// result text, so a success shows both the dialog and a toast.
					if (aliPayResult.getResultStatus().equals("9000")) {
						rechargeSuccess();
					}
					if (!aliPayResult.getResultStatus().equals("6001")) {
						ToastUtil2.show(RechargeDetail.this,
								aliPayResult.getResult());
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			break;
		case 1066:
			try {
				// arg1 is the code from the wallet SDK callback. 1 means success, -5 shows
				// nothing, and any other code toasts the SDK's data string.
				switch (msg.arg1) {
				case -5:
					break;
				case 1:
					rechargeSuccess();
					break;
				default:
					ToastUtil2.show(RechargeDetail.this, (String) msg.obj);
					break;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			break;
		// Sent by requestTN when the network task returns null.
		case -1: {
			ToastUtil2.show(getApplicationContext(),
					R.string.network_connection_failure);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		String tn = null;
		InputStream is;
		try {
			// Reads the whole response body byte by byte and decodes it with the platform default
			// charset. On any exception tn stays null and a message is still sent, so the handler
			// always gets a reply.
			String url = TN_URL_01;
			URL myURL = new URL(url);
			URLConnection ucon = myURL.openConnection();
			ucon.setConnectTimeout(120000);
			is = ucon.getInputStream();
			int i = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((i = is.read()) != -1) {
				baos.write(i);
			}

			tn = baos.toString();
			is.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg = mHandler.obtainMessage();
		msg.obj = tn;
		mHandler.sendMessage(msg);
	}

	/**
	 * *****************************************************
	 * 
	 * @println 通知
	 * 
	 *          *****************************************************
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent is ignored. Otherwise the "pay_result" extra decides: "success" completes
		// the recharge, "fail" shows a toast, and any other value does nothing.
		if (data == null) {
			return;
		}
		String str = data.getExtras().getString("pay_result");

		if (str.equalsIgnoreCase("success")) {
			rechargeSuccess();
		} else if (str.equalsIgnoreCase("fail")) {
			str = "支付失败！";
			ToastUtil2.show(this, str);
		}
	}

	@Override
	public void onSelectedIndexChanged(Segment segment, int Index,
			boolean Initiative) {
		int a = 0;
		// Indexes outside the preset list are ignored.
		if (Index >= rechargeMoneysStr.size() || Index < 0) {
			return;
		}
		isCustomeEditMoney = false;
		customMoneyEditor.clearFocus();
		btn_go.setEnabled(true);

		// If the editor holds text, it is overwritten with the newly selected preset amount, which
		// is read back through segment.getSelectedIndex() rather than the Index argument.
		if (!TextUtils.isEmpty(customMoneyEditor.getText().toString())) {
			a = rechargeMoneys[segment.getSelectedIndex()];
			customMoneyEditor.setText("" + a);
		}
		AppUtil.hideSoftInput(RechargeDetail.this);
	}

	@Override
	public boolean onKeyUp(int keyCode, final KeyEvent event) {
		// Back finishes with a custom exit animation, and the event is still passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.activity_stick,
					R.anim.out_righttoleft);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_recharge_bank:
			// Each channel row shows only its own check mark and hides the other two.
			imageView_select_bankpay.setVisibility(View.VISIBLE);
			imageView_select_alipay.setVisibility(View.GONE);
			imageView_select_pppay.setVisibility(View.GONE);
			rechargeway = RECHARGEWAY.Bankpay;
			break;
		case R.id.layout_recharge_alipay:
			imageView_select_bankpay.setVisibility(View.GONE);
			imageView_select_alipay.setVisibility(View.VISIBLE);
			imageView_select_pppay.setVisibility(View.GONE);
			rechargeway = RECHARGEWAY.AliPay;
			break;
		case R.id.layout_recharge_pp:
			imageView_select_bankpay.setVisibility(View.GONE);
			imageView_select_alipay.setVisibility(View.GONE);
			imageView_select_pppay.setVisibility(View.VISIBLE);
			rechargeway = RECHARGEWAY.ppPay;
			break;
		case R.id.recharge_go:
			// The amount is validated before the waiting indicator appears, so an invalid amount
			// only shows a hint toast.
			if (checkMoney()) {
				showWaiting();
				if (rechargeway == RECHARGEWAY.Bankpay) {
					requestTN(getMoney());
				} else if (rechargeway == RECHARGEWAY.AliPay) {
					requestAliPayString(getMoney());
				} else if (rechargeway == RECHARGEWAY.ppPay) {
					requestPPWallet(getMoney());
				}
			}
			break;
		default:
			break;
		}
	}

	private void requestTN(int money) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("token", UserStatusManager.getToken());
		// Amounts are sent multiplied by 100; for example, choosing 300 sends fee "30000".
		params.put("fee", money * 100 + "");
		params.put("channel", "1");
		params.put("trans_type", "01");
		params.put("port", "2");
		params.put("method", "common.pay.upmp.pay");

		AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {
			@Override
			public void onTaskFinish(Object result) {
				if (result == null) {
					mHandler.sendEmptyMessage(-1);
				} else {
					try {
						JSONObject json = new JSONObject(result.toString());
						int code = json.getInt("code");
						final String message = json.optString("message");
						// Code 0 forwards the "data" string as the transaction number through
						// message 0. Other codes show the server message on the handler thread,
						// because this callback can run elsewhere.
						switch (code) {
						case 0:
							Message msg = mHandler.obtainMessage();
							msg.what = 0;
							msg.obj = json.getString("data");
							mHandler.sendMessage(msg);
							break;

						default:
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									hideWaiting();
									ToastUtil2.show(getApplicationContext(),
											message);
								}
							});
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void requestAliPayString(int money) {
		showWaiting();
		// The callback gets netstate 0 together with the pay string on success. Otherwise msg
		// holds the text to show.
		NetPayment.getPayInfo(UserStatusManager.getToken(), money * 100 + "",
				NetPayment.ALIPAYTYPE.RECHARGETYPE, new Action3<Integer, String, String>() {
					@Override
					public void run(Integer netstate, String payInfo, String msg) {
						hideWaiting();
						if (netstate.intValue() == 0) {
							payWithZhifubao(payInfo);
						} else {
							ToastUtil2.show(getApplicationContext(), msg);
						}
					}
				});
	}
	
	private void requestPPWallet(int money) {
		showWaiting("加载中...");
		NetPayment.getPPWalletPayInfo(UserStatusManager.getToken(), money * 100 + "", 28, new NetPayment.PPWalletPayResult() {
			
			@Override
			public void onPaymentFinished(PPWalletInfo info) {
			
				hideWaiting();
				// A null info means the request failed at the network level. A non-zero code shows
				// the server's message.
				if(info != null){
					if(info.getCode() == 0){
						payWithPPWallet(info);
					}else {
						ToastUtil2.show(getApplicationContext(),info.getMessage());
					}
				}else {
					ToastUtil2.show(getApplicationContext(),R.string.network_connection_failure);
				}
			}
		});
	}

	private void payWithUionPay(Message msg) {
		String tn = (String) msg.obj;
		// A return of PLUGIN_NEED_UPGRADE or PLUGIN_NOT_INSTALLED opens an install prompt. Any
		// other return value is not handled here.
		int ret = UPPayAssistEx.startPay(this, null, null, tn, mMode);
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			// 插件需要升级或没有安装最新的银联支付插件
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

			// The negative button carries the confirm label and does the install. It copies the
			// bundled APK out of the assets and opens it with an install intent that points at the
			// same path under AppInfo.BASE_DATA_DIR.
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (copyApkFromAssets(getApplicationContext(),
									"UPPayPluginEx.apk")) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(
										Uri.parse("file://"
												+ AppInfo.BASE_DATA_DIR
												+ File.separator + "obbeTor"
												+ File.separator
												+ "UPPayPluginEx.apk"),
										"application/vnd.android.package-archive");
								RechargeDetail.this.startActivity(intent);
							}
						}
					});
			// The positive button carries the cancel label and only closes the dialog.
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
	
	private void payWithZhifubao(final String aliPayInfo) {
		try {
			// alipay.pay returns its result string directly, so the call runs on a worker thread
			// and the result goes back to the UI thread as message 102. The catch covers only
			// creating and starting the thread, not failures inside it.
			Thread payThread = new Thread() {
				@Override
				public void run() {
					AliPay alipay = new AliPay(RechargeDetail.this, mHandler);
					String result = alipay.pay(aliPayInfo);

					Logger.d("PAY", "alipay result:" + result);

					Message msg = new Message();
					msg.what = 102;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
			payThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, R.string.payment_failed, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	private void payWithPPWallet(final PPWalletInfo info){
		try {
			// Pulls every order field from the server reply and hands them, in the SDK's argument
			// order, to the wallet payment call on a worker thread.
			Thread payThread = new Thread() {
				@Override
				public void run() {
					
					 // 平台方分配的商户订单号
				    String strOrders = info.getOrderId();
				    // 用户手机号
				    String strPhone = info.getPhone();
				    // PP分配的商户号
				    String strMerId = info.getMerchantId();
				    // PP分配的商户账号
				    String strUsername = info.getMerchantUserId();
				    // 交易金额
				    String money = info.getPayAmt();
				    // 商品ID
				    String strProductId = info.getProductId();
				    // 支付方式
				    String strPayMethod = info.getPayMethod();
				    // 平台方接收支付通知的后台地址
				    String strNotifyUrl = info.getNotifyUrl();
				    // 订单说明
				    String strOrderDesc = info.getOrderDesc();
				    // 预留字段
				    String strReserve = info.getReserve();
					startPP(RechargeDetail.this, strOrders, strPhone, strMerId, strUsername, money, strProductId,
							strPayMethod, strNotifyUrl, strOrderDesc, strReserve,
							new ResponseDataToMerchant() {

								// The SDK result is turned into message 1066, with the code in
								// arg1 and the text in obj, so that handlerEDMessage processes it
								// on the UI thread.
								@Override
								public void responseData(int code, String data) {
									Logger.d("PAY", "pp pay result:" + data + "code:" + code);
									Message msg = new Message();
									msg.what = 1066;
									msg.arg1 = code;
									msg.obj = data;
									mHandler.sendMessage(msg);
								}
							});
				}
			};
			payThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, R.string.payment_failed, Toast.LENGTH_SHORT)
					.show();
		}
		
	}
	
	/**
	 * Passes its arguments unchanged to PPInterface.startPPPayment.
	 */
	private void startPP(Context context, String orders, String phone, String merId, String username, String money,String productId,String payMethod,String notifyUrl,String orderDesc,String reserve,ResponseDataToMerchant onResponseDataToMerchant){
		
		PPInterface.startPPPayment(context, orders, phone, merId, username, money, productId, payMethod, notifyUrl, orderDesc, reserve, onResponseDataToMerchant);
	}

	/**
	 * 将asset目录下的apk拷贝到SD卡
	 * 
	 * @param context
	 * @param fileName
	 * @return 是否拷贝成功
	 */
	private boolean copyApkFromAssets(Context context, String fileName) {
		// Returns true only if opening the asset and writing it out both complete without an
		// IOException.
		boolean copyIsFinish = false;
		try {
			InputStream is = context.getAssets().open(fileName);
			FileUtils2.writeToSdcard(fileName, is);
			copyIsFinish = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copyIsFinish;
	}
	
	private boolean checkMoney(){
		// Preset amounts always pass; only a typed amount is checked.
		if (isCustomeEditMoney) {
			String customeMoney = customMoneyEditor.getText()
					.toString().trim();
			// The pattern accepts digits only, so signs, decimals and blanks are rejected with the
			// empty hint.
			if (TextUtils.isEmpty(customeMoney)
					|| !customeMoney.matches("^\\d+$")) {
				ToastUtil2.show(getApplicationContext(),
						R.string.recharge_empty_hint);
				return false;
			}
			try {
				// A digit string too long for an int throws here and is rejected without a toast.
				// Otherwise the amount must be between 100 and 10000 inclusive, so 99 and 10001
				// both fail.
				int selectedMoney = Integer
						.parseInt(customeMoney);
				if (selectedMoney >= 100
						&& selectedMoney <= 10000) {
				} else {
					ToastUtil2.show(getApplicationContext(),
							R.string.recharge_valid_hint);
					return false;
				}
			} catch (NumberFormatException ex) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * For a typed amount this must run only after checkMoney has passed, because valueOf throws on
	 * text that is not a valid int.
	 */
	private int getMoney(){
		int localMoney = 0;
		if (isCustomeEditMoney) {
			localMoney = Integer.valueOf(customMoneyEditor
					.getText().toString().trim());
		} else {
			localMoney = rechargeMoneys[segment
					.getSelectedIndex()];
		}
		
		return localMoney;
	}
	
	private void rechargeSuccess(){
		// Reloads user info so the balance can refresh. The dialog's OK button closes this screen.
		UserStatusManager.reloadUserInfo();

		new AlertDialog.Builder(
				RechargeDetail.this).setTitle(
				"充值成功，请您稍后查看余额变化").setNegativeButton(
				R.string.ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						RechargeDetail.this.finish();
					}
				}).show();
		// The reported amount is read again from the current selection or editor, multiplied by
		// 100 and sent with the currency code "CNY".
		TalkingDataAppCpa.onPay(UserStatusManager.getUserInfo()
				.getPhone(), TimeUtils.formatNow(),
				getMoney() * 100, "CNY");
	}
}
