/*
 * Wraps Glide calls for the app. View loads use the view's context and can report to an
 * ImageLoadListener through wrap. Bitmap, preload, cache and clear calls use the application
 * instance, so they don't depend on any screen. preloadImages counts its downloads down and
 * reports once when the last one finishes.
 */
package cn.obbetor.android.client.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.obbetor.android.client.EDJApp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/** Loads remote images (through Glide) into views, bitmaps and the disk cache. */
public class ImageLoader2 {

    public interface ImageLoadListener {
        void onSuccess();

        void onError();
    }

    public static void loadImage(ImageView view, int placeholder, String url, ImageLoadListener listener) {
        // The listener may be null.
        Glide.with(view.getContext()).load(url).placeholder(placeholder).listener(wrap(listener)).into(view);
    }

    public static void loadRoundImage(ImageView view, int radius, int placeholder, String url, ImageLoadListener listener) {
        // Math.max keeps the radius at least 1, because RoundedCorners rejects a radius of zero or
        // less. A radius of 0 becomes 1 px.
        Glide.with(view.getContext()).load(url).placeholder(placeholder).transform(new RoundedCorners(Math.max(1, radius)))
                .listener(wrap(listener)).into(view);
    }

    /** Hands over the bitmap, or null when it can't be loaded. */
    public static void loadBitmap(String url, final ListenerUtil.ResultCallback<Bitmap> callback) {
        // The callback receives either the bitmap or null, once per load.
        Glide.with(EDJApp.getInstance()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                callback.onResult(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onResult(null);
            }

            // The bitmap has already gone to the callback, so nothing held here needs releasing.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /** Downloads all images into the cache; true once every one of them arrived. */
    public static void preloadImages(final ListenerUtil.ResultCallback<Boolean> callback, final String... urls) {
        // Counts the downloads not yet finished. Each target lowers it once, on success or on
        // failure.
        final AtomicInteger left = new AtomicInteger(urls.length);
        // With no URLs, no target ever finishes, so true is reported at once.
        if (urls.length == 0 && callback != null) callback.onResult(true);
        // Any failure sets this to false for good. For example, with three URLs where one fails,
        // the count goes 3, 2, 1, 0 and the callback receives false.
        final boolean[] ok = {true};
        for (String url : urls) {
            Glide.with(EDJApp.getInstance()).downloadOnly().load(url).into(new CustomTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                    done();
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    ok[0] = false;
                    done();
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                private void done() {
                    // Only the download that brings the count to zero calls the callback.
                    if (left.decrementAndGet() == 0 && callback != null) callback.onResult(ok[0]);
                }
            });
        }
    }

    /** Starts downloading one image into the disk cache (the splash answer arrives on the main thread). */
    public static void cacheImage(String url) {
        // The returned future is not kept, so no one waits on it.
        Glide.with(EDJApp.getInstance()).downloadOnly().load(url).submit();
    }

    public static void clearCache() {
        // Glide's clearDiskCache must run off the main thread, so it gets its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(EDJApp.getInstance()).clearDiskCache();
            }
        }).start();
    }

    private static RequestListener<Drawable> wrap(final ImageLoadListener listener) {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (listener != null) listener.onError();
                // Returning false lets Glide still put the image or error drawable into the
                // target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (listener != null) listener.onSuccess();
                return false;
            }
        };
    }
}
