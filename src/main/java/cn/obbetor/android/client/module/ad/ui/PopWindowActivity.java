/*
 * Shows a full-screen popup ad image with an optional link, tracks its show, click and close
 * events, and plays matching fade-and-scale animations on entry and exit. The static start method
 * launches it from the app's top activity, passing the image path and URL as extras. onCreate
 * reads those extras into a tracking record and finishes at once when there is no image. Exit runs
 * through animateOut, which is guarded by the closing flag. A home-key watcher is registered in
 * onStart and unregistered in onStop, and a home press closes the popup. The back key is ignored.
 */
package cn.obbetor.android.client.module.ad.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.ActionType;
import cn.obbetor.android.client.tracking.AdItem;
import cn.obbetor.android.client.tracking.AdPosition;
import cn.obbetor.android.client.tracking.AdTracker;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.event.DismissEvent;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.HomeKeyWatcher;
import cn.obbetor.android.client.util.ImageLoader2;

@ViewMapping(R.layout.activity_pop_window)
public class PopWindowActivity extends BaseActivity implements View.OnClickListener {

    @ViewMapping(R.id.rl_touch_up)
    protected RelativeLayout contentLayout;

    @ViewMapping(R.id.iv_image)
    protected ImageView adImage;

    /**
     * Built once in onCreate from the intent extras, then passed unchanged to every AdTracker call
     * so show, click and close events carry the same image and link.
     */
    private AdItem statsRecord;

    private String imagePath;
    /**
     * Set by the first animateOut call, so a later call (close button, then onDestroy) neither
     * restarts the exit animations nor reaches closeActivity again.
     */
    private boolean closing = false;
    private String linkUrl;
    private View rootView;

    private Logger logger2 = Logger.create("PopWindowActivity");
    private HomeKeyWatcher homeKeyWatcher;

    /**
     * Both animations run for 250 ms with fillAfter set, so the views stay faded and scaled
     * instead of snapping back before the activity goes away. Only the content layout's animation
     * ends by calling closeActivity.
     */
    private void animateOut() {
        if (closing) {
            return;
        }
        closing = true;
        Animation rlOut1 = AnimationUtils.loadAnimation(this, R.anim.pop_alpha_out);
        rlOut1.setDuration(250);
        rlOut1.setFillAfter(true);

        Animation rlOut2 = AnimationUtils.loadAnimation(this, R.anim.enjoy_scale_top_right);
        rlOut2.setFillAfter(true);
        rlOut2.setDuration(250);
        rlOut2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closeActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(rlOut1);
        contentLayout.startAnimation(rlOut2);
    }

    private void closeActivity() {
        finish();
        // Passing zero for both resources turns off the window's default exit transition, since
        // the custom exit animation has already played.
        this.overridePendingTransition(0, 0);
    }

    /**
     * Mirrors animateOut: the root fades in while the content scales in from the bottom-left over
     * 250 ms. Its end listener only logs and does not change state.
     */
    private void playOpenAnimation() {
        Logger.d("AD_Slideshow", "doOpenAnimate");
        Animation rlIn1 = AnimationUtils.loadAnimation(this, R.anim.fadein);
        rlIn1.setDuration(250);
        rlIn1.setFillAfter(true);
        Animation rlIn2 = AnimationUtils.loadAnimation(this, R.anim.enjoy_scale_bottom_left);
        rlIn2.setFillAfter(true);
        rlIn2.setDuration(250);
        rlIn2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.d("AD_Slideshow", "doOpenAnimate end");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(rlIn1);
        contentLayout.startAnimation(rlIn2);
    }

    /**
     * The watcher is created lazily, only once, so each onStart after a restart reuses it. A
     * recent-apps press is only logged and leaves the popup open.
     */
    private void registerHomeListener() {
        if (homeKeyWatcher == null) {
            homeKeyWatcher = new HomeKeyWatcher(this);
            homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
                @Override
                public void onHomeKeyPressed() {
                    logger2.debug("onHomeBtnPress");
                    closeActivity();
                }

                @Override
                public void onRecentAppsPressed() {
                    logger2.debug("onHomeBtnLongPress");
                }
            });
        }
    }

    /**
     * Does nothing when there is no top activity. NEW_TASK is added so the launch works whatever
     * context the top activity gives. The "img" and "url" keys must match the ones read in
     * onCreate.
     */
    public static void start(String imgPath, String url) {
        Activity act = EDJApp.getInstance().getTopActivity();
        if (act != null) {
            Intent intent = new Intent(act, PopWindowActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("img", imgPath);
            intent.putExtra("url", url);
            act.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // The close button starts the exit animation before tracking Close. An image click is
        // dropped during rapid repeat clicks. The popup closes only when openUrlFromGlobal returns
        // true, but Click is tracked whenever a link exists.
        switch (v.getId()) {
            case R.id.btn_close: {
                animateOut();
                AdTracker.track(statsRecord, AdPosition.C_POP_WINDOW, ActionType.Close);
                break;
            }
            case R.id.iv_image: {
                if (AppUtil.isFastClick()) {
                    return;
                }
                if (!TextUtils.isEmpty(linkUrl)) {
                    if (AppGlobals.orderApi.openUrlFromGlobal(linkUrl)) {
                        closeActivity();
                    }
                    AdTracker.track(statsRecord, AdPosition.C_POP_WINDOW, ActionType.Click);
                }
            }
            default:
                break;
        }
    }

    /**
     * Left empty so the back key cannot dismiss the ad. Only the close button, a home press or a
     * link that opens closes it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set, so this call
        // comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        rootView = ViewMapUtil.map(this);
        setContentView(rootView);
        Intent intent = getIntent();
        if (intent != null) {
            this.imagePath = intent.getStringExtra("img");
            this.linkUrl = intent.getStringExtra("url");

            AdItem item = AdItem.create();
            item.position = AdPosition.C_POP_WINDOW.getCode();
            item.title = "";
            item.imageUrl = imagePath;
            item.link = linkUrl;

            statsRecord = item;
        }

        // Returns before loading or tracking, so a popup with no image records no Show event.
        if (TextUtils.isEmpty(imagePath)) {
            finish();
            return;
        }

        ImageLoader2.loadImage(adImage, R.drawable.adsdefault, imagePath, null);
        AdTracker.track(statsRecord, AdPosition.C_POP_WINDOW, ActionType.Show);
        // The image takes clicks only when there is a link, so a click never reaches the link
        // branch with an empty URL.
        if (!TextUtils.isEmpty(linkUrl)) {
            adImage.setOnClickListener(this);
        }

        findViewById(R.id.btn_close).setOnClickListener(this);
        // Posting to the decor view delays the open animation until the window is attached and
        // laid out, so the animations have sized views to run on.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                playOpenAnimation();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells subscribers on the ad event bus that the popup is gone, whether it was closed by a
        // button, a link or a home press.
        AppGlobals.adEventBus.post(new DismissEvent(true));
        animateOut();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerHomeListener();

        // Not null here, because registerHomeListener has just created the watcher if needed.
        homeKeyWatcher.register();
    }

    @Override
    protected void onStop() {
        super.onStop();

        homeKeyWatcher.unregister();
    }

}
