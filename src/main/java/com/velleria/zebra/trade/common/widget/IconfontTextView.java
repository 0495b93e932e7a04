/*
 * Loads the icon font once into a static field shared by every instance and applies it in the
 * constructor.
 */
package com.velleria.zebra.trade.common.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

// A TextView drawing icon glyphs from assets/iconfont.ttf when the app ships that font.
public class IconfontTextView extends TextView {
    private static Typeface iconFont;

    public IconfontTextView(Context context) {
        this(context, null);
    }

    public IconfontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If loading fails, the view keeps its default typeface and the field stays null, so the
        // next instance tries again.
        if (iconFont == null) {
            try {
                iconFont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
            } catch (Exception e) {
                return;
            }
        }
        setTypeface(iconFont);
    }
}
