/*
 * Submit button with a main label and an optional second line. ViewMapUtil inflates the layout
 * named by the class annotation and binds both text fields by id, and the constructor adds the
 * result as this view's child.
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

@ViewMapping(R.layout.view_btn_submit)
public class BtnSubmitView extends FrameLayout {

    @ViewMapping(R.id.tv_submit_order)
    private TextView submitText;

    @ViewMapping(R.id.tv_submit_sub)
    private TextView subText;

    public BtnSubmitView(@NonNull Context context) {
        this(context, null);
    }

    public BtnSubmitView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
    }

    public void setSubmitText(String text) {
        submitText.setText(text);
    }

    public void showSubText(String text) {
        // The line is made visible on every call; hideSubText hides it but keeps its text.
        subText.setVisibility(VISIBLE);
        subText.setText(text);
    }

    public void hideSubText() {
        subText.setVisibility(GONE);
    }
}
