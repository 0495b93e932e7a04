/*
 * Builds its three children in code, each 48 dp tall: square icons pinned to the left and right
 * edges, and a single-line title centred over the whole bar. The icons' clicks and the right
 * icon's visibility are set through the wrappers below. The right icon starts with no image.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

// The chat screen's top bar: back icon on the left, title in the middle, an optional icon on the right.
public class TitleBarLayout extends RelativeLayout {
    private final ImageView leftIcon;
    private final TextView title;
    private final ImageView rightIcon;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp converted to pixels; it is the bar height and the side of both square icons.
        int height = ScreenUtil.getPxByDp(48);
        leftIcon = new ImageView(context);
        leftIcon.setImageResource(R.drawable.btn_title_back);
        // CENTER draws the icon at its own size in the middle of the 48 dp square, so the whole
        // square takes taps.
        leftIcon.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams lp = new LayoutParams(height, height);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(leftIcon, lp);

        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        // The title is centred in the parent rather than between the icons, so a long title can
        // overlap them.
        lp.addRule(CENTER_IN_PARENT);
        addView(title, lp);

        rightIcon = new ImageView(context);
        rightIcon.setScaleType(ImageView.ScaleType.CENTER);
        lp = new LayoutParams(height, height);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightIcon, lp);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Exposes the title TextView for styling beyond setTitle.
     */
    public TextView getMiddleTitle() {
        return title;
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        leftIcon.setOnClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setRightIconVisible(int visibility) {
        rightIcon.setVisibility(visibility);
    }
}
