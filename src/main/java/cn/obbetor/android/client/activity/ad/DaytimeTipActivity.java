/*
 * Shows a full-screen overlay of tip pictures cached earlier in a private file, paged with
 * AdPagerHelper. onCreate inflates the layout, parses the cache in readCachedPics, builds one page
 * per entry with an image in showPics, then plays fade and scale entrance animations. Tapping the
 * background or close button, or pressing back or home, goes through closeWithAnimation, which
 * plays the exit animations once and ends in finishWithBroadcast. Tapping a picture can also
 * finish through it after opening a web page or an in-app page.
 */
package cn.obbetor.android.client.activity.ad;

import cn.obbetor.android.client.config.AppGlobals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.obbetor.android.base.app.Activity;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.EDJWebViewActivity;
import cn.obbetor.android.client.beans.DaytimeTipPics;
import cn.obbetor.android.client.beans.ShareActive;
import cn.obbetor.android.client.data.api.CacheFileName;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.util.HomeKeyWatcher;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.ui.view.AdPagerHelper;
import cn.obbetor.android.client.widgets.PageControl;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DaytimeTipActivity extends Activity implements View.OnClickListener {

    private Logger logger = Logger.create("DaytimeTipActivity");

    /**
     * tip图片容器
     */
    protected RelativeLayout tipLayout;

    /**
     * Stays null until showPics builds at least one page; onCreate and closeWithAnimation skip
     * their animations while it is null.
     */
    private AdPagerHelper tipPager;

    /**
     * Root inflated view and target of the fade animations; tipLayout inside it gets the scale
     * animations.
     */
    private View tipView;

    /**
     * Set on the first close request so later taps, back or home presses do not start a second
     * exit animation or a second finish.
     */
    private boolean closing = false;

    /**
     * Created once in onStart, registered there and unregistered in onStop.
     */
    private HomeKeyWatcher homeKeyWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        tipView = View.inflate(DaytimeTipActivity.this, R.layout.activity_daytime_tip, null);
        this.setContentView(tipView);
        this.initViews();

        // May call finish when the cache is missing or has no pictures, yet onCreate goes on;
        // tipPager then stays null and the animations below are skipped.
        this.showTips(this);

        // 入场动画
        if (tipPager != null) {
            final PageControl pageControl = tipPager.getPageControl();
            Animation alphaAnim = AnimationUtils.loadAnimation(this, R.anim.fadein);
            alphaAnim.setDuration(250);
            alphaAnim.setFillAfter(true); // 播完动画保留结束时的状态

            Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale_bottom_left);
            scaleAnim.setFillAfter(true); // 播完动画保留结束时的状态
            scaleAnim.setDuration(250);
            // The page indicator is hidden while the layout scales in and shown again once the 250
            // ms scale ends.
            scaleAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                    if (null != pageControl) {
                        pageControl.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    if (null != pageControl) {
                        pageControl.setVisibility(View.VISIBLE);
                    }
                }
            });

            tipView.startAnimation(alphaAnim);
            tipLayout.startAnimation(scaleAnim);
        }
    }

    private void initViews() {
        tipLayout = (RelativeLayout) findViewById(R.id.rl_daytime_tip);
        // Tapping the layout itself closes the overlay; after showPics replaces its children with
        // the pager, picture taps reach their own listeners.
        tipLayout.setOnClickListener(this);

        View clickView = findViewById(R.id.btn_close);
        clickView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void showTips(final Context context) {
        // A null result means the file was missing or could not be read or parsed; the activity
        // then just finishes.
        final DaytimeTipPics cachedTipPics = readCachedPics(context);
        if (null == cachedTipPics) {
            finish();
        } else {
            // The view event is tracked with the first entry's link URL, and only when that URL is
            // non-empty.
            if (cachedTipPics.tipPics != null && cachedTipPics.tipPics.size() > 0
                    && !TextUtils.isEmpty(cachedTipPics.tipPics.get(0).getUrl())) {

                HashMap<String, Object> properties = new HashMap<String, Object>();
                properties.put("img", cachedTipPics.tipPics.get(0).getUrl());
                EventTracker.track("welcome.view", properties);
            }
            showPics(context, cachedTipPics);
        }
    }

    /**
     * Builds pages only for entries with a non-empty image URL, so views and pageTips stay
     * index-aligned: with tips A (image), B (no image) and C (image) the pager has two pages, and
     * selecting page 1 reports C.
     */
    public void showPics(Context context, final DaytimeTipPics tipPics) {
        final List<ShareActive> tips = tipPics.tipPics;
        if (null == tips || tips.size() == 0) {
            finish();
            return;
        }

        final List<View> views = new ArrayList<View>();
        final List<ShareActive> pageTips = new ArrayList<ShareActive>();
        View v = null;
        // Decoded once and shared as the placeholder that each page shows while its image
        // downloads.
        final Bitmap defignore = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.adsdefault);
        for (int i = 0; i < tips.size(); ++i) {
            v = View.inflate(context, R.layout.daytime_guide_tip_pic, null);
            AQuery il = new AQuery(v);
            final ShareActive tipInfo = tips.get(i);
            String imgurl = tipInfo != null ? tipInfo.getImg() : "";
            if (!TextUtils.isEmpty(imgurl)) {
                // Loads the picture with the bundled default as fallback, and the callback sets
                // only a bitmap that actually arrived. The image string is then stored as the
                // view's tag, which the click handler uses to find its entry.
                il.id(R.id.iv_daytime_pic).image(imgurl, false, true, 0, R.drawable.adsdefault, new BitmapAjaxCallback() {

                    @Override
                    protected void callback(String key, ImageView iv, Bitmap bm, AjaxStatus error) {

                        if (bm != null) {
                            iv.setImageBitmap(bm);
                            Log.d("optimize", "iv.getHeight() ==" + iv.getHeight() + "  bm.height:"
                                    + bm.getHeight() + " bm.width:" + bm.getWidth());
                        }
                    }
                }.preset(defignore)).tag((Object) imgurl).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Scans all tips for the one whose image string is the very object stored
                        // as the tag, and acts only if that entry has a link or an event URL.
                        for (ShareActive tipInfo : tips) {
                            if (tipInfo != null && v.getTag() == tipInfo.getImg()
                                    && (!TextUtils.isEmpty(tipInfo.getUrl()) || !TextUtils.isEmpty(tipInfo.getEventUrl()))) {

                                // A link starting with "http" opens the web view and closes the
                                // overlay at once. Otherwise a custom-scheme event URL has its
                                // prefix stripped and its tail parsed by AppUtil.parseInt, and the
                                // overlay closes only when openPage reports that it opened a page.
                                if (!TextUtils.isEmpty(tipInfo.getUrl()) && tipInfo.getUrl().startsWith("http")) {
                                    EDJWebViewActivity.start(
                                            DaytimeTipActivity.this,
                                            "",
                                            "",
                                            tipInfo.getUrl(),
                                            true,
                                            true,
                                            true);

                                    // 关闭当前界面
                                    DaytimeTipActivity.this.finishWithBroadcast();
                                } else if (!TextUtils.isEmpty(tipInfo.getEventUrl())
                                        && tipInfo.getEventUrl().startsWith("obbetor://")) {

                                    int type = AppUtil.parseInt(tipInfo.getEventUrl().trim()
                                            .substring("obbetor://".length()));
                                    if (AppGlobals.orderApi.openPage(DaytimeTipActivity.this, type)) {
                                        DaytimeTipActivity.this.finishWithBroadcast();
                                    }
                                }

                                // 埋点
                                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                // Recorded for each matched entry, whether or not a page opened.
                                hashMap.put("img", tipInfo.getUrl());
                                EventTracker.track("welcome.click", hashMap);
                            }
                        }
                    }
                });

                views.add(v);
                pageTips.add(tipInfo);
            }
        }
        // When no entry has an image, no pager is built, the layout keeps its inflated content and
        // tipPager stays null.
        if (views.size() > 0) {
            Log.d("optimize", "views.size() > 0");
            tipPager = new AdPagerHelper();
            RelativeLayout pager = (RelativeLayout) tipPager.createView(context, views,
                    AdPagerHelper.BannerType.DAYTIME_TIP);
            // Drops the layout's inflated children so the pager becomes its only child.
            tipLayout.removeAllViews();
            tipLayout.addView(pager);

            tipPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {
                    // 埋点
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    // arg0 is the page index, mapped back to its entry through pageTips.
                    hashMap.put("img", pageTips.get(arg0).getUrl());
                    EventTracker.track("welcome.roll", hashMap);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }

    }

    /**
     * Reads the whole cache file, decodes it as UTF-8 and parses the JSON. Any exception, such as
     * a missing file or malformed JSON, is printed and null is returned.
     */
    public DaytimeTipPics readCachedPics(Context context) {
        DaytimeTipPics adBanner = null;

        InputStream is = null;
        try {
            is = context.openFileInput(CacheFileName.getFileName()); // 读取文件
            byte[] data = com.androidquery.util.AQUtility.toBytes(is); // 转换二进制流
            if (data != null) {
                JSONObject json = NBSJSONObjectInstrumentation.init(new String(data, "UTF-8")); // 转换成字符串
                adBanner = DaytimeTipPics.parse(json);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The stream is closed in finally whether parsing succeeded or not.
            if (null != is) {
                try {
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return adBanner;
    }

    @Override
    public void onClick(View v) {
        // Both the background and the close button lead to the same animated close.
        switch (v.getId()) {
        case R.id.rl_daytime_tip:
            closeWithAnimation();
            break;
        case R.id.btn_close:
            closeWithAnimation();
            break;
        default:
            break;
        }
    }

    private void closeWithAnimation() {
        if (closing) {
            return;
        }
        closing = true;

        // Without a pager or its arrow view there is nothing to animate, so the overlay finishes
        // at once.
        if (null == tipPager) {
            finishWithBroadcast();
            return;
        }

        final View pager = tipPager.getArrowView();
        final PageControl pageControl = tipPager.getPageControl();
        if (null == pager) {
            finishWithBroadcast();
            return;
        }

        Animation alphaAnim = AnimationUtils.loadAnimation(this, R.anim.pop_alpha_out);
        alphaAnim.setDuration(250);
        alphaAnim.setFillAfter(true); // 播完动画保留结束时的状态

        Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale_top_right);
        scaleAnim.setFillAfter(true); // 播完动画保留结束时的状态
        scaleAnim.setDuration(250);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                pageControl.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Finishing waits for the 250 ms scale-out to end, so the exit animation plays in
                // full.
                finishWithBroadcast();
            }
        });

        tipView.startAnimation(alphaAnim);
        tipLayout.startAnimation(scaleAnim);
    }

    private void finishWithBroadcast() {
        // A caller that started this for a result always receives RESULT_OK, whichever way the
        // overlay closes.
        setResult(RESULT_OK, new Intent());

        // Sent through the application instance, so any receiver registered for this action learns
        // the tips have closed.
        Intent intent = new Intent("cn.obbetor.intent.action.ON_CLOSE_TIPS");
        EDJApp.getInstance().sendBroadcast(intent);
        finish();
        // Zero resources turn off the default window transition, because the custom exit animation
        // has already played.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initHomeKeyWatcher creates the watcher only once, so each onStart registers the same
        // instance that onStop unregisters.
        initHomeKeyWatcher();
        this.homeKeyWatcher.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.homeKeyWatcher.unregister();
    }

    private void initHomeKeyWatcher() {
        if (this.homeKeyWatcher == null) {
            this.homeKeyWatcher = new HomeKeyWatcher(this);
            this.homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {

                @Override
                public void onRecentAppsPressed() {
                    logger.info("onHomeBtnLongPress");
                }

                @Override
                public void onHomeKeyPressed() {
                    logger.info("onHomeBtnPress");
                    // Home closes the overlay the same way back does, with RESULT_OK set first.
                    setResult(RESULT_OK, new Intent());
                    closeWithAnimation();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
