/*
 * Shows a "finding a driver" panel: a circle that pulses outward and fades, plus a label counting
 * the time since a given start. startSearching or startTiming starts the animation and a
 * one-second Timer whose ElapsedTimerTask posts TimeUpdater to the UI thread to refresh timeText.
 * stopSearching cancels both and hides the view. animationSet being null marks the stopped state,
 * which lets a later start rebuild the animation.
 */
package cn.obbetor.android.client.module.shouqi.ui.current;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.view.BaseView;

import java.util.Timer;

public class SQFindDriverView extends BaseView {
    private AnimationSet animationSet;

    ImageView       circleView;
    private TextView infoText;
    TextView timeText;

    private Timer timer;

    public SQFindDriverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * One pulse lasts 2000 ms: the circle grows from its centre from zero to full size, and during
     * the same cycle it fades out.
     */
    private AnimationSet createAnimationSet() {
        ScaleAnimation scaleAni = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAni.setDuration(2000);
        scaleAni.setFillAfter(true);
        scaleAni.setRepeatCount(Animation.INFINITE);
        scaleAni.setRepeatMode(Animation.RESTART);

        AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.0f);
        // The fade starts at 1600 ms and lasts 400 ms, so it ends at 2000 ms, together with the
        // scale, before both restart.
        alphaAni.setStartOffset(1600);
        alphaAni.setDuration(400);
        alphaAni.setFillAfter(true);
        alphaAni.setRepeatCount(Animation.INFINITE);
        alphaAni.setRepeatMode(Animation.RESTART);

        // Passing false keeps each child's own interpolator rather than sharing the set's.
        AnimationSet aniSet = new AnimationSet(false/* shareInterpolator */);
        aniSet.addAnimation(scaleAni);
        aniSet.addAnimation(alphaAni);
        aniSet.setFillAfter(true);
        aniSet.setRepeatMode(Animation.RESTART);
        aniSet.setRepeatCount(Animation.INFINITE);

        return aniSet;
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.sq_view_find_driver, this);
        circleView = (ImageView) findViewById(R.id.img_circle1);
        infoText = (TextView) findViewById(R.id.tv_info);
        timeText = (TextView) findViewById(R.id.tv_time);
        animationSet = createAnimationSet();
        circleView.setAnimation(animationSet);
    }

    public void startTiming(long startTime) {
        // Null here means stopSearching ran earlier, so the cancelled animation is rebuilt and the
        // hidden view is shown again; on the first call, the set from initView is reused.
        if (animationSet == null) {
            animationSet = createAnimationSet();
            circleView.setAnimation(animationSet);
            setVisibility(View.VISIBLE);
        }

        if (timer == null) {
            timer = new Timer();
        }
        // The first tick runs at once and then repeats every 1000 ms; each call schedules one more
        // task on the same Timer.
        timer.schedule(new ElapsedTimerTask(this, startTime), 0, 1000);
    }

    public void setInfoText(String string) {
        infoText.setText(string);
    }

    /**
     * The timer is only cancelled inside the animation check, so this call does nothing once the
     * animation is already null; a cancelled Timer is dropped and a new one is created on the next
     * start.
     */
    public void stopSearching() {
        if (animationSet != null) {
            animationSet.cancel();
            animationSet = null;
            circleView.setAnimation(null);
            setVisibility(View.GONE);
            if (timer != null) {
                timer.cancel();
                timer = null;

            }
        }

    }

    public void startSearching(long startTime) {
        startTiming(startTime);
    }
}
