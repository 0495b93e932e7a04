/*
 * Runs the entrance and exit animations of an intro page that shows a map, nine city images, an
 * "all city" strip and a "more city" image. startAnimations hides every view and scales the map
 * in. The map's end listener drops the cities in from above and stretches the all-city strip,
 * whose end listener slides the more-city image up; that slide's end calls startAnimationEnd on
 * the inherited animationListener. disappearAnimations runs the exit animations, and the end of
 * the more-city exit calls finishAnimationEnd.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.obbetor.android.client.R;

public class IntroduceView1 extends IntroduceBaseVIew {
	/**
	 * These are filled by initViews from the inflated layout and stay null until the constructor
	 * has run it.
	 */
	private ImageView							bejing, chongqing, guangzhou, hangzhou, nanjing, shanghai,
													shenzhen, tianjin, xian, mapImageview, allCityImageview,
													moreCityImageView;

	/**
	 * Both are in milliseconds: each city drop lasts cityListFastTime, and the start offsets step
	 * by cityListIntervalTime.
	 */
	final int									cityListFastTime = 500, cityListIntervalTime = 100;

	/**
	 * Every exit animation uses this duration, so they all end together.
	 */
	final int									disappearAnimationDurtion = 500;

	public IntroduceView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs in the constructor so every view field is set before startAnimations or
		// disappearAnimations can touch it.
		initViews(context);
	}

	private void initViews(Context context) {
		// Passing this as the root attaches the layout's children to this view, so the lookups
		// below search them.
		View root = LayoutInflater.from(context).inflate(R.layout.layout_introduce1, this);

		bejing = (ImageView) root.findViewById(R.id.introduce1_beijing);
		tianjin = (ImageView) root.findViewById(R.id.introduce1_tianjin);
		shanghai = (ImageView) root.findViewById(R.id.introduce1_shanghai);
		shenzhen = (ImageView) root.findViewById(R.id.introduce1_shenzhen);
		xian = (ImageView) root.findViewById(R.id.introduce1_xian);
		chongqing = (ImageView) root.findViewById(R.id.introduce1_chongqing);
		nanjing = (ImageView) root.findViewById(R.id.introduce1_nanjing);
		hangzhou = (ImageView) root.findViewById(R.id.introduce1_hanzhou);
		guangzhou = (ImageView) root.findViewById(R.id.introduce1_guangzhou);
		mapImageview = (ImageView) root.findViewById(R.id.introduce1_map);
		allCityImageview = (ImageView) root.findViewById(R.id.introduce1_allcity);
		moreCityImageView = (ImageView) root.findViewById(R.id.introduce1_morecity);
	}

	public void startAnimations() {
		// Hides everything first, so the cities and side images stay unseen until their own step
		// in the chain makes them visible.
		setAllViewInvisible();
		startMapAnimation();

	}

	private void setAllViewInvisible() {
		chongqing.setVisibility(View.INVISIBLE);
		hangzhou.setVisibility(View.INVISIBLE);
		nanjing.setVisibility(View.INVISIBLE);
		tianjin.setVisibility(View.INVISIBLE);
		bejing.setVisibility(View.INVISIBLE);
		guangzhou.setVisibility(View.INVISIBLE);
		shenzhen.setVisibility(View.INVISIBLE);
		shanghai.setVisibility(View.INVISIBLE);
		xian.setVisibility(View.INVISIBLE);
		mapImageview.setVisibility(View.INVISIBLE);
		allCityImageview.setVisibility(View.INVISIBLE);
		moreCityImageView.setVisibility(View.INVISIBLE);
	}

	private void startMapAnimation() {
		// The view is made visible before the scale starts, since an invisible view shows no
		// animation.
		mapImageview.setVisibility(View.VISIBLE);
		ScaleAnimation mapAnimation = createMapAnimation();
		mapImageview.startAnimation(mapAnimation);
	}

	private void startAllCityAnimation() {
		allCityImageview.setVisibility(View.VISIBLE);
		ScaleAnimation allCityAnimation = createAllCityAnimation();
		allCityImageview.startAnimation(allCityAnimation);
	}

	private void startCityListAnimation() {
		// All nine cities become visible together; only their start offsets stagger the drops.
		xian.setVisibility(View.VISIBLE);
		chongqing.setVisibility(View.VISIBLE);
		hangzhou.setVisibility(View.VISIBLE);
		nanjing.setVisibility(View.VISIBLE);
		tianjin.setVisibility(View.VISIBLE);
		bejing.setVisibility(View.VISIBLE);
		guangzhou.setVisibility(View.VISIBLE);
		shanghai.setVisibility(View.VISIBLE);
		shenzhen.setVisibility(View.VISIBLE);

		TranslateAnimation xianAnimation = createCityAnimation();
		xianAnimation.setDuration(cityListFastTime);
		xian.startAnimation(xianAnimation);

		TranslateAnimation chongqingAnimation = createCityAnimation();
		chongqingAnimation.setDuration(cityListFastTime);
		// The offsets run xian 0, chongqing 100, hangzhou 200, nanjing 300, beijing 400 and
		// tianjin 500 ms.
		chongqingAnimation.setStartOffset(cityListIntervalTime);
		chongqing.startAnimation(chongqingAnimation);

		TranslateAnimation hangzhuoAnimation = createCityAnimation();
		hangzhuoAnimation.setDuration(cityListFastTime);
		hangzhuoAnimation.setStartOffset(2 * cityListIntervalTime);
		hangzhou.startAnimation(hangzhuoAnimation);

		TranslateAnimation nanjingAnimation = createCityAnimation();
		nanjingAnimation.setDuration(cityListFastTime);
		nanjingAnimation.setStartOffset(3 * cityListIntervalTime);
		nanjing.startAnimation(nanjingAnimation);

		TranslateAnimation beijingAnimation = createCityAnimation();
		beijingAnimation.setDuration(cityListFastTime);
		beijingAnimation.setStartOffset(4 * cityListIntervalTime);
		bejing.startAnimation(beijingAnimation);

		TranslateAnimation tianjinAnimation = createCityAnimation();
		tianjinAnimation.setDuration(cityListFastTime);
		tianjinAnimation.setStartOffset(5 * cityListIntervalTime);
		tianjin.startAnimation(tianjinAnimation);

		TranslateAnimation guangzhouAnimation = createCityAnimation();
		// Guangzhou and shanghai get no start offset, so they drop at time 0 together with xian.
		guangzhouAnimation.setDuration(cityListFastTime);
		guangzhou.startAnimation(guangzhouAnimation);

		TranslateAnimation shanghaiAnimation = createCityAnimation();
		shanghaiAnimation.setDuration(cityListFastTime);
		shanghai.startAnimation(shanghaiAnimation);

		TranslateAnimation shenzhenAnimation = createCityAnimation();
		shenzhenAnimation.setDuration(cityListFastTime);
		// Shenzhen starts at 6 × 100 = 600 ms and ends at 1100 ms, the last city to land.
		shenzhenAnimation.setStartOffset(6 * cityListIntervalTime);
		shenzhen.startAnimation(shenzhenAnimation);
	}

	private void startMoreCityAnimation() {
		moreCityImageView.setVisibility(View.VISIBLE);
		TranslateAnimation moreCityAnimation = createMoreCityAnimation();
		moreCityImageView.startAnimation(moreCityAnimation);
	}

	private ScaleAnimation createMapAnimation() {
		// Shrinks from twice its size to normal about its own centre over 500 ms; the listener
		// starts the next steps of the chain.
		ScaleAnimation mapAnimation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		mapAnimation.setDuration(500);
		mapAnimation.setAnimationListener(new mapAnimationListenr());
		return mapAnimation;
	}

	/**
	 * 所有的城市都是从上到下出现
	 */
	private TranslateAnimation createCityAnimation() {
		// X does not move, and Y goes from one parent height above the laid-out position down to
		// it. The caller sets the duration.
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0, Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_SELF, 0);
	}

	private ScaleAnimation createAllCityAnimation() {
		// X scales from 0.2 to 1 with Y fixed and the pivot at the top-left corner, so the strip
		// grows rightward from its left edge.
		ScaleAnimation allCityiAnimation = new ScaleAnimation(0.2f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0F);
		allCityiAnimation.setDuration(500);
		allCityiAnimation.setAnimationListener(new allCityAnimationListener());
		return allCityiAnimation;
	}

	/**
	 * moreciy动画从下到上产生
	 */
	private TranslateAnimation createMoreCityAnimation() {
		// Starts one parent height below its place and slides up over 900 ms.
		TranslateAnimation moreCityAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
		moreCityAnimation.setDuration(900);
		moreCityAnimation.setAnimationListener(new moreCityAnimationListener());
		return moreCityAnimation;
	}

	/**
	 * All exit animations start at once with the same duration, and only the more-city one has a
	 * listener. Its end therefore stands for the end of the whole exit.
	 */
	public void disappearAnimations() {
		mapImageview.startAnimation(createMapDisappearAnimation());
		disappearCity();
		moreCityImageView.startAnimation(createMoreCityDisappearAnimation());
		allCityImageview.startAnimation(createAllCityDisappearAnimation());
	}

	private void disappearCity() {
		chongqing.startAnimation(createCityDisappearAnimation(chongqing));
		hangzhou.startAnimation(createCityDisappearAnimation(hangzhou));
		nanjing.startAnimation(createCityDisappearAnimation(nanjing));
		tianjin.startAnimation(createCityDisappearAnimation(tianjin));
		bejing.startAnimation(createCityDisappearAnimation(bejing));
		guangzhou.startAnimation(createCityDisappearAnimation(guangzhou));
		shenzhen.startAnimation(createCityDisappearAnimation(shenzhen));
		shanghai.startAnimation(createCityDisappearAnimation(shanghai));
		xian.startAnimation(createCityDisappearAnimation(xian));
	}

	/**
	 * map变小动画
	 */
	private ScaleAnimation createMapDisappearAnimation() {
		// The map shrinks to half size about its centre.
		ScaleAnimation mapAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		mapAnimation.setDuration(disappearAnimationDurtion);
		return mapAnimation;
	}

	/**
	 * 从当前位置平移到map的中心位置
	 */
	private TranslateAnimation createCityDisappearAnimation(ImageView view) {
		// Screen positions are read here, so this needs a completed layout. Before layout the
		// widths and heights are 0.
		int viewLocation[] = new int[2];
		int mapImageViewLocation[] = new int[2];

		view.getLocationOnScreen(viewLocation);
		mapImageview.getLocationOnScreen(mapImageViewLocation);

		// This is the distance from the view's left edge to the map's horizontal centre. With the
		// map at x=100 and width 400 and the view at x=250, deltaX = 100 − 250 + 200 = 50, so the
		// view's edge ends at x=300.
		int deltaX = mapImageViewLocation[0] - viewLocation[0] + mapImageview.getWidth() / 2;
		int deltaY = mapImageViewLocation[1] - viewLocation[1] + mapImageview.getHeight() / 2;

		// With ABSOLUTE, the end values are pixel offsets from the view's own position.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.ABSOLUTE, deltaX, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, deltaY);

		animation.setDuration(disappearAnimationDurtion);
		return animation;
	}

	/**
	 * 横向缩小
	 */
	private ScaleAnimation createAllCityDisappearAnimation() {
		// X shrinks from 1 to 0.2 with the pivot at the right edge, so the strip narrows toward
		// the right, the reverse of its entrance.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.2f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 1.0F);
		animation.setDuration(disappearAnimationDurtion);
		return animation;
	}

	/**
	 * moreCitysAnimation往下移动
	 */
	private TranslateAnimation createMoreCityDisappearAnimation() {
		// Moves down by one parent height, out of the parent's bounds.
		TranslateAnimation moreCityAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1);
		moreCityAnimation.setDuration(disappearAnimationDurtion);
		// This listener is the only exit hook that reports completion.
		moreCityAnimation.setAnimationListener(new moreCityDisappearAnimationListener());
		return moreCityAnimation;
	}

	// ---------------------动画结束的监听器--------------------------------//

	/**
	 * map动画结束的时候执行城市列表和allCity动画
	 */
	private class mapAnimationListenr implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Both start in the same frame. The all-city strip takes 500 ms while the cities take
			// up to 1100 ms, so the rest of the chain does not wait for the cities.
			startCityListAnimation();
			startAllCityAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	private class nanjingAnimationListenr implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	private class allCityAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The 900 ms slide begins 500 ms after the map ends, so the entrance takes 500 + 500 +
			// 900 = 1900 ms before startAnimationEnd.
			startMoreCityAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * more city动画结束的时候通知开始动画已结束
	 */
	private class moreCityAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The listener may not be set, so the notification is skipped when it is null.
			if (animationListener != null)
				animationListener.startAnimationEnd();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	private class moreCityDisappearAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The exit's completion is signalled only from the more-city animation.
			if (animationListener != null)
				animationListener.finishAnimationEnd();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}
}
