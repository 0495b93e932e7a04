/*
 * Shows a transparent overlay menu of order entrances: appointment, short distance and long
 * distance. The menu is built from the config that ConfigManager holds. onCreate lays out the
 * views, and setupConfigViews decides which entries appear. When no optional entry is available,
 * it opens the appointment order page and finishes without showing the menu. Otherwise expand
 * fades the background in and turns the call button by 45 degrees, then showMenuItems scales and
 * fades the menu in. collapse plays the same steps in reverse, and finishCollapse posts visibility
 * events and finishes. The isExpanding and isCollapsing flags keep the two sequences from
 * overlapping.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.router.PageRoute;

import cn.obbetor.android.client.config.AppGlobals;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.CarLifeApi;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.data.event.ConfigUpdateEvent;
import cn.obbetor.android.client.model.beans.CommonConfig;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.order.event.OrderVisibilityEvent;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.event.UiVisibilityEvent;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.HomeKeyWatcher;

import com.squareup.picasso.Picasso;

/**
 * 描述: 代驾入口<br>
 */
@ViewMapping(R.layout.activity_enter_more_layout)
public class EnterMoreActivity extends BaseActivity implements View.OnClickListener {
    @ViewMapping(R.id.bgLayout)
    private View bgLayout;
    @ViewMapping(R.id.view_line)
    private View viewLine;
    @ViewMapping(R.id.btn_call_more)
    private ImageView callMoreIcon;
    @ViewMapping(R.id.container)
    private View container;
    @ViewMapping(R.id.appointmentIcon)
    private ImageView appointmentIcon;
    @ViewMapping(R.id.shortdistanceIcon)
    private ImageView shortDistanceIcon;
    @ViewMapping(R.id.longdistanceIcon)
    private ImageView longDistanceIcon;
    @ViewMapping(R.id.appointmentSlogan)
    private TextView appointmentSlogan;
    @ViewMapping(R.id.shortdistanceSlogan)
    private TextView shortDistanceSlogan;
    @ViewMapping(R.id.longdistanceSlogan)
    private TextView longDistanceSlogan;
    @ViewMapping(R.id.appointmentContainer)
    private LinearLayout appointmentContainer;
    @ViewMapping(R.id.shortdistanceContainer)
    private FrameLayout shortDistanceContainer;
    @ViewMapping(R.id.shortdistanceNewIcon)
    private ImageView shortDistanceNewIcon;
    @ViewMapping(R.id.longdistanceContainer)
    private LinearLayout longDistanceContainer;
    @ViewMapping(R.id.line_two)
    private View lineTwo;

    /**
     * In milliseconds; used for the background fade and the call button rotation, in both
     * directions.
     */
    private final int rotateDuration = 250;
    /**
     * In milliseconds; used for the menu scale and fade. A full expand or collapse therefore takes
     * 250 + 300 = 550 ms, because the two stages run one after the other.
     */
    private final int scaleDuration = 300;

    /**
     * Set at the start of expand and cleared only when the line animation in showMenuItems ends.
     * While it is true, collapse does nothing.
     */
    private boolean isExpanding = false;
    /**
     * Set at the start of collapse and cleared only at the end of the rotation in finishCollapse.
     * While it is true, expand and a second collapse do nothing.
     */
    private boolean isCollapsing = false;
    /**
     * Created lazily by initOverlay. It is registered in onStart and unregistered in onStop, so
     * home key callbacks arrive only while the activity is visible.
     */
    private HomeKeyWatcher overlayHelper;

    /**
     * Reset to false in every exit path, because all of them go through finish().
     */
    public static boolean isShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyMapView();
        hideNavBar();
        initViews();
        // A false result means setupConfigViews has already forwarded to the appointment page and
        // called finish. Expanding in that case would animate a screen that is closing.
        boolean needExpand = setupConfigViews();
        if(needExpand){
            expand();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initOverlay creates the watcher only on the first start. Later starts register the same
        // instance again.
        initOverlay();
        overlayHelper.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        overlayHelper.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume with a null argument. The menu entries are built only once in
        // onCreate, so a config change that arrives later does not change the entries already
        // shown.
        AppGlobals.eventBus.post(new ConfigUpdateEvent(null));
    }

