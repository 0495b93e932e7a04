package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The side menu's sliding panel: a vertical LinearLayout that the menu moves as a whole. */
public class ScrollChangedLinearLayout extends LinearLayout {

    public ScrollChangedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
