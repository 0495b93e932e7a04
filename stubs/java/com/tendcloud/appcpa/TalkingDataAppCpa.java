// Stand-in for the TalkingData App CPA (ad tracking) SDK: events go to the Android log.
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

public class TalkingDataAppCpa {
    public static void init(Context context, String appId, String channel) {
        Log.d("TalkingDataAppCpa", "init " + appId + " " + channel);
    }

    public static void onLogin(String account) {
        Log.d("TalkingDataAppCpa", "login " + account);
    }

    public static void onCustEvent1() {
        Log.d("TalkingDataAppCpa", "custEvent1");
    }

    public static void onPay(String account, String orderId, int amount, String currency) {
        Log.d("TalkingDataAppCpa", "pay " + account + " " + orderId + " " + amount + " " + currency);
    }
}
