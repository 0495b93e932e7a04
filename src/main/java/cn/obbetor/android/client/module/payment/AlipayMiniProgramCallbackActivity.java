/*
 * Receives the return from an Alipay mini-program payment as an Intent, reads the errCode query
 * parameter from its data URI, reports the result over AppGlobals.adEventBus and finishes. When
 * errCode is "0000", the event it posts depends on the static isVisible, scene and payType fields
 * of EDJPaymentActivity. Any other code, including a missing one, shows a failure toast.
 */
package cn.obbetor.android.client.module.payment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.data.event.PayFinishEvent;
import cn.obbetor.android.client.data.event.PayResultEvent;
import cn.obbetor.android.client.core.event.WxPayFinishEvent;

public class AlipayMiniProgramCallbackActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (getIntent() != null) {
			try {
				// If getData() is null, the NullPointerException is caught below and the activity
				// still reaches the final finish().
				String errCode = getIntent().getData().getQueryParameter("errCode");
				Logger.d("edjpay__", "errCode:" + errCode);
				if (!TextUtils.isEmpty(errCode) && "0000".equals(errCode)) {
					// When EDJPaymentActivity is not visible, it posts a finish event that matches
					// the pay type instead of PayResultEvent, and only for the PrePay scene. The
					// return skips the second finish().
					if (!EDJPaymentActivity.isVisible) {
						finish();
						Logger.d("edjpay__","AlipayMiniProgramCallbackActivity11");
						if (EDJPaymentActivity.scene == PayChannel.PrePay.getValue()) {
							if (EDJPaymentActivity.payType == PayScene.SQOrderPayment.getValue()) {
								AppGlobals.adEventBus.post(new WxPayFinishEvent (null));
							}else if (EDJPaymentActivity.payType == PayScene.DaijiaOrderPayment.getValue()) {
								AppGlobals.adEventBus.post(new PayFinishEvent(null));
							}
						}
						return;
					} else {
						AppGlobals.adEventBus.post(new PayResultEvent(true));
						Logger.d("edjpay__","AlipayMiniProgramCallbackActivity");
					}
				} else {
					ToastUtil.showMessage("支付宝支付失败");
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		finish();
	}

}
