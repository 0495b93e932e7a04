/*
 * Map view that hides the base map tools once the map is set up and can apply padding late: a
 * DelayedMapPadding scheduled 200 ms ahead posts the padding back through the view.
 */
package cn.obbetor.android.client.module.shouqi.ui.history;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import cn.obbetor.android.client.ui.view.EDJBaseMapView;

public class SQMapView extends EDJBaseMapView {
    public SQMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setupMap() {
        super.setupMap();
        this.mapTools.setVisibility(GONE);
    }

    public void setMapPaddingDelayed(final int left, final int top) {
        new Handler().postDelayed(new DelayedMapPadding(this, left, top), 200);
    }

}
