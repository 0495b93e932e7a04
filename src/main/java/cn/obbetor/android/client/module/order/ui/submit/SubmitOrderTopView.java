/*
 * Shows one labelled row on the order submit page: a name label, a value text with a hint, an
 * optional divider line and a root background. setHighlighted switches the row between a clickable
 * background with a right-arrow drawable and a plain transparent background with the value
 * indented 8dp.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.DensityUtil;

@ViewMapping(R.layout.view_submit_order_top)
public class SubmitOrderTopView extends FrameLayout {

    @ViewMapping(R.id.tv_name)
    private TextView nameView;

    @ViewMapping(R.id.tv_value)
    private TextView valueView;

    @ViewMapping(R.id.top_view_line)
    private View lineView;


    @ViewMapping(R.id.view_top_root)
    private View topRoot;

    public SubmitOrderTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
    }

    /**
     * tips is set as the hint, so it shows only while the value text is empty.
     */
    public void setNameAndHint(String name, String tips) {
        nameView.setText(name);
        valueView.setHint(tips);
    }

    public void setLineVisible(boolean visible) {
        if (visible) {
            lineView.setVisibility(VISIBLE);
        } else {
            lineView.setVisibility(GONE);
        }
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    /**
     * 高亮显示TopView
     */
    public void setHighlighted(boolean isHighlighted) {
        if (isHighlighted) {
            topRoot.setBackgroundResource(R.drawable.clickable_bg_half_radius);
            Drawable nav_rightDrawable = ContextCompat.getDrawable(getContext(),R.drawable.btn_listright_setting);
            valueView.setPadding(0,0,0,0);
            // setCompoundDrawables draws a drawable only within its bounds, so they are set to the
            // drawable's minimum size first.
            nav_rightDrawable.setBounds(0, 0, nav_rightDrawable.getMinimumWidth(), nav_rightDrawable.getMinimumHeight());
            valueView.setCompoundDrawables(null,null,nav_rightDrawable,null);
        } else {
            topRoot.setBackgroundResource(R.color.transparent);
            valueView.setCompoundDrawables(null,null,null,null);
            // Without the arrow, 8dp of left padding is added to the value text. The highlighted
            // state removes it.
            valueView.setPadding(DensityUtil.dp2px(getContext(), 8.0f),0,0,0);
        }
    }

    /**
     * Shows the divider and fills the value with the departure time label.
     */
    public void showDepartureTime() {
        setLineVisible(true);
        setValue("预约出发时间");
    }

}
