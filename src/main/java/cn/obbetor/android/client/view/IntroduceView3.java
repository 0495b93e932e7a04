/*
 * Runs an intro page's staged entrance and simultaneous exit over five views from an inflated
 * layout. startAnimations hides all five views, then slides the city up and brings the phone in
 * with a scale, rotation and fade at the same time. When the phone's rotation ends, its listener
 * starts the magnify, info and payway animations. disappearAnimations starts every exit at once,
 * and the phone exit's end reports completion through the animationListener inherited from
 * IntroduceBaseVIew.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obbetor.android.client.R;

public class IntroduceView3 extends IntroduceBaseVIew {
	/**
	 * Durations for entry and exit, both 500 ms. The city and info entries use outAnimationTime,
	 * so changing one constant alone does not retime a whole direction.
	 */
	private static final int inAnimationTime = 500;
	private static final int outAnimationTime =500;
	private LinearLayout payway_layout;
	private ImageView phoneImageView;
	private ImageView magnifyImageView;
	private ImageView ciytImageView;
	private ImageView infoImageView;

	public IntroduceView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Inflates the layout into this view and looks up the five animated views; later methods use
	 * them without null checks, so every id must exist in the layout.
	 */
	private void initViews(Context context) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.layout_introduce3, this);
		payway_layout = (LinearLayout) v
				.findViewById(R.id.introduce3_payway);
		phoneImageView = (ImageView) v.findViewById(R.id.introduce3_phone);
		magnifyImageView = (ImageView) v.findViewById(R.id.introduce3_magnify);
		ciytImageView = (ImageView) v.findViewById(R.id.introduce3_city);
		infoImageView = (ImageView) v.findViewById(R.id.introduce3_info);
		int[] location =new int[2];
		payway_layout.getLocationOnScreen(location);
	}

	@Override
	public void startAnimations() {
		// 所有view恢复不可见状态
		setAllViewInvisible();
		// City and phone start together; the other three views wait for the phone's rotation to
		// end.
		startCityInAnimation();
		startPhoneInAnimation();
	}

	private void setAllViewInvisible() {
		payway_layout.setVisibility(View.INVISIBLE);
		phoneImageView.setVisibility(View.INVISIBLE);
		magnifyImageView.setVisibility(View.INVISIBLE);
		ciytImageView.setVisibility(View.INVISIBLE);
		infoImageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Marked visible before animating, so the view stays shown once its animation ends.
	 */
	private void startPhoneInAnimation() {
		phoneImageView.setVisibility(View.VISIBLE);
		phoneImageView.startAnimation(createPhoneInAnimation());

	}

	private void startCityInAnimation() {
		ciytImageView.setVisibility(View.VISIBLE);
		ciytImageView.startAnimation(createCityInAnimation());
	}
	
	private void startPayWayInAnimation() {
		payway_layout.setVisibility(View.VISIBLE);
		payway_layout.startAnimation(createPayWayInAnimation());
	}
	
	private void startInfoInAnimation() {
		infoImageView.setVisibility(View.VISIBLE);
		infoImageView.startAnimation(createInfoInAnimation());
	}
	
	private void startMagnifyInAnimation() {
		magnifyImageView.setVisibility(View.VISIBLE);
		magnifyImageView.startAnimation(createMagnifyInAnimation());
	}
	/**
	 * Slides the city up from one parent height below its place to its laid-out position over 500
	 * ms.
	 */
	private TranslateAnimation createCityInAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(outAnimationTime);
		return translateAnimation;
	}
	
	/**
	 * The phone shrinks from double size, turns from -90 to 0 degrees about its centre and fades
	 * from transparent to opaque, all over 500 ms with a shared interpolator. The listener sits on
	 * the rotation, whose end starts the next stage.
	 */
	private AnimationSet createPhoneInAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(2.0f, 1.0f,2.0f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		scaleAnimation.setDuration(inAnimationTime);
		animationSet.addAnimation(scaleAnimation);
		
		RotateAnimation rotateAnimation = new RotateAnimation(-90.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(inAnimationTime);
		rotateAnimation.setAnimationListener(new phoneInAnimationListener());
		animationSet.addAnimation(rotateAnimation);
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(inAnimationTime);
		animationSet.addAnimation(alphaAnimation);
		
		return animationSet;
	}
	
	/**
	 * Same upward slide as the city, applied to the info image.
	 */
	private TranslateAnimation createInfoInAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(outAnimationTime);
		return translateAnimation;
	}
	
	/**
	 * Slides the payway down from one parent height above (fromY -1.0 of parent) into place; with
	 * a 1000 px parent it starts 1000 px higher.
	 */
	private TranslateAnimation createPayWayInAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(inAnimationTime);
		return translateAnimation;
	}
	
	/**
	 * Grows the magnifier from 20% to full size about its centre.
	 */
	private ScaleAnimation createMagnifyInAnimation() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.2f, 1.0f,0.2f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		scaleAnimation.setDuration(inAnimationTime);
		return scaleAnimation;
	}
	
	/**
	 * All five exits start in the same call with equal 500 ms durations, so they finish together;
	 * completion is reported from the phone's exit.
	 */
	@Override
	public void disappearAnimations() {
		startPhoneOutAnimation();
		startCityOutAnimation();
		startMagnifyOutAnimation();
		startPaywayOutAnimation();
		startInfoOutAnimation();
	}
	
	/**
	 * Hidden before starting: the parent keeps drawing a child while its animation runs, so the
	 * view stays hidden once the animation ends.
	 */
	private void startPhoneOutAnimation() {
		phoneImageView.setVisibility(View.INVISIBLE);
		phoneImageView.startAnimation(createPhoneOutAnimation());

	}
	
	private void startMagnifyOutAnimation() {
		magnifyImageView.setVisibility(View.INVISIBLE);
		magnifyImageView.startAnimation(createMagnifyOutAnimation());

	}
	
	private void startCityOutAnimation() {
		ciytImageView.setVisibility(View.INVISIBLE);
		ciytImageView.startAnimation(createCityOutAnimation());
	}
	
	private void startPaywayOutAnimation() {
		payway_layout.setVisibility(View.INVISIBLE);
		payway_layout.startAnimation(createPayWayOutAnimation());
	}
	
	
	private void startInfoOutAnimation() {
		infoImageView.setVisibility(View.INVISIBLE);
		infoImageView.startAnimation(createInfoOutAnimation());
	}
	
	
	/**
	 * Slides the city down by one parent height, reversing its entry.
	 */
	private TranslateAnimation createCityOutAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f);
		translateAnimation.setDuration(outAnimationTime);
		return translateAnimation;
	}
	
	/**
	 * The phone grows to double size over 500 ms; its listener fires the finish callback.
	 */
	private ScaleAnimation createPhoneOutAnimation() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f,1.0f,2.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		scaleAnimation.setDuration(outAnimationTime);
		scaleAnimation.setAnimationListener(new phoneOutAnimationListener());		
		return scaleAnimation;
	}
	
	private TranslateAnimation createInfoOutAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f);
		translateAnimation.setDuration(outAnimationTime);
		return translateAnimation;
	}
	
	/**
	 * Slides the payway up by one parent height, back out the way it came in.
	 */
	private TranslateAnimation createPayWayOutAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f);
		translateAnimation.setDuration(outAnimationTime);
		return translateAnimation;
	}
	
	/**
	 * Shrinks the magnifier from full to 20% size about its centre.
	 */
	private ScaleAnimation createMagnifyOutAnimation() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.2f,1.0f,0.2f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		scaleAnimation.setDuration(outAnimationTime);
		return scaleAnimation;
	}
	
	/**
	 * Runs on the end of the phone's rotation; the magnify, info and payway entries start
	 * together.
	 */
	private class phoneInAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			startMagnifyInAnimation();
			startInfoInAnimation();
			startPayWayInAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
	}
	
	/**
	 * Notifies the inherited animationListener once the phone's exit scale ends; this is the only
	 * place in this view that signals the exit has finished.
	 */
	private class phoneOutAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animationListener.finishAnimationEnd();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
	}
}
