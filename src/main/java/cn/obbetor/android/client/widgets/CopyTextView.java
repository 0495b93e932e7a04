/*
 * A TextView that, on long press, shows a popup holding a copy button just above itself and
 * reports taps on that button to an OnCopyClickListener. The constructor registers the long-press
 * handler, and the first layout pass installs a TouchDelegate on the parent that widens the touch
 * area on every side. A long press goes through obtainPopupWindow, which builds the popup once and
 * measures it to learn popupHeight, and then shows it at a position computed from the view's
 * screen location. Tapping the copy button runs onClick, which dismisses the popup before calling
 * the listener.
 */
package cn.obbetor.android.client.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obbetor.android.client.R;

/**
 * 可以长按进行复制的TextView
 */
public class CopyTextView extends TextView implements View.OnClickListener, View.OnLongClickListener {
    private OnCopyClickListener listener;
    private final int touchExpandPx;
    /**
     * Converted to pixels in the constructor; at density 2.0 this is 90 px added on each side.
     */
    private static final float EXPAND_DP = 45f;
    private PopupWindow popupWindow;
    private TouchDelegate touchDelegate;
    /**
     * 记录控件的位置，用于计算弹出PopupWindow的位置
     */
    private static int[] location = new int[2];
    /**
     * PopupWindow弹出视图的高度
     */
    private int popupHeight;

    public CopyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnLongClickListener(this);

        // The result is truncated to int, so at density 1.5 the 67.5 px becomes 67 px.
        touchExpandPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EXPAND_DP, getResources()
                .getDisplayMetrics());
    }

    public void setOnCopyListener(OnCopyClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The delegate is built only once, so the rectangle keeps the bounds from the first layout
        // pass even if the view later moves or resizes.
        if (null == touchDelegate) {
            // 扩大文本可触控的区域
            Rect textClickRect = new Rect();
            // getHitRect gives the bounds in the parent's coordinates, which is the frame a
            // parent's TouchDelegate uses.
            getHitRect(textClickRect);

            textClickRect.top -= touchExpandPx;
            textClickRect.bottom += touchExpandPx;
            textClickRect.left -= touchExpandPx;
            textClickRect.right += touchExpandPx;

            touchDelegate = new TouchDelegate(textClickRect, this);

            // This replaces any TouchDelegate the parent already had.
            if (getParent() != null) {
                ((View) getParent()).setTouchDelegate(touchDelegate);
            }
        }
    }

    /* 复制按钮点击事件回调接口 */
    public interface OnCopyClickListener {
        public void onCopyClick(CopyTextView view);
    }

    @Override
    public void onClick(View v) {
        // Only the popup's copy button is given this view as its click listener, so the copy id is
        // the only case handled.
        switch (v.getId()) {
            case R.id.copy:
                if (null != popupWindow) {
                    // The popup is closed before the callback runs.
                    popupWindow.dismiss();
                }

                if (null != listener) {
                    listener.onCopyClick(this);
                }
                break;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onLongClick(View v) {
        // Below Honeycomb nothing is shown, but the long press is still reported as handled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getLocationOnScreen(location);
            // The popup's left edge sits at the view's horizontal centre and its top sits
            // popupHeight above the view; a view at screen (100, 500) that is 200 wide, with a 60
            // px popup, gives (200, 440).
            obtainPopupWindow().showAtLocation(
                    this, Gravity.NO_GRAVITY, location[0] + getWidth() / 2, location[1] - popupHeight);
        }
        return true;
    }

    /**
     * 获得需要显示的PopupWindow
     */
    private PopupWindow obtainPopupWindow() {
        // The popup is created once and reused; a popup that is already showing is dismissed first
        // so showAtLocation can place it again.
        if (null == popupWindow) {
            popupWindow = createPopupWindow();
        } else {
            popupWindow.dismiss();
        }
        return popupWindow;
    }

    private PopupWindow createPopupWindow() {
        final PopupWindow popupWindow = new PopupWindow(getContext());
        popupWindow.setFocusable(true);
        // A transparent background drawable lets the popup use its default outside-touch and
        // back-key handling while drawing only its content.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View popupWindowContentView = LayoutInflater.from(getContext()).inflate(R.layout.copy_popup_window_content_layout, null);
        // The content is measured with unconstrained specs before it is shown, so its natural
        // height is known in advance.
        popupWindowContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final View copyView = popupWindowContentView.findViewById(R.id.copy);
        copyView.setOnClickListener(this);

        // popupHeight is set here, which happens before onLongClick reads it, because
        // obtainPopupWindow runs first.
        popupHeight = popupWindowContentView.getMeasuredHeight();
        popupWindow.setContentView(popupWindowContentView);
        return popupWindow;
    }
}
