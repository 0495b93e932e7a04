/*
 * Runs an intro page's chained entrance and exit animations over views from an inflated layout.
 * startAnimations hides every view and starts only the circle. The circle's end starts the car,
 * rings and driver icons, and the car's end starts the year labels and the average label.
 * disappearAnimations starts the year, average and car exits together. The car exit's end starts
 * the driver, circle and ring exits, and the circle exit's end calls finishAnimationEnd on the
 * animationListener inherited from IntroduceBaseVIew.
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

import cn.obbetor.android.client.R;

import java.util.ArrayList;
import java.util.List;

public class IntroduceView2 extends IntroduceBaseVIew {

	private ImageView averageyearImageView;
	private ImageView year5Imageview;
	private ImageView year15Imageview;
	private ImageView yearmorethan15Imageview;
	private ImageView carImageView;
	private ImageView circleImageView;
	private ImageView lineImageView;

	/**
	 * Layout ids of the fourteen driver icons. Each id's array index becomes the pos passed to
	 * createDriverInAnimation, so reordering changes which icons get the longer 1000 ms flight
	 * (indices 0, 3 and 4).
	 */
	private final int[] driverIdList = { R.id.introduce2_1, R.id.introduce2_2,
			R.id.introduce2_3, R.id.introduce2_4, R.id.introduce2_5,
			R.id.introduce2_6, R.id.introduce2_7, R.id.introduce2_8,
			R.id.introduce2_9, R.id.introduce2_10, R.id.introduce2_11,
			R.id.introduce2_12, R.id.introduce2_13, R.id.introduce2_14 };
	/**
	 * Filled once in initViews in the same order as driverIdList; every driver loop relies on
	 * index i matching the id's position.
	 */
	private List<ImageView> driverImageViewList;
	private ImageView smallRingImageView;
	private ImageView middleRingImageView;
	private ImageView bigRingImageView;

	public IntroduceView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Inflates the layout with this view as parent, so findViewById resolves against the inflated
	 * children. Later methods call these fields without null checks, so every id must exist in the
	 * layout.
	 */
	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.layout_introduce2, this);
		driverImageViewList = new ArrayList<ImageView>();
		for (int i = 0; i < driverIdList.length; i++) {
			ImageView driverImageView = (ImageView) findViewById(driverIdList[i]);
			driverImageViewList.add(driverImageView);
		}

		averageyearImageView = (ImageView) findViewById(R.id.introduce2_averageyear);
		year5Imageview = (ImageView) findViewById(R.id.introduce2_5year);
		year15Imageview = (ImageView) findViewById(R.id.introduce2_15year);
		yearmorethan15Imageview = (ImageView) findViewById(R.id.introduce2_more15year);
		carImageView = (ImageView) findViewById(R.id.introduce2_car);
		circleImageView = (ImageView) findViewById(R.id.introduce2_circle);
		lineImageView = (ImageView) findViewById(R.id.introduce2_line);
		smallRingImageView = (ImageView) findViewById(R.id.introduce2_smallcircle);
		middleRingImageView = (ImageView) findViewById(R.id.introduce2_middlecircle);
		bigRingImageView = (ImageView) findViewById(R.id.introduce2_bigcirclecircle);
	}

	@Override
	public void startAnimations() {
		// 所有view恢复不可见状态
		setAllViewInvisible();
		// Only the circle starts here; every later stage is reached through the end callbacks of
		// circleInAnimationListener and carInAnimationListener.
		startCircleInAnimation();
	}

	/**
	 * Puts each animated view back to hidden, so a replay starts from the same state as the first
	 * run; the start methods then reveal views one stage at a time.
	 */
	private void setAllViewInvisible() {
		for (ImageView driverImageView : driverImageViewList) {
			driverImageView.setVisibility(View.INVISIBLE);
		}
		carImageView.setVisibility(View.INVISIBLE);
		averageyearImageView.setVisibility(View.INVISIBLE);
		circleImageView.setVisibility(View.INVISIBLE);
		year5Imageview.setVisibility(View.INVISIBLE);
		year15Imageview.setVisibility(View.INVISIBLE);
		yearmorethan15Imageview.setVisibility(View.INVISIBLE);
		lineImageView.setVisibility(View.INVISIBLE);
		smallRingImageView.setVisibility(View.INVISIBLE);
		bigRingImageView.setVisibility(View.INVISIBLE);
		middleRingImageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Marked visible before animating, so the view stays shown once the animation ends; the
	 * animation only changes how it is drawn.
	 */
	private void startCircleInAnimation() {
		circleImageView.setVisibility(View.VISIBLE);
		circleImageView.startAnimation(createCircleInAnimation());
	}

	private void startCarInAnimation() {
		carImageView.setVisibility(View.VISIBLE);
		carImageView.startAnimation(createCarInAnimation());
	}

	/**
	 * Staggers the three year labels: more-than-15 at once, 15-year after 500 ms, 5-year after
	 * 1000 ms. With 500 ms each, the group ends 1500 ms after the car has finished growing.
	 */
	private void startYearInAnimation() {
		year5Imageview.setVisibility(View.VISIBLE);
		yearmorethan15Imageview.setVisibility(View.VISIBLE);
		year15Imageview.setVisibility(View.VISIBLE);

		AnimationSet moreYearAnimationSet = createYearInAnimation();
		yearmorethan15Imageview.startAnimation(moreYearAnimationSet);
		// Each view needs a fresh set because setStartOffset changes the animation object itself;
		// sharing one would give all three the same offset.
		AnimationSet yearAnimationSet = createYearInAnimation();
		yearAnimationSet.setStartOffset(500);
		year15Imageview.startAnimation(yearAnimationSet);

		AnimationSet year5AnimationSet = createYearInAnimation();
		year5AnimationSet.setStartOffset(1000);
		year5Imageview.startAnimation(year5AnimationSet);
	}

	private void startAverageInAnimation() {
		averageyearImageView.setVisibility(View.VISIBLE);
		averageyearImageView.startAnimation(createAverageCityAnimation());
	}

	/**
	 * Shows the connecting line at once and flies each driver icon from the car to its own place,
	 * passing the list index so the duration can be chosen per icon.
	 */
	private void startDriverInAnimation() {
		lineImageView.setVisibility(View.VISIBLE);
		for (int i = 0; i < driverImageViewList.size(); i++) {
			ImageView driverImageView = driverImageViewList.get(i);
			driverImageView.setVisibility(View.VISIBLE);
			driverImageView.startAnimation(createDriverInAnimation(
					driverImageView, i));
		}

	}

	/**
	 * Grows the rings in the order small, middle, big at 0, 500 and 1000 ms offsets, each with its
	 * own ScaleAnimation instance so the offsets stay separate.
	 */
	private void startRingInAnimation() {
		smallRingImageView.setVisibility(View.VISIBLE);
		middleRingImageView.setVisibility(View.VISIBLE);
		bigRingImageView.setVisibility(View.VISIBLE);
		smallRingImageView.startAnimation(createRingInAnimation());

		ScaleAnimation middleRingAnimation = createRingInAnimation();
		middleRingAnimation.setStartOffset(500);
		middleRingImageView.startAnimation(middleRingAnimation);
		ScaleAnimation bigRingAnimation = createRingInAnimation();
		bigRingAnimation.setStartOffset(1000);
		bigRingImageView.startAnimation(bigRingAnimation);

	}

	/**
	 * Scales the circle from half to full size about its centre while spinning it one full turn,
	 * both over 500 ms; AnimationSet(true) makes the children share one interpolator. The listener
	 * sits on the scale child, and its end starts the next stage.
	 */
	private AnimationSet createCircleInAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);
		scaleAnimation.setAnimationListener(new circleInAnimationListener());
		animationSet.addAnimation(scaleAnimation);
		RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(500);
		animationSet.addAnimation(rotateAnimation);
		return animationSet;
	}

	/**
	 * The car grows from 20% to full size about its centre in 150 ms, and its listener starts the
	 * label stage.
	 */
	private ScaleAnimation createCarInAnimation() {

		ScaleAnimation scaleAnimation = new ScaleAnimation(0.2f, 1.0f, 0.2f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(150);
		scaleAnimation.setAnimationListener(new carInAnimationListener());
		return scaleAnimation;
	}

	/**
	 * Slides a label up from one parent height below its place (fromY RELATIVE_TO_PARENT 1.0)
	 * while it fades from half to full opacity, both over 500 ms. With a 1000 px tall parent, the
	 * label starts 1000 px lower.
	 */
	private AnimationSet createYearInAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = null;
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);
		alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(500);
		animationSet.addAnimation(alphaAnimation);

		return animationSet;
	}

	/**
	 * Same upward slide as the year labels, without the fade and over 1000 ms.
	 */
	private TranslateAnimation createAverageCityAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}

	/**
	 * Takes the on-screen offset from this icon to the car and uses it as the start point, ending
	 * at zero, so the icon appears to leave the car. Example: an icon at (100, 400) and the car at
	 * (300, 200) give xDelta 200 and yDelta -200, so the icon starts 200 px right and 200 px up,
	 * over the car. Both views must already be laid out for the deltas to mean anything.
	 */
	private TranslateAnimation createDriverInAnimation(ImageView driverImage,
			int pos) {
		int[] location = new int[2];
		driverImage.getLocationOnScreen(location);
		int[] cariImageLocation = new int[2];
		carImageView.getLocationOnScreen(cariImageLocation);
		int xDelta = cariImageLocation[0] - location[0];
		int yDelta = cariImageLocation[1] - location[1];
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, xDelta, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.ABSOLUTE, yDelta,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(500);
		// Icons at indices 0, 3 and 4 travel for 1000 ms instead of 500 ms, so they land after the
		// others.
		if (pos == 0 || pos == 3 || pos == 4) {
			translateAnimation.setDuration(1000);
		}
		return translateAnimation;
	}

	/**
	 * Grows a ring from 20% to full size about its centre over 500 ms; no listener, so the ring
	 * stage triggers nothing further.
	 */
	private ScaleAnimation createRingInAnimation() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.2f, 1.0f, 0.2f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);
		return scaleAnimation;
	}

	/**
	 * Starts the exit with the year labels, the average label and the car; everything else follows
	 * from the car's 500 ms end.
	 */
	@Override
	public void disappearAnimations() {
		startYearOutAnimation();
		startAverageOutAnimation();
		startCarOutAnimation();
	}

	/**
	 * Hidden before the animation starts: a parent still draws a child while that child has a
	 * running animation, so the view animates out and then stays hidden with no second visibility
	 * change.
	 */
	private void startCircleOutAnimation() {
		circleImageView.setVisibility(View.INVISIBLE);
		circleImageView.startAnimation(createCircleOutAnimation());
	}

	private void startCarOutAnimation() {
		carImageView.setVisibility(View.INVISIBLE);
		carImageView.startAnimation(createCarOutAnimation());
	}

	/**
	 * Reverses the entry order: 5-year leaves at once, 15-year after 500 ms, more-than-15 after
	 * 1000 ms. Go by the view each set is started on, not by the local variable's name.
	 */
	private void startYearOutAnimation() {
		year5Imageview.setVisibility(View.INVISIBLE);
		yearmorethan15Imageview.setVisibility(View.INVISIBLE);
		year15Imageview.setVisibility(View.INVISIBLE);

		AnimationSet moreYearAnimationSet = createYearOutAnimation();
		year5Imageview.startAnimation(moreYearAnimationSet);
		AnimationSet yearAnimationSet = createYearOutAnimation();
		yearAnimationSet.setStartOffset(500);
		year15Imageview.startAnimation(yearAnimationSet);

		AnimationSet year5AnimationSet = createYearOutAnimation();
		year5AnimationSet.setStartOffset(1000);
		yearmorethan15Imageview.startAnimation(year5AnimationSet);
	}

	private void startAverageOutAnimation() {
		averageyearImageView.setVisibility(View.INVISIBLE);
		averageyearImageView.startAnimation(createAverageCityOutAnimation());
	}

	/**
	 * Hides the line at once and sends each driver icon from its place onto the car over 500 ms.
	 */
	private void startDriverOutAnimation() {
		lineImageView.setVisibility(View.INVISIBLE);
		for (int i = 0; i < driverImageViewList.size(); i++) {
			ImageView driverImageView = driverImageViewList.get(i);
			driverImageView.setVisibility(View.INVISIBLE);
			driverImageView.startAnimation(createDriverOutAnimation(
					driverImageView, i));
		}

	}

	/**
	 * Shrinks the rings in reverse order: big at once, middle after 500 ms, small after 1000 ms.
	 */
	private void startRingOutAnimation() {
		smallRingImageView.setVisibility(View.INVISIBLE);
		middleRingImageView.setVisibility(View.INVISIBLE);
		bigRingImageView.setVisibility(View.INVISIBLE);
		bigRingImageView.startAnimation(createRingOutAnimation());

		ScaleAnimation middleRingAnimation = createRingOutAnimation();
		middleRingAnimation.setStartOffset(500);
		middleRingImageView.startAnimation(middleRingAnimation);
		ScaleAnimation bigRingAnimation = createRingOutAnimation();
		bigRingAnimation.setStartOffset(1000);
		smallRingImageView.startAnimation(bigRingAnimation);

	}

	/**
	 * Mirrors the entry: scales from full to half size while spinning back from 360 to 0 degrees
	 * over 500 ms. Its listener's end is where this view reports that the exit has finished.
	 */
	private AnimationSet createCircleOutAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);
		scaleAnimation
				.setAnimationListener(new circleOutAnimationListener());
		animationSet.addAnimation(scaleAnimation);
		RotateAnimation rotateAnimation = new RotateAnimation(360.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(500);
		animationSet.addAnimation(rotateAnimation);
		return animationSet;
	}

	/**
	 * The car grows to double size over 500 ms while already marked invisible; its end starts the
	 * driver, circle and ring exits.
	 */
	private ScaleAnimation createCarOutAnimation() {

		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f,
				2.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);
		scaleAnimation.setAnimationListener(new carOutAnimationListener());
		return scaleAnimation;
	}

	/**
	 * Slides a label down by one parent height (toY RELATIVE_TO_PARENT 1.0) while it fades from
	 * full to half opacity over 500 ms.
	 */
	private AnimationSet createYearOutAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = null;
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f);
		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);
		alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
		alphaAnimation.setDuration(500);
		animationSet.addAnimation(alphaAnimation);

		return animationSet;
	}

	/**
	 * Same downward slide without the fade, over 1000 ms.
	 */
	private TranslateAnimation createAverageCityOutAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f);
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}

	/**
	 * Uses the same car-minus-icon deltas as the entry, but as the end point, so the icon moves
	 * from its own place onto the car; every icon takes 500 ms, whatever its pos.
	 */
	private TranslateAnimation createDriverOutAnimation(ImageView driverImage,
			int pos) {
		int[] location = new int[2];
		driverImage.getLocationOnScreen(location);
		int[] cariImageLocation = new int[2];
		carImageView.getLocationOnScreen(cariImageLocation);
		int xDelta = cariImageLocation[0] - location[0];
		int yDelta = cariImageLocation[1] - location[1];
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
				xDelta, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, yDelta);
		translateAnimation.setDuration(500);
		return translateAnimation;
	}

	/**
	 * Shrinks a ring from full to 20% size about its centre over 500 ms.
	 */
	private ScaleAnimation createRingOutAnimation() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.2f, 1.0f,
				0.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);
		return scaleAnimation;
	}

	/**
	 * Chains the entry: when the circle's scale ends, the car, rings and drivers start in the same
	 * call.
	 */
	private class circleInAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			startCarInAnimation();
			startRingInAnimation();
			startDriverInAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * Ends the exit by notifying the inherited animationListener; this fires only if the circle
	 * exit runs to its end.
	 */
	private class circleOutAnimationListener implements Animation.AnimationListener {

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

	/**
	 * Starts the year and average labels once the car has finished growing.
	 */
	private class carInAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			startYearInAnimation();
			startAverageInAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * Once the car's exit scale ends, the drivers fly to the car and the circle and rings shrink,
	 * all started in the same call.
	 */
	private class carOutAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			startDriverOutAnimation();
			startCircleOutAnimation();
			startRingOutAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}
}
