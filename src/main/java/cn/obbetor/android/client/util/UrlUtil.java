package cn.obbetor.android.client.util;

/** Tidies links that arrive from pushes, ads, deep links and web pages; checks typed codes. */
public class UrlUtil {

    /** Never null: surrounding white space and quotes removed. */
    public static String clean(String url) {
        if (url == null) return "";
        String s = url.trim();
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1).trim();
        }
        return s;
    }

    /** HTML-escaped ampersands and inner spaces made URL-safe. */
    public static String format(String url) {
        return clean(url).replace("&amp;", "&").replace(" ", "%20");
    }

    /** A login verification code: 4 to 6 digits. */
    public static boolean isVerifyCode(String code) {
        return code != null && code.trim().matches("\\d{4,6}");
    }
}
