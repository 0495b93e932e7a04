/*
 * Placeholder panel with an icon and one button, inflated from view_placeholder directly into this
 * frame. A button press is forwarded to the PlaceHolderListener when one is set.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.obbetor.android.client.R;

public class PlaceHolderView extends FrameLayout implements View.OnClickListener{
    private ImageView iconView;
    private Button button;
    /**
     * Public and also settable through setListener; while it is null, button presses do nothing.
     */
    public PlaceHolderListener listener;

    public PlaceHolderView(@NonNull Context context) {
        this(context, null);
    }

    public void setListener(PlaceHolderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the placeholder button is wired to this handler. Other ids fall through, and with
        // no listener the click is dropped.
        switch (v.getId()) {
            case R.id.btn_placeholder:
                if (null != listener) {
                    listener.onButtonClick();
                }
                break;
        }
    }

    public PlaceHolderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        // Passing this as root attaches the layout and returns this frame, so the lookups below
        // search the inflated children.
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_placeholder, this);
        iconView = (ImageView) inflate.findViewById(R.id.icon_placeholder);
        button = (Button) inflate.findViewById(R.id.btn_placeholder);
        button.setOnClickListener(this);
    }

    public void setIconResource(int resId) {
       iconView.setImageResource(resId);
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public interface PlaceHolderListener {
        public void onButtonClick();
    }
}
