/*
 * Opens the device's messaging app with the recipient and text already filled in, using an
 * ACTION_SENDTO intent on an smsto: URI and logging both values first; the user then sends the
 * message from that app.
 */
package cn.obbetor.android.client.config2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

public class SmsSender {

	private static ResultCallback<Integer> sendCallback;

	public static void reset(Context context) {

	}

	public static void sendSms(Context context, String number, String content, ResultCallback<Integer> callback) {
		sendCallback = callback;

		Logger.d("send_sms", "number:" + number, new Object[0]);
		Logger.d("send_sms", "content:" + content, new Object[0]);
		startSmsIntent(context, number, content);
	}

	private static void startSmsIntent(Context context, String number, String content) {
		Uri smsToUri = Uri.parse("smsto:" + number);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", content);
		// NEW_TASK lets a context that is not an Activity, such as the application, start the
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}
}
