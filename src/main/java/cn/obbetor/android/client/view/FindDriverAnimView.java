/*
 * A "finding a driver" animation. initView loads a rotation for the direction view and a fade for
 * the text, builds two identical pulsing rings, and attaches each animation to its view without
 * starting it. startAnim starts them all, but the second ring starts one second later on the
 * app-wide handler, so the rings are out of step. stopAnim removes that pending start and cancels
 * everything. setTime adds the order time to the status text.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.TimeUtils;

import java.util.Date;

public class FindDriverAnimView extends BaseView {

	ImageView imgCircle;
	ImageView imgCircle1;

	View viewDirection;
	TextView tvFind;
	private Animation rotateAnim;

	private Animation toastAnim;
	private AnimationSet circleAnimationSet;
	private AnimationSet circle1AnimationSet;
	/**
	 * Kept as a field so stopAnim can remove the same Runnable instance that startAnim posted.
	 */
	private final Runnable circle1Start = new Runnable() {
		@Override
		public void run() {
			circle1AnimationSet.start();
		}
	};

	public FindDriverAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();

	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.view_find_driver_anim, this);
		imgCircle = (ImageView) findViewById(R.id.img_circle);
		imgCircle1 = (ImageView) findViewById(R.id.img_circle1);

		viewDirection = findViewById(R.id.view_direction);
		tvFind = (TextView) findViewById(R.id.tv_find);
		rotateAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate360);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnim.setInterpolator(lir);

		toastAnim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha1to0);

		viewDirection.setAnimation(rotateAnim);

		circleAnimationSet = createCircelAnimation();
		circle1AnimationSet = createCircelAnimation();
		imgCircle.setAnimation(circleAnimationSet);
		imgCircle1.setAnimation(circle1AnimationSet);

		tvFind.setAnimation(toastAnim);

	}

	public void startAnim() {
		rotateAnim.start();
		 circleAnimationSet.start();
		 // The second ring starts 1000ms after the first, a third of the 3000ms cycle, so the two
		 // rings pulse out of step.
		 EDJApp.handler.postDelayed(circle1Start, 1000);
		 toastAnim.start();
	}

	public void stopAnim() {
		// The pending start is removed first. Otherwise a start posted before stopAnim could run
		// later and restart the second ring.
		EDJApp.handler.removeCallbacks(circle1Start);
		rotateAnim.cancel();
		toastAnim.cancel();
		circle1AnimationSet.cancel();
		circleAnimationSet.cancel();
	}

	public void setTime(Date orderTime) {
		String text = "e代驾，正在为您联络司机";
		try {
			// Adds the time in 24-hour form, for example " 21:05". If formatting throws, the text
			// is shown without a time.
			String time = TimeUtils.formatDateWithPattern(orderTime, "HH:mm");
			text += (" "+time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvFind.setText(text);
	}

	private AnimationSet createCircelAnimation() {
		Animation anim_A = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim_A.setDuration(3000);
		anim_A.setFillAfter(true);
		anim_A.setRepeatCount(Animation.INFINITE);
		anim_A.setRepeatMode(Animation.RESTART);

		Animation anim_B = new AlphaAnimation(0f, 1f);
		anim_B.setDuration(3000);
		// A triangle curve: input 0.25 gives 0.5, 0.5 gives 1.0, and 0.75 gives 0.5. The ring
		// fades in during the first half of each cycle and out during the second, while its scale
		// grows from 0 to 1.
		anim_B.setInterpolator(new Interpolator() {
			// 重写这个方法实现在不同时间的透明度
			@Override
			public float getInterpolation(float input) {
				if (input < 0.5) {
					return input * 2;
				} else {
					return (1.0f - input) * 2;
				}
			}
		});
		anim_B.setFillAfter(true);
		anim_B.setRepeatCount(Animation.INFINITE);
		anim_B.setRepeatMode(Animation.RESTART);

		// false lets each child keep its own interpolator. A shared interpolator would replace the
		// triangle alpha curve.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(anim_A);
		set.addAnimation(anim_B);
		set.setFillAfter(true);
		set.setRepeatMode(Animation.RESTART);
		set.setRepeatCount(Animation.INFINITE);

		return set;
	}
}
