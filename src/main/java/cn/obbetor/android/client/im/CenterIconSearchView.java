/*
 * Draws a search icon and a fixed hint string, centered together, over an EditText while the field
 * holds no text. The constructor reads the styled attributes for icon size, hint color and hint
 * size, and only then builds the Paint from them, so initAttributes must run before initPaint. The
 * icon drawable is loaded on attach and released on detach. Each onDraw lets EditText draw as
 * usual and then adds the hint layer on top.
 */
package cn.obbetor.android.client.im;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.obbetor.android.client.R;

public class CenterIconSearchView extends EditText {

    /**
     * The black initial value never reaches the paint: initAttributes replaces it with the styled
     * color or a gray default before initPaint reads it.
     */
    private int textColor = 0xFF000000;
    // 图标大小
    private float iconSize = 0;
    private Drawable searchIcon;
    // 搜索地点文字大小
    private float textSize = 0;
    // 字绘
    private Paint textPaint;

    public CenterIconSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        initPaint();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenterIconSearchView);
        float density = context.getResources().getDisplayMetrics().density;
        // The default turns 18dp into pixels with rounding, e.g. density 2 gives 36.5f, which
        // setBounds later truncates to 36.
        iconSize = a.getDimension(0, 18 * density + 0.5f);
        textColor = a.getColor(1, 0xFF848484);
        textSize = a.getDimension(2, 14 * density + 0.5f);
        // The TypedArray is released here, so every attribute must be read above this line.
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The icon is loaded once per attachment. If loading fails, searchIcon stays null and
        // drawHint draws only the text.
        if (searchIcon == null) {
            try {
                searchIcon = getContext().getResources().getDrawable(R.drawable.search);
                searchIcon.setBounds(0, 0, (int) iconSize, (int) iconSize);
            } catch (Exception e) {
                // ignore.
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the callback drops the drawable's link back to this view, and nulling the field
        // makes the next attach load it again.
        if (searchIcon != null) {
            searchIcon.setCallback(null);
            searchIcon = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHint(canvas);
    }

    private void initPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    private void drawHint(Canvas canvas) {
        String hint = "搜索地点";
        if (getText().toString().length() == 0) {
            float hintWidth = textPaint.measureText(hint);
            float hintHeight = getTextHeight(textPaint);
            // The icon, an 8px gap and the text are centered as one block, e.g. width 400, icon 36
            // and text 100 give left (400-36-100-8)/2 = 128.
            float left = (getWidth() - iconSize - hintWidth - 8) / 2;
            float top = (getHeight() - iconSize) / 2;
            canvas.save();
            // The scroll offsets are added because the canvas passed to onDraw is already shifted
            // by the scroll, so the hint stays fixed in view.
            canvas.translate(getScrollX() + left, getScrollY() + top);

            if (searchIcon != null) {
                searchIcon.draw(canvas);
            }
            // The baseline centers a text box of hintHeight in the view and subtracts the font
            // bottom. It also subtracts top because the canvas is already translated by it. E.g.
            // height 100, hintHeight 20, bottom 4 and top 32 give (100-40)-4-32 = 24, which is 56
            // in view coordinates.
            canvas.drawText(hint, iconSize + 8,
                    (getHeight() - (getHeight() - hintHeight) / 2) - textPaint.getFontMetrics().bottom - top,
                    textPaint);
            canvas.restore();
        }
    }

    /**
     * Uses the full extent from top to bottom of the font, which is larger than ascent plus
     * descent.
     */
    public float getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.bottom - fontMetrics.top;
    }
}
