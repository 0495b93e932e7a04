/*
 * Styles a TextView as a tag: its text, a shared text and outline color, a rounded outline drawn
 * fresh on each call, and the selected state.
 */
package cn.obbetor.android.client.module.order.ui.comment;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/** Look of a selectable tag: outlined grey, or orange when selected. */
final class TagStyle {

    private TagStyle() {
    }

    static void apply(TextView view, CharSequence text, boolean selected) {
        view.setText(text);
        int color = selected ? 0xffff6a00 : 0xff999999;
        view.setTextColor(color);
        GradientDrawable bg = new GradientDrawable();
        // The corner radius is 16 dp, while the 2 px stroke is not scaled by density.
        bg.setCornerRadius(view.getResources().getDisplayMetrics().density * 16);
        bg.setStroke(2, color);
        view.setBackground(bg);
        view.setSelected(selected);
    }
}
