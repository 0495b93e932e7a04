/*
 * Splash screen that decides where the app goes at launch. onCreate sends the first run of this
 * version in ONLINE automation mode straight to GuideActivity. Otherwise start() checks for the
 * driver client package and the WiFi choices saved in the "guideinterface" SharedPreferences,
 * asking through the DIALOG_ASK_OPEN_WIFI dialog when needed. Every path of start() and both
 * dialog buttons end in startApp, and the end of its animation calls goNext, which opens
 * UseLicense and closes this screen.
 */
package cn.obbetor.android.client.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.Splash;
import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.util.PhoneFunc;
import cn.obbetor.android.client.util.TimeUtils;

import com.crashlytics.android.Crashlytics;

import java.io.File;

/**
 * 闪屏页面
 */

public class Loading extends BaseActivity implements Animation.AnimationListener {

	// 显示闪屏背景图片
	private ImageView mImgSplash;

	// 询问是否打开wifi的对话框
	private final int DIALOG_ASK_OPEN_WIFI = 2;

	/**
	 * Holds show_open_wifi and open_wifi; init must assign it before start() or the dialog reads
	 * it.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setView(R.layout.activity_loading);
		this.init();
		// The guide path finishes without calling start(), so neither the WiFi check nor the
		// splash animation runs.
		if( ApplicationStatusManager.getIstheversionfirstrun() && (AppInfo.currentAutomationMode == AppInfo.AutomationMode.ONLINE)){
			mImgSplash.setVisibility(View.GONE);
			Intent intent = new Intent();
			intent.setClass(this, GuideActivity.class);
			this.startActivity(intent);
			this.finish();
		}else{
			this.start();
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		this.hideTopBar();
		mImgSplash = (ImageView) this.findViewById(R.id.welcomeImg);
		sp = getSharedPreferences("guideinterface", MODE_PRIVATE);
		PhoneFunc.init(getApplicationContext());
	}

	/**
	 * 进行程序启动检查
	 */
	private void start() {
		if (cn.obbetor.android.client.util.AppUtil.isAppInstalled(this, "cn.obbetor.android.driverclient")) {
			// 有司机客户端就直接进入
			startApp();
		} else {
			// Both flags default to false when never saved, so the dialog appears only after
			// show_open_wifi has been stored as true.
			boolean isShowOpenWifi = sp.getBoolean("show_open_wifi", false);
			boolean allowOpenWifi = sp.getBoolean("open_wifi", false);
			boolean isWifiOpen = PhoneFunc.isWiFiOpen(this);
			if (!allowOpenWifi) {
				// 用户没有选择自动打开wifi
				if (!isWifiOpen && isShowOpenWifi) {
					// 询问用户是否打开wifi
					showDialog(DIALOG_ASK_OPEN_WIFI);
				} else {
					// 不需要询问，直接进入
					this.startApp();
				}
			} else {
				// 用户选择了自动打开wifi
				if (!isWifiOpen) {
					// 强制打开wifi
					PhoneFunc.openWiFi(this);
				}
				this.startApp();
			}
		}
	}

	/**
	 * 开始应用
	 */
	private void startApp() {
		// 初始化动画
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);
		// Fill-after holds the splash at its final animation frame until goNext replaces the
		// screen.
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		animation.setAnimationListener(this);

		// 根据广告时间拉长动画
		Splash splash = ApplicationStatusManager.getSplash();
		if (splash != null && TimeUtils.isNowBetween(splash.getStartAt(), splash.getEndAt())) {
			// The splash duration is treated as seconds, so 3 gives a 3000 ms animation; outside
			// the splash's time window the duration from R.anim.loading stays.
			animation.setDuration(splash.getSplashDuration() * 1000);
			File tempFile = new File(getFilesDir(), AppInfo.SPLASH_FILE);
			// If the saved image file is missing, the default background stays, though the longer
			// duration still applies.
			if (tempFile.exists()) {
				mImgSplash.setBackgroundDrawable(new BitmapDrawable(this.getResources(), tempFile.getPath()));
			}
		}
		mImgSplash.startAnimation(animation);


	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The end of the animation is the only trigger that leaves this screen on the non-guide
		// path.
		this.goNext();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * 进入下一个页面
	 */
	private void goNext() {
		UseLicense.start(this);
		this.finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == DIALOG_ASK_OPEN_WIFI) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.open_wfi_title);
			View view = LayoutInflater.from(this).inflate(R.layout.layout_ask_open_wifi, null);
			CheckBox checkOnce = (CheckBox) view.findViewById(R.id.chk_once);
			checkOnce.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking the box stores show_open_wifi as false so later launches skip the
					// question; unchecking stores true again.
					sp.edit().putBoolean("show_open_wifi", !isChecked).commit();
				}

			});
			builder.setView(view);
			// Not cancelable, so the user must pick a button; both buttons call startApp, which
			// the flow needs to move on.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// OK stores the choice and turns WiFi on now. On later launches start() turns
					// WiFi on when it finds WiFi off.
					sp.edit().putBoolean("open_wifi", true).commit();
					PhoneFunc.openWiFi(Loading.this);
					Loading.this.startApp();
				}
			});
			builder.setNegativeButton(R.string.common_cancle, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel stores open_wifi as false, so later launches go back through the
					// question logic in start().
					sp.edit().putBoolean("open_wifi", false).commit();
					Loading.this.startApp();
				}
			});
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
}
