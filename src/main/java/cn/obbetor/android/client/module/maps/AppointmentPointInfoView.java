/*
 * Map point marker for appointment orders: a sign image, plus a fixed connecting message while
 * expanded. setExpanded only stores the state, and updateView applies it.
 */
package cn.obbetor.android.client.module.maps;

import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.appointment_location_point)
public class AppointmentPointInfoView extends LinearLayout {

    private boolean expanded;

    @ViewMapping(R.id.id_ll_tip_container)
    private View containerLayout;

    @ViewMapping(R.id.id_tv_connecting)
    private TextView connectingText;

    @ViewMapping(R.id.id_iv_point)
    private ImageView pointImage;

    public AppointmentPointInfoView(Context context) {
        super(context);
        initView();
    }

    public AppointmentPointInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * ViewMapUtil binds the annotated fields before updateView uses them.
     */
    private void initView() {
        addView(ViewMapUtil.map(this));
        updateView();
    }

    /**
     * Does not redraw, so call updateView afterwards.
     */
    public AppointmentPointInfoView reset() {
        expanded = false;
        return this;
    }

    public void updateView() {
        containerLayout.setVisibility(View.VISIBLE);
        pointImage.setImageResource(
                expanded ? R.drawable.map_sign_up : R.drawable.map_sign_down);
        // The message is only written, never cleared, so after collapsing, text set by an earlier
        // expanded pass stays in connectingText.
        if (expanded) {
            connectingText.setText("正在为您联系司机...");
        }
    }

    public AppointmentPointInfoView setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

}
