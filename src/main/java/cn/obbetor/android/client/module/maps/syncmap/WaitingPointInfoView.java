/*
 * Bubble for the waiting phase, with three text lines and a horizontal progress bar. The text
 * setters only store values until refresh. The time line shows either a free-time countdown or an
 * overtime figure, and whichever of setCountdown or setOvertime ran last decides which. In
 * overtime the time turns red and the bar is hidden. updateProgress changes the bar at once,
 * without refresh.
 */
package cn.obbetor.android.client.module.maps.syncmap;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Info window while the driver waits: title, description, free-time countdown or overtime, and a progress bar. */
public class WaitingPointInfoView extends LinearLayout {

    private final TextView titleText;
    private final TextView descriptionText;
    private final TextView timeText;
    private final ProgressBar progressBar;
    private String title;
    private String description;
    private String time;
    private boolean overtime;

    public WaitingPointInfoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        InfoBubble.style(this);
        titleText = InfoBubble.addText(this, 13, 0xff333333);
        descriptionText = InfoBubble.addText(this, 12, 0xff666666);
        timeText = InfoBubble.addText(this, 14, 0xff333333);
        // The horizontal style gives a bar with a fill level instead of a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Free waiting time left. */
    public void setCountdown(String time) {
        this.time = time;
        this.overtime = false;
    }

    /** Waiting time beyond the free period. */
    public void setOvertime(String time) {
        this.time = time;
        this.overtime = true;
    }

    public void refresh() {
        InfoBubble.show(titleText, title);
        InfoBubble.show(descriptionText, description);
        InfoBubble.show(timeText, time);
        // The colour is reset on every refresh, so going back to setCountdown after setOvertime
        // restores dark grey.
        timeText.setTextColor(overtime ? 0xffff4d4f : 0xff333333);
        progressBar.setVisibility(overtime ? GONE : VISIBLE);
    }

    /** Shows how much of the free waiting time is used. */
    public void updateProgress(long totalSeconds, long remainingSeconds) {
        // Max is at least 1, so a zero total still gives a valid bar. Example: total 300 and
        // remaining 120 give progress 180 of 300. If remaining exceeds total, progress clamps to
        // 0.
        progressBar.setMax((int) Math.max(totalSeconds, 1));
        progressBar.setProgress((int) Math.max(0, totalSeconds - remainingSeconds));
    }
}
