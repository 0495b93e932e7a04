/*
 * Inflates the view_cancel_role layout through ViewMapUtil in its constructor and adds it as its
 * child. It has no fields or other behavior.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

@ViewMapping(R.layout.view_cancel_role)
public class CancelRoleView extends FrameLayout {

    public CancelRoleView(@NonNull Context context) {
        this(context, null);
    }

    public CancelRoleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
    }
}
