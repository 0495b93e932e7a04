/*
 * Shows a dimmed overlay that offers a long-distance option and a call-another-driver option, both
 * filled from the cached common config. onCreate binds the views, reads the address extra, and
 * then does one of two things. If the config is incomplete or the long-distance option is
 * disabled, it opens the appointment order page and closes at once. Otherwise it fills both
 * options and plays an entry animation. The cancel row, a tap on the background and the back key
 * all leave through the exit animation, which calls finish only when the background fade ends.
 */
package cn.obbetor.android.client.activity.order;

import cn.obbetor.android.client.router.PageRoute;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.data.AppCache;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.app.Activity;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.submit.LongDistanceActivity;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.CommonConfig;
import cn.obbetor.android.client.data.api.ConfigLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import cn.obbetor.android.client.util.callback.ConfigCallback;
import cn.obbetor.android.client.util.AppUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class EnterLongDistanceActivity extends Activity implements View.OnClickListener {

	private ImageView callOtherDriverIcon;

	private TextView callOtherDriverSlogan;

	private LinearLayout callOtherDriverContainer;

	private ImageView longDistanceIcon;

	private TextView longDistanceSlogan;

	private LinearLayout longDistanceContainer;

	private View cancelContainer;

	private View container;

	private Address selectedAddress;

	private View bgLayout;

	/**
	 * Used by both fades and both slides, in milliseconds, so the background and the container
	 * always finish moving together.
	 */
	private final int animationDuration = 450;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_enter_longdistance_layout);
		// Order matters here: the views must be bound before setupContent fills them and before
		// enterWithAnimation animates bgLayout and container.
		initViews();
		readAddressFromIntent();
		setupContent();
		enterWithAnimation();
	}

	/**
	 * Reverses the entry. The background fades from 0.8 to 0 while the container plays the out
	 * animation for the same duration. finish is called only from the fade's end callback, so the
	 * activity stays until the fade is done.
	 */
	private void exitWithAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 0.0f);
		// Keeps the fully transparent end state until finish takes effect, instead of snapping
		// back to the layout's alpha.
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(animationDuration);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Hiding the row at the start stops it from taking another tap while the screen is
				// leaving, since invisible views receive no clicks.
				cancelContainer.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}
		});
		bgLayout.startAnimation(alphaAnimation);

		// container退出动画
		Animation translate = AnimationUtils.loadAnimation(this, R.anim.enter_activity_out);
		translate.setDuration(animationDuration);
		container.startAnimation(translate);
	}

	/**
	 * The background fades from 0 to 0.8 and holds there (fillAfter), which gives the dimmed look,
	 * while the container slides in over the same duration.
	 */
	private void enterWithAnimation() {

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.8f);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(animationDuration);
		bgLayout.startAnimation(alphaAnimation);

		// container进入动画
		Animation translate = AnimationUtils.loadAnimation(this, R.anim.enter_activity_in);
		translate.setDuration(animationDuration);
		translate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The cancel row is shown only after the slide ends, so it never appears over the
				// moving panel.
				cancelContainer.setVisibility(View.VISIBLE);
			}
		});
		container.startAnimation(translate);
	}

	private void readAddressFromIntent() {
		// getExtras returns null when the intent carries no extras, so this line relies on start,
		// which always puts this key into a bundle.
		this.selectedAddress = (Address) getIntent().getExtras().getSerializable("selected_address");
	}

	private void setupContent() {
		CommonConfig commonConfig = AppCache.getConfig();
		// Takes the fallback path when the network is up and the cached config is null, lacks the
		// agent part or the long-distance part, or has a long-distance part whose isNull reports
		// true.
		if (AppUtil.isNetworkAvailable(this)
				&& (commonConfig == null
						|| commonConfig.mAgentConfigBean == null
						|| commonConfig.mLongDistanceConfigInfoBean == null || (commonConfig != null
							&& commonConfig.mLongDistanceConfigInfoBean != null && commonConfig.mLongDistanceConfigInfoBean
								.isNull()))) {
			// The config load is started with an empty callback, so this screen does not wait for
			// it and goes straight on to the appointment page.
			ConfigLoader.loadConfig(new ConfigCallback<Integer, CommonConfig, String>() {
				@Override
				public void onResult(Integer resultCode, CommonConfig result, String message) {

				}
			});
			openAppointmentOrder();
			finish();
		} else {

			// These icon loads are cached in memory but not on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false).build();
			// Reached when offline or when the config looked complete. If the config is null here
			// (offline with nothing cached), this check fails and the else branch opens the
			// appointment page.
			if (commonConfig != null
					&& commonConfig.mLongDistanceConfigInfoBean != null
					&& commonConfig.mLongDistanceConfigInfoBean.getLong_distance_enable()) {
				// 异地代驾
				ImageLoader.getInstance().loadImage(commonConfig.mLongDistanceConfigInfoBean.getImg_url(), options,
						new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// loadImage hands back a bitmap instead of binding a view, so the listener
						// sets it on the icon itself. A null bitmap leaves the icon as it was.
						if (loadedImage != null) {
							BitmapDrawable drawable = new BitmapDrawable(loadedImage);
							longDistanceIcon.setImageDrawable(drawable);
						}
					}
				});

				// An empty slogan leaves the text the layout already has.
				if (!TextUtils.isEmpty(commonConfig.mLongDistanceConfigInfoBean.getSlogan())) {
					longDistanceSlogan.setText(commonConfig.mLongDistanceConfigInfoBean.getSlogan());
				}
				// 呼叫其它司机
				if (commonConfig != null && commonConfig.mAgentConfigBean != null) {
					ImageLoader.getInstance().loadImage(commonConfig.mAgentConfigBean.getImg_url(), options,
							new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								BitmapDrawable drawable = new BitmapDrawable(loadedImage);
								callOtherDriverIcon.setImageDrawable(drawable);
							}
						}
					});

					if (!TextUtils.isEmpty(commonConfig.mAgentConfigBean.getSlogan())) {
						callOtherDriverSlogan.setText(commonConfig.mAgentConfigBean.getSlogan());
					}
				}
			} else {
				openAppointmentOrder();
				finish();
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Both option rows start their target screen and then close this one. Cancel and a tap on
		// the background leave through the exit animation instead.
		switch (v.getId()) {
		// 异地代驾
			case R.id.longdistanceContainer: {
				startActivity(new Intent(this, LongDistanceActivity.class));
				finish();
			}
				break;

			// 呼叫其它司机
			case R.id.callOtherDriverContainer: {
				openAppointmentOrder();
				finish();
			}
				break;

			// 取消
			case R.id.cancelContainer: {
				exitWithAnimation();
			}
				break;

			// 背景
			case R.id.bgLayout: {
				exitWithAnimation();
			}
				break;

			default:
				break;
		}
	}

	private void openAppointmentOrder() {
		AppGlobals.orderApi.openPage(this, PageRoute.AppointmentOrder.getCode());
	}

	/**
	 * Entry point for callers. It stores the address under the same key readAddressFromIntent
	 * reads, so onCreate always finds extras.
	 */
	public static void start(Context context, Address address) {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putSerializable("selected_address", address);
		intent.putExtras(data);
		intent.setClass(context, EnterLongDistanceActivity.class);
		context.startActivity(intent);
	}

	private void initViews() {
		callOtherDriverIcon = (ImageView) findViewById(R.id.callOtherDriverIcon);
		callOtherDriverSlogan = (TextView) findViewById(R.id.callOtherDriverSlogan);
		callOtherDriverContainer = (LinearLayout) findViewById(R.id.callOtherDriverContainer);

		longDistanceIcon = (ImageView) findViewById(R.id.longdistanceIcon);
		longDistanceSlogan = (TextView) findViewById(R.id.longdistanceSlogan);
		longDistanceContainer = (LinearLayout) findViewById(R.id.longdistanceContainer);

		cancelContainer = findViewById(R.id.cancelContainer);
		container = findViewById(R.id.container);
		bgLayout = findViewById(R.id.bgLayout);

		// All four clickable areas share this activity as their listener, and onClick tells them
		// apart by view id.
		longDistanceContainer.setOnClickListener(this);
		callOtherDriverContainer.setOnClickListener(this);
		cancelContainer.setOnClickListener(this);
		bgLayout.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the exit animation runs instead of the default immediate finish.
		// Other keys fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitWithAnimation();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
