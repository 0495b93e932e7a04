/*
 * Singleton that reads HomeAdManager's cached ad config on every call, so getAdType and show each
 * reflect the cache at that moment; it keeps no ad state of its own.
 */
package cn.obbetor.android.client.biz.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.obbetor.android.client.ad.model.AdConfig;
import cn.obbetor.android.client.config2.HomeAdManager;

/** Shows the first banner image of the cached ad config in a screen's ad slot. */
public class AdManager {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_BANNER = 1;

    private static AdManager instance;

    /**
     * Lazy and synchronized, so concurrent first calls still create one instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public int getAdType(Context context) {
        return getBanner() != null ? TYPE_BANNER : TYPE_NONE;
    }

    public void show(Activity activity, ViewGroup container, int type) {
        // Cleared first so repeated calls never stack images in the slot.
        container.removeAllViews();
        String banner = getBanner();
        // The cache is read again here, so a banner gone since getAdType still hides the slot.
        if (type != TYPE_BANNER || banner == null) {
            container.setVisibility(View.GONE);
            return;
        }
        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setVisibility(View.VISIBLE);
        // The image loader fetches and sets the bitmap asynchronously after the slot is already
        // visible.
        ImageLoader.getInstance().displayImage(banner, image);
    }

    private String getBanner() {
        AdConfig config = HomeAdManager.getInstance().getCache();
        // Null when the config or its list is missing or empty; otherwise the first entry, the
        // image address given to the loader.
        return config != null && config.banners != null && !config.banners.isEmpty() ? config.banners.get(0) : null;
    }
}
