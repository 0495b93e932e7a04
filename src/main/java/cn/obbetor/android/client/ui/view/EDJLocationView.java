/*
 * A frame that inflates the relocate button, its icon and its progress view, and exposes them as
 * public fields for the host to change. A click on the button is sent to the listener, and the
 * location API decides which callback runs. With no nearby info it calls onLocationStale;
 * otherwise it calls onLocateClick.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;

/** The "locate me" button over a map; a click tells the listener, or that the location is stale. */
public class EDJLocationView extends FrameLayout implements View.OnClickListener {

    /**
     * Both callbacks do nothing by default, so a host overrides only the ones it needs.
     */
    public interface LocationChangeListener {
        default void onLocateClick() {
        }

        default void onLocationStale() {
        }
    }

    /**
     * Public so the host can swap the icon and progress during a locate; this class only listens
     * for clicks on the button.
     */
    public View relocationButton;
    public ImageView relocationIcon;
    public View relocationProgress;
    private LocationChangeListener listener;

    public EDJLocationView(Context context) {
        this(context, null);
    }

    public EDJLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ui_location_view, this, true);
        relocationButton = findViewById(R.id.btn_relocation);
        relocationIcon = (ImageView) findViewById(R.id.img_relocation);
        relocationProgress = findViewById(R.id.pb_relocation);
        // The click is taken on the inner button, not on the whole frame.
        relocationButton.setOnClickListener(this);
    }

    public void setLocationChangeListener(LocationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a click does nothing.
        if (listener == null) return;
        if (AppGlobals.locationApi.getNearbyInfo() == null) {
            listener.onLocationStale();
        } else {
            listener.onLocateClick();
        }
    }
}
