/*
 * Applies color and size from a custom font-like tag while Html.fromHtml parses. On each opening
 * tag it records where the text starts and the tag's attributes. On the matching closing tag it
 * spans that range of the output. Two stacks used in step keep nested tags paired.
 */
package cn.obbetor.android.client.util;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.XMLReader;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Html tag handler for a renamed font tag (e.g. "myfont"), so that its color and size attributes
 * (size in dp) are applied, which Html.fromHtml's own font tag ignores for size.
 */
public class FontTagHandler implements Html.TagHandler {

    private final String tag;
    /**
     * Attribute pairs of the tags still open, pushed and popped together with starts.
     */
    private final Deque<String[]> open = new ArrayDeque<>();
    private final Deque<Integer> starts = new ArrayDeque<>();

    public FontTagHandler(String tag) {
        this.tag = tag;
    }

    @Override
    public void handleTag(boolean opening, String name, Editable output, XMLReader xmlReader) {
        // Other tags are left to Html's default handling.
        if (!tag.equalsIgnoreCase(name)) return;
        if (opening) {
            starts.push(output.length());
            open.push(new String[]{attribute(xmlReader, "color"), attribute(xmlReader, "size")});
            return;
        }
        // A closing tag with no recorded opening tag is dropped.
        if (starts.isEmpty()) return;
        int start = starts.pop();
        String[] attrs = open.pop();
        int end = output.length();
        try {
            if (attrs[0] != null) {
                output.setSpan(new ForegroundColorSpan(Color.parseColor(attrs[0])), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (attrs[1] != null) {
                // The "px" or "dp" suffix is stripped and the number is used as dip. For example,
                // size="14px" gives a 14 dip span. One bad value, such as an unparseable color,
                // ends the whole try, so later spans for that tag are skipped.
                output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(attrs[1].replace("px", "").replace("dp", "").trim()), true),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /** The attribute of the element being opened, read from the parser's current element. */
    private static String attribute(XMLReader reader, String name) {
        try {
            // Reads the TagSoup parser's private fields by reflection, because the parser's
            // attributes aren't passed to handleTag.
            Object element = field(reader, "theNewElement");
            Object atts = field(element, "theAtts");
            String[] data = (String[]) field(atts, "data");
            int length = (Integer) field(atts, "length");
            for (int i = 0; i < length; i++) {
                // The attribute array holds five slots per attribute. Slot 1 is compared as the
                // name, and slot 4 is returned as the value.
                if (name.equalsIgnoreCase(data[i * 5 + 1])) return data[i * 5 + 4];
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
