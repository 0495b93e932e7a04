/*
 * Inflates submit_top_layout through ViewMapUtil and labels it with the daijiao_text string, which
 * setText can replace later.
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
public class InputFriendPhoneView extends FrameLayout {
    @ViewMapping(R.id.tv_text)
    private TextView textView;

    public InputFriendPhoneView(@NonNull Context context) {
        this(context, null);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public InputFriendPhoneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = ViewMapUtil.map(this);
        addView(view);
        // setText needs textView to be bound already, so it can run only after ViewMapUtil.map has
        // filled the annotated field.
        setText(context.getResources().getString(R.string.daijiao_text));
    }
}
