/*
 * Watches the SMS content provider. On each change it reads the newest message body and hands a
 * four-digit code to the listener when the message ends with an expected signature.
 */
package cn.obbetor.android.client.data;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import cn.obbetor.android.client.common.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifycodeReceiver extends ContentObserver {

    private Context mContext;
    private Cursor cursor = null;

    public VerifycodeReceiver(Context context, Handler handler) {
        super(handler);
        this.mContext = context;
    }

    public interface VerifycodeListener {
    	void onReceiveVerifycode(String verifycode);
    }
    
    private VerifycodeListener listener;
    
    public void setListener(VerifycodeListener listener) {
    	this.listener = listener;
    }

    /**
     * Returning true also delivers changes flagged as caused by this observer.
     */
    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Uri inBoxUri = Uri.parse("content://sms/");
        // Rows come newest first, and the loop stops at the first row with a non-empty body.
        cursor = mContext.getContentResolver().query(inBoxUri, null, null, null, "date desc");
        if (cursor != null) {
        	StringBuffer sb = new StringBuffer();
            while (cursor.moveToNext()) {
                sb.append(cursor.getString(cursor.getColumnIndex("body")));
                if (!TextUtils.isEmpty(sb.toString())) {
                    break;
                }
            }
            cursor.close();
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(sb.toString());
            
            Logger.d("USER", "sms received");
            
            // Every digit in the body counts, so a code is accepted only when the body holds
            // exactly four digits in total. For example, a body whose only digits are 4821 yields
            // 4821, while one that also contains a time like 10:30 yields eight digits and is
            // ignored.
            if (isEDJSms(sb.toString()) && (m.replaceAll("").trim().length() == 4)) {
            	String verifycode = m.replaceAll("").trim();
            	if (listener != null)
            		listener.onReceiveVerifycode(verifycode);
            }
        }

    }
    
    /**
     * Trims the text and checks that it ends with one of two bracketed signature forms.
     */
    public static boolean isEDJSms(String sms) {
    	String s = sms.trim();
    	Pattern p = Pattern.compile(".*(【e代驾】|\\[e代驾\\])$");
    	Matcher m = p.matcher(s);
    	return m.find();
    }
}
