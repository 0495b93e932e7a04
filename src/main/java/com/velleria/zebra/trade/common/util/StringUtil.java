/*
 * True only when the text has a non-whitespace character; null, "" and "  " all give false.
 */
package com.velleria.zebra.trade.common.util;

public class StringUtil {
    public static boolean isNotEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }
}
