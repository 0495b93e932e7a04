/*
 * Styles itself in the constructor, so it looks the same whether created in code or from XML: a
 * red rounded background, white 10 sp centred text and 4 dp side padding. setUnReadCount only sets
 * the text; showing or hiding the badge is up to the caller.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

// A red badge showing an unread count; counts above 99 read "99+".
public class UnreadCountTextView extends TextView {
    public UnreadCountTextView(Context context) {
        this(context, null);
    }

    public UnreadCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        // A 9 dp radius gives fully rounded ends to any badge up to 18 dp tall.
        bg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics()));
        setBackground(bg);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(pad, 0, pad, 0);
    }

    public void setUnReadCount(int count) {
        // Zero and negative counts are shown as written: 100 becomes 99+, while -1 stays -1.
        setText(count > 99 ? "99+" : String.valueOf(count));
    }
}
