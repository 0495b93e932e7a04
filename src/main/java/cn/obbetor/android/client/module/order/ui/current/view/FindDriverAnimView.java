/*
 * Plays a looping pulse on one circle image to show that a driver is being searched for. Each
 * cycle scales the circle from 0.08 to 1.6 about its centre over 2000ms and fades it from opaque
 * to transparent in the last 400ms. The view inflates with the application context taken from
 * BaseApplication. restartAnim builds a new set, and cancelAnim stops the current one.
 */
package cn.obbetor.android.client.module.order.ui.current.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.view.BaseView;

public class FindDriverAnimView extends BaseView {

    private AnimationSet animSet;
    ImageView circleImage;

    private Context appContext;

    public FindDriverAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = BaseApplication.getGlobalContext();
        initView();
    }

    private AnimationSet createAnimSet(int delay) {

        // The pivot is half the view's own width and height, so the circle grows from its centre.
        Animation scaleAni = new ScaleAnimation(0.08f, 1.6f, 0.08f, 1.6f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAni.setDuration(2000);
        scaleAni.setStartOffset(delay);

        scaleAni.setFillAfter(true);
        scaleAni.setRepeatCount(Animation.INFINITE);
        scaleAni.setRepeatMode(Animation.RESTART);

        Animation alphaAni = new AlphaAnimation(1.0f, 0.0f);
        // The 1600ms offset plus a 400ms duration makes the fade end exactly when the 2000ms scale
        // ends. The same delay shifts both animations together.
        alphaAni.setStartOffset(1600 + delay);
        alphaAni.setDuration(400);
        alphaAni.setFillAfter(true);
        alphaAni.setRepeatCount(Animation.INFINITE);
        alphaAni.setRepeatMode(Animation.RESTART);
        // Passing false lets each child keep its own timing and interpolator instead of sharing
        // the set's.
        AnimationSet mAnimationSet = new AnimationSet(false);
        mAnimationSet.addAnimation(scaleAni);
        mAnimationSet.addAnimation(alphaAni);
        mAnimationSet.setFillAfter(true);
        mAnimationSet.setRepeatMode(Animation.RESTART);
        mAnimationSet.setRepeatCount(Animation.INFINITE);

        return mAnimationSet;
    }

    private void initView() {
        LayoutInflater.from(appContext).inflate(R.layout.view_find_driver_anim, this);
        circleImage = (ImageView) findViewById(R.id.img_circle1);
        animSet = createAnimSet(0);
        circleImage.setAnimation(animSet);
    }

    public void restartAnim() {
        // A fresh set replaces the old one, and clearAnimation first detaches whatever the image
        // was running.
        animSet = createAnimSet(0);
        circleImage.clearAnimation();
        circleImage.setAnimation(animSet);
    }

    /**
     * 取消找代驾动画
     */
    public void cancelAnim() {
        // Cancels each child animation of the current set one by one.
        for (Animation animation : animSet.getAnimations()) {
            animation.cancel();
        }
    }

}
