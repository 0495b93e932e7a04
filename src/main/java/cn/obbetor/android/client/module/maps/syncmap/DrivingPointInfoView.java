/*
 * Four-line info bubble built on InfoBubble. The setters only store values and return this for
 * chaining. refresh pushes all four values to the screen and hides each line whose text is null or
 * empty. Values set after the last refresh are not visible until refresh runs again.
 */
package cn.obbetor.android.client.module.maps.syncmap;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Info window over the car while driving: distance driven, distance and time left, and the fee so far. */
public class DrivingPointInfoView extends LinearLayout {

    private final TextView mileageText;
    private final TextView distanceText;
    private final TextView durationText;
    private final TextView feeText;
    private CharSequence mileage;
    private CharSequence distance;
    private CharSequence duration;
    private CharSequence fee;

    public DrivingPointInfoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        InfoBubble.style(this);
        // Lines stack in the order they are added: mileage, distance left, duration, and the fee
        // in orange at the bottom.
        mileageText = InfoBubble.addText(this, 13, 0xff333333);
        distanceText = InfoBubble.addText(this, 13, 0xff333333);
        durationText = InfoBubble.addText(this, 12, 0xff666666);
        feeText = InfoBubble.addText(this, 12, 0xffff6a00);
    }

    /** Distance driven so far. */
    public DrivingPointInfoView setMileage(CharSequence mileage) {
        this.mileage = mileage;
        return this;
    }

    /** Distance left to the destination. */
    public DrivingPointInfoView setDistance(CharSequence distance) {
        this.distance = distance;
        return this;
    }

    /**
     * Shown in the smaller grey line, below the two distance lines.
     */
    public DrivingPointInfoView setDuration(CharSequence duration) {
        this.duration = duration;
        return this;
    }

    public DrivingPointInfoView setFee(CharSequence fee) {
        this.fee = fee;
        return this;
    }

    /**
     * Every line is rewritten, so a value set to null since the last refresh hides its line.
     */
    public void refresh() {
        InfoBubble.show(mileageText, mileage);
        InfoBubble.show(distanceText, distance);
        InfoBubble.show(durationText, duration);
        InfoBubble.show(feeText, fee);
    }
}
