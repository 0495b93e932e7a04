/*
 * Two-line info bubble built on InfoBubble. The setters only store text, and nothing changes on
 * screen until refresh copies both values into their TextViews. Refresh hides a line whose text is
 * null or empty. The setters return this, so calls chain, for example
 * setDistance(d).setArrivalTime(t).refresh().
 */
package cn.obbetor.android.client.module.maps.syncmap;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Info window over the driver's car while the driver comes: distance to the user and arrival time. */
public class ArrivingPointInfoView extends LinearLayout {

    private final TextView distanceText;
    private final TextView timeText;
    private CharSequence distance;
    private CharSequence arrivalTime;

    public ArrivingPointInfoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        InfoBubble.style(this);
        // addText appends, so distance is the top line and the arrival time sits below it in
        // smaller grey text.
        distanceText = InfoBubble.addText(this, 13, 0xff333333);
        timeText = InfoBubble.addText(this, 12, 0xff666666);
    }

    public ArrivingPointInfoView setDistance(CharSequence distance) {
        this.distance = distance;
        return this;
    }

    public ArrivingPointInfoView setArrivalTime(CharSequence arrivalTime) {
        this.arrivalTime = arrivalTime;
        return this;
    }

    public void refresh() {
        InfoBubble.show(distanceText, distance);
        InfoBubble.show(timeText, arrivalTime);
    }
}
