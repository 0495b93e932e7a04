/*
 * Horizontal segmented control built on a RadioGroup. setData rebuilds one RadioButton per string,
 * with each button's index as its view id, and may check a default entry. The checked-change
 * callback turns the checked id straight into selectedIndex and passes it to the SegmentListener.
 * byUser tells the selection made by setData apart from later ones. Flag images are stored by
 * index in the flags map and are removed from and re-added to this view whenever the map changes.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.DensityUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class Segment extends BaseView implements RadioGroup.OnCheckedChangeListener {

    /**
     * Segment Style
     */
    public static enum SegmentStyle { 
    	CURRENTORDERSEGMENT,
    	RECHARGESEGMENT
    }

    private SegmentListener listener;
    private RadioGroup rgSelector; // Radio group which contains a horizontal
    // linear layout

    private List<String> data; // Data array
    private int rightDrawableId;
    private int centerDrawableId;
    private int leftDrawableId;
    /**
     * Flag image per item index; the map decides what is shown, and the views on screen are
     * rebuilt from it.
     */
    private Hashtable<Integer, ImageView> flags = new Hashtable<Integer, ImageView>();
    private SegmentStyle segmentStyle;

    /**
     * False until the first checked event after setData, so the default selection reaches the
     * listener with byUser false and every later check with true.
     */
    private boolean byUser = false;
    private int selectedIndex = -1;

    public Segment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_segment, this);
        rgSelector = (RadioGroup) findViewById(R.id.rg_selector);
        rgSelector.setOnCheckedChangeListener(this);
    }

    /**
     * Set drawable resource id
     */
    private void setSegmentDrawableId() {
        // A null style falls to the else branch and gets left, center and right end-cap drawables;
        // the recharge style uses one drawable for every item.
        if (segmentStyle == SegmentStyle.RECHARGESEGMENT) {
        	leftDrawableId   = R.drawable.segment_recharge;
        	centerDrawableId = R.drawable.segment_recharge;
        	rightDrawableId  = R.drawable.segment_recharge;
        } else {
            leftDrawableId   = R.drawable.segment_left;
            centerDrawableId = R.drawable.segment_center;
            rightDrawableId  = R.drawable.segment_right;
        }
    }

    public void setSegmentListener(SegmentListener listener) {
        this.listener = listener;
    }

    public void setSegmentStyle(SegmentStyle segmentStyle) {
        this.segmentStyle = segmentStyle;
    }

    /**
     * Set data for segment buttons
     */
    public void setData(List<String> data, int defaultSelectedIndex) {
        this.data = data;
        // Reset so the check made by createSelector counts as not from the user: setData(list, 1)
        // calls the listener with (this, 1, false), and the next tap reports true.
        byUser = false;
        
        // Clearing the check fires onCheckedChanged with -1, which sets selectedIndex to -1
        // without calling the listener.
        rgSelector.clearCheck();
        clearFlags();
        createSelector(defaultSelectedIndex);
    }
    
    /**
     * 取消选中状态
     */
    public void unSelectedAllRadioButton(){
    	// byUser is not reset here, so a later check is still reported as made by the user.
    	rgSelector.clearCheck();
    	rgSelector.invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // checks can be unchecked, only a check event means a selected event
        selectedIndex = checkedId;
        if (checkedId != -1) {
            if (listener != null) {
                listener.onSelectedIndexChanged(this, checkedId, byUser);
            }

            byUser = true;
        }
    }

    /**
     * Show flag on segment item
     */
    public void showFlag(int index, int drawableResource) {
        // setData must have run first, since data.size() bounds the index; out-of-range indexes
        // are ignored.
        if (index < 0 || index >= this.data.size())
            return;

        ImageView img = new ImageView(getContext());
        img.setImageResource(drawableResource);
        // Putting a key again replaces the old image, which is removed from the layout first by
        // clearFlagViews.
        clearFlagViews();
        flags.put(index, img);
        updateFlagViews();
    }

    public void hideFlag(int index) {
        if (index < 0 || index >= this.data.size())
            return;
        // Views are removed while the entry is still in the map; removing the entry first would
        // leave its image attached.
        clearFlagViews();
        flags.remove(index);
        updateFlagViews();
    }

    public void clearFlags() {
        clearFlagViews();
        flags.clear();
    }

    /**
     * Update all flag views
     */
    private void updateFlagViews() {
        clearFlagViews();
        for (Map.Entry<Integer, ImageView> entry : flags.entrySet()) {
            addFlagView(entry.getKey());
        }
    }

    /**
     * Each flag view in the map is removed from this view; a failure on one view is printed and
     * the loop goes on with the rest.
     */
    private void clearFlagViews() {
        for (Map.Entry<Integer, ImageView> entry : flags.entrySet()) {
            try {
                removeView(entry.getValue());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Add image flag view to its panel
     */
    private void addFlagView(int index) {
        if (flags.containsKey(index)) {
            try {
                addView(flags.get(index));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Depends on the selector's measured width, which is 0 until it has been measured.
            // With width 900 px, 3 items and 10 dp = 20 px, w is 300, so index 1 gets leftMargin
            // 300 + 300 - 30 = 570 and topMargin 10, near its item's top-right corner.
            float width = rgSelector.getMeasuredWidth();
            Logger.d("SEGMENT", "segment width:" + width);
            int dp10 = DensityUtil.dp2px(getContext(), 10);
            int w = (int) width / data.size();
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(dp10, dp10);
            p.leftMargin = (int) (w * index + (w - (dp10 * 1.5f)));
            p.topMargin = dp10 / 2;
            flags.get(index).setLayoutParams(p);
        }
    }

    /**
     * Create selector. Each call rebuilds all button items.
     */
    private void createSelector(int defaultSelectedIndex) {
        // Drawables come from the current style, so setSegmentStyle must be called before setData
        // for it to take effect.
        setSegmentDrawableId();
        rgSelector.removeAllViews();
        
        // An empty list leaves the group with no buttons and nothing checked.
        if (data.size() == 0)
        	return;
        
        RadioButton left = createRadioButton(0);
        rgSelector.addView(left);
        int i;
        // Middle items are 1 to n-2, and i ends at n-1 for the last button below. With the
        // recharge style, a 1 px separator goes before every button but the first: for 3 items the
        // children are button 0, line, button 1, line, button 2.
        for (i = 1; i < data.size() - 1; i++) {
        	
        	//设置余额页 segment 添加分隔符
        	if(segmentStyle == SegmentStyle.RECHARGESEGMENT){
        		View line = new View(context);
        		ViewGroup.LayoutParams lineParam = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        		line.setLayoutParams(lineParam);
        		line.setBackgroundResource(R.color.separatorlinecolor);
        		rgSelector.addView(line);
        	}
            rgSelector.addView(createRadioButton(i));
        }
        if (data.size() > 1) {
        	//设置余额页 segment 添加分隔符
        	if(segmentStyle == SegmentStyle.RECHARGESEGMENT){
        		View line = new View(context);
        		ViewGroup.LayoutParams lineParam = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        		line.setLayoutParams(lineParam);
        		line.setBackgroundResource(R.color.separatorlinecolor);
        		rgSelector.addView(line);

        	}
            rgSelector.addView(createRadioButton(i));
        }

        // An out-of-range default leaves nothing checked, and the listener is not called.
        if (defaultSelectedIndex < 0 || defaultSelectedIndex >= data.size())
            return;

        // Lookup by id works because every button's id is its index; the separator views are given
        // no id.
        RadioButton rb = (RadioButton) rgSelector.findViewById(defaultSelectedIndex);
        rb.setChecked(true);

    }

    private RadioButton createRadioButton(int index) {
        final RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        RadioButton button = (RadioButton) LayoutInflater.from(context).inflate(R.layout.segment_item, null);
        button.setLayoutParams(param);
        button.setText(data.get(index));

        int resourceId;
        // Index 0 is tested first, so a one-item list gets the left drawable.
        if (index == 0) {
            resourceId = leftDrawableId;
        } else if (index == data.size() - 1) {
            resourceId = rightDrawableId;
        } else {
            resourceId = centerDrawableId;
        }
        button.setBackgroundResource(resourceId);

        // the button id is its index, so it can be found by index later
        button.setId(index);

        return button;
    }
}
