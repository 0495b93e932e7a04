package cn.obbetor.android.client.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import cn.obbetor.android.client.R;

/** Older helpers that util/AppUtil, TimeUtils and the rest have no equivalent for. */
public class Utils {

    public static String linkString(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String s : parts) {
            if (s != null) sb.append(s);
        }
        return sb.toString();
    }

    /** A number text without trailing zeros: "12.50" gives "12.5", "8.00" gives "8"; not a number stays as it is. */
    public static String getNumberByplicy(String number) {
        try {
            BigDecimal d = new BigDecimal(number.trim()).stripTrailingZeros();
            return d.signum() == 0 ? "0" : d.toPlainString();
        } catch (Exception e) {
            return number;
        }
    }

    /** The same booking id always gives the same notification id. */
    public static int createNotifyIdByBookingId(String bookingId) {
        try {
            return (int) Long.parseLong(bookingId.trim());
        } catch (Exception e) {
            return bookingId == null ? 0 : bookingId.hashCode() & 0x7fffffff;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" cut to its date. */
    public static String subDatetimeStr(String datetime) {
        return cut(datetime, 10);
    }

    /** "yyyy-MM-dd HH:mm:ss" cut to the minute. */
    public static String subDatetimeStrToMinute(String datetime) {
        return cut(datetime, 16);
    }

    private static String cut(String s, int len) {
        if (s == null) return "";
        return s.length() > len ? s.substring(0, len) : s;
    }

    /** The server's message, or the check-network text when there is none. */
    public static String convertErrorMsg(Context context, int state, String message) {
        return TextUtils.isEmpty(message) ? context.getString(R.string.check_network) : message;
    }

    /** The parameters as key=value pairs sorted by key and joined by "&". */
    public static String toSort(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** Reads the stream to its end; size is a first buffer size hint (0 for the default). */
    public static byte[] readBtyeStream(InputStream is, int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(size > 0 ? size : 4096);
        byte[] buf = new byte[4096];
        try {
            for (int n; (n = is.read(buf)) != -1; ) out.write(buf, 0, n);
        } finally {
            is.close();
        }
        return out.toByteArray();
    }
}
