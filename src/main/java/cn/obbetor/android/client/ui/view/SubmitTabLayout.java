/*
 * A fixed-height top bar that holds a SubmitHomeTabView inside a horizontal scroll view, with an
 * arrow on the right. The layout is inflated, and its annotated fields are bound, by ViewMapUtil
 * in the constructor. The bar then reacts to bus events that the tab view posts: TabCountEvent
 * shows the arrow for more than five tabs, TabScrollEvent scrolls to an edge, and
 * FemaleVisibleEvent refreshes two stored items and the visibility. onDetach must be called to
 * unregister from the bus.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.data.event.FemaleVisibleEvent;
import cn.obbetor.android.client.data.event.TabCountEvent;
import cn.obbetor.android.client.data.event.TabScrollEvent;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.model.beans.FemaleVisiable;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.util.DensityUtil;

/**
 * 顶部Tab布局：可横向滚动的Tab和右侧箭头.
 */
@ViewMapping(R.layout.view_submit_home_tab)
public class SubmitTabLayout extends FrameLayout {

    private static final String TAG = "SubmitTabLayout";
    @ViewMapping(R.id.tab_layout)
    private SubmitHomeTabView tabLayout;
    @ViewMapping(R.id.hls)
    private HorizontalScrollView scrollView;
    @ViewMapping(R.id.arr)
    private ImageView arrowView;
    private SubmitOrderConfig.SubmitOrderConfigItem femaleItem;
    private SubmitOrderConfig.SubmitOrderConfigItem femalOneKeyItem;
    private SubmitOrderConfig.SubmitOrderConfigItem defaultItem;
    private SubmitOrderConfig.SubmitOrderConfigItem extraItem1;
    private SubmitOrderConfig.SubmitOrderConfigItem extraItem2;

    public SubmitTabLayout(@NonNull Context context) {
        this(context, null);
    }

    public SubmitTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Mapping must run first; it fills tabLayout, scrollView and arrowView, and arrowView is
        // used on the next lines.
        addView(ViewMapUtil.map(this));
        AppGlobals.eventBus.register(this);
        arrowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scrollView != null) {
                    // The arrow always jumps to the far right end of the tabs.
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }
        });
    }

    public void onDetach() {
        AppGlobals.eventBus.unregister(this);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is always 50dp, whatever the parent's height spec allows; the width is kept as
        // measured.
        setMeasuredDimension(getMeasuredWidth(), DensityUtil.dp2px(getContext(), 50));
    }

    public void adjustMargin(TextView view, int index) {
        // The cast requires the view to be in a RelativeLayout; all four margins are then set to
        // zero.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onFemaleVisible(FemaleVisibleEvent event) {
        FemaleVisiable visiable = event.getData();
        // The female and one-key items are re-read from the order config each time the tab view
        // reports a reload.
        femaleItem = OrderSubmitManager.getOrderConfig().getFemaleItem();
        femalOneKeyItem = OrderSubmitManager.getOrderConfig().getFemalOneKeyItem();
        setTabVisible(true);
    }

    @Event(runOn = ThreadType.MAIN)
    public void onScrollRequest(TabScrollEvent event) {
        // The direction is a View focus constant, FOCUS_LEFT or FOCUS_RIGHT, as posted from
        // SubmitHomeTabView.onClick.
        int direction = event.getData();
        if (scrollView != null) {
            scrollView.fullScroll(direction);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onListSizeChanged(TabCountEvent event) {
        int count = event.getData();
        // More than five tabs shows the arrow, so 6 shows it and 5 hides it. INVISIBLE keeps its
        // space, so the layout does not shift.
        arrowView.setVisibility(count > 5 ? View.VISIBLE : View.INVISIBLE);

    }

    public SubmitHomeTabView getTabLayout() {
        return tabLayout;
    }


    public void setTabVisible(boolean visible) {
        // The inner tab view is shown or hidden first. With visible true but one item or none, the
        // inner view is shown while this outer bar is GONE.
        tabLayout.setShown(visible);
        if (visible && tabLayout.getItemCount() > 1) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }


    /**
     * 根据SubmitOrderConfigItem选择Tab.
     */
    public void selectItem(SubmitOrderConfig.SubmitOrderConfigItem configItem) {
        // Delegates to the tab view, which looks the item up by equality and clicks the matching
        // tab.
        tabLayout.selectItem(configItem);


    }

}
