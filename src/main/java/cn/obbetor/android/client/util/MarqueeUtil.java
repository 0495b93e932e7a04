/*
 * Scrolls a single TextView leftward across a FrameLayout by lowering its left margin one pixel
 * every 12 ms, with pauses between passes. A one-second play timer counts sec upward, and each
 * time sec reaches 5 it starts the scroll timer. A pass ends once the view has moved past its own
 * rendered width. Both timers post their work to handlers, so the view is changed on the looper of
 * the thread that built the object, and start() and stop() reset the margin and the counters.
 */
package cn.obbetor.android.client.util;

import cn.obbetor.android.client.common.log.Logger;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class MarqueeUtil {
    private int containerSize;
    private int itemSize;
    private int position = 0;
    /**
     * Starts at 4 so that the first play tick raises it to 5 and the second tick, about one second
     * after start(), launches the scroll; stopTimer resets it to 0, which makes the pause before
     * each later pass longer.
     */
    private int sec = 4;
    private Timer playTimer;
    FrameLayout container;
    private TimerTask playTask, task;
    private TextView playView;
    MarqueeItemGenerator generator;

    /**
     * Both handlers are created together with the object, so the constructor must run on a thread
     * that has a Looper.
     */
    private Handler playHander = new Handler();
    private Handler handler = new Handler();

    public MarqueeUtil(FrameLayout container, MarqueeItemGenerator generator) {
        this.container = container;
        this.containerSize = container.getMeasuredWidth();
        this.generator = generator;

        playView = generator.createView();
        this.container.addView(playView);

        // itemSize is the width of the view rendered to a bitmap, and it sets how far left a pass
        // travels before it ends.
        Bitmap bmp = AppUtil.convertViewToBitmap(playView);
        this.itemSize = bmp.getWidth();

        Logger.d("MARQUEE", "container size:" + containerSize + " item size:" + this.itemSize);

        // Places the view at margin 0 before any timer runs.
        onUpdate();
    }

    public void updatePlayViewTitle(String newTitle) {
        playView.setText(newTitle);

        // Measures again so that the end of a pass matches the width of the new text.
        Bitmap bmp = AppUtil.convertViewToBitmap(playView);
        this.itemSize = bmp.getWidth();
    }

    public void start() {
        stop();

        position = 0;
        playTimer = new Timer("MARQUEE");

        playTask = new TimerTask() {

            @Override
            public void run() {
                playHander.post(new Runnable() {

                    @Override
                    public void run() {
                        if (sec == 5) {
                            // Runs whenever sec climbs back to 5, even in the middle of a pass;
                            // startTimer replaces the scroll timer but keeps position, so the pass
                            // goes on from where it was.
                            startTimer();
                        }
                        sec++;
                    }
                });
            }
        };

        playTimer.schedule(playTask, 0, 1000);
    }

    public void stop() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (playTask != null) {
            playTask.cancel();
            playTask = null;
        }

        stopTimer();

        position = 0;
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) playView.getLayoutParams();
        p.leftMargin = position;
        playView.setLayoutParams(p);

        sec = 4;
    }

    private void update() {
        // With itemSize 120 the margin goes from 0 down to -121, which takes 122 ticks or about
        // 1.5 s at 12 ms, then snaps back to 0; stopTimer also sets sec to 0, so the next pass
        // waits for sec to count up again.
        if (position < -this.itemSize) {
            position = 0;
            stopTimer();
        } else {
            position--;
        }
    }

    private void onUpdate() {
        try {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) playView.getLayoutParams();
            p.leftMargin = position;
            playView.setLayoutParams(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTimer() {
        stopTimer();
        timer = new Timer("MARQUEE");

        task = new TimerTask() {
            @Override
            public void run() {
                // update() and the layout change are both posted to the handler; ticks from a
                // cancelled task are skipped.
                final TimerTask current = this;

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (task != current) {
                            return;
                        }
                        update();
                        onUpdate();
                    }
                });
            }
        };
        // First tick runs at once, then one every 12 ms.
        timer.schedule(task, 0, 12);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }

        sec = 0;
    }

    private Timer timer;

    // 目前支持的view 只有一个 TextView
    public static abstract class MarqueeItemGenerator {
        public abstract TextView createView();
    }
}
