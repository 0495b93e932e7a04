/*
 * Static helpers over the telephony and Wi-Fi system services for device identifiers, network
 * generation, dialing, mail and Wi-Fi toggling. init stores the two services that getPhoneNumber,
 * getNetworkGeneration, getSimSerial, getDeviceId and getWifiMacAddress read, so it has to run
 * before them. When AppHelper.canReadDeviceInfo is false or nothing can be read, getDeviceId and
 * getMacAddress return fixed placeholder strings. resolveImei turns a MAC address into 15 digits:
 * a 14-digit number built from its last five fields, plus a Luhn check digit from imeiCheckDigit.
 */
package cn.obbetor.android.client.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.obbetor.android.client.AppHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.common.log.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;

public class PhoneUtils {

    private static TelephonyManager telephonyManager;
    private static WifiManager wifiManager;

    private static Logger logger = Logger.create("PhoneFunc");

    public static void init(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static String getPhoneNumber() {
        return telephonyManager != null ? telephonyManager.getLine1Number() : null;
    }

    /**
     * Maps the radio type to 1 for GPRS, EDGE and HSDPA, to 2 for CDMA, 1xRTT, EVDO_0 and EVDO_A,
     * and to 0 for any other type. Unlike getPhoneNumber, it does not null-check telephonyManager.
     */
    public static int getNetworkGeneration() {
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return 1;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return 2;
        }
        return 0;
    }

    /**
     * A null or empty serial becomes "", so callers never get null from here.
     */
    public static String getSimSerial() {
        String result = telephonyManager.getSimSerialNumber();
        return TextUtils.isEmpty(result) ? "" : result;
    }

    /**
     * The first non-empty id read is kept in EDJApp.currentAddress and returned on later calls
     * without asking the telephony service again. Exceptions from the read are printed and fall
     * through to the placeholder.
     */
    public static String getDeviceId() {

        if (!AppHelper.canReadDeviceInfo()) {
            return "123456789";
        }

        if (!TextUtils.isEmpty(EDJApp.currentAddress)) {
            return EDJApp.currentAddress;
        }

        try {
            if (telephonyManager != null) {
                EDJApp.currentAddress = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return !TextUtils.isEmpty(EDJApp.currentAddress) ? EDJApp.currentAddress : "123456789";
    }


    /**
     * 获取Mac地址
     */
    public static String getMacAddress() {
        if (!AppHelper.canReadDeviceInfo()) {
            return "12:34:56:78:9A:BC";
        }

        String str = null;
        // Up to API 22 the MAC comes from WifiManager; newer systems read it from sysfs instead.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            str = getWifiMacAddress();
        } else {
            //兼容6.0以上系统，读取mac地址
            str = readWlanMacFromSys();
        }

        return TextUtils.isEmpty(str) ? "12:34:56:78:9A:BC" : str;
    }


    /**
     * Returns null for empty input, a field count other than six, or a parse failure. pieces[0] is
     * skipped: pieces[5] is the lowest byte and pieces[1] is shifted up 32 bits, so two-hex-digit
     * fields fit in 40 bits and %014d pads them to 14 digits. Example: "xx:00:00:00:01:00" gives
     * 256, then "00000000000256", then check digit 8, so the result is "000000000002568".
     */
    private static String parseWlanMac(String wlanAddr) {
        String result = "";
        if (TextUtils.isEmpty(wlanAddr)) {
            return null;
        }

        try {
            String[] pieces = wlanAddr.split(":");
            Long v;
            if (pieces.length == 6) {
                v = AppUtil.parseHex(pieces[5])
                        | (AppUtil.parseHex(pieces[4]) << 8)
                        | (AppUtil.parseHex(pieces[3]) << 16)
                        | (AppUtil.parseHex(pieces[2]) << 24)
                        | (AppUtil.parseHex(pieces[1]) << 32);


                result += String.format("%014d", v);
                result += String.format("%d", imeiCheckDigit(result));

            } else {
                logger.debug("Wrong number of elements in wlan mac addr file " + wlanAddr);
            }
        } catch (NumberFormatException nfe) {
            logger.debug("Unable to convert wlan mac string " + wlanAddr + " to numbers");
        } catch (Exception ex) {
            logger.debug("Exception" + ex + "\nWhen parsing wlan macaddr " + wlanAddr);
        }

        if (result == null || result.length() == 0) {
            result = null;
        }

        return result;
    }

    /**
     * Luhn check over exactly 14 digits; any other length throws IllegalArgumentException. Digits
     * at odd positions are doubled, and two-digit results are summed digit by digit. The check
     * digit is 10 minus the total mod 10, or 0 when that is 0. Example: "00000000000256" sums 4 +
     * 5 + (1+2) = 12, giving 8.
     */
    private static int imeiCheckDigit(String imei) throws IllegalArgumentException {
        // Calculate check digit
        int check = 0;
        int sum = 0;

        if (imei.length() != 14) {
            throw new IllegalArgumentException("IMEI Calculate Check digit, wrong length of imei");
        }

        for (int index = 0; index < imei.length(); index++) {
            String c = imei.substring(index, index + 1);
            int temp = Character.digit(c.charAt(0), 10);
            // Luhn algorithm
            if (index % 2 != 0) {
                temp *= 2;
            }
            sum = sum + (temp / 10) + (temp % 10);
        }
        sum = sum % 10;
        if (sum != 0) {
            sum = 10 - sum;
        }
        check = sum;
        return check;
    }

    /**
     * 拨打电话
     */
    public static void dialPhone(Context context, String phoneNumber) throws Exception {
        // A null context does nothing, and an empty number shows a toast instead of dialing.
        if (context == null) {
            return;
        } else if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(context, "暂时无法获取呼叫号码", Toast.LENGTH_SHORT).show();
        } else {
            // ACTION_DIAL only opens the dialer with the number filled in. NEW_TASK lets a
            // non-Activity context start it.
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phoneNumber));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static String readFile(String fileName) throws Exception {
        FileReader fileReader = new FileReader(fileName);
        String contents = readAll(fileReader);
        fileReader.close();

        return contents;
    }

