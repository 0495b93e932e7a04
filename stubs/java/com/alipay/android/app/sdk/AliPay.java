// Stand-in for the old Alipay SDK: every payment ends unpaid with resultStatus 6001 (cancelled by the user); only a test
// may set it to answer paid (9000). The pay orders it answered paid stay on record, as Alipay's trades, which the server
// stand-in looks up as a backend queries its trades.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class AliPay {
    public static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";
    /** What pay answers: unpaid; tests alone set it to paid ("resultStatus={9000};..."). */
    public static volatile String answer = UNPAID;
    private static final List<String> paid = new CopyOnWriteArrayList<>();

    public AliPay(Activity activity, Handler handler) {
    }

    public String pay(String orderInfo) {
        String result = answer;
        if (result.contains("{9000}")) {
            paid.add(orderInfo);
        }
        return result;
    }

    /** Whether a pay order naming this trade number was answered paid. */
    public static boolean isPaid(String tradeNo) {
        Pattern named = Pattern.compile("\\b" + Pattern.quote(tradeNo) + "\\b");
        for (String orderInfo : paid) {
            if (named.matcher(orderInfo).find()) {
                return true;
            }
        }
        return false;
    }
}
