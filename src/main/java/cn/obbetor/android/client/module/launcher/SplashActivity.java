/*
 * Runs the launch screen and decides when to leave it for HomeActivity. onCreate sets up the ad
 * SDK if the start config enables it, then start() may ask about Wi-Fi before startEdjApp picks
 * one of two paths. One path shows the app's own splash image with a seconds countdown and a
 * loading animation. The other shows an SDK splash ad guarded by a timeout handler. Every path
 * ends in checkGoNext, which opens the home page only once the activity is alive, initApp has
 * finished, and both countdownStopped and animationEnded are set, after any needed runtime
 * permissions are requested.
 */
package cn.obbetor.android.client.module.launcher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.AppHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.common.log.LogFiles;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.tracking.ActionType;
import cn.obbetor.android.client.tracking.AdItem;
import cn.obbetor.android.client.tracking.AdPosition;
import cn.obbetor.android.client.tracking.AdTracker;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.config.model.CityData;
import cn.obbetor.android.client.model.beans.Splash;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.ad.JikeAdManager;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ImageLoader2;
import cn.obbetor.android.client.util.PhoneUtils;
import cn.obbetor.android.client.util.StatusBarUtils;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.UdidManager;
import cn.obbetor.android.client.util.UrlUtil;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

import com.android.volley.VolleyError;
import com.jk.ad.manage.AdManage;
import com.jk.ad.view.ad.AdView;
import com.jk.ad.view.ad.SplashView;
import com.jk.ad.view.config.MarkerConfig;
import com.jk.ad.view.config.SkipConfig;
import com.jk.ad.view.widget.PixelView;
import com.tencent.qcloud.tim.uikit.TUIKit;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.activity_loading)
public class SplashActivity extends BaseActivity implements Animation.AnimationListener, View.OnClickListener {

    @ViewMapping(R.id.welcomeImg)
    ImageView welcomeImage;

    @ViewMapping(R.id.view_splash_jump)
    TextView skipText;

    @ViewMapping(R.id.id_splash_bottom)
    private FrameLayout bottomLayout;

    /**
     * 记刻开屏广告视图
     */
    @ViewMapping(R.id.id_jike_splash)
    private SplashView jikeSplashView;

    @ViewMapping(R.id.splash_click_area)
    private LinearLayout clickArea;

    /**
     * Seconds left on the app's own splash; splashHandler shows it on the skip label and then
     * decrements it once per tick.
     */
    int splashCountdown;
    /**
     * Created in initViews around welcomeImage; the Glide load in startEdjApp targets welcomeImage
     * directly with its own listener.
     */
    public SplashImageTarget splashTarget;
    Splash splash;
    private SharedPreferences prefs;
    /**
     * Shared id between showDialog in start() and onCreateDialog; both sides must use the same
     * value for the Wi-Fi prompt to be built.
     */
    private final int dialogId = 2;
    /**
     * Set in onDestroy; checkGoNext refuses to navigate once it is true, so late handler ticks or
     * SDK callbacks do nothing.
     */
    private boolean destroyed = false;
    /**
     * animationEnded, initFinished and countDownStopped are the gates checkGoNext needs, together
     * with destroyed being false, before it leaves the splash.
     */
    private boolean animationEnded = false;
    private boolean initFinished = false;
    private boolean countDownStopped = false;
    /**
     * Reported as the image URL in Show tracking when an image is set while no own splash bean is
     * loaded.
     */
    String defaultSplashUrl = "";

    /**
     * Seconds left before the ad timeout fires; set by startJikeCountdown and counted down by
     * timeOutHandler.
     */
    private int jikeCountdown;

    private Logger logger = Logger.create(SplashActivity.class.getSimpleName());

