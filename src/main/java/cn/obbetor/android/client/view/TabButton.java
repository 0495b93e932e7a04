/*
 * Wraps a TextView whose background is a GradientDrawable owned by this object. The constructor
 * sets the text, an optional left icon, the padding, the corner shape and the outline, and
 * setSelected later swaps the fill and text colours on that same drawable. The caller adds getView
 * to a horizontal row with createLayoutParams and wires the clicks; the selection state lives in
 * the view's own selected flag.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One segment of a row of tabs: the outer segments have rounded outer corners; the selected one is filled. */
public class TabButton {
    public enum TabAlignment { LEFT, MIDLE, RIGHT }

    private static final int COLOR = Color.parseColor("#FF8C00");
    private final TextView view;
    private final GradientDrawable background = new GradientDrawable();

    public TabButton(Context context, TabAlignment alignment, Drawable icon, String text) {
        view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        float d = context.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * d);
        view.setPadding(pad, pad, pad, pad);
        if (icon != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            view.setCompoundDrawablePadding(pad / 2);
        }
        // Radii come in x,y pairs from top-left clockwise, so LEFT rounds only the two left
        // corners by 4 dp, RIGHT only the two right ones, and MIDLE none.
        float r = 4 * d, left = alignment == TabAlignment.LEFT ? r : 0, right = alignment == TabAlignment.RIGHT ? r : 0;
        background.setCornerRadii(new float[]{left, left, right, right, right, right, left, left});
        // The outline is one dp wide but at least 1 px: at density 0.75 the cast gives 0, which is
        // raised to 1.
        background.setStroke(Math.max(1, (int) d), COLOR);
        view.setBackground(background);
        // Starts unselected, with a white fill and orange text.
        setSelected(false);
    }

    public View getView() {
        return view;
    }

    public void setSelected(boolean selected) {
        view.setSelected(selected);
        // Changing the colour of the drawable that is already the background redraws it, without
        // setting the background again.
        background.setColor(selected ? COLOR : Color.WHITE);
        view.setTextColor(selected ? Color.WHITE : COLOR);
    }

    public boolean isSelected() {
        return view.isSelected();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    /** Equal widths across the row. */
    public static LinearLayout.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    }
}
