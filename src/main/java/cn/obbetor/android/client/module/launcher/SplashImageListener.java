/*
 * Glide callback for the splash image. On success it sizes welcomeImage to the drawable's aspect
 * ratio at the view's current width, shows the image, and reports an ad Show event. It then shows
 * or hides the skip label according to splashCountdown. On failure it plays the loading animation,
 * clears the image cache when a remote splash URL was set, and clears the splash held in AppState.
 * Both callbacks return false, so Glide still does its own handling of the target.
 */
package cn.obbetor.android.client.module.launcher;

import androidx.annotation.Nullable;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.ActionType;
import cn.obbetor.android.client.tracking.AdItem;
import cn.obbetor.android.client.tracking.AdPosition;
import cn.obbetor.android.client.tracking.AdTracker;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.model.beans.Splash;
import cn.obbetor.android.client.util.ImageLoader2;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Reads and writes SplashActivity's package-visible fields directly, so it must stay in that
 * class's package.
 */
class SplashImageListener implements RequestListener<Drawable> {

    final SplashActivity splashActivity;

    SplashImageListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public boolean onResourceReady(Drawable bitmap, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Logger.d("SPLASH_AD", "mSplashTarget");
        if (bitmap != null) {
            Logger.d("SPLASH_AD", "mSplashTarget bitmap != null");
            if (splashActivity.welcomeImage != null) {
                int w = bitmap.getIntrinsicWidth();
                int h = bitmap.getIntrinsicHeight();
                double viewWidth = splashActivity.welcomeImage.getWidth();
                double imageWidth = w;
                // The 0.1 factors cancel, leaving view width divided by image width. For example,
                // a 1080 px view and a 540x960 drawable give a scale of 2.0 and a height of 1920.
                float displayScale = (float) (viewWidth * 0.1) / (float) (imageWidth * 0.1);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) splashActivity.welcomeImage.getLayoutParams();
                params.height = (int) (h * displayScale);
                splashActivity.welcomeImage.setLayoutParams(params);
                splashActivity.welcomeImage.setImageDrawable(bitmap);

                AdItem adItem = null;
                // With no configured splash, the event falls back to the default URL with an empty
                // tag and link.
                if (splashActivity.splash != null) {
                    adItem = AdItem.create();
                    adItem.position = AdPosition.C_LAUNCHER.getCode();
                    adItem.tag = splashActivity.splash.getTag();
                    adItem.imageUrl = splashActivity.splash.getSplashImageUrl();
                    // href is preferred. eventType is used only when href is empty.
                    adItem.link = !TextUtils.isEmpty(splashActivity.splash.href) ? splashActivity.splash.href
                            : splashActivity.splash.eventType;
                } else {
                    adItem = AdItem.create();
                    adItem.position = AdPosition.C_LAUNCHER.getCode();
                    adItem.tag = "";
                    adItem.imageUrl = splashActivity.defaultSplashUrl;
                    adItem.link = "";
                }
                AdTracker.track(adItem, AdPosition.C_LAUNCHER, ActionType.Show);
            }

            // A positive countdown shows "跳过Ns" (N being the countdown). Otherwise the label is
            // hidden and every pending message on splashHandler is cleared.
            if (splashActivity.splashCountdown > 0) {
                splashActivity.skipText.setText("跳过" + splashActivity.splashCountdown + "s");
                splashActivity.skipText.setVisibility(View.VISIBLE);
            } else {
                splashActivity.skipText.setVisibility(View.GONE);
                if (splashActivity.splashHandler != null) {
                    splashActivity.splashHandler.removeCallbacksAndMessages(null);
                }
            }
        }

        // Returning false also lets Glide set the drawable on its target in the normal way.
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        Logger.d("SPLASH_AD", "SplashActivity startEDJApp：网络闪屏图片加载失败，使用默认闪屏");
        splashActivity.playLoadingAnimation();
        // The cache is cleared only when a remote splash URL was the one that failed.
        if (splashActivity.splash != null && !TextUtils.isEmpty(splashActivity.splash.getSplashImageUrl())) {
            ImageLoader2.clearCache();
        }
        AppState.setSplash((Splash) null);

        return false;
    }

}