    String[] allPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] phonePermissions = new String[]{Manifest.permission.READ_PHONE_STATE};

    /**
     * 读取启动参数中的pushUrl
     */
    private void checkIntent() {

        // getStringExtra returns null when the extra is absent, so AppState.pushUrl is cleared to
        // null on a launch without a push URL.
        if (getIntent() != null) {
            AppState.pushUrl = getIntent().getStringExtra("pushUrl");
            Logger.d("SplashActivity", "pushurl:" + AppState.pushUrl, new Object[0]);
        } else {
            Logger.d("SplashActivity", "checkIntent null", new Object[0]);
        }

    }

    @SuppressLint("HandlerLeak")
    Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            skipText.setText("跳过" + splashCountdown + "s");
            splashCountdown--;
            // Each tick posts the next tick, so removing this handler's messages stops the
            // countdown for good.
            if (splashCountdown > 0) {
                sendMessageDelayed(obtainMessage(), 1000);
            } else {
                countDownStopped = true;
                animationEnded = true;
                checkGoNext();
            }
        }
    };

    /**
     * Navigation gate that every path calls. It is safe to call repeatedly because it acts only
     * when all four conditions hold, and otherwise it just logs which ones are missing.
     */
    private void checkGoNext() {
        Logger.i("JIKEAD", "走goNext，", new Object[0]);
        if (!destroyed && initFinished && countDownStopped && animationEnded) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean hasReadPhonePermission = false;
                boolean hasWritePermission = false;

                // The permission checks run against the current top activity; with no top activity
                // the call returns and nothing happens until a later trigger calls it again.
                Activity topActivity = EDJApp.getInstance().getTopActivity();
                if (topActivity == null) {
                    return;
                }

                int result = ContextCompat.checkSelfPermission(topActivity, Manifest.permission.READ_PHONE_STATE);
                hasReadPhonePermission = result == PackageManager.PERMISSION_GRANTED;
                result = ContextCompat.checkSelfPermission(topActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
                hasWritePermission = result == PackageManager.PERMISSION_GRANTED;

                // When both phone-state and storage are needed, only phone-state is asked first;
                // onPermissionResult then sees a one-permission result and asks for storage
                // separately.
                if (AppHelper.needPhoneStatePermission() && !hasReadPhonePermission
                        && AppHelper.needStoragePermission() && !hasWritePermission) {
                    askPermissions(phonePermissions);

                } else if (AppHelper.needPhoneStatePermission() && !hasReadPhonePermission) {
                    askPermissions(phonePermissions);

                } else if (AppHelper.needStoragePermission() && !hasWritePermission) {
                    askPermissions(storagePermissions);

                } else {
                    // All needed permissions are already held, so no dialog is shown and the home
                    // page opens directly.
                    enterHomePage();
                }

            } else {
                // Below Android M, permissions are granted at install time, so there is nothing to
                // request.
                enterHomePage();
            }
        } else {
            Logger.i("JIKEAD", "isDestroyed " + destroyed + " !initEnd"
                    + !initFinished + " !stopCountDown" + !countDownStopped + "!animEnd"
                    + !animationEnded, new Object[0]);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The animation ending also marks the countdown stopped, so on the loading-animation-only
        // paths the countdown gate never holds up navigation.
        this.animationEnded = true;
        this.countDownStopped = true;

        // An own splash with a positive duration keeps the screen up until splashHandler reaches
        // zero or the user skips; a non-empty AppState.launchUrl overrides this and navigates at
        // once.
        if (splash != null && splash.getSplashDuration() > 0) {
            if (TextUtils.isEmpty(AppState.launchUrl)) {
                // 闪屏有倒计时时，等待倒计时结束或用户跳过
                return;
            }
        }

        checkGoNext();
    }

    /**
     * 开启后台倒计时任务
     */
    public void startSplashCountdown(int countdown) {
        // 如果即将显示的闪屏存在倒计时
        if (countdown > 0 && splashHandler != null) {
            Message msg = splashHandler.obtainMessage();
            splashHandler.sendMessageDelayed(msg, 1000);
        } else if (countdown == 0) {
            this.countDownStopped = true;
            this.animationEnded = true;
            checkGoNext();
        }
    }

    /**
     * 开启记刻闪屏超时倒计时，超时后直接进入首页
     */
    public void startJikeCountdown(int countdown) {
        // The first tick comes one second later. With countdown 6, timeOutHandler logs 6 through 1
        // and calls doGoNext on the sixth tick, about six seconds in.
        if (countdown > 0 && timeOutHandler != null) {
            jikeCountdown = countdown;
            Message msg = timeOutHandler.obtainMessage();
            timeOutHandler.sendMessageDelayed(msg, 1000);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler timeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Logger.i("JIKEAD", ">>> 加载记刻广告倒计时： " + jikeCountdown, new Object[0]);
            jikeCountdown--;
            if (jikeCountdown > 0) {
                sendMessageDelayed(obtainMessage(), 1000);
            } else {
                Logger.i("JIKEAD", ">>> 记刻广告加载超时，直接进入首页 ", new Object[0]);
                countDownStopped = true;
                animationEnded = true;
                // doGoNext also clears splashHandler, so an own-splash countdown cannot fire a
                // second navigation attempt.
                doGoNext();
            }
        }
    };


    private void initViews() {
        // Clicks on both the splash area and the skip label go to onClick, which tells them apart
        // by view id.
        hideNavBar();
        setTopLineVisible(false);

        clickArea.setOnClickListener(this);

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) skipText.getLayoutParams();
        // Moves the skip label below the status bar: the status-bar height is converted with dp2px
        // and 5 pixels are added, because the window is translucent and immersive.
        lp.topMargin = DensityUtil.dp2px(EDJApp.getInstance(), StatusBarUtils.getStatusBarHeight(this)) + 5;
        skipText.setOnClickListener(this);
        // The "guideinterface" preferences hold the Wi-Fi choices read by start() and written by
        // the Wi-Fi dialog.
        prefs = getSharedPreferences("guideinterface", MODE_PRIVATE);
        splashTarget = new SplashImageTarget(welcomeImage);
    }

    private void enterHomePage() {
        // Entered once: a request cancelled with empty arrays may be followed by its real answer.
        if (isFinishing()) {
            return;
        }
        Logger.i("JIKEAD", ">>> 进首页", new Object[0]);
        Intent intent = new Intent();
        // The Intent is built with the application context, and finish() removes the splash so
        // Back from HomeActivity does not return to it.
        intent.setClass(EDJApp.getInstance(), HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void startEdjApp() {
        // welcomeImage is nulled in onDestroy; in that case doGoNext runs, and checkGoNext then
        // stops at the destroyed flag.
        if (welcomeImage == null) {
            doGoNext();
            return;
        }

        // Posting to welcomeImage defers the choice to a later pass of the UI thread's message
        // queue, after the current onCreate work.
        welcomeImage.post(() -> {
            Logger.i("JIKEAD", "startEDJApp", new Object[0]);

            splash = AppState.getSplash();
            if (splash != null) {
                // 处理自有开屏
                Logger.i("JIKEAD", ">>> startEDJApp 处理自有闪屏", new Object[0]);
                // 使用自有开屏
                showSplashViews(false, splash);
                // The countdown starts before the image loads, and its first tick is one second
                // away; setResource shows the initial label once the bitmap arrives.
                splashCountdown = splash.getSplashDuration();
                startSplashCountdown(splashCountdown);

                // 检测自有闪屏展示时间
                if (TimeUtils.isNowBetween(splash.getStartAt(), splash.getEndAt())) {
                    // 是否存在开屏图片地址
                    if (TextUtils.isEmpty(splash.getSplashImageUrl())) {
                        // With an active splash but no image URL, the method returns before
                        // playLoadingAnimation, so only the countdown, a click or
                        // startSplashCountdown(0) can end the splash.
                        return;
                    }
                    // 加载开屏图片
                    com.bumptech.glide.Glide.with(SplashActivity.this).load(splash.getSplashImageUrl())
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                            .listener(new SplashImageListener(SplashActivity.this))
                            .into(welcomeImage);
                } else {
                    Logger.i("JIKEAD", "自有开屏广告不在展示期间内，展示时间范围:"
                            + splash.getStartAt() + "~" + splash.getEndAt(), new Object[0]);
                }

                Logger.create("splash_yzc").debug("SplashActivity startEDJApp：无本地缓存闪屏，使用默认闪屏", new Object[0]);
                Logger.record("splash", "SplashActivity startEDJApp：无本地缓存闪屏，使用默认闪屏");
                // The loading animation also runs while the image loads and when the splash is
                // outside its date range; its end triggers onAnimationEnd.
                playLoadingAnimation();
            } else {
                Logger.i("JIKEAD", ">>> startEDJApp 处理记刻闪屏", new Object[0]);

                // The SDK splash is tried only when no own splash is stored and the start config
                // turns the splash ad on; otherwise just the loading animation plays.
                CityData configResult = null;
                if (StartConfigManager.getInstance().getStartConfig() != null
                        && StartConfigManager.getInstance().getStartConfig().isJikeSplashEnabled()) {

                    // 播放记刻开屏广告
                    try {
                        configResult = StartConfigManager.getInstance().getStartConfig();
                        showJikeSplash(configResult);
                    } catch (Exception e) {
                        // 广告出现异常时，直接跳首页
                        cancelTimeout();
                        Logger.i("JIKEAD", ">>> 记刻广告开屏出现异常，捕获住了，跳首页 ", new Object[0]);
                        countDownStopped = true;
                        animationEnded = true;
                        doGoNext();
                    }
                } else {
                    playLoadingAnimation();
                }
            }
        });
    }

    private void start() {
        // When this package is installed, the Wi-Fi prompt logic is skipped entirely.
        if (AppUtil.isAppInstalled(EDJApp.getInstance(), "cn.obbetor.android.driverclient")) {
            startEdjApp();
            return;
        }

        // show_open_wifi defaults to false, so the Wi-Fi dialog appears only after that flag has
        // been stored as true; open_wifi true means Wi-Fi is switched on silently at every launch.
        boolean showOpenWifiDialog = prefs.getBoolean("show_open_wifi", false);
        boolean openWifi = prefs.getBoolean("open_wifi", false);
        boolean isEnable = PhoneUtils.isWifiEnabled2(getApplicationContext());
        if (openWifi) {
            if (!isEnable) {
                PhoneUtils.enableWifi(getApplicationContext());
            }
            startEdjApp();
        } else {
            // With Wi-Fi already on or the prompt turned off, start continues; otherwise
            // startEdjApp waits for a dialog button.
            if (isEnable || !showOpenWifiDialog) {
                startEdjApp();
            } else {
                showDialog(dialogId);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        // Any click sets both gates before the id is checked, so even a click on the area with no
        // splash counts as ending the countdown and the animation.
        countDownStopped = true;
        animationEnded = true;
        switch (v.getId()) {
            case R.id.splash_click_area:
                if (splash == null) {
                    return;
                }

                // A link opens on top of the home page: enterHomePage starts HomeActivity first,
                // then openUrlFromGlobal handles href, or eventType when href is empty. The
                // countdown is cleared only when that open succeeds.
                if (!TextUtils.isEmpty(splash.href) || !TextUtils.isEmpty(splash.eventType)) {
                    enterHomePage();
                    if (!TextUtils.isEmpty(splash.href)) {
                        if (AppGlobals.orderApi.openUrlFromGlobal(splash.href)) {
                            if (splashHandler != null) {
                                splashHandler.removeCallbacksAndMessages(null);
                            }
                        }
                    } else if (AppGlobals.orderApi.openUrlFromGlobal(splash.eventType)) {
                        if (splashHandler != null) {
                            splashHandler.removeCallbacksAndMessages(null);
                        }
                    }
                }
                // The click is tracked whenever a splash bean exists, even when it has no link and
                // nothing was opened.
                AdItem item = AdItem.create();
                item.position = AdPosition.C_LAUNCHER.getCode();
                item.tag = splash.getTag();
                item.imageUrl = splash.getSplashImageUrl();
                item.link = !TextUtils.isEmpty(splash.href) ? splash.href : splash.eventType;
                AdTracker.track(item, AdPosition.C_LAUNCHER, ActionType.Click);
                break;
            case R.id.view_splash_jump:
                // Clearing the countdown stops further ticks; checkGoNext still waits for
                // initFinished, so skipping before initApp completes does nothing visible.
                if (splash != null && splashHandler != null) {
                    splashHandler.removeCallbacksAndMessages(null);
                }
                checkGoNext();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so the launch is recorded even if ad setup below throws.
        AppState.launched = true;

        StatusBarUtils.setTranslucentForOffsetView(this, 0, null);
        StatusBarUtils.setImmersive(this);

        AdTracker.init(EDJApp.getInstance().getApplicationContext(), AppHelper.getChannel());

        logger.debug("EdjApp, init, currentTime = " + TimeUtils.formatNow(), new Object[0]);

        // applyMapView binds the @ViewMapping fields that initViews and the rest of the flow use,
        // so it must run before them.
        destroyed = false;
        applyMapView();

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Runs before any splash choice, whatever the ad configuration.
        AppGlobals.priceApi.start();

        initViews();

        // start() is inside the try, so an exception or Error thrown by start() itself leads to
        // start() being run a second time from the catch.
        try {
            CityData configResult = null;
            if (StartConfigManager.getInstance().getStartConfig() != null && StartConfigManager.getInstance().getStartConfig().isJikeEnabled()) {
                Logger.i("JIKEAD", ">>> 记刻总开关开启，开始配置记刻init", new Object[0]);
                configResult = StartConfigManager.getInstance().getStartConfig();
                // SDK initialisation is tied to the overall ad switch; the splash ad itself is
                // checked separately in startEdjApp with isJikeSplashEnabled.
                initJikeAd(configResult);
            } else {
                Logger.i("JIKEAD", ">>> 记刻总开关关闭，不配置记刻init", new Object[0]);
            }
            start();
        } catch (Exception | Error e) {
            start();
            Logger.i("JIKEAD", "记刻广告初始化发生异常" + e, new Object[0]);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == dialogId) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.open_wfi_title);

            LayoutInflater mInflater = LayoutInflater.from(EDJApp.getInstance());
            View alertView = mInflater.inflate(R.layout.layout_ask_open_wifi, null);
            CheckBox chkOnce = (CheckBox) alertView.findViewById(R.id.chk_once);
            // Ticking the box stores show_open_wifi as false, which stops start() from showing
            // this dialog again.
            chkOnce.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    prefs.edit().putBoolean("show_open_wifi", !isChecked).apply();
                }
            });
            builder.setView(alertView);
            // The dialog cannot be cancelled, so startEdjApp runs only from one of the two
            // buttons.
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // Remembering the choice makes start() turn Wi-Fi on silently on later
                    // launches without asking.
                    prefs.edit().putBoolean("open_wifi", true).apply();
                    PhoneUtils.enableWifi(getApplicationContext());
                    startEdjApp();
                }
            });

            builder.setNegativeButton(R.string.common_cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Stores false, which only matches the default; whether the dialog returns
                    // next time depends on show_open_wifi.
                    prefs.edit().putBoolean("open_wifi", false).apply();
                    startEdjApp();
                }
            });

            return builder.create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handlers are nulled after their messages are removed; every other use checks for
        // null, so late callbacks do not touch them.
        destroyed = true;
        if (splashHandler != null) {
            splashHandler.removeCallbacksAndMessages(null);
            splashHandler = null;
        }
        if (timeOutHandler != null) {
            timeOutHandler.removeCallbacksAndMessages(null);
            timeOutHandler = null;
        }
        if (welcomeImage != null) {
            welcomeImage.clearAnimation();
            welcomeImage = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant library is notified first so its pending callback is resolved; this class's
        // own routing to the home page happens in onPermissionResult.
        com.anthonycr.grant.PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        onPermissionResult(permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        StatusBarUtils.setTranslucentForOffsetView(this, 0, null);
        StatusBarUtils.setImmersive(this);

        // The immersive flags are reapplied on every focus gain, for example after the Wi-Fi or
        // permission dialogs return focus to the activity.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

    }

    @Override
    protected void initApp() {
        TUIKit.initLocal(EDJApp.getInstance());
        // A stored token without cached user info is checked against the server first; a failed
        // fetch clears the token. Either way initFinished is set before checkGoNext is called.
        if (!TextUtils.isEmpty(UserSession.getToken()) && UserSession.getUserInfo() == null) {
            UserSession.fetchUserInfo(UserSession.getToken(), new ResultCallback2<Boolean, VolleyError>() {
                @Override
                public void onResult(Boolean isSuccess, VolleyError error) {
                    if (!isSuccess) {
                        UserSession.saveToken("");
                    }
                    SplashActivity.super.initApp();
                    initFinished = true;
                    checkGoNext();
                }
            });
        } else {
            // This branch sets initFinished without calling checkGoNext, so navigation waits for
            // the next countdown, animation, click or ad event to re-run the gate.
            super.initApp();
            initFinished = true;
        }
    }

    /**
     * 进入首页
     */
    public void doGoNext() {
        Logger.i("JIKEAD", "走doGoNext", new Object[0]);
        if (splashHandler != null) {
            splashHandler.removeCallbacksAndMessages(null);
        } else {
            Logger.i("JIKEAD", "splashHandler == null", new Object[0]);
        }

        if (timeOutHandler != null) {
            timeOutHandler.removeCallbacksAndMessages(null);
        } else {
            Logger.i("JIKEAD", "timeOutHandler == null", new Object[0]);
        }
        animationEnded = true;
        countDownStopped = true;
        checkGoNext();
    }

    /**
     * 播放loading动画
     */
    public void playLoadingAnimation() {
        Animation a = AnimationUtils.loadAnimation(this, R.anim.loading);
        a.setFillEnabled(true);
        // With fill-after the final frame of R.anim.loading stays on screen; the listener routes
        // its end to onAnimationEnd.
        a.setFillAfter(true);
        a.setAnimationListener(this);
        welcomeImage.startAnimation(a);
    }

    /**
     * Stops only the ad timeout; the own-splash countdown is left running.
     */
    public void cancelTimeout() {
        if (timeOutHandler != null) {
            timeOutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 初始化记刻广告
     */
    public void initJikeAd(CityData cityData) {
        Logger.i("JIKEAD", ">>> initJikeAd", new Object[0]);
        // Position codes the SDK is configured for; C_LAUNCHER is also the one checkAds uses in
        // showJikeSplash.
        List<String> positionCodeList = new ArrayList<>();
        positionCodeList.add(AdPosition.C_LAUNCHER.getCode());
        positionCodeList.add(AdPosition.C_MENULEFT_BOTTOM.getCode());
        positionCodeList.add(AdPosition.C_ORDERPROCESS_UP.getCode());
        positionCodeList.add(AdPosition.C_HOME_ADS.getCode());

        String downloadPath = getFilesDir().getAbsolutePath();

        // Each setter returns the SDK builder; init is called in the middle of the chain, so the
        // HTTP timeout, log listener and location are applied after it.
        AdManage.getInstance()
                .setMedia(cityData.getMedia())
                .setChannel(cityData.getChannel())
                .setTime(0)
                .setScheduleUrl(cityData.getScheduleUrl())
                .setShowPositionUrl(cityData.getShowPositionUrl())
                .setPositionCodes(positionCodeList)
                .setLocationOn(cityData.isLocationOn())
                .isSystemLog(true)
                .setPath(downloadPath)
                .setDisplayWidth(AppUtil.getScreenWidth(EDJApp.getInstance().getTopActivity()))
                .setDisplayHeight(AppUtil.getScreenHeight(EDJApp.getInstance().getTopActivity()))
                .setExtraMac(UdidManager.getInstance().getUdid())
                .setUserId(UserSession.getUserInfo() == null ? "" : UserSession.getUserInfo().userId)
                .init(EDJApp.getInstance())
                .setHttpOutTime(cityData.getHttpTimeout() / 1000)
                .setOnLogListener(JikeAdManager.getInstance().logListener)
                .setLocationInfoBean(LocationManager2.getInstance().getLocationInfo())
        ;
        LogFiles.upload(JikeAdManager.LOG_DIR);
    }

    /**
     * 广告展示
     */
    public void showJikeSplash(@NonNull CityData cityData) {
        // One AdItem is shared by the click and show callbacks below, so each event overwrites
        // imageUrl and link before tracking.
        final AdItem item = AdItem.create();
        item.position = AdPosition.C_LAUNCHER.getCode();

        jikeSplashView.setPosition(AdPosition.C_LAUNCHER.getCode());
        jikeSplashView.setHasPoint(false);
        jikeSplashView.setSkip(true);
        SkipConfig skipConfig = new SkipConfig();
        skipConfig.setTopMargin(DensityUtil.dp2px(this, StatusBarUtils.getStatusBarHeight(this)) + 5);
        jikeSplashView.setSkipConfig(skipConfig);

        MarkerConfig markerConfig = new MarkerConfig();
        markerConfig.setTopMargin(DensityUtil.dp2px(this, StatusBarUtils.getStatusBarHeight(this)) + 5);
        jikeSplashView.setMarkerConfig(markerConfig);

        jikeSplashView.setTiming(true);
        // The same forceCloseTime drives the SDK's forced close and, plus one second, the local
        // timeout started below.
        jikeSplashView.setForceCloseTime(cityData.getForceCloseTime());
        jikeSplashView.setLogo(R.drawable.logo_b);
        jikeSplashView.setScaleType(PixelView.FIT_WIDTH_ALIGN_TOP);
        jikeSplashView.setOpenType(AdView.OPEN_TYPE_APP);
        jikeSplashView.setOnAdPlayListener(new AdView.OnAdPlayListener() {

            @Override
            public void onAdClick(String adId, String url) {
                // A rapid repeated click is dropped, and so is a URL that UrlUtil.clean reduces to
                // empty.
                if (AppUtil.isFastClick()) {
                    return;
                }
                final String targetUrl = UrlUtil.clean(url);
                if (TextUtils.isEmpty(targetUrl)) {
                    return;
                }

                // 点击处理
                if (targetUrl.startsWith("obbetor://") || targetUrl.startsWith("http")) {
                    enterHomePage();
                }
                if (AppGlobals.orderApi.openUrlFromGlobal(url)) {
                    if (splashHandler != null) {
                        splashHandler.removeCallbacksAndMessages(null);
                    }
                    // Click tracking happens only when the URL was opened; the ad id is recorded
                    // in imageUrl.
                    item.link = url;
                    item.imageUrl = adId;
                    AdTracker.track(item, AdPosition.C_LAUNCHER, ActionType.Click);
                }
            }

            @Override
            public void onAdPlayClosed() {
                Logger.i("JIKEAD", ">>> 点击记刻闪屏关闭，进入首页", new Object[0]);
                doGoNext();
            }

            @Override
            public void onAdPlayCompleted() {
                Logger.i("JIKEAD", ">>> 记刻闪屏展示结束，进入首页", new Object[0]);
                doGoNext();
            }

            @Override
            public void onAdShow(String imageUrl) {
                item.imageUrl = imageUrl;
                AdTracker.track(item, AdPosition.C_LAUNCHER, ActionType.Show);
            }
        });

        // 启动广告加载超时倒计时
        startJikeCountdown(cityData.getForceCloseTime() + 1);

        // When checkAds answers first, the timeout is cancelled; with zero ads, or if the timeout
        // already ran, the app heads home through doGoNext.
        AdManage.getInstance().checkAds(AdPosition.C_LAUNCHER.getCode(), i -> {
            // 已有加载结果，取消超时倒计时
            cancelTimeout();

            Logger.i("JIKEAD", ">>> 记刻开屏广告数量：" + i, new Object[0]);
            if (i > 0) {
                // The own-splash views are hidden before show() so the two splashes never overlap.
                showSplashViews(true, null);
                jikeSplashView.show();
            } else {
                doGoNext();
            }
        });
    }

    /**
     * 显示闪屏视图
     */
    public void showSplashViews(boolean isJiKe, Splash splashBean) {
        // The two splash layers are swapped; each visibility change is made only when needed, so
        // setFixedClickArea runs only when the ad view first becomes visible.
        if (isJiKe) {
            // 隐藏自有闪屏视图
            bottomLayout.setVisibility(View.GONE);
            if (welcomeImage != null && welcomeImage.getVisibility() != View.GONE) {
                welcomeImage.setVisibility(View.GONE);
            }

            if (clickArea != null && clickArea.getVisibility() != View.GONE) {
                clickArea.setVisibility(View.GONE);
            }

            // 显示记刻广告开屏视图
            if (jikeSplashView != null && jikeSplashView.getVisibility() != View.VISIBLE) {
                jikeSplashView.setVisibility(View.VISIBLE);
                jikeSplashView.setFixedClickArea(true);
            }
        } else {
            // 显示自有闪屏视图
            bottomLayout.setVisibility(View.VISIBLE);
            if (welcomeImage != null && welcomeImage.getVisibility() != View.VISIBLE) {
                welcomeImage.setVisibility(View.VISIBLE);
            }

            // The clickable area is shown only for an own splash with an image URL, because
            // onClick has nothing to open without one.
            if (splashBean != null && !TextUtils.isEmpty(splashBean.getSplashImageUrl())) {
                if (clickArea != null && clickArea.getVisibility() != View.VISIBLE) {
                    clickArea.setVisibility(View.VISIBLE);
                }
            }

            // 隐藏记刻开屏广告视图
            if (jikeSplashView != null && jikeSplashView.getVisibility() != View.GONE) {
                jikeSplashView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Glide target for the own splash bitmap. It resizes the image view to the bitmap's aspect
     * ratio, records a Show event, and sets up the skip label from splashCountdown.
     */
    public class SplashImageTarget extends com.bumptech.glide.request.target.ImageViewTarget<Bitmap> {
        private ImageView imageView;

        public SplashImageTarget(ImageView view) {
            super(view);
            this.imageView = view;
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // A failed load still lets the splash finish through the loading animation; the stored
            // splash is cleared from AppState.
            super.onLoadFailed(errorDrawable);
            Logger.i("JIKEAD", "SplashActivity startEDJApp：网络闪屏图片加载失败，使用默认闪屏", new Object[0]);
            playLoadingAnimation();
            if (splash != null && !TextUtils.isEmpty(splash.getSplashImageUrl())) {
                ImageLoader2.clearCache();
            }
            AppState.setSplash((Splash) null);
        }

        @Override
        protected void setResource(@Nullable Bitmap resource) {
            Logger.i("JIKEAD", "mSplashTarget", new Object[0]);
            if (resource != null) {
                Logger.i("JIKEAD", "mSplashTarget bitmap != null", new Object[0]);
                if (imageView != null) {
                    int w = resource.getWidth();
                    int h = resource.getHeight();
                    int dw = imageView.getWidth();
                    // The height is scaled to the view width, and the two 0.1 factors cancel, so
                    // newH = h * dw / w; a 1080x1920 bitmap in a 720-pixel-wide view gives a
                    // height of 1280.
                    int newH = (int) (h * ((float) (dw * 0.1) / (float) (w * 0.1)));
                    // The cast requires the image view's parent to give it FrameLayout parameters,
                    // or a ClassCastException is thrown.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    params.height = newH;
                    imageView.setLayoutParams(params);
                    imageView.setImageBitmap(resource);
                    if (splash != null) {
                        AdItem item = AdItem.create();
                        item.position = AdPosition.C_LAUNCHER.getCode();
                        item.tag = splash.getTag();
                        item.imageUrl = splash.getSplashImageUrl();
                        item.link = !TextUtils.isEmpty(splash.href) ? splash.href : splash.eventType;
                        AdTracker.track(item, AdPosition.C_LAUNCHER, ActionType.Show);
                    } else {
                        AdItem item = AdItem.create();
                        item.position = AdPosition.C_LAUNCHER.getCode();
                        item.tag = "";
                        item.imageUrl = defaultSplashUrl;
                        item.link = "";
                        AdTracker.track(item, AdPosition.C_LAUNCHER, ActionType.Show);
                    }
                }

                // A positive count shows the starting value before splashHandler's first tick;
                // zero hides the label and cancels any pending tick.
                if (splashCountdown > 0) {
                    skipText.setText("跳过" + splashCountdown + "s");
                    skipText.setVisibility(View.VISIBLE);
                } else {
                    skipText.setVisibility(View.GONE);
                    if (splashHandler != null) {
                        splashHandler.removeCallbacksAndMessages(null);
                    }
                }
            }
        }
    }

    /**
     * 请求权限
     */
    private void askPermissions(String[] perms) {
        // Both callbacks are empty; the actual result is handled through
        // onRequestPermissionsResult and onPermissionResult with request code 0.
        requestPermissions(perms, 0, new com.anthonycr.grant.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {

            }

            @Override
            public void onDenied(int requestCode, String rationale) {

            }
        });
    }

    /**
     * 权限反馈结果
     */
    private void onPermissionResult(String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            return;
        }

        // A single-permission result comes from the phone-state request. A denial is reported, and
        // then storage is checked, which may lead to a second request before the home page.
        if (permissions.length == 1) {

            // 读取手机状态
            if (permissions[0].equals(Manifest.permission.READ_PHONE_STATE)) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    AppHelper.onPhoneStateDenied();
                }
            }

            Activity topActivity = EDJApp.getInstance().getTopActivity();
            if (topActivity == null) {
                return;
            }

            // 存储权限
            int write = ContextCompat.checkSelfPermission(topActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean hasWrite = write == PackageManager.PERMISSION_GRANTED;
            // The storage check uses READ_EXTERNAL_STORAGE, the same permission checkGoNext tests.
            if (AppHelper.needStoragePermission() && !hasWrite) {
                askPermissions(storagePermissions);
            } else {
                enterHomePage();
            }
        } else if (permissions.length == 2) {
            // 存储权限
            if (grantResults[0] == PackageManager.PERMISSION_DENIED
                    || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                AppHelper.onStorageDenied();
            }
            enterHomePage();
        } else if (permissions.length == 0) {
            enterHomePage();
        }
    }

    /**
     * 判断是否全部授权
     */
    private boolean allGranted(int[] grantResults) {
        // Returns true for an empty array, and false as soon as any entry is not
        // PERMISSION_GRANTED.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
