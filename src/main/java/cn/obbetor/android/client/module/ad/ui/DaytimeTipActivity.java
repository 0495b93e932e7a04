/*
 * Shows a dismissible overlay that pages through locally stored welcome ads, then finishes with
 * RESULT_OK. After the first layout pass, one posted task loads the ad config, builds one page per
 * item that has an image URL, and plays the open animation. pageItems is filled in the same order
 * as the pager's pages, so the page listener and the open animation can look up an item by page
 * position. Every way of closing goes through closeWithAnimation, whose closing flag makes later
 * calls do nothing. A DismissEvent is posted on the ad event bus when the activity is destroyed.
 */
package cn.obbetor.android.client.module.ad.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import cn.obbetor.android.base.app.Activity;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.HomeAdManager;
import cn.obbetor.android.client.ad.model.AdConfig;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.ActionType;
import cn.obbetor.android.client.tracking.AdItem;
import cn.obbetor.android.client.tracking.AdPosition;
import cn.obbetor.android.client.tracking.AdTracker;
import cn.obbetor.android.client.ui.event.DismissEvent;
import cn.obbetor.android.client.ui.view.AdPagerHelper;
import cn.obbetor.android.client.widgets.PageControl;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.HomeKeyWatcher;
import cn.obbetor.android.client.util.ImageLoader2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ViewMapping(R.layout.activity_daytime_tip)
public class DaytimeTipActivity extends Activity implements View.OnClickListener {

    private Logger log = Logger.create("DaytimeTipActivity");
    @ViewMapping(R.id.rl_daytime_tip)
    protected RelativeLayout tipLayout;
    /**
     * Set once the close animation starts and never cleared, so taps, the home key and onDestroy
     * can all call closeWithAnimation without starting it twice.
     */
    private boolean closing = false;
    /**
     * Holds the config from the last successful load; the pages are built from the config passed
     * to showPages, not from this field.
     */
    private AdConfig adData;
    /**
     * Stays null when no item has an image URL, and both animation methods then fall back: closing
     * finishes at once and opening is skipped.
     */
    private AdPagerHelper pagerHelper;
    /** The items that got a page, in page order. */
    private final List<AdItem> pageItems = new ArrayList<>();
    private View rootView;

    private void closeWithAnimation() {
        if (closing) {
            // animation already triggered
            return;
        }
        closing = true;
        // With no pager, or no arrow view in it, there is nothing to animate, so the activity
        // finishes without waiting for an animation.
        if (pagerHelper == null) {
            finishWithResult();
            return;
        }
        final View ivArr = pagerHelper.getArrowView();
        final PageControl pageControl = pagerHelper.getPageControl();

        if (ivArr == null) {
            finishWithResult();
            return;
        }

        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.pop_alpha_out);
        fadeOut.setDuration(250);
        // Fill-after keeps the faded, scaled-out state on screen until finish, so the views do not
        // flash back before the window goes away.
        fadeOut.setFillAfter(true);

        Animation out = AnimationUtils.loadAnimation(this, R.anim.scale_top_right);
        out.setFillAfter(true);
        out.setDuration(250);

