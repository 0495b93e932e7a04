/*
 * A Glide Bitmap transformation that crops the centre of the source to the target's aspect ratio,
 * at source resolution, and paints it as a rounded rectangle. The crop size is worked out first
 * and the radius is rescaled to it. A pooled or new ARGB_8888 bitmap is then filled through a
 * bitmap shader, and corners flagged square are painted over. The flags are read at transform time
 * and default to false, which leaves every corner rounded.
 */
package cn.obbetor.android.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class RoundedBitmapTransformation implements Transformation<Bitmap> {

    /**
     * Supplies the output bitmaps; the returned resource gives its bitmap back to this pool when
     * Glide recycles it.
     */
    private BitmapPool bitmapPool;
    private float radius;

    private boolean squareLeftTop;
    private boolean squareRightTop;
    private boolean squareLeftBottom;
    private boolean squareRightBottom;

    public RoundedBitmapTransformation(Context context, float radius) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    /**
     * true keeps that corner square.
     */
    public void setSquareCorners(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        this.squareLeftTop = leftTop;
        this.squareRightTop = rightTop;
        this.squareLeftBottom = leftBottom;
        this.squareRightBottom = rightBottom;
    }

    /**
     * 按目标宽高比例截取源图中间区域，并按比例换算圆角半径.
     */
    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width;
        int height;
        // Wider targets first keep the full source width, then fall back to the full height if the
        // ratio needs more rows than the source has. Example: a 1000x800 source with a 300x100
        // target gives 1000x333; a 1000x200 source would need 333 rows, so it gets 600x200
        // instead.
        if (outWidth > outHeight) {
            width = source.getWidth();
            height = (int) (source.getWidth() * ((float) outHeight / outWidth));
            if (height > source.getHeight()) {
                height = source.getHeight();
                width = (int) (source.getHeight() * ((float) outWidth / outHeight));
            }
        } else if (outWidth < outHeight) {
            height = source.getHeight();
            width = (int) (source.getHeight() * ((float) outWidth / outHeight));
            if (width > source.getWidth()) {
                width = source.getWidth();
                height = (int) (source.getWidth() * ((float) outHeight / outWidth));
            }
        } else {
            width = Math.min(source.getWidth(), source.getHeight());
            height = width;
        }
        // The crop stays at source scale, so the radius is multiplied by height/outHeight to keep
        // its size relative to the target: 10 becomes 33.3 for a 333-row crop and a 100 px target.
        float radius = this.radius * ((float) height / outHeight);


        Bitmap bitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        // Centres the crop by shifting the shader by half of the cut-off width and height, for
        // example dy = (800 - 333) / 2 = 233.
        int dx = (source.getWidth() - width) / 2;
        int dy = (source.getHeight() - height) / 2;
        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);
        final RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());

        canvas.drawRoundRect(rectF, radius, radius, paint);

        // Each flagged corner gets a radius-sized square filled with the same shader, which covers
        // the curve with the image pixels underneath.
        if (squareLeftTop) {
            canvas.drawRect(0f, 0f, radius, radius, paint);
        }
        if (squareRightTop) {
            canvas.drawRect(canvas.getWidth() - radius, 0f, canvas.getWidth(), radius, paint);
        }
        if (squareLeftBottom) {
            canvas.drawRect(0f, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }
        if (squareRightBottom) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
        }
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
