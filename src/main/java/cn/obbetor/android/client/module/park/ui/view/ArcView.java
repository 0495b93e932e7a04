/*
 * Draws a filled half-ellipse. A single anti-aliased fill paint is built at construction, and
 * onDraw sweeps the lower half of the oval that spans the view's full width and the top half of
 * its height, closing the shape through the oval's centre.
 */
package cn.obbetor.android.client.module.park.ui.view;

import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcView extends View {
    private Paint paint;

    public ArcView(Context context) {
        this(context, null);
    }

    public ArcView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Runs from the constructor, so paint is set before the first onDraw; calling it again
     * replaces the paint used by later draws.
     */
    public void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置填充样式
        paint.setStyle(Paint.Style.FILL);
        //设置画笔颜色
        paint.setColor(Color.parseColor("#3b414d"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 直接以测量规格作为宽高
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Sweeping 180 degrees clockwise from the 3 o'clock position with useCenter true fills the
        // lower half of the oval. For a 200x100 view the rect is 200x50, and the wedge's flat edge
        // runs along y=25 and bulges down to y=50.
        super.onDraw(canvas);
        //设置矩形参数
        RectF rect = new RectF(0, 0, width, height * 0.5f);
        //画圆弧
        canvas.drawArc(rect, 0, 180, true, paint);
    }
}
