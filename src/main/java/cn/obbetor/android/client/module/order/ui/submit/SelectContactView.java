/*
 * Shows the selected-contact text next to a divider whose visibility the caller controls. No text
 * is set here, so the row stays blank until setText is called.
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

@ViewMapping(R.layout.view_select_contact)
public class SelectContactView extends FrameLayout {
    @ViewMapping(R.id.tv_select_contact)
    private TextView textView;
    @ViewMapping(R.id.contact_line)
    private View line;

    public SelectContactView(@NonNull Context context) {
        this(context, null);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public SelectContactView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = ViewMapUtil.map(this);
        addView(view);
    }

    /**
     * Takes a View visibility constant and applies it to the contact_line divider from the mapped
     * layout.
     */
    public void setLineVisibility(int visibility) {
        line.setVisibility(visibility);
    }
}