    /**
     * Reads 4096-char chunks until read returns -1. The reader is not closed here, while readFile
     * closes its own.
     */
    public static String readAll(Reader reader) throws Exception {
        char[] buffer = new char[4096];
        int readCount = reader.read(buffer);
        StringBuilder sb = new StringBuilder();
        while (readCount >= 0) {
            sb.append(buffer, 0, readCount);
            readCount = reader.read(buffer);
        }

        return sb.toString();
    }

    public static boolean isWifiEnabled2(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        return wifiManager.isWifiEnabled();
    }

    /**
     * Does nothing unless the "open_wifi" preference is set. It records the current Wi-Fi state
     * under "wifi_on" before switching Wi-Fi on, so restoreWifiState can put it back; call it
     * before restoring.
     */
    public static void enableWifi(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("obbetor", Context.MODE_PRIVATE);

        boolean open_wifi = preferences.getBoolean("open_wifi", false);
        if (!open_wifi) {
            return;
        }
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean lastWifiStatus = wifiManager.isWifiEnabled();
        preferences.edit().putBoolean("wifi_on", lastWifiStatus).commit();

        if (lastWifiStatus == false) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Also gated by "open_wifi". Sets Wi-Fi to the saved "wifi_on" value, which reads as false if
     * enableWifi never stored one.
     */
    public static void restoreWifiState(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("obbetor", Context.MODE_PRIVATE);

        boolean open_wifi = preferences.getBoolean("open_wifi", false);
        if (!open_wifi) {
            return;
        }

        boolean wifiOn = preferences.getBoolean("wifi_on", false);
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(wifiOn);

    }

    private static String readWlanMacFromSys() {
        String macSerial = "";
        String str = "";
        Process pp = null;
        LineNumberReader input = null;
        try {
            pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");

            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);

            // Keeps only the first line of the command's output, trimmed.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (pp != null) {
                pp.destroy();
            }
        }

        // When wlan0 gives nothing, falls back to the eth0 address, upper-cased and cut to the 17
        // characters of six colon-separated byte pairs. A read error there leaves the empty
        // string.
        if (macSerial == null || "".equals(macSerial)) {
            try {
                if (new File("/sys/class/net/eth0/address").exists()) {
                    return readFile("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return macSerial;
    }


    private static String getWifiMacAddress() {

        if (null == wifiManager) {
            return null;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return null != wifiInfo ? wifiInfo.getMacAddress() : null;
    }

    /**
     * Null arguments are simply left out of the intent; the chooser lets the user pick the sending
     * app.
     */
    public static void sendEmail(Context context, String email, String subject, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        if (email != null)
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        if (subject != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (content != null)
            intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/html");
        context.startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * A 15-character imei is returned unchanged. Anything else is replaced by the value derived
     * from macAddress, or by a fixed placeholder when that derivation gives null.
     */
    public static String resolveImei(String imei, String macAddress) {
        if (imei != null && imei.length() == 15) {
            return imei;
        }

        imei = parseWlanMac(macAddress);
        if (imei == null) {
            imei = "101010101010103";
        }

        return imei;
    }

    /**
     * Appends the Luhn digit only to 14-character input. Other lengths come back unchanged, and
     * empty or null input gives null.
     */
    public static String appendImeiCheckDigit(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return null;
        }

        return imei.length() == 14 ? imei + imeiCheckDigit(imei) : imei;
    }
}
