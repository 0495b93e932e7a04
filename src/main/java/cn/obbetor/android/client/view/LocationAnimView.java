/*
 * Location marker that pulses: it inflates a layout with a circles image and a location image and,
 * starting in the constructor, scales both between 70% and 100% of their size about their centres.
 * Each image gets its own AnimationSet from createAnimationSet, so the two run side by side, and
 * stopAnimation clears both.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.obbetor.android.client.R;

public class LocationAnimView extends BaseView {

    ImageView circlesView;
    ImageView locationView;

    public LocationAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        startAnimation();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_location_anim, this);
        circlesView = (ImageView) findViewById(R.id.circles);
        locationView = (ImageView) findViewById(R.id.mylocation2);
    }

    public void startAnimation() {
        AnimationSet as = createAnimationSet();
        AnimationSet as2 = createAnimationSet();

        circlesView.startAnimation(as);
        locationView.startAnimation(as2);
    }

    public void stopAnimation() {
        circlesView.clearAnimation();
        locationView.clearAnimation();
    }

    private AnimationSet createAnimationSet() {
        // One 2.2-second scale from 0.7 to 1 that reverses and repeats Integer.MAX_VALUE times;
        // fillAfter keeps the last frame when it ends.
        Animation a2 = new ScaleAnimation(0.7f, 1f, 0.7f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        a2.setDuration(2200);
        a2.setFillAfter(true);
        a2.setRepeatCount(Integer.MAX_VALUE);
        a2.setRepeatMode(Animation.REVERSE);

        AnimationSet as = new AnimationSet(false);
        as.addAnimation(a2);
        as.setFillAfter(true);
        as.setRepeatMode(Animation.REVERSE);
        return as;
    }

}
