/*
 * Shows driver cards in a looping view pager over a backdrop, filled here with five hardcoded
 * DriverInfo entries, and closes with slide and fade animations. It reads coupon, driver id and
 * bonus flag extras from the intent. DriverCardAdapter reports back through the DriverPageListener
 * methods; these move the pager during card removal and close the screen when one card remains or
 * a card is confirmed or clicked. The backdrop tap, back key, home key and adapter callbacks each
 * set RESULT_OK and end in finishWithResult. The home-key watcher is registered in onStart and
 * unregistered in onStop.
 */
package cn.obbetor.android.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import cn.obbetor.android.base.app.Activity;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.DriverCardAdapter;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.util.HomeKeyWatcher;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.widgets.LoopViewPager;
import cn.obbetor.android.client.widgets.PageControl;

import java.util.ArrayList;

public class DriverListViewPagerActivity extends Activity implements
		DriverCardAdapter.DriverPageListener {

    /**
     * Receives the slide-in animation on resume and the slide-out animation on dismissal.
     */
    private LinearLayout cardsContainer;

    private DriverCardAdapter driverAdapter;

    private LoopViewPager viewPager;

    private PageControl pageControl;

    private View listBackground;

    private CouponInfo couponInfo;

    private String driverId;

    private boolean useBonus;

    private Animation fadeAnimation;

    private HomeKeyWatcher homeKeyWatcher;

    private ArrayList<DriverInfo> driverInfos = new ArrayList<DriverInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置无标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // setContentView comes after requestWindowFeature because window features must be
        // requested before content is set.
        this.setContentView(R.layout.activity_driver_list_view_pager);

        this.listBackground = this.findViewById(R.id.rl_driver_detail_list_bg);

        // Tapping the backdrop outside the cards closes the screen with the exit animation.
        listBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissWithAnimation();
            }
        });
        /*mock data*/
        DriverInfo driver = new DriverInfo();
        driver.setDistance("xx公里");
        driver.setName("司机0");
        driver.setLevel("5");
        driver.setService_times("100");
        driver.setReadyTime("1");
        driverInfos.add(driver);

        driver = new DriverInfo();
        driver.setDistance("xx公里");
        driver.setName("司机1");
        driver.setLevel("5");
        driver.setService_times("100");
        driver.setReadyTime("1");
        driverInfos.add(driver);

        driver = new DriverInfo();
        driver.setDistance("xx公里");
        driver.setName("司机2");
        driver.setLevel("5");
        driver.setService_times("100");
        driver.setReadyTime("1");
        driverInfos.add(driver);

        driver = new DriverInfo();
        driver.setDistance("xx公里");
        driver.setName("司机3");
        driver.setLevel("5");
        driver.setService_times("100");
        driver.setReadyTime("1");
        driverInfos.add(driver);

        driver = new DriverInfo();
        driver.setDistance("xx公里");
        driver.setName("司机4");
        driver.setLevel("5");
        driver.setService_times("100");
        driver.setReadyTime("1");
        driverInfos.add(driver);


        Intent intent = this.getIntent();
        this.couponInfo = (CouponInfo) intent.getSerializableExtra("couponInfo");
        // The cast expects a String extra, and a Serializable of another type would throw
        // ClassCastException.
        this.driverId = (String) intent.getSerializableExtra("driverId");
        // Defaults to true when the caller passes no such extra.
        this.useBonus = intent.getBooleanExtra("is_use_bonus", true);

        // 获取容器
        this.cardsContainer = (LinearLayout) this.findViewById(R.id.ll_driver_cards_container);

        this.driverAdapter = new DriverCardAdapter(this, driverInfos);
        // Removal and selection callbacks from the adapter come back to this activity.
        this.driverAdapter.setPageListener(this);

        this.viewPager = (LoopViewPager) this.findViewById(R.id.view_pager_driver_list);
        this.viewPager.setAdapter(this.driverAdapter);

        //设置间距 dp
        viewPager.setPageMargin(dpToPx(getApplicationContext(), 8));

        // 设置页面缓存数
        this.viewPager.setOffscreenPageLimit(driverAdapter.getCount() + 2);
        this.viewPager.setPageTransformer(true, new CardPageTransformer());

        this.pageControl = (PageControl) this.findViewById(R.id.page_control_driver_list);
        this.pageControl.setViewPager(viewPager);
        this.pageControl.setListener(new PageControl.PageControlListener() {
            @Override
            public void onPageScrollStateChanged2(int state) {
            }

            @Override
            public void onPageScrolled2(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected2(int position) {
                //位置变化进行统计
                EventTracker.track("driver.roll");
            }
        });

        // 默认选择第一位页面
        this.viewPager.setCurrentItem(0, false);
    }

    /**
     * Built during instance construction, so getClass() names the runtime class.
     */
    private Logger logger = Logger.create(getClass().getSimpleName());

    /**
     * The watcher is created only once, so repeated onStart calls reuse the same instance. A home
     * press closes with RESULT_OK, while the recent-apps key is only logged.
     */
    private void registerHomeListener() {
        if (homeKeyWatcher == null) {
            homeKeyWatcher = new HomeKeyWatcher(this);
            homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
                @Override
                public void onHomeKeyPressed() {
                    logger.info("onHomeBtnPress");
                    setResult(RESULT_OK, new Intent());
                    finishWithResult();
                }

                @Override
                public void onRecentAppsPressed() {
                    logger.info("onHomeBtnLongPress");
                }
            });
        }
    }

    /**
     * The result is set and the activity finished only when the slide-out on cardsContainer ends,
     * so the cards stay on screen until that animation completes.
     */
    public void dismissWithAnimation() {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.activity_drivers_viewpager_fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.viewpager_drivers_slide_out);
        slideOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                DriverListViewPagerActivity.this.setResult(RESULT_OK, new Intent());
                finishWithResult();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        this.cardsContainer.startAnimation(slideOut);
    }

    /**
     * 转dp为px
     */
    public static int dpToPx(Context context, int dp) {
        // Converts with the device density and truncates toward zero. For example, 8 dp at density
        // 1.5 gives 12 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
    	// The slide-in replays on every resume, and the fade-in is set as the entering transition.
    	super.onResume();
    	overridePendingTransition(R.anim.activity_drivers_viewpager_fade_in, 0);

        Animation slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.viewpager_drivers_slide_in);
        slideInAnimation.setInterpolator(new DecelerateInterpolator());
        cardsContainer.startAnimation(slideInAnimation);
    }

    /**
     * The screen dismisses once the adapter reports one card or none left.
     */
    @Override
    public void onDriverCountChanged(int position, int count) {
        // 只有一页的时候关闭这个activity
        if (count <= 1) {
            this.dismissWithAnimation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Must run before register() because it creates the watcher on the first start.
        registerHomeListener();
        homeKeyWatcher.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        homeKeyWatcher.unregister();
    }

    @Override
    public void onBackPressed() {
    	// The back key finishes at once with the fade-out, without the slide animation.
    	this.setResult(RESULT_OK, new Intent());
        this.finishWithResult();
    }

    /**
     * Before a card is removed, the pager moves to a neighbour: position 0 goes to 1, and position
     * 3 goes to 2.
     */
    @Override
    public void onDriverRemoving(int position, int count) {
        viewPager.setCurrentItem(position >= 1 ? position - 1 : position + 1, true);
    }

    @Override
    public void onDriverRemoved(int position, int count) {
        // After the data changes, removing the first card leaves the pager on position 0.
        this.viewPager.notifyDataChanged();

        // 第一页任然第一页
        if (position < 1) {
            viewPager.setCurrentItem(0, false);
        }

        // The zero-distance fake drag is posted so it runs after the data change is handled. It
        // takes the pager through a drag cycle without moving the current page.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                viewPager.beginFakeDrag();
                viewPager.fakeDragBy(0);
                viewPager.endFakeDrag();
            }
        });

        // 刷新scrolling indicator
        this.pageControl.rebuild();
    }

    @Override
    public void onDriverConfirmed(int position) {
        this.dismissWithAnimation();
    }

    @Override
    public void onDriverClicked(int position) {
        this.dismissWithAnimation();
    }
    
    /**
     * Calling overridePendingTransition right after finish sets the fade-out as the exit
     * animation, with no enter animation for the next screen.
     */
    private void finishWithResult() {
    	this.finish();
        overridePendingTransition(0, R.anim.activity_drivers_viewpager_fade_out);
    }

}
