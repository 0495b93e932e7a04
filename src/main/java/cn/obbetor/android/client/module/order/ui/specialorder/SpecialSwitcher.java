/*
 * TextSwitcher that is also its own ViewSwitcher.ViewFactory: makeView builds each child TextView
 * the switcher flips between, single-line, vertically centred, 13 sp and opaque. The constructor
 * does not register the factory, so children exist only after setFactory(this) is called on it.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/** TextSwitcher of the special-order tips; SpecialOrderTipView gives it the factory of its text views. */
public class SpecialSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public SpecialSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View makeView() {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setSingleLine(true);
        // The size is in sp, so it follows the user's font-scale setting.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text.setTextColor(0xff333333);
        return text;
    }
}
