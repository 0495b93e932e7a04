/*
 * Shows a driver-selection label and a divider line below it. The label holds either a formatted
 * driver count or free text, and callers control whether the divider is visible. The constructor
 * adds the view returned by ViewMapUtil.map(this) as the frame's child before any setter can be
 * called.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

import java.util.Locale;

@ViewMapping(R.layout.view_select_driver)
public class SelectDriverView extends FrameLayout {
    @ViewMapping(R.id.tv_select_driver)
    private TextView tvSelectDriver;

    @ViewMapping(R.id.seleDriverLine)
    private View seleDriverLine;

    public SelectDriverView(@NonNull Context context) {
        this(context, null);
    }

    public SelectDriverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
    }

    public void setDriverCount(int count){
        // Formats with the device's default locale, so a count of 3 shows as "3名司机"; a negative
        // count is printed as it is.
        tvSelectDriver.setText(String.format(Locale.getDefault(), "%d名司机", count));
    }

    public void setDriverText(String text) {
        tvSelectDriver.setText(text);
    }

    public void setLineVisibility(int visibility) {
        seleDriverLine.setVisibility(visibility);
    }
}
