/*
 * A horizontal number picker. setDriverCount fills a RadioGroup with items numbered 1..count, with
 * a fixed-width blank spacer between each pair. It then sizes the root view to fit and places a
 * floating "selected" label over the first item. Taps reach a GestureDetector, and a single tap
 * turns its x coordinate into a zero-based index. The listener receives index+1, and the label
 * moves by index*(itemWidth+dividerWidth). The three pixel widths set in the constructor drive
 * root sizing, label placement and tap hit-testing alike, so changing one means checking all three
 * uses.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.DensityUtil;

@ViewMapping(R.layout.view_driver_count_selector)
public class DriverCountSelector extends FrameLayout {

    @ViewMapping(R.id.view_root)
    private View rootView;

    @ViewMapping(R.id.rg_numbers)
    private RadioGroup numberGroup;

    @ViewMapping(R.id.tv_selected_number)
    private TextView selectedNumberView;

    /**
     * Number of items last built by setDriverCount; it is never left at 0 because that call turns
     * 0 into 1.
     */
    private int count;
    private OnCountSelectedListener listener;
    private GestureDetector gestureDetector;

    /**
     * Widths in pixels converted from 27, 16 and 20 dp. Layout width, label offset and tap mapping
     * all depend on them.
     */
    private int dividerWidth;
    private int itemWidth;
    private int edgeWidth;

    public DriverCountSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));

        dividerWidth = DensityUtil.dp2px(getContext(), 27.0f);
        itemWidth = DensityUtil.dp2px(getContext(), 16.0f);
        edgeWidth = DensityUtil.dp2px(getContext(), 20.0f);

        initGestureDetector();
        setFocusableInTouchMode(true);
    }

    public OnCountSelectedListener getListener() {
        return listener;
    }

    public void setListener(OnCountSelectedListener listener) {
        this.listener = listener;
    }

    public void setDriverCount(int count) {
        // A count of 0 still builds one item, so the picker and its label are never empty for that
        // input.
        if (count == 0) {
            count = 1;
        }

        this.count = count;
        // Clearing first makes repeated calls rebuild the items instead of appending to the old
        // ones.
        numberGroup.removeAllViews();
        for (int i = 1; i <= count; i++) {
            addNumberItem(i);
            if (i < count) {
                addDivider();
            }
        }
        updateRootWidth();
        // The label move is queued with post, so it runs after the current work on the UI thread.
        // Every call resets the selection to the first item.
        post(new Runnable() {
            @Override
            public void run() {
                moveSelectorTo(0);
            }
        });
    }

    private void updateRootWidth() {
        final FrameLayout.LayoutParams params = (LayoutParams) rootView.getLayoutParams();
        // With the dp values, count 3 gives 20 + 2*(16+27) = 106 dp; count 1 gives just the 20 dp
        // edge.
        params.width = edgeWidth + ((count - 1) * (itemWidth + dividerWidth));
        rootView.setLayoutParams(params);
    }

    private TextView addNumberItem(int i) {
        // Inflating with numberGroup as parent but attachToRoot false gives the item RadioGroup
        // layout params without adding it twice; addView below attaches it.
        final TextView numberView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_driver_count_selector_item, numberGroup, false);
        numberView.setText(String.valueOf(i));

        final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(itemWidth, itemWidth);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
        numberGroup.addView(numberView);
        return numberView;
    }

    private void addDivider() {
        final View divider = new View(getContext());
        // The divider is an empty view 1 px tall that only supplies horizontal spacing between
        // items.
        final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(dividerWidth, 1);
        numberGroup.addView(divider, params);
    }

    private void moveSelectorTo(int index) {
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectedNumberView.getLayoutParams();
        // The offset is one item-plus-divider step per index, e.g. index 2 gives 2*(16+27) = 86 dp
        // from the left.
        params.leftMargin = ((itemWidth + dividerWidth) * index);
        selectedNumberView.setLayoutParams(params);
        // The index is zero-based, so the label shows index+1.
        selectedNumberView.setText(String.valueOf(index + 1));
        selectedNumberView.setVisibility(VISIBLE);
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                handleTapAt((int) motionEvent.getX());
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    private void handleTapAt(int x) {
        // The boundary is the midpoint of the gap after the first item. In dp this is 20 - 8 + 16
        // + 13 = 41, and taps at or left of it select index 0.
        int startX = edgeWidth - (itemWidth / 2) + itemWidth + (dividerWidth / 2);
        int index = 0;
        if (x > startX) {
            // Each further item-plus-divider step past the boundary adds one, rounded up. In dp,
            // x=50 gives ceil(9/43)=1, x=84 gives 1 and x=85 gives 2.
            index = (int) (index + Math.ceil((x - startX) / (float) (itemWidth + dividerWidth)));
        }

        // The listener hears the 1-based count before the label moves, and only if one is set.
        if (listener != null) {
            listener.onCountSelected(this, index + 1);
        }
        moveSelectorTo(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true claims the whole touch sequence, so the later UP event arrives and the
        // detector can report onSingleTapUp; the detector's own return value is ignored.
        return true;
    }

    public static interface OnCountSelectedListener {
        void onCountSelected(DriverCountSelector selector, int count);
    }
}
