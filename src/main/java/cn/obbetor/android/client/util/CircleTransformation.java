/*
 * Glide bitmap transformation that cuts the centred square out of the source bitmap and paints it
 * as a circle onto an ARGB_8888 bitmap from Glide's pool. Its equals, hashCode and disk cache key
 * are all fixed. As a result, every instance counts as the same transformation when Glide looks up
 * cached results.
 */
package cn.obbetor.android.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CircleTransformation extends BitmapTransformation {

    private static final String PACKAGE_KEY = "cn.obbetor.android.client";

    /**
     * Bytes fed into the disk cache key. They are encoded once with Glide's key charset, so each
     * updateDiskCacheKey call reuses them.
     */
    private static final byte[] PACKAGE_KEY_BYTES = PACKAGE_KEY.getBytes(Key.CHARSET);

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleTransformation;
    }

    /**
     * Ignores outWidth and outHeight: the output side is the shorter source side. For example, a
     * 200x100 source gives a 100x100 circle cut from x 50, y 0.
     */
    @Override
    protected Bitmap transform(@androidx.annotation.NonNull BitmapPool pool, @androidx.annotation.NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // size为圆形图片的直径
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        //截取bitmap的中间部分的正方形用于转换为圆形
        Bitmap squared = Bitmap.createBitmap(toTransform, (toTransform.getWidth() - size) / 2, (toTransform.getHeight() - size) / 2, size, size);

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP on both axes repeats edge pixels if the shader is sampled past the square, and
        // anti-aliasing smooths the circle's rim.
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(PACKAGE_KEY_BYTES);
    }

    @Override
    public int hashCode() {
        return -761102656;
    }
}
