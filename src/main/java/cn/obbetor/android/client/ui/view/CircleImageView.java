/*
 * Image view that measures itself as a square and, for bitmap drawables, paints the bitmap through
 * a shader into a circle filling that square; other drawables use normal ImageView drawing.
 * onMeasure sets the radius that onDraw reads, so the circle has radius 0 until the view is
 * measured.
 */
package cn.obbetor.android.client.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class CircleImageView extends ImageView
{

    private Paint paint;

    //控件半径
    private int radius;

    // 放大或缩小的比例
    private float scale;

    public CircleImageView(Context context)
    {
        super(context);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        paint = new Paint();
        Drawable drawable = getDrawable();
        // 需要绘制的图片
        if(drawable instanceof BitmapDrawable)
        {

            // Only a BitmapDrawable can be drawn here. Any other drawable type is drawn by the superclass.
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            // 已知图片宽度，需要将该图片的宽度缩小或者放大到的宽度目标，根据这些计算出要放大的比例
            scale = radius * 2.0F / Math.min(bitmap.getHeight(), bitmap.getWidth());

            Matrix matrix = new Matrix();

            matrix.setScale(scale, scale);
            bitmapShader.setLocalMatrix(matrix);

            paint.setShader(bitmapShader);

            canvas.drawCircle(radius, radius, radius, paint);
        }
        else
        {
            super.onDraw(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The smaller measured side becomes both dimensions, e.g. 200x160 becomes 160x160 with
        // radius 80. For odd sizes the radius rounds down.
        int size = Math.min(width, height);
        radius = size / 2;

        // 正方形模式
        setMeasuredDimension(size, size);

    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

}