    private void initOverlay() {
        if (overlayHelper == null) {
            overlayHelper = new HomeKeyWatcher(this);
            overlayHelper.setListener(new HomeKeyWatcher.HomeKeyListener() {
                @Override
                public void onHomeKeyPressed() {
                    // The caller receives RESULT_OK before the collapse starts. The result is set
                    // even when collapse ignores the call because an animation is running.
                    setResult(RESULT_OK, new Intent());
                    collapse();
                }

                @Override
                public void onRecentAppsPressed() {

                }
            });
        }
    }

    private void initViews() {

        // INVISIBLE rather than GONE, so the menu keeps its layout size while hidden. Both views
        // become visible only when the button rotation in expand ends.
        container.setVisibility(View.INVISIBLE);
        viewLine.setVisibility(View.INVISIBLE);

        shortDistanceContainer.setOnClickListener(this);
        longDistanceContainer.setOnClickListener(this);
        appointmentContainer.setOnClickListener(this);
        bgLayout.setOnClickListener(this);
    }
    /**
     * Returns true only when three things hold: the guide flag is still true or unset, a network
     * is available, and the short distance config is both open and enabled for display.
     * setupConfigViews clears the flag the first time the short distance entry is shown, so after
     * that this returns false.
     */
    public static boolean  shouldShowShortDistanceGuide(){
        boolean shouldShow = false;
        if (appPrefs.getBoolean("KEY_CONFIG_SHORT_DISTANCE_GUIDE", true)) {
            CommonConfig config = ConfigManager.getConfig();
            shouldShow = AppUtil.isNetworkAvailable(EDJApp.getGlobalContext()) && config != null && config.mShortDistanceConfigInfoBean != null && config.mShortDistanceConfigInfoBean.openEnable > 0 && config.mShortDistanceConfigInfoBean.showEnable();
        }
        return  shouldShow;
    }
    private boolean setupConfigViews() {

        CommonConfig config = ConfigManager.getConfig();
        // All three config parts must be present to build the menu. If any one is missing, the
        // else branch forwards straight to the appointment page.
        if(config != null && config.preBookingConfigInfo != null
                && config.mLongDistanceConfigInfoBean != null && config.mShortDistanceConfigInfoBean != null) {
            // Counts the optional entries that are visible, from 0 to 2. The appointment entry is
            // not counted.
            int count = 0;
            if(config.mShortDistanceConfigInfoBean != null && config.mShortDistanceConfigInfoBean.openEnable > 0 && config.mShortDistanceConfigInfoBean.showEnable()) {
                shortDistanceContainer.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(config.mShortDistanceConfigInfoBean.iconUrl)) {
                    Picasso.with(this).load(config.mShortDistanceConfigInfoBean.iconUrl).into(shortDistanceIcon);
                }
                if(!TextUtils.isEmpty(config.mShortDistanceConfigInfoBean.sloganHtml)) {
                    shortDistanceSlogan.setText(Html.fromHtml(config.mShortDistanceConfigInfoBean.sloganHtml));
                }
                // The new badge stays visible until the user taps the short distance entry,
                // because onClick clears this flag.
                if(appPrefs.getBoolean("KEY_CONFIG_SHORT_DISTANCE_NEWICON",true)){
                    shortDistanceNewIcon.setVisibility(View.VISIBLE);
                }else {
                    shortDistanceNewIcon.setVisibility(View.GONE);
                }
                // commit writes the flag synchronously. The guide check in
                // shouldShowShortDistanceGuide then sees false from this point on.
                appPrefs.edit().putBoolean("KEY_CONFIG_SHORT_DISTANCE_GUIDE", false).commit();
                count += 1;
            } else {
                shortDistanceContainer.setVisibility(View.GONE);
            }

            if(config.mLongDistanceConfigInfoBean != null && config.mLongDistanceConfigInfoBean.openEnable > 0 && config.mLongDistanceConfigInfoBean.showEnable()) {
                longDistanceContainer.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(config.mLongDistanceConfigInfoBean.iconUrl)) {
                    Picasso.with(this).load(config.mLongDistanceConfigInfoBean.iconUrl).into(longDistanceIcon);
                }
                if(!TextUtils.isEmpty(config.mLongDistanceConfigInfoBean.sloganHtml)) {
                    longDistanceSlogan.setText(Html.fromHtml(config.mLongDistanceConfigInfoBean.sloganHtml));
                }
                count += 1;
            } else {
                longDistanceContainer.setVisibility(View.GONE);
                // count is 1 here only when the short distance entry is shown and the long
                // distance entry is hidden. The short entry then takes the right-edge background,
                // and the divider before the missing entry is removed. If both entries are hidden,
                // count is 0 and no restyling happens, because the menu is skipped.
                if(count == 1) {
                    shortDistanceContainer.setBackgroundResource(R.drawable.selector_enter_more_btn_right);
                    lineTwo.setVisibility(View.GONE);
                }
            }


