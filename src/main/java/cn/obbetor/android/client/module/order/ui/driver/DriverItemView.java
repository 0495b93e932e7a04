/*
 * A card view for one driver: the constructor inflates the layout and makes the whole card
 * clickable, bindDriver fills name, a formatted info line, distance and photo, and a click reports
 * the bound driver to the listener. The public recycled and position fields are kept for the pager
 * that reuses cards.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.DriverInfo;

/** A driver card of the DriverSelector pager: photo, name, home town, years and trips, distance. */
public class DriverItemView extends FrameLayout implements View.OnClickListener {

    public interface OnDriverClickListener {
        void onDriverSelected(DriverInfo info);
    }

    /** Free for reuse by the pager. */
    public boolean recycled;
    /** Position of the bound driver in the pager. */
    public int position;

    private final ImageView photo;
    private final TextView name;
    private final TextView info;
    private final TextView distance;
    private DriverInfo driver;
    private OnDriverClickListener listener;

    public DriverItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ui_driver_item, this, true);
        photo = (ImageView) findViewById(R.id.ui_driver_photo);
        name = (TextView) findViewById(R.id.ui_driver_name);
        info = (TextView) findViewById(R.id.ui_driver_info);
        distance = (TextView) findViewById(R.id.ui_driver_distance);
        setOnClickListener(this);
    }

    public void setClickListener(OnDriverClickListener listener) {
        this.listener = listener;
    }

    /**
     * The driver must not be null; a card can be bound again to another driver.
     */
    public void bindDriver(DriverInfo driver) {
        this.driver = driver;
        name.setText(driver.getName());
        // A missing home town becomes an empty string so the formatted line does not show the word
        // null.
        info.setText(getContext().getString(R.string.ui_driver_info,
                driver.getDomicile() == null ? "" : driver.getDomicile(), driver.getYear(), driver.getService_times()));
        distance.setText(driver.getDistance());
        if (!TextUtils.isEmpty(driver.getPicture_small())) {
            Glide.with(getContext()).load(driver.getPicture_small()).into(photo);
        } else {
            // Clearing cancels any pending Glide load and drops the old photo, so a reused card
            // does not show the previous driver's picture.
            Glide.with(getContext()).clear(photo);
            photo.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before the first bind, or with no listener set, are ignored.
        if (listener != null && driver != null) listener.onDriverSelected(driver);
    }
}
