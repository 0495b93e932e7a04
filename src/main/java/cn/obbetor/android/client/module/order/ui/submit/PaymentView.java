/*
 * Wraps a payment label with a top divider line. The string passed to setText is kept in text, so
 * getText returns it without reading the TextView back.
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

@ViewMapping(R.layout.view_payment)
public class PaymentView extends FrameLayout {
    @ViewMapping(R.id.tv_payment)
    private TextView paymentText;
    @ViewMapping(R.id.pay_top_line)
    private View topLine;
    /**
     * Starts as "", so getText returns a non-null value before the first setText unless setText is
     * given null.
     */
    private String text = "";

    public PaymentView(@NonNull Context context) {
        this(context, null);
    }

    public void setText(String text) {
        paymentText.setText(text);
        this.text = text;
    }

    public PaymentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = ViewMapUtil.map(this);
        addView(view);
    }

    public String getText() {
        return text;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setTopLineVisibility(int visibility) {
        topLine.setVisibility(visibility);
    }
}
