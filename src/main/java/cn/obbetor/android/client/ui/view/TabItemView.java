/*
 * Wraps one TextView built in code as a tab: centred 15sp text, 12dp vertical padding and an
 * optional left icon. setChecked changes both the view's selected state and its text colour, and
 * createLayoutParams gives equal-weight slots so the tabs split a horizontal LinearLayout's width
 * evenly.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A tab of a text tab bar (left, middle or right); checked tabs are highlighted. */
public class TabItemView {

    public enum TabPosition { LEFT, MIDLE, RIGHT }

    private static final int COLOR_CHECKED = 0xffff6a00;
    private static final int COLOR_NORMAL = 0xff666666;

    private final TextView view;

    public TabItemView(Context context, TabPosition position, Drawable icon, String title) {
        view = new TextView(context);
        view.setText(title);
        view.setGravity(Gravity.CENTER);
        // setTextSize with a single argument uses sp units.
        view.setTextSize(15);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        if (icon != null) view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        // Starts unchecked so the normal colour is applied from the outset.
        setChecked(false);
    }

    public static LinearLayout.LayoutParams createLayoutParams() {
        // A width of 0 with weight 1 makes every tab in the row take an equal share.
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    }

    public View getView() {
        return view;
    }

    public void setChecked(boolean checked) {
        // Setting the selected state lets any state-list drawable on the view follow the checked
        // state as well.
        view.setSelected(checked);
        view.setTextColor(checked ? COLOR_CHECKED : COLOR_NORMAL);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
