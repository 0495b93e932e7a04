package cn.obbetor.android.client.util;

/** The booking time chosen on the older order screens, and its display. */
public class CheckUtil {

    private static long bookingTime;

    public static void setBookingTime(long millis) {
        bookingTime = millis;
    }

    public static long getBookingTime() {
        return bookingTime;
    }

    /** A date text and a time text shown together, e.g. "2014-05-01 12:30". */
    public static String formatTime(String date, String time) {
        return ((date == null ? "" : date) + " " + (time == null ? "" : time)).trim();
    }
}
