/*
 * Shows a full-screen overlay on top of the current top activity, scales it in, and closes it only
 * through its close button. launch stores a static listener and starts the activity; the listener
 * is called once and then cleared, either when the close animation ends or when the activity is
 * destroyed outside a configuration change. Opening also sets a per-user flag in the app
 * preferences, and a DismissEvent is posted on the ad event bus on destroy.
 */
package cn.obbetor.android.client.module.ad.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.event.DismissEvent;

/**
 * 到达页浮层
 */
@ViewMapping(R.layout.activity_enjoy_touch)
public class EnjoyTouchUpActivity extends BaseActivity implements View.OnClickListener {


    @ViewMapping(R.id.rl_touch_up)
    protected RelativeLayout touchUpLayout;
    /**
     * Set once the close animation starts, so later calls, including the one from onDestroy,
     * return without animating again.
     */
    private boolean closing = false;
    private View rootView;

    private void closeWithAnimation() {
        if (closing) {
            // animation already triggered
            return;
        }
        closing = true;


        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.pop_alpha_out);
        fadeOut.setDuration(250);
        fadeOut.setFillAfter(true);

        Animation out = AnimationUtils.loadAnimation(this, R.anim.enjoy_scale_top_right);
        out.setFillAfter(true);
        out.setDuration(250);

        out.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            // Finishing waits for the scale-out on the touch-up layout; the fade on the root view
            // also lasts 250 ms.
            public void onAnimationEnd(Animation animation) {
                finishAndNotify();
            }
        });

        rootView.startAnimation(fadeOut);
        touchUpLayout.startAnimation(out);
    }

    private void finishAndNotify() {
        finish();
        overridePendingTransition(0, 0);
        // Clearing the listener after the call keeps onDestroy from notifying it a second time.
        if(listener != null) {
            listener.onFinish();
            listener = null;
        }
    }

    private void playOpenAnimation() {
        Logger.d("AD_Slideshow", "doOpenAnimate");

        final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeIn.setDuration(250);
        fadeIn.setFillAfter(true);

        final Animation in = AnimationUtils.loadAnimation(this, R.anim.enjoy_scale_bottom_left);
        in.setFillAfter(true);
        in.setDuration(250);

        in.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                Logger.d("AD_Slideshow", "doOpenAnimate end");
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

        });

        rootView.startAnimation(fadeIn);
        touchUpLayout.startAnimation(in);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                closeWithAnimation();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        rootView = ViewMapUtil.map(this);
        setContentView(rootView);
        findViewById(R.id.btn_close).setOnClickListener(this);

        // Deferred until the decor view has been laid out, so the open animation runs on measured
        // views.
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
        // The event is posted on every destroy, including one caused by a configuration change.
        AppGlobals.adEventBus.post(new DismissEvent(true));
        closeWithAnimation();
        // A configuration change keeps the listener for the recreated overlay.
        if (listener != null && !isChangingConfigurations()) {
            listener.onFinish();
            listener = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Static so launch can pass the callback to the instance it starts; it holds only one
     * listener, so a later launch replaces an earlier one that was not yet called.
     */
    private static TouchUpListener listener;
    /**
     * 在当前顶层页面上展示
     */
    public static void launch(TouchUpListener listener) {
        // Nothing happens when there is no top activity: the listener is not stored and the
        // preference flag is not written.
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity != null) {
            EnjoyTouchUpActivity.listener = listener;
            Intent intent = new Intent(activity, EnjoyTouchUpActivity.class);
            activity.startActivity(intent);
            // The flag key is the current user's id followed by "showArrivalPage", so the flag is
            // stored separately for each user.
            String prefix = UserSession.getUserInfo().userId;
            AppGlobals.appPrefs.edit().putBoolean(prefix + "showArrivalPage", true).apply();
        }
    }

    /**
     * Left empty so the back key does nothing; only the close button ends the overlay.
     */
    @Override
    public void onBackPressed() {

    }

    public interface TouchUpListener{
        void onFinish();
    }
}
