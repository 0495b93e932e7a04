/*
 * Formats a float price to two decimals in the default locale and drops a zero fraction. Depending
 * on the method, it then adds the 元 unit, a caller suffix, or a colour span over the number. Each
 * method repeats the same trimming step on its own.
 */
package cn.obbetor.android.client.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * 金额格式化
 *
 */
public class PriceFormatter {
    /**
     * 手动加上"元"的单位
     */
    public static String formatPriceWithUnit(float price) {
        // Formats to two decimals in the default locale and drops a ".00" (or ",00") tail. 12.0f
        // gives "12" but 12.5f gives "12.50". The other methods here repeat this step.
        String result = String.format(Locale.getDefault(), "%.2f", price);
        if (!TextUtils.isEmpty(result) && (result.endsWith(".00") || result.endsWith(",00"))) {
            // Splitting on '.' or ',' keeps only the integer part; %.2f adds no grouping
            // separators, so the decimal mark is the only one.
            result = result.split("[.,]")[0];
        }
        return String.format("%s元", result);
    }

    /**
     * 不带“元”
     */
    public static String formatPrice(float price) {
        String result = String.format(Locale.getDefault(), "%.2f", price);
        if (!TextUtils.isEmpty(result) && (result.endsWith(".00") || result.endsWith(",00"))) {
            result = result.split("[.,]")[0];
        }
        return String.format("%s", result);
    }

    /**
     * 带后缀 不带“元”
     */
    public static String formatPriceWithSuffix(float price, String suffix) {
        String result = String.format(Locale.getDefault(), "%.2f", price);
        if (!TextUtils.isEmpty(result) && (result.endsWith(".00") || result.endsWith(",00"))) {
            result = result.split("[.,]")[0];
        }
        // The suffix is joined into the format pattern, so a '%' inside it is read as a format
        // specifier.
        return String.format("%s" + suffix, result);
    }

    /**
     * 包含"元"和指定的颜色style
     */
    public static SpannableString formatPriceColored(float price, int color) {
        String result = String.format(Locale.getDefault(), "%.2f", price);
        if (!TextUtils.isEmpty(result) && (result.endsWith(".00") || result.endsWith(",00"))) {
            result = result.split("[.,]")[0];
        }
        SpannableString spannable = new SpannableString(String.format("%s元", result));
        // The span covers only the number. For example, 12.5f gives "12.50元" with the first five
        // characters coloured and 元 left plain. INCLUSIVE_INCLUSIVE makes text inserted at either
        // end of the span take the colour too.
        spannable.setSpan(new ForegroundColorSpan(color), 0, result.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * 只是指定的颜色style  不含“元”
     */
    public static SpannableString formatPriceColoredWithSuffix(float price, int color, String suffix) {
        String price1 = String.format(Locale.getDefault(), "%.2f", price);
        if (!TextUtils.isEmpty(price1) && (price1.endsWith(".00") || price1.endsWith(",00"))) {
            price1 = price1.split("[.,]")[0];
        }
        // Same pattern as formatPriceWithSuffix; the colour covers the number but not the suffix.
        SpannableString spannable = new SpannableString(String.format("%s" + suffix, price1));
        spannable.setSpan(new ForegroundColorSpan(color), 0, price1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }


}
