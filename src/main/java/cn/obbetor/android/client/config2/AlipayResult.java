/*
 * Splits the raw answer on ';' and keeps the value of each part shaped key={value} whose key is
 * one of the three known names. Any other part is ignored. Absent values stay null, except the
 * status, which the getter reports as "".
 */
package cn.obbetor.android.client.config2;

import android.text.TextUtils;

/** Alipay's answer "resultStatus={9000};result={...};memo={...}"; 9000 means paid. */
public class AlipayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(String raw) {
        // For null or empty input, all three fields stay null.
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        for (String part : raw.split(";")) {
            int open = part.indexOf("={");
            // A part with no "={" or no closing "}" is skipped.
            if (open < 0 || !part.endsWith("}")) {
                continue;
            }
            // The key is trimmed, so a space after ';' still matches.
            String key = part.substring(0, open).trim();
            // For "resultStatus={9000}", open is 12 and the value is substring(14, 18), which is
            // "9000".
            String value = part.substring(open + 2, part.length() - 1);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            } else if ("memo".equals(key)) {
                memo = value;
            }
        }
    }

    /**
     * Returns "" instead of null, so callers can compare the status without a null check.
     */
    public String getResultStatus() { return resultStatus == null ? "" : resultStatus; }
    public String getResult() { return result; }
    public String getMemo() { return memo; }
}
