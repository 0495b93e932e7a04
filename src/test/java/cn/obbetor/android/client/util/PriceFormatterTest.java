/*
 * Checks PriceFormatter's output: formatPriceWithUnit turns 12.0 into 12元, formatPrice keeps 12.5
 * as 12.50, and formatPriceColored gives the text 8元 with a colour span that stops after the
 * digit.
 */
package cn.obbetor.android.client.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PriceFormatterTest {
    @Test
    public void dropsZeroCentsAndKeepsOthers() {
        assertEquals("12元", PriceFormatter.formatPriceWithUnit(12.0f));
        assertEquals("12.50", PriceFormatter.formatPrice(12.5f));
    }

    @Test
    public void coloursOnlyTheNumber() {
        SpannableString s = PriceFormatter.formatPriceColored(8f, 0xffff0000);
        ForegroundColorSpan span = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
        assertEquals("8元", s.toString());
        // With the text 8元, a span ending at 1 covers the 8 but not the 元 unit.
        assertEquals(1, s.getSpanEnd(span));
    }
}
