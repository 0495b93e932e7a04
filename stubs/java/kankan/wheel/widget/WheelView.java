// Stand-in for android-wheel: a wheel picker, built on the platform NumberPicker.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends NumberPicker {
    private ArrayWheelAdapter<?> adapter;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        int n = Math.max(adapter.getItemsCount(), 1);
        String[] texts = new String[n];
        for (int i = 0; i < n; i++) {
            CharSequence t = adapter.getItemText(i);
            texts[i] = t != null ? t.toString() : "";
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(n - 1);
        setDisplayedValues(texts);
    }

    public ArrayWheelAdapter<?> getViewAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }
}
