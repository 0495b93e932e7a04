/*
 * Picasso transformation that swaps each bitmap for AppUtil's round version, and "circle" keys the
 * transformed result in Picasso's cache.
 */
package cn.obbetor.android.client.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/** Picasso transformation that cuts images (avatars) to a circle. */
public class ImageTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap round = AppUtil.toRoundBitmap(source);
        // Picasso needs the input recycled when a different bitmap is returned, and left alone
        // when the same one comes back.
        if (round != source) source.recycle();
        return round;
    }

    @Override
    public String key() {
        return "circle";
    }
}
