/*
 * Shows a single text row whose label callers replace through setCallText; the view returned by
 * ViewMapUtil.map(this) is added as the frame's child.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.view_select_driver952)
public class SelectDriverView952 extends FrameLayout {
    @ViewMapping(R.id.tv_call_multi_driver)
    private TextView tvCallMultiDriver;

    public SelectDriverView952(@NonNull Context context) {
        this(context, null);
    }

    public SelectDriverView952(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
    }

    /**
     * Replaces the whole label; StartAddressView passes its multi-driver caption through here.
     */
    public void setCallText(String text) {
        tvCallMultiDriver.setText(text);
    }
}
