/*
 * Reuses submit_top_layout, the same layout as InputFriendPhoneView, and labels it with a fixed
 * prompt to choose the number of drivers; setText can replace it.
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

@ViewMapping(R.layout.submit_top_layout)
public class SelectDriverNumView extends FrameLayout {
    @ViewMapping(R.id.tv_text)
    private TextView textView;

    public SelectDriverNumView(@NonNull Context context) {
        this(context, null);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public SelectDriverNumView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = ViewMapUtil.map(this);
        addView(view);
        // The label is set only after mapping, because textView stays null until ViewMapUtil.map
        // binds it.
        setText("选择司机数量");
    }
}
