// Stand-in for the PayPalm (PP wallet) SDK: every payment ends unpaid with code -5 (cancelled by the user).
package cn.paypalm.pppayment;

import android.content.Context;

import cn.paypalm.pppayment.global.ResponseDataToMerchant;

public class PPInterface {
    public static final int RESULT_CANCEL = -5;

    public static void startPPPayment(Context context, String orderId, String phone, String merId, String userId,
                                      String amount, String productId, String payMethod, String notifyUrl,
                                      String orderDesc, String reserve, ResponseDataToMerchant callback) {
        if (callback != null) {
            callback.responseData(RESULT_CANCEL, "用户取消支付");
        }
    }
}
