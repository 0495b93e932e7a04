/*
 * Asks the server for payment data: Alipay order info for paying a fee or recharging the wallet,
 * PP wallet payment info, and a notice sent after a payment succeeds. Each call puts the token and
 * a "method" name into a parameter table, posts it through AsynTaskManager.execute, and reads
 * "code" and "message" from the JSON reply, where 0 means success.
 */
package cn.obbetor.android.client.data.network;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.PPWalletInfo;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.actions.Action;
import cn.obbetor.android.client.util.actions.Action3;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class NetPayment {
	/**
	 * onPaymentFinished receives null when there was no reply or the reply could not be parsed.
	 */
	public interface PPWalletPayResult {
		void onPaymentFinished(PPWalletInfo ppWalletInfo);
	}

	/**
	 * These string codes are instance fields, unlike the static int types below, so they are
	 * reached through a NetPayment instance.
	 */
	final public String ALIPAY_RESULT_SUCCESS = "9000";
	final public String ALIPAY_RESULT_PROCESS = "8000";
	final public String ALIPAY_RESULT_FAILED = "4000";
	final public String ALIPAY_RESULT_USER_CANCEL = "6001";
	final public String ALIPAY_RESULT_NETWORK_ERROR = "6002";
	public static final int PAYMENT_TYPE_RECHARGE = 28;
	public static final int PAYMENT_TYPE_PAY = 29;

	public enum ALIPAYTYPE {
		PAYTYPE, RECHARGETYPE
	}

	/**
	 * @param alipaytype
	 *            ALIPAYTYPE.PAYTYPE: 支付费用<br>
	 *            ALIPAYTYPE.RECHARGETYPE: 钱包充值
	 * @param callback
	 *            code；0：成功；其他：失败<br>
	 *            aliPayInfo：支付宝支付信息<br>
	 *            msg：错误信息
	 */
	public static void getPayInfo(String token, String fee, ALIPAYTYPE alipaytype,
	                              final Action3<Integer, String, String> callback) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("token", token);
		params.put("fee", fee);

		// PAYTYPE sends channel "5" and RECHARGETYPE sends "26". A null alipaytype sends no
		// channel at all.
		if (alipaytype == ALIPAYTYPE.PAYTYPE)
			params.put("channel", "5");
		if (alipaytype == ALIPAYTYPE.RECHARGETYPE)
			params.put("channel", "26");

		// port "2" is sent on both pay-info requests.
		params.put("port", "2");
		params.put("method", "common.pay.ali.alipay");

		AsynTaskManager.execute(params, AsynTaskManager.POST,
		                        new AsynTaskListener() {
			                        @Override
			                        public void onTaskFinish(Object result) {
				                        int state = -1;
				                        String msg = EDJApp.getInstance().getString(R.string.check_network);

				                        String aliPayInfo = null;
				                        // Only the JSONObject constructor can throw here, and it
				                        // runs before code is read, so a parse failure leaves
				                        // state -1 and the network message.
				                        try {
					                        Logger.d("PAY", "alipay result is null:" + (result == null));
					                        if (result != null) {
						                        Logger.d("PAY", "alipay result:" + result);

						                        JSONObject jsobj =
								                        new JSONObject(result.toString());
						                        state = jsobj.optInt("code");
						                        msg = jsobj.optString("message");

						                        if (state == 0) {
							                        // The callback receives the "data" field as a raw
							                        // string, which is "" when it is missing.
							                        aliPayInfo =
									                        jsobj.optString("data");
						                        }
					                        }
				                        } catch (JSONException e) {
					                        e.printStackTrace();
				                        }

				                        if (callback != null) {
					                        callback.run(state, aliPayInfo, msg);
				                        }
			                        }
		                        });

	}

	/**
	 * 获取PP钱包支付信息
	 */
	public static void getPPWalletPayInfo(String token, String fee, int channel,
	                                      final PPWalletPayResult callback) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("method", "common.pay.pp.pppay");
		params.put("token", token);
		params.put("fee", fee);
		params.put("channel", String.valueOf(channel));
		params.put("port", "2");

		AsynTaskManager.execute(params, AsynTaskManager.POST,
		                        new AsynTaskListener() {
			                        @Override
			                        public void onTaskFinish(Object result) {
				                        int state = -1;
				                        String msg = EDJApp.getInstance().getString(R.string.check_network);
				                        PPWalletInfo payResult = null;
				                        if (result != null) {
					                        try {
						                        Logger.d("PAY", "pp wallet result:" + result);

						                        JSONObject jsobj =
								                        new JSONObject(result.toString());
						                        state = jsobj.optInt("code");
						                        msg = jsobj.optString("message");

						                        // A successful PPWalletInfo is built from the whole
						                        // reply, not only from "data". On a non-zero code,
						                        // an empty one carries the code and message, so the
						                        // callback gets null only when there was no reply or
						                        // parsing failed.
						                        if (state == 0) {

							                        payResult = new PPWalletInfo(jsobj);
						                        } else {
							                        payResult = new PPWalletInfo();
							                        payResult.setCode(state);
							                        payResult.setMessage(msg);
						                        }
					                        } catch (JSONException e) {
						                        e.printStackTrace();
					                        }

				                        }

				                        if (callback != null) {
					                        callback.onPaymentFinished(payResult);
				                        }
			                        }
		                        });

	}

	/**
	 * 支付成功后通知后台更新
	 */
	public static void notifyAfterPaySuccess(String token, String payOrderIs, final Action successCallback) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("token", token);
		params.put("orders", payOrderIs);
		params.put("method", "c.order.pay.notify");

		// successCallback runs only for a reply with code 0. A null reply, another code or a parse
		// error triggers no callback at all.
		AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {
			@Override
			public void onTaskFinish(Object result) {
				if (result != null) {
					try {
						Logger.d("PAY", "notifyAfterPaySuccess" + result);
						JSONObject jsobj = new JSONObject(result.toString());
						int state = jsobj.optInt("code");
						if (state == 0 && successCallback != null) {
							successCallback.run();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
