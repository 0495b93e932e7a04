/*
 * Builds view animations without starting them, and the caller runs the result on a view. Each
 * animation keeps its last frame once done and takes an optional listener.
 */
package com.jk.ad.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/** Builds the ad view's fade and zoom animations. */
public class AnimationUtils {

    public static Animation startAlphaAnimation(float from, float to, long duration, Animation.AnimationListener listener) {
        AlphaAnimation a = new AlphaAnimation(from, to);
        return prepare(a, duration, listener);
    }

    /** Scales around a pivot given as a fraction of the view's size. */
    public static Animation startScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY,
                                                long duration, Animation.AnimationListener listener) {
        ScaleAnimation a = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY);
        return prepare(a, duration, listener);
    }

    public static AnimationSet startAnimationSet(Animation.AnimationListener listener, Animation... animations) {
        AnimationSet set = new AnimationSet(true);
        long duration = 0;
        for (Animation a : animations) {
            set.addAnimation(a);
            // The set runs as long as its longest part: parts of 300 ms and 500 ms give 500 ms.
            duration = Math.max(duration, a.getDuration());
        }
        // An AnimationSet pushes its duration down to its children, so every part then lasts that
        // long; with no parts the duration is 0.
        set.setDuration(duration);
        // Keeps the end state, so a faded or scaled view stays that way after the animation.
        set.setFillAfter(true);
        if (listener != null) set.setAnimationListener(listener);
        return set;
    }

    private static Animation prepare(Animation a, long duration, Animation.AnimationListener listener) {
        a.setDuration(duration);
        a.setFillAfter(true);
        if (listener != null) a.setAnimationListener(listener);
        return a;
    }
}
