/*
 * Holds static helpers for device identity, telephony and Wi-Fi. init() stores the
 * TelephonyManager and WifiManager that the getters read; getSimSerialNumber and getPhoneType use
 * them with no null check, so init must run first, while the other getters fall back to fixed
 * strings or null. The IMEI helpers pad, add a check digit to, or build a 15-digit identifier,
 * taking one from the Wi-Fi MAC when no 15-character IMEI is given. openWiFi and resetWiFiStatus
 * share two preferences to turn Wi-Fi on and later restore its earlier state.
 */
package cn.obbetor.android.client.util;

import cn.obbetor.android.client.common.log.Logger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 获取手机参数的一组方法
 *
 */
public class PhoneFunc {
    private static Logger sLogger = Logger.create("PhoneFunc");

    private static TelephonyManager sTelManager;
    private static WifiManager sWifiManager;

    public static void init(Context ctx) {
        sTelManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        sWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
    }

    public static String getSimSerialNumber() {
        String sSimSerialNumber = sTelManager.getSimSerialNumber();
        // A null or empty serial becomes an empty string, so callers never get null.
        if (TextUtils.isEmpty(sSimSerialNumber)) {
            sSimSerialNumber = "";
        }

        return sSimSerialNumber;
    }

    /**
     * 获取imei<br>
     * 目前总是返回一个默认数字的串
     *
     * @return 默认的imei
     */
    public static String getImei() {
        String sImei = "123456789";
        try {
            if (sTelManager != null)
                sTelManager.getDeviceId();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (TextUtils.isEmpty(sImei)) {
            sImei = "123456789";
        }
        return sImei;
    }

    public static String getPhoneNumber() {
        String phoneNumb = null;
        // Returns null when init() has not run; otherwise it returns whatever getLine1Number
        // gives, which may itself be empty or null.
        if (sTelManager != null) {
            return sTelManager.getLine1Number();
        }

        return phoneNumb;
    }

    /**
     * 根据网络类型返回 1（GPRS/EDGE/HSDPA）、2（CDMA/1xRTT/EVDO）或 0（未知）.
     *
     * @return 网络类型分组
     */
    public static int getPhoneType() {
        int result = 2;

        // Only the seven listed types map to 1 or 2; any other value, such as NETWORK_TYPE_UMTS or
        // NETWORK_TYPE_LTE, gives 0.
        int type = sTelManager.getNetworkType();
        if (type == TelephonyManager.NETWORK_TYPE_GPRS || type == TelephonyManager.NETWORK_TYPE_EDGE
                || type == TelephonyManager.NETWORK_TYPE_HSDPA) {
            // GPRS
            result = 1;
        } else if (type == TelephonyManager.NETWORK_TYPE_CDMA
                || type == TelephonyManager.NETWORK_TYPE_1xRTT
                || type == TelephonyManager.NETWORK_TYPE_EVDO_0
                || type == TelephonyManager.NETWORK_TYPE_EVDO_A) {
            // G
            result = 2;
        } else {
            // UNKNOWN
            result = 0;
        }
        return result;
    }

    /**
     * Get a unique IMEI for the device. Will attempt to use the real IMEI
     * first, if possible, otherwise will create a fake one from the Wi-Fi MAC
     * address.
     */
    public static String getIMEI(String imei, String macaddr) {
        // Only the length is tested, so a 15-character value is returned as it is with no
        // check-digit test; anything else, null included, is replaced by the MAC-derived value,
        // and the fixed 15-character string is used when that yields null.
        imei = imei != null && imei.length() == 15 ? imei
                : createFakeIMEIFromWlanMac(macaddr);
        if (imei == null) {
            imei = "101010101010103";
        }
        return imei;
    }

    /**
     * Sets the check digit for a regular 14 digit IMEI. Returns a 15 digit IMEI
     * with a valid check digit; other IMEIs are returned unchanged.
     *
     * @param imei
     * @return a 15 digit IMEI
     */
    public static String checkIMEI(String imei) {
        String result = null;
        if (TextUtils.isEmpty(imei)) {
            return result;
        }

        // A 14-character value gets a check digit appended, so 12345678901234 becomes
        // 123456789012347; every other length passes through unchanged.
        if (imei.length() == 14) {
            result = imei + getIMEICheckDigit(imei);
        } else {
            result = imei;
        }

        return result;
    }

    /**
     * Compute the check digit needed for an IMEI. Checks if IMEI is 14 digits
     * long first.
     *
     * @param imei
     * @return check digit
     */
    private static int getIMEICheckDigit(String imei) throws IllegalArgumentException {

        int sum = 0;
        int value;

        if (imei.length() != 14) {
            throw new IllegalArgumentException(
                    "IMEI Calculate Check digit, wrong length of imei");
        }

        // Luhn sum: digits at odd indices are doubled, and the two digits of a doubled value are
        // added, so 8 becomes 16 and adds 1+6=7. For 12345678901234 the even-index digits give 29
        // and the doubled ones 34, a total of 63.
        for (int i = 0; i < imei.length(); i++) {

            value = Character.digit(imei.charAt(i), 10);

            if (i % 2 != 0) {
                value = 2 * value;
            }

            sum = sum + value / 10 + value % 10;
        }

        sum %= 10;

        // A remainder of 0 needs check digit 0, because 10-0 would be two digits; for a total of
        // 63 the remainder 3 gives 7.
        if (sum == 0) {
            return 0;
        }

        return (10 - sum);
    }

    /**
     * Converts a wlan mac address to a long and then to an ascii decimal
     * string. Assumes the Wlan mac is in a standard XX:XX:XX:XX:XX:XX
     * format.
     *
     * @param macaddr - wlan mac address to convert.
     * @return string representation of a decimal 15 digit number equal to the
     * numeric value of the mac address, will return null if
     * the mac address was not of an expected format.
     */
    private static String createFakeIMEIFromWlanMac(String macaddr) {
        String result = null;

        if (!TextUtils.isEmpty(macaddr)) {
            try {
                String[] mac = macaddr.split(":");
                if (mac.length == 6) {
                    // Uses only octets 1 to 5 and ignores octet 0. Since << binds tighter than |,
                    // each octet is shifted into its own byte before the OR, which gives at most
                    // 40 bits, a number of no more than 13 decimal digits.
                    long macbase10 = Long.parseLong(mac[5], 16) << 0
                            | Long.parseLong(mac[4], 16) << 8 | Long.parseLong(mac[3], 16) << 16
                            | Long.parseLong(mac[2], 16) << 24 | Long.parseLong(mac[1], 16) << 32;
                    // Padding with zeros to 14 digits lets the length test in getIMEICheckDigit
                    // pass; 00:00:00:00:00:01 gives 00000000000001 and then check digit 8, so
                    // 000000000000018.
                    result = String.format("%014d", macbase10);
                    result += String.format("%d",getIMEICheckDigit(result));
                } else {
                    sLogger.debug("Wrong number of elements in wlan mac addr file "
                            + macaddr);
                    result = "";
                }
            } catch (NumberFormatException ne) {
                sLogger.debug("Unable to convert wlan mac string " + macaddr
                        + " to numbers");
                result = "";
            } catch (Exception e) {
                sLogger.debug("Exception" + e + "\nWhen parsing wlan macaddr "
                        + macaddr);
                result = "";
            }

            // Each failure path, including any exception from the check-digit step, sets an empty
            // string, which becomes null here so that getIMEI can use its fallback; null or empty
            // input skips all of this and returns null.
            if (result != null && result.length() == 0) {
                result = null;
            }
        }
        return result;
    }


    public static void callPhone(Context context, String number) throws Exception {
        // A null context returns silently; an empty number with a context shows a toast instead of
        // dialing.
        if (context == null || TextUtils.isEmpty(number)) {
            if (context != null) {
                Toast.makeText(context, "暂时无法获取呼叫号码", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // Lets a context that is not an Activity start the call; ACTION_CALL also needs the
        // CALL_PHONE permission, and any exception from startActivity is passed on through the
        // throws clause.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 发送电子邮件
     *
     * @param context    上下文
     * @param email_to   邮件发送到的地址
     * @param subject    邮件的主题
     * @param email_body 邮件的内容
     */
    public static void sendEmail(Context context, String email_to, String subject,
                                 String email_body) {
        // 调用系统发email

        Intent email = new Intent(android.content.Intent.ACTION_SEND);

        // Each extra is added only when it is not null; the chooser is then shown with an empty
        // title.
        if (email_to != null) {
            email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email_to});
        }
        if (subject != null) {
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        }
        if (email_body != null) {
            email.putExtra(android.content.Intent.EXTRA_TEXT, email_body);
        }
        email.setType("text/html");
        context.startActivity(Intent.createChooser(email, ""));

    }

    public static String getMacAddress() {
        String macAddress = null;
        // Returns a fixed placeholder when init() has not run or the connection info has no
        // address, so this never returns null.
        if (sWifiManager == null) {
            macAddress = "12:34:56:78:9A:BC";
        } else {
            WifiInfo info = sWifiManager.getConnectionInfo();
            if (info != null) {
                macAddress = info.getMacAddress();
            }
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = "12:34:56:78:9A:BC";
            }
        }
        return macAddress;
    }

    public static void openWiFi(Context context) {
        // The open_wifi flag in this preferences file controls both this method and
        // resetWiFiStatus.
        SharedPreferences sp = context.getSharedPreferences("obbetor", Context.MODE_PRIVATE);
        boolean isOpenWifi = sp.getBoolean("open_wifi", false);
        if (isOpenWifi) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            boolean isWifiOn = wifiManager.isWifiEnabled();
            // Saves the state from before enabling as wifi_on for resetWiFiStatus to restore;
            // commit writes it synchronously before Wi-Fi is changed.
            sp.edit().putBoolean("wifi_on", isWifiOn).commit();

            if (!isWifiOn) {
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    public static boolean isWiFiOpen(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static void resetWiFiStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("obbetor", Context.MODE_PRIVATE);
        boolean isOpenWifi = sp.getBoolean("open_wifi", false);
        if (isOpenWifi) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            // Restores the saved state; if openWiFi never saved it, wifi_on defaults to false and
            // Wi-Fi is switched off.
            wifiManager.setWifiEnabled(sp.getBoolean("wifi_on", false));
        }
    }
}
