/*
 * Builds the short Chinese status texts shown during a trip and colors the numeric part of most of
 * them with a foreground span. Each highlight starts at the character length of the fixed text
 * before the number, so changing a prefix requires changing the matching offset. The enum's single
 * constant serves as a stateless singleton.
 */
package cn.obbetor.android.client.map;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import cn.obbetor.android.client.util.PriceFormatter;

import java.util.Locale;

public enum TripTextFormatter {
    INSTANCE;

    /**
     * Values of 100 or more are shown in kilometres with one decimal, and smaller ones as whole
     * metres, so 1234 gives 1.2 and 56.7 gives 56. The span starts at 3, the prefix length, and
     * covers exactly the number.
     */
    public SpannableString formatDistanceFromUser(float distance) {
        boolean isMeter = distance >= 100;
        String data = isMeter ? String.format(Locale.getDefault(), "%.1f", distance / 1000) :
                String.format(Locale.getDefault(), "%d", (int) distance);
        String text = isMeter ? String.format("距离您%s公里", data) : String.format("距离您%s米", data);
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#44A7EF")), 3, 3 + data.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return sp;
    }

    public SpannableString formatWaitingState(boolean isFree) {
        return new SpannableString(isFree ? "免费等候中" : "有偿等候中");
    }

    /**
     * Delegates to PriceFormatter, with no unit switching or highlight.
     */
    public String formatDistance(float distance) {
        return PriceFormatter.formatPriceWithUnit(distance);
    }

    /**
     * Uses the same threshold and rounding as formatDistanceFromUser, but the prefix is four
     * characters, so the span starts at 4.
     */
    public SpannableString formatDistanceToDestination(float distance) {
        boolean isMeter = distance >= 100;
        String data = isMeter ? String.format(Locale.getDefault(), "%.1f", distance / 1000) :
                String.format(Locale.getDefault(), "%d", (int) distance);
        String text = isMeter ? String.format("距离终点%s公里", data) : String.format("距离终点%s米", data);
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#44A7EF")), 4, 4 + data.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return sp;
    }

    /**
     * The prefix here is two characters, so the span starts at 2.
     */
    public SpannableString formatDistanceToUser(float distance) {
        boolean isMeter = distance >= 100;
        String data = isMeter ? String.format(Locale.getDefault(), "%.1f", distance / 1000) :
                String.format(Locale.getDefault(), "%d", (int) distance);
        String text = isMeter ? String.format("距您%s公里", data) : String.format("距您%s米", data);
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#44A7EF")), 2, 2 + data.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return sp;
    }

    /**
     * The argument is divided by 60 and rounded up: 125 gives 2 with remainder 5, so 3, while 120
     * gives exactly 2.
     */
    public SpannableString formatArrivalEta(long minutes) {
        int remain = (int) (minutes / 60);
        if (minutes % 60 != 0) {
            remain++;
        }
        String data = String.valueOf(remain);
        String text = String.format("预计%s分钟到达", data);
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#44A7EF")), 2, 2 + data.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return sp;
    }

    /**
     * Uses the same round-up as formatArrivalEta; the four-character prefix puts the span at 4.
     */
    public SpannableString formatRemainingMinutes(long minutes) {
        int remain = (int) (minutes / 60);
        if (minutes % 60 != 0) {
            remain++;
        }
        String data = String.valueOf(remain);
        String text = String.format("预计还需%s分钟", data);
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#44A7EF")), 4, 4 + data.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return sp;
    }

    public SpannableString arrivedText() {
        return new SpannableString("司机已到达");
    }

    public SpannableString formatTimerState(boolean isFree) {
        return new SpannableString(isFree ? "即将开始计时" : "已开始计时");
    }

    /**
     * Below 60 the value is shown as minutes, from 1440 upward as days plus one more unit, and in
     * between as hours and minutes.
     */
    public SpannableString formatServiceDuration(long totalMinutes) {
        if (totalMinutes < 60L) {
            String data = String.valueOf(totalMinutes);
            String text = String.format("服务时长%s分钟", data);
            SpannableString sp = new SpannableString(text);
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#44A7EF")),
                    4, 4 + data.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return sp;
        } else if (totalMinutes >= 60L * 24) {
            int days = (int) (totalMinutes / (60 * 24));
            long remainder = totalMinutes - days * (60 * 24);
            int hours = (int) (remainder / 60);
            String dayData = String.valueOf(days);
            String hourData = String.valueOf(hours);
            int minutes = (int) (remainder - hours * 60);
            String minuteData = String.valueOf(minutes);
            String text = hours == 0 ? String.format("服务时长%s天%s分钟", dayData, minuteData) :
                    String.format("服务时长%s天%s小时", dayData, hourData);
            SpannableString sp = new SpannableString(text);
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#44A7EF")),
                    4,
                    4 + dayData.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // The second span skips the one-character day unit that follows the day number.
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#44A7EF")),
                    4 + dayData.length() + 1,
                    4 + dayData.length() + 1 + (hours == 0 ? minuteData : hourData).length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return sp;
        } else {
            // For 135 this gives 2 hours and 15 minutes; the second span skips the two-character
            // hour unit.
            int hours = (int) (totalMinutes / 60);
            int remainder = (int) (totalMinutes % 60);
            String hourData = String.valueOf(hours);
            String minuteData = String.valueOf(remainder);
            String text = String.format("服务时长%s小时%s分钟", hourData, minuteData);
            SpannableString sp = new SpannableString(text);
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#44A7EF")),
                    4,
                    4 + hourData.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(Color.parseColor("#44A7EF")),
                    4 + hourData.length() + 2, 4 + hourData.length() + 2 + minuteData.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return sp;
        }
    }

    /**
     * Splits seconds into minutes and seconds, so 125 gives 02:05 counting forward and 2:05
     * otherwise. Forward output stops at 99 minutes and the other form at 9999; beyond those
     * limits the result is an empty string.
     */
    public SpannableString formatTimer(boolean isForward, long durationSeconds) {
        long minutes = durationSeconds / 60;
        long remainder = durationSeconds % 60;
        String data = "";
        if (isForward) {
            if (minutes <= 99) {
                data = String.format(Locale.CHINA, "%02d:%02d", minutes, remainder);
            }
        } else {
            if (minutes <= 9999) {
                data = String.format(Locale.CHINA, "%d:%02d", minutes, remainder);
            }
        }
        return new SpannableString(data);
    }

    /**
     * Uses the same 100 threshold as the distance methods but takes whole metres, so 2500 gives
     * 2.5 and 80 gives 80. The span starts after the four-character prefix.
     */
    public SpannableString formatMileage(long meters) {
        boolean unit = meters >= 100;
        String data = unit ? String.format(Locale.getDefault(), "%.1f", meters / 1000f) :
                String.format(Locale.getDefault(), "%d", meters);
        String text = unit ? String.format("行驶里程%s公里", data) : String.format("行驶里程%s米", data);
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#44A7EF")), 4, 4 + data.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return sp;
    }

}
