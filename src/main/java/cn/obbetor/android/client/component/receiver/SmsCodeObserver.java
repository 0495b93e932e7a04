/*
 * Reads the newest SMS whenever a content change is reported and pulls a four-digit code from it.
 * Each onChange checks READ_SMS and queries the SMS provider newest first. It keeps the first
 * non-empty body and stops unless isObbetorSms accepts it. It then strips every non-digit and
 * passes the result to the listener set by setListener, but only when exactly four digits remain.
 * The Context from the constructor is used for the query, and one cursor field is reused and
 * closed on each call.
 */
package cn.obbetor.android.client.component.receiver;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.common.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeObserver extends ContentObserver {
    private Logger log = Logger.create(SmsCodeObserver.class.getSimpleName());

    public SmsCodeObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    private Cursor cursor = null;
    private Context context;
    private SmsCodeCallback listener;

    /**
     * 判断短信是否是e代驾短信
     */
    public static boolean isObbetorSms(String sms) {
        // Trims first, then matches either marker text anywhere in the message; a null argument
        // throws NullPointerException.
        sms = sms.trim();
        return sms.contains("【e代驾】") || sms.contains("e代驾");
    }

    /**
     * Returning true asks for self-change notifications too, so changes made through this process
     * also reach onChange.
     */
    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // check sms permission
        boolean selfPermissionGranted = false;
        // The permission is read on every change rather than cached, so a grant or revoke after
        // registration applies to the next change.
        selfPermissionGranted = EDJApp.getInstance().getPackageManager().checkPermission(
                Manifest.permission.READ_SMS, EDJApp.getInstance().getPackageName()) == PackageManager.PERMISSION_GRANTED;

        if (!selfPermissionGranted) {
            return;
        }


        // 按日期倒序读取短信
        Uri uri = Uri.parse("content://sms/");
        String sortOrder = "date desc";
        try {
            // A failed query is only logged, and a null cursor ends the call.
            cursor = this.context.getContentResolver().query(uri, null, null, null, sortOrder);
        } catch (Exception e) {
            log.debug("read sms permisson error!");
        }
        if (cursor == null) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        // Stops at the first row whose body gives non-empty text, so sb holds the newest usable
        // message; empty bodies add nothing.
        while (cursor.moveToNext()) {

            sb.append(cursor.getString(cursor.getColumnIndex("body")));
            if (TextUtils.isEmpty(sb.toString())) {
                continue;
            } else {
                break;
            }
        }
        cursor.close();

        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);

        log.debug("USER, sms length:" + sb.length());


        if (!isObbetorSms(sb.toString())) {
            return;
        }


        Matcher m = p.matcher(sb.toString());
        // Every digit in the message counts, not only the code: "code 1234" yields "1234" and is
        // delivered, while "code 1234, valid 5 minutes" yields "12345" and is dropped. Nothing is
        // delivered without a listener.
        if (m.replaceAll("").trim().length() == 4) {
            String verifyCode = m.replaceAll("").trim();
            if (listener != null)
                listener.onCodeFound(verifyCode);
        }

    }

    public void setListener(SmsCodeCallback listener) {
        this.listener = listener;
    }

    public interface SmsCodeCallback {
        void onCodeFound(String code);
    }

}
