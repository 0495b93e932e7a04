/*
 * Sends a text message through the platform SmsManager and reports the sent-status broadcast to a
 * callback as 1 for success or 0 for any failure, with a toast. The callback and the broadcast
 * receiver are static, so each send replaces the callback of any earlier send still waiting. The
 * receiver is built once and registered again on the given context after every send. release
 * unregisters it when that context is finished.
 */
package cn.obbetor.android.client.data;

import cn.obbetor.android.client.ToastUtil2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.util.actions.Action1;

public class SmsSender {
    private static BroadcastReceiver smsReceiver;
    private static String SMS_SEND_ACTIOIN = "cn.obbetor.android.client.SMS_SEND_ACTIOIN";
    private static String SMS_DELIVERED_ACTION = "cn.obbetor.android.client.SMS_DELIVERED_ACTION";
    /**
     * Overwritten by every send; the receiver reads whichever callback was set last.
     */
    private static Action1<Integer> callback;

    public static void send(Context context, String tel, String content, Action1<Integer> aCallback) {

        callback = aCallback;
        Intent itSend = new Intent(SMS_SEND_ACTIOIN);
        Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);

        // Both PendingIntents use request code 0 but different actions, so the system keeps them
        // as two separate intents.
        PendingIntent mSendPI = PendingIntent.getBroadcast(EDJApp.getInstance(), 0, itSend, 0);
        PendingIntent mDeliverPI = PendingIntent.getBroadcast(EDJApp.getInstance(), 0, itDeliver, 0);

        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(tel, null, content, mSendPI, mDeliverPI);

        // Registration happens after sendTextMessage returns, and on the caller's context rather
        // than the application context.
        regReceiver(context);
    }

    public static void release(Context context) {
        if (smsReceiver != null) {
            // Unregistering a receiver that is not registered on this context throws, and the
            // exception is caught here. This happens on the first send, when the receiver has just
            // been created.
            try {
                context.unregisterReceiver(smsReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 初始化短信广播
     */
    private static void regReceiver(Context context) {
        if (smsReceiver == null) {
            smsReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The delivery action is registered too, but only the sent action is acted on
                    // here, so delivery broadcasts do nothing.
                    if (intent.getAction().equals(SMS_SEND_ACTIOIN))// 判断短信是否发送成功
                    {
                        // A null callback throws inside the switch and is swallowed by this catch,
                        // so only the toast appears.
                        try {
                            // Activity.RESULT_OK maps to 1. Every listed error code, and any other
                            // result, maps to 0.
                            switch (getResultCode()) {
                                case Activity.RESULT_OK:

                                    ToastUtil2.show(context, "短信发送成功");
                                    callback.run(1);
                                    break;
                                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                    ToastUtil2.show(context, "短信发送失败");
                                    callback.run(0);
                                    break;
                                case SmsManager.RESULT_ERROR_RADIO_OFF:
                                    ToastUtil2.show(context, "短信发送失败");
                                    callback.run(0);
                                    break;
                                case SmsManager.RESULT_ERROR_NULL_PDU:
                                    ToastUtil2.show(context, "短信发送失败");
                                    callback.run(0);
                                    break;
                                default:
                                    ToastUtil2.show(context, "短信发送失败");
                                    callback.run(0);
                                    break;

                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                    }
                }
            };
        }

        // Every send drops any earlier registration on the context it was given, then registers again.
        release(context);
        IntentFilter sendf = new IntentFilter(SMS_SEND_ACTIOIN);
        context.registerReceiver(smsReceiver, sendf);

        IntentFilter deliver = new IntentFilter(SMS_DELIVERED_ACTION);
        context.registerReceiver(smsReceiver, deliver);

    }

}
