/*
 * Runs the launch screen: it may ask about Wi-Fi, then shows a timed ad image or a loading
 * animation, then opens HomeActivity and closes itself. onCreate calls initViews, which loads the
 * preferences and the image view, and then checkWifiSettings. That method either calls showSplash
 * at once or shows dialog 2, and both dialog buttons call showSplash. The "show_open_wifi" and
 * "open_wifi" preference flags are read in checkWifiSettings and written by the dialog. The
 * destroyed flag stops a delayed navigation from starting once the activity is gone.
 */
package cn.obbetor.android.client.activity.launcher;

import cn.obbetor.android.client.data.ApplicationStatusManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.beans.Splash;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.PhoneUtils;
import cn.obbetor.android.client.util.TimeUtils;

import com.imagecache.ImageLoader;

public class LoadingActivity extends BaseActivity implements Animation.AnimationListener {
    private ImageView welcomeImage;

    /**
     * Preference file "guideinterface", which holds the two Wi-Fi flags. It is assigned in
     * initViews, so it is null until then.
     */
    private SharedPreferences preferences;
    /**
     * Set in onDestroy and checked by both the delayed runnable and onAnimationEnd, so
     * HomeActivity is not started from an activity that has already been destroyed.
     */
    private boolean destroyed;
    private final int retryCount = 2;

    /**
     * Used only to read an already cached bitmap; showSplash never waits for a download.
     */
    private ImageLoader imageLoader = new ImageLoader(this);

    private Logger logger;

    public LoadingActivity() {
        logger = Logger.create(this.getClass().getSimpleName());
    }

    /**
     * initViews must run before checkWifiSettings, because that method reads preferences and
     * showSplash uses welcomeImage.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        logger.debug("LoadingActivity onCreate");
        setView(R.layout.activity_loading);
        initViews();
        checkWifiSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    private void initViews() {
        hideTopBar();
        setBackEnabled(false);

        welcomeImage = (ImageView) findViewById(R.id.welcomeImg);
        preferences = getSharedPreferences("guideinterface", Context.MODE_PRIVATE);
        EDJApp.getInstance().init();
    }

    /**
     * If the checked package is installed, the splash shows at once. Otherwise a stored
     * "open_wifi" of true turns Wi-Fi on when it is off, then shows the splash. With "open_wifi"
     * false, the dialog appears only when Wi-Fi is off and "show_open_wifi" is true. Both flags
     * default to false, so with neither stored the splash shows with no dialog.
     */
    private void checkWifiSettings() {
        if (AppUtil.isAppInstalled(this, "cn.obbetor.android.driverclient")) {
            showSplash();
        } else {
            boolean showWifiDialog = preferences.getBoolean("show_open_wifi", false);
            boolean hasOpenWifi = preferences.getBoolean("open_wifi", false);
            boolean isWifiOpen = PhoneUtils.isWifiEnabled2(this);
            if (hasOpenWifi) {
                if (!isWifiOpen)
                    PhoneUtils.enableWifi(this);
                showSplash();
            } else {
                // The id 2 must match the only id that onCreateDialog builds.
                if (!isWifiOpen && showWifiDialog)
                    showDialog(2);
                else
                    showSplash();
            }
        }
    }

    /** 广告启动图 */
    private void showSplash() {
        Splash splash = ApplicationStatusManager.getSplash();
        int delayMills = 0;
        // The ad is used only inside its start/end window; outside it, or with no splash, the
        // animation branch runs.
        if (splash != null && TimeUtils.isNowBetween(splash.getStartAt(), splash.getEndAt())) {
            // If the image is not cached, delayMills stays 0 and navigation is posted with no
            // delay, without showing an ad.
            Bitmap bitmap = imageLoader.getCachedBitmap(splash.getSplashImageUrl());
            if (bitmap != null) {
                welcomeImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                // The duration is taken as seconds, for example 3 gives 3000 ms before gotoNearby
                // runs.
                delayMills = splash.getSplashDuration() * 1000;
            }
            welcomeImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed)
                        gotoNearby();
                }
            }, delayMills);
        } else {
            // Fill-after keeps the last frame on screen, and because this activity is the
            // listener, onAnimationEnd triggers navigation.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading);
            anim.setFillEnabled(true);
            anim.setFillAfter(true);
            anim.setAnimationListener(this);
            welcomeImage.startAnimation(anim);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!destroyed)
            gotoNearby();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private void gotoNearby() {
        Intent intent = new Intent();
        intent.setClass(LoadingActivity.this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes the launch screen, so pressing back in HomeActivity does not return
        // here.
        finish();
    }

    /**
     * Only id 2 is built here; every other id goes to the superclass.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        if (id == 2) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(R.string.open_wfi_title);
            // A checked box means "don't ask again": "show_open_wifi" is stored as the inverse, so
            // the next launch skips the dialog. commit writes synchronously.
            View dContentView = LayoutInflater.from(this).inflate(R.layout.layout_ask_open_wifi, null);
            ((CheckBox) dContentView.findViewById(R.id.chk_once)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    preferences.edit().putBoolean("show_open_wifi", !isChecked).commit();
                }
            });

            b.setView(dContentView);
            // The dialog cannot be cancelled, so one of the two buttons, both of which call
            // showSplash, must be pressed for the launch to continue.
            b.setCancelable(false);
            b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // This button stores the choice and switches Wi-Fi on now. The stored flag
                    // makes checkWifiSettings do that on later launches.
                    preferences.edit().putBoolean("open_wifi", true).commit();
                    PhoneUtils.enableWifi(LoadingActivity.this);
                    showSplash();
                }
            });

            b.setNegativeButton(R.string.common_cancle, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel clears only "open_wifi"; "show_open_wifi" keeps whatever the checkbox
                    // set.
                    preferences.edit().putBoolean("open_wifi", false).commit();
                    showSplash();
                }
            });
            dialog = b.create();
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }
}
