package cn.obbetor.android.client.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

/** Show and hide animations: fades, slides from a side (0 left, 1 top, 2 right, 3 bottom), panel drops. */
public class ViewAnimator {

    private static final long DURATION = 300;

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(DURATION).start();
    }

    public static void hide(final View view) {
        ObjectAnimator a = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(DURATION);
        a.addListener(end(view, null, true));
        a.start();
    }

    /** Slide-outs still running, by view: a slide-in of the same view stops it, so the view stays shown. */
    private static final java.util.Map<View, Animator> slidingOut = new java.util.WeakHashMap<View, Animator>();

    /** Slides the view in from the given side. */
    public static void show(View view, int direction, Runnable onEnd) {
        Animator out = slidingOut.remove(view);
        if (out != null) {
            out.removeAllListeners();
            out.cancel();
        }
        view.setVisibility(View.VISIBLE);
        slide(view, direction, true).addListener(end(view, onEnd, false));
    }

    /** Slides the view out towards the given side, then hides it. */
    public static void hide(View view, int direction, Runnable onEnd) {
        ObjectAnimator a = slide(view, direction, false);
        slidingOut.put(view, a);
        a.addListener(end(view, onEnd, true));
    }

    /** Drops a top panel into place (show 1) or pulls it up out of sight (show 0). */
    public static void animateTranslation(View view, Interpolator interpolator, long duration, int show, int distance) {
        float from = show == 1 ? -distance : 0;
        float to = show == 1 ? 0 : -distance;
        ObjectAnimator a = ObjectAnimator.ofFloat(view, "translationY", from, to).setDuration(duration);
        a.setInterpolator(interpolator);
        a.start();
    }

    /** Turns the view by the given degrees around an axis: 0 in its plane, 1 the x axis, 2 the y axis. */
    public static void rotate(View view, Interpolator interpolator, long duration, int axis, float degrees) {
        String property = axis == 1 ? "rotationX" : axis == 2 ? "rotationY" : "rotation";
        ObjectAnimator a = ObjectAnimator.ofFloat(view, property, 0f, degrees).setDuration(duration);
        a.setInterpolator(interpolator);
        a.start();
    }

    private static ObjectAnimator slide(View view, int direction, boolean in) {
        boolean horizontal = direction == 0 || direction == 2;
        float size = horizontal ? view.getWidth() : view.getHeight();
        if (size == 0) size = horizontal ? view.getResources().getDisplayMetrics().widthPixels
                : view.getResources().getDisplayMetrics().heightPixels;
        float offset = direction == 0 || direction == 1 ? -size : size;
        ObjectAnimator a = ObjectAnimator.ofFloat(view, horizontal ? "translationX" : "translationY",
                in ? offset : 0, in ? 0 : offset).setDuration(DURATION);
        a.start();
        return a;
    }

    private static Animator.AnimatorListener end(final View view, final Runnable onEnd, final boolean gone) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (gone) {
                    view.setVisibility(View.GONE);
                    view.setAlpha(1f);
                    view.setTranslationX(0);
                    view.setTranslationY(0);
                }
                if (onEnd != null) onEnd.run();
            }
        };
    }
}
