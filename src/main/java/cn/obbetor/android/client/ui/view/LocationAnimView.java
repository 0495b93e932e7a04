/*
 * Shows a pulsing location marker. The constructor inflates a layout holding two image views and
 * then starts an animation on each. Each animation scales its image between 70% and full size
 * around its centre, growing and shrinking in turn. stopAnimations clears both, and
 * startAnimations can be called again to restart them.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.obbetor.android.client.R;

/**
 * 定位点的缩放动画View
 */
public class LocationAnimView extends BaseView {


    ImageView circlesView;
    ImageView locationView;

    /**
     * initViews must run before startAnimations, because startAnimations dereferences both image
     * fields.
     */
    public LocationAnimView(Context c, AttributeSet attr) {
        super(c, attr);
        initViews();
        startAnimations();
    }

    private void initViews() {
        LayoutInflater.from(this.context).inflate(R.layout.view_location_anim, this);
        circlesView = (ImageView) findViewById(R.id.circles);
        locationView = (ImageView) findViewById(R.id.mylocation2);
    }

    /**
     * 开始动画
     */
    public void startAnimations(){
        // Each view gets its own set built by createAnimationSet rather than sharing one instance.
        AnimationSet animationSet = createAnimationSet();
        AnimationSet animationSet2 = createAnimationSet();
        circlesView.startAnimation(animationSet);
        locationView.startAnimation(animationSet2);
    }

    /**
     * 停止动画
     */
    public void stopAnimations(){
          circlesView.clearAnimation();
          locationView.clearAnimation();
    }

    private AnimationSet createAnimationSet(){
        //图片放大缩小动画
        Animation scaleAnimation = new ScaleAnimation(0.7f,1f,0.7f,1f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);

        // One pass takes 2200 ms. With REVERSE repeats, the image grows from 0.7 to 1.0 over 2.2 s
        // and then shrinks back over the next 2.2 s. The 0.5f self-relative pivots keep the
        // scaling centred on the image.
        scaleAnimation.setDuration(2200);
        scaleAnimation.setFillAfter(true);
        //循环次数设为最大整数，近乎无限循环
        scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
        //reverse表示反向执行
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        // false means the set does not impose a shared interpolator, so the scale animation keeps
        // its own.
        AnimationSet animationSet = new AnimationSet(false);

        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        animationSet.setRepeatMode(Animation.REVERSE);

        return animationSet;

    }


}
