/*
 * Static helpers shared by the syncmap bubbles. style gives a layout a white rounded background
 * and padding. addText appends a single-line TextView with a size in sp and a colour. show sets a
 * line's text and hides the line when the text is empty.
 */
package cn.obbetor.android.client.module.maps.syncmap;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shared look of the order map's info windows: a white rounded bubble of text lines. */
final class InfoBubble {

    private InfoBubble() {
    }

    static void style(LinearLayout bubble) {
        // Sizes are in dp and scaled by density. At density 2, the corner radius is 12 px and the
        // padding is 16 px at the sides and 8 px at the top and bottom.
        float d = bubble.getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xffffffff);
        bg.setCornerRadius(6 * d);
        bubble.setBackground(bg);
        int p = (int) (8 * d);
        bubble.setPadding(p, p / 2, p, p / 2);
    }

    static TextView addText(LinearLayout bubble, float sp, int color) {
        TextView text = new TextView(bubble.getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(color);
        text.setSingleLine(true);
        bubble.addView(text);
        return text;
    }

    static void show(TextView view, CharSequence text) {
        view.setText(text);
        // GONE rather than INVISIBLE, so an empty line takes no space. A null text counts as
        // empty.
        view.setVisibility(TextUtils.isEmpty(text) ? TextView.GONE : TextView.VISIBLE);
    }
}