            // With no optional entry the menu would hold only the appointment entry, so the
            // appointment page opens directly. Returning false stops onCreate from calling expand.
            if(count==0){
                openAppointmentOrder();
                finish();
                return false;
            }else {

                if (config.preBookingConfigInfo != null) {
                    if (!TextUtils.isEmpty(config.preBookingConfigInfo.iconUrl)) {

                        Picasso.with(this).load(config.preBookingConfigInfo.iconUrl).into(appointmentIcon);
                    }

                    if (!TextUtils.isEmpty(config.preBookingConfigInfo.sloganHtml)) {
                        appointmentSlogan.setText(Html.fromHtml(config.preBookingConfigInfo.sloganHtml));
                    }
                }
            }

            return true;
        } else {

            // The toast appears only when the whole config or its appointment part is missing. If
            // only a distance part is missing, the code still requests the config and forwards,
            // but shows no toast.
            if(config == null || config.preBookingConfigInfo == null) {
                ToastUtil.showMessage(R.string.tip_getting_data);
            }
            // Called with both arguments null and without waiting for a result. The activity
            // forwards and finishes right away in either case.
            CarLifeApi.requestCarLifeConfig(null, null);
            openAppointmentOrder();
            finish();
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Only a tap on the background closes the menu with the reverse animation. Taps on an
            // entry finish at once, without collapsing.
            case R.id.bgLayout:
                collapse();
                break;
            case R.id.appointmentContainer:
                openAppointmentOrder();
                finish();
                break;

            case R.id.shortdistanceContainer:
                EntranceManager.getShortDistanceEntrance().startActivity(this);
                // Clears the flag that keeps the new badge on the short distance entry visible, so
                // setupConfigViews hides the badge next time.
                appPrefs.edit().putBoolean("KEY_CONFIG_SHORT_DISTANCE_NEWICON", false).commit();
                finish();
                break;
            case R.id.longdistanceContainer:
                EntranceManager.getLongDistanceEntrance().startActivity(this);
                finish();
                break;

            default:
                break;
        }
    }

    private void openAppointmentOrder() {
        // 跳转到预约下单界面
        AppGlobals.orderApi.openPage(this, PageRoute.AppointmentOrder.getCode());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back is always consumed, even when collapse ignores it during an animation. A back
            // press in the middle of an animation therefore does nothing, and the activity closes
            // only at the end of the collapse.
            collapse();
        } else {
            isConsumed = super.onKeyDown(keyCode, event);
        }

        return isConsumed;
    }

    /**
     * 展开
     */

    private void expand() {

        // Ignored while either animation is running, so repeated calls cannot start a second
        // sequence.
        if (!isCollapsing && !isExpanding) {

            isExpanding = true;

            // Posted with false before anything animates. finishCollapse posts the matching true
            // when the menu closes.
            AppGlobals.eventBus.post(new OrderVisibilityEvent(false));
            // 设置背景渐变动画
            AlphaAnimation bgAnimation = new AlphaAnimation(0, 1.0f);
            // setFillAfter keeps the end state of each animation on screen. Without it, views
            // would jump back to full transparency or to no rotation once the animation finishes.
            bgAnimation.setFillAfter(true);
            bgAnimation.setDuration(rotateDuration);
            bgLayout.startAnimation(bgAnimation);

            // 呼叫代驾按钮动画
            RotateAnimation rotateAnimation = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setDuration(rotateDuration);
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    container.setVisibility(View.VISIBLE);
                    viewLine.setVisibility(View.VISIBLE);
                    showMenuItems();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The menu appears only after this 250 ms rotation ends, because showMenuItems is
            // started from its end callback.
            callMoreIcon.startAnimation(rotateAnimation);
        }
    }

    private void showMenuItems() {

        // The same fade instance is added to both animation sets below, so the container and the
        // line fade with the same timing.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(scaleDuration);

        // The pivot is at 10% of the width and 110% of the height. The container therefore grows
        // from a point near its left edge, just below its bottom. The line below uses a pivot at
        // its bottom-left corner (0, 100%).
        ScaleAnimation containerAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.1F,
                Animation.RELATIVE_TO_SELF, 1.1F);
        containerAnimation.setFillAfter(true);
        containerAnimation.setDuration(scaleDuration);
        AnimationSet containerAnimationSet = new AnimationSet(this, null);
        containerAnimationSet.addAnimation(alphaAnimation);
        containerAnimationSet.addAnimation(containerAnimation);
        container.startAnimation(containerAnimationSet);

        ScaleAnimation viewLineAimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F);
        viewLineAimation.setFillAfter(true);
        viewLineAimation.setDuration(scaleDuration);

        AnimationSet viewLineAnimationSet = new AnimationSet(this, null);
        viewLineAnimationSet.addAnimation(alphaAnimation);
        viewLineAnimationSet.addAnimation(viewLineAimation);
        // The listener is attached only to the line's set. Both sets use scaleDuration, so the end
        // of the line animation also marks the end of the container animation, and isExpanding is
        // cleared there.
        viewLineAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                isExpanding = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewLine.startAnimation(viewLineAnimationSet);

    }

    /**
     * 收起
     */

    private void collapse() {

        // Ignored while either animation is running. A collapse requested during expand is
        // dropped, not queued.
        if (!isCollapsing && !isExpanding) {

            isCollapsing = true;

            AlphaAnimation alphaAnimationCloseMenu = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimationCloseMenu.setFillAfter(true);
            alphaAnimationCloseMenu.setDuration(scaleDuration);
            // The background fade and the button rotation start only after this fade ends. Each
            // stage waits for the previous one, just as in expand.
            alphaAnimationCloseMenu.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // The views are hidden when the fade ends, so they cannot be seen or tapped
                    // while the background fades out.
                    container.setVisibility(View.INVISIBLE);
                    viewLine.setVisibility(View.INVISIBLE);
                    finishCollapse();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The same pivots as in showMenuItems, so the menu shrinks back toward the point it
            // grew from.
            ScaleAnimation containerAnimationCloseMenu = new ScaleAnimation(1f, 0.1f, 1f, 0.1f, Animation.RELATIVE_TO_SELF, 0.1F,
                    Animation.RELATIVE_TO_SELF, 1.1F);
            containerAnimationCloseMenu.setFillAfter(true);
            containerAnimationCloseMenu.setDuration(scaleDuration);

            AnimationSet containerAnimationSetCloseMenu = new AnimationSet(this, null);
            containerAnimationSetCloseMenu.addAnimation(alphaAnimationCloseMenu);
            containerAnimationSetCloseMenu.addAnimation(containerAnimationCloseMenu);

            container.startAnimation(containerAnimationSetCloseMenu);

            ScaleAnimation viewLineAimationCloseMenu = new ScaleAnimation(1f, 0.1f, 1f, 0.1f, Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 1.0F);
            viewLineAimationCloseMenu.setFillAfter(true);
            viewLineAimationCloseMenu.setDuration(scaleDuration);
            AnimationSet viewLineAnimationSetCloseMenu = new AnimationSet(this, null);
            viewLineAnimationSetCloseMenu.addAnimation(alphaAnimationCloseMenu);
            viewLineAnimationSetCloseMenu.addAnimation(viewLineAimationCloseMenu);
            viewLine.startAnimation(viewLineAnimationSetCloseMenu);
        }
    }

    private void finishCollapse() {
        // 设置背景渐变消动画
        AlphaAnimation bgAnimation = new AlphaAnimation(1.0f, 0.0f);
        bgAnimation.setFillAfter(true);
        bgAnimation.setDuration(rotateDuration);
        bgLayout.startAnimation(bgAnimation);

        RotateAnimation rotateAnimation = new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(rotateDuration);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // When the rotation ends, the order and UI visibility events are posted, then finish
            // is called. overridePendingTransition(0, 0) removes the window exit animation so that
            // only the custom animation is seen. isCollapsing is cleared last.
            @Override
            public void onAnimationEnd(Animation animation) {

                // 发送消息
                AppGlobals.eventBus.post(new OrderVisibilityEvent(true));
                AppGlobals.eventBus.post(new UiVisibilityEvent(true));
                finish();
                overridePendingTransition(0, 0);
                isCollapsing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        callMoreIcon.startAnimation(rotateAnimation);
    }

    @Override
    public void finish() {
        // Overridden so that every exit resets the static isShowing flag. That includes entry
        // taps, direct forwarding and the end of a collapse.
        super.finish();
        isShowing = false;
    }
}
