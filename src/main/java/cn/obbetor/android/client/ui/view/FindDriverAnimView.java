/*
 * Plays a looping pulse on one circle image: the circle grows around its centre from 8% to 160% of
 * its size over 2 seconds and fades out during the last 400 ms, then restarts. The animation set
 * is built once when the view is inflated and attached to the image. startAnimation and
 * stopAnimation start and cancel that same set.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.obbetor.android.client.R;

public class FindDriverAnimView extends BaseView {

    private AnimationSet animSet;
    /**
     * Length in milliseconds of one growth cycle; the fade timing below is chosen so that it ends
     * with this cycle.
     */
    private final int duration = 2000;

    ImageView circleImage;

    public FindDriverAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_find_driver_anim, this);
        circleImage = (ImageView) findViewById(R.id.img_circle1);
        // An offset of 0 starts the growth at once and the fade at 1600 ms.
        animSet = createAnimation(0);
        circleImage.setAnimation(animSet);
    }

    /* 开始找代驾动画 */
    public void startAnimation() {
        animSet.start();
    }

    /* 停止找代驾动画 */
    public void stopAnimation() {
        animSet.cancel();
    }

    private AnimationSet createAnimation(int startOffset) {
        // RELATIVE_TO_SELF at 0.5 keeps the pivot at the image's centre, so the circle grows
        // evenly in all directions.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.08f, 1.6f, 0.08f, 1.6f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setStartOffset(startOffset); // 延迟
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        // The fade starts 1600 ms in and lasts 400 ms, so with offset 0 it runs from 1600 to 2000
        // ms and ends together with the growth.
        alphaAnimation.setStartOffset(startOffset + 1600); // 延迟
        alphaAnimation.setDuration(400);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.RESTART);

        // false lets each child animation keep its own interpolator instead of sharing the set's
        // interpolator.
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(scaleAnimation);
        animSet.addAnimation(alphaAnimation);
        animSet.setFillAfter(true);
        animSet.setRepeatMode(Animation.RESTART);
        animSet.setRepeatCount(Animation.INFINITE);

        return animSet;

    }

}
