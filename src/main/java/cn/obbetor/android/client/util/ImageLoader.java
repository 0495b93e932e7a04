/*
 * Static helpers that start Glide loads into an ImageView, or skip the load and log when the host
 * can't be used. The plain loaders check for a null context, a destroyed activity or a fragment
 * without an activity. The rounded loaders build a RoundedBitmapTransformation with a dp-based
 * radius and per-corner square flags, then load a Bitmap at high priority so that Bitmap
 * transformation applies.
 */
package cn.obbetor.android.client.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.jk.ad.utils.LogUtils;

public class ImageLoader {

    public static void loadImage(Context context, String url, ImageView imageView) {
        if (context != null) {
            Glide.with(context).load(url).into(imageView);
        } else {
            LogUtils.e("glide", " 加载图片context为空");
        }

    }

    /**
     * A destroyed activity is skipped rather than passed to Glide.with; the activity itself must
     * not be null.
     */
    public static void loadImage(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            Glide.with(activity).load(url).into(imageView);
        } else {
            LogUtils.e("glide", " 加载图片context为空");
        }

    }

    /**
     * The fragment must be attached, which is checked through getActivity, before Glide.with binds
     * the load to it.
     */
    public static void loadImage(Fragment fragment, String url, ImageView imageView) {
        if (fragment != null && fragment.getActivity() != null) {
            Glide.with(fragment).load(url).into(imageView);
        } else {
            LogUtils.e("glide", " 加载图片context为空");
        }
    }

    /**
     * 默认加载圆角.
     */
    public static void loadRoundedImage(Context context, String imageUrl, ImageView imageView, int radius) {
        // Uses no placeholder or error resource and a null config, which leaves all four corners
        // rounded.
        loadRoundedImageWithCorners(context, imageUrl, 0, 0, imageView, radius, null);
    }

    /**
     * 本地资源方式加载圆角图片.
     */
    public static void loadRoundedResource(Context context, int resId, ImageView imageView, int radius) {
        loadRoundedResourceWithCorners(context, resId, imageView, radius, null);
    }

    /**
     * radius is in dp and goes through DensityUtil.dp2px. A CornerConfig flag set to true keeps
     * that corner square, in the order left-top, right-top, left-bottom, right-bottom.
     */
    public static void loadRoundedImageWithCorners(Context context, String imageUrl, int placeHolderId, int errorId, ImageView imageView, int radius, CornerConfig config) {
        RoundedBitmapTransformation roundedTransform = new RoundedBitmapTransformation(context, DensityUtil.dp2px(context, (float) radius));
        if (config == null) {
            roundedTransform.setSquareCorners(false, false, false, false);
        } else {
            roundedTransform.setSquareCorners(config.leftTop, config.rightTop, config.leftBottom, config.rightBottom);
        }
        RequestOptions requestOptions = new RequestOptions()
                .priority(Priority.HIGH)//设置优先级
                .transform(roundedTransform);//自定义转换方式
        // placeholder and error are set on the Bitmap request first, and requestOptions is then
        // merged in with apply.
        Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .placeholder(placeHolderId)
                .error(errorId)
                .apply(requestOptions)
                .into(imageView);
    }

    public static void loadRoundedResourceWithCorners(Context context, int resId, ImageView imageView, int radius, CornerConfig config) {
        RoundedBitmapTransformation roundedTransform = new RoundedBitmapTransformation(context, DensityUtil.dp2px(context, (float) radius));
        if (config == null) {
            roundedTransform.setSquareCorners(false, false, false, false);
        } else {
            roundedTransform.setSquareCorners(config.leftTop, config.rightTop, config.leftBottom, config.rightBottom);
        }
        RequestOptions requestOptions = new RequestOptions()
                .priority(Priority.HIGH)//设置优先级
                .transform(roundedTransform);//自定义转换方式

        // Goes through the Integer overload, which treats the value as a raw or drawable resource
        // id.
        Glide.with(context)
                .asBitmap()
                .load(Integer.valueOf(resId))
                .apply(requestOptions)
                .into(imageView);
    }

    /**
     * Per-corner flags passed to RoundedBitmapTransformation.setSquareCorners; true keeps that
     * corner square.
     */
    public static class CornerConfig {

        boolean leftTop;
        boolean rightTop;
        boolean leftBottom;
        boolean rightBottom;

        public CornerConfig(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
            this.leftTop = leftTop;
            this.rightTop = rightTop;
            this.leftBottom = leftBottom;
            this.rightBottom = rightBottom;
        }

    }
}
