/*
 * Date and time helpers built on shared SimpleDateFormat instances, which mostly use the device's
 * default time zone and locale. Timestamps written as yyyy-MM-dd HH:mm:ss are parsed to epoch
 * milliseconds for differences, elapsed-time text and range checks. Strings of epoch milliseconds
 * are parsed to a long and formatted with one of the static patterns. HH:mm clock times become
 * minutes of the day for daily windows that may cross midnight. Bad input is mostly absorbed:
 * unparsable numbers become 0, and parse failures yield 0, null or an empty string, depending on
 * the method.
 */
package cn.obbetor.android.client.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * 完整时间格式化.
     * yyyy-MM-dd HH:mm:ss
     */
    public static final SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 时间分钟格式化.
     * yyyy-MM-dd HH:mm
     */
    public static final SimpleDateFormat dateTimeMinuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    /**
     * 点分隔时间格式化.
     * yyyy.MM.dd HH:mm
     */
    public static final SimpleDateFormat dotDateTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    /**
     * 斜杠分隔时间格式化.
     * yyyy/MM/dd HH:mm
     */
    public static final SimpleDateFormat slashDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    /**
     * 月日中文时间格式化.
     * MM月dd日
     */
    public static final SimpleDateFormat chineseMonthDayFormat = new SimpleDateFormat("MM月dd日");

    /**
     * 日期时间格式化
     * yyyy-MM-dd
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 月日时间时间格式化.
     * MM-dd HH:mm
     */
    public static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * 月日中文时间加星期时间格式化.
     * MM月dd日 HH:mm(E)
     */
    public static final SimpleDateFormat chineseWeekdayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm(E)");
    public static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");

    /**
     * 计算日期差
     */
    public static long daysBetween(long orig, long target) {
        // Counts whole days, truncated, so times 36 hours apart give 1; an orig later than target
        // gives 0 instead of a negative count.
        if (orig > target) {
            return 0;
        }
        return (target - orig) / 86400000L;
    }

    /**
     * 计算两个分钟数之间的差，返回单位为小时
     * 注：本方法未考虑跨天的情况。
     *
     * @param startTime 分钟数
     * @param endTime   分钟数
     */
    public static String minutesBetween(String startTime, String endTime) {
        int startTimeInt = parseIntOrZero(startTime);
        int endTimeInt = parseIntOrZero(endTime);

        // Integer division truncates toward zero: 60 and 150 give 90 minutes, returned as "1", and
        // an end before the start gives, for example, -90, returned as "-1".
        int duration = endTimeInt - startTimeInt;
        return "" + duration / 60;

    }

    /**
     * 计算改时刻在一天中的第几分钟
     * 格式必须为： HH:mm
     */
    public static int parseMinutesOfDay(String time) {
        try {
            // "08:30" gives 8 * 60 + 30 = 510. Text without a colon throws at segments[1] and,
            // like a null argument, is caught and gives 0; non-numeric parts count as 0.
            String[] segments = time.split(":");
            return parseIntOrZero(segments[0]) * 60 + parseIntOrZero(segments[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    private static int parseIntOrZero(String string) {
        return parseIntOrDefault(string, 0);
    }

    /**
     * null, empty or non-numeric text, including text with spaces or a decimal point, gives the
     * default instead of throwing.
     */
    private static int parseIntOrDefault(String string, int deft) {
        try {
            if (!TextUtils.isEmpty(string)) {
                return Integer.parseInt(string);
            }
        } catch (Exception ignored) {
        }
        return deft;
    }

    private static long parseLongOrDefault(String string, long deft) {
        try {
            if (!TextUtils.isEmpty(string)) {
                return Long.parseLong(string);
            }
        } catch (Exception ignored) {
        }
        return deft;
    }

    private static long parseMillisOrZero(String millis) {
        return parseLongOrDefault(millis, 0);
    }

    /**
     * 格式化当前时间
     */
    public static String formatNow() {
        return formatTime(fullDateTimeFormat, System.currentTimeMillis());
    }

    /**
     * These formatters take epoch milliseconds as text; unparsable text becomes 0 and so formats
     * the epoch instant in the local time zone.
     */
    public static String formatMonthDayTime(String millis) {
        return formatTime(monthDayTimeFormat, parseMillisOrZero(millis));
    }

    /**
     * HH:mm 格式化时间
     */
    public static String formatHourMinute(String millis) {
        return formatTime(hourMinuteFormat, parseMillisOrZero(millis));
    }

    public static String formatWeekdayTime(long millis) {
        return formatTime(chineseWeekdayTimeFormat, millis);
    }

    /**
     * 计算两个时间之前间隔的毫秒
     *
     * @param startTime yyyy-MM-dd HH:mm:ss
     * @param endTime   yyyy-MM-dd HH:mm:ss
     * @return 毫秒
     */
    public static long millisBetween(String startTime, String endTime) {
        try {
            SimpleDateFormat format = fullDateTimeFormat;
            // A parse failure returns 0, which looks the same as two equal times.
            long start = format.parse(startTime).getTime();
            long end = format.parse(endTime).getTime();
            return end - start;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String formatElapsed(String startText, String endText, boolean withColon) {
        try {
            SimpleDateFormat format = fullDateTimeFormat;
            long start = format.parse(startText).getTime();
            long end = format.parse(endText).getTime();
            long duration = end - start;
            // Minutes are not capped at 60: 3,725,000 ms is 62 minutes and 5 seconds, which prints
            // as "62:05" with withColon.
            long minutes = duration / 60000;
            long seconds = duration % 60000 / 1000;
            if (withColon) {
                return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
            } else {
                return String.format(Locale.getDefault(), "%02d分钟%02d秒", minutes, seconds);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // null means that one of the two texts could not be parsed.
        return null;
    }

    public static String minutesDiffText(String startText, String endText) {
        try {
            SimpleDateFormat format = fullDateTimeFormat;
            long start = format.parse(startText).getTime();
            long end = format.parse(endText).getTime();
            long duration = end - start;
            long minutes = duration / 60000;
            // %2d pads to two characters with a space, so 5 minutes becomes " 5" before the unit.
            return String.format(Locale.getDefault(), "%2d分钟", minutes);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 判定当前时间是否在startTime和endTime范围内，若是，返回true；其他情况，false
     *
     * @param startTime yyyy-MM-dd HH:mm:ss
     * @param endTime   yyyy-MM-dd HH:mm:ss
     */
    public static boolean isNowBetween(String startTime, String endTime) {
        long startAt = parseTime(fullDateTimeFormat, startTime);
        long endAt = parseTime(fullDateTimeFormat, endTime);

        SimpleDateFormat format = fullDateTimeFormat;
        // Formatting and then reparsing the current time drops its milliseconds, so the comparison
        // works at second precision. Both bounds are inclusive, and an empty or unparsable bound
        // counts as 0.
        long currentTime = parseTime(format, formatTime(format, System.currentTimeMillis()));

        if (currentTime >= startAt && currentTime <= endAt) {
            return true;
        }

        return false;
    }

    public static long parseTime(SimpleDateFormat dateFormat, String time) {
        // Empty text, or text the format cannot parse, gives 0 rather than an exception.
        if (TextUtils.isEmpty(time)) {
            return 0L;
        }
        try {
            return dateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public static String formatDateWithPattern(Date time, String pattern) {
        // Builds a new formatter on each call, so any pattern works and nothing is shared; an
        // invalid pattern throws IllegalArgumentException.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(time);
    }

    /**
     * 将毫秒值转为特定的时间格式（mm:ss）
     */
    public static String formatMinuteSecond(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // GMT+0 makes the value a duration rather than a clock time. mm holds minutes within the
        // hour, so 3,661,000 ms prints "01:01" and whole hours are dropped.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return formatter.format(new Date(millis));
    }

    public static String formatHourMinuteOf(long millis) {
        // Unlike formatMinuteSecond, this uses the default time zone, so it shows the local clock
        // time of the instant.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(new Date(millis));
    }

    /**
     * 格式化秒时间格式
     */
    public static String formatDuration(long seconds) {
        StringBuilder durationText = new StringBuilder();
        // Hours appear only from 3600 seconds up, while minutes and seconds always take two
        // digits: 3725 gives "01:02:05", 65 gives "01:05" and 5 gives "00:05".
        if (seconds >= 3600) {
            long value = seconds / 3600;
            seconds -= value * 3600;
            if (value < 10) {
                durationText.append("0");
            }
            durationText.append(value).append(":");
        }
        if (seconds >= 60) {
            long value = seconds / 60;
            seconds -= value * 60;
            if (value < 10) {
                durationText.append("0");
            }
            durationText.append(value).append(":");
        } else {
            durationText.append("00").append(":");
        }

        if (seconds < 10) {
            durationText.append("0");
        }
        durationText.append(seconds);
        return durationText.toString();
    }

    /**
     * 格式化时间戳
     */
    public static String formatTime(SimpleDateFormat format, long millis) {
        return format.format(new Date(millis));
    }

    /**
     * 将时间转换为时间戳（单位：秒）
     *
     * @param time yyyy-MM-dd HH:mm:ss
     * @return 时间戳
     */
    public static String toUnixSeconds(String time) {
        try {
            // Truncates to whole seconds; any failure, including null text, returns an empty
            // string.
            long millis = fullDateTimeFormat.parse(time).getTime();
            return String.valueOf(millis / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatChineseMonthDay(String pickTime) {
        return formatTime(chineseMonthDayFormat, parseMillisOrZero(pickTime));
    }

    public static String formatDotDateTime(String time) {
        return formatTime(dotDateTimeFormat, parseMillisOrZero(time));
    }

    public static String formatDate(String time) {
        return formatTime(dateFormat, parseMillisOrZero(time));
    }

    public static String formatSlashDateTime(String time) {
        return formatTime(slashDateTimeFormat, parseMillisOrZero(time));
    }

    /**
     * 根据日期（yyyy-MM-dd）返回星期
     */

    public static String getWeekdayName(String startTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar c = Calendar.getInstance();

        try {
            c.setTime(formatter.parse(startTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes weekDays. If parsing
        // failed, the calendar still holds the current time, which gives today's name.
        int weekday = c.get(Calendar.DAY_OF_WEEK) - 1;
        return weekday < 0 ? weekDays[0] : weekDays[weekday];
    }

    public static String formatMinuteDateTime(String dateStr) {
        return formatTime(dateTimeMinuteFormat, parseMillisOrZero(dateStr));
    }

    /**
     * 判定某个时间点是否在startTime和endTime之内
     *
     * @param startTime HH:mm
     * @param endTime   HH:mm
     */
    public static boolean isInTimeWindow(Date date, String startTime, String endTime) {
        boolean isInTime = false;
        // Uses only the local hour and minute of date; its day is ignored.
        int curMinutes = date.getHours() * 60 + date.getMinutes();
        int start = parseMinutesOfDay(startTime);
        int end = parseMinutesOfDay(endTime);

        // When end is after start, the window excludes start and includes end: for 09:00-18:00,
        // 09:00 is out and 18:00 is in.
        if (end > start) {
            if (curMinutes <= start) {
                isInTime = false;
            } else if (curMinutes > end) {
                isInTime = false;
            } else {
                isInTime = true;
            }
        } else {
            // Otherwise the window wraps past midnight, with 24:00 counted as 1440. For
            // 22:00-06:00, 23:00 and 05:00 are in and 06:00 is out; when start equals end, every
            // minute except that one is in.
            int midnight = parseMinutesOfDay("24:00");
            if ((curMinutes > start && curMinutes <= midnight)
                    || (curMinutes >= 0 && curMinutes < end)) {
                isInTime = true;
            } else {
                isInTime = false;
            }
        }
        return isInTime;
    }

    /**
     * 判定当前时间点是否在startTime和endTime之内
     *
     * @param startTime HH:mm
     * @param endTime   HH:mm
     */
    public static boolean isCurrentTimeInSlot(String startTime, String endTime) {

        return isInTimeWindow(new Date(), startTime, endTime);
    }

}
