/*
 * Hosts an ad view from an external library that plays ads for the C_HOME_ADS position with
 * points, skip and animation turned on. showAd configures the view and its callbacks during
 * onCreate; any exception thrown there closes the activity at once. The activity closes when
 * playback is closed or when a clicked URL is opened, and each close sets RESULT_OK and posts a
 * DismissEvent on the ad event bus. Show and click events are reported through a single AdItem
 * that the callbacks share.
 */
package cn.obbetor.android.client.module.ad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.obbetor.android.base.app.Activity;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.ActionType;
import cn.obbetor.android.client.tracking.AdItem;
import cn.obbetor.android.client.tracking.AdPosition;
import cn.obbetor.android.client.tracking.AdTracker;
import cn.obbetor.android.client.ui.event.DismissEvent;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.HomeKeyWatcher;

import com.jk.ad.view.ad.AdView;
import com.jk.ad.view.config.InnerConfig;
import com.jk.ad.view.config.OutConfig;

@ViewMapping(R.layout.activity_jike_daytime_tip)
public class JikeDaytimeTipActivity extends Activity {

    @ViewMapping(R.id.id_jike_daytime_ad)
    private AdView adView;
    private View rootView;

    /**
     * Every close path of this activity goes through here, so the result and the DismissEvent are
     * sent whichever way the ad ends.
     */
    private void closeAndFinish() {
        Logger.d("JIKEAD", " >>> jike轮播图关闭");
        setResult(RESULT_OK, new Intent());
        finish();
        AppGlobals.adEventBus.post(new DismissEvent(true));
        overridePendingTransition(0, 0);
    }

    private HomeKeyWatcher homeKeyWatcher;

    private void initHomeKeyWatcher() {
        if (homeKeyWatcher == null) {
            homeKeyWatcher = new HomeKeyWatcher(this);
            homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {

                @Override
                public void onRecentAppsPressed() {

                }

                @Override
                public void onHomeKeyPressed() {
                    // Pressing home only sets the result; the activity is not finished here.
                    setResult(RESULT_OK, new Intent());

                }
            });
        }
    }

    /**
     * Left empty so the back key does nothing; the ad view's close callback or an opened link ends
     * the activity.
     */
    @Override
    public void onBackPressed() {

    }

    private void showAd() {
        // One AdItem is reused by all callbacks, so fields set by a click, such as the link, stay
        // on it for later show reports.
        final AdItem adItem = AdItem.create();

        InnerConfig config = new InnerConfig(0, 0, 23, 18, 23, 28);
        config.setCornerRadius(6.0F);
        adView.setPosition(AdPosition.C_HOME_ADS.getCode());
        adView.setHasPoint(true);

        adView.setSkip(true);
        // Uses the loop value from the start config when one is loaded, otherwise 0.
        adView.setLoop(StartConfigManager.getInstance().getStartConfig() != null ? StartConfigManager.getInstance().getStartConfig().getLoop() : 0);

        adView.setHasAnimation(true);
        adView.setInnerConfig(config);
        adView.setOutConfig(new OutConfig(50, 100));

        adView.setOpenType(AdView.OPEN_TYPE_APP);
        adView.setOnAdPlayListener(new AdView.OnAdPlayListener() {

            @Override
            public void onAdPlayClosed() {
                closeAndFinish();
            }

            @Override
            public void onAdPlayCompleted() {

            }

            public void onAdShow(String adId) {
                adItem.adId = adId;
                // Each show callback overwrites adId on the shared item before reporting, so every
                // report carries the id of the ad just shown.
                AdTracker.track(adItem, AdPosition.C_HOME_ADS, ActionType.Show);
            }

            @Override
            public void onAdClick(String adId, String adUrl) {
                // Repeated quick taps are dropped; a click with an empty URL is neither tracked
                // nor opened.
                if (AppUtil.isFastClick()) {
                    return;
                }
                if (!TextUtils.isEmpty(adUrl)) {
                    adItem.link = adUrl;
                    adItem.adId = adId;
                    AdTracker.track(adItem, AdPosition.C_HOME_ADS, ActionType.Click);
                    // The activity closes only when the URL was actually opened; the click has
                    // already been reported either way.
                    if (AppGlobals.orderApi.openUrlFromGlobal(adUrl)) {
                        closeAndFinish();
                    }
                }
            }
        });

        adView.setVisibility(View.VISIBLE);
        adView.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        rootView = ViewMapUtil.map(this);
        setContentView(rootView);
        // Any exception while setting up the ad view is logged and the activity is closed at once,
        // instead of staying open over a blank ad.
        try {
            showAd();
        } catch (Exception e) {
            Logger.d("JIKEAD", ">>> 记刻轮播图广告出现异常，捕获住了 ");
            closeAndFinish();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // When the home screen exists, its map markers are refreshed and its dim-behind flag is
        // cleared each time this activity resumes.
        if (HomeActivity.sInstance != null) {
            HomeActivity.mapView.updateMarkers();
            HomeActivity.sInstance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 半透明黑色遮盖层
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The watcher is created once and then registered in every onStart and unregistered in
        // every onStop.
        initHomeKeyWatcher();
        homeKeyWatcher.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        homeKeyWatcher.unregister();
    }


}