        // Only the scale-out animation on the tip layout finishes the activity; both animations
        // are 250 ms, so the fade ends at about the same time.
        out.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                pageControl.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                finishWithResult();
            }
        });

        rootView.startAnimation(fadeOut);
        tipLayout.startAnimation(out);
    }

    private void finishWithResult() {
        // The result is set here as well as in the home-key path, so the caller gets RESULT_OK
        // however the overlay closes.
        setResult(RESULT_OK, new Intent());
        finish();
        // Turns off the system exit transition because the custom scale-out has already played.
        overridePendingTransition(0, 0);
    }

    private void playOpenAnimation() {
        Logger.d("AD_Slideshow", "doOpenAnimate");
        // loadAds runs just before this in the same posted task, so the open animation plays only
        // if the ad callback had already set pagerHelper.
        if (pagerHelper == null) {
            Logger.d("AD_Slideshow", "doOpenAnimate1");
            return;
        }
        final PageControl pageControl = pagerHelper.getPageControl();
        final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeIn.setDuration(250);
        fadeIn.setFillAfter(true);

        final Animation in = AnimationUtils.loadAnimation(this, R.anim.scale_bottom_left);
        in.setFillAfter(true);
        in.setDuration(250);

        // The page indicator stays hidden while the ad scales in. It appears at the end, when the
        // first page's item's exposure is reported under C_HOME_ADS1.
        in.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                Logger.d("AD_Slideshow", "doOpenAnimate end");
                if (pageControl != null) {
                    Logger.d("AD_Slideshow", "doOpenAnimate end1");
                    pageControl.setVisibility(View.VISIBLE);
                    if (pageItems.size() > 0) {
                        AdItem adItem = pageItems.get(0);
                        if (adItem != null) {//曝光
                            AdTracker.track(adItem, AdPosition.C_HOME_ADS1, ActionType.Show);
                        }
                    }
                }

            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (pageControl != null) {
                    pageControl.setVisibility(View.INVISIBLE);
                }
            }

            public void onAnimationRepeat(Animation animation) {

            }

        });

        rootView.startAnimation(fadeIn);
        tipLayout.startAnimation(in);
    }

    private HomeKeyWatcher homeKeyWatcher;

    /**
     * Created lazily once and reused, so each onStart registers the same watcher that the matching
     * onStop unregisters.
     */
    private void initHomeKeyWatcher() {
        if (homeKeyWatcher == null) {
            homeKeyWatcher = new HomeKeyWatcher(this);
            homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {

                @Override
                public void onRecentAppsPressed() {
                    log.info("onHomeBtnLongPress");
                }

                @Override
                public void onHomeKeyPressed() {
                    log.info("onHomeBtnPress");

                    // Sets the result before starting the close animation; if the close is already
                    // running, only the result is set again.
                    setResult(RESULT_OK, new Intent());
                    closeWithAnimation();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Taps on the root view, the tip layout or the close button all start the same close
        // animation.
        switch (view.getId()) {
            case R.id.rl_daytime_tip:
                closeWithAnimation();
                break;
            case R.id.btn_close:
                closeWithAnimation();
                break;
            case R.id.id_daytime_container:
                closeWithAnimation();
                break;
        }

    }

    /**
     * Left empty so the back key is ignored; the overlay closes only by tap, by the home key, or
     * by finishing.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // ViewMapUtil inflates the layout from the class annotation and fills the annotated
        // fields, so tipLayout is usable right after this call.
        rootView = ViewMapUtil.map(this);
        setContentView(rootView);
        rootView.setOnClickListener(this);
        tipLayout.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        // Posting to the decor view defers loading and the open animation until the window is
        // attached and laid out, so the animations run on measured views.
        getWindow().getDecorView().post(() -> {
            loadAds(this);
            playOpenAnimation();
        });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // When the close animation already ran, the closing flag makes this call return at once.
        closeWithAnimation();
        AppGlobals.adEventBus.post(new DismissEvent(true));
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // When the home screen exists, its map markers are refreshed and its dim-behind flag is
        // cleared while this overlay is in the foreground.
        if (HomeActivity.sInstance != null) {
            HomeActivity.mapView.updateMarkers();
            HomeActivity.sInstance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 半透明黑色遮盖层
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHomeKeyWatcher();
        homeKeyWatcher.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        homeKeyWatcher.unregister();
    }

    private void loadAds(Context context) {
        Logger.d("AD_Slideshow", "loadLocalScrollPagerPics");
        // The listener either builds pages on success or finishes the activity on failure; an
        // empty or null welcome list on success builds nothing.
        HomeAdManager.getInstance().initLocalPics(new HomeAdManager.LoadListener() {

            public void onSuccess(AdConfig data) {
                Logger.d("AD_Slideshow", "loadLocalScrollPagerPics onSuccess");
                adData = data;
                List<AdItem> items = data.welcomeNew;
                if (items != null && items.size() > 0) {
                    Logger.d("AD_Slideshow", "loadLocalScrollPagerPics2");
                    // Only the first item's link is reported as a "welcome.view" event, and only
                    // when that link is not empty.
                    if (!TextUtils.isEmpty(data.welcomeNew.get(0).getLink())) {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("img", data.welcomeNew.get(0).getLink());
                        EventTracker.track("welcome.view", hashMap);
                        Logger.d("AD_Slideshow", "loadLocalScrollPagerPics3");
                    }
                    if (data.welcomeNew.get(0) != null) {
                        Logger.d("AD_Slideshow", "loadLocalScrollPagerPics4");
                    }
                    showPages(context, data);
                    Logger.d("AD_Slideshow", "loadLocalScrollPagerPics5");
                }
            }

            public void onFail() {
                Logger.d("AD_Slideshow", "loadLocalScrollPagerPics onFail");
                finish();
            }
        });

    }

    /**
     * Items whose image URL is null or blank after trimming get no page, so page positions count
     * only the kept items; for items A with no image, then B and C, the pages are B and C and
     * pageItems is [B, C].
     */
    public void showPages(Context context, AdConfig data) {
        final List<AdItem> items = data.welcomeNew;
        // An empty or null list closes the activity right away, without animation and without
        // setting a result.
        if (items == null || items.size() == 0) {
            finish();
            return;
        }
        List<View> views = new ArrayList<>();
        // Cleared before refilling so pageItems stays aligned with the views passed to setupPager.
        pageItems.clear();
        for (int i = 0; i < items.size(); i++) {
            View view = View.inflate(context, R.layout.daytime_guide_tip_pic, null);
            ImageView image = (ImageView) view.findViewById(R.id.iv_daytime_pic);
            image.setVisibility(View.VISIBLE);

            final AdItem adItem = items.get(i);

            // A null item gets a null URL, so it is skipped like an empty one, and the click
            // listener below is only created for non-null items.
            String url = adItem != null && adItem.getImageUrl() != null ? adItem.getImageUrl().trim() : null;
            if (!TextUtils.isEmpty(url)) {
                image.setVisibility(View.VISIBLE);
                // Loads the image with 6 dp corners and shows the default drawable until it
                // arrives; load failures are only logged.
                ImageLoader2.loadRoundImage(image, DensityUtil.dp2px(EDJApp.getInstance(), 6f), R.drawable.adsdefault, url, new ImageLoader2.ImageLoadListener() {

                    public void onError() {
                        Logger.d("TUIKit", " >>> 轮播图加载失败");
                    }

                    public void onSuccess() {
                        Logger.d("TUIKit", " >>> 轮播图加载成功");
                    }
                });

                image.setTag(url);
                image.setOnClickListener(v -> {
                    // Repeated quick taps are dropped, so one tap opens the link and reports
                    // tracking once.
                    if (AppUtil.isFastClick()) {
                        return;
                    }
                    String siteUrl = adItem.getLink();
                    if (!TextUtils.isEmpty(siteUrl)) {
                        // The overlay closes only when openUrlFromGlobal returns true; the click
                        // is reported either way.
                        if (AppGlobals.orderApi.openUrlFromGlobal(siteUrl)) {
                            finishWithResult();
                        }
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("img", siteUrl);
                        EventTracker.track("welcome.click", hashMap);
                    }
                    // The ad click is reported even when the item has no link, using the position
                    // code stored on the item.
                    AdTracker.track(adItem, AdPosition.fromCode(adItem.getPosition()), ActionType.Click);
                });
                views.add(view);
                pageItems.add(adItem);
            }
        }
        setupPager(views);
    }

    private void setupPager(List<View> views) {
        // No views means pagerHelper stays null, which the open and close animations check for.
        if (views.size() > 0) {
            pagerHelper = new AdPagerHelper();
            RelativeLayout adLayout = (RelativeLayout) pagerHelper.createView(this, views, AdPagerHelper.BannerType.DAYTIME_TIP);
            // Clears any earlier content so the layout holds a single pager view.
            tipLayout.removeAllViews();
            tipLayout.addView(adLayout);
            pagerHelper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float offset, int offsetPos) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The position indexes pageItems directly, which is valid because pageItems
                    // holds exactly the items that got a page, in order; with pages [B, C],
                    // position 1 reports C.
                    AdItem adItem = pageItems.get(position);

                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("img", adItem.getLink());
                    EventTracker.track("welcome.roll", hashMap);//滚动点击

                    AdTracker.track(adItem, AdPosition.fromCode(adItem.getPosition()), ActionType.Show);
                }

            });
        }

    }
}
