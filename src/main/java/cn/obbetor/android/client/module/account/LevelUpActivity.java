/*
 * Shows a full-screen level-up overlay whose picture comes from a loaded image address or a
 * built-in drawable, and whose tap can open a link. The static start method launches it from
 * whatever activity is on top and passes the image, link and level as intent extras, which
 * onCreate reads back. Closing through the back key, the background or the close button runs one
 * exit animation and then finishes the activity. While the overlay is in the foreground, a
 * receiver is registered so that pressing the home key finishes it at once.
 */
package cn.obbetor.android.client.module.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.ui.BaseActivity;

public class LevelUpActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout rootLayout2;
    /**
     * Set on the first exit request so later back presses or taps during the animation don't start
     * it again.
     */
    private boolean exiting = false;
    private ImageView levelImage;
    private ImageView closeButton;
    private View bgView;
    private String levelContent; // 等级图片
    public String url;  // 跳转链接
    private String level;

    private HomeWatcherReceiver homeWatcher = null;

    /**
     * Plays the exit animation on the background view and finishes the activity only when that
     * animation ends, replacing the default close transition.
     */
    private void startExitAnimation(){
        if (exiting) {
            return;
        }

        exiting = true;

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.levelup_view_out);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LevelUpActivity.this.finish();
                overridePendingTransition(0, R.anim.levelup_activity_out);
            }
        });
        bgView.startAnimation(animation);
    }

    /**
     * Does nothing when there is no top activity, since that activity is needed as the launch
     * context and for the transition.
     */
    public static void start(String levelContent, String url, String level) {
        if (EDJApp.getInstance().getTopActivity() != null) {
            android.content.Intent intent = new android.content.Intent();
            intent.setClass(EDJApp.getInstance().getTopActivity(), LevelUpActivity.class);
            intent.putExtra("level_content", levelContent);
            intent.putExtra("url", url);
            intent.putExtra("level", level);
            EDJApp.getInstance().getTopActivity().startActivity(intent);
            EDJApp.getInstance().getTopActivity().overridePendingTransition(R.anim.levelup_activity_in, R.anim.levelup_activity_out);
        }
    }

    /**
     * Builds a fresh receiver on each call; onResume and onPause keep registration and
     * unregistration paired.
     */
    private void registerHomeWatcher(Context context) {
        homeWatcher = new HomeWatcherReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeWatcher, filter);
    }

    private void unregisterHomeWatcher(Context context) {
        if (null != homeWatcher) {
            context.unregisterReceiver(homeWatcher);
        }
    }

    @Override
    public void onBackPressed() {
        startExitAnimation();
    }

    /**
     * Tapping the background or the close button just exits. Tapping the image opens the link
     * first when one is present, and exits in both cases.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bg_view:
            case R.id.close:
                startExitAnimation();
                break;
            case R.id.img:
                if (!TextUtils.isEmpty(url)) {
                    AppGlobals.orderApi.openUrl(this, url);
                }
                startExitAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Hooks up click handling for the three views and registers with the event bus, which
     * onDestroy undoes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_up);

        rootLayout2 = (LinearLayout) findViewById(R.id.level_root);
        levelImage = (ImageView) findViewById(R.id.img);
        closeButton = (ImageView) findViewById(R.id.close);
        bgView = findViewById(R.id.bg_view);

        bgView.setOnClickListener(this);
        levelImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        AppGlobals.adEventBus.register(this);
        Intent intent = getIntent();
        levelContent = intent.getExtras().getString("level_content");
        url = intent.getExtras().getString("url");
        level = intent.getExtras().getString("level");
        // With a non-empty image address, Glide loads that image into the view. Otherwise the
        // built-in level-up drawable is set as the view's background. The root layout is made
        // visible in both cases.
        if (!TextUtils.isEmpty(levelContent)){
            rootLayout2.setVisibility(View.VISIBLE);
            Glide.with(BaseApplication.getGlobalContext()).load(levelContent).into(levelImage);
        } else {
            rootLayout2.setVisibility(View.VISIBLE);
            levelImage.setBackgroundResource(R.drawable.levelup);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppGlobals.adEventBus.unregister(this);
    }

    @Override
    protected void onPause() {
        unregisterHomeWatcher(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when the home screen instance exists, refreshes its map markers and clears the
        // dimming behind its window.
        if (HomeActivity.sInstance != null) {
            HomeActivity.mapView.updateMarkers();
            HomeActivity.sInstance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        registerHomeWatcher(this);
        // Attaches the entry animation to the background view on every resume, so it plays again
        // when the overlay comes back.
        bgView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.levelup_view_in));
    }

    /**
     * Listens for the system broadcast sent when system dialogs close and reads its reason extra.
     */
    public class HomeWatcherReceiver extends BroadcastReceiver {
        private static final String TAG = "HomeReceiver";
        private static final String EXTRA_REASON = "reason";
        private static final String REASON_RECENT_APPS = "recentapps";
        private static final String REASON_HOME_KEY = "homekey";
        private static final String REASON_LOCK = "lock";
        private static final String REASON_ASSIST = "assist";

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.d(TAG, "onReceive: action: " + action, new Object[0]);
            // Action is compared before the extra is read, since only this broadcast carries the
            // reason values below.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(EXTRA_REASON);
                Logger.d(TAG, "reason: " + reason, new Object[0]);
                // A home-key reason finishes the activity directly, skipping the exit animation.
                // Recent-apps, lock and assist reasons are only logged.
                if (REASON_HOME_KEY.equals(reason)) {
                    Logger.d(TAG, "homekey", new Object[0]);
                    LevelUpActivity.this.finish();
                } else if (REASON_RECENT_APPS.equals(reason)) {
                    Logger.d(TAG, "long press home key or activity switch", new Object[0]);
                } else if (REASON_LOCK.equals(reason)) {
                    Logger.d(TAG, "lock", new Object[0]);
                } else if (REASON_ASSIST.equals(reason)) {
                    Logger.d(TAG, "assist", new Object[0]);
                }
            }
        }
    }

}
