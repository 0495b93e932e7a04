/*
 * Plays the entrance and exit animations of an intro page made of a logo, a "fast" image, a "go"
 * image and a city frame. startAnimations hides all four, then shows each one and starts its own
 * animation, staggered by start offsets: the logo scales in at once, the fast image slides in from
 * the left 200 ms later, and the go image and city frame rise from below 400 ms later.
 * disappearAnimations starts all four exit animations together. Only the logo's shrink has a
 * listener, and its end calls finishAnimationEnd, which is the single signal that the exit has
 * finished.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.obbetor.android.client.R;

public class IntroduceView4 extends IntroduceBaseVIew {

    private ImageView logoImageView;
    private ImageView fastImageView;
    public ImageView goImageView;
    private FrameLayout cityImageView;
    /**
     * Durations in milliseconds. With the start offsets added, the whole entrance runs from 0 to
     * 900 ms.
     */
    private int inAnimationTime = 500;
    private int outAnimationTime = 500;

    public IntroduceView4(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // With this view as root, the layout's children attach to this view and the call returns
        // this view, so the lookups below search it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_introduce4,
                this);
        logoImageView = (ImageView) view.findViewById(R.id.introduce4_logo);
        fastImageView = (ImageView) view.findViewById(R.id.introduce4_fast);
        goImageView = (ImageView) view.findViewById(R.id.introduce4_go);
        cityImageView = (FrameLayout) view.findViewById(R.id.introduce4_city);
    }

    public void startAnimations() {
        // Hiding first resets any view left visible by an earlier run, before each view is shown
        // again as its animation begins.
        setAllViewInvisible();
        startLogoInAnimation();
        startFastInAnimation();
        startGoInAnimation();
        startCityInAnimation();
    }

    private void setAllViewInvisible() {
        logoImageView.setVisibility(View.INVISIBLE);
        fastImageView.setVisibility(View.INVISIBLE);
        goImageView.setVisibility(View.INVISIBLE);
        cityImageView.setVisibility(View.INVISIBLE);
    }

    private void startLogoInAnimation() {
        logoImageView.setVisibility(View.VISIBLE);
        logoImageView.startAnimation(createLogoInAnimation());
    }

    private void startFastInAnimation() {
        // During the 200 ms delay the view holds its first frame, because fill-before is on by
        // default, so it waits off-screen instead of appearing in place.
        fastImageView.setVisibility(View.VISIBLE);
        fastImageView.startAnimation(createFastInAnimation());
    }

    private void startGoInAnimation() {
        goImageView.setVisibility(View.VISIBLE);
        goImageView.startAnimation(createGoInAnimation());
    }

    private void startCityInAnimation() {
        cityImageView.setVisibility(View.VISIBLE);
        // The city frame reuses the go animation, so it rises from below with the same 400 ms
        // delay.
        cityImageView.startAnimation(createGoInAnimation());
    }

    private ScaleAnimation createLogoInAnimation() {
        // Scales from 150% down to full size, pivoting on the view's own centre.
        ScaleAnimation in = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        in.setDuration(inAnimationTime);
        return in;
    }

    private TranslateAnimation createFastInAnimation() {
        // Starts one full parent width to the left and ends at the laid-out position, with no
        // vertical movement.
        TranslateAnimation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        in.setDuration(inAnimationTime);
        in.setStartOffset(200);
        return in;
    }

    private TranslateAnimation createGoInAnimation() {
        // Starts one full parent height below and ends at the laid-out position.
        TranslateAnimation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        in.setDuration(inAnimationTime);
        in.setAnimationListener(new goInAnimationListener());
        in.setStartOffset(400);
        return in;
    }

    public void disappearAnimations() {
        // None of the exit animations has an offset and all of them use outAnimationTime, so they
        // all end together with the logo's shrink.
        startGoOutAnimation();
        startFastOutAnimation();
        startLogoOutAnimation();
        startCityOutAnimation();
    }

    private void startLogoOutAnimation() {
        // The view is hidden before animating so it stays hidden after the animation ends; a
        // parent still draws a child while its animation runs.
        logoImageView.setVisibility(View.INVISIBLE);
        logoImageView.startAnimation(createLogoOutAnimation());
    }

    private void startFastOutAnimation() {
        fastImageView.setVisibility(View.INVISIBLE);
        fastImageView.startAnimation(createFastOutAnimation());
    }

    private void startGoOutAnimation() {
        goImageView.setVisibility(View.INVISIBLE);
        goImageView.startAnimation(createGoOutAnimation());
    }

    private void startCityOutAnimation() {
        cityImageView.setVisibility(View.INVISIBLE);
        cityImageView.startAnimation(createGoOutAnimation());
    }

    private ScaleAnimation createLogoOutAnimation() {
        // Shrinks to 20% around the centre.
        ScaleAnimation out = new ScaleAnimation(1f, 0.2f, 1f, 0.2f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        out.setDuration(outAnimationTime);
        out.setAnimationListener(new LogoOutAnimationListener());
        return out;
    }

    private TranslateAnimation createFastOutAnimation() {
        // Moves right by one parent width, off the right edge.
        TranslateAnimation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        out.setDuration(outAnimationTime);
        return out;
    }

    private TranslateAnimation createGoOutAnimation() {
        // Moves down by one parent height.
        TranslateAnimation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f);
        out.setDuration(outAnimationTime);
        return out;
    }

    private class goInAnimationListener implements Animation.AnimationListener {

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

    private class LogoOutAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // animationListener must be non-null by the time the shrink finishes.
            animationListener.finishAnimationEnd();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
